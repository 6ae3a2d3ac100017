/*
 * Resolves each banner item's path through BucketHelper, then loads the returned address into the
 * ImageView with corners rounded by radius.
 */
package com.nx.kv.thirdpartyutils.banner

import android.content.Context
import android.widget.ImageView
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.thirdpartyutils.download.utils.BucketHelper
import com.youth.banner.loader.ImageLoader

class BannerAdapter(var radius: Int): ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        BucketHelper.transform(path.toString()) { str: String? ->
            GlideUtils.loadRoundImageViewHolderAndErr(str, imageView, radius, 0, 0)
        }
    }
}
