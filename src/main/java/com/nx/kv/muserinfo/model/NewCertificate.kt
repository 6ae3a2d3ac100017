/*
 * Extends BaseModel; the nullable data field carries a NewCertificateWrapper.
 */
package com.nx.kv.muserinfo.model

import com.nx.kv.projectstructureutils.base.model.BaseModel

data class NewCertificate(
    val data: NewCertificateWrapper?

) : BaseModel()
