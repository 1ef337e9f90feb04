package cn.jiguang.verifysdk.api;

/**
 * Stand-in (stubs/) for JiGuang one-tap login's result callback; see {@link JVerificationInterface}.
 */
public interface RequestCallback<T> {
    void onResult(int code, T msg);
}
