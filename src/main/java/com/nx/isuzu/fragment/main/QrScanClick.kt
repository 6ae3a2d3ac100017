/*
 * Requests the camera permission on each tap, then opens the QR scan activity if it is granted or
 * shows a short toast if it is denied.
 */
package com.nx.isuzu.fragment.main

import android.Manifest
import android.widget.ImageView
import android.widget.LinearLayout

import com.nx.isuzu.R
import com.nx.isuzu.activity.QrScanLoginVehicleActivity
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show

import kotlin.Pair

import org.jetbrains.anko.internals.AnkoInternals

class QrScanClick(private val fragment: FirstFragment) : Function1<ImageView, Unit> {
    override fun invoke(p1: ImageView) {
        // fl_camer is shown before the request starts.
        fragment!!.view!!.findViewById<LinearLayout>(R.id.fl_camer).show()
        fragment!!.rxPermissions.request(Manifest.permission.CAMERA).subscribe {
            // The layout is hidden on every result, granted or not, so it stays visible only while
            // the request is pending.
            fragment!!.view!!.findViewById<LinearLayout>(R.id.fl_camer).gone()
            if (it!!) {
                AnkoInternals.internalStartActivity(fragment.activity!!, QrScanLoginVehicleActivity::class.java, arrayOf<Pair<String, Any?>>())
            } else {
                L.showShort("亲，同意了权限才能更好的使用软件哦")
            }
        }
    }

}
