/*
 * Rebuilds the fragment's command pages from each new remote command list: it stores the model,
 * clears airList and funList, feeds key entries to cmdHasPermission, then builds the view pagers
 * and shows the remote control row only when tbox entries exist.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer
import android.util.Log
import android.widget.LinearLayout
import com.nx.isuzu.R
import com.nx.isuzu.ble.BlueToothManager
import com.nx.isuzu.utils.DataManager
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.remote.model.RemoteCmdListModel

class RemoteCmdObserver(private val fragment: FirstFragment):Observer<RemoteCmdListModel>{
    override fun onChanged(it: RemoteCmdListModel?) {

        DataManager.remoteCmdListModel = it
        // Both lists are cleared first so entries from an earlier model are not kept when
        // cmdHasPermission refills them.
        fragment.airList.clear()
        fragment.funList.clear()

        if (fragment.blueCmd) {
            if (DataManager.defaultCarInfoBean?.type == "AUTHORIZED") {
                fragment.showDialog()
                // For AUTHORIZED cars the Bluetooth entries come from the owned secure keys rather
                // than the model; a null key list adds none but still builds the pager.
                BlueToothManager.getOwnedSecureKeys { list ->
                    fragment.hideDialog()
                    list?.also {
                        for (keyInfo in list) {
                            fragment.cmdHasPermission(keyInfo)
                        }
                    }
                    //按照默认排序，去进行下一次排序
                    fragment.initViewPager(fragment.funList, false)
                }
            } else {
                DataManager.remoteCmdListModel?.data?.bluetooth?.also {
                    for (keyInfo in it) {
                        fragment.cmdHasPermission(keyInfo)
                    }
                }
                fragment.initViewPager(fragment.funList, false)
            }

            DataManager.remoteCmdListModel?.data?.tbox?.also {
                for (keyInfo in it) {
                    fragment.cmdHasPermission(keyInfo)
                }
            }
        } else {
            // Without blueCmd only tbox entries count.
            DataManager.remoteCmdListModel?.data?.tbox?.also {
                for (keyInfo in it) {
                    fragment.cmdHasPermission(keyInfo)
                }
            }
            //按照默认排序，去进行下一次排序
            fragment.initViewPager(fragment.funList, false)
        }


        fragment.initViewPager(fragment.airList)
        // False when the model or its tbox list is null, or the list is empty; for example, an
        // empty tbox list hides the row.
        var hasTbox=it!=null&&it.data?.tbox!=null &&it.data?.tbox!!.isNotEmpty()
        if(hasTbox){
            fragment.requireView().findViewById<LinearLayout>(R.id.remote_contorl).show()
        }else{
            fragment.requireView().findViewById<LinearLayout>(R.id.remote_contorl).gone()
        }
        Log.w("TAG1", "yangcs this car has tbox:" + hasTbox)
    }

}
