/*
 * A Toast that remembers the TextView found in its custom view, so setText updates that view as
 * well as calling Toast.setText. With no view set, or after setView(null), only the superclass
 * call runs.
 */
package com.privirix.qcsdk.login;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class TextToast extends Toast implements IToast {

    private TextView textView;

    public TextToast(Application context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text);
        if (null == textView) return;
        textView.setText(text);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        textView = null == view ? null : findTextView(view);
    }

}
