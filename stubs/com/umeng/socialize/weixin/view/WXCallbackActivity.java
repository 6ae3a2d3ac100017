// Stand-in for the Umeng share SDK (com.umeng.socialize, share-core/share-wx/share-qq, not served): the
// members the app calls.
// The screen WeChat returns to; the stand-in signs in without WeChat, so it only closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
