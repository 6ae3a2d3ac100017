/*
 * Holds the fields of a push message; the secondary constructor fixes every field except location
 * and receiver.
 */
package com.nx.kv.muserinfo.model

data class CarPushParam(
   var channels:ArrayList<String>?,
   var content:String?,
   var eventMessageType:Int,
   var deviceId: String?,
   var isShow:Boolean,
   var location: String?,
   var messageType: Int?,
   var receiver: String?,
   var receiverType:String?,
   var title:String?
){
   /**
    * receiver fills both deviceId and receiver; eventMessageType gets MessageType, which is 3,
    * while messageType gets 0.
    */
   constructor(location: String?, receiver: String?) : this(
      arrayListOf("hu"),
      "sendToCar",
      MessageType,
      receiver,
      true,
      location,
      0,
      receiver,
      "vehicle",
      "发送到车机"
   )

   companion object{
      const val MessageType=3
   }
}
