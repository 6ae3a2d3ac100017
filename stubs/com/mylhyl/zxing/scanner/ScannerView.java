// Stand-in for the zxing scanner view (com.mylhyl:zxingscanner, not served): the members the app calls.
// There is no camera: the "camera" sees the image file named by the hosting activity's intent extra
// "stub.scanner.image" or, without it, by the system property stub.scanner.image. While the view is
// resumed it shows that picture, decodes it with the served zxing core, and reports the code it finds
// (Result and ParsedResult) to its listener on the main thread; a picture without a code, or no
// picture, reports nothing, as a camera that sees no code.
package com.mylhyl.zxing.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ScannerView extends FrameLayout {

    public static final String IMAGE_SETTING = "stub.scanner.image";
    private static final String TAG = "ScannerView";
    /**
     * One decoding thread is shared by every scanner view, so decodes run one at a time in the
     * order they were started.
     */
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ImageView preview;
    private OnScannerCompletionListener listener;
    private ScannerOptions options = new ScannerOptions.Builder().build();
    private boolean lightOn;
    /** Counts resumes and pauses, so a decode started before a pause reports nothing. */
    private int session;
    private boolean resumed;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
        invalidate();
    }

    /** The torch; there is none, so only the state is kept. */
    public void toggleLight(boolean on) {
        lightOn = on;
    }

    public void onResume() {
        if (resumed) return;
        resumed = true;
        // Worked case: a resume sets session to 1 and tags its decode 1; a pause makes it 2, so
        // that decode's result is dropped on arrival; the next resume makes it 3 and starts a
        // fresh decode.
        final int current = ++session;
        final String path = imagePath();
        if (path == null || path.isEmpty()) return;
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                scan(current, path);
            }
        });
    }

    public void onPause() {
        resumed = false;
        session++;
    }

    private String imagePath() {
        Context context = getContext();
        // Wrappers are unwrapped until an Activity turns up, so the intent extra is found under a
        // wrapped context; with no Activity only the system property is read.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            String path = ((Activity) context).getIntent().getStringExtra(IMAGE_SETTING);
            if (path != null) return path;
        }
        return System.getProperty(IMAGE_SETTING);
    }

    private void scan(final int scanSession, String path) {
        final Bitmap picture;
        Result found = null;
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) throw new java.io.IOException("not an image: " + path);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            picture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            try {
                found = new MultiFormatReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            } catch (ReaderException e) {
                Log.i(TAG, "no code in " + path);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + path, e);
            return;
        }
        final Result result = found;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanSession != session) return;
                preview.setImageBitmap(picture);
                if (result != null && listener != null) {
                    listener.onScannerCompletion(result, ResultParser.parseResult(result), picture);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (options.viewfinderHide || options.scanFullScreen) return;
        float density = getResources().getDisplayMetrics().density;
        float frameWidth = options.frameWidth * density;
        float frameHeight = options.frameHeight * density;
        float left = (getWidth() - frameWidth) / 2f;
        // A top margin of 0 centres the frame: a 1000 px tall view with a 200 dp frame at density
        // 2 (400 px) gives top 300.
        float top = options.frameTopMargin > 0 ? options.frameTopMargin * density : (getHeight() - frameHeight) / 2f;
        RectF frame = new RectF(left, top, left + frameWidth, top + frameHeight);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(options.frameOutsideColor);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(options.frameStrokeColor);
        paint.setStrokeWidth(options.frameStrokeWidth * density);
        canvas.drawRect(frame, paint);
        if (!options.frameCornerHide) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(options.frameCornerColor);
            float length = options.frameCornerLength * density;
            float width = options.frameCornerWidth * density;
            float shift = options.frameCornerInside ? 0 : -width;
            float l = frame.left + shift;
            float t = frame.top + shift;
            float r = frame.right - shift;
            float b = frame.bottom - shift;
            canvas.drawRect(l, t, l + length, t + width, paint);
            canvas.drawRect(l, t, l + width, t + length, paint);
            canvas.drawRect(r - length, t, r, t + width, paint);
            canvas.drawRect(r - width, t, r, t + length, paint);
            canvas.drawRect(l, b - width, l + length, b, paint);
            canvas.drawRect(l, b - length, l + width, b, paint);
            canvas.drawRect(r - length, b - width, r, b, paint);
            canvas.drawRect(r - width, b - length, r, b, paint);
        }
        // In this stub the laser line stays still at the frame's vertical centre, whereas the
        // library's viewfinder animates it.
        if (options.laserLineHeight > 0) {
            paint.setColor(options.laserLineColor);
            float y = frame.centerY();
            canvas.drawRect(frame.left, y, frame.right, y + options.laserLineHeight * density, paint);
        }
        if (options.tipText != null && !options.tipText.isEmpty()) {
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(options.tipText, frame.centerX(), frame.bottom + 24 * density, paint);
        }
    }
}
