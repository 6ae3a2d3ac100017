/*
 * Front for trusted-app key operations: each method forwards its arguments to one KeyStoreManager
 * built from the Context given at construction and returns that manager's result unchanged.
 * installTA starts setup and reports through the supplied KeyStoreConfig callback rather than
 * through a return value. executeWithData, processData and runProgram throw
 * TaNotInitializedException when the manager field is null. isTrusted and checkState answer false
 * in that case, and the remaining methods call the manager directly.
 */
package com.quariria.security.core;

import android.content.Context;

import com.quariria.security.SecurityCallback;
import com.quariria.security.core.callback.KeyStoreConfig;
import com.quariria.security.core.exception.TaException;
import com.quariria.security.core.exception.TaNotInitializedException;
import com.quariria.security.keystore.KeyStoreManager;
import com.quariria.security.log.EngineLog;

import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;

public class TrustedAppManager {
    /**
     * The single delegate that every method uses; the constructor sets it and nothing here
     * reassigns it.
     */
    private KeyStoreManager admin;

    /**
     * Each call builds a new manager, and with it a new KeyStoreManager, so two instances share no
     * state here; synchronized only serializes the construction calls.
     */
    public static synchronized TrustedAppManager getInstance(Context context) {
        return new TrustedAppManager(context);
    }

    private TrustedAppManager(Context context) {
        if (admin == null) {
            admin = new KeyStoreManager(context);
        }
    }

    /**
     * With no callback there is nowhere to report, so the problem is only logged. A null context
     * fails through the callback with TaException((byte) 0), whose error code is -1. Otherwise the
     * manager takes the callback and reports the outcome itself.
     */
    public final void installTA(Context context, KeyStoreConfig callback) {
        if (callback == null) {
            EngineLog.logErrorWithTag("SecurityTA", "installTA: You must set callback when installTA");
        } else if (context == null) {
            callback.onFailure(new TaException((byte) 0));
        } else {
            this.admin.processRequest(callback);
        }
    }

    public final boolean isKeyPairPresent() {
        return this.admin.isKeyPairPresent();
    }

    public final SecurityCallback createProvider() {
        return this.admin.createProvider();
    }

    /**
     * Passes both arrays through unchanged; the null check turns a missing manager into a checked
     * TaNotInitializedException instead of a NullPointerException.
     */
    public final byte[] executeWithData(String alias, byte[] first, byte[] second) throws TaNotInitializedException {
        KeyStoreManager manager = this.admin;
        if (manager != null) {
            return manager.executeWithData(alias, first, second);
        }
        throw new TaNotInitializedException();
    }

    public final byte[] processData(String alias, byte[] first, byte[] second) throws TaNotInitializedException {
        KeyStoreManager manager = this.admin;
        if (manager != null) {
            return manager.processData(alias, first, second);
        }
        throw new TaNotInitializedException();
    }

    public final boolean runProgram(String alias, byte[] data) throws TaNotInitializedException {
        KeyStoreManager manager = this.admin;
        if (manager != null) {
            return manager.runProgram(alias, data);
        }
        throw new TaNotInitializedException();
    }

    /**
     * Unlike the throwing variants above, a missing manager reads as not trusted.
     */
    public final boolean isTrusted(String alias) {
        KeyStoreManager manager = this.admin;
        if (manager == null) {
            return false;
        }
        return manager.isTrusted(alias);
    }

    /**
     * A KeyStoreException from the manager reaches the caller unchanged.
     */
    public final void initKeyStore(String alias) throws KeyStoreException {
        this.admin.initKeyStore(alias);
    }

    public final int runScript(String alias) {
        return this.admin.runScript(alias);
    }

    public final byte[] execute(String alias) {
        return this.admin.execute(alias);
    }

    public final KeyPair generateKeyPair() {
        return this.admin.generateKeyPair();
    }

    public final byte[] encodePublicKey(ECPublicKey publicKey) {
        return this.admin.encodePublicKey(publicKey);
    }

    /**
     * Overload of execute(String) that also hands data to the manager.
     */
    public final byte[] execute(String alias, byte[] data) {
        return this.admin.execute(alias, data);
    }

    public final boolean verifySignature(String alias, byte[] data, byte[] signature) {
        return this.admin.verifySignature(alias, data, signature);
    }

    /**
     * Overload that takes a key object instead of an alias.
     */
    public final boolean verifySignature(PublicKey publicKey, byte[] data, byte[] signature) {
        return this.admin.verifySignature(publicKey, data, signature);
    }

    public final byte[] deriveSecret(PrivateKey privateKey, PublicKey publicKey) {
        return this.admin.deriveSecret(privateKey, publicKey);
    }

    public final int executeForInt(String alias, byte[] data) {
        return this.admin.executeForInt(alias, data);
    }

    public final Certificate loadCertificate(String alias) {
        return this.admin.loadCertificate(alias);
    }

    public final byte[] transformData(byte[] data) {
        return this.admin.transformData(data);
    }

    public final byte[] executeWithKeys(byte[] first, byte[] second, byte[] third, boolean flag) {
        return this.admin.executeWithKeys(first, second, third, flag);
    }

    public final byte[] transform(byte[] first, byte[] second) {
        return this.admin.transform(first, second);
    }

    public final ECPublicKey deriveEcPublicKey(byte[] encoded, ECParameterSpec spec) throws Exception {
        return this.admin.deriveEcPublicKey(encoded, spec);
    }

    /**
     * Folds a missing manager and a false answer from the manager into the same false result; the
     * result is true only when the manager exists and reports true for alias.
     */
    public final boolean checkState(String alias) {
        KeyStoreManager manager = this.admin;
        if (manager == null || !manager.checkState(alias)) {
            return false;
        }
        return true;
    }
}
