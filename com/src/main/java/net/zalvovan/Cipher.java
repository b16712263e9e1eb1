package net.zalvovan;

import android.util.Base64;

import com.zalvovan.Log;

import java.nio.charset.Charset;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher with the secret key (and, for AES, the initial vector) that sign-in hands out.
 * The key and the vector are text whose UTF-8 bytes are the key bytes; encrypted text is Base64.
 */
public class Cipher {
    private static final String TAG = Cipher.class.getName();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final CipherType type;
    private final String secretKey;
    private final String aesInitialVector;

    public Cipher(CipherType type, String secretKey, String aesInitialVector) {
        this.type = type;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector;
    }

    /**
     * @return the secret key
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * @return the AES initial vector, null for RC4
     */
    public String getAESInitialVector() {
        return aesInitialVector;
    }

    /**
     * @param cleartext text to encrypt
     * @return the encrypted bytes in Base64, or null when it fails
     */
    public String encrypt(String cleartext) {
        if (cleartext == null) {
            return null;
        }
        try {
            byte[] out = newCipher(javax.crypto.Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes(UTF8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed : " + e);
            return null;
        }
    }

    /**
     * @param encrypted Base64 text that {@link #encrypt(String)} made
     * @return the clear text, or null when it fails
     */
    public String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] out = newCipher(javax.crypto.Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, UTF8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed : " + e);
            return null;
        }
    }

    private javax.crypto.Cipher newCipher(int mode) throws Exception {
        byte[] key = secretKey.getBytes(UTF8);
        javax.crypto.Cipher cipher;
        if (type == CipherType.AES_128_CBC) {
            cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(aesInitialVector.getBytes(UTF8)));
        } else {
            cipher = javax.crypto.Cipher.getInstance("RC4");
            cipher.init(mode, new SecretKeySpec(key, "RC4"));
        }
        return cipher;
    }
}
