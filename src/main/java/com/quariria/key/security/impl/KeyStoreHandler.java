/*
 * Base handler owning the SecurityEngine that the certificate and crypto subclasses share. It
 * creates the engine lazily from a Context, installs the engine's TA when it is missing, and
 * exposes key storage, deletion and lookup as KeyResult calls. The engine is assigned only in
 * isInstalled and init, so one of them must run before the other methods.
 */
package com.quariria.key.security.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.callback.init.InitCallback;
import com.quariria.key.security.ta.KeyData;
import com.quariria.key.security.ta.KeyResult;
import com.quariria.key.security.ta.TaInfo;
import com.quariria.key.security.ta.TaSupport;
import com.quariria.key.tools.ByteTools;
import com.quariria.security.OperationResult;
import com.quariria.security.SecurityCallback;
import com.quariria.security.SecurityEngine;
import com.quariria.security.core.callback.KeyStoreConfig;
import com.quariria.security.core.exception.TaException;

/**
 * @Description: 密钥存储相关的 实现类
 * <p>
 * 字节数组参数统一转为 Hex String 后传给安全引擎。
 */
public class KeyStoreHandler extends TaSupport {


    /**
     * Package-private so the subclasses call it directly; it stays null until isInstalled or init
     * creates it, and is then reused.
     */
    SecurityEngine engine;


    @Override
    public final boolean isSupported() {
       return true;
    }

    @Override
    public final boolean isInstalled(Context context) {
        if (engine == null) {
            engine = SecurityEngine.create(context);
        }

        return engine.isInstalled(context);
    }

    @Override
    public final void init(Context context, final InitCallback callback) {
        if (engine == null) {
            engine = SecurityEngine.create(context);
        }

        // Handles a null from SecurityEngine.create by reporting 9800 instead of attempting
        // installation.
        if (engine == null) {
            callback.onFailure(9800);
            return;
        }

        // An already-installed TA completes the callback at once and skips installTAWhiteBox.
        if (engine.isInstalled(context)) {
            callback.onSuccess();
            return;
        }

        // The install result arrives through KeyStoreConfig, and a TaException's error code is
        // forwarded as the InitCallback failure code.
        engine.installTAWhiteBox(context, new KeyStoreConfig() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(TaException exception) {
                callback.onFailure(exception.getErrorCode());
            }
        });

    }

    @Override
    public final TaInfo getTaInfo() {
        // Copies name, version, serial, id and status from the engine's TA info into a new TaInfo.
        SecurityCallback info = engine.getTAInfo();

        TaInfo taInfo = new TaInfo();
        taInfo.setName(info.getName());
        taInfo.setVersion(info.getVersion());
        taInfo.setSerial(info.getSerial());
        taInfo.setId(info.getId());
        taInfo.setStatus(info.getStatus());

        return taInfo;

    }

    @Override
    public final KeyResult storeKey(byte[] tbox, KeyData keyData) {

        // Only the tbox bytes are hex-encoded; the key id, value and attribute are passed from
        // KeyData unchanged, and because the engine returns a plain int, success carries no data.
        int result = engine.storeKey(
                ((tbox == null || tbox.length == 0) ? "" : ByteTools.hexBytes2String(tbox)),
                keyData.getKeyId(),
                keyData.getKeyValue(),
                keyData.getKeyAttribute());
        if (result == 0) {
            return KeyResult.success();
        } else {
            return KeyResult.failure(result);
        }
    }


    @Override
    public final KeyResult deleteKey(@NonNull Context context, byte[] keyId) {

        // Returns failure 3000 with a message when there is no engine or no key id, before any
        // engine call.
        if (engine == null || keyId == null || keyId.length == 0) {
            return KeyResult.failure(3000).withMessage("参数不合法，无法删除钥匙");
        }
        engine.deleteKey(
                (keyId == null || keyId.length == 0) ? "" : ByteTools.hexBytes2String(keyId));

        return KeyResult.success();
    }

    @Override
    public final KeyResult getKeyInfo(byte[] keyId) {

        // The engine returns the key information as result.data, which is passed back on code 0.
        OperationResult result = engine.getKeyInfo(
                (keyId == null || keyId.length == 0) ? "" : ByteTools.hexBytes2String(keyId));

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            return KeyResult.failure(result.code);
        }

    }

}
