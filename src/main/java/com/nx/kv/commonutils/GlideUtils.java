/*
 * Loads images into ImageViews through Glide: plain loads by URL or resource id, center-cropped
 * loads with placeholder and error images, rounded-corner loads through GlideRoundTransform, and
 * circle-cropped loads. Most helpers start requests from the application context obtained from
 * BaseApplication, while the keep-current circle loader binds its request to the target view
 * itself. Each call builds its own RequestOptions, so the helpers share no state. A separate
 * helper decodes a Bitmap straight from a file path without Glide.
 */
package com.nx.kv.commonutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.nx.kv.baselibrary.BaseApplication;
import com.nx.kv.baselibrary.tools.GlideRoundTransform;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

    public class GlideUtils {

        public static void loadImageView(String url, ImageView imageView){
            Glide.with(BaseApplication.getContext())
                    .load(url)
                    .into(imageView);
        }


        public static void loadImageViewRes(int id, ImageView imageView){
            Glide.with(BaseApplication.getContext())
                    .load(id)
                    .into(imageView);
        }

        /**
         * Issues the same request as loadImageView; no scaling option is set here, so the view's
         * own scale type decides how the image fits.
         */
        public static void loadImageViewFitXy(String url, ImageView imageView){
            Glide.with(BaseApplication.getContext())
                    .load(url)
                    .into(imageView);
        }

        public static void loadImageViewErrWithSize(String url, int width, int height, ImageView imageView, int placeHolder){
        }

        public static void loadImageViewHolderAndErr(String url, ImageView imageView, int errResId, int placeHolder){
            RequestOptions mOptions = new RequestOptions()
                    .centerCrop()
                    .error(errResId)
                    .placeholder(placeHolder);
            Glide.with(BaseApplication.getContext())
                    .load(url)
                    .apply(mOptions)
                    .into(imageView);
        }

        public static void loadRoundImageViewHolderAndErr(String url, ImageView imageView, int round, int errResId, int placeHolder){
            // Transforms run in the listed order: the image is center-cropped first, then
            // GlideRoundTransform is applied with the round value to the cropped result.
            RequestOptions mOptions = new RequestOptions()
                    .error(errResId)
                    .placeholder(placeHolder)
                    .transforms(new CenterCrop(),new GlideRoundTransform(round));
            Glide.with(BaseApplication.getContext())
                    .load(url)
                    .apply(mOptions)
                    .into(imageView);
        }

        public static void loadRoundImageViewHolderAndErrFitXy(String url, ImageView imageView, int round, int errResId, int placeHolder){
            // Unlike the method above, no center crop comes before the rounding, so the whole
            // source image is kept when GlideRoundTransform runs.
            RequestOptions mOptions = new RequestOptions()
                    .error(errResId)
                    .placeholder(placeHolder)
                    .transforms(new GlideRoundTransform(round));
            Glide.with(BaseApplication.getContext())
                    .load(url)
                    .apply(mOptions)
                    .into(imageView);
        }

        public static void loadCircleImageViewHolderAndErr(String url, ImageView imageView, int errResId, int placeHolder){
            RequestOptions mOptions = new RequestOptions()
                    .centerCrop()
                    .error(errResId)
                    .placeholder(placeHolder)
                    .circleCrop();
            // The cross-fade transition is set on the request builder, separately from the options
            // applied after it.
            Glide.with(BaseApplication.getContext())
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(mOptions)
                    .into(imageView);
        }

        /**
         * RequestOptions .dontAnimate() 可以让glide直接加载指定图片到imageview，不采用淡入淡出效果
         *
         * @param url
         * @param imageView
         * @param errResId
         * @param placeHolderResId
         */
        public static void loadCircleImageViewKeepCurrentAndErr(String url, ImageView imageView, int errResId, int placeHolderResId) {
            // Delegates with a null signature key, so the cache key depends on the URL alone.
            loadCircleImageViewKeepCurrentAndErr(url, imageView, errResId, placeHolderResId, null);
        }

        public static void loadCircleImageViewKeepCurrentAndErr(String url, ImageView imageView, int errResId, int placeHolderResId, String signatureKey) {
            // 当前图片作为占位图，没有时使用占位资源
            Drawable placeHolder = imageView.getDrawable();
            if (placeHolder == null) {
                // Only reached when the view shows nothing yet; placeHolderResId must name a valid
                // drawable or the resource lookup throws.
                placeHolder = BaseApplication.getContext().getResources().getDrawable(placeHolderResId);
            }
            RequestOptions mOptions = new RequestOptions()
                    .centerCrop()
                    .error(errResId)
                    .placeholder(placeHolder)
                    .circleCrop()
                    .dontAnimate()
                    ;
            // A non-empty key becomes part of Glide's cache key, so a new key for the same URL
            // forces a fresh load instead of a cache hit; null or empty keeps the default caching.
            if(signatureKey != null && !signatureKey.isEmpty()){
                mOptions = mOptions.signature(new ObjectKey(signatureKey));
            }
            // Unlike the other helpers, the request is bound to the view, so it follows the
            // lifecycle of the view's host and replaces any earlier request on the same view.
            Glide.with(imageView)
                    .load(url)
                    .apply(mOptions)
                    .into(imageView);
        }

    // 返回Bitmap
    public static Bitmap getLoacalBitmap(String url) {
        try {
            // The argument is a local file path, not a URL; a missing file goes to the
            // FileNotFoundException branch and yields null.
            FileInputStream in = new FileInputStream(url);
            try {
                // Returns null if the stream cannot be decoded as an image; the finally block
                // closes the stream whether decoding succeeds or throws, and close failures are
                // swallowed.
                return BitmapFactory.decodeStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

        }
