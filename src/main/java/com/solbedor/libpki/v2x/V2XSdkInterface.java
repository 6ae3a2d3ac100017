package com.solbedor.libpki.v2x;

import cn.com.talvevo.iot.v2x.JitcarapiLibrary;
import cn.com.talvevo.iot.http.HttpsUtil;

import com.ochafik.lang.jnaerator.runtime.NativeSize;
import com.ochafik.lang.jnaerator.runtime.NativeSizeByReference;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Most calls return an int status. Where a ByteBuffer plus size-by-reference form is deprecated, a
 * sibling method returns byte[] directly instead.
 */
public interface V2XSdkInterface {
    /**
     * Algorithm names are plain strings. SM3 is upper case while the others are lower case, so use
     * these constants rather than retyping the text.
     */
    public static final String SHA1 = "sha1";
    public static final String SHA256 = "sha256";
    public static final String RSA = "rsa";
    public static final String SM3 = "SM3";
    public static final String ED25519 = "ed25519";

    /**
     * Returns nothing, so a bad path is not reported here. The two log calls below return int
     * codes.
     */
    void setTempPath(String tempFilePath);
    int log_set_path(String logPath);
    int log_clear();


    /**
     * 私钥、证书清空
     * 
     * @return
     */
    int cleanKeyCert();

    /**
     * 库版本号获取
     * 
     * @return
     */
    String getLibVersion();

    /**
     * 算法类型设置
     * 
     * @param algo
     * @return
     */
    int setAlgorithm(String algo);

    /**
     * 证书申请。
     * 
     * @param regServerIp
     * @param regPort
     * @param taServer
     * @param taPort
     * @return
     */
    int request_cert(String regServerIp, String regPort, String taServer, int taPort) throws Exception;

    /**
     * 证书申请。
     * 
     * @param ip
     * @param regServerIp
     * @param regPort
     * @param taServer
     * @param taPort
     * @return
     */
    int request_cert_ip(String ip, String regServerIp, String regPort, String taServer, int taPort) throws Exception;

    /**
     * 密钥对生成
     * 
     * @return
     */
    int gen_keypair();

    /**
     * CSR生成
     * 
     * 生成以指定名字为CN的证书请求文件。
     * 
     * @param csrFileOutput
     * @param mainName
     * @return
     */
    int gen_csr_file(String csrFileOutput, String mainName, int hashAlgorithm);

    /**
     * CSR获取(deprecated)
     * 
     * 获取当前证书请求文件到数据缓存中。
     * 
     * @param buf
     * @param bufSize
     * @param warnTextSize
     * @param warnText
     * @return
     */
    @Deprecated
    int get_csr_file(ByteBuffer buf, NativeSizeByReference bufSize, NativeSize warnTextSize, String warnText)
            throws Exception;

    /**
     * CSR获取
     * 
     * 获取当前证书请求文件数据。
     * 
     * @param warnText
     * @return
     */
    byte[] get_csr_file(String warnText) throws Exception;

    /**
     * CSRHash值获取（deprecated）
     * 
     * @param buf
     * @param bufSize
     * @param hashAlgorithm
     * @param warnText
     * @return
     */
    @Deprecated
    int get_csr_hash(ByteBuffer buf, NativeSizeByReference bufSize, NativeSize hashAlgorithm, String warnText)
            throws Exception;

    /**
     * CSRHash值获取
     * 
     * @param warnText
     * @return
     */
    byte[] get_csr_hash(String warnText) throws Exception;

    /**
     * Pkcs7证书导入
     * 
     * @param path
     * @return
     * @throws Exception
     */
    int certP7bImport(String path) throws Exception;

    /**
     * 证书导出/获取
     * 
     * @return
     * @throws Exception
     */
    String certExport() throws Exception;

    /**
    * 安全盒分配默认的平台安全管控安全区域
    *
    * @param pSafeBox 安全盒句柄
    */
   int seal_assign_default(Pointer pSafeBox);

    /**
     * 获取证书通用名。
     *
     * @return
     */
    String getCertSubject() throws Exception;

    /**
     * 证书Subject设置
     * 
     * @param subject
     * @return
     */
    int cert_subject_set(String subject);

    /**
     * 证书导入
     * 
     * @param cert
     * @return
     * @throws Exception
     */
    int certImport(byte[] cert) throws Exception;

    /**
     * 文件证书导入
     * 
     * @param filePath
     * @return
     * @throws Exception
     */
    int certImport(String filePath) throws Exception;

    /**
     * CSR生成
     * 
     * @param Subject
     * @return
     * @throws Exception
     */
    String genCsr(String Subject) throws Exception;

    /**
     * Base64解码
     * 
     * @param input
     * @return
     * @throws Exception
     */
    byte[] base64Decode(String input) throws Exception;

    /**
     * Base64编码
     * 
     * @param input
     * @return
     * @throws Exception
     */
    String base64Encode(byte[] input) throws Exception;

    /**
     * 数字摘要
     * 
     * @param input
     * @param algorithm
     * @return
     * @throws Exception
     */
    byte[] digest(byte[] input, String algorithm) throws Exception;

    /**
     * 文件摘要
     * 
     * @param filePath
     * @param algorithm
     * @return
     * @throws Exception
     */
    byte[] digestFile(String filePath, String algorithm) throws Exception;

    /**
     * Pkcs1签名
     * 
     * @param input
     * @param algorithm
     * @return
     * @throws Exception
     */
    byte[] pkcs1Sign(byte[] input, String algorithm) throws Exception;

    /**
     * Pkcs1验签
     * 
     * @param input
     * @param sign
     * @param algorithm
     * @param signCert
     * @return
     * @throws Exception
     */
    int pkcs1Verify(byte[] input, byte[] sign, String algorithm, byte[] signCert) throws Exception;

    /**
     * Pkcs7签名
     * 
     * @param input
     * @param isDetach
     * @param algorithm
     * @return
     * @throws Exception
     */
    String pkcs7Sign(byte[] input, boolean isDetach, String algorithm) throws Exception;

    /**
     * Pkcs7验证
     * 
     * @param pkcs7
     * @param algorithm
     * @return
     * @throws Exception
     */
    int pkcs7Verify(byte[] pkcs7, String algorithm) throws Exception;

    /**
     * 对称加密
     * 
     * @param input
     * @param key
     * @return
     * @throws Exception
     */
    String encrypt(byte[] input, byte[] key) throws Exception;

    /**
     * 对称解密
     * 
     * @param input
     * @return
     * @throws Exception
     */
    byte[] decrypt(String input) throws Exception;

    /**
     * 非对称(对称密钥保护)加密
     * 
     * @param input
     * @return
     * @throws Exception
     */
    String encrypt(byte[] input) throws Exception;

    /**
     * 信封解密
     * 
     * @param input
     * @return
     * @throws Exception
     */
    byte[] envelopeDecrypt(String input) throws Exception;

    /**
     * 信封加密
     * 
     * @param input
     * @return
     * @throws Exception
     */
    String envelopeEncrypt(byte[] input) throws Exception;

    /**
     * 信封加密（指定加密证书）
     * 
     * @param input
     * @param encCert
     * @return
     * @throws Exception
     */
    String envelopeEncrypt(byte[] input, byte[] encCert) throws Exception;

    /**
     * 文件签名
     * 
     * @param inputFilePath
     * @param outputFilePath
     * @return
     * @throws Exception
     */
    String pkcs7SignFile(String inputFilePath, String outputFilePath) throws Exception;

    /**
     * 文件验签
     * 
     * @param inputFilePath
     * @param outputFilePath
     * @return
     * @throws Exception
     */
    int pkcs7VerifyFile(String inputFilePath, String outputFilePath) throws Exception;

    /**
     * 对称加密
     * 
     * @param input
     * @param algorithm
     * @param key
     * @param iv
     * @return
     * @throws Exception
     */
    byte[] sycEncrypt(byte[] input, String algorithm, byte[] key, byte[] iv) throws Exception;

    /**
     * 对称解密
     * 
     * @param input
     * @param algorithm
     * @param key
     * @param iv
     * @return
     * @throws Exception
     */
    byte[] sycDecrypt(byte[] input, String algorithm, byte[] key, byte[] iv) throws Exception;

    /**
     * 文件信封加密
     * 
     * @param inputFilePath
     * @param encFileCert
     * @param outputFilePath
     * @return
     * @throws Exception
     */
    int envelopeEncryptFile(String inputFilePath, byte[] encFileCert, String outputFilePath) throws Exception;

    /**
     * 文件信封解密
     * 
     * @param inputFilePath
     * @param outputFilePath
     * @return
     * @throws Exception
     */
    int envelopeDecryptFile(String inputFilePath, String outputFilePath) throws Exception;

    /**
     * 对称加密文件
     * 
     * @param inputFilePath
     * @param outputFilePath
     * @param algorithm
     * @param key
     * @param iv
     * @throws Exception
     */
    void sycEncryptFile(String inputFilePath, String outputFilePath, String algorithm, byte[] key, byte[] iv)
            throws Exception;

    /**
     * 随机因子获取
     * 
     * @param rand_len
     * @param rand_type
     * @return
     * @throws Exception
     */
    byte[] genRandomData(int rand_len, String rand_type) throws Exception;

    /**
     * 获取证书状态
     * 
     * @return
     * @throws Exception
     */
    int getKeyCertStatus() throws Exception;

    /**
     * 证书序列号获取
     * 
     * @return
     * @throws Exception
     */
    String getCertSerial() throws Exception;;

    /**
     * Start of the current certificate's validity period.
     */
    Date getCertValidityNotBefore() throws Exception;

    /**
     * End of the current certificate's validity period.
     */
    Date getCertValidityNotAfter() throws Exception;

    /**
     * Mirror of sycEncryptFile with the same argument order: input, output, algorithm, key, iv. It
     * is void, so failure shows only as an exception.
     */
    void sycDecryptFile(String inputFilePath, String outputFilePath, String algorithm, byte[] key, byte[] iv)
            throws Exception;

    /**
     * 设置根Ca的hash值
     * 
     * @param caInfo 指定Ca文件数据
     * @param size   Ca文件的长度
     * @param type   摘要的方式
     */
    int set_rootca_hash(byte[] caInfo, NativeSize size, JitcarapiLibrary.jitiot_md_type type);

    /**
     * 获取SSL参数
     * 
     * @param certificates
     * @return
     * @throws Exception
     */
    HttpsUtil.SSLParams getSslSocketFactory(String[] certificates) throws Exception;

    /***************** TLS ***************************** */

    /**
     * 功能：tls连接
     * 
     * @param connection [out]连接句柄
     * @param length     连接句柄长度
     * @param caFile     服务端CA
     * @param port       端口
     * @param server     IP
     * @param timeout    超时时间
     * 
     * @return
     */

    int tls_connect_ex(PointerByReference connection, NativeSizeByReference length, String caFile, int port,
            String server, int timeout) throws Exception;

    /**
     * @param connection tls句柄
     * @param timeout_s  秒
     * @param timeout_us 微秒
     * @return
     */
    int tls_read_set_timeout(Pointer connection, int timeout_s, int timeout_us) throws Exception;

    /**
     * @param connection tls句柄
     * @param timeout_s  秒
     * @param timeout_us 微秒
     * @return
     */
    int tls_write_set_timeout(Pointer connection, int timeout_s, int timeout_us) throws Exception;

    /**
     * 功能：tls读
     * 
     * @param connection tls句柄
     * @param buffer     数据缓冲区
     * @param length     读取长度
     * @param bufferSize 缓冲区长度
     * 
     * @return
     * @throws Exception
     */
    int tls_read(Pointer connection, ByteBuffer buffer, NativeSizeByReference length, NativeSize bufferSize)
            throws Exception;

    /**
     * 功能：tls写
     * 
     * @param connection [in]tls句柄
     * @param length     [in]数据长度
     * @param input      [in]输入数据
     * @param inputSize  [in]输入数据长度
     * @return
     * @throws Exception
     */
    int tls_write(Pointer connection, NativeSizeByReference length, byte[] input, NativeSize inputSize) throws Exception;

    /**
     * 功能：tls释放
     * 
     * @param connection tls句柄
     * @return
     * @throws Exception
     */
    int tls_free(Pointer connection) throws Exception;

    /**
     * No return value and no declared exception.
     */
    void testFun();

    /**
     * TLS GET 请求
     * 
     * @param ip
     * @param port
     * @param recordPath
     * @return
     */
    String doGetOnTLS(String ip, int port, String recordPath) throws Exception;

    /**
     * TLS GET 请求(扩展)
     * 
     * @param server
     * @param port
     * @param caFile
     * @param timeout
     * @param request
     * @return
     */
    String doGetOnTLS_ex(String server, int port, String caFile, int timeout, String request)
            throws Exception;
    
    // 时间同步
    int gettime(NativeSizeByReference timeLen, String currentTime, int currentTimeSize);
    
    /**
     * Unlike gettime, this variant takes a server and port and has no currentTimeSize argument.
     */
    int gettime_ip(NativeSizeByReference timeLen, String currentTime, String server, int port);

    /**
     * 导出log(deprecated)
     * 
     * @param buf
     * @param bufLen
     * @param lvl
     * @return
     */
    @Deprecated
    int log_export(ByteBuffer buf, NativeSizeByReference bufLen, NativeSize lvl) throws Exception;

    /**
     * 导出log
     * 
     * @return
     */
    byte[] log_export() throws Exception;
}
