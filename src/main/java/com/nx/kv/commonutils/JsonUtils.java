package com.nx.kv.commonutils;

import android.content.Context;

import com.google.gson.Gson;
import com.nx.kv.baselibrary.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * Reads JSON into the given class; null or empty text gives null, malformed text throws.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The text of an asset file (such as the experience-mode data), or "" when it cannot be read.
     */
    public static String getJson(String fileName, Context context) {
        Context ctx = context != null ? context : BaseApplication.getContext();
        try (InputStream in = ctx.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
