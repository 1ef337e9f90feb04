package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/**
 * Stand-in (stubs/) for JiGuang one-tap login's preLogin listener; see {@link JVerificationInterface}.
 */
public interface PreLoginListener {
    void onResult(int code, String content, String operator, String securityNum, JSONObject operatorReturn);
}
