/*
 * Collects a phone number, an SMS code and a password, then registers an account (mode 0) or binds
 * one (mode 1) by dispatching a RegisterAcct task through TaskDispatcher. onCreate reads the mode
 * before initViews, which finds the views, applies QCSdkUIConfigUtil styling and installs
 * listeners that enable submit only while all three fields are non-empty. The code button checks
 * the number and asks AccountManager for an SMS code, starting the countdown only on a non-null
 * reply. Submitting with the agreement box unchecked shows a privacy dialog carrying a
 * UiDispatchRunnable that later re-enters submitRegistration.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.SmsCountdownButton;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.login.BaseTask.TaskType;
import com.privirix.qcsdk.login.RegisterAccountTask;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AgreementTextUtil;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;
import com.privirix.qcsdk.util.ToastUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

/** @name 注册对话框 */
public class RegisterDialogActivity extends QCBaseActivity
{
    private static final String TAG = RegisterDialogActivity.class.getSimpleName();

    /** @name 模式
     * @range 0 1
     * @description 0:注册 1:绑定 */
    private int mode = 0;

    /** @name 输入框账号
     * @type EditText
     * @description 获取GUI中ID为 input_account 的 EditText 控件*/
    private EditText accountInput = null;

    /** @name 输入框安全码
     * @type EditText
     * @description 获取GUI中ID为 input_security_code 的 EditText 控件*/
    private EditText securityCodeInput = null;

    /** @name 输入框密码
     * @type EditText
     * @description 获取GUI中ID为 input_password 的 EditText 控件*/
    private EditText passwordInput = null;

    /* "请求安全码"按钮及其倒计时  */
    private SmsCountdownButton countdownHelper = new SmsCountdownButton();

    /**
     * @name 同意协议复选框
     * @type CheckBox
     * @description 获取GUI中ID为check_box_protocol 的 CheckBox 控件,用于标识用户是否同意了用户协议
     */
    CheckBox protocolCheckBox = null;

    /* 确定按钮   */
    private Button submitButton = null;

    /* 同意协议复选框层   */
    private RelativeLayout protocolLayout = null;

    /**
     * Requests an SMS code for the given number with the purpose string "register" in both modes.
     * The countdown starts only when the callback receives a non-null JSONObject, so a null reply
     * leaves the countdown unstarted.
     */
    private void sendVerificationCode(String phoneNumber) {
        AccountManager.getInstance().sendSmsCode(this, phoneNumber, "register", new AsyncCallback<JSONObject>() {
            @Override
            public void execute(JSONObject jsonObject) {
                if (jsonObject != null) {
                    startCountdown();
                }
            }
        });
    }

    /** @description 初始化数据 */
    private void initViews()
    {
        bindViews();
        // These lookups rely on setContentView having run in onCreate first; any id the layout
        // lacks comes back null.
        protocolLayout = findViewById(R.id.layout_check_box_protocol);
        accountInput = findViewById(R.id.input_account);
        securityCodeInput = findViewById(R.id.input_security_code);
        passwordInput = findViewById(R.id.input_password);
        // The request-code button is stored on the countdown helper itself, which startCountdown
        // later drives.
        countdownHelper.button = findViewById(R.id.btn_request_security_code);
        submitButton = findViewById(R.id.btn_submit);
        protocolCheckBox = findViewById(R.id.check_box_protocol);
        // Replaces the default check mark with an empty ColorDrawable, which draws nothing. The
        // checked state then shows only through the background selector applied further down, when
        // one is configured.
        protocolCheckBox.setButtonDrawable(new ColorDrawable());

        adjustDialogLayout(35, 0);

        if(accountInput != null) {
            // Each field is styled only if it was found; the same configured color pair is applied
            // to text and hint.
            accountInput.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            accountInput.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }
        if(securityCodeInput != null) {
            securityCodeInput.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            securityCodeInput.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }
        if(passwordInput != null) {
            passwordInput.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            passwordInput.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }
        if(countdownHelper.button != null) {
            countdownHelper.button.setTextColor(QCSdkUIConfigUtil.getQcSdkSmallBtnTextColor());
        }
        // The selector is applied only when configured. setBackground needs API 16 (JELLY_BEAN),
        // so older devices fall back to setBackgroundDrawable; the three field layouts below
        // repeat this split.
        if(protocolCheckBox != null && QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath() != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                protocolCheckBox.setBackground(QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath());
            } else {
                protocolCheckBox.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath());
            }
        }

        // These containers and icons are captured by the listeners below. Those listeners
        // dereference accountLayout, codeLayout, passwordLayout and showPwdImg directly, so the
        // layout must provide all of them.
        LinearLayout accountLayout = findViewById(R.id.acct_layout);
        LinearLayout codeLayout = findViewById(R.id.layout_input_code);
        LinearLayout passwordLayout = findViewById(R.id.layout_input_password);
        ImageView accountImg = findViewById(R.id.input_account_img);
        ImageView codeImg = findViewById(R.id.input_code_img);
        ImageView passwordImg = findViewById(R.id.input_password_img);
        ImageView showPwdImg = findViewById(R.id.iv_qc_show_pwd);
        if(accountLayout != null && QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath() != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                accountLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            } else {
                accountLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }
        }
        if(codeLayout != null && QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath() != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                codeLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            } else {
                codeLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }
        }
        if(passwordLayout != null && QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath() != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                passwordLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            } else {
                passwordLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
            }
        }
        if(accountImg != null && QCSdkUIConfigUtil.getQcSdkEdtPhoneImgPath() != null) {
            accountImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPhoneImgPath());
        }
        if(codeImg != null && QCSdkUIConfigUtil.getQcSdkEdtCodeImgPath() != null) {
            codeImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtCodeImgPath());
        }
        if(passwordImg != null && QCSdkUIConfigUtil.getQcSdkEdtPasswordImgPath() != null) {
            passwordImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPasswordImgPath());
        }

        // Tapping anywhere on the agreement row toggles the box through onClickCheckBox.
        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCheckBox(v);
            }
        });

        // Bind mode relabels the submit button and the title; register mode keeps the layout's own
        // text.
        if (mode == 1) {
            submitButton.setText(R.string.qc_sdk_bind);
            TextView title = findViewById(R.id.title);
            title.setText(R.string.qc_sdk_bind_account);
        }

        // One watcher is shared by all three fields. Only afterTextChanged acts, recomputing the
        // submit button state after every edit.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButtonState();
            }
        };

        accountInput.addTextChangedListener(textWatcher);
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Marks the field's container selected while it has focus, so a selector
                // background can highlight it.
                accountLayout.setSelected(hasFocus);

                // On focus, hands a view lying below the field to the inherited
                // installKeyboardScroll helper with an offset. The account and code fields pass
                // passwordLayout; the password field passes submitButton.
                if(hasFocus && passwordLayout != null) {
                    installKeyboardScroll(passwordLayout, 0);
                }
            }
        });

        securityCodeInput.addTextChangedListener(textWatcher);
        securityCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                codeLayout.setSelected(hasFocus);

                if(hasFocus && passwordLayout != null) {
                    installKeyboardScroll(passwordLayout, 15);
                }
            }
        });

        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // setSelected on a layout is passed on to its child views. If the eye icon sits
                // inside passwordLayout, its show-password state would otherwise follow focus, so
                // it is saved first and restored afterwards.
                boolean bShow = showPwdImg.isSelected();
                passwordLayout.setSelected(hasFocus);
                showPwdImg.setSelected(bShow);

                if(hasFocus && submitButton != null) {
                    installKeyboardScroll(submitButton, 30);
                }
            }
        });

        if(showPwdImg != null && QCSdkUIConfigUtil.getQcSdkEdtPwdHideShowSelectorImgPath() != null) {
            showPwdImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPwdHideShowSelectorImgPath());
        }
        // The icon's selected state records whether the password is shown. While unselected the
        // text is masked, so a tap switches to HideReturnsTransformationMethod (plain text) and
        // selects the icon; a second tap masks the text again.
        showPwdImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bShow = showPwdImg.isSelected();
                TransformationMethod method = !bShow
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance();
                passwordInput.setTransformationMethod(method);
                // Changing the transformation can move the cursor, so it is put back at the end of
                // the text.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                showPwdImg.setSelected(!bShow);
            }
        });

        // Sets the initial state, which is disabled while the fields start empty.
        updateSubmitButtonState();
    }

    /* 开始倒计时  */
    private void startCountdown() {
        // Relabels the code button with the fetch-code string and starts a countdown of 60 through
        // SmsCountdownButton.
        countdownHelper.startCountdown(getString(R.string.qc_sdk_login_fetch_code), 60);
    }

    /* 更新确定按钮状态  */
    private void updateSubmitButtonState() {
        // The button is enabled only when all three fields are non-empty. The agreement box and
        // the input formats play no part here; submitRegistration checks them.
        boolean canEnableButton = !TextUtils.isEmpty(accountInput.getText()) &&
                !TextUtils.isEmpty(securityCodeInput.getText()) &&
                !TextUtils.isEmpty(passwordInput.getText());

        submitButton.setEnabled(canEnableButton);
    }

    // 校验输入并提交注册或绑定；未勾选协议时先弹出协议确认框
    public void submitRegistration(Activity activity, View v, boolean checkFastClick)
    {
        // checkFastClick is false only on the retry from SubmitRetryRunnable, so that call skips
        // the fast-click guard.
        if (checkFastClick && (ActivityUtil.isFastClick(0)))
        {
            return;
        }

        // 隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
        {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // 判断协议是否勾选
        if((protocolCheckBox != null) && !protocolCheckBox.isChecked())
        {
            // With the box unchecked, nothing is validated. The privacy dialog gets the agreement
            // text, a transparent color and a UiDispatchRunnable holding this dialog, the caller
            // activity and the view. That runnable later flips the box and calls this method
            // again.
            ToastUtil.showPrivacyDialog(activity, AgreementTextUtil.buildAgreementText(activity),
                    getResources().getColor(android.R.color.transparent),
                    new UiDispatchRunnable(this, activity, v));
        } else
        {
            // 判断输入框是否合法
            String account = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            String code = securityCodeInput.getText().toString();
            // An optional leading plus followed by one or more digits. For example, "+123456" and
            // "123456" pass, while "123 456" and a lone "+" fail. The same pattern is used for the
            // code request and the preset account.
            final Pattern phonePattern = Pattern.compile("^\\+{0,1}[0-9]+$");
            if (!TextUtils.isEmpty(account) && phonePattern.matcher(account).matches())
            {
                // Accepts 6 to 20 characters, each a letter, a digit or one of _ / + ! @ # : { } |
                // % ; ^ & * -. For example, "abc12" fails on length and "abc 123" fails on the
                // space, while "abc_123" passes.
                final Pattern passwordPattern = Pattern.compile("^[0-9A-Za-z_/+!@#:\\{\\}\\|\\%;\\^\\&\\*-]{6,20}$");
                if (!TextUtils.isEmpty(password) && passwordPattern.matcher(password).matches())
                {
                    final Pattern codePattern = Pattern.compile("^\\d{6}$");
                    if (!TextUtils.isEmpty(code) && codePattern.matcher(code).matches())
                    {
                        // 解析验证码
                        int codeNum;
                        try
                        {
                            // The six-digit check keeps the value within 0..999999, and leading
                            // zeros are dropped, so "012345" is sent as 12345.
                            codeNum = Integer.valueOf(code);
                        } catch(Exception e)
                        {
                            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_code));
                            return;
                        }

                        // Bind mode passes the session's pending task as the origin type when
                        // there is one, and GuestBind otherwise. Register mode passes RegisterAcct
                        // as its own origin; both build the same params.
                        if (mode == 1)
                        {
                            RegisterAccountTask.RegisterAccountParams registerParams = new RegisterAccountTask.RegisterAccountParams();
                            registerParams.account = account;
                            registerParams.password = password;
                            registerParams.code = codeNum;
                            TaskType originType = UserSession.getInstance().getPendingTask();
                            if (originType != TaskType.None)
                            {
                                TaskDispatcher.getInstance().dispatch(activity, TaskType.RegisterAcct, registerParams, originType);
                            } else
                            {
                                TaskDispatcher.getInstance().dispatch(activity, TaskType.RegisterAcct, registerParams, TaskType.GuestBind);
                            }
                        } else
                        {
                            RegisterAccountTask.RegisterAccountParams registerParams = new RegisterAccountTask.RegisterAccountParams();
                            registerParams.account = account;
                            registerParams.password = password;
                            registerParams.code = codeNum;
                            TaskDispatcher.getInstance().dispatch(activity, TaskType.RegisterAcct, registerParams, TaskType.RegisterAcct);
                        }
                    } else
                    {
                        // Checks run in field order: phone, then password, then code. Only the
                        // first failure is reported, with a toast for the code and a dialog for
                        // the phone or password.
                        QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_code));
                    }
                } else
                {
                    QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_pwd));
                }
            } else
            {
                QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_phone));
            }
        }
    }

    /**
     * @hide
     * @description onActivityResult回调函数.
     * @param requestCode 请求码
     * @param resultCode 返回码，比如返回标准值Activity.RESULT_OK
     * @param data 保存返回数据等信息
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * @public
     * @description 响应用户点击协议复选框事件.
     * @param v 被单击的view
     *
     */
	public void onClickCheckBox(View v)
    {
        // Toggles the box, then recomputes the button from the three fields the same way
        // updateSubmitButtonState does. The box state itself never decides whether the button is
        // enabled.
        protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
        boolean canEnableButton = !TextUtils.isEmpty(accountInput.getText()) &&
                !TextUtils.isEmpty(securityCodeInput.getText()) &&
                !TextUtils.isEmpty(passwordInput.getText());

        submitButton.setEnabled(canEnableButton);
    }

    /**
     * @public
     * @description 响应用户点击获取安全码事件.
     * @param v 被单击的view
     *
     */
	public void onClickRequestSecurityCodeButton(View v)
    {
        // 判断是否是快速操作
        if (ActivityUtil.isFastClick(2))
        {
            return;
        }

        // An empty field gets a toast and a malformed number gets a dialog. Only a number matching
        // the submit-time phone pattern is sent.
        String phoneNumber = accountInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_login_input_phone_number));
            return;
        }

        final Pattern phonePattern = Pattern.compile("^\\+{0,1}[0-9]+$");
        if (!phonePattern.matcher(phoneNumber).matches())
        {
            QCPlatformEx.getInstance().dialogToMessage(this, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_phone));
            return;
        }

        sendVerificationCode(phoneNumber);
    }

    /**
     * @public
     * @description 响应用户点击完成事件.
     * @param v 被单击的view
     *
     */
	public void onClickSubmitButton(View v)
    {
        submitRegistration(this, v, true);
    }

    /**
     * @hide
     * @description 重载实现，响应配置改变，主要方向转换.
     * @param newConfig 配置参数
     *
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        QCLog.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * @hide
     * @description 创建时响应的消息处理函数.
     * @param savedInstanceState 保存实例的状态.
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        QCLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls depend on it.
        setContentView(R.layout.qcsdk_activity_register);
        handleIntent(getIntent());
        // Registered with ActivityUtil here and removed again in onDestroy.
        ActivityUtil.addActivity(this);

        Intent intent = getIntent();
        // Read before initViews, which picks the bind texts from it. A missing extra gives 0,
        // which means register.
        this.mode = intent.getIntExtra("mode", 0);

        // 初始化数据
        this.initViews();

        // In bind mode, a preset account from the "acct" extra fills the field, which also fires
        // the text watcher. A well-formed number then triggers an SMS request at once, without the
        // fast-click guard.
        if (this.mode == 1)
        {
            String presetAccount = intent.getStringExtra("acct");
            if (presetAccount != null)
            {
                this.accountInput.setText(presetAccount);

                final Pattern phonePattern = Pattern.compile("^\\+{0,1}[0-9]+$");
                if (phonePattern.matcher(presetAccount).matches())
                {
					sendVerificationCode(presetAccount);
                }
            }
        }
    }

    /**
     * @hide
     * @description 销毁时响应的消息处理函数.
     *
     */
    @Override
    protected void onDestroy()
    {
        QCLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Removed after super.onDestroy, pairing with the addActivity call in onCreate.
        ActivityUtil.removeActivity(this);
    }

    /**
     * @hide
     * @description 重载实现，页面暂停时响应的消息处理函数.
     *
     */
    @Override
    protected void onPause()
    {
        QCLog.d(TAG, "onPause");
        super.onPause();
    }

    /**
     * @hide
     * @description 重载实现，返回到当前页面时响应的消息处理函数.
     *
     */
    @Override
    protected void onResume()
    {
        QCLog.d(TAG, "onResume");
        super.onResume();
    }
}
