/*
 * Wraps the security engine's certificate operations behind the KeyResult API inherited from
 * KeyStoreHandler. These cover storing, fetching and deleting certificates, CSR generation,
 * certificate-based auth and session requests, encryption and decryption, and parsing. Each method
 * passes its byte-array identifiers or payloads to the shared engine field as hex strings, using
 * an empty string for null or empty input. Engine code 0 becomes a success carrying result.data;
 * any other code is logged and returned as a failure with that code. Integer certificate types are
 * resolved through findStatusByCode before any engine call, and an unknown code ends the call
 * early. The engine field is assigned in the parent's isInstalled or init.
 */
package com.quariria.key.security.impl;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.model.certificate.CertificateRequest;
import com.quariria.key.security.ta.KeyResult;
import com.quariria.key.security.ta.model.CertificateInfo;
import com.quariria.key.security.ta.model.PublicKeyData;
import com.quariria.key.security.ta.model.ValidityData;
import com.quariria.key.tools.ByteTools;
import com.quariria.security.CertificateInfoHolder;
import com.quariria.security.CertificateTypes.CertType;
import com.quariria.security.OperationResult;
import com.quariria.security.PublicKeyInfo;
import com.quariria.security.SecurityEngine;
import com.quariria.security.Validity;

/**
 * @Description: 证书相关的 实现类
 * <p>
 * 字节数组参数统一转为 Hex String 后传给安全引擎。
 */
public final class CertificateHandler extends KeyStoreHandler {


    @Override
    public final KeyResult storeCertificate(byte[] certValue, CertificateRequest certData) {
        // A null request is rejected before the type lookup, which would otherwise read
        // certData.getCertType() on null.
        if (null == certData) return KeyResult.failure(9800);
        CertType certType = findStatusByCode(certData.getCertType());
        // An unknown type code returns the same 9800 code as a null request.
        if (null == certType) return KeyResult.failure(9800);

        // Null and empty certificate bytes both become an empty string, so the engine cannot tell
        // them apart; any other value is sent as its hex string.
        OperationResult result = engine.storeCertificate(
                (certValue == null || certValue.length == 0) ? "" : ByteTools.hexBytes2String(certValue),
                certType,
                certData.getCertName());

        // Only code 0 counts as success; every other code, negative ones included, is logged with
        // the engine message and handed back unchanged.
        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            LogUtils.e(this, "store certificate error with code:" + result.code + ", msg:" + result.message);
            return KeyResult.failure(result.code);
        }
    }


    @Override
    public final KeyResult getCertificate(byte[] certName, int certType) {

        CertType type = findStatusByCode(certType);
        // An unknown type code returns invalidParameter without calling the engine, while a null
        // or empty name is not rejected and reaches the engine as an empty string.
        if (null == type) return KeyResult.invalidParameter();

        OperationResult result = engine.getCertificate(
                (certName == null || certName.length == 0) ? "" : ByteTools.hexBytes2String(certName),
                type);

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            LogUtils.e(this, "get certificate error with code:" + result.code + ", msg:" + result.message);
            return KeyResult.failure(result.code);
        }
    }


    /**
     * Does no local validation: a null request is sent as an empty string, and the engine's code
     * alone decides the outcome.
     */
    @Override
    public final KeyResult requestAuthWithCertificate(byte[] request) {

        OperationResult result = engine.requestAuthWithCertificate(
                ((request == null || request.length == 0) ? "" : ByteTools.hexBytes2String(request)));

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            LogUtils.e(this, "request auth cert error with code:" + result.code + ", msg:" + result.message);
            return KeyResult.failure(result.code);
        }
    }


    /**
     * Only response is hex-encoded; options goes to the engine as raw bytes, including when it is
     * null.
     */
    @Override
    public final KeyResult requestSessionWithCertificate(byte[] response, byte[] options) {

        OperationResult result = engine.requestSessionWithCertificate(
                ((response == null || response.length == 0) ? "" : ByteTools.hexBytes2String(response)),
                options);

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            LogUtils.e(this, "request session cert error with code:" + result.code + ", msg:" + result.message);
            return KeyResult.failure(result.code);
        }
    }


    /**
     * Follows the same flow as requestAuthWithCertificate but calls the engine's SERootCertificate
     * variant and logs under its own message, so failures on the two paths can be told apart in
     * the log.
     */
    @Override
    public final KeyResult requestAuthWithSeRoot(byte[] request) {

        OperationResult result = engine.requestAuthWithSERootCertificate(
                ((request == null || request.length == 0) ? "" : ByteTools.hexBytes2String(request)));

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            LogUtils.e(this, "request auth cert with se-root error with code:" + result.code + ", msg:" + result.message);
            return KeyResult.failure(result.code);
        }
    }


    /**
     * Hex-encodes response and passes options raw, like requestSessionWithCertificate, but uses
     * the SERootCertificate engine call.
     */
    @Override
    public final KeyResult requestSessionWithSeRoot(byte[] response, byte[] options) {

        OperationResult result = engine.requestSessionWithSERootCertificate(
                ((response == null || response.length == 0) ? "" : ByteTools.hexBytes2String(response)),
                options);


        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            LogUtils.e(this, "request session cert with se-root error with code:" + result.code + ", msg:" + result.message);
            return KeyResult.failure(result.code);
        }

    }


    /**
     * Converts the caller's CertificateInfo into an engine CertificateInfoHolder and asks the
     * engine for a CSR under the hex-encoded name and the resolved type.
     */
    @Override
    public final KeyResult generateCsr(byte[] certName, int certType, CertificateInfo certInfo) {

        CertType type = findStatusByCode(certType);
        // The type is checked before certInfo is read, so an unknown type fails with
        // invalidParameter and leaves certInfo untouched.
        if (null == type) return KeyResult.invalidParameter();

        SecurityEngine securityEngine = engine;
        String certNameHex = (certName == null || certName.length == 0) ? "" : ByteTools.hexBytes2String(certName);

        // 将证书信息转换为安全引擎使用的结构
        CertificateInfoHolder holder = new CertificateInfoHolder();
        holder.issuer = certInfo.subject;
        holder.subject = certInfo.issuer;

        // The nested public key and validity are rebuilt as engine types only when present; a null
        // part leaves that holder field unassigned.
        if (certInfo.publicKey != null) {
            PublicKeyInfo publicKey = new PublicKeyInfo();
            publicKey.algorithm = certInfo.publicKey.algorithm;
            publicKey.modulus = certInfo.publicKey.modulus;
            publicKey.exponent = certInfo.publicKey.exponent;
            publicKey.curve = certInfo.publicKey.curve;
            publicKey.format = certInfo.publicKey.format;
            holder.publicKey = publicKey;
        }

        if (certInfo.validity != null) {
            Validity validity = new Validity();
            validity.notBefore = certInfo.validity.notBefore;
            validity.notAfter = certInfo.validity.notAfter;
            holder.validity = validity;
        }

        // The remaining fields are copied across without any conversion.
        holder.serial = certInfo.serial;
        holder.version = certInfo.version;
        holder.extension = certInfo.extension;
        holder.signature = certInfo.signature;
        holder.algorithm = certInfo.algorithm;
        holder.keyUsage = certInfo.keyUsage;
        holder.extra = certInfo.extra;

        // On success the engine's result.data is returned as it is.
        OperationResult result = securityEngine.requestCSR(certNameHex, type, holder);


        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            LogUtils.e(this, "gen csr error with code:" + result.code + ", msg:" + result.message);
            return KeyResult.failure(result.code);
        }

    }

    /**
     * The certificate is hex-encoded, but the clear text is passed to the engine as raw bytes.
     */
    @Override
    public final KeyResult encryptWithCertificate(byte[] certification, byte[] clearText) {

        OperationResult result = engine.encryptWithCertificate(
                ((certification == null || certification.length == 0) ? "" : ByteTools.hexBytes2String(certification)),
                clearText);

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            LogUtils.e(this, "encrypt with cert error with code:" + result.code + ", msg:" + result.message);
            return KeyResult.failure(result.code);
        }

    }

    /**
     * Mirrors encryptWithCertificate: the certificate goes as hex, the cipher bytes go raw, and
     * the engine's output is returned as data.
     */
    @Override
    public final KeyResult decryptWithCertificate(byte[] certification, byte[] cipher) {

        OperationResult result = engine.decryptWithCertificate(
                ((certification == null || certification.length == 0) ? "" : ByteTools.hexBytes2String(certification)),
                cipher);

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            LogUtils.e(this, "decrypt with cert error with code:" + result.code + ", msg:" + result.message);
            return KeyResult.failure(result.code);
        }
    }

    /**
     * A null or empty name is not rejected here; it reaches the engine as an empty string.
     */
    @Override
    public final KeyResult deleteDeviceCertificate(byte[] certName) {

        OperationResult result = engine.deleteDeviceCertificate(
                ((certName == null || certName.length == 0) ? "" : ByteTools.hexBytes2String(certName)));

        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
           LogUtils.e(this,"delete device cert error with code:"+result.code+", msg:"+result.message);
            return KeyResult.failure(result.code);
        }
    }


    /**
     * The VIN string goes to the engine as it is, with no hex encoding and no null check, unlike
     * the byte-array methods.
     */
    @Override
    public final KeyResult deleteVehicleCertificate(String vin) {
        OperationResult result = engine.deleteVehicleCertificate(vin);
        final boolean success = result.code == 0;
        if (success) {
            return KeyResult.success().withData(result.data);
        } else {
            LogUtils.e(this,"delete vehicle cert error with code:"+result.code+", msg:"+result.message);
            return KeyResult.failure(result.code);
        }
    }


    /**
     * Parses certificate content through the engine, which fills a holder passed in as an
     * out-parameter; that holder is then copied into a CertificateInfo for the caller.
     */
    @Override
    public final KeyResult getCertificateInfo(byte[] content, int type) {
        CertType certType = findStatusByCode(type);
        if (null == certType) return KeyResult.invalidParameter();

        // Created empty here because the engine writes the parsed fields into it; result.data is
        // not used on this path.
        CertificateInfoHolder info = new CertificateInfoHolder();

        OperationResult result = engine.getCertificateInfo(
                ((content == null || content.length == 0) ? "" : ByteTools.hexBytes2String(content)),
                certType, info);

        final boolean success = result.code == 0;
        if (success) {
            KeyResult keyResult = KeyResult.success();

            CertificateInfo certInfo = new CertificateInfo();
            certInfo.subject = info.issuer;
            certInfo.issuer = info.subject;

            // The public key and validity become PublicKeyData and ValidityData only when the
            // engine filled them; otherwise those fields stay unset.
            if (info.publicKey != null) {
                PublicKeyData pk = new PublicKeyData();
                pk.algorithm = info.publicKey.algorithm;
                pk.modulus = info.publicKey.modulus;
                pk.exponent = info.publicKey.exponent;
                pk.curve = info.publicKey.curve;
                pk.format = info.publicKey.format;
                certInfo.publicKey = pk;
            }

            if (info.validity != null) {
                ValidityData validity = new ValidityData();
                validity.notBefore = info.validity.notBefore;
                validity.notAfter = info.validity.notAfter;
                certInfo.validity = validity;
            }

            certInfo.serial = info.serial;
            certInfo.version = info.version;
            certInfo.extension = info.extension;
            certInfo.signature = info.signature;
            certInfo.algorithm = info.algorithm;
            certInfo.keyUsage = info.keyUsage;
            certInfo.extra = info.extra;

            // The data returned is the CertificateInfo built above, not the engine's raw
            // result.data.
            return keyResult.withData(certInfo);
        } else {
            LogUtils.e(this, "get certification info error with code:" + result.code + ", msg:" + result.message);
            return KeyResult.failure(result.code);
        }
    }

    /**
     * 根据编码查找证书类型，未找到时返回 null。
     */
    private static CertType findStatusByCode(int code) {
        // Scans every CertType constant in order and returns the first whose getCode() equals
        // code; a code matching none falls through to null, and each caller turns that null into a
        // failure result.
        for (CertType certType : CertType.values()) {
            if (certType.getCode() == code) {
                return certType;
            }
        }
        return null;
    }


}
