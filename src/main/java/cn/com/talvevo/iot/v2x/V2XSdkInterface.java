package cn.com.talvevo.iot.v2x;

import cn.com.talvevo.iot.http.HttpsUtil;

import com.ochafik.lang.jnaerator.runtime.NativeSize;
import com.ochafik.lang.jnaerator.runtime.NativeSizeByReference;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.util.Date;

@SuppressWarnings("unused")
public interface V2XSdkInterface {
	/**
	 * sha-1 摘要
	 */
	public String SHA1 = "sha1";
	/**
	 * sha-256 摘要
	 */
	public String SHA256 = "sha256";
	/**
	 * sm-3 摘要
	 */
	public String SM3 = "SM3";

	/**
	 * rsa算法
	 */
	public String RSA = "rsa";
	/**
	 * Ed25519算法
	 */
	public String ED25519 = "ed25519";

	/**
	 * get lib version
	 */
	public String getLibVersion();

	/**
	 * set the algorithm.
	 */
	public int setAlgorithm(String algorithm);

	/**
	 * assign default values to the seal context.
	 */
	public int seal_assign_default(Pointer ctx);

	/**
	 * generate private key pair.
	 */
	public int gen_keypair();

	/**
	 * get the public csr context
	 * 
	 * @see JitcarapiLibrary
	 * @param subject
	 *            subject of the csr
	 * @throws Exception
	 */
	public String genCsr(String subject) throws Exception;

	/**
	 * get the public csr context
	 */
	public int gen_csr_file(String subject, String filepath, int digType);

	/**
	 * set the rootca hash to tcu
	 * 
	 * @see JitcarapiLibrary
	 * @param roothash
	 * @param roothashlen
	 * @param digestType
	 */
	public int set_rootca_hash(byte[] roothash, NativeSize roothashlen, JitcarapiLibrary.jitiot_md_type digestType);

	/**
	 * get gettime via ntp
	 * 
	 * @param outtime
	 *            time result
	 * @param ntpserver
	 *            ntpserver domainname
	 * @param port
	 *            ntpserver port
	 */
	public int gettime(NativeSizeByReference outtime, String ntpserver, int port);

	/**
	 * get gettime via ntp
	 * 
	 * @param outtime
	 *            time result
	 * @param ntphost
	 *            ntpserver domainname
	 * @param localip
	 *            ntpserver ip
	 * @param port
	 *            ntpserver port
	 */
	public int gettime_ip(NativeSizeByReference outtime, String ntphost, String localip, int port);

	/**
	 * clean key cert.
	 */
	public int cleanKeyCert();

	/**
	 * import your cert to local keystone
	 * 
	 * @param cert
	 *            your cert content
	 */
	public int certImport(String cert) throws Exception;

	/**
	 * import your cert to local keystone
	 * 
	 * @param inputbuff
	 *            your p10 responed
	 */
	public int certImport(byte[] inputbuff) throws Exception;

	/**
	 * import your p7b type cert to local keystone
	 * 
	 * @param filepath
	 *            path of the p7b cert
	 */
	public int certP7bImport(String filepath) throws Exception;

	/**
	 * set cert subject.
	 * 
	 * @param subject
	 *            item=value
	 */
	public int cert_subject_set(String subject);

	/**
	 * gen random data.
	 * 
	 * @throws Exception
	 */
	public byte[] genRandomData(int len, String label) throws Exception;

	/**
	 * @return CertSubject in cert
	 */
	public String getCertSubject() throws Exception;

	/**
	 * get csr from private key of keystone
	 */
	@Deprecated
	public int get_csr_file(ByteBuffer outstr, NativeSizeByReference out_str_max_len, NativeSize outstrlen, String dn) throws Exception;

	/**
	 * get csr from private key of keystone
	 * 
	 * @return csr file
	 * @throws Exception
	 */
	public byte[] get_csr_file(String dn) throws Exception;

	/**
	 * get csr hash
	 */
	@Deprecated
	public int get_csr_hash(ByteBuffer outstr, NativeSizeByReference out_str_max_len, NativeSize outstrlen, String dn) throws Exception;

	/**
	 * @param dn
	 *            cert label
	 * @return csr value
	 * @throws Exception
	 */
	public byte[] get_csr_hash(String dn) throws Exception;

	/**
	 * @return CertSerial in cert
	 */
	public String getCertSerial() throws Exception;

	/**
	 * export the cert.
	 */
	public String certExport() throws Exception;

	/**
	 * @return Date
	 */
	public Date getCertValidityNotAfter() throws Exception;

	/**
	 * @return Date
	 */
	public Date getCertValidityNotBefore() throws Exception;

	/**
	 * @return 1. no private key , no certificate 0 2. no private key , has certificate 2 3. has private key , no certificate 1 4. has private key ,
	 *         has certificate 3
	 */
	public int getKeyCertStatus() throws Exception;

	/**
	 * request cert.
	 */
	public int request_cert(String host, String txnid, String dn, int port) throws Exception;

	/**
	 * request cert via ip.
	 */
	public int request_cert_ip(String host, String ip, String txnid, String dn, int port) throws Exception;

	/**
	 * set temporary path for tcu.
	 * 
	 * @param tempdir
	 *            your custom temporary path.
	 */
	public void setTempPath(String tempdir);

	/**
	 * calculate hash data.
	 * 
	 * @param stream
	 *            binary_stream
	 * @param MDType
	 *            SHA1 | SHA256 | SM3
	 * @throws Exception
	 */
	public byte[] digest(byte[] stream, String MDType) throws Exception;

	/**
	 * calculate hash data of a file.
	 * 
	 * @param file_inpath
	 *            file_path
	 * @param MDType
	 *            SHA1 | SHA256 | SM3
	 * @throws Exception
	 */
	public byte[] digestFile(String file_inpath, String MDType) throws Exception;

	/**
	 * encrypt use RSA standard.
	 * 
	 * @param stream
	 *            binary_stream
	 * @return the encrypted data.
	 * @throws Exception
	 */
	public String encrypt(byte[] stream) throws Exception;

	/**
	 * encrypt use RSA standard.
	 * 
	 * @param stream
	 *            binary_stream
	 * @param key
	 *            the RSA pulibc key
	 * @return the encrypted data.
	 * @throws Exception
	 */
	public String encrypt(byte[] stream, byte[] key) throws Exception;

	/**
	 * Decrypt
	 * 
	 * @param stream
	 *            base64(encrytedByte)
	 * @return byte[] after decrypted.
	 * @throws Exception
	 */
	public byte[] decrypt(String stream) throws Exception;

	/**
	 * sign the data.
	 * 
	 * @param stream
	 *            the data to sign
	 * @param keystore_alias
	 *            keystore alias for cert request
	 * @throws Exception
	 */
	public byte[] pkcs1Sign(byte[] stream, String keystore_alias) throws Exception;

	/**
	 * verify the signed.( pkcs1 )
	 * 
	 * @param stream
	 *            hash_data
	 * @throws Exception
	 */
	public int pkcs1Verify(byte[] stream, byte[] signed, String MDType, byte[] certContent) throws Exception;

	/**
	 * 透传文件加密
	 * 
	 * @throws Exception
	 */
	public void sycEncryptFile(String srcfilepath_path, String outfilepath_path, String AlgorithmName, byte[] key, byte[] iv) throws Exception;

	/**
	 * 透传文件解密
	 * 
	 * @throws Exception
	 */
	public void sycDecryptFile(String srcfilepath_path, String outfilepath_path, String AlgorithmName, byte[] key, byte[] iv) throws Exception;

	/**
	 * 透传数据加密
	 * 
	 * @return the encrypted data.
	 * @throws Exception
	 */
	public byte[] sycEncrypt(byte[] srcfilepath_path, String AlgorithmName, byte[] key, byte[] iv) throws Exception;

	/**
	 * 透传数据解密
	 * 
	 * @return the decrypted data.
	 * @throws Exception
	 */
	public byte[] sycDecrypt(byte[] srcfilepath_path, String AlgorithmName, byte[] key, byte[] iv) throws Exception;

	/**
	 * sign the data.
	 * 
	 * @param stream
	 *            : content to sign
	 * @param detached
	 *            : weather need detached signed context.
	 * @param keystore_alias
	 *            keystore alias for cert request
	 * @throws Exception
	 */
	public String pkcs7Sign(byte[] stream, boolean detached, String keystore_alias) throws Exception;

	/**
	 * verify the signed. ( pkcs7 )
	 * 
	 * @param stream
	 *            the signed
	 * @param certContent
	 *            the cert content
	 * @throws Exception
	 */
	public int pkcs7Verify(byte[] stream, String certContent) throws Exception;

	/**
	 * sign the file.
	 * 
	 * @param file_inpath
	 *            the source file path
	 * @param keystore_alias
	 *            keystore
	 * @throws Exception
	 */
	public String pkcs7SignFile(String file_inpath, String keystore_alias) throws Exception;

	/**
	 * verify the signed file. ( pkcs7 )
	 * 
	 * @param file_path
	 *            the signed file
	 * @param certContent
	 *            the cert content
	 * @throws Exception
	 */
	public int pkcs7VerifyFile(String file_path, String certContent) throws Exception;

	/**
	 * envelope encrypt.
	 * 
	 * @param stream
	 *            the plain
	 * @throws Exception
	 */
	public String envelopeEncrypt(byte[] stream) throws Exception;

	/**
	 * envelope encrypt.
	 * 
	 * @param stream
	 *            the plain
	 * @param cert
	 *            the cert content
	 * @throws Exception
	 */
	public String envelopeEncrypt(byte[] stream, byte[] cert) throws Exception;

	/**
	 * envelope encrypt a file.
	 * 
	 * @param filepath_path
	 *            the plain file path that will encrypt
	 * @param cert
	 *            the cert content
	 * @param outname
	 *            the cipher file path will store.
	 * @throws Exception
	 */
	public int envelopeEncryptFile(String filepath_path, byte[] cert, String outname) throws Exception;

	/**
	 * envelope decrypt.
	 * 
	 * @param data
	 *            the encrypted content
	 * @return the plain .
	 * @throws Exception
	 */
	public byte[] envelopeDecrypt(String data) throws Exception;

	/**
	 * envelope decrypt a file.
	 * 
	 * @param filepath_path
	 *            the file that will decrypt
	 * @param output
	 *            plain file path
	 * @throws Exception
	 */
	public int envelopeDecryptFile(String filepath_path, String output) throws Exception;

	/**
	 * get SSL params.
	 */
	public HttpsUtil.SSLParams getSslSocketFactory(String[] keys) throws Exception;

	/**
	 * do get on https
	 * 
	 * @param host
	 *            cloud domain for request bussnies data
	 * @param port
	 *            request bussnies port
	 * @param pathurl
	 *            request bussnies top path
	 * @throws Exception
	 */
	public String doGetOnTLS(String host, int port, String pathurl) throws Exception;

	/**
	 * do get on https
	 * 
	 * @param host
	 *            cloud domain for request bussnies data
	 * @param port
	 *            request bussnies port
	 * @param pathurl
	 *            request bussnies top path
	 * @param dn
	 *            cert label
	 * @throws Exception
	 */
	public String doGetOnTLS_ex(String host, int port, String pathurl, int timeout, String dn) throws Exception;

	/**
	 * export log.
	 * 
	 * @throws Exception
	 */
	@Deprecated
	public int log_export(ByteBuffer data, NativeSizeByReference datamaxlenth, NativeSize datalenth) throws Exception;

	/**
	 * export log.
	 * 
	 * @throws Exception
	 */
	public byte[] log_export() throws Exception;

	/**
	 * set log to filepath.
	 */
	public int log_set_path(String filename);

	/**
	 * clear log.
	 */
	public int log_clear();

	/**
	 * do tls_connection
	 * 
	 * @param ctx
	 * @param out_str_max_len
	 * @param ip
	 *            cloud domain for request bussnies data
	 * @param port
	 *            request bussnies port
	 * @param dn
	 * @param time_out
	 * @throws Exception
	 */
	public int tls_connect_ex(PointerByReference ctx, NativeSizeByReference out_str_max_len, String ip, int port, String dn, int time_out)
			throws Exception;

	/**
	 * tls_write
	 * 
	 * @param ctx
	 * @param outlen
	 * @param sendbuff
	 * @param len
	 * @throws Exception
	 */
	public int tls_write(Pointer ctx, NativeSizeByReference outlen, byte[] sendbuff, NativeSize len) throws Exception;

	/**
	 * tls_read
	 * 
	 * @param ctx
	 * @param outbuff
	 * @param out_str_max_len
	 * @param len
	 * @throws Exception
	 */
	public int tls_read(Pointer ctx, ByteBuffer outbuff, NativeSizeByReference out_str_max_len, NativeSize len) throws Exception;

	/**
	 * tls_read_set_timeout
	 * 
	 * @param ctx
	 * @param timeout_s
	 * @param timeout_us
	 * @throws Exception
	 */
	public int tls_read_set_timeout(Pointer ctx, int timeout_s, int timeout_us) throws Exception;

	/**
	 * tls_write_set_timeout
	 * 
	 * @param ctx
	 * @param timeout_s
	 * @param timeout_us
	 * @throws Exception
	 */
	public int tls_write_set_timeout(Pointer ctx, int timeout_s, int timeout_us) throws Exception;

	/**
	 * tls_free
	 * 
	 * @param ctx
	 * @throws Exception
	 */
	public int tls_free(Pointer ctx) throws Exception;

	/**
	 * 函数信息测试函数.
	 */
	public void testFun();

	/**
	 * base64编码
	 * 
	 * @param stream
	 *            binary_stream
	 * @throws Exception
	 */
	public String base64Encode(byte[] stream) throws Exception;

	/**
	 * base64解码
	 * 
	 * @param stream
	 *            base64 content
	 * @throws Exception
	 */
	public byte[] base64Decode(String stream) throws Exception;
}
