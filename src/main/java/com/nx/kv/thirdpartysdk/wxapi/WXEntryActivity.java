package com.nx.kv.thirdpartysdk.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信入口activity
 */
public class WXEntryActivity extends  WXCallbackActivity {


}
