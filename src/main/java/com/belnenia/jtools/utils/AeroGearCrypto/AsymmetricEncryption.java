/*
 * Encrypts and decrypts strings with one embedded RSA public key, and moves the data as Base64
 * text. Both public methods build a fresh cipher and pass the bytes through blocks. blocks cuts
 * them into chunks the key size can take and joins the results of each chunk.
 */
package com.belnenia.jtools.utils.AeroGearCrypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA（RSA/ECB/PKCS1Padding, 1024 位）与服务器交换敏感字段。App 只持有公钥：
 * {@link #encrypt} 用公钥加密（服务器用私钥解密），{@link #decrypt} 用公钥解开服务器用私钥加密的内容。
 * 密文为 Base64；超过一个 RSA 块的内容按块依次处理（加密每块至多 117 字节，解密每块 128 字节）。
 * 失败时返回 ""。
 */
public class AsymmetricEncryption {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** 公钥，X.509 DER 的 Base64 */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCBaalsYDdkLsfy/xTsKYmMIuOWfaVE9kI7mmnkA05B7m7NuW3n/veM5ChXY6cRQ1pfDvDPXNrhIf8SDYXiv0RC/j594rKvvCXA6u8St51FJkNE8DUY4dNmoF8GvuAth0Wg/fMZlWCRU2BdZ/rlPc2BIpethGLBoEBTcKdwNhBQgQIDAQAB";
    /**
     * A 1024-bit modulus gives 128-byte RSA blocks, so every ciphertext chunk is exactly this
     * long.
     */
    private static final int KEY_BYTES = 128;
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each block, which leaves at most 117 bytes of
     * plaintext per chunk.
     */
    private static final int MAX_PLAIN_BLOCK = KEY_BYTES - 11;

    /**
     * The key is decoded and parsed again on every call; nothing is cached.
     */
    private static PublicKey publicKey() throws Exception {
        byte[] der = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /** 公钥加密 UTF-8 文本，返回 Base64（NO_WRAP） */
    public static String encrypt(String plain) {
        if (plain == null) return "";
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey());
            // A 250-byte UTF-8 text becomes chunks of 117, 117 and 16 bytes, which gives 3 × 128 =
            // 384 ciphertext bytes. An empty string yields no chunks and so returns "".
            byte[] out = blocks(cipher, plain.getBytes("UTF-8"), MAX_PLAIN_BLOCK);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 公钥解密服务器用私钥加密的 Base64 密文，返回 UTF-8 文本 */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.length() == 0) return "";
        try {
            byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, publicKey());
            // The ciphertext is cut into 128-byte pieces, so its decoded length is expected to be
            // a whole multiple of 128, as encrypt produces.
            return new String(blocks(cipher, data, KEY_BYTES), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] blocks(Cipher cipher, byte[] data, int blockSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            // doFinal resets the cipher to its initialized state, so the same instance can process
            // the next chunk.
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
