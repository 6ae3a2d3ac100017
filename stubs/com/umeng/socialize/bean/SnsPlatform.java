// Stand-in for the Umeng share SDK (com.umeng.socialize, share-core/share-wx/share-qq, not served): the
// members the app calls.
package com.umeng.socialize.bean;

public class SnsPlatform {
    public SHARE_MEDIA mPlatform;
    public String mKeyword;
}
