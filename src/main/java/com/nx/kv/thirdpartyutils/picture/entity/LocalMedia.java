package com.nx.kv.thirdpartyutils.picture.entity;

import java.io.Serializable;

/**
 * A picked image: the file as picked (path), cropped (cutPath, null when not cropped) and
 * compressed (compressPath, set when compression was asked for).
 */
public class LocalMedia implements Serializable {
    private String path;
    private String cutPath;
    private String compressPath;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
