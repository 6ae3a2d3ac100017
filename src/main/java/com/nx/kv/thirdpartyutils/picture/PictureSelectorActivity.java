/*
 * Runs as an invisible step between the caller and the device's camera or gallery. onCreate
 * launches the system intent. onActivityResult copies what comes back into cache files, processes
 * each one and finishes with the list. The options come from extras that PictureSelectionModel put
 * on the launching intent, and each helper reads them again. Any IOException from the helpers
 * becomes an empty, cancelled result.
 */
package com.nx.kv.thirdpartyutils.picture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nx.kv.thirdpartyutils.picture.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the device's gallery or camera for images, copies each into the app's cache, crops and
 * compresses it as the PictureSelectionModel asked, and returns them as LocalMedia.
 */
public class PictureSelectorActivity extends Activity {
    private static final int REQUEST_DEVICE = 1;
    private static final int COMPRESS_MAX_SIDE = 1280;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window.
        int theme = getIntent().getIntExtra(PictureSelectionModel.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        // On recreation the device request is already out, and launching it again would open a
        // second picker.
        if (savedInstanceState != null) {
            return;
        }
        Intent device;
        if (getIntent().getBooleanExtra(PictureSelectionModel.EXTRA_CAMERA, false)) {
            device = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            // Multiple selection is asked for only when max_select is above 1; the default of 1
            // gives a single pick.
            device = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(PictureSelectionModel.EXTRA_MAX_SELECT, 1) > 1);
        }
        try {
            startActivityForResult(device, REQUEST_DEVICE);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the activity finishes without setting a result, so
            // the caller gets RESULT_CANCELED and obtainMultipleResult returns an empty list.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<LocalMedia> result = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                for (File file : copyPicked(data)) {
                    result.add(process(file));
                }
            } catch (IOException e) {
                // One unreadable image drops the whole pick, so the caller never receives a
                // partial list.
                result.clear();
            }
        }
        if (result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, result));
        }
        finish();
    }

    /** The picked images as files of the cache: from their uris, or the camera's small picture. */
    private List<File> copyPicked(Intent data) throws IOException {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            // A gallery app may return more items than asked for, and items past max_select are
            // ignored: with max 3 and 5 picked, the first 3 are kept.
            int max = getIntent().getIntExtra(PictureSelectionModel.EXTRA_MAX_SELECT, 1);
            for (int i = 0; i < clip.getItemCount() && i < max; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<File> files = new ArrayList<>();
        for (Uri uri : uris) {
            File file = newFile("picture");
            // Each uri's bytes go to a file of their own, so the later steps read plain paths
            // instead of content uris.
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    throw new IOException("cannot read " + uri);
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            files.add(file);
        }
        // The capture intent carries no output uri, so the camera returns only a small bitmap in
        // the "data" extra. That bitmap is used only when no uri was copied.
        Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
        if (files.isEmpty() && thumbnail instanceof Bitmap) {
            files.add(save((Bitmap) thumbnail, "picture"));
        }
        return files;
    }

    private LocalMedia process(File file) throws IOException {
        LocalMedia media = new LocalMedia(file.getPath());
        Intent options = getIntent();
        String source = file.getPath();
        int aspectX = options.getIntExtra(PictureSelectionModel.EXTRA_ASPECT_X, 0);
        int aspectY = options.getIntExtra(PictureSelectionModel.EXTRA_ASPECT_Y, 0);
        // Cropping needs crop enabled and both parts of the ratio above zero.
        if (options.getBooleanExtra(PictureSelectionModel.EXTRA_CROP, false) && aspectX > 0 && aspectY > 0) {
            Bitmap bitmap = decode(source, 1);
            // Takes the largest centred rectangle of the ratio. For a 4000x3000 image at 1:1,
            // width = min(4000, 3000) = 3000 and height = 3000, cut at x offset 500 and y offset
            // 0. Compression then starts from the cropped file.
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectX / aspectY);
            int height = width * aspectY / aspectX;
            Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
            source = save(cut, "cut").getPath();
            media.setCutPath(source);
        }
        if (options.getBooleanExtra(PictureSelectionModel.EXTRA_COMPRESS, false)) {
            // min_compress_kb defaults to 0, so any nonempty file is compressed; 1024L keeps the
            // product a long.
            long minBytes = options.getIntExtra(PictureSelectionModel.EXTRA_MIN_COMPRESS_KB, 0) * 1024L;
            if (new File(source).length() > minBytes) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(source, bounds);
                int sample = 1;
                // Doubles the sample while one more halving still leaves the longer side at 1280
                // or more. For a 5000 px side, 5000/2 = 2500 gives sample 2, then 5000/4 = 1250
                // stops, so the image is decoded at 2500.
                while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= COMPRESS_MAX_SIDE) {
                    sample *= 2;
                }
                source = save(decode(source, sample), "compress").getPath();
            }
            // A file under the threshold keeps its own path (picked or cropped) as compressPath.
            media.setCompressPath(source);
        }
        return media;
    }

    private static Bitmap decode(String path, int sample) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        return bitmap;
    }

    private File save(Bitmap bitmap, String prefix) throws IOException {
        File file = newFile(prefix);
        try (OutputStream out = new FileOutputStream(file)) {
            // Every saved file is a JPEG at quality 80, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    private File newFile(String prefix) throws IOException {
        File dir = new File(getCacheDir(), "picture");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // createTempFile picks a unique name inside cache/picture, so no pick overwrites another.
        return File.createTempFile(prefix + "_", ".jpg", dir);
    }
}
