/*
 * Builds the consent sentence shown before login as one shared SpannableStringBuilder, with a
 * recolored clickable span on each agreement title. It also provides a movement method that
 * ignores releases above or below the laid-out text. buildAgreementText resets the operator
 * fields, calls initUrls to pick the operator clause and the three agreement URLs, then appends a
 * prefix and the spans. Spans hold no URL; onClick reads the static URL fields when tapped, so a
 * later initUrls changes where already-built text leads, such as the one run after the online
 * config fetch.
 */
package com.privirix.qcsdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.AsyncCallback;

public class AgreementTextUtil {
    /**
     * Resource id of the operator clause title, or -1 when the operator is empty or is not CT, CU
     * or CM; -1 selects the prefix without a clause link.
     */
    private static int clauseRes = -1;
    /**
     * One builder serves every call: each build clears and refills it and returns the same object,
     * so text returned by an earlier call changes as well.
     */
    private static SpannableStringBuilder agreementText = new SpannableStringBuilder();
    private static String clauseUrl;
    private static String serviceProtocolUrl;
    private static String privacyUrl;
    private static String childPrivacyUrl;

    /**
     * 创建隐私协议内容
     */
    public static SpannableStringBuilder buildAgreementText(Activity activity) {
        return buildAgreementText(activity, null);
    }

    /**
     * A null or empty operator gives the same text as the one-argument overload, without a clause
     * link.
     */
    public static SpannableStringBuilder buildAgreementText(final Activity activity, final String operator) {
        // These are reset first because initUrls leaves them untouched for an unknown operator, so
        // a clause from an earlier call would otherwise stay.
        clauseRes = -1;
        clauseUrl = null;
        initUrls(operator);
        // 拉线上配置
        if (TextUtils.isEmpty(serviceProtocolUrl) || TextUtils.isEmpty(privacyUrl) || TextUtils.isEmpty(childPrivacyUrl)) {
            ConfigManager.getInstance().fetchAgreement(new AsyncCallback<Object>() {
                @Override
                public void execute(Object data) {
                    if (data != null) {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // 重新初始化
                                initUrls(operator);
                            }
                        });
                    }
                }
            });
        }
        agreementText.clear();
        // Example: operator "CU" gives prefix 1, the CU clause title with index 0, "、", then the
        // service title with index 1; an empty operator gives prefix 2 and the service title with
        // index 0.
        if (!TextUtils.isEmpty(operator) && clauseRes != -1) {
            String quickLoginTip = CtxUtil.getAppContext().getString(R.string.qc_sdk_protocol_1);
            agreementText.append(quickLoginTip); // 添加前缀
            addClickableSpan(activity, clauseRes, 0);
            agreementText.append("、");
            addClickableSpan(activity, R.string.qc_sdk_service, 1);
        } else {
            String basepre = CtxUtil.getAppContext().getString(R.string.qc_sdk_protocol_2);
            agreementText.append(basepre);
            addClickableSpan(activity, R.string.qc_sdk_service, 0);
        }
        agreementText.append("、");
        addClickableSpan(activity, R.string.qc_sdk_privacy, 1);
        // The child privacy link is appended only when the settings do not hide it.
        if (!ConfigManager.getSettings().isChildPrivacyHidden()) {
            agreementText.append("、");
            addClickableSpan(activity, R.string.qc_sdk_child_privacy, 1);
        }
        return agreementText;
    }

    /**
     * Appends the string for resId and covers it with a span; index is 0 for the first link after
     * a prefix and 1 when a "、" was appended just before it.
     */
    private static void addClickableSpan(final Activity activity, final int resId, int index) {
        String str = CtxUtil.getAppContext().getString(resId);
        int start = agreementText.length();
        agreementText.append(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(@NonNull View widget) {
                String url = null;
                // The URL opened depends only on resId; any other id makes the tap return without
                // opening anything.
                if (resId == R.string.qc_sdk_service) {
                    url = serviceProtocolUrl;
                } else if (resId == R.string.qc_sdk_privacy) {
                    url = privacyUrl;
                } else if (resId == R.string.qc_sdk_child_privacy) {
                    url = childPrivacyUrl;
                } else if (resId == R.string.qc_sdk_quick_login_ct_clause_name
                        || resId == R.string.qc_sdk_quick_login_cu_clause_name
                        || resId == R.string.qc_sdk_quick_login_cm_clause_name) {
                    url = clauseUrl;
                } else {
                    return;
                }
                // The current orientation is written to EncryptedPrefs before the activity hands
                // off to the ACTION_VIEW intent.
                EncryptedPrefs.getInstance().putValue("last_screen_status_save", String.valueOf(activity.getResources().getConfiguration().orientation));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }

            // Links take the SDK clause color and lose the default underline.
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(QCSdkUIConfigUtil.getQcSdkAppPrivacyCLAUSE_COLOR());
                ds.setUnderlineText(false);
            }
        };
        // Index 1 moves the span start back over the separator just appended, so "、" links with
        // the text after it. For example, "AB、" plus "CD" gives start 3 and a span from 2 to 5.
        agreementText.setSpan(clickableSpan, start - index, agreementText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Operator codes are compared exactly, case included. A non-empty stored URL from
     * EncryptedPrefs wins; each empty one falls back to its UrlConfig default.
     */
    private static void initUrls(String operator) {
        if ("CT".equals(operator)) {
            clauseUrl = "https://e.189.cn/sdk/agreement/detail.do";
            clauseRes = R.string.qc_sdk_quick_login_ct_clause_name;
        } else if ("CU".equals(operator)) {
            clauseUrl = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html";
            clauseRes = R.string.qc_sdk_quick_login_cu_clause_name;
        } else if ("CM".equals(operator)) {
            clauseUrl = "https://wap.cmpassport.com/resources/html/contract.html";
            clauseRes = R.string.qc_sdk_quick_login_cm_clause_name;
        }
        serviceProtocolUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_svc_protocol_url");
        privacyUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_privacy_url");
        childPrivacyUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_children_privacy_url");
        // 使用本地的链接地址
        if (TextUtils.isEmpty(serviceProtocolUrl)) {
            serviceProtocolUrl = UrlConfig.serviceAgreementUrl;
        }

        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = UrlConfig.privacyPolicyUrl;
        }

        if (TextUtils.isEmpty(childPrivacyUrl)) {
            childPrivacyUrl = UrlConfig.childPrivacyPolicyUrl;
        }
    }

    /**
     * Only ACTION_UP is filtered, since link clicks fire on release; down and move events still
     * reach LinkMovementMethod unchanged.
     */
    public static class SafeLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                // y is the vertical position in layout coordinates: touch y minus top padding
                // plus scroll.
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                // Example: top padding 10, scroll 0, layout height 200; a release at touch y 250
                // gives 240, which is consumed here without opening a link.
                if (y >= 0 && y <= widget.getLayout().getHeight()) {
                    return super.onTouchEvent(widget, buffer, event);
                } else {
                    // 屏蔽超出文本区域之外其他区域的点击
                    return true;
                }
            } else {
                return super.onTouchEvent(widget, buffer, event);
            }
        }
    }
}
