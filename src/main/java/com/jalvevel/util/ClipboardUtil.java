/*
 * Puts plain text on the system clipboard, using the application context that ContextUtil finds.
 */
package com.jalvevel.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {
    public static void CopyText(String szText){
        Context cContext = ContextUtil.GetContext();

        ClipboardManager clipboardManager = (ClipboardManager)cContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "data" goes with the clip; only szText is its content.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("data", szText));
    }
}
