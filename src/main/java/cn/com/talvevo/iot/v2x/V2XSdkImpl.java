/*
 * Wraps the native jitcarapi library, reached through JitcarapiLibrary.INSTANCE, as the SDK
 * interface, with every library-backed call tied to one label that names the stored key pair and
 * certificate. getInstance keeps one shared object and points the library at the key and cert
 * directories on each call, so the paths are set before any other method can run.
 * getKeyCertStatus, genCsr and certImport form the enrolment path, and pkcs7Sign and
 * getSslSocketFactory then use the stored key and certificate. Output comes back through a fixed
 * 16 KiB buffer plus a reported length, and check turns non-zero library codes into
 * IllegalStateException.
 */
package cn.com.talvevo.iot.v2x;

import cn.com.talvevo.iot.http.HttpsUtil;
import com.ochafik.lang.jnaerator.runtime.NativeSize;
import com.ochafik.lang.jnaerator.runtime.NativeSizeByReference;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The V2X SDK over the jitcarapi library: one key pair and certificate under the label, kept in the
 * key and cert directories. Members this build has no caller for are left out (absent()).
 */
public class V2XSdkImpl implements V2XSdkInterface {
    /**
     * Capacity of every output buffer handed to the library, 16384 bytes. The same value is passed
     * as the largest length the library may write, so a CSR, signature or PKCS#12 export has to
     * fit within it.
     */
    private static final int MAX_OUT = 16 * 1024;
    /**
     * The shared object, guarded by getInstance's class lock. It is replaced only when a different
     * label is asked for.
     */
    private static V2XSdkImpl instance;
    /**
     * Sent as the last argument of each label-bound library call.
     */
    private final String label;

    /**
     * The paths are set inside the constructor, so a failing jitiot_set_path throws out of it.
     * getInstance then never stores a half-made object, and the previous instance stays in place.
     */
    private V2XSdkImpl(String label, String keyPath, String certPath) {
        this.label = label;
        check("jitiot_set_path", lib().jitiot_set_path(certPath, keyPath));
    }

    /**
     * One instance; each call points the library at the given key and cert directories. The root
     * certificate path is read when the SSL factory is built.
     */
    public static synchronized V2XSdkInterface getInstance(String label, String keyPath, String certPath, String rootCertPath) {
        // Example: a first call with label "a" builds an instance. A second call with "a" and new
        // directories only re-points the library. A call with "b" replaces the instance, but a
        // caller still holding the old one keeps signing under "a".
        if (instance == null || !instance.label.equals(label)) {
            instance = new V2XSdkImpl(label, keyPath, certPath);
        } else {
            check("jitiot_set_path", lib().jitiot_set_path(certPath, keyPath));
        }
        return instance;
    }

    private static JitcarapiLibrary lib() {
        return JitcarapiLibrary.INSTANCE;
    }

    /**
     * Zero means success. Any other code throws with the call name and code, e.g. "jitiot_gen_csr
     * failed: -3". The code is returned so certImport can pass it on, and on return it is always
     * 0.
     */
    private static int check(String call, int code) {
        if (code != 0) {
            throw new IllegalStateException(call + " failed: " + code);
        }
        return code;
    }

    /**
     * Returned rather than thrown, so the stubs read throw absent().
     */
    private static UnsupportedOperationException absent() {
        return new UnsupportedOperationException("not in this build");
    }

    /**
     * Copies the reported number of bytes from the buffer's current position. A reported length
     * larger than what remains of the 16 KiB buffer makes get throw BufferUnderflowException.
     */
    private static byte[] read(ByteBuffer out, NativeSizeByReference length) {
        byte[] data = new byte[length.getValue().intValue()];
        out.get(data);
        return data;
    }

    @Override
    public int getKeyCertStatus() throws Exception {
        // A one-int heap buffer that the library fills with the status word. Index 0 is read only
        // after check has passed.
        IntBuffer status = IntBuffer.allocate(1);
        check("jitiot_get_key_cert_status", lib().jitiot_get_key_cert_status(status, label));
        return status.get(0);
    }

    @Override
    public Date getCertValidityNotAfter() throws Exception {
        // The library's value is scaled by 1000, from seconds to the milliseconds Date takes; e.g.
        // 1700000000 becomes 1700000000000. No return code is checked on this call.
        return new Date(lib().jitiot_get_cert_validity_notafter(label) * 1000);
    }

    @Override
    public int cleanKeyCert() {
        // The library's code is returned as is. Unlike most calls here, a non-zero result does not
        // throw.
        return lib().jitiot_clean_key_cert(label);
    }

    /**
     * Makes a key pair first when there is none, then a PEM PKCS#10 request for the subject.
     */
    @Override
    public String genCsr(String subject) throws Exception {
        // Bit 0 of the status is read as "key pair present". A status of 2 has it clear, so a key
        // pair is generated first; a status of 3 goes straight to the request.
        if ((getKeyCertStatus() & 1) == 0) {
            check("jitiot_gen_keypair", lib().jitiot_gen_keypair(label));
        }
        ByteBuffer out = ByteBuffer.allocate(MAX_OUT);
        NativeSizeByReference length = new NativeSizeByReference();
        check("jitiot_gen_csr", lib().jitiot_gen_csr(out, length, new NativeSize(MAX_OUT), subject, label));
        // The bytes are decoded as US-ASCII, which PEM text stays within.
        return new String(read(out, length), "US-ASCII");
    }

    /** cert: the certificate as Base64 DER or PEM. */
    @Override
    public int certImport(String cert) throws Exception {
        // The regex drops armour lines such as the BEGIN CERTIFICATE and END CERTIFICATE markers.
        // The MIME decoder then skips line breaks and any other characters outside the Base64
        // alphabet, so PEM and bare Base64 both reach the byte overload as DER.
        return certImport(Base64.getMimeDecoder().decode(cert.replaceAll("-----[A-Z ]+-----", "")));
    }

    @Override
    public int certImport(byte[] inputbuff) throws Exception {
        // The certificate is stored under the label. The result is 0, or the call throws
        // IllegalStateException.
        return check("jitiot_cert_import", lib().jitiot_cert_import(inputbuff, new NativeSize(inputbuff.length), label));
    }

    /**
     * keystore_alias names the digest (sha1, sha256, SM3); the result is the Base64 DER PKCS#7.
     */
    @Override
    public String pkcs7Sign(byte[] stream, boolean detached, String keystore_alias) throws Exception {
        // The alias is compared without case to the SHA256 and SM3 constants. Any other alias
        // falls to SHA-1, and so does null, because equalsIgnoreCase with a null argument returns
        // false.
        int digest = SHA256.equalsIgnoreCase(keystore_alias) ? JitcarapiLibrary.jitiot_md_type.T_MD_SHA256
                : SM3.equalsIgnoreCase(keystore_alias) ? JitcarapiLibrary.jitiot_md_type.T_MD_SM3 : JitcarapiLibrary.jitiot_md_type.T_MD_SHA1;
        // A detached signature leaves the signed bytes out of the PKCS#7 structure, so a verifier
        // needs the original data. An attached signature embeds them.
        int type = detached ? JitcarapiLibrary.jitiot_sign_type.PKCS7_DETACHED : JitcarapiLibrary.jitiot_sign_type.PKCS7_ATTACH;
        ByteBuffer out = ByteBuffer.allocate(MAX_OUT);
        NativeSizeByReference length = new NativeSizeByReference();
        check("jitiot_pkcs7_sign_data", lib().jitiot_pkcs7_sign_data(out, length, new NativeSize(MAX_OUT), stream,
                new NativeSize(stream.length), type, digest, label));
        // The library's raw DER is Base64-encoded on a single line, with no line breaks.
        return Base64.getEncoder().encodeToString(read(out, length));
    }

    /**
     * keys: the PEM files of the trusted roots. The client side is the label's key and certificate
     * (exported as PKCS#12).
     */
    @Override
    public HttpsUtil.SSLParams getSslSocketFactory(String[] keys) throws Exception {
        // An empty in-memory store of the platform's default type. load(null, null) must run
        // before entries can be added.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        for (String path : keys) {
            try (InputStream in = new FileInputStream(path)) {
                // One PEM file may hold several certificates, and each becomes its own entry. The
                // aliases root0, root1 and so on stay unique across files because the store grows
                // by one entry each time.
                for (Certificate root : factory.generateCertificates(in)) {
                    trusted.setCertificateEntry("root" + trusted.size(), root);
                }
            }
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        // A random password that exists only during this call. The library encrypts the PKCS#12
        // export with it, and the same value opens the client store and unlocks its private key
        // for the KeyManagerFactory.
        String pass = UUID.randomUUID().toString();
        ByteBuffer out = ByteBuffer.allocate(MAX_OUT);
        NativeSizeByReference length = new NativeSizeByReference();
        check("jitiot_export_pfx", lib().jitiot_export_pfx(out, length, new NativeSize(MAX_OUT), pass, label));
        KeyStore client = KeyStore.getInstance("PKCS12");
        client.load(new ByteArrayInputStream(read(out, length)), pass.toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(client, pass.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the context use the platform default. The client side presents
        // the label's key and certificate, and the server is checked against the roots loaded
        // above.
        context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsUtil.SSLParams params = new HttpsUtil.SSLParams();
        params.sSLSocketFactory = context.getSocketFactory();
        // The default-algorithm factory yields an X509TrustManager as its first manager. It is
        // returned beside the socket factory for HTTP clients that take both.
        params.trustManager = (X509TrustManager) trust.getTrustManagers()[0];
        return params;
    }

    /**
     * Every member from here to the end of the class throws the exception built by absent(), so
     * none of them reaches the library.
     */
    @Override public String getLibVersion() { throw absent(); }
    @Override public int setAlgorithm(String algorithm) { throw absent(); }
    @Override public int seal_assign_default(Pointer ctx) { throw absent(); }
    @Override public int gen_keypair() { throw absent(); }
    @Override public int gen_csr_file(String subject, String filepath, int digType) { throw absent(); }
    @Override public int set_rootca_hash(byte[] roothash, NativeSize roothashlen, JitcarapiLibrary.jitiot_md_type digestType) { throw absent(); }
    @Override public int gettime(NativeSizeByReference outtime, String ntpserver, int port) { throw absent(); }
    @Override public int gettime_ip(NativeSizeByReference outtime, String ntphost, String localip, int port) { throw absent(); }
    @Override public int certP7bImport(String filepath) throws Exception { throw absent(); }
    @Override public int cert_subject_set(String subject) { throw absent(); }
    @Override public byte[] genRandomData(int len, String label) throws Exception { throw absent(); }
    @Override public String getCertSubject() throws Exception { throw absent(); }
    @Deprecated @Override public int get_csr_file(ByteBuffer outstr, NativeSizeByReference out_str_max_len, NativeSize outstrlen, String dn) throws Exception { throw absent(); }
    @Override public byte[] get_csr_file(String dn) throws Exception { throw absent(); }
    @Deprecated @Override public int get_csr_hash(ByteBuffer outstr, NativeSizeByReference out_str_max_len, NativeSize outstrlen, String dn) throws Exception { throw absent(); }
    @Override public byte[] get_csr_hash(String dn) throws Exception { throw absent(); }
    @Override public String getCertSerial() throws Exception { throw absent(); }
    @Override public String certExport() throws Exception { throw absent(); }
    @Override public Date getCertValidityNotBefore() throws Exception { throw absent(); }
    @Override public int request_cert(String host, String txnid, String dn, int port) throws Exception { throw absent(); }
    @Override public int request_cert_ip(String host, String ip, String txnid, String dn, int port) throws Exception { throw absent(); }
    @Override public void setTempPath(String tempdir) { throw absent(); }
    @Override public byte[] digest(byte[] stream, String MDType) throws Exception { throw absent(); }
    @Override public byte[] digestFile(String file_inpath, String MDType) throws Exception { throw absent(); }
    @Override public String encrypt(byte[] stream) throws Exception { throw absent(); }
    @Override public String encrypt(byte[] stream, byte[] key) throws Exception { throw absent(); }
    @Override public byte[] decrypt(String stream) throws Exception { throw absent(); }
    @Override public byte[] pkcs1Sign(byte[] stream, String keystore_alias) throws Exception { throw absent(); }
    @Override public int pkcs1Verify(byte[] stream, byte[] signed, String MDType, byte[] certContent) throws Exception { throw absent(); }
    @Override public void sycEncryptFile(String srcfilepath_path, String outfilepath_path, String AlgorithmName, byte[] key, byte[] iv) throws Exception { throw absent(); }
    @Override public void sycDecryptFile(String srcfilepath_path, String outfilepath_path, String AlgorithmName, byte[] key, byte[] iv) throws Exception { throw absent(); }
    @Override public byte[] sycEncrypt(byte[] srcfilepath_path, String AlgorithmName, byte[] key, byte[] iv) throws Exception { throw absent(); }
    @Override public byte[] sycDecrypt(byte[] srcfilepath_path, String AlgorithmName, byte[] key, byte[] iv) throws Exception { throw absent(); }
    @Override public int pkcs7Verify(byte[] stream, String certContent) throws Exception { throw absent(); }
    @Override public String pkcs7SignFile(String file_inpath, String keystore_alias) throws Exception { throw absent(); }
    @Override public int pkcs7VerifyFile(String file_path, String certContent) throws Exception { throw absent(); }
    @Override public String envelopeEncrypt(byte[] stream) throws Exception { throw absent(); }
    @Override public String envelopeEncrypt(byte[] stream, byte[] cert) throws Exception { throw absent(); }
    @Override public int envelopeEncryptFile(String filepath_path, byte[] cert, String outname) throws Exception { throw absent(); }
    @Override public byte[] envelopeDecrypt(String data) throws Exception { throw absent(); }
    @Override public int envelopeDecryptFile(String filepath_path, String output) throws Exception { throw absent(); }
    @Override public String doGetOnTLS(String host, int port, String pathurl) throws Exception { throw absent(); }
    @Override public String doGetOnTLS_ex(String host, int port, String pathurl, int timeout, String dn) throws Exception { throw absent(); }
    @Deprecated @Override public int log_export(ByteBuffer data, NativeSizeByReference datamaxlenth, NativeSize datalenth) throws Exception { throw absent(); }
    @Override public byte[] log_export() throws Exception { throw absent(); }
    @Override public int log_set_path(String filename) { throw absent(); }
    @Override public int log_clear() { throw absent(); }
    @Override public int tls_connect_ex(PointerByReference ctx, NativeSizeByReference out_str_max_len, String ip, int port, String dn, int time_out) throws Exception { throw absent(); }
    @Override public int tls_write(Pointer ctx, NativeSizeByReference outlen, byte[] sendbuff, NativeSize len) throws Exception { throw absent(); }
    @Override public int tls_read(Pointer ctx, ByteBuffer outbuff, NativeSizeByReference out_str_max_len, NativeSize len) throws Exception { throw absent(); }
    @Override public int tls_read_set_timeout(Pointer ctx, int timeout_s, int timeout_us) throws Exception { throw absent(); }
    @Override public int tls_write_set_timeout(Pointer ctx, int timeout_s, int timeout_us) throws Exception { throw absent(); }
    @Override public int tls_free(Pointer ctx) throws Exception { throw absent(); }
    @Override public void testFun() { throw absent(); }
    @Override public String base64Encode(byte[] stream) throws Exception { throw absent(); }
    @Override public byte[] base64Decode(String stream) throws Exception { throw absent(); }
}
