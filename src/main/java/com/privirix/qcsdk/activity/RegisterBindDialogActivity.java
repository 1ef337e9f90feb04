/*
 * Screen where a user enters a phone number, SMS code and password to register an account and bind
 * it, with an agreement checkbox gating submission. Requesting a code first asks the server
 * whether the number exists through AccountExistsCallback and its runnables, and only a new number
 * gets an SMS code and countdown. Submitting checks the agreement, phone, password and code in
 * that order, then dispatches a RegisterAcct task. Agreement URLs come from encrypted prefs and
 * are fetched again at startup when any is missing. The back button may ask for confirmation
 * before leaving, depending on guest play time.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.SmsCountdownButton;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.login.BaseTask;
import com.privirix.qcsdk.login.RegisterAccountTask;
import com.privirix.qcsdk.plugin.GuestLoginHelper;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AgreementTextUtil;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;
import com.privirix.qcsdk.util.ToastUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

public class RegisterBindDialogActivity extends QCBaseActivity {

    /**
     * Package-visible so AccountExistsCallback can log HTTP errors under this screen's tag.
     */
    final static String TAG = RegisterBindDialogActivity.class.getSimpleName();
    private EditText accountInput = null;
    private EditText securityCodeInput = null;
    private EditText passwordInput = null;
    /**
     * Created with the activity; initViews sets its button to the request-code view, and
     * startCodeCountdown drives it.
     */
    private SmsCountdownButton codeCountdown = new SmsCountdownButton();
    /**
     * Package-visible so RetryBindRunnable can toggle it after the privacy dialog is confirmed.
     */
    CheckBox protocolCheckBox = null;
    private Button submitButton = null;
    private RelativeLayout protocolLayout = null;

    /**
     * Filled by loadProtocolUrls; when one is empty, the matching click handler falls back to its
     * UrlConfig default.
     */
    private String svcProtocolUrl;
    private String privacyUrl;
    private String childrenPrivacyUrl;

    /**
     * Called once from onCreate, after handleIntent. It inflates the layout, applies each
     * configured colour or drawable to views that exist, and wires the listeners that keep
     * submitButton in step with the three inputs.
     */
    private void initViews() {
        setContentView(R.layout.qcsdk_activity_register_bind);
        bindViews();
        protocolLayout = findViewById(R.id.layout_check_box_protocol);
        accountInput = findViewById(R.id.input_account);
        securityCodeInput = findViewById(R.id.input_security_code);
        passwordInput = findViewById(R.id.input_password);
        codeCountdown.button = findViewById(R.id.btn_request_security_code);
        submitButton = findViewById(R.id.btn_submit);
        protocolCheckBox = findViewById(R.id.check_box_protocol);

        //屏蔽默认选择框后添加背景
        protocolCheckBox.setButtonDrawable(new ColorDrawable());

        adjustDialogLayout(35, 0);

        // The styling steps are null-guarded, but the listener wiring below calls accountInput,
        // securityCodeInput, passwordInput, showPwdImg and protocolLayout directly, so the layout
        // must provide those views.
        if(accountInput != null){
            accountInput.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            accountInput.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }

        if(securityCodeInput != null){
            securityCodeInput.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            securityCodeInput.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }

        if(passwordInput != null){
            passwordInput.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            passwordInput.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }

        if(codeCountdown.button != null) {
            codeCountdown.button.setTextColor(QCSdkUIConfigUtil.getQcSdkSmallBtnTextColor());
        }

        //UI配置
        if (protocolCheckBox != null && QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath() != null){

            // View.setBackground exists from API 16 (JELLY_BEAN); older releases take the
            // deprecated setBackgroundDrawable, and the same split repeats for the three input
            // rows below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                protocolCheckBox.setBackground(QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath());
            } else {
                protocolCheckBox.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath());
            }

        }

        final LinearLayout acctLayout = findViewById(R.id.acct_layout);
        final LinearLayout codeLayout = findViewById(R.id.layout_input_code);
        final LinearLayout passwordLayout = findViewById(R.id.layout_input_password);

        ImageView accountImg = findViewById(R.id.input_account_img);
        ImageView codeImg = findViewById(R.id.input_code_img);
        ImageView passwordImg = findViewById(R.id.input_password_img);

        Button haveAccountButton = findViewById(R.id.btn_have_account);
        final ImageView showPwdImg = findViewById(R.id.iv_qc_show_pwd);

        if(acctLayout != null && QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath() != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                acctLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }else {
                acctLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }
        }

        if(codeLayout != null && QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath() != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                codeLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }else {
                codeLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }
        }

        if (passwordLayout != null && QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                passwordLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }else {
                passwordLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }
        }

        if(accountImg != null && QCSdkUIConfigUtil.getQcSdkEdtPhoneImgPath() != null){
            accountImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPhoneImgPath());
        }

        if (codeImg != null && QCSdkUIConfigUtil.getQcSdkEdtCodeImgPath() != null) {
            codeImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtCodeImgPath());
        }

        if(passwordImg != null && QCSdkUIConfigUtil.getQcSdkEdtPasswordImgPath() != null){
            passwordImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPasswordImgPath());
        }

        if (haveAccountButton != null) {
            haveAccountButton.setTextColor(QCSdkUIConfigUtil.getQcSdkSmallBtnTextColor());
        }

        // 个人信息保护指引
        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickCheckBox(view);
            }
        });

        // One watcher is shared by all three inputs, so any edit in any field recomputes whether
        // submit is enabled.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        };

        accountInput.addTextChangedListener(textWatcher);
        // Focus marks the row as selected for its background state and, on gaining focus, asks the
        // base class to keep passwordLayout in view with the keyboard open; the code field does
        // the same with another offset.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                acctLayout.setSelected(hasFocus);
                if(hasFocus){
                    if(passwordLayout != null){
                        installKeyboardScroll(passwordLayout,0);
                    }
                }
            }
        });

        securityCodeInput.addTextChangedListener(textWatcher);
        securityCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                codeLayout.setSelected(hasFocus);
                if(hasFocus){
                    if(passwordLayout != null){
                        installKeyboardScroll(passwordLayout,15);
                    }
                }
            }
        });

        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Selecting a row can pass the state down to child views (ViewGroup dispatches
                // setSelected), so the eye icon's state is saved first and restored afterwards.
                boolean isSelected = showPwdImg.isSelected();
                passwordLayout.setSelected(hasFocus);
                showPwdImg.setSelected(isSelected);

                // The password field targets the submit button rather than its own row, and only
                // when submitButton exists.
                if(hasFocus && submitButton != null){
                    installKeyboardScroll(submitButton,30);
                }
            }
        });

        if(showPwdImg != null && QCSdkUIConfigUtil.getQcSdkEdtPwdHideShowSelectorImgPath() != null){
            showPwdImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPwdHideShowSelectorImgPath());
        }
        showPwdImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击切换编辑框密码是否可见状态
                boolean isSelected = showPwdImg.isSelected();
                // Selected means the password is shown: an unselected icon switches the field to
                // plain text, a selected one back to masked, and the flag then flips.
                passwordInput.setTransformationMethod(!isSelected ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                //将光标移到最后
                passwordInput.setSelection(passwordInput.getText().toString().length());
                showPwdImg.setSelected(!isSelected);
            }
        });

        // Sets the button state once before any text change has fired.
        updateSubmitEnabled();

        // load urls
        loadProtocolUrls();
        // If any of the three URLs is empty, the agreement is fetched; non-null data leads to a
        // fresh read from prefs on the UI thread, while a null result leaves the click handlers on
        // their UrlConfig defaults.
        if (TextUtils.isEmpty(svcProtocolUrl) || TextUtils.isEmpty(privacyUrl) || TextUtils.isEmpty(childrenPrivacyUrl)) {
            // try fetch agreement info
            ConfigManager.getInstance().fetchAgreement(new AsyncCallback<Object>() {
                @Override
                public void execute(Object data) {
                    if (data != null) {
                        CtxUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                loadProtocolUrls();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Overwrites all three fields on each call, at init and again after a successful agreement
     * fetch.
     */
    private void loadProtocolUrls() {
        svcProtocolUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_svc_protocol_url");
        privacyUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_privacy_url");
        childrenPrivacyUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_children_privacy_url");
    }

    /**
     * Package-visible so RegisterCheckCallback can start the resend countdown once the register
     * SMS request returns a non-null response; 60 is passed with the fetch-code label.
     */
    final void startCodeCountdown() {
        codeCountdown.startCountdown(getString(R.string.qc_sdk_login_fetch_code), 60);
    }

    /**
     * Only emptiness is tested here; format checks wait for submitBind, and the agreement box
     * plays no part in enabling the button.
     */
    private void updateSubmitEnabled() {
        boolean enabled = !TextUtils.isEmpty(accountInput.getText())
                && !TextUtils.isEmpty((securityCodeInput.getText()))
                && !TextUtils.isEmpty(passwordInput.getText());

        submitButton.setEnabled(enabled);
    }

    /**
     * Order: throttle, hide keyboard, agreement, phone, password, code, dispatch. checkFastClick is
     * false for the retry after the privacy dialog, so the throttle cannot drop it right after the
     * first click.
     */
    public void submitBind(Activity activity, View view, boolean checkFastClick) {
        if (checkFastClick && ActivityUtil.isFastClick(0)) {
            return;
        }

        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is hidden only when the service is
        // there.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // 判断点击按钮时 checkbox 是否选中
        if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
            final SpannableStringBuilder message = AgreementTextUtil.buildAgreementText(activity);
            ToastUtil.showPrivacyDialog(activity, message, getResources().getColor(android.R.color.transparent), new ProtocolConfirmRunnable(this, activity, view));
            return;

        }

        String account = accountInput.getText().toString();
        String pwdInput = passwordInput.getText().toString();
        String codeInput = securityCodeInput.getText().toString();

        // Phone: an optional leading plus, then one or more digits; "+123456" passes, while "12
        // 34" fails on the space. Phone and password errors use a dialog, code errors a centred
        // toast.
        if (TextUtils.isEmpty(account) || !Pattern.matches("^\\+{0,1}[0-9]+$", account)) {
            QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_phone));
            return;
        }

        // Password: 6 to 20 characters from letters, digits and _ / + ! @ # : { } | % ; ^ & * -;
        // "abc12" fails at five characters, "abc_123" passes.
        if (TextUtils.isEmpty(pwdInput) || !Pattern.matches("^[0-9A-Za-z_/+!@#:\\{\\}\\|\\%;\\^\\&\\*-]{6,20}$", pwdInput)) {
            QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_pwd));
            return;
        }

        // Exactly six characters, each matched by \d, which in Java's default mode covers only 0
        // to 9.
        if (TextUtils.isEmpty(codeInput) || !Pattern.matches("^\\d{6}$", codeInput)) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_code));
            return;
        }

        int code;
        try {
            // Six digits always fit in an int, but leading zeros are lost: "012345" is stored in
            // params.code as 12345.
            code = Integer.valueOf(codeInput);
        } catch (Exception e) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_code));
            return;
        }

        RegisterAccountTask.RegisterAccountParams params = new RegisterAccountTask.RegisterAccountParams();
        params.account = account;
        params.password = pwdInput;
        params.code = code;

        // With a pending task in the session, that task type is passed as the dispatch's last
        // argument; with TaskType.None, GuestBind is passed instead.
        BaseTask.TaskType beforeTaskType = UserSession.getInstance().getPendingTask();
        if (beforeTaskType != BaseTask.TaskType.None) {
            TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.RegisterAcct,
                    params, beforeTaskType);
        } else {
            TaskDispatcher.getInstance().dispatch(activity, BaseTask.TaskType.RegisterAcct,
                    params, BaseTask.TaskType.GuestBind);
        }
    }

    /**
     * Throttled like the other buttons, then opens the bind screen with isBackState but, unlike
     * BindExistingAccountRunnable, no "acct" extra.
     */
    public void onClickAlreadyHaveAccount(View view) {
        if (ActivityUtil.isFastClick(3)) {
            return;
        }

        Intent intent = new Intent(this, BindAccountDialogActivity.class);
        intent.putExtra("isBackState", true);
        ActivityUtil.startBaseActivityWithoutSlide(this, intent, 0);
    }

    @Override
    public void onClickBackButton(View view) {
        // The guest-time limit is the smaller of the local setting and the config threshold;
        // settings 600 and config 300 give 300.
        long limit = ConfigManager.getSettings().getGuestThreshold();

        long maxTimeLimited = ConfigManager.getInstance().getConfig().getGuestThreshold();
        if (limit >= maxTimeLimited) {
            limit = maxTimeLimited;
        }

        boolean forceBind = getIntent().getBooleanExtra("forceBind", false);
        // Confirmation is needed when the config requires binding and guest play time has reached
        // the limit, or when the intent set forceBind; otherwise the screen simply closes.
        if ((ConfigManager.getInstance().getConfig().isBindRequired() && GuestLoginHelper.getGuestTotalTime() >= limit)
                || forceBind) {
            final Activity me = this;
            AlertDialogHelper.create(this,
                    getString(R.string.qc_sdk_exit_bind),
                    getString(R.string.qc_sdk_unbind_phone_warning)
            ).setConfirmButton(getString(R.string.qc_sdk_go_to_bind), null)
                    .setCancelButton(getString(R.string.qc_sdk_logout), new Runnable() {
                        @Override
                        public void run() {
                            QCPlatformEx.getInstance().callback(SDKPubConst.FuncBindAccount, SDKPubConst.ResultCancelled, "{}");
                            QCPlatformEx.getInstance().logout(me);
                            ActivityUtil.finishBaseActivityWithoutSlide(me);
                        }
                    }).show();
        } else {
            ActivityUtil.finishBaseActivityWithoutSlide(this);
        }
    }

    /**
     * Also reached from the row click listener. The enabled test below matches updateSubmitEnabled
     * and ignores the box, so toggling alone never changes the button's state.
     */
    public void onClickCheckBox(View view) {
        // 注意：要checkbox 和 layout 点中只能有一个生效，最直接的就是去掉 checkbox 的事件，通过 layout 去设置
        protocolCheckBox.setChecked(!protocolCheckBox.isChecked());

        boolean enabled = !TextUtils.isEmpty(accountInput.getText())
                && !TextUtils.isEmpty((securityCodeInput.getText()))
                && !TextUtils.isEmpty(passwordInput.getText());

        submitButton.setEnabled(enabled);
    }

    /**
     * Opens privacyUrl in a viewer when set, else UrlConfig.privacyPolicyUrl; the children's
     * privacy and service agreement handlers use the same fallback.
     */
    public void onClickProtocol2Button(View view) {
        String url = UrlConfig.privacyPolicyUrl;
        if (!TextUtils.isEmpty(privacyUrl)) {
            url = privacyUrl;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void onClickProtocol3Button(View view) {
        String url = UrlConfig.childPrivacyPolicyUrl;
        if (!TextUtils.isEmpty(childrenPrivacyUrl)) {
            url = childrenPrivacyUrl;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Always opens UrlConfig.sharePolicyUrl; no prefs value is read for this one.
     */
    public void onClickProtocol4Button(View view) {
        String url = UrlConfig.sharePolicyUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void onClickProtocolButton(View view) {
        String url = UrlConfig.serviceAgreementUrl;
        if (!TextUtils.isEmpty(svcProtocolUrl)) {
            url = svcProtocolUrl;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Asks the server whether the number exists before any SMS is requested; the reply is handled
     * in AccountExistsCallback. An empty number gets a toast, a malformed one a dialog, with the
     * same pattern as submitBind.
     */
    public void onClickRequestSecurityCodeBindButton(View view) {

        if (ActivityUtil.isFastClick(2)) {
            return;
        }

        final String account = accountInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_login_input_phone_number));
            return;
        }

        if (!Pattern.matches("^\\+{0,1}[0-9]+$", account)) {
            QCPlatformEx.getInstance().dialogToMessage(this, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_phone));
            return;
        }

        // Authorization is always sent; the channel mark is added only when non-empty and the
        // device id only when non-null.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", UserSession.getInstance().getAuthHeader());
        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            headers.put("X-Channel-Mark", channelMark);
        }
        String deviceId = QCSdkToolkit.getDispatchId();
        if (deviceId != null) {
            headers.put("X-Device-Id", deviceId);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);

        String urlParams = QCSdkToolkit.generateUrlParams(params);

        // AccountExistsCallback dismisses this dialog on both error and success.
        QCPlatformEx.getInstance().showLoadingDialog(this);

        HttpWrapper client = new HttpWrapper();
        // Three URLs carrying the same query string: the first from accountExistsUrl, the other
        // two built on the tertiary and quaternary hosts under /v3/account/exists, all handed to
        // HttpWrapper as one array.
        client.sendWithToast(new String[]{
                        UrlConfig.accountExistsUrl + "?" + urlParams,
                        UrlConfig.tertiaryUrl + "/v3/account/exists?" + urlParams,
                        UrlConfig.quaternaryUrl + "/v3/account/exists?" + urlParams
                }, headers, null, HttpUtil.Method.GET,
                new AccountExistsCallback(this, account), true);
    }

    public void onClickSubmitBindButton(View view) {
        // The throttle stays on for a direct click, unlike the retry from RetryBindRunnable.
        submitBind(this, view, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is handled before initViews builds the views, and the activity stays
        // registered with ActivityUtil until onDestroy removes it.
        handleIntent(getIntent());
        initViews();
        ActivityUtil.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.removeActivity(this);
    }
}
