package com.solbedor.libpki.v2x;

/**
 * Plain int codes grouped by interface. Values are compared by number, so renumbering any constant
 * changes the meaning of every stored or passed code.
 */
public class Jitsealapi {


    /**
     * Encryption padding selectors, numbered from 0.
     */
    public interface ENC_DEC_ALGO {

        int ALG_RSA_NOPAD = 0;   // RSA无填充
        int ALG_RSA_PKCS1 = 1;   // RSA分组密码的PKCS#1方式
        int ALG_RSA_PKCS1_OAEP = 2;  // RSA分组密码的OAEP方式
    }


    /**
     * Signature selectors, numbered contiguously from 0 through 17. ECDSA codes come first, then
     * RSA pairs alternating PKCS#1 and PSS.
     */
    public interface SIGN_VRFY_ALGO {

        int ALG_ECDSA_SHA = 0; // ECDSA with SHA
        int ALG_ECDSA_SHA_224 = 1; // ECDSA with SHA-224
        int ALG_ECDSA_SHA_256 = 2; // ECDSA with SHA-256
        int ALG_ECDSA_SHA_384 = 3; // ECDSA with SHA-384
        int ALG_ECDSA_SHA_512 = 4; // ECDSA with SHA-512
        int ALG_RSA_MD5_PKCS1 = 5; // RSA with MD5 PKCS#1方式
        int ALG_RSA_MD5_PSS = 6; // RSA with MD5 PSS方式
        int ALG_RSA_SHA_PKCS1 = 7; // RSA with SHA PKCS#1方式
        int ALG_RSA_SHA_PSS = 8; // RSA with SHA PSS方式
        int ALG_RSA_SHA_224_PKCS1 = 9; // RSA with SHA-224 PKCS#1方式
        int ALG_RSA_SHA_224_PSS = 10; // RSA with SHA-224 PSS方式
        int ALG_RSA_SHA_256_PKCS1 = 11; // RSA with SHA-256 PKCS#1方式
        int ALG_RSA_SHA_256_PSS = 12; // RSA with SHA-256 PSS方式
        int ALG_RSA_SHA_384_PKCS1 = 13; // RSA with SHA-384 PKCS#1方式
        int ALG_RSA_SHA_384_PSS = 14; // RSA with SHA-384 PSS方式
        int ALG_RSA_SHA_512_PKCS1 = 15; // RSA with SHA-512 PKCS#1方式
        int ALG_RSA_SHA_512_PSS = 16; // RSA with SHA-512 PSS方式
        int ALG_SM2_SM3 = 17; // SM2 with SM3

    }

    /**
     * Key type codes start at 1, unlike the two groups above, so 0 is not a key type here.
     */
    public interface ASYMM_KEY_TYPE {
        int TYPE_RSA = 1;
        int TYPE_SM2 = 2;
        int TYPE_ECC_sect571r1 = 3;
        int TYPE_ECC_sect409r1 = 4;
        int TYPE_ECC_sect283r1 = 5;
        int TYPE_ECC_sect233r1 = 6;
        int TYPE_ECC_sect163r2 = 7;
        int TYPE_ECC_sect571k1 = 8;
        int TYPE_ECC_sect409k1 = 9;
        int TYPE_ECC_sect283k1 = 10;
        int TYPE_ECC_sect233k1 = 11;
        int TYPE_ECC_sect163k1 = 12;
        int TYPE_ECC_secp521r1 = 13;
        int TYPE_ECC_secp384r1 = 14;
        int TYPE_ECC_secp256r1 = 15;
        int TYPE_ECC_secp224r1 = 16;
        int TYPE_ECC_secp192r1 = 17;
        int TYPE_ECC_brainpoolP160r1 = 18;
        int TYPE_ECC_brainpoolP160t1 = 19;
        int TYPE_ECC_brainpoolP192r1 = 20;
        int TYPE_ECC_brainpoolP192t1 = 21;
        int TYPE_ECC_brainpoolP224r1 = 22;
        int TYPE_ECC_brainpoolP224t1 = 23;
        int TYPE_ECC_brainpoolP256r1 = 24;
        int TYPE_ECC_brainpoolP256t1 = 25;
        int TYPE_ECC_brainpoolP320r1 = 26;
        int TYPE_ECC_brainpoolP320t1 = 27;
        int TYPE_ECC_brainpoolP384r1 = 28;
        int TYPE_ECC_brainpoolP384t1 = 29;
        int TYPE_ECC_brainpoolP512r1 = 30;
        int TYPE_ECC_brainpoolP512t1 = 31;
    }
}
