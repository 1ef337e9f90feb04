/*
 * Encrypts, decrypts, derives keys and hashes strings. AES-GCM work goes to native functions in
 * the qcsdkjni library, which is loaded when the class initializes. DES-CBC runs in Java and uses
 * one class-wide IV and Base64 text. generateKey hashes the signing fingerprint from CryptoUtil
 * together with a random string stored in EncryptedPrefs.
 */
package com.privirix.qcsdk.util;

import android.content.Context;
import android.util.Base64;

import com.privirix.android.channel.util.CryptoUtil;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    /**
     * Shared by desEncrypt and desDecrypt, which must use the same IV for a value to round-trip.
     * Its length of 8 bytes matches the DES block size.
     */
    private static byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
    private static SecureRandom secRand = new SecureRandom();

    static {
        // Runs once when the class initializes. If the library cannot be loaded, loadLibrary
        // throws and no method of the class can be used.
        System.loadLibrary("qcsdkjni");
    }

    /**
     * 解密
     *
     * @param data
     * @param key
     * @return java.lang.String
     */
    public static String decryptAesGcm(String data, String key) {
        // No associated data and no IV are passed; the native function receives only the data and
        // the key.
        return jniDecAesGcm(data, null, null, key);
    }

    /**
     * des解密
     *
     * @param data 数据
     * @param key  密钥
     * @return
     */
    public static String desDecrypt(String data, String key) {
        try {
            // Any failure, such as bad Base64, an unusable key or wrong padding, is printed and
            // turns into a null return.
            byte[] srcBytes = Base64.decode(data, Base64.DEFAULT);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Key keySpec = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);

            // Decodes the plaintext bytes with the platform default charset, the same one
            // desEncrypt used to encode them.
            return new String(cipher.doFinal(srcBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * des加密
     *
     * @param data 数据
     * @param key  密钥
     * @return
     */
    public static String desEncrypt(String data, String key) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Key keySpec = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            byte[] besBytes = cipher.doFinal(data.getBytes());

            // Base64.DEFAULT inserts line breaks and a trailing newline; desDecrypt's DEFAULT
            // decoding accepts them.
            return Base64.encodeToString(besBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 加密
     *
     * @param data
     * @param key
     * @return java.lang.String
     */
    public static String encryptAesGcm(String data, String key) {
        // Generate 12 byte length random bytes.
        byte[] nonce = new byte[12];
        // A fresh random 12-byte nonce is drawn on every call, so encrypting the same plaintext
        // twice gives different results.
        secRand.nextBytes(nonce);
        return jniEncAesGcm(data, null, nonce, key);
    }

    /**
     * 生成加密密钥
     *
     * @param context
     * @param random
     * @return byte[]
     */
    public static byte[] generateKey(Context context, String random) {
        String appKeyFpMd5 = CryptoUtil.getPackageJksFpMd5(context);

        // A missing fingerprint counts as an empty prefix, so the key then depends only on the
        // random part.
        if (appKeyFpMd5 == null) {
            appKeyFpMd5 = "";
        }

        // With no random string given, the stored one is used, or a new UUID is stored under
        // qc_key_random, so later calls with null derive the same key.
        if (random == null) {
            random = EncryptedPrefs.getInstance().getValue("qc_key_random");

            if (random == null) {
                UUID uuid = UUID.randomUUID();
                random = uuid.toString();
                EncryptedPrefs.getInstance().putValue("qc_key_random", random);
            }
        }

        String keySrc = appKeyFpMd5 + random;
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
            // MD5 yields 16 bytes, whatever the input length. Only if MD5 is unavailable are the
            // raw bytes of the random string returned, and their length follows the string.
            return digest.digest(keySrc.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return random.getBytes();
    }

    /**
     * 获取字符串的MD5值
     *
     * @param string
     * @return
     */
    public static String getMD5(String string) {
        try {
            // Hashes the UTF-8 bytes and returns uppercase hex. A null string throws inside the
            // try and returns null.
            byte[] data = string.getBytes("utf-8");
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static native String jniDecAesGcm(String data, byte[] AD, byte[] IV, String key);

    private static native String jniEncAesGcm(String data, byte[] AD, byte[] IV, String key);

    private static String toHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        final StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension. Example: the byte 0xA7 is -89, and -89 >> 4 gives
            // -6; masking that with 0x0f gives 10, which is A, and the low nibble 7 gives 7.
            sb.append(hexArray[(bytes[i] >> 4) & 0x0f]);
            sb.append(hexArray[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }
}
