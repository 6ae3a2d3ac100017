/*
 * Loads a local resource id into an ImageView with Glide, bound to the application context rather
 * than a screen.
 */
package com.nx.kv.cc.widget

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.nx.kv.baselibrary.BaseApplication

class DialogView {
    companion object{
        //显示本地资源图片
        fun loadImageViewRes(res: Int, imageView: ImageView) {
            Glide.with(BaseApplication.getContext())
                .load(res)
                .into(imageView)
        }
    }
}
