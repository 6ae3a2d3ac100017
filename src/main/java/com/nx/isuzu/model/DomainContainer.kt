/*
 * Pairs a nullable domain name with its nullable list of DtcBean entries.
 */
package com.nx.isuzu.model

data class DomainContainer(
    var domainName: String?,
    var contentList: List<DtcBean>?
)
