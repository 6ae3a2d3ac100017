/*
 * JNA binding to the native jitcarapi library covering key pairs, CSRs, certificate storage and
 * status, digests, PKCS#1 and PKCS#7 signing and encryption, envelopes, symmetric ciphers, base64
 * and TLS client sockets. Each Java method maps by name onto the native symbol of the same name
 * through INSTANCE, and the nested interfaces hold int codes that callers pass as plain ints. Most
 * output calls pair a ByteBuffer with a by-reference size the native side can write back and a
 * by-value size. Decryption handles go through init, update and finish, and TLS handles go through
 * connect, read or write, then free.
 */
package cn.com.talvevo.iot.v2x;

import com.ochafik.lang.jnaerator.runtime.NativeSize;
import com.ochafik.lang.jnaerator.runtime.NativeSizeByReference;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public interface JitcarapiLibrary extends Library {
   /**
    * Both loaders below pass their own copy of this literal, so editing only this constant changes
    * nothing that gets loaded.
    */
   static final java.lang.String JNA_LIBRARY_NAME = "jitcarapi";
   /**
    * Fixed Java-side text that is not read from the library, so it can differ from what
    * jitiot_getversion returns.
    */
   static final java.lang.String VERSION_STR = "JIT SDK v1.1.3";

   /**
    * Interface fields are implicitly static and final, so this lookup runs when the interface is
    * first initialized; a missing library fails there with UnsatisfiedLinkError, before any call
    * is made.
    */
   static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance("jitcarapi");
   /**
    * Proxy through which every declared method is invoked, each resolved to the native symbol with
    * the same name.
    */
   public static final JitcarapiLibrary INSTANCE = (JitcarapiLibrary)Native.loadLibrary("jitcarapi", JitcarapiLibrary.class);
  /** <i>native declarations</i> */
	/**
	 * 获取版本号信息
	 */
	String jitiot_getversion();
	/**
	 * 设置根证书公钥摘要<br>
	 * pubkey--根证书公钥<br>
	 * pubkeyLen--根证书公钥的长度<br>
	 * type--摘要算法，见 jitiot_md_type
	 */
	int jitiot_set_rootca_hash(byte[] pubkey,NativeSize pubkeyLen,jitiot_md_type type);
	/**
	 * int overload of the call above; pass a jitiot_md_type code directly, for example T_MD_SHA256
	 * as 2.
	 */
	int jitiot_set_rootca_hash(byte[] pubkey,NativeSize pubkeyLen,int type);
	/**
	 * 生成随机数<br>
	 * label为生成随机数的调用者或用户标识
	 */
	int jitiot_gen_random(ByteBuffer ostr,NativeSize n,String label);
	/**
	 * 设置签名、验签所使用的算法
	 */
	int jitiot_set_algorithm(int ALGORITHM_TYPE);
	/**
	 * 获取可信时间<br>
	 * ntpsite -- ntp服务器域名<br>
	 * ntpport -- 连接端口<br>
	 * outtime -- 返回的时间
	 */
	int jitiot_gettime(NativeSizeByReference outtime,String ntpsite,int ntpport);
	/**
	 * 获取可信时间<br>
	 * host--可信时间服务器域名<br>
	 * ip--可信时间服务器IP地址<br>
	 * port--可信时间服务器端口号<br>
	 * outtime--返回的时间
	 */
	int jitiot_gettime_ip(NativeSizeByReference outtime,String host,String ip,int port);
	/**
	 * 设置CA名称
	 */
	int jitiot_set_caname(String caname);
	/**
	 * 私钥及证书销毁
	 */
	int jitiot_clean_key_cert(String caname);
	/**
	 * 证书请求<br>
	 * host--证书请求服务器域名<br>
	 * txnid--客户身份的标识<br>
	 * subjectinfo--用户身份的dn信息<br>
	 * port--连接ca服务器端口<br>
	 * indata--密钥对生成说明
	 */
	int jitiot_request_cert(String host,String txnid,String subjectinfo,int port,String indata);
	/**
	 * 证书请求（指定IP）<br>
	 * host--证书请求服务器域名<br>
	 * ip--证书请求服务器ip<br>
	 * txnid--客户身份的标识<br>
	 * subjectinfo--用户身份的dn信息<br>
	 * port--连接ca服务器端口<br>
	 * indata--密钥对生成说明
	 */
	int jitiot_request_cert_ip(String host,String ip,String txnid,String subjectinfo,int port,String indata);
	/**
	 * 生成P10请求<br>
	 * dn--用户身份的dn信息<br>
	 * outstr--返回生成的p10内容
	 */
	int jitiot_get_csr_file(ByteBuffer outstr,NativeSizeByReference out_str_max_len,NativeSize outstrlen,String dn);
	/**
	 * 获取证书请求的摘要<br>
	 * label--证书名称
	 */
	int jitiot_get_csr_hash(ByteBuffer outstr,NativeSizeByReference out_str_max_len,NativeSize outstrlen,String label);
	/**
	 * 导入证书<br>
	 * inDat--证书二进制流，inLen--证书的长度，label--证书名字
	 */
	int jitiot_cert_import(byte[] inDat,NativeSize inLen,String label);
	/**
	 * 导入p7b格式的证书<br>
	 * inDat--证书二进制流，inLen--证书的长度
	 */
	int jitiot_p7b_import(byte[] inDat,NativeSize inLen,String name);
	/**
	 * 设置证书的dn主题信息<br>
	 * 入参数格式(C=CN/O=organizationName/OU=organizationUnitName/CN=commonName)
	 */
	int jitiot_cert_subject_set(String info);
	/**
	 * 获取私钥及证书状态，见 jitiot_cert_status
	 */
	int jitiot_get_key_cert_status(IntBuffer status,String certname);
	/**
	 * 计算摘要
	 */
	int jitiot_md(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,int type,byte[] input,NativeSize blen);
	/**
	 * 对文件计算摘要
	 */
	int jitiot_md_file(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,int type,String Path,NativeSize inLen);
	/**
	 * 导出证书<br>
	 * label--用户证书的名字
	 */
	int jitiot_cert_export(ByteBuffer outstr,NativeSizeByReference out_str_max_len,NativeSize outstrlen,String label);
	/**
	 * 导出pfx<br>
	 * pass--pfx密码，label--私钥的名字
	 */
	int jitiot_export_pfx(ByteBuffer outstr,NativeSizeByReference out_str_max_len,NativeSize outstrlen,String pass,String label);
	/**
	 * 将私钥和证书打包成pfx，保存在指定路径下<br>
	 * pfxpath 导出pfx路径,包括文件名
	 */
	int jitiot_export_pfx_file(String pfxpath,String label);
	/**
	 * 导出公钥
	 */
	int jitiot_export_pkey(ByteBuffer outstr,NativeSizeByReference out_str_max_len,NativeSize outstrlen,String label);
	/**
	 * 生成csr<br>
	 * dn：dn信息<br>
	 * label：密钥的名字
	 */
	int jitiot_gen_csr(ByteBuffer req,NativeSizeByReference out_str_max_len,NativeSize reqlen,String dn,String label);
	/**
	 * 生成公私钥密钥对<br>
	 * label--用于生成公私钥的标识
	 */
	int jitiot_gen_keypair(String label);
	/** 获取证书有效期截止时间 */
	long jitiot_get_cert_validity_notafter(String certname);
	/** 获取证书有效期起始时间 */
	long jitiot_get_cert_validity_notbefore(String certname);
	/**
	 * 获取证书中的主题信息
	 */
	int jitiot_get_cert_subjectname(ByteBuffer p_name,NativeSizeByReference namelen,NativeSize name);
	/**
	 * 获取证书中的颁发者信息
	 */
	int jitiot_get_cert_issuername(String certname,NativeSizeByReference p_name,NativeSize name);
	/**
	 * 获取证书的序列号
	 */
	int jitiot_get_cert_serial(ByteBuffer p_serial,NativeSizeByReference serial_lenth,NativeSize serial,String certname);
	/**
	 * Sets where the native side keeps certificates and keys; JNA passes each Java String as a
	 * NUL-terminated native string.
	 */
	int jitiot_set_path(String cert_path,String key_path);
	/**
	 * Sets the native log file location, passed as a native string.
	 */
	int jitiot_log_set_path(String filename);
	int jitiot_log_clear();
	/**
	 * Copies the native log into data, with datamax as the by-value capacity and datalenth as the
	 * by-reference size the native side can fill in.
	 */
	int jitiot_log_export(ByteBuffer data,NativeSizeByReference datalenth,NativeSize datamax,String label);
	/**
	 * This enum has type int.<br>
	 * enum values
	 */
	public static interface jitiot_pk_type {
	  /**@see jitiot_pk_type*/
	   public static final int T_IOT_NONE = 0;
		/**@see jitiot_pk_type*/
		public static final int T_IOT_PK_RSA = 1;
		/**@see jitiot_pk_type*/
		public static final int T_IOT_PK_ED25519 = 2;
	};
	/**
	 * This enum has type int.<br>
	 * enum values
	 */
	public static interface jitiot_md_type {
	  /**@see jitiot_md_type*/
	   public static final int T_MD_NONE = 0;
		/**@see jitiot_md_type*/
		public static final int T_MD_SHA1 = 1;
		/**@see jitiot_md_type*/
		public static final int T_MD_SHA256 = 2;
		/**@see jitiot_md_type*/
		public static final int T_MD_SM3 = 3;
	};
	/**
	 * The context goes in as a raw Pointer, so its allocation and lifetime are up to the caller.
	 */
	int jit_seal_assign_default(Pointer ctx);
	/**
	 * @deprecated use the safer methods {@link #jitiot_term_dec_init(com.sun.jna.ptr.PointerByReference,byte[],com.ochafik.lang.jnaerator.runtime.NativeSize,java.lang.String)} instead
	 */
	@Deprecated  
	int jitiot_term_dec_init(PointerByReference ctx, Pointer key, NativeSize keylen, Pointer certName);
	/**
	 * Overload that returns the new decryption context through an array of typed _jitiot_dec_ctx
	 * handles instead of a PointerByReference.
	 */
	int jitiot_term_dec_init(_jitiot_dec_ctx[] ctx, Pointer key, NativeSize keylen, Pointer certName);
	/**
	 * Key bytes are read up to keylen and certName goes as a native string; the handle written
	 * into ctx is what the update and finish calls expect once wrapped as _jitiot_dec_ctx.
	 */
	int jitiot_term_dec_init(PointerByReference ctx, byte[] key, NativeSize keylen, String certName);
	/**
	 * Can be called repeatedly after init to feed input chunks; decrypted bytes go to output with
	 * maxOutputLen as capacity, and the produced count comes back through outputLen.
	 */
	int jitiot_term_dec_update(ByteBuffer output, NativeSizeByReference outputLen, NativeSize maxOutputLen, byte[] input, NativeSize inputLen, _jitiot_dec_ctx ctx);
	/**
	 * Ends a decryption started by init and update, flushing any bytes still held in the context
	 * into output.
	 */
	int jitiot_term_dec_finish(ByteBuffer output, NativeSizeByReference outputLen, NativeSize maxOutputLen, _jitiot_dec_ctx ctx);
	/**
	 * 使用cipher对文件进行加解密<br>
	 * file_in - 源文件路径。<br>
	 * file_out - 输出文件路径。
	 */
	int jitiot_cipher_crypt_file(Pointer cipher,String file_in,String file_out);
	/**
	 * 定义加解密的模式
	 */
	public static interface jitiot_cipher_op {
	  /**@see jitiot_cipher_op*/
	   public static final int T_CIPHER_DEC = 0;
		/**@see jitiot_cipher_op*/
		public static final int T_CIPHER_ENC = 1;
	};
	/**
	 * 加解密数据更新
	 */
	int jitiot_cipher_update(Pointer cipher,ByteBuffer output,NativeSizeByReference outputLen,NativeSize maxOutputLen,byte[] input,NativeSize inLen);
	/**
	 * 加解密结束，输出剩余数据
	 */
	int jitiot_cipher_finish(Pointer cipher,ByteBuffer output,NativeSizeByReference outputLen,NativeSize maxOutputLen);
	/**
	 * 加解密初始化函数<br>
	 * key 密钥<br>
	 * iv 向量<br>
	 * ctx - 返回的加解密cipher结构指针。
	 */
	int jitiot_cipher_init(PointerByReference ctx,int enc,int pad_type,byte[] key,NativeSize key_len,byte[] iv,NativeSize iv_len);
	/**
	 * 释放加解密结构体<br>
	 * ctx 加解密的cipher结构指针。
	 */
	void jitiot_cipher_free(Pointer ctx);
	/**
	 * Cipher codes run from 0x00 to 0x0C with no gaps or repeats, so each value names exactly one
	 * algorithm and mode.
	 */
	interface jitiot_cipher_type {
		public static final int T_AES_128_CBC = 0x00;
	 public static final int T_AES_128_ECB = 0x01;
	 public static final int T_AES_128_CFB128 = 0x02;
	 public static final int T_AES_128_CTR = 0x03;
	 public static final int T_AES_128_GCM = 0x04;
	 public static final int T_DES_EDE3_ECB = 0x05;
	 public static final int T_DES_EDE3_CBC = 0x06;
	 public static final int T_AES_128_CCM = 0x07;
	 public static final int T_AES_128_OFB = 0x08;
	 public static final int T_AES_128_XTS = 0x09;
	 public static final int T_SM4_128_ECB = 0x0A;
	 public static final int T_SM4_128_CBC = 0x0B;
	 public static final int T_AES_256_CBC = 0x0C;
	}
	/**
	 * credential certMgr status<br>
	 * enum values
	 */
	public static interface jitiot_cert_status {
	  /**
	   * The codes read as two flags: 1 means a key is present and 2 a certificate, so 3 = 1 + 2
	   * means both and 0 means neither.
	   */
	  public static final int CSTATUS_NOKEY_NOCERT = 0;
		public static final int CSTATUS_WITHKEY_NOCERT = 1;
		public static final int CSTATUS_NOKEY_WITHCERT = 2;
		public static final int CSTATUS_WITHKEY_WITHCERT = 3;
	};
	/**
	 * PKCS7签名类型
	 */
	public static interface jitiot_sign_type {
	  /**@see  jitiot_sign_type*/
	   public static final int PKCS7_ATTACH = 0;
		/**@see  jitiot_sign_type*/
		public static final int PKCS7_NOCERTS = 1;
		/**@see  jitiot_sign_type*/
		public static final int PKCS7_DETACHED = 3;
		/**@see  jitiot_sign_type*/
		public static final int PKCS7_NOCERTS_DETACHED = 4;
	};
	/**
	 * Signs inlen bytes of indata with the key named by label; pkcs7 and target are int codes, and
	 * the result lands in out with a by-reference size the native side can write back.
	 */
	int jitiot_pkcs7_sign_data(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,byte[] indata,NativeSize inlen,int pkcs7,int target,String label);
	/**
	 * File variant that reads the data to sign from the path src instead of a buffer.
	 */
	int jitiot_pkcs7_sign_file(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,String src,int pkcs7,String label);
	/**
	 * Unlike the other verify calls, the output capacity here is only a by-value NativeSize, so no
	 * length can come back through a reference.
	 */
	int jitiot_pkcs7_verify(byte[] indata,NativeSize inlen,ByteBuffer out,NativeSize out_str_max_len);
	/**
	 * Extended verify with two outputs, out and signdata, each with its own by-reference size;
	 * indat and blen carry the input, and cacert and clen the CA certificate bytes.
	 */
	int jitiot_pkcs7_verify_ex(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,ByteBuffer signdata,NativeSizeByReference signidatalen,NativeSize inlen,byte[] indat,NativeSize blen,byte[] cacert,NativeSize clen);
	/**
	 * Verifies a signed file against CA certificate bytes and returns only an int status.
	 */
	int jitiot_pkcs7_verify_file(String filepath,byte[] cacert,NativeSize clen);
	/**
	 * Encrypts with the certificate stored under certname, while the _by_cert variant below takes
	 * raw certificate bytes instead.
	 */
	int jitiot_pkcs1_encrypt(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,byte[] indata,NativeSize inlen,String certname);
	int jitiot_pkcs1_encrypt_by_cert(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,byte[] indata,NativeSize inlen,byte[] cert,NativeSize certlen);
	/**
	 * Decrypts with the key stored under certname, the counterpart of jitiot_pkcs1_encrypt.
	 */
	int jitiot_pkcs1_decrypt(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,byte[] indata,NativeSize inlen,String certname);
	/**
	 * pk_type is an int code; the jitiot_pk_type values are T_IOT_PK_RSA = 1 and T_IOT_PK_ED25519
	 * = 2, with 0 for none.
	 */
	int jitiot_pkcs1_sign(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,byte[] indata,NativeSize inlen,int pk_type,String certname);
	/**
	 * Verifies sign against indata using a public key given as raw bytes rather than a stored
	 * name.
	 */
	int jitiot_pkcs1_verify(byte[] sign,NativeSize signlen,ByteBuffer indata,NativeSize inlen,int pk_type,byte[] publicKey,NativeSize publicKeyLen);
	/**
	 * Envelope encryption to the certificate stored under certname, with the output buffer laid
	 * out as in the PKCS#1 calls.
	 */
	int jitiot_envelope_encrypt(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,byte[] indata,NativeSize inlen,String certname);
	/**
	 * Same as above, but the recipient certificate is given as raw bytes with its length.
	 */
	int jitiot_envelope_encrypt_by_cert(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,byte[] indata,NativeSize inlen,byte[] cert,NativeSize Certlen);
	int jitiot_envelope_decrypt(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,byte[] indata,NativeSize inlen,String certname);
	/**
	 * File envelope calls take both paths as native strings and return only an int status;
	 * encryption takes raw certificate bytes, decryption a stored certificate name.
	 */
	int jitiot_envelope_encrypt_file(String srcfilename,String cipherfile,byte[] cert,NativeSize certlen);
	int jitiot_envelope_decrypt_file(String srcfilename,String cipherfile,String certname);
	int jitiot_base64_encode(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,byte[] indata,NativeSize inlen);
	/**
	 * Unlike encode, decode takes its input as a String, with inlen giving its length.
	 */
	int jitiot_base64_decode(ByteBuffer out,NativeSizeByReference out_str_max_len,NativeSize outlen,String indata,NativeSize inlen);
	/**
	 * Writes a request for dn to the file fname; iscsr is an int flag and dgst a digest name
	 * string.
	 */
	int jitiot_gen_csr_file(String dn,String fname,int iscsr,String dgst);
	/**
	 * Uses the same buffer layout as jitiot_gen_csr, writing the request for dn and key label into
	 * req.
	 */
	int jitiot_gen_csr_der(ByteBuffer req,NativeSizeByReference out_str_max_len,NativeSize reqlen,String dn,String label);
	/**
	 * Every jitiot_tls_connect overload binds the same native symbol and JNA picks one by the Java
	 * argument types; the handle written into tls is what the read, write, timeout and free calls
	 * take.
	 */
	int jitiot_tls_connect(PointerByReference tls,NativeSizeByReference fd,String ip,int port,String dn);
	@Deprecated
	int jitiot_tls_connect(PointerByReference tls,IntByReference fd,Pointer ip,int port,Pointer dn);
	int jitiot_tls_connect(PointerByReference tls,IntBuffer fd,String ip,int port,String dn);
	/**
	 * Typed-handle overload that returns the context in a _jitiot_tls_ctx array rather than a
	 * PointerByReference.
	 */
	int jitiot_tls_connect(_jitiot_tls_ctx[] tls,IntByReference fd,Pointer ip,int port,Pointer dn);
	/**
	 * Reads into a raw Pointer buffer, with outstrlen as the by-value capacity and outstrlenmax as
	 * the by-reference size the native side can fill in.
	 */
	int jitiot_tls_read(_jitiot_tls_ctx tls,Pointer outstr, NativeSizeByReference outstrlenmax, NativeSize outstrlen);
	/**
	 * Same read on a Pointer handle, such as one from PointerByReference.getValue(), into a
	 * ByteBuffer.
	 */
	int jitiot_tls_read(Pointer tls,ByteBuffer outstr, NativeSizeByReference outstrlenmax, NativeSize outstrlen);
	/**
	 * Sends buffsize bytes from sendbuff; outstrlenmax goes by reference so the native side can
	 * report a size back.
	 */
	int jitiot_tls_write(_jitiot_tls_ctx tls, NativeSizeByReference outstrlenmax, Pointer sendbuff, NativeSize buffsize);
	int jitiot_tls_write(Pointer tls,  NativeSizeByReference outstrlenmax ,byte[] sendbuff, NativeSize buffsize);
	/**
	 * Connect variant that adds a time_out and a key label and writes the handle into tls like the
	 * plain connect.
	 */
	int jitiot_tls_connect_ex(PointerByReference tls,NativeSizeByReference  fd ,String ip ,int port ,String dn ,int time_out ,String label);
	/**
	 * The timeout is split by name into whole seconds and microseconds, so 1.5 s would be
	 * timeout_s = 1 and timeout_us = 500000.
	 */
	int jitiot_tls_read_set_timeout(Pointer tls,int timeout_s,int timeout_us);
	int jitiot_tls_write_set_timeout(Pointer tls,int timeout_s,int timeout_us);
	/**
	 * Releases a TLS handle from connect, after which the handle should not go to any other TLS
	 * call.
	 */
	int jitiot_tls_free(_jitiot_tls_ctx tls);
	int jitiot_tls_free(Pointer tls);
	/**
	 * Both fd getters hand the descriptor back through a raw Pointer the caller provides, one for
	 * the read side and one for the write side.
	 */
	int jitiot_ssl_getfd_read(Pointer tls,Pointer fd);
	int jitiot_ssl_getfd_write(Pointer tls,Pointer fd);
	/**
	 * Opaque wrapper around a native address; JNA creates instances through the no-argument
	 * constructor, which leaves the address null.
	 */
	public class tm extends PointerType {
		public tm(Pointer address) {
			super(address);
		}
		public tm() {
			super();
		}
	};

	/**
	 * Separate opaque address wrapper, so time values cannot be mixed up with other handle types
	 * at compile time.
	 */
	public class time_t extends PointerType {
		public time_t(Pointer address) {
			super(address);
		}
		public time_t() {
			super();
		}
	};

	/**
	 * Typed decryption handle taken by jitiot_term_dec_update and jitiot_term_dec_finish; wrap the
	 * Pointer from init with the Pointer constructor.
	 */
	public static class _jitiot_dec_ctx extends PointerType {
		public _jitiot_dec_ctx(Pointer address) {
			super(address);
		}

		public _jitiot_dec_ctx() {
			super();
		}
	};
	/**
	 * Typed TLS handle accepted by the _jitiot_tls_ctx overloads of read, write and free.
	 */
	public static class _jitiot_tls_ctx extends PointerType {
		public _jitiot_tls_ctx(Pointer address) {
			super(address);
		}

		public _jitiot_tls_ctx() {
			super();
		}
	};

}
