/*
 * Resets a password through an SMS code: the user enters a phone number, requests a code, then
 * submits the number, a six-digit code and a new password as a ChangePassword task. onCreate reads
 * the isPwdBind extra into pwdBindMode and finds the views. applyThemeStyles then styles them and
 * attaches a shared TextWatcher that enables submit only when all three fields hold text. The
 * request-code button sends the number through AccountManager.sendSmsCode and may start a
 * countdown on that button, while pwdBindMode decides which task type goes as the dispatcher's
 * last argument. A result with RC_ReLogin logs out and finishes every activity from the top.
 */
package com.privirix.qcsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.login.BaseTask.TaskType;
import com.privirix.qcsdk.login.ChangePasswordTask;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePasswordDialogActivity extends QCBaseActivity {
    private static final String logTag = ChangePasswordDialogActivity.class.getSimpleName();

    /**
     * Assigned in bindChangePasswordViews and read without null checks by updateSubmitEnabled, the
     * submit handler and the listeners.
     */
    private EditText accountEdit = null;
    private EditText securityCodeEdit = null;
    private EditText passwordEdit = null;
    /**
     * Its selected state records whether the password is shown in plain text; the click listener
     * and the password focus listener both depend on it.
     */
    private ImageView showPasswordToggle;

    /**
     * Comes from the "isPwdBind" extra, which BindAccountDialogActivity sets to true; when set,
     * submit dispatches with the bind-style last argument instead of ChangePassword.
     */
    private boolean pwdBindMode = false;
    /**
     * The helper's button is assigned in bindChangePasswordViews. It must be set before
     * startCodeCountdown runs.
     */
    private com.privirix.qcsdk.misc.SmsCountdownButton countdownHelper = new com.privirix.qcsdk.misc.SmsCountdownButton();
    private Button submitButton = null;

    /**
     * Requires all three fields to be non-empty; the submit handler checks their formats
     * afterwards.
     */
    private void updateSubmitEnabled() {
        boolean haveInputAcc = !TextUtils.isEmpty(accountEdit.getText());
        boolean haveInputCode = !TextUtils.isEmpty(securityCodeEdit.getText());
        boolean havePwd = !TextUtils.isEmpty(passwordEdit.getText());
        boolean submitEnabled = (haveInputAcc && haveInputCode && havePwd);

        submitButton.setEnabled(submitEnabled);
    }

    private void startCodeCountdown() {
        // Passes the fetch-code label and a count of 60 to the helper.
        countdownHelper.startCountdown(getString(R.string.qc_sdk_login_fetch_code), 60);
    }

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RC_ReLogin is handled and resultCode is not checked; the logout callback finishes
        // all activities from the top whatever object it receives.
        if (requestCode == SDKPubConst.RC_ReLogin) {
            AccountManager.getInstance().logoutWithCallback(this, new AsyncCallback<JSONObject>() {
                @Override
                public void execute(JSONObject errorInfo) {
                    ActivityUtil.finishAllActivitiesFromTop();
                }
            });
        }
    }

    /**
     * On configuration changed.
     *
     * @param newConfig the new config
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On click request security code button.
     *
     * @param targetInfo the target info
     */
    public void onClickRequestSecurityCodeButton(View targetInfo) {
        // Checks only the phone number; taps flagged by isFastClick are dropped. Unlike the bind
        // screen, the number is not trimmed, so " 12345" fails the pattern.
        if (ActivityUtil.isFastClick(2)) {
            return;
        }

        String accountName = accountEdit.getText().toString();
        if (TextUtils.isEmpty(accountName)) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_login_input_phone_number));
            return;
        }

        if (!Pattern.matches("^\\+{0,1}[0-9]+$", accountName)) {
            QCPlatformEx.getInstance().dialogToMessage(this, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_phone));
            return;
        }

        // Sends the number with the type string "password"; the countdown starts only when the
        // callback's argument is non-null.
        AccountManager.getInstance().sendSmsCode(this, accountName, "password", new AsyncCallback<JSONObject>() {
            @Override
            public void execute(JSONObject errorInfo) {
                if (null != errorInfo) {
                    startCodeCountdown();
                }
            }
        });
    }

    /**
     * On click submit button.
     *
     * @param targetInfo the target info
     */
    public void onClickSubmitButton(View targetInfo) {
        if (ActivityUtil.isFastClick(0)) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(targetInfo.getWindowToken(), 0);
        }

        String accountName = accountEdit.getText().toString();
        String secCode = securityCodeEdit.getText().toString();
        String accountPwd = passwordEdit.getText().toString();

        // Checks run in the order phone, password, code, and the first failure stops the submit:
        // phone and password problems open a dialog, a bad code shows a toast.
        if (TextUtils.isEmpty(accountName) || !Pattern.matches("^\\+{0,1}[0-9]+$", accountName)) {
            QCPlatformEx.getInstance().dialogToMessage(this, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_phone));
            return;
        }

        // Same 6 to 20 character set as the bind screen: "pass12" passes, "pass 12" fails.
        if (TextUtils.isEmpty(accountPwd) || !Pattern.matches("^[0-9A-Za-z_/+!@#:\\{\\}\\|\\%;\\^\\&\\*-]{6,20}$", accountPwd)) {
            QCPlatformEx.getInstance().dialogToMessage(this, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_pwd));
            return;
        }

        // The code must be exactly six digits: "123456" passes, while "12345" and "12345a" fail.
        if (TextUtils.isEmpty(secCode) || !Pattern.matches("^\\d{6}$", secCode)) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_code));
            return;
        } else {
            int smsCode;
            try {
                // Converts the checked code to the int that ChangePasswordParams.smsCode holds.
                smsCode = Integer.valueOf(secCode);
            } catch (Exception e) {
                QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_code));
                return;
            }

            ChangePasswordTask.ChangePasswordParams changePasswordParams = new ChangePasswordTask.ChangePasswordParams();
            changePasswordParams.account = accountName;
            changePasswordParams.password = accountPwd;
            changePasswordParams.smsCode = smsCode;

            // In bind mode the last argument follows the session's pending task, falling back to
            // GuestBind on TaskType.None as on the bind screen; otherwise it is ChangePassword.
            if (pwdBindMode) {
                TaskType loginType = UserSession.getInstance().getPendingTask();
                if (loginType != TaskType.None) {
                    TaskDispatcher.getInstance().dispatch(this, TaskType.ChangePassword, changePasswordParams, loginType);
                } else {
                    TaskDispatcher.getInstance().dispatch(this, TaskType.ChangePassword, changePasswordParams, TaskType.GuestBind);
                }
            } else {
                TaskDispatcher.getInstance().dispatch(this, TaskType.ChangePassword, changePasswordParams, TaskType.ChangePassword);
            }
        }

    }


    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcsdk_activity_chg_pwd);
        handleIntent(getIntent());
        // Defaults to false, so a launch without the extra takes the ChangePassword branch in
        // onClickSubmitButton.
        pwdBindMode = getIntent().getBooleanExtra("isPwdBind", false);
        // Views must be found before applyThemeStyles, which dereferences showPasswordToggle and
        // the edit fields directly.
        bindChangePasswordViews();
        applyThemeStyles();
        ActivityUtil.addActivity(this);
    }


    /**
     * On destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the ActivityUtil.addActivity call made in onCreate.
        ActivityUtil.removeActivity(this);
    }

    /**
     * Also hands the request-code button to countdownHelper, which startCodeCountdown relies on.
     */
    private void bindChangePasswordViews() {
        bindViews();
        accountEdit = (EditText) findViewById(R.id.input_account);
        securityCodeEdit = (EditText) findViewById(R.id.input_security_code);
        passwordEdit = (EditText) findViewById(R.id.input_password);
        countdownHelper.button = (Button) findViewById(R.id.btn_request_security_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        showPasswordToggle = (ImageView) findViewById(R.id.iv_qc_show_pwd);
    }

    private void applyThemeStyles() {

        adjustDialogLayout(60,0);
        // Only the request-code button is null-checked here; showPasswordToggle is used directly,
        // so the layout must contain iv_qc_show_pwd.
        if (null != countdownHelper.button) {
            countdownHelper.button.setTextColor(QCSdkUIConfigUtil.getQcSdkSmallBtnTextColor());
        }
        if (null != QCSdkUIConfigUtil.getQcSdkEdtPwdHideShowSelectorImgPath()) {
            showPasswordToggle.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPwdHideShowSelectorImgPath());
        }
        // Flips between plain and masked text: when the toggle is not selected, a click shows the
        // password and selects the toggle, and the next click masks it again. Moving the selection
        // to the end keeps the cursor after the last character once the transformation changes.
        showPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelect = showPasswordToggle.isSelected();
                passwordEdit.setTransformationMethod(!isSelect ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                showPasswordToggle.setSelected(!isSelect);
            }
        });

        if (accountEdit != null) {
            accountEdit.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            accountEdit.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }
        if (securityCodeEdit != null) {
            securityCodeEdit.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            securityCodeEdit.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }
        if (passwordEdit != null) {
            passwordEdit.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            passwordEdit.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }

        {
            final LinearLayout accountLayout = findViewById(R.id.acct_layout);
            final LinearLayout codeLayout = findViewById(R.id.layout_input_code);
            final LinearLayout passwordLayout = findViewById(R.id.layout_input_password);
            ImageView accountImg = findViewById(R.id.input_account_img);
            ImageView codeImg= findViewById(R.id.input_code_img);
            ImageView passwordImg= findViewById(R.id.input_password_img);

            if (accountLayout != null) {
                if (null != QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath()) {
                    // View.setBackground exists from API 16; older releases take the same drawable
                    // through setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        accountLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
                    } else {
                        accountLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
                    }
                }
            }
            if (codeLayout != null) {
                if (null != QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath()) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        codeLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
                    } else {
                        codeLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
                    }
                }
            }
            if (passwordLayout != null) {
                if (null != QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath()) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        passwordLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
                    } else {
                        passwordLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
                    }
                }
            }
            if(accountImg != null){
                if(null != QCSdkUIConfigUtil.getQcSdkEdtPhoneImgPath()){
                    accountImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPhoneImgPath());
                }
            }
            if(codeImg != null){
                if(null != QCSdkUIConfigUtil.getQcSdkEdtCodeImgPath()){
                    codeImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtCodeImgPath());
                }
            }
            if(passwordImg != null){
                if(null != QCSdkUIConfigUtil.getQcSdkEdtPasswordImgPath()){
                    passwordImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPasswordImgPath());
                }
            }
            // One watcher serves all three fields; only afterTextChanged acts, recomputing the
            // submit state after every edit.
            TextWatcher editWatcher = new TextWatcher() {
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
            accountEdit.addTextChangedListener(editWatcher);
            // Unlike the other two fields, the account field passes passwordLayout rather than the
            // submit button to installKeyboardScroll.
            accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    accountLayout.setSelected(hasFocus);
                    if (hasFocus) {
                        if (null != passwordLayout) {
                            installKeyboardScroll(passwordLayout, 0);
                        }
                    }
                }
            });
            securityCodeEdit.addTextChangedListener(editWatcher);
            securityCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    codeLayout.setSelected(hasFocus);
                    if (hasFocus) {
                        if (null != submitButton) {
                            installKeyboardScroll(submitButton, 0);

                        }
                    }
                }
            });
            passwordEdit.addTextChangedListener(editWatcher);
            passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // ViewGroup.setSelected passes the state down to child views, so the toggle's
                    // state is read first and put back; a toggle placed inside passwordLayout then
                    // keeps showing the password's visibility rather than the focus.
                    boolean isSelect = showPasswordToggle.isSelected();
                    passwordLayout.setSelected(hasFocus);
                    showPasswordToggle.setSelected(isSelect);
                    if (hasFocus) {
                        if (null != submitButton) {
                            // Passes 60 as the second argument, where the code field passes 0.
                            installKeyboardScroll(submitButton, 60);
                        }
                    }
                }
            });
            // Sets the initial submit state before any edit.
            updateSubmitEnabled();
        }
    }
}
