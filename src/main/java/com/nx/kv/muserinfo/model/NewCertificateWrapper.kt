/*
 * Mutable payload of NewCertificate; all five string properties are var and nullable.
 */
package com.nx.kv.muserinfo.model

data class NewCertificateWrapper (

	var transId : String?,

	var resultCode : String?,

	var resultMsg : String?,

	var certSn : String?,

	var certificate : String?
)
