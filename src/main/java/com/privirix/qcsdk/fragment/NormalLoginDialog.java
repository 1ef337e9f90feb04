/*
 * Dialog fragment with an inner link span that draws without underline, takes its color from the
 * SDK UI config, and opens the service chat for the dialog's activity when tapped.
 */
package com.privirix.qcsdk.fragment;

import android.app.DialogFragment;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;

public class NormalLoginDialog extends DialogFragment {
    private class URLSpanNoUnderline extends URLSpan {
        NormalLoginDialog dialog;
        protected URLSpanNoUnderline()
        {
            // The URL is null, but the onClick override below replaces URLSpan's own link
            // handling, so that URL is never opened.
            super((String) null);
            dialog = NormalLoginDialog.this;
        }
        @Override
        public void onClick(View widget) {
            QCPlatformEx.getInstance().openServiceChat(dialog.getActivity());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(QCSdkUIConfigUtil.getQcSdkAppPrivacyCLAUSE_COLOR());
        }
    }
}
