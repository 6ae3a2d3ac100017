// Stand-in for Banner 1.x (com.youth.banner:banner, not served): the members the app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Shows one banner picture, given by [path], in [imageView]. */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
