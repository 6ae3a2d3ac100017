// Stand-in for the Umeng share SDK (com.umeng.socialize, share-core/share-wx/share-qq, not served): the
// members the app calls.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The app ids and keys the app registered, per platform. */
public final class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> CONFIGS = new ConcurrentHashMap<>();

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        CONFIGS.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        CONFIGS.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        CONFIGS.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret, redirectUrl});
    }

    static boolean isConfigured(SHARE_MEDIA platform) {
        String[] config = CONFIGS.get(platform);
        return config != null && config[0] != null && !config[0].isEmpty();
    }
}
