package com.privirix.qcsdk.login;

/**
 * This runs before ToastManager resolves duration, so duration may still be -1.
 */
public interface ToastInterceptor {
    /**
     * 拦截吐司
     * @param item 要显示的吐司记录
     * @return true 不显示吐司 false 正常显示吐司
     */
    boolean intercept(ToastParams item);
}
