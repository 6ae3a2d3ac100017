package com.quariria.security;

import android.content.Context;
import android.text.TextUtils;

import com.codec.text.CodecState;
import com.quariria.security.Certificates.CertType;
import com.quariria.security.attestation.AttestationRecord;
import com.quariria.security.attestation.CertAttributes;
import com.quariria.security.attestation.ValueHolder;
import com.quariria.security.core.TrustedAppManager;
import com.quariria.security.core.config.KeyStoreConfig;
import com.quariria.security.core.ta.key.keystore.KeyStoreProvider;
import com.quariria.security.core.ta.key.keystore.KeyStoreWrapper;
import com.quariria.security.event.EventCatalog;
import com.quariria.security.log.DeviceIdHelper;
import com.quariria.security.log.EngineLog;
import com.quariria.security.log.PathHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityEngineImpl extends SecurityEngine {
    private static final String TAG = "SecurityEngineImpl";
    private synchronized LinkContext getLink(String keyId) {
        if (keyId != null) {
            LinkContext ctx = mLinks.get(keyId);
            if (ctx == null) {
                ctx = new LinkContext();
                mLinks.put(keyId, ctx);
            }
            return ctx;
        }
        return null;
    }

    private static boolean sLibLoaded = false;

    // encoded name table and shift used by the name decoders below
    private static byte[] sNameTable;
    public static int nameSeed;
    private static int sCharShift;

    static {
        nameSeed = 0;
        initCharShift();
        initNameTable();
    }

    private Map<String, LinkContext> mLinks = new HashMap<String, LinkContext>();
    private static final int    AES_KEY_HEADER_SIZE             = 12;

    public SecurityEngineImpl(Context context) {
        this.mContext = new WeakReference<>(context);
        String US = PathHelper.getStoragePath(context);
        String TS = PathHelper.getStoragePath(context);
        String RS = context.getApplicationInfo().nativeLibraryDir;
        File tsPath = new File(TS);
        if (!tsPath.exists()) {
            boolean mkdirres = tsPath.mkdirs();
            EngineLog.logInfo(TAG, "mkdirs result is " + mkdirres + "when install SecurityEngineImpl");
        }
        String deviceId = DeviceIdHelper.getDeviceId(context);
        EngineLog.logInfo(TAG, "Initialize Quariria Security Engine deviceId '" + deviceId +
                ", " + TS);
        mNativeHandle = nativeObjectInit(context, deviceId, US, TS, RS);
        securityTA = TrustedAppManager.getInstance(context);
    }

    private long mNativeHandle;
    private WeakReference<Context> mContext;

    public synchronized static boolean initializeNativeLibs() {
        if (!sLibLoaded) {
            System.loadLibrary("quariria-security-engine");
            sLibLoaded = nativeClassInit() == 0;
        }
        return sLibLoaded;
    }

    private TrustedAppManager securityTA;

    public void doDestroy() {
        nativeDestroy(mNativeHandle);
        mNativeHandle = 0;
    }

    private void initTA(Context context) {
        if (securityTA == null) {
            securityTA = TrustedAppManager.getInstance(context);
        }
    }

    @Override
    public boolean isInstalled(Context context) {
        initTA(context);
        return securityTA.isInstalled();
    }

    @Override
    public void installTAWhiteBox(Context context, KeyStoreConfig keyStoreConfig) {
        EngineLog.logDebug(TAG, "call installTAWhiteBox");
        initTA(context);
        securityTA.installTa(context, keyStoreConfig);
    }

    @Override
    public SecurityCallback getTAInfo() {
        if (securityTA != null) {
            return securityTA.getTaInfo();
        }
        return null;
    }

    @Override
    public AttestationResult<byte[][]> getAttestation(byte[] challenge) {
        AttestationResult<byte[][]> result = new AttestationResult<>();
        result.code = 0;

        if (challenge == null) {
            result.code = -1;
            EngineLog.logErrorWithTag(TAG, "getAttestation: challenge == null");
            return result;
        }

        if (KeyStoreWrapper.getInstance().containsAlias("oO0O121nkdfa021412")) {
            try {
                KeyStoreWrapper.getInstance().deleteKey("oO0O121nkdfa021412");
            } catch (KeyStoreException e) {
                EngineLog.logErrorWithTag(TAG, "getAttestation: KeyStoreException");
            }
        }

        KeyStoreWrapper.getInstance().createWrapKeyPair(mContext.get(),"oO0O121nkdfa021412",challenge);

        Certificate[] certchain = KeyStoreWrapper.getInstance().getCertificateChain("oO0O121nkdfa021412");
        if (certchain == null || (certchain.length < 2)) {
            result.code = -9802;
            EngineLog.logErrorWithTag(TAG, "getAttestation:  certs == null || (certs.length < 2)");
            return result;
        }

        byte[][] encodedKeyChain = new byte[certchain.length][];
        try {
            for (int index = 0; index < certchain.length; ++index) {
                encodedKeyChain[index] = certchain[index].getEncoded();
            }
        } catch (CertificateEncodingException e) {
            EngineLog.logErrorWithTag(TAG, "getAttestation:  Failed to get certificate chain");
            result.code = -1;
            return result;
        }
        result.chain = encodedKeyChain;

        AttestationRecord record = KeyStoreWrapper.getInstance().parseAttestationRecord(certchain[0]);
        if (record.attestationLevel == AttestationRecord.SecurityLevel.SOFTWARE && record.keyLevel == AttestationRecord.SecurityLevel.SOFTWARE) {
            result.code = -7;
        }

        ValueHolder<CertAttributes> wrappedAttribute = record.chainInfo.certHolder;

        //校验ta是否可信
        if (wrappedAttribute.isPresent()) {
            CertAttributes attrs = wrappedAttribute.getValue();
            if (attrs.trusted && (attrs.verifyState == CertAttributes.VerifyState.VERIFIED)) {
                return result;

            } else {
                result.code = -8;
                return result;

            }

        } else {
            return result;
        }
    }

    @Override
    public OperationResult getKeyInfo(String keyId) {
        OperationResult result = new OperationResult();
        if (!securityTA.hasKey(keyId)) {
            result.code = -1;
            EngineLog.logErrorWithTag(TAG, "enter getKeyInfo no aes key");
            return result;
        }
        byte[] data = nativeKeyInfo(mNativeHandle, keyId);
        if (data == null) {
            result.code = -1;
            EngineLog.logErrorWithTag(TAG, "getKeyInfo:  data == null");
            return result;
        }
        if (data.length <= 4) {
            result.code = -1;
            result.data = null;
            EngineLog.logErrorWithTag(TAG, "getKeyInfo:  data.length <= 4");
            return result;
        }
        result.code = ByteBuffer.wrap((byte[]) Arrays.copyOfRange(data, 0, 4)).getInt();
        if (result.code == 0) {
            result.data = Arrays.copyOfRange(data, 4, data.length);
        } else {
            result.data = null;
        }
        return result;
    }

    @Override
    public int registerSessionInfo(String keyId, SessionInfo info) {
        if (keyId == null || info == null 
                || info.keyPartA == null || info.keyPartB == null || info.nonceB == null
                || info.nonceA == null) {
            EngineLog.logErrorWithTag(TAG, "registerSessionInfo: keyId: " + keyId + "info: " + info);
            return -1;
        }
        byte[] salt = new byte[info.keyPartA.length + info.keyPartB.length];
        System.arraycopy(info.keyPartA, 0, salt, 0, info.keyPartA.length);
        System.arraycopy(info.keyPartB, 0, salt, info.keyPartA.length, info.keyPartB.length);

        byte[] aad = new byte[] { 0, 0, 0, 1 };
        byte[] msg = new byte[info.nonceA.length + info.nonceB.length + aad.length];
        System.arraycopy(info.nonceA, 0, msg, 0, info.nonceA.length);
        System.arraycopy(info.nonceB, 0, msg, info.nonceA.length, info.nonceB.length);
        System.arraycopy(aad, 0, msg, info.nonceA.length + info.nonceB.length, aad.length);
        try {
            Object[] algorithm = new Object[1];
            decodeText(7, 2, 210, "\f\u0017\ufffa\ufff9\ufff6\ufff1\u0005", true, algorithm);
            MessageDigest md = MessageDigest.getInstance(((String) algorithm[0]).intern());
            md.digest(msg);
        } catch (NoSuchAlgorithmException e) {
            EngineLog.logErrorWithTag(TAG, " registerSessionInfo Exception---->: " + "Failed to register session info" + e.getMessage());
            return -2;
        }
        return -2;
    }

    @Override
    public int storeKey(String keyId, byte[] vckInfo, byte[] eDf, byte[] encKey) {
        if (TextUtils.isEmpty(keyId) || vckInfo == null || eDf == null || encKey == null) {
            EngineLog.logErrorWithTag(TAG, "storeKey:  keyId: " + keyId + "|| vckInfo == null || eDf == null || encKey == null");
            return -9801;
        }
        if(TripleCounter.parse(encKey) == null){
            return  -9801;
        }
        boolean storeKeyVerifyResult = false;
        byte[] realEdf = new byte[encKey.length - TripleCounter.getLength()];
        System.arraycopy(encKey, TripleCounter.getLength(), realEdf, 0, realEdf.length);
        try {
            storeKeyVerifyResult = securityTA.verifyKey(keyId, realEdf);
        } catch (Exception e){
            EngineLog.logErrorWithTag(TAG,  "storeKey: store key failed: Exception----> "+ e.getMessage());
        }
        if(storeKeyVerifyResult){
            if(encKey.length<TripleCounter.getLength()){
                return -2;
            }
            byte[] realEdfCount = Arrays.copyOfRange(encKey, 0, TripleCounter.getLength());

            return nativeStoreKey(mNativeHandle, keyId, vckInfo, eDf, realEdfCount);
        }
        return -1;
    }

    @Override
    public int deleteKey(String keyId) {
        return nativeDeleteKey(mNativeHandle, keyId);
    }

    @Override
    public OperationResult requestAuth(String keyId) {
        OperationResult result = new OperationResult();
        byte[] data = nativeRequestAuth(mNativeHandle, keyId);
        if (data == null) {
            result.code = -1;
            EngineLog.logErrorWithTag(TAG, "requestAuth:  data == null");
            return result;
        }
        result.code = ByteBuffer.wrap((byte[]) Arrays.copyOfRange(data, 0, 4)).getInt();
        result.data = Arrays.copyOfRange(data, 4, data.length);
        return result;
    }

    @Override
    public OperationResult requestSession(String keyId, byte[] rand) {
        OperationResult result = new OperationResult();
        byte[] data = nativeRequestSession(mNativeHandle, keyId, rand);
        if (data == null) {
            result.code = -1;
            EngineLog.logErrorWithTag(TAG, "requestSession:  data == null");
            return result;
        }
        result.code = ByteBuffer.wrap((byte[]) Arrays.copyOfRange(data, 0, 4)).getInt();
        result.data = Arrays.copyOfRange(data, 4, data.length);

        return result;
    }

    @Override
    public int verifySession(String keyId, byte[] piv) {
        return nativeVerifySession(mNativeHandle, keyId, piv);
    }

    @Override
    public OperationResult encryptData(String keyId, byte[] data) {
        OperationResult result = new OperationResult();
        byte[] encData = nativeEncryptData(mNativeHandle, keyId, data);
        if (encData == null) {
            result.code = -1;
            EngineLog.logErrorWithTag(TAG, "encryptData:  result == null");
            return result;
        }
        result.code = ByteBuffer.wrap((byte[]) Arrays.copyOfRange(encData, 0, 4)).getInt();
        result.data = Arrays.copyOfRange(encData, 4, encData.length);
        return result;
    }

    @Override
    public OperationResult decryptData(String keyId, byte[] data) {
        OperationResult result = new OperationResult();
        byte[] res = nativeDecryptData(mNativeHandle, keyId, data);
        if (res == null) {
            result.code = -1;
            EngineLog.logErrorWithTag(TAG, "decryptData：" + " result == null");
            return result;
        }
        result.code = ByteBuffer.wrap((byte[]) Arrays.copyOfRange(res, 0, 4)).getInt();
        result.data = Arrays.copyOfRange(res, 4, res.length);
        return result;
    }

    @Override
    public OperationResult storeCertificate(String keyId, CertType type, byte[] certData) {
        OperationResult result = new OperationResult();

        result.data = null;
        result.code = -1;

        String keyId_ = getCertificateAlias(keyId, type);
        // first，load keystore item
        if (loadCertificate(keyId_, certData) < 0) {
            result.code = -4;
            result.message = "loadCertificate failed, keyId: " + keyId_;
            EngineLog.logErrorWithTag(TAG, "storeCertificate:  loadCertificate(keyId_, certData) < 0");
            return result;
        }

        // only seroot, device and vehicle certificates are verified
        if (type != CertType.SeRoot && type != CertType.Device && type != CertType.Vehicle) {
            result.code = 0;
            return result;
        }

        byte[] certDer = getCertDER(keyId_);

        byte[] verifyResult = new byte[1];
        if (verifyCertificate(keyId, type, certDer, verifyResult) < 0) {
            // failed
            result.code = -3;
            result.message = "verify cert failed, type: " + type.getCode()
                    + ", errCode: " + verifyResult[0];
            EngineLog.logErrorWithTag(TAG, " storeCertificate:  verify cert failed, type: " + type.getCode()
                    + ", errCode: " + verifyResult[0]);
        } else {
            // successful
            result.code = 0;
        }
        return result;

    }

    @Override
    public OperationResult deleteVehicleCertificate(String keyId) {
        OperationResult result = new OperationResult();

        result.data = null;
        result.code = -1;

        String vehicleCertName = getCertificateAlias(keyId, CertType.Vehicle);
        try {
            securityTA.deleteKey(vehicleCertName);
            result.code = 0;
        } catch (Exception e) {
            result.code = -6;
            EngineLog.logErrorWithTag(TAG, "deleteVehicleCertificate:  Exception--> " + e.getMessage());
            result.message = "exception when delete keystore item, alias:  " + vehicleCertName;
        }

        return result;
    }

    /**
     * 注意：先删除证书，再删除密钥
     */
    @Override
    public OperationResult deleteDeviceCertificate(String keyId) {
        OperationResult result = new OperationResult();

        result.data = null;
        result.code = -1;

        String deviceCertName = getCertificateAlias(keyId, CertType.Device);
        String devicePrivateKeyName = getPrivateKeyAlias(keyId, CertType.Device);

        try {
            securityTA.deleteKey(deviceCertName);
            securityTA.deleteKey(devicePrivateKeyName);

            result.code = 0;
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "Failed to deleteDeviceCertificate:  Exception--> " + e.getMessage());
            result.code = -6;
            result.message = "exception when delete keystore item, keyId: " + keyId;
        }

        return result;
    }

    @Override
    public OperationResult getCertificateInfo(String keyId, CertType type, CertificateInfoHolder info) {
        OperationResult result = new OperationResult();

        result.data = null;
        result.code = -1;

        String certName = getCertificateAlias(keyId, type);

        byte[] der = getCertDER(certName);
        if (der == null) {
            result.code = -6;
            result.message = "get cert data from keystore failed, keyid: " + keyId + ", type: " + type;
            EngineLog.logErrorWithTag(TAG, " getCertificateInfo : der == null");
            return result;
        }

        byte[] certInfo = nativeGetCertificateInfo(mNativeHandle, der);
        if (certInfo == null) {
            result.code = -18;
            result.message = "nativeGetCertificateInfo failed";
            EngineLog.logErrorWithTag(TAG, " getCertificateInfo:  certInfo == null");
            return result;
        }

        CertificateInfoHolder obj = info;
        if (obj == null) {
            obj = new CertificateInfoHolder();
        }

        obj.validity = new Validity();
        obj.publicKeyInfo = new PublicKeyInfo();

        try {
            parseCertificateInfoFromStr(new String(certInfo), obj);
        } catch (JSONException e) {
            EngineLog.logErrorWithTag(TAG, "Failed to get cert info: " + e.toString());
            result.code = -18;
            result.message = "parse certificate info failed";
            return result;
        }

        result.data = null;
        result.code = 0;
        return result;
    }

    @Override
    public OperationResult getCertificate(String keyId, CertType type) {
        OperationResult result = new OperationResult();

        result.data = null;
        result.code = -1;

        String certName = getCertificateAlias(keyId, type);

        byte[] der = getCertDER(certName);
        if (der == null) {
            result.code = -6;
            result.message = "get cert failed, alias: " + certName;
            EngineLog.logErrorWithTag(TAG, "getCertificate:  der == null");
            return result;
        }

        result.data = der;

        // only seroot, device and vehicle certificates are verified
        if (type != CertType.SeRoot && type != CertType.Device && type != CertType.Vehicle) {
            result.code = 0;
            return result;
        }

        byte[] verifyResult = new byte[1];
        if (verifyCertificate(keyId, type, result.data, verifyResult) < 0) {
            result.code = -3;
            result.message = "verify cert failed, type " + type.getCode() + ", errCode: " + verifyResult[0];
            EngineLog.logErrorWithTag(TAG, "verify cert failed, type " + type.getCode() + ", errCode: " + verifyResult[0]);
        } else {
            result.code = 0;
        }

        return result;
    }

    @Override
    public OperationResult requestCSR(String keyId, CertType type, CertificateInfoHolder info) {
        OperationResult result = new OperationResult();
        result.data = null;
        result.code = -1;

        if ((type != CertType.Device) && (type != CertType.SeRoot)) {
            result.code = -2;
            result.message = "wrong key type for csr, type: " + type.getCode();
            EngineLog.logErrorWithTag(TAG, "requestCSR：  wrong key type for csr, type: " + type.getCode());
            return result;
        }

        if (info == null) {
            result.code = -2;
            result.message = "null info parameter";
            EngineLog.logErrorWithTag(TAG, "requestCSR:  null info parameter");
            return result;
        }

        if (info.commonName == null) {
            result.code = -2;
            result.message = "null commonName";
            EngineLog.logErrorWithTag(TAG, "requestCSR:  null commonName");
            return result;
        }

        if (info.country == null) {
            info.country = "CN";
        }

        if (info.organization == null) {
            info.organization = "default";
        }

        if (info.organizationUnit == null) {
            info.organizationUnit = "default";
        }

        List<SubjectItem> plain = new LinkedList<SubjectItem>();
        plain.add(new SubjectItem("O", info.organization));
        plain.add(new SubjectItem("OU", info.organizationUnit));
        plain.add(new SubjectItem("CN", info.commonName));
        plain.add(new SubjectItem("C", info.country));

        String privateKeyAlias = getPrivateKeyAlias(keyId, type);
        securityTA.prepareKey(privateKeyAlias);
        byte[] pubKeyData = securityTA.getKeyBytes(privateKeyAlias);

        if (pubKeyData == null) {
            result.code = -16;
            result.message = "getECPubKeyData failed";
            EngineLog.logErrorWithTag(TAG, "requestCSR: getECPubKeyData failed" +
                    "   pubKeyData == null");
            return result;
        }

        byte[] generatedCsr = nativeCreateCSR(mNativeHandle, keyId, type.getCode(), plain, pubKeyData);
        if (generatedCsr == null) {
            result.code = -17;
            result.message = "nativeCreateCSR failed";
            EngineLog.logErrorWithTag(TAG, "requestCSR:  nativeCreateCSR failed ");
            return result;
        }

        result.data = generatedCsr;
        result.code = 0;
        return result;
    }

    @Override
    public OperationResult requestAuthWithCertificate(String keyId) {
        OperationResult result = new OperationResult();

        result.code = -1;

        // first， get the device cert && verify it
        // der array
        byte[] certDevice = getCertDER(getCertificateAlias(keyId, CertType.Device));
        if (certDevice == null) {
            result.code = -6;
            result.message = "failed to get device cert data";
            EngineLog.logErrorWithTag(TAG, "requestAuthWithCertificate" +
                    ":  failed to get device cert data " +
                    "  : certDevice == null");
            return result;
        }

        // here, only verify that device cert is from ca
        byte[] verifyResult = new byte[1];
        if (verifyCertificate(keyId, CertType.Device, certDevice, verifyResult) < 0) {
            // failed
            result.code = -3;
            result.message = "verify device cert failed, errCode: " + verifyResult[0];
            EngineLog.logErrorWithTag(TAG, "requestAuthWithCertificate:  verify device cert failed, errCode: " + verifyResult[0]);
            return result;
        }

        // second， verify the vehicle cert
        // der array
        byte[] certVehicle = getCertDER(getCertificateAlias(keyId, CertType.Vehicle));
        if (certVehicle == null) {
            result.code = -6;
            result.message = "failed to get vehicle cert data";
            EngineLog.logErrorWithTag(TAG, "requestAuthWithCertificate:  failed to get vehicle cert data " +
                    " certVehicle == null");
            return result;
        }

        // here, should verify that information in cert is right
        if (verifyCertificate(keyId, CertType.Vehicle, certVehicle, verifyResult) < 0) {
            // failed
            result.code = -3;
            result.message = "verify vehicle cert failed, errCode: " + verifyResult[0];
            EngineLog.logErrorWithTag(TAG, "verify vehicle cert failed, errCode: " + verifyResult[0]);
            return result;
        }

        LinkContext ctx = getLink(keyId);
        if (ctx == null) {
            result.code = -2;
            result.message = "no linkinfo for " + keyId;
            EngineLog.logErrorWithTag(TAG, "requestAuthWithCertificate:  ctx == null" + "   keyId==" + keyId);
            return result;
        }

        KeyPair kp = securityTA.generateKeyPair();
        if (kp == null) {
            result.code = -13;
            result.message = "failed to gen tmp keypair";
            EngineLog.logErrorWithTag(TAG, "failed to gen tmp keypair :  kp == null");
            return result;
        }
        ctx.setKeyPair(kp);

        // cert's fingerprint
        byte[] cert_fp = getCertFingerprint(getCertificateAlias(keyId, CertType.Device));
        if (cert_fp == null) {
            result.code = -2;
            result.message = "failed to getCertFingerprint device";
            EngineLog.logErrorWithTag(TAG, "failed to getCertFingerprint device" +
                    "   :   cert_fp == null");
            return result;
        }

        // tmp pubkey
        byte[] encodedPub = securityTA.encodePublicKey((ECPublicKey) kp.getPublic());
        if (encodedPub == null) {
            result.code = -2;
            result.message = "failed to convertToUncompressedPoint";
            EngineLog.logError("failed to convertToUncompressedPoint:  encodedPub == null");
            return result;
        }

        // signature
        byte[] unsigned = new byte[cert_fp.length + encodedPub.length];
        System.arraycopy(cert_fp, 0, unsigned, 0, cert_fp.length);
        System.arraycopy(encodedPub, 0, unsigned, cert_fp.length, encodedPub.length);

        byte[] sign = securityTA.signData(getPrivateKeyAlias(keyId, CertType.Device), unsigned);
        if (sign == null) {
            result.code = -14;
            result.message = "failed to sign data";
            EngineLog.logErrorWithTag(TAG, " failed to sign data : sign == null");

            return result;
        }

        byte[] packet = composeAuthPacket(cert_fp, encodedPub, sign);
        if (packet == null) {
            result.code = -15;
            result.message = "failed to compose packet";
            EngineLog.logErrorWithTag(TAG, "failed to compose packet" +
                    "  packet == null");

            return result;
        }

        result.code = 0;
        result.data = packet;
        return result;
    }

    @Override
    public OperationResult requestSessionWithCertificate(String keyId, byte[] data) {
        OperationResult result = new OperationResult();
        result.code = -1;
        RemoteSessionPacket sessionPacket = parseRemoteSessionPacket(data);
        if (sessionPacket == null) {
            result.code = -9;
            result.message = "failed to parse packet";
            EngineLog.logErrorWithTag(TAG, "requestSessionWithCertificate: " +
                    "  sessionPacket == null");
            return result;
        }

        byte[] signedData = new byte[6 + QUARIRIA_EC_PUBKEY_LENGTH];
        // fingerprint
        System.arraycopy(sessionPacket.fingerprint, 0, signedData, 0, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
        // pubkey
        System.arraycopy(sessionPacket.pubKey, 0, signedData, QUARIRIA_SHORT_FINGERPRINT_LENGTH, QUARIRIA_EC_PUBKEY_LENGTH);
        if (!securityTA.verifyData(getCertificateAlias(keyId, CertType.Vehicle), signedData, sessionPacket.sign)) {
            result.code = -11;
            result.message = "failed to verify packet signature";
            EngineLog.logErrorWithTag(TAG, "requestSessionWithCertificate:  failed to verify packet signature");
            return result;
        }

        if (storeRemoteTmpECPublicKey(keyId, sessionPacket.pubKey) < 0) {
            result.code = -10;
            result.message = "failed to store remote pubkey";
            EngineLog.logErrorWithTag(TAG, "requestSessionWithCertificate: " +
                    " failed to store remote pubkey");
            return result;
        }

        result.code = 0;

        return result;
    }

    @Override
    public OperationResult requestAuthWithSERootCertificate(String keyId) {
        OperationResult result = new OperationResult();
        result.code = -1;

        // first， get the seroot cert && verify it
        byte[] certSERoot = getCertDER(getCertificateAlias(keyId, CertType.SeRoot));
        if (certSERoot == null) {
            result.code = -6;
            result.message = "failed to get seroot cert data";
            EngineLog.logErrorWithTag(TAG, " requestAuthWithSERootCertificate:      failed to get seroot cert data\"");
            return result;
        }

        // here, should verify that information in cert is right
        byte[] verifyResult = new byte[1];
        if (verifyCertificate(keyId, CertType.SeRoot, certSERoot, verifyResult) < 0) {
            // failed
            result.code = -3;
            result.message = "verify seroot cert failed, errCode: " + verifyResult[0];
            EngineLog.logErrorWithTag(TAG, "requestAuthWithSERootCertificate:   verify seroot cert failed, errCode: "
                    + verifyResult[0]);
            return result;
        }

        LinkContext ctx = getLink(keyId);
        if (ctx == null) {
            result.code = -2;
            result.message = "no linkinfo for " + keyId;
            EngineLog.logErrorWithTag(TAG, "requestAuthWithSERootCertificate: ctx == null ");
            return result;
        }

        KeyPair kp = securityTA.generateKeyPair();
        if (kp == null) {
            result.code = -13;
            result.message = "failed to gen tmp keypair";
            EngineLog.logErrorWithTag(TAG, " requestAuthWithSERootCertificate:  kp == null ");
            return result;
        }
        ctx.setKeyPair(kp);

        String certSERootAlias = getCertificateAlias(keyId, CertType.SeRoot);
        String certSERootPrivateAlias = getPrivateKeyAlias(keyId, CertType.SeRoot);

        byte[] encodedPub = securityTA.encodePublicKey((ECPublicKey) kp.getPublic());
        byte[] sign = securityTA.signData(certSERootPrivateAlias, encodedPub);
        if (sign == null) {
            result.code = -14;
            result.message = "failed to sign data";
            EngineLog.logErrorWithTag(TAG, "requestAuthWithSERootCertificate:   sign == null");
            return result;
        }
        byte[] packet = composeAuthSERootPacket(getCertDER(certSERootAlias), encodedPub, sign);
        if (packet == null) {
            result.code = -15;
            result.message = "failed to compose packet";
            EngineLog.logErrorWithTag(TAG, "requestAuthWithSERootCertificate:   packet == null");

            return result;
        }

        result.code = 0;
        result.data = packet;
        return result;
    }

    @Override
    public OperationResult requestSessionWithSERootCertificate(String keyId, byte[] data) {
        OperationResult result = new OperationResult();
        result.code = -1;
        LinkContext ctx = getLink(keyId);
        if (ctx == null) {
            result.code = -2;
            result.message = "no linkinfo for " + keyId;
            EngineLog.logErrorWithTag(TAG, "requestSessionWithSERootCertificate:   ctx == null");
            return result;
        }
        SessionSERootPacket sessionSERootPacket = decomposeSessionSERootPacket(data);
        if (sessionSERootPacket == null) {
            result.code = -9;
            result.message = "failed to decompose packet";
            EngineLog.logErrorWithTag(TAG, "requestSessionWithSERootCertificate:   sessionSERootPacket == null");
            return result;
        }
        if (storeRemoteTmpECPublicKey(keyId, sessionSERootPacket.pubKey2) < 0) {
            result.code = -10;
            result.message = "failed to store remote pubkey";
            EngineLog.logErrorWithTag(TAG, "requestSessionWithSERootCertificate:   storeRemoteTmpECPublicKey(keyId, sessionSERootPacket.pubKey2) < 0)");
            return result;
        }
        byte[] vehiclePubKey = decryptSessionSERootPubKey(ctx, sessionSERootPacket.pubKey1);
        if (vehiclePubKey == null) {
            result.code = -7;
            result.message = "failed to decrypt pubkey";
            EngineLog.logErrorWithTag(TAG, "requestSessionWithSERootCertificate:   vehiclePubKey == null");
            return result;
        }
        if (!verifySessionSERootSignature(ctx, vehiclePubKey, sessionSERootPacket.pubKey1, sessionSERootPacket.pubKey2, sessionSERootPacket.sign)) {
            result.code = -11;
            result.message = "failed to verify packet signature";
            EngineLog.logErrorWithTag(TAG, " failed to verify packet signature ");
            return result;
        }
        result.code = 0;
        return result;
    }

    @Override
    public OperationResult encryptWithCertificate(String keyId, byte[] data) {
        OperationResult result = new OperationResult();
        result.code = -1;
        LinkContext ctx = getLink(keyId);
        if ( ctx == null || ctx.getAesKey() == null) {
            result.code = -2;
            result.message = "no linkinfo for " + keyId;
            EngineLog.logErrorWithTag(TAG, " encryptWithCertificate:  ctx == null || ctx.getAESKey() == null ");
            return result;
        }
        byte[] encedData = encryptSessionData(keyId, data);
        if (encedData == null) {
            result.code = -8;
            result.message = "failed to encrypt data";
            EngineLog.logErrorWithTag(TAG, "encryptWithCertificate:  encedData == null");
            return result;
        }
        result.code = 0;
        result.data = encedData;
        return result;
    }

    @Override
    public OperationResult decryptWithCertificate(String keyId, byte[] data) {
        OperationResult result = new OperationResult();
        result.code = -1;
        LinkContext ctx = getLink(keyId);
        if ( ctx == null || ctx.getAesKey() == null) {
            result.code = -2;
            result.message = "no linkinfo for " + keyId;
            EngineLog.logErrorWithTag(TAG, "decryptWithCertificate:   ctx == null || ctx.getAESKey() == null");
            return result;
        }
        byte[] decedData = decryptSessionData(keyId, data);
        if (decedData == null) {
            result.code = -7;
            result.message = "failed to decrypt data";
            EngineLog.logErrorWithTag(TAG, "decryptWithCertificate:  decedData == null");
            return result;
        }
        result.code = 0;
        result.data = decedData;
        return result;
    }

    @Override
    public boolean isSupportImportKey() {
        try {
            return (Boolean) ((Class<?>) KeyStoreProvider.resolveClass(0, 41, (char) 18987))
                    .getMethod("O00000o").invoke(null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrowUnchecked(cause != null ? cause : e);
        }
    }

    @Override
    public boolean hasSecureHardware() {
        try {
            return (Boolean) ((Class<?>) KeyStoreProvider.resolveClass(0, 41, (char) 18987))
                    .getMethod("O00000o0").invoke(null);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrowUnchecked(cause != null ? cause : e);
        }
    }

    @Override
    public boolean hasStrongBox(Context context) {
        try {
            return (Boolean) ((Class<?>) KeyStoreProvider.resolveClass(0, 41, (char) 18987))
                    .getMethod("O000000o", Context.class).invoke(null, context);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrowUnchecked(cause != null ? cause : e);
        }
    }

    @Override
    public boolean hasKeyAlias(String keyId, CertType certType) {
        String privateKeyAlias = getPrivateKeyAlias(keyId, certType);

        if ((securityTA != null)
                && securityTA.hasAlias(privateKeyAlias)) {
            return true;
        }

        return false;
    }

    private final static int QUARIRIA_SHORT_FINGERPRINT_LENGTH    = 6;
    private final static byte QUARIRIA_EC_PUBKEY_LENGTH           = 65;
    private final static byte QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH = 80;
    private final static int QUARIRIA_SESSION_IV_LENGTH           = 16;
    private final static int QUARIRIA_SESSION_KEY_LENGTH          = 16;
    private final static int QUARIRIA_MAX_SIGNAURE_LENGTH         = 512;

    private final static int QUARIRIA_HMAC_KEY_LEN                = 32;
    private final static int QUARIRIA_HMAC_SHA256_OUTPUT_LEN      = 32;
    private final static int QUARIRIA_SHARED_INFO_LENGTH          = 130;
    private final static int QUARIRIA_SHA256_OUTPUT_LEN           = 32;
    private final static byte QUARIRIA_COUNTER_LENGTH             = 4;
    private final static byte QUARIRIA_SHARED_KEY_LENGTH          = 32;



    protected byte[] onEvent(int evtType, byte[] evt) {
        try {
            return handleEvent(evtType, evt);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "onEvent error: " + e.toString());
        }

        return null;
    }

    protected byte[] handleEvent(int evtType, byte[] evt) {
        if (evt == null) {
            EngineLog.logErrorWithTag(TAG, "handleEvent:  evt == null ");
            return null;
        }

        switch (evtType) {
            case 1001: { // QUARIRIA_ENCRYPT
                EventCatalog.EventRequest plain = new EventCatalog.EventRequest();
                plain.parse(evt);

                EngineLog.logErrorWithTag(TAG, "handleEvent: " + plain.keyId + ", " + plain.tag +
                                ", dataLength=" + (plain.data == null ? 0 : plain.data.length));

                byte[] encData = null;
                try {
                    encData = securityTA.encryptData(plain.keyId, plain.data, plain.extra);
                } catch (Exception e) {
                    EngineLog.logErrorWithTag(TAG, "handleEvent:  QUARIRIA_ENCRYPT 加密失败   Exception--> " + e.getMessage());
                    encData = null;
                }

                return encData;
            }

            case 1002: { // QUARIRIA_DECRYPT
                EventCatalog.EventRequest cip = new EventCatalog.EventRequest();
                cip.parse(evt);

                EngineLog.logErrorWithTag(TAG, "handleEvent:  " +
                        " QUARIRIA_DECRYPT" + cip.keyId + ", " + cip.tag +
                        ", " +
                        hexBytes2String(cip.data));

                byte[] decData = null;
                try {
                    decData = securityTA.decryptData(cip.keyId, cip.data, cip.extra);
                    if (decData == null) {
                        EngineLog.logErrorWithTag(TAG, "handleEvent: " +
                                "onDecrypt returned null, keyId=" + cip.keyId);
                    }
                } catch (Exception e) {
                    EngineLog.logErrorWithTag(TAG, "handleEvent:  QUARIRIA_DECRYPT 解密失败  Exception--> " + e.getMessage());
                    decData = null;
                }

                return decData;
            }

            case 1003: { // sign with the private key of the given key id and cert type
                int idx = 0;
                int len = evt[idx++];
                String keyId = new String(Arrays.copyOfRange(evt, idx, idx +
                        len));
                idx += len;
                byte itemType = evt[idx++];
                byte[] tbs = Arrays.copyOfRange(evt, idx, evt.length);

                CertType type = convertToCertType(itemType);
                return securityTA.signData(getPrivateKeyAlias(keyId, type), tbs);
            }
        }

        return null;
    }

    private static String hexBytes2String(byte[] data) {
        if (data == null) {
            return "";
        }

        Formatter result = new Formatter();

        String str = "";
        for (byte c : data) {
            str = result.format("%02X", c).toString();
        }
        return str;
    }

    /**
     * 用设备私钥和车端公钥进行计算，返回计算的共享密钥
     *
     * @param ctx 会话上下文
     * @return 返回共享密钥，计算失败的时候返回null
     */
    private byte[] ecdh(LinkContext ctx) {
        byte[] shared = null;
        try {
            PrivateKey privateKey = ctx.getKeyPair().getPrivate();
            ECPublicKey remotePublicKey = ctx.getRemotePublicKey();
            shared = securityTA.deriveSecret(privateKey, remotePublicKey);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "ecdh:  Exception--> "  + e.getMessage());
            return null;
        }

        return shared;
    }

    private int loadCertificate(String alias, byte[] cert) {
        int res = -1;
        res = securityTA.importKey(alias, cert);
        return res;
    }


    private byte[] getCertDER(String alias) {
        try {
            Certificate cert = securityTA.getCertificate(alias);
            if (cert == null) {
                EngineLog.logErrorWithTag(TAG, "getCertDER:   cert == null");
                return null;
            }

            byte[] der = cert.getEncoded();

            return der;
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "getCertDER failed  Exception--> " +  e.getMessage());
        }

        return null;
    }

    private byte[] getCertFingerprint(String alias) {
        byte[] der = getCertDER(alias);
        if (der == null) {
            EngineLog.logErrorWithTag(TAG, "getCertFingerprint:  der == null " );
            return null;
        }

        byte[] dgst = securityTA.hashData(der);
        if (dgst == null) {
            EngineLog.logErrorWithTag(TAG, "getCertFingerprint:  dgst == null " );
            return null;
        }

        byte[] fp = (byte[])Arrays.copyOf(dgst, QUARIRIA_SHORT_FINGERPRINT_LENGTH);

        return fp;
    }

    static byte[] composeAuthPacket(byte[] cert_fp, byte[] encodedPub, byte[] sign) {
        byte[] packet = new byte[256];

        int idx = 0;
        packet[idx++] = 0x01;
        packet[idx++] = 0x01;
        packet[idx++] = 0x01;
        packet[idx++] = 0x02;
        packet[idx++] = QUARIRIA_SHORT_FINGERPRINT_LENGTH;
        System.arraycopy(cert_fp, 0, packet, idx, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
        idx += QUARIRIA_SHORT_FINGERPRINT_LENGTH;
        packet[idx++] = 0x03;
        packet[idx++] = QUARIRIA_EC_PUBKEY_LENGTH;
        System.arraycopy(encodedPub, 0, packet, idx, QUARIRIA_EC_PUBKEY_LENGTH);
        idx += QUARIRIA_EC_PUBKEY_LENGTH;
        packet[idx++] = 0x04;
        packet[idx++] = (byte)sign.length;
        System.arraycopy(sign, 0, packet, idx, sign.length);
        idx += sign.length;

        byte[] packetData = Arrays.copyOf(packet, idx);

        return packetData;
    }

    private byte[] composeAuthSERootPacket(byte[] certSERoot, byte[] encodedPub, byte[] sign) {
        byte[] packet = new byte[2048];

        short certLen = (short) certSERoot.length;
        int idx = 0;
        int idxEnd = 2048;
        packet[idx++] = 0x01;
        packet[idx++] = 0x01;
        packet[idx++] = 0x01;
        packet[idx++] = 0x02;
        packet[idx++] = (byte) 0x82;
        packet[idx++] = (byte) (certLen >>> 8);
        packet[idx++] = (byte) certLen;

        if (idx + certSERoot.length > idxEnd) {
            EngineLog.logErrorWithTag(TAG, "composeAuthSERootPacket:  idx + seCert.length > idxEnd: " + idxEnd
             + "idx: " + idx + "seCert.length: " + certSERoot.length);
            return null;
        }
        System.arraycopy(certSERoot, 0, packet, idx, certSERoot.length);
        idx += certSERoot.length;

        if (idx + QUARIRIA_EC_PUBKEY_LENGTH + 2 > idxEnd) {
            EngineLog.logErrorWithTag(TAG, " composeAuthSERootPacket:  idx + QUARIRIA_EC_PUBKEY_LENGTH + 2 > idxEnd:  " + idxEnd
                    + "idx: " + idx);
            return null;
        }
        packet[idx++] = 0x03;
        packet[idx++] = QUARIRIA_EC_PUBKEY_LENGTH;
        System.arraycopy(encodedPub, 0, packet, idx, QUARIRIA_EC_PUBKEY_LENGTH);
        idx += QUARIRIA_EC_PUBKEY_LENGTH;

        if (idx + sign.length + 2 > idxEnd) {
            EngineLog.logErrorWithTag(TAG, "composeAuthSERootPacket: idx + sign.length + 2 > idxEnd " + idxEnd
                    + "idx: " + idx);
            return null;
        }

        packet[idx++] = 0x04;
        packet[idx++] = (byte)sign.length;
        System.arraycopy(sign, 0, packet, idx, sign.length);
        idx += sign.length;
        return Arrays.copyOf(packet, idx);
    }

    private static byte[] composeSessionPacket(byte[] cert_fp, byte[] encodedPub, byte[] sign) {
        byte[] packet = new byte[256];

        int idx = 0;
        packet[idx++] = 0x01;
        packet[idx++] = 0x01;
        packet[idx++] = 0x01;
        packet[idx++] = 0x02;
        packet[idx++] = QUARIRIA_SHORT_FINGERPRINT_LENGTH;
        System.arraycopy(cert_fp, 0, packet, idx, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
        idx += QUARIRIA_SHORT_FINGERPRINT_LENGTH;
        packet[idx++] = 0x03;
        packet[idx++] = QUARIRIA_EC_PUBKEY_LENGTH;
        System.arraycopy(encodedPub, 0, packet, idx, QUARIRIA_EC_PUBKEY_LENGTH);
        idx += QUARIRIA_EC_PUBKEY_LENGTH;
        packet[idx++] = 0x04;
        packet[idx++] = (byte)sign.length;
        System.arraycopy(sign, 0, packet, idx, sign.length);
        idx += sign.length;

        byte[] packetData = Arrays.copyOf(packet, idx);

        return packetData;
    }

    private static byte[] composeSessionSERootPacket(byte[] pubKey1, byte[] pubKey2, byte[] sign) {
        byte[] packet = new byte[256];

        int idx = 0;
        packet[idx++] = 0x01;
        packet[idx++] = 0x01;
        packet[idx++] = 0x01;
        packet[idx++] = 0x02;
        packet[idx++] = QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH;
        System.arraycopy(pubKey1, 0, packet, idx, QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH);
        idx += QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH;
        packet[idx++] = 0x03;
        packet[idx++] = QUARIRIA_EC_PUBKEY_LENGTH;
        System.arraycopy(pubKey2, 0, packet, idx, QUARIRIA_EC_PUBKEY_LENGTH);
        idx += QUARIRIA_EC_PUBKEY_LENGTH;
        packet[idx++] = 0x04;
        packet[idx++] = (byte) sign.length;
        System.arraycopy(sign, 0, packet, idx, sign.length);
        idx += sign.length;

        byte[] packetData = Arrays.copyOf(packet, idx);

        return packetData;
    }

    private byte[] decryptSessionData(String keyId, byte[] data) {
        if (keyId == null || data == null || data.length < QUARIRIA_HMAC_SHA256_OUTPUT_LEN) {
            EngineLog.logErrorWithTag(TAG, "decryptSessionData:   keyId == null || data == null || data.length < " +
                    "QUARIRIA_HMAC_SHA256_OUTPUT_LEN");
            return null;
        }

        LinkContext ctx = getLink(keyId);
        if (ctx == null) {
            EngineLog.logErrorWithTag(TAG, "decryptSessionData: link == null ");
            return null;
        }

        SessionKeyInfo keyInfo = deriveSessionKey(ctx, false);
        if (keyInfo == null) {
            EngineLog.logErrorWithTag(TAG, "decryptSessionData: sessionKeyInfo == null ");
            return null;
        }

        // split cipher and mac
        byte[] cipher = new byte[data.length - QUARIRIA_HMAC_KEY_LEN];
        System.arraycopy(data, 0, cipher, 0, cipher.length);
        byte[] mac = new byte[QUARIRIA_HMAC_KEY_LEN];
        System.arraycopy(data, cipher.length, mac, 0, mac.length);
        // calc mac
        byte[] calcedMac = securityTA.wrapData(cipher, keyInfo.macKey);
        if (calcedMac == null) {
            EngineLog.logErrorWithTag(TAG, "decryptSessionData: calcedMac == null ");
            return null;
        }
        if (!MessageDigest.isEqual(mac, calcedMac)) {
            EngineLog.logErrorWithTag(TAG, "decryptSessionData:  !MessageDigest.isEqual(mac, calcedMac)");

            return null;
        }

        byte[] plainData = securityTA.cipherData(cipher, keyInfo.iv, keyInfo.aesKey, false);

        return plainData;
    }

    private byte[] encryptSessionData(String keyId, byte[] plain) {
        if (keyId == null || plain == null) {
            EngineLog.logErrorWithTag(TAG, "encryptSessionData: keyId==" + keyId + "   data==" + plain);
            return null;
        }

        LinkContext ctx = getLink(keyId);
        if (ctx == null) {
            EngineLog.logErrorWithTag(TAG, " encryptSessionData:  ctx == null");
            return null;
        }

        SessionKeyInfo keyInfo = deriveSessionKey(ctx, true);
        if (keyInfo == null) {
            EngineLog.logErrorWithTag(TAG, " encryptSessionData:  sessionKeyInfo == null");
            return null;
        }

        byte[] enced = securityTA.cipherData(plain, keyInfo.iv, keyInfo.aesKey, true);
        if (enced == null) {
            EngineLog.logErrorWithTag(TAG, " encryptSessionData:  enced == null");
            return null;
        }

        byte[] macCode= securityTA.wrapData(enced, keyInfo.macKey);

        if (macCode != null) {
            byte[] result = new byte[enced.length + macCode.length];
            System.arraycopy(enced, 0, result, 0, enced.length);
            System.arraycopy(macCode, 0, result, enced.length, macCode.length);

            return result;
        } else {
            EngineLog.logErrorWithTag(TAG, " encryptSessionData:  macCode == null");
            return null;
        }

    }

    private SessionKeyInfo deriveSessionKey(LinkContext ctx, boolean encrypt) {
        SessionKeyInfo keyInfo = new SessionKeyInfo();
        keyInfo.iv = ctx.getAesKey();
        keyInfo.macKey = ctx.getMacKey();
        if (encrypt) {
            byte[] buf = nativeAddToBigNumber(mNativeHandle, ctx.getCounter(), 1);
            if (buf == null || buf.length < QUARIRIA_SESSION_KEY_LENGTH) {
                return null;
            }
            if (buf.length > QUARIRIA_SESSION_KEY_LENGTH) {
                buf = Arrays.copyOf(buf, QUARIRIA_SESSION_KEY_LENGTH);
            }
            keyInfo.aesKey = buf;
            ctx.setAesKey(buf);
        } else {
            keyInfo.aesKey = ctx.getSessionKey();
        }

        return keyInfo;
    }

    private byte[] decryptSessionSERootPubKey(LinkContext ctx, byte[] encryptedPubKey) {
        SessionKeyInfo keyInfo = deriveSessionKey(ctx, false);
        if (keyInfo == null) {
            EngineLog.logErrorWithTag(TAG, "decryptSessionSERootPubKey:  keyInfo == null");
            return null;
        }

        return securityTA.cipherData(encryptedPubKey, keyInfo.iv, keyInfo.aesKey, false);
    }


    private RemoteSessionPacket parseRemoteSessionPacket(byte[] data) {
        RemoteSessionPacket sessionInfo = new RemoteSessionPacket();

        int idx = 0;
        if (!(idx + 3 <= data.length)) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket:  !(idx + 3 <= data.length)");
            return null;
        } else if (data[idx] != 0x01) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: data[idx] != 0x1");
            return null;
        } else if (data[idx + 1] != 0x01) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: data[idx] != 0x1");
            return null;
        } else if (data[idx + 2] != 0x01) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: data[idx] != 0x1");
            return null;
        }
        idx += 3;

        if (!(idx + QUARIRIA_SHORT_FINGERPRINT_LENGTH + 2 <= data.length)) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: !(idx + QUARIRIA_SHORT_FINGERPRINT_LENGTH + 2 <= data.length)");
            return null;
        } else if (data[idx] != 0x02) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: data[idx] != 0x2");
            return null;
        } else if (data[++idx] != QUARIRIA_SHORT_FINGERPRINT_LENGTH) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: data[idx] != QUARIRIA_SHORT_FINGERPRINT_LENGTH");
            return null;
        }
        sessionInfo.fingerprint = new byte[QUARIRIA_SHORT_FINGERPRINT_LENGTH];
        System.arraycopy(data, ++idx, sessionInfo.fingerprint, 0, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
        idx += QUARIRIA_SHORT_FINGERPRINT_LENGTH;

        if (!(idx + QUARIRIA_EC_PUBKEY_LENGTH + 2 <= data.length)) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: !(idx + QUARIRIA_EC_PUBKEY_LENGTH + 2 <= data.length)");
            return null;
        } else if (data[idx] != 0x03) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket:  data[idx] != 0x3");
            return null;
        } else if ((data[++idx] != QUARIRIA_EC_PUBKEY_LENGTH)) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: " +
                    " data[idx] != QUARIRIA_EC_PUBKEY_LENGTH");
            return null;
        }
        sessionInfo.pubKey = new byte[QUARIRIA_EC_PUBKEY_LENGTH];
        System.arraycopy(data, ++idx, sessionInfo.pubKey, 0, QUARIRIA_EC_PUBKEY_LENGTH);
        idx += QUARIRIA_EC_PUBKEY_LENGTH;

        if (!(idx + 2 <= data.length)) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: !(idx + 2 <= data.length)");
            return null;
        } else if (data[idx] != 0x04) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: data[idx] != 0x4");
            return null;
        }
        int signLen = data[idx + 1];
        if(!(idx + 2 + signLen <= data.length)) {
            EngineLog.logErrorWithTag(TAG, "parseRemoteSessionPacket: !(idx + signLen <= data.length)");
            return null;
        }
        sessionInfo.sign = new byte[signLen];
        System.arraycopy(data, idx + 2, sessionInfo.sign, 0, signLen);

        return sessionInfo;
    }

    private SessionSERootPacket decomposeSessionSERootPacket(byte[] data) {
        SessionSERootPacket sessionSERootPacket = new SessionSERootPacket();
        int idx = 0;
        if (!(idx + 3 <= data.length)) {
            return null;
        } else if (data[idx] != 0x01) {
            return null;
        } else if (data[idx + 1] != 0x01) {
            return null;
        } else if (data[idx + 2] != 0x01) {
            return null;
        }
        idx += 3;
        if (!(idx + 82 <= data.length)) {
            return null;
        } else if (data[idx] != 0x02) {
            return null;
        }
        int certLen = data[idx + 1];
        if (certLen != QUARIRIA_ENCRYPTED_EC_PUBKEY_LENGTH) {
            return null;
        }
        sessionSERootPacket.pubKey1 = new byte[certLen];
        System.arraycopy(data, idx + 2, sessionSERootPacket.pubKey1, 0, certLen);

        idx += 82;
        if (!(idx + 67 <= data.length)) {
            return null;
        } else if(data[idx] != 0x03) {
            return null;
        } else if (data[idx + 1] != QUARIRIA_EC_PUBKEY_LENGTH) {
            return null;
        }
        int pubKeyLen = data[idx + 1];
        sessionSERootPacket.pubKey2 = new byte[pubKeyLen];
        System.arraycopy(data, idx + 2, sessionSERootPacket.pubKey2, 0, pubKeyLen);

        idx = 152;
        if (!(idx + 2 <= data.length)) {
            return null;
        } else if (data[idx] != 0x04) {
            return null;
        }
        int signLen = data[idx + 1];
        if (!(idx + 2 + signLen <= data.length)) {
                 return null;
        }
        sessionSERootPacket.sign = new byte[signLen];
        System.arraycopy(data, idx + 2, sessionSERootPacket.sign, 0, signLen);

        return sessionSERootPacket;
    }

    private int storeRemoteTmpECPublicKey(String keyId, byte[] pubkey) {
        if (keyId == null || pubkey == null || pubkey.length != QUARIRIA_EC_PUBKEY_LENGTH) {
            EngineLog.logErrorWithTag(TAG, "storeRemoteTmpECPublicKey: keyId == null || pubkey == null || pubkey.length != QUARIRIA_EC_PUBKEY_LENGTH ");
            return -2;
        }

        LinkContext ctx = getLink(keyId);
        if (ctx == null) {
            EngineLog.logErrorWithTag(TAG, "storeRemoteTmpECPublicKey:  ctx == null");
            return -2;
        }
        ECPublicKey remotePub = null;
        try {
            remotePub = securityTA.decodePublicKey(pubkey, ((ECPublicKey) ctx.getKeyPair().getPublic()).getParams());
        } catch (Exception e) {
            e.printStackTrace();
            EngineLog.logError("storeRemoteTmpECPublicKey:  QuaririaTAErrorCode_KeyStore_Wrong");
            return -6;
        }
        ctx.setRemotePublicKey(remotePub);

        byte[] shared = ecdh(ctx);
        if (shared == null) {
            EngineLog.logErrorWithTag(TAG, "storeRemoteTmpECPublicKey:  QuaririaTAErrorCode_KeyStore_Wrong");
            return -6;
        }

        ctx.setSharedSecret(shared);

        byte[] sharedInfo = new byte[QUARIRIA_SHARED_INFO_LENGTH];
        System.arraycopy(securityTA.encodePublicKey((ECPublicKey)ctx.getKeyPair().getPublic()), 0, sharedInfo, 0, QUARIRIA_EC_PUBKEY_LENGTH);
        System.arraycopy(pubkey, 0, sharedInfo, QUARIRIA_EC_PUBKEY_LENGTH, QUARIRIA_EC_PUBKEY_LENGTH);
        ctx.setSharedInfo(sharedInfo);

        return calcKeyMaterial(ctx);
    }

    private int calcKeyMaterial(LinkContext ctx) {
        byte[] msg = new byte[QUARIRIA_SHARED_KEY_LENGTH + 4 + QUARIRIA_SHARED_INFO_LENGTH];
        byte[] sessionKey = new byte[QUARIRIA_SESSION_KEY_LENGTH];
        byte[] iv = new byte[QUARIRIA_SESSION_IV_LENGTH];
        byte[] counter = new byte[QUARIRIA_SESSION_IV_LENGTH];
        byte[] macKey = new byte[QUARIRIA_HMAC_KEY_LEN];

        System.arraycopy(ctx.getSharedSecret(), 0, msg, 0, QUARIRIA_SHARED_KEY_LENGTH);
        msg[QUARIRIA_SHARED_KEY_LENGTH] = 0;
        msg[QUARIRIA_SHARED_KEY_LENGTH + 1] = 0;
        msg[QUARIRIA_SHARED_KEY_LENGTH + 2] = 0;
        msg[QUARIRIA_SHARED_KEY_LENGTH + 3] = 1;
        System.arraycopy(ctx.getSharedInfo(), 0, msg, QUARIRIA_SHARED_KEY_LENGTH + 4, QUARIRIA_SHARED_INFO_LENGTH);
        byte[] hashResult = securityTA.hashData(msg);
        System.arraycopy(hashResult, 0, iv, 0, QUARIRIA_SESSION_IV_LENGTH);
        System.arraycopy(hashResult, QUARIRIA_SESSION_IV_LENGTH, counter, 0, QUARIRIA_SESSION_IV_LENGTH);

        msg[QUARIRIA_SHARED_KEY_LENGTH] = 0;
        msg[QUARIRIA_SHARED_KEY_LENGTH + 1] = 0;
        msg[QUARIRIA_SHARED_KEY_LENGTH + 2] = 0;
        msg[QUARIRIA_SHARED_KEY_LENGTH + 3] = 2;
        hashResult = securityTA.hashData(msg);
        System.arraycopy(hashResult, 0, macKey, 0, QUARIRIA_HMAC_KEY_LEN);
        System.arraycopy(hashResult, QUARIRIA_SESSION_IV_LENGTH, sessionKey, 0, QUARIRIA_SESSION_KEY_LENGTH);

        ctx.setKeyMaterial(iv, counter, sessionKey, macKey);

        return 0;
    }

    private byte[] getPubKeyFingerPrint(String alias) {
        try {
            Certificate cert = securityTA.getCertificate(alias);
            if (cert == null) {
                return null;
            }

            byte[] encodedPub = securityTA.encodePublicKey((ECPublicKey) cert.getPublicKey());
            byte[] fp = securityTA.hashData(encodedPub);

            return Arrays.copyOf(fp, QUARIRIA_SHORT_FINGERPRINT_LENGTH);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "getPubKeyFingerPrint: " + e.getMessage());
        }

        return null;
    }

    private boolean verifySessionSERootSignature(LinkContext ctx, byte[] vehiclePubKey, byte[] encryptedPubKey,
                                           byte[] localPubKey, byte[] signature) {
        ECPublicKey remotePublicKey = null;
        byte[] signData = new byte[encryptedPubKey.length + localPubKey.length];
        System.arraycopy(encryptedPubKey, 0, signData, 0, encryptedPubKey.length);
        System.arraycopy(localPubKey, 0, signData, encryptedPubKey.length, localPubKey.length);
        try {
            remotePublicKey = securityTA.decodePublicKey(vehiclePubKey, ((ECPublicKey) ctx.getKeyPair().getPublic()).getParams());
            return securityTA.verifyWithPublicKey(remotePublicKey, signData, signature);
        } catch (Exception e) {
            EngineLog.logErrorWithTag(TAG, "verifySessionSERootSignature:  Exception--> " + " " + e.getMessage());
            return false;
        }
    }



    private int verifyCertificate(String keyId, CertType type, byte[] certDer, byte[] result) {
        int ret = -6;

        // get root
        byte[] rootDer = getCertDER(getCertificateAlias(keyId, CertType.Root));
        if (rootDer == null) {
            EngineLog.logErrorWithTag(TAG, "verifyCertificate: caDer == null ");
            return ret;
        }

        // resolve chain cert
        List<byte[]> chDer = new LinkedList<byte[]>();
        if (type == CertType.SeRoot) {
            chDer.add(getCertDER(getCertificateAlias(keyId, CertType.DeviceOEM)));

        } else if (type == CertType.Device) {
            chDer.add(getCertDER(getCertificateAlias(keyId, CertType.DeviceOEM)));

        } else {
            chDer.add(getCertDER(getCertificateAlias(keyId, CertType.VehicleOEM)));
            if (chDer.get(0) == null) {
                chDer.clear();
                chDer.add(getCertDER(getCertificateAlias(keyId, CertType.DeviceOEM)));
            }
        }

        if (chDer.get(0) == null) {
            EngineLog.logErrorWithTag(TAG, "verifyCertificate: chDer == null");
            return -6;
        }

        ret = nativeVerifyCertificate(mNativeHandle, certDer, rootDer, chDer, result);

        return ret;
    }

    private String getCertificateAlias(String keyId, CertType type) {
        String prefix = getPrefix(type);
        String res;
        if (type == CertType.Device) {
            res = prefix + "_device_cert" + keyId;
        } else if (type == CertType.Vehicle) {
            res = prefix + "_vehicle_cert" + keyId;
        } else {
            StringBuilder builder = new StringBuilder().append(prefix).append("_cert_");
            Object context = mContext.get();
            String targetName;
            try {
                Object[] className = new Object[1];
                decodeName(sNameTable[38], (byte) (sNameTable[38] + 1), sNameTable[38], className);
                Class<?> targetClass = Class.forName((String) className[0]);
                Object[] methodName = new Object[1];
                decodeName((byte) (nameSeed & 1), sNameTable[38], (byte) (sNameTable[38] + 1), methodName);
                targetName = (String) targetClass.getMethod((String) methodName[0]).invoke(context);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                throw rethrowUnchecked(cause != null ? cause : e);
            }
            res = builder.append(targetName).toString();
        }

        return res;
    }

    private String getPrivateKeyAlias(String keyId, CertType type) {
        String res = getPrefix(type) + "_private_";

        if (type == CertType.SeRoot) {
            Object context = mContext.get();
            String targetName;
            try {
                Object[] className = new Object[1];
                decodeName(sNameTable[38], (byte) (sNameTable[38] + 1), sNameTable[38], className);
                Class<?> targetClass = Class.forName((String) className[0]);
                Object[] methodName = new Object[1];
                decodeName((byte) (nameSeed & 1), sNameTable[38], (byte) (sNameTable[38] + 1), methodName);
                targetName = (String) targetClass.getMethod((String) methodName[0]).invoke(context);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                throw rethrowUnchecked(cause != null ? cause : e);
            }
            res += targetName;

        } else if (type == CertType.Device) {
            res += keyId;
        } else {
            EngineLog.logErrorWithTag(TAG, "getPrivateKeyAlias:    illegal type while generating private key alias.");
            throw new IllegalArgumentException("illegal type while generating private key alias.");
        }

        return res;
    }

    private String getPrefix(CertType type) {
        switch (type) {
            case VehicleOEM:
                return "quariria_vehicle_oem";
            case DeviceOEM:
                return "quariria_device_oem";
            case SeRoot:
                return "quariria_se_root";
            case Root:
                return "quariria_root";
            case Device:
                return "quariria_device";
            case Vehicle:
                return "quariria_vehicle";
            default:
                break;
        }

        return "quariria";
    }

    private CertType convertToCertType(int type) {
        CertType t = CertType.Unknow;
        if (type == CertType.Root.getCode()) {
            t = CertType.Root;
        } else if (type == CertType.SeRoot.getCode()) {
            t = CertType.SeRoot;
        } else if (type == CertType.VehicleOEM.getCode()) {
            t = CertType.VehicleOEM;
        } else if (type == CertType.DeviceOEM.getCode()) {
            t = CertType.DeviceOEM;
        } else if (type == CertType.Device.getCode()) {
            t = CertType.Device;
        } else if (type == CertType.Vehicle.getCode()) {
            t = CertType.Vehicle;
        }

        return t;
    }

    private void parseCertificateInfoFromStr(String str, CertificateInfoHolder info) throws JSONException {
        JSONObject obj = new JSONObject(str);

        info.serialNumber = obj.optString("serial_number");
        info.version = obj.optLong("version");
        info.signatureAlgorithm = obj.optString("signature_algorithm");
        info.subject = obj.optString("subject");
        info.issuer = obj.optString("issuer");

        // for validity
        JSONObject subObj = obj.optJSONObject("validity");
        if (null == subObj) {
            EngineLog.logErrorWithTag(TAG, "parseCertificateInfoFromStr:  null == subPubKeyInfo ");
        } else {
            info.validity.notAfter = subObj.optString("not_after");
            info.validity.notBefore = subObj.optString("not_before");
        }

        // for public key info
        subObj = obj.optJSONObject("subject_public_key_info");
        if (null == subObj) {
            EngineLog.logErrorWithTag(TAG, "parseCertificateInfoFromStr:  null == subPubKeyInfo ");
            return;
        }
        info.publicKeyInfo.algorithm = subObj.optString("public_key_algorithm");
        info.publicKeyInfo.publicKey = subObj.optString("public_key").getBytes();
        info.publicKeyInfo.keySize = subObj.optInt("public_key_size");
        info.publicKeyInfo.oid = subObj.optString("asn1_oid");
        info.publicKeyInfo.curve = subObj.optString("nist_curve");
    }

    // shifts, rotates and optionally reverses the chars of an encoded string
    private static void decodeText(int length, int rotation, int offset, String source, boolean reverse, Object[] out) {
        char[] chars = source != null ? source.toCharArray() : null;
        String text;
        synchronized (CodecState.lock) {
            char[] shifted = new char[length];
            CodecState.index = 0;
            while (CodecState.index < length) {
                CodecState.current = chars[CodecState.index];
                shifted[CodecState.index] = (char) (CodecState.current + offset);
                shifted[CodecState.index] -= sCharShift;
                CodecState.index++;
            }
            if (rotation > 0) {
                CodecState.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(shifted, 0, copy, 0, length);
                System.arraycopy(copy, 0, shifted, length - CodecState.rotation, CodecState.rotation);
                System.arraycopy(copy, CodecState.rotation, shifted, 0, length - CodecState.rotation);
            }
            char[] result;
            if (reverse) {
                result = new char[length];
                CodecState.index = 0;
                while (CodecState.index < length) {
                    result[CodecState.index] = shifted[length - CodecState.index - 1];
                    CodecState.index++;
                }
            } else {
                result = shifted;
            }
            text = new String(result);
        }
        out[0] = text;
    }

    // rebuilds a name from the delta-encoded name table
    private static void decodeName(int valueSeed, int indexSeed, short lengthSeed, Object[] out) {
        int index = 26 - indexSeed * 22;
        byte[] table = sNameTable;
        int value = valueSeed * 6 + 97;
        byte[] decoded = new byte[23 - lengthSeed * 9];
        int pos = 0;
        while (true) {
            decoded[pos] = (byte) value;
            if (++pos == decoded.length) {
                break;
            }
            value = value + table[index++] - 8;
        }
        out[0] = new String(decoded, 0);
    }

    static void initNameTable() {
        sNameTable = new byte[]{2, 78, -125, 34, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14,
                -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        nameSeed = 223;
    }

    static void initCharShift() {
        sCharShift = 150;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private native String nativeGetSdkVersion();
    private native byte[] nativeGetCertificateInfo(long handle, byte[] cert);
    private native byte[] nativeCreateCSR(long handle, String keyId, int type,
            List<SubjectItem> info, byte[] pubkey);
    private native int nativeVerifyCertificate(long handle, byte[] cert,
            byte[] caCert, List<byte[]> chainCerts, byte[] result);
    private native byte[] nativeRequestSession(long handle, String keyId, byte[] nonce);

    private native int              nativeDestroy(long handle);
    private native int              nativeStoreKey(long handle, String keyId, byte[] vckInfo,
                                                   byte[] edf, byte[] extra);
    private native int              nativeDeleteKey(long handle, String keyId);
    private native int              nativeSetAESMode(long handle, int mode);
    private native byte[]           nativeRequestAuth(long handle, String keyId);
    private native byte[]           nativeKeyInfo(long handle, String keyId);
    private native int              nativeRegisterSession(long handle, String keyId, byte[] salt,
                                                          byte[] fiv);
    private native int              nativeVerifySession(long handle, String keyId, byte[] piv);
    private native byte[]           nativeEncryptData(long handle, String keyId, byte[] plain);
    private native byte[]           nativeDecryptData(long handle, String keyId, byte[] cip);
    private native byte[]           nativeAddToBigNumber(long handle, byte[] seq, int delta);

    private native long nativeObjectInit(Object context, String Hex, String US, String TS,
                                         String RS);
    private native static int       nativeClassInit();
}
