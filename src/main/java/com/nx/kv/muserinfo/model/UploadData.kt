/*
 * Holds one nullable path string, which UploadImg carries as its data.
 */
package com.nx.kv.muserinfo.model

data class UploadData(val path: String? = null)
