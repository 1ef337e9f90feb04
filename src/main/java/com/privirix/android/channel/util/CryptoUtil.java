/*
 * Derives a fingerprint of the app's own signing certificate: the package info is fetched with its
 * signatures, the first one's bytes are hashed with MD5, and the 16-byte digest is written as 32
 * hex characters.
 */
package com.privirix.android.channel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class CryptoUtil {
    /**
     * Lower-case hex MD5 of the certificate this package is signed with, or null when there is
     * none or the lookup fails.
     */
    @SuppressWarnings("deprecation")
    public static String getPackageJksFpMd5(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            // Only the first signature is hashed, so any further signers do not change the result.
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff";
                // %02x pads 10 to "0a", so every byte gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
