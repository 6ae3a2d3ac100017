/*
 * Callback that receives a page number together with a content string.
 */
package com.nx.kv.thirdpartyutils.pdfbox.pdfbox.text

/**
 * 更新当前输出的页码
 */
interface UpdateNum {
    fun update(page: Int, content: String)
}
