/* Stand-in for the app's backend (stand-in server): the server half of the RSA pair that AsymmetricEncryption uses. */
package server;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * The app encrypts phone and password with the public key; the server decrypts them with the
 * private key, and encrypts uid and token with the private key for the app to decrypt with the
 * public one. "RSA/ECB/PKCS1Padding", standard Base64.
 */
public class Rsa {
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";
    private final PrivateKey key;

    public Rsa(String privateKeyPkcs8Base64) {
        try {
            byte[] der = Base64.getMimeDecoder().decode(privateKeyPkcs8Base64);
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception e) {
            throw new IllegalStateException("bad RSA private key", e);
        }
    }

    /** Decrypts a value the app encrypted with the public key; null when it is not such a value. */
    public String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) return null;
        try {
            Cipher c = Cipher.getInstance(CIPHER);
            c.init(Cipher.DECRYPT_MODE, key);
            return new String(blocks(c, Base64.getMimeDecoder().decode(base64), 128), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the cipher block by block (117 plain or 128 cipher bytes each, as the app does). */
    private static byte[] blocks(Cipher c, byte[] in, int size) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += size) out.write(c.doFinal(in, i, Math.min(size, in.length - i)));
        return out.toByteArray();
    }

    /** Encrypts with the private key, for the app to decrypt with its public key. */
    public String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance(CIPHER);
            c.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(blocks(c, plain.getBytes(StandardCharsets.UTF_8), 117));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
