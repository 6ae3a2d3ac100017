/*
 * Glide transformation that copies a bitmap into a pooled ARGB_8888 bitmap of the same size,
 * painting it through a shader clipped to a rounded rectangle. The radius is turned into pixels
 * once, at construction. The disk cache key, equals and hashCode all depend on that pixel radius,
 * so Glide treats two instances with the same radius as the same transformation.
 */
package com.nx.kv.baselibrary.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/** Rounds a bitmap's corners by a radius given in dp. */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.nx.kv.baselibrary.tools.GlideRoundTransform";
    private final float radius;

    public GlideRoundTransform(int radiusDp) {
        // Uses the system display density, so 8dp on a density-3 screen gives 24px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The result keeps the source size; outWidth and outHeight are not used.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP on both axes repeats edge pixels, but the rectangle below covers exactly the
        // bitmap, so only source pixels are drawn.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // The four bytes of the float radius make keys differ between radii.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(radius);
    }
}
