/*
 * Collects a name and an ID card number and submits them for real-name verification through
 * TaskDispatcher. The submit button stays disabled until both fields have text, kept in step by
 * one TextWatcher that both inputs share. A clickable phrase near the end of the explanation text
 * opens a manual certification screen with the same two values instead. Backing out with login
 * type 1 and no real-name status asks the user to verify or log out, and the logout path reports
 * the real-name step as cancelled.
 */
package com.privirix.qcsdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.login.BaseTask;
import com.privirix.qcsdk.login.RealNameSubmitTask;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;

/**
 * 实名界面
 */
public class RealNameDialogActivity extends QCBaseActivity {
    private static final String TAG = RealNameDialogActivity.class.getSimpleName();

    private TextView descTv = null;
    private EditText inputName = null;
    private EditText inputIdCard = null;
    private Button btnSubmit = null;

    /**
     * One params object serves every submit; each tap overwrites its name and idCard before
     * dispatch.
     */
    RealNameSubmitTask.RealNameParams realNameInfo = new RealNameSubmitTask.RealNameParams();

    /**
     * Applies configured colors and backgrounds, builds the clickable explanation text and wires
     * the input listeners. Must run after bindRealNameViews, because descTv, inputName,
     * inputIdCard and btnSubmit are used further down without null tests.
     */
    private void applyTheme() {
        adjustDialogLayout(60, 0);
        if (descTv != null) {
            descTv.setTextColor(QCSdkUIConfigUtil.getQcSdkTipsTextColor());
        }

        if (inputName != null) {
            inputName.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            inputName.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }

        if (inputIdCard != null) {
            inputIdCard.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            inputIdCard.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }

        final LinearLayout nameLayout = (LinearLayout) findViewById(R.id.layout_input_name);
        final LinearLayout idCardLayout = (LinearLayout) findViewById(R.id.layout_id_card);
        ImageView nameImage = (ImageView) findViewById(R.id.name_img);
        ImageView idCardImage = (ImageView) findViewById(R.id.id_card_img);
        // Each custom drawable replaces the default only when configured. API 16 and later use
        // setBackground, older devices setBackgroundDrawable.
        if (nameLayout != null && QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                nameLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            } else {
                nameLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }
        }
        if (idCardLayout != null && QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                idCardLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            } else {
                idCardLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }
        }
        if (nameImage != null && QCSdkUIConfigUtil.getQcSdkRealNameEdtNameImgPath() != null) {
            nameImage.setImageDrawable(QCSdkUIConfigUtil.getQcSdkRealNameEdtNameImgPath());
        }
        if (idCardImage != null && QCSdkUIConfigUtil.getQcSdkRealNameEdtIdCardImgPath() != null) {
            idCardImage.setImageDrawable(QCSdkUIConfigUtil.getQcSdkRealNameEdtIdCardImgPath());
        }

        CharSequence text = getText(R.string.qc_sdk_real_name_explain);
        SpannableString spannableString = new SpannableString(text);
        // The link covers the four characters before the last one. For a 20-character string that
        // is indices 15 to 18, and the final character stays plain. The string needs at least five
        // characters or setSpan throws.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Same empty check as the submit button. This path opens
                // ArtificialCertificationDialogActivity with the raw input instead of dispatching
                // a task.
                final String name = inputName.getText().toString();
                final String idCard = inputIdCard.getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                    QCPlatformEx.getInstance().toastMessageCenter(
                            CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_input_info));
                } else {
                    //人工认证
                    Intent intent = new Intent(RealNameDialogActivity.this, ArtificialCertificationDialogActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("idCard", idCard);
                    intent.putExtra("isBackState", true);
                    ActivityUtil.startBaseActivityWithoutSlide(RealNameDialogActivity.this, intent, 0);
                }
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // The link is drawn in the configured clause color without an underline.
                textPaint.setColor(QCSdkUIConfigUtil.getQcSdkAppPrivacyCLAUSE_COLOR());
                textPaint.setUnderlineText(false);
            }
        }, text.length() - 5, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descTv.setText(spannableString);
        // The transparent highlight keeps the pressed link from being shaded, and
        // LinkMovementMethod is what delivers taps to the ClickableSpan.
        descTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        descTv.setMovementMethod(LinkMovementMethod.getInstance());

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both fields share this watcher, so an edit in either one re-evaluates the
                // button.
                updateSubmitState();
            }
        };
        inputName.addTextChangedListener(textWatcher);
        inputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Mirrors focus onto the container's selected state. installKeyboardScroll gets
                // the submit button with offset 0 here and 35 for the ID card field.
                nameLayout.setSelected(hasFocus);
                if (hasFocus && btnSubmit != null) {
                    installKeyboardScroll(btnSubmit, 0);
                }
            }
        });
        inputIdCard.addTextChangedListener(textWatcher);
        inputIdCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                idCardLayout.setSelected(hasFocus);
                if (hasFocus && btnSubmit != null) {
                    installKeyboardScroll(btnSubmit, 35);
                }
            }
        });

        // Sets the initial state: with both fields empty the button starts disabled.
        updateSubmitState();
    }

    private void bindRealNameViews() {
        bindViews();
        descTv = (TextView) findViewById(R.id.desc_tv);
        inputName = (EditText) findViewById(R.id.input_name);
        inputIdCard = (EditText) findViewById(R.id.input_id_card);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * Enabled only when both fields are non-empty; whitespace alone counts as text.
     */
    private void updateSubmitState() {
        boolean enabled = !TextUtils.isEmpty(inputName.getText()) && !TextUtils.isEmpty(inputIdCard.getText());
        btnSubmit.setEnabled(enabled);
    }

    @Override
    public void onClickBackButton(View view) {
        // Login type 1 without real-name status gets a choice. Every other case closes the
        // activities through ActivityUtil; this override does not call super.
        if (UserSession.getInstance().getLoginType() == 1
                && !UserSession.getInstance().isRealNamed()) {
            AlertDialogHelper.create(this,
                    getString(R.string.qc_sdk_real_name_logout),
                    getString(R.string.qc_sdk_real_name_warning))
                    .setConfirmButton(getString(R.string.qc_sdk_go_to_real_name), null)
                    .setCancelButton(getString(R.string.qc_sdk_logout), new Runnable() {
                        @Override
                        public void run() {
                            // Logout path: report the real-name step as cancelled, log out, then
                            // close the activity stack. The confirm button is given no action.
                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncRealName, SDKPubConst.ResultCancelled, "{}");
                            QCPlatformEx.getInstance().logout(RealNameDialogActivity.this);
                            ActivityUtil.finishAllActivitiesFromTop();
                        }
                    }).show();
        } else {
            ActivityUtil.finishAllActivitiesFromTop();
        }
    }

    public void onClickSubmitButton(View view) {
        // Throttled with isFastClick(0) before the keyboard is hidden and the fields are read.
        if (ActivityUtil.isFastClick(0)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        final String name = inputName.getText().toString();
        final String idCard = inputIdCard.getText().toString();
        // The fields are checked again here, apart from the button's enabled state.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            QCPlatformEx.getInstance().toastMessageCenter(
                    CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_input_info));
        } else {
            realNameInfo.name = name;
            realNameInfo.idCard = idCard;
            // The origin is the session's pending task, or RealName when it is None. For example,
            // a pending type X gives dispatch(this, RealName, realNameInfo, X).
            BaseTask.TaskType originType = UserSession.getInstance().getPendingTask();
            if (originType != BaseTask.TaskType.None) {
                TaskDispatcher.getInstance().dispatch(this, BaseTask.TaskType.RealName, realNameInfo, originType);
            } else {
                TaskDispatcher.getInstance().dispatch(this, BaseTask.TaskType.RealName, realNameInfo, BaseTask.TaskType.RealName);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcsdk_activity_real_name);
        // Views are bound before applyTheme uses them. The screen registers with ActivityUtil and
        // unregisters in onDestroy.
        handleIntent(getIntent());
        bindRealNameViews();
        applyTheme();

        ActivityUtil.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.removeActivity(this);
    }
}
