package standin;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Backend stand-in (stubs/, test scope): javax.crypto twin of the envelope cipher of libqcsdkjni
 * (src/main/cpp/qcsdkjni.c) that the stand-in server uses: Base64(IV(12) || ciphertext || tag(16)),
 * AES-256-GCM, key = SHA-256(UTF-8(key)), AAD = ad when non-null. decrypt returns null on any failure.
 */
public final class AesGcmFormat {
    public static final int IV_LEN = 12;
    public static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AesGcmFormat() {}

    public static String encrypt(String data, byte[] ad, String key) {
        byte[] iv = new byte[IV_LEN];
        RANDOM.nextBytes(iv);
        return encrypt(data, ad, iv, key);
    }

    public static String encrypt(String data, byte[] ad, byte[] iv, String key) {
        if (data == null || key == null) return null; // same as the native side
        if (iv == null || iv.length != IV_LEN) throw new IllegalArgumentException("IV must be 12 bytes");
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, aesKey(key), new GCMParameterSpec(TAG_BITS, iv));
            if (ad != null) c.updateAAD(ad);
            byte[] ctAndTag = c.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(
                    ByteBuffer.allocate(IV_LEN + ctAndTag.length).put(iv).put(ctAndTag).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String data, byte[] ad, String key) {
        if (data == null || key == null) return null;
        try {
            byte[] raw = Base64.getDecoder().decode(data);
            if (raw.length < IV_LEN + TAG_BITS / 8) return null;
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, aesKey(key), new GCMParameterSpec(TAG_BITS, raw, 0, IV_LEN));
            if (ad != null) c.updateAAD(ad);
            return new String(c.doFinal(raw, IV_LEN, raw.length - IV_LEN), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKeySpec aesKey(String key) throws GeneralSecurityException {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(k, "AES");
    }
}
