// Stand-in for the V2X native library "jitcarapi" (loaded through JNA as cn.com.talvevo.iot.v2x.JitcarapiLibrary):
// the members V2XSdkImpl calls, done with JCA/BouncyCastle. An RSA key pair per label is kept as PKCS#8 in the key
// path and its certificate as DER in the cert path; CSRs are PKCS#10 (PEM), signatures PKCS#7/CMS (DER).
// Return codes: 0 success, -1 no key, -2 no certificate, -3 output buffer too small, -4 bad input, -5 key mismatch.
package natives;

import com.ochafik.lang.jnaerator.runtime.NativeSize;
import com.ochafik.lang.jnaerator.runtime.NativeSizeByReference;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Collections;

/**
 * Does each call in plain Java: a label's key is label.key under the key path and its certificate
 * is label.cer under the cert path, and a null or empty label becomes default. Generating a key
 * pair deletes the label's certificate, and importing a certificate needs the matching key. Each
 * call that writes to a buffer first stores the length it needs, then returns -3 if the buffer is
 * too small. The methods that catch turn any exception into -4, and a missing certificate gives a
 * not-after of 0.
 */
public class Jitcarapi {
    private static final String[] DIGESTS = {"SHA1", "SHA1", "SHA256", "SM3"};
    private String certPath = ".";
    private String keyPath = ".";

    public int jitiot_set_path(String cert_path, String key_path) {
        certPath = cert_path;
        keyPath = key_path;
        return 0;
    }

    public int jitiot_get_key_cert_status(IntBuffer status, String certname) {
        status.put(0, (keyFile(certname).exists() ? 1 : 0) + (certFile(certname).exists() ? 2 : 0));
        return 0;
    }

    public long jitiot_get_cert_validity_notafter(String certname) {
        X509Certificate cert = cert(certname);
        return cert == null ? 0 : cert.getNotAfter().getTime() / 1000;
    }

    public int jitiot_clean_key_cert(String caname) {
        keyFile(caname).delete();
        certFile(caname).delete();
        return 0;
    }

    public int jitiot_gen_keypair(String label) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            write(keyFile(label), pair.getPrivate().getEncoded());
            certFile(label).delete();
            return 0;
        } catch (Exception e) {
            return -4;
        }
    }

    public int jitiot_gen_csr(ByteBuffer req, NativeSizeByReference out_str_max_len, NativeSize reqlen, String dn, String label) {
        PrivateKey key = key(label);
        if (key == null) return -1;
        try {
            String x500 = dn.startsWith("/") ? dn.substring(1).replace('/', ',') : dn;
            byte[] der = new JcaPKCS10CertificationRequestBuilder(new X500Name(x500), publicOf(key))
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(key)).getEncoded();
            String pem = "-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.getMimeEncoder().encodeToString(der)
                    + "\n-----END CERTIFICATE REQUEST-----\n";
            return output(pem.getBytes("US-ASCII"), req, out_str_max_len, reqlen);
        } catch (Exception e) {
            return -4;
        }
    }

    public int jitiot_cert_import(byte[] inDat, NativeSize inLen, String label) {
        PrivateKey key = key(label);
        if (key == null) return -1;
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(inDat, 0, inLen.intValue()));
            if (!cert.getPublicKey().equals(publicOf(key))) return -5;
            write(certFile(label), cert.getEncoded());
            return 0;
        } catch (Exception e) {
            return -4;
        }
    }

    public int jitiot_pkcs7_sign_data(ByteBuffer out, NativeSizeByReference out_str_max_len, NativeSize outlen, byte[] indata,
                                      NativeSize inlen, int pkcs7, int target, String label) {
        PrivateKey key = key(label);
        if (key == null) return -1;
        X509Certificate cert = cert(label);
        if (cert == null) return -2;
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            String algorithm = DIGESTS[target >= 0 && target < DIGESTS.length ? target : 0] + "withRSA";
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder(algorithm).build(key), cert));
            if (pkcs7 != 1 && pkcs7 != 4) generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            byte[] data = new byte[inlen.intValue()];
            System.arraycopy(indata, 0, data, 0, data.length);
            boolean detached = pkcs7 == 3 || pkcs7 == 4;
            return output(generator.generate(new CMSProcessableByteArray(data), !detached).getEncoded(), out, out_str_max_len, outlen);
        } catch (Exception e) {
            return -4;
        }
    }

    public int jitiot_export_pfx(ByteBuffer outstr, NativeSizeByReference out_str_max_len, NativeSize outstrlen, String pass, String label) {
        PrivateKey key = key(label);
        if (key == null) return -1;
        X509Certificate cert = cert(label);
        if (cert == null) return -2;
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("client", key, pass.toCharArray(), new X509Certificate[]{cert});
            ByteArrayOutputStream pfx = new ByteArrayOutputStream();
            store.store(pfx, pass.toCharArray());
            return output(pfx.toByteArray(), outstr, out_str_max_len, outstrlen);
        } catch (Exception e) {
            return -4;
        }
    }

    private static int output(byte[] data, ByteBuffer out, NativeSizeByReference length, NativeSize max) {
        length.setValue(new NativeSize(data.length));
        if (data.length > max.longValue() || data.length > out.remaining()) return -3;
        out.duplicate().put(data);
        return 0;
    }

    private static PublicKey publicOf(PrivateKey key) throws Exception {
        RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) key;
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
    }

    private PrivateKey key(String label) {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(keyFile(label).toPath())));
        } catch (Exception e) {
            return null;
        }
    }

    private X509Certificate cert(String label) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(certFile(label).toPath())));
        } catch (Exception e) {
            return null;
        }
    }

    private File keyFile(String label) {
        return new File(keyPath, name(label) + ".key");
    }

    private File certFile(String label) {
        return new File(certPath, name(label) + ".cer");
    }

    private static String name(String label) {
        return label == null || label.isEmpty() ? "default" : label;
    }

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }
}
