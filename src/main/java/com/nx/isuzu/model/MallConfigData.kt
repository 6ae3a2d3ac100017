/*
 * Holds flags and timestamps keyed by model code; omitted arguments become null or false.
 */
package com.nx.isuzu.model

data class MallConfigData ( val createTime:String? = null,val display:Boolean = false,val id:String? = null,val modelCode:String? = null,val updateTime:String? = null,val remoteUpgrade:Boolean = false,val remoteHealth:Boolean = false )
