package com.nx.kv.thirdpartyutils.picture;

import android.app.Activity;
import android.content.Intent;

import com.nx.kv.thirdpartyutils.picture.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's gallery or camera: create(activity), open one of them, set the
 * options, then forResult(requestCode); the activity's onActivityResult reads the images with
 * obtainMultipleResult.
 */
public final class PictureSelector {
    static final String EXTRA_RESULT = "extra_result_media";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    /** The images of a picker result, none for a cancelled one. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = data == null ? null : (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT);
        return result == null ? new ArrayList<LocalMedia>() : result;
    }
}
