/*
 * Groups command entries into tbox and bluetooth lists, and either list may be null.
 */
package com.nx.kv.remote.model

data class RemoteCmdData(
        val tbox: List<CmdListData>? = null,
        val bluetooth: List<CmdListData>? = null)
