// Stand-in for the analytics SDK (com.quariria.ares, not served): the app's encryption of upload payloads.
package com.quariria.ares.encrypt;

public interface EncryptCallBack {
    String onEncrypt(String content);
}
