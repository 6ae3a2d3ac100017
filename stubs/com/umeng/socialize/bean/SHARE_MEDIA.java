// Stand-in for the Umeng share SDK (com.umeng.socialize, share-core/share-wx/share-qq, not served): the
// members the app calls.
// A class rather than an enum: the app reads getName() through Kotlin's "name" ("wxsession", "qq",
// "sina"), which an enum's own name would hide.
package com.umeng.socialize.bean;

public final class SHARE_MEDIA {

    public static final SHARE_MEDIA WEIXIN = new SHARE_MEDIA("wxsession", "wechat", "com.tencent.mm");
    public static final SHARE_MEDIA QQ = new SHARE_MEDIA("qq", "qq", "com.tencent.mobileqq");
    public static final SHARE_MEDIA SINA = new SHARE_MEDIA("sina", "sina", "com.sina.weibo");

    private final String name;
    private final String settingKey;
    private final String appPackage;

    private SHARE_MEDIA(String name, String settingKey, String appPackage) {
        this.name = name;
        this.settingKey = settingKey;
        this.appPackage = appPackage;
    }

    public String getName() {
        return name;
    }

    /** The platform's word in the stand-ins' settings (stub.login.<word>). */
    public String getSettingKey() {
        return settingKey;
    }

    /** The package of the platform's own app. */
    public String getAppPackage() {
        return appPackage;
    }

    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mPlatform = this;
        platform.mKeyword = name;
        return platform;
    }

    @Override
    public String toString() {
        return name;
    }
}
