/*
 * Callbacks the certificate service calls to have a certificate requested.
 */
package com.solbedor.libpki

interface PkiCertListener {
    fun onNewCertificate(phoneNumber: String)
    fun onNewCertificateAfterQuery(phoneNumber: String)
}
