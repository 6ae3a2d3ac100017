/*
 * Adapts the engine's key-id encryption and decryption and its vehicle-certificate auth, session
 * and session-verification calls to KeyResult. Each method hex-encodes its first byte array, using
 * an empty string for null or empty input, and passes any second byte array raw to the engine
 * inherited from KeyStoreHandler. Failures return the engine code without logging.
 */
package com.quariria.key.security.impl;

import com.quariria.key.security.ta.KeyResult;
import com.quariria.key.tools.ByteTools;
import com.quariria.security.OperationResult;

/**
 * @Description: 加解密相关的 实现类
 * <p>
 * 字节数组参数统一转为 Hex String 后传给安全引擎。
 */
public final class CryptoHandler extends KeyStoreHandler {


    /**
     * Only the key id is hex-encoded; the data bytes go raw, and a null key id still reaches the
     * engine as an empty string.
     */
    @Override
    public final KeyResult encryptData(byte[] keyId, byte[] unencryptedText) {
        OperationResult result = engine.encryptData(
                ((keyId == null || keyId.length == 0) ? "" : ByteTools.hexBytes2String(keyId)),
                unencryptedText);

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            return KeyResult.failure(result.code);
        }
    }


    /**
     * Sends the vehicle certificate as hex and returns the engine's data on code 0.
     */
    @Override
    public final KeyResult requestAuth(byte[] vehicleCert) {
        OperationResult result = engine.requestAuth(
                ((vehicleCert == null || vehicleCert.length == 0) ? "" : ByteTools.hexBytes2String(vehicleCert)));

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            return KeyResult.failure(result.code);
        }
    }

    /**
     * The certificate is hex-encoded while options is passed raw, null included.
     */
    @Override
    public final KeyResult requestSession(byte[] vehicleCert, byte[] options) {
        OperationResult result = engine.requestSession(
                ((vehicleCert == null || vehicleCert.length == 0) ? "" : ByteTools.hexBytes2String(vehicleCert)),
                options);

        final boolean success = result.code == 0;
        if(success){
            return KeyResult.success().withData(result.data);
        }else{
            return KeyResult.failure(result.code);
        }
    }

    /**
     * The engine returns a bare int here rather than an OperationResult, so success carries no
     * data: 0 means success and any other value becomes the failure code.
     */
    @Override
    public final KeyResult verifySession(byte[] originData, byte[] data) {
        int errorCode = engine.verifySession(
                ((originData == null || originData.length == 0) ? "" : ByteTools.hexBytes2String(originData)),
                data);

        if (0 != errorCode) {
            return KeyResult.failure(errorCode);
        }
        return KeyResult.success();
    }

    /**
     * Mirrors encryptData: the hex key id and the raw encrypted bytes go to the engine, and its
     * output is returned as data.
     */
    @Override
    public final KeyResult decryptData(byte[] keyId, byte[] encryptedData) {
        OperationResult result = engine.decryptData(
                ((keyId == null || keyId.length == 0) ? "" : ByteTools.hexBytes2String(keyId)),
                encryptedData);

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            return KeyResult.failure(result.code);
        }
    }


}
