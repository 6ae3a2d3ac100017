package com.nx.kv.thirdpartyutils.picture.config;

/**
 * The kinds of media the picker opens.
 */
public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
