package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

/**
 * Stand-in (stubs/) for JiGuang one-tap login's loginAuth listener; see {@link JVerificationInterface}.
 */
public interface VerifyListener {
    void onResult(int code, String content, String operator, JSONObject operatorReturn);
}
