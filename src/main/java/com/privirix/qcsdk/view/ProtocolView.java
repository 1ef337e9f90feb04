/*
 * Builds the agreement sentence: a leading string followed by service, privacy and, unless hidden
 * by settings, child-privacy links. Each link opens its URL with a VIEW intent. URLs come from
 * EncryptedPrefs, with UrlConfig defaults. When any URL is still empty, an agreement fetch reloads
 * them on the UI thread. Spans read the three URL fields at click time, so a click uses the latest
 * loaded values without rebuilding the text.
 */
package com.privirix.qcsdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;

public class ProtocolView extends TextView {

    /**
     * Cleared at the start of the text build, so the sentence is rebuilt rather than appended
     * twice.
     */
    SpannableStringBuilder content = new SpannableStringBuilder();

    private String serviceUrl;
    private String privacyUrl;
    private String childPrivacyUrl;

    public ProtocolView(Context context) {
        super(context);
        init();
    }

    public ProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTextColor(QCSdkUIConfigUtil.getQcSdkAppPrivacyCLAUSE_BASE_COLOR());
        // A transparent highlight keeps a tapped link from showing a selection background.
        setHighlightColor(getResources().getColor(android.R.color.transparent));
        // loadProtocolUrls already replaces empty stored values with UrlConfig defaults. The fetch
        // below therefore runs only when a default is empty too.
        loadProtocolUrls();
        if (TextUtils.isEmpty(serviceUrl) || TextUtils.isEmpty(privacyUrl) || TextUtils.isEmpty(childPrivacyUrl)) {
            ConfigManager.getInstance().fetchAgreement(new AsyncCallback< Object >() {
                @Override
                public void execute(Object object) {
                    // A null result leaves the URLs as first loaded.
                    if (object == null) {
                        return;
                    }
                    // Only the fields are refreshed. The built text needs no change, because each
                    // span looks up its field when clicked.
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            loadProtocolUrls();
                        }
                    });
                }
            });
        }



        content.clear();
        content.append(getContext().getString(R.string.qc_sdk_protocol_1));

        appendLink(R.string.qc_sdk_service, 0);

        content.append("、");
        appendLink(R.string.qc_sdk_privacy, 1);

        // The privacy and child-privacy links pass pos 1, so their spans also cover the "、"
        // appended just before them.
        if (!ConfigManager.getSettings().isChildPrivacyHidden()) {
            content.append("、");
            appendLink(R.string.qc_sdk_child_privacy, 1);
        }

        setText(content);
        setMovementMethod(new LinkTouchMethod());
    }

    /**
     * Appends the string for resId and makes it clickable. onClick maps resId back to one of the
     * three URL fields, so any other resId yields a span that does nothing.
     */
    private void appendLink(int resId, int pos) {
        final String leftString = getContext().getString(resId);
        int start = content.length();
        content.append(leftString);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url = "";
                if (resId == R.string.qc_sdk_service) {
                    url = serviceUrl;
                } else if (resId == R.string.qc_sdk_privacy) {
                    url = privacyUrl;
                } else if (resId == R.string.qc_sdk_child_privacy) {
                    url = childPrivacyUrl;
                } else {
                    return;
                }

                // Before opening the link, the current orientation is saved under
                // last_screen_status_save. It is read from the current activity, or from the
                // dispatcher's fallback activity when that one is null or finishing.
                Activity act = ActivityUtil.getCurrentActivity();
                if (null == act || act.isFinishing()) {
                    act = TaskDispatcher.getInstance().getFallbackActivity();
                }
                String orientation = String.valueOf(act.getResources().getConfiguration().orientation);
                EncryptedPrefs.getInstance().putValue("last_screen_status_save", orientation);

                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(QCSdkUIConfigUtil.getQcSdkAppPrivacyCLAUSE_COLOR());
                ds.setUnderlineText(false);
            }
        };
        // pos moves the span start back over the separator. If content holds 10 characters and "、"
        // sits at index 10, the link starts at 11 and the span runs from 10. INCLUSIVE_EXCLUSIVE
        // means later text appended at the end is not absorbed.
        content.setSpan(clickableSpan, start - pos, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void loadProtocolUrls() {
        serviceUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_svc_protocol_url");
        privacyUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_privacy_url");
        childPrivacyUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_children_privacy_url");

        // Each URL falls back to its default on its own, so one empty stored value does not
        // replace the others.
        if (TextUtils.isEmpty(serviceUrl)) {
            serviceUrl = UrlConfig.serviceAgreementUrl;
        }

        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = UrlConfig.privacyPolicyUrl;
        }

        if (TextUtils.isEmpty(childPrivacyUrl)) {
            childPrivacyUrl = UrlConfig.childPrivacyPolicyUrl;
        }
    }

    /**
     * Only ACTION_UP is filtered. Down and move events go straight to LinkMovementMethod.
     */
    private static class LinkTouchMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP) {
                // touchY is the vertical touch position in layout coordinates. With top padding 10
                // and scroll 0, a touch at Y 5 gives -5 and is consumed.
                int touchY = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                int layoutHeight = widget.getLayout().getHeight();
                // 点击位置在文字区域之外时消费事件，不触发链接
                if (touchY < 0 || touchY > layoutHeight) {
                    return true;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
