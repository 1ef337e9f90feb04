package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in (stubs/) for JiGuang one-tap login (JVerification): the SDK is not a served package and
 * it asks the carrier's gateway for the number over mobile data. This one plays a China Mobile
 * ("CM") gateway that knows the device's own line number (TelephonyManager.getLine1Number):
 * <ul>
 * <li>init answers 8000;</li>
 * <li>checkVerifyEnable is true only when the device reports a line number;</li>
 * <li>preLogin answers 7000 with operator "CM" and the masked number (first 3 digits, "****",
 * last 4), or 7002 when the device reports no number;</li>
 * <li>loginAuth answers 6000 with the token of the number the device reports then, or 6001 when
 * it reports none (the SIM went away after preLogin).</li>
 * </ul>
 * Token format (read by the backend stand-in): standard Base64 (RFC 4648 alphabet, with padding,
 * no line breaks) of the UTF-8 line number exactly as the device reports it; e.g. 13800138000 gives
 * "MTM4MDAxMzgwMDA=".
 */
public class JVerificationInterface {
    private static final String TAG = "JVerification";

    private static boolean debugMode;
    private static boolean initSuccess;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    /**
     * Always succeeds at once and ignores the context and the device, unlike the real SDK's init,
     * which can answer a failure code instead of 8000.
     */
    public static void init(Context context, RequestCallback<String> callback) {
        initSuccess = true;
        answer("init", 8000);
        callback.onResult(8000, "init success");
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean checkVerifyEnable(Context context) {
        return !TextUtils.isEmpty(lineNumber(context));
    }

    public static void clearPreLoginCache(Context context) {
        // nothing is cached: loginAuth asks the device again
    }

    /**
     * The timeout is ignored because nothing is awaited; the real SDK fails preLogin when the
     * carrier gateway does not answer in time.
     */
    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        String number = lineNumber(context);
        if (TextUtils.isEmpty(number)) {
            answer("preLogin", 7002);
            listener.onResult(7002, "no line number on this device", null, null, null);
            return;
        }
        answer("preLogin", 7000);
        listener.onResult(7000, "preLogin success", "CM", mask(number), null);
    }

    public static void loginAuth(Context context, int timeout, VerifyListener listener) {
        String number = lineNumber(context);
        if (TextUtils.isEmpty(number)) {
            answer("loginAuth", 6001);
            listener.onResult(6001, "fetch token failed: no line number on this device", null, null);
            return;
        }
        String token = Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        answer("loginAuth", 6000);
        // Answers at once with no screen shown, unlike the real loginAuth, which first shows its
        // authorization page and answers only after the user acts on it.
        listener.onResult(6000, token, "CM", null);
    }

    private static String lineNumber(Context context) {
        // the device's number, whichever screen asks
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getLine1Number();
        } catch (SecurityException e) {
            // Without the phone permission the number cannot be read, as if the device had none.
            return null;
        }
    }

    private static String mask(String number) {
        if (number.length() < 7) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private static void answer(String call, int code) {
        if (debugMode) {
            Log.d(TAG, call + " -> " + code);
        }
    }
}
