/*
 * Stores and reads values as JSON strings in MMKV's default instance, using one shared Gson to
 * serialize on put and to rebuild the object on get.
 */
package com.nx.kv.commonutils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;

public class PrefUtils {

    public PrefUtils() {
    }

    public static final Gson gson = new Gson();
    /**
     * 存储已由 MMKV 替代，这里只输出日志
     */
    public static void init(Context context) {
        Log.w("PrefUtils", "all replaced by mmkv");
    }

    /**
     * 完成 put 操作
     * 对象为 null 时删除该 key 并返回 false；序列化结果为 null 时也返回 false
     */
    static public <T> boolean put(String key, T object) {
        if(object == null){
           MMKV.defaultMMKV().remove(key);
           return false;
        }
        String objectJson = gson.toJson(object);
        if (objectJson == null) {
            return false;
        }
        MMKV.defaultMMKV().encode(key, objectJson);
        return true;
    }

    /**
     * eg. User user = PrefUtils.get(PrefConstant.USER, new User())
     *     String str = PrefUtils.get(PrefConstant.USER, "")
     */
    static public <T> T get(String key, T defaultObject) {
        String objectJson = MMKV.defaultMMKV().decodeString(key);
        if(objectJson == null)
            return defaultObject;

        T res = null;
        try {
            // The target type comes from the default's runtime class, so generic types lose their
            // element type (a List default yields Gson maps, not the element class), and a null
            // default makes get return null whenever a value is stored.
            res = gson.fromJson(objectJson, (Type) defaultObject.getClass());
        }catch (Exception e){
            e.printStackTrace();
            res = defaultObject;
        }
        return res;
    }

}
