/*
 * Copies each observed Boolean into the shared FirstFragment.sendToCarEnable flag and logs the
 * stored value under tag TAG2.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer
import android.util.Log

 object SendToCarEnableObserver :
  Observer<Boolean> {
       override fun onChanged(t: Boolean?) {
           // A null value counts as disabled.
           FirstFragment.sendToCarEnable = t ?:false
           Log.w("TAG2", "devuser sendToCar enable:${FirstFragment.sendToCarEnable}")
       }
   }
