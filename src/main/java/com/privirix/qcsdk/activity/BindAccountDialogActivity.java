/*
 * Collects a phone number and password in a dialog-style screen and hands them to TaskDispatcher
 * as a GuestBind task. onCreate inflates the layout, finds the fields and prefills the account
 * from the "acct" extra. It then styles the views and attaches a shared TextWatcher that keeps the
 * submit button enabled only while both fields hold text. onClickSubmitButton checks the input
 * against phone and password patterns before dispatching. The forget-password button opens
 * ChangePasswordDialogActivity in bind mode, and the activity registers itself with ActivityUtil
 * in onCreate and removes itself in onDestroy.
 */
package com.privirix.qcsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.login.BaseTask.TaskType;
import com.privirix.qcsdk.login.BindAccountTask;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;

import java.util.regex.Pattern;

public class BindAccountDialogActivity extends QCBaseActivity {
    private static final String logTag = BindAccountDialogActivity.class.getSimpleName();

    /**
     * Set by bindAccountViews; updateSubmitEnabled and the submit handler read these without null
     * checks, so the layout must contain them before any text or click event arrives.
     */
    private EditText accountEdit = null;
    private EditText passwordEdit = null;
    private Button submitButton = null;

    /**
     * Opens the change-password screen with isPwdBind set to true, which makes
     * ChangePasswordDialogActivity dispatch with the bind-style last argument (pending task or
     * GuestBind) instead of ChangePassword. Taps flagged by ActivityUtil.isFastClick are dropped.
     */
    public void onClickForgetPasswordBtn(View targetInfo) {
        if (ActivityUtil.isFastClick(1)) {
            return;
        }

        Intent targetIntent = new Intent(this, ChangePasswordDialogActivity.class);
        targetIntent.putExtra("isPwdBind", true);
        targetIntent.putExtra("isBackState", true);
        ActivityUtil.startBaseActivityWithoutSlide(this, targetIntent, 0);
    }

    /**
     * Enables submit only when both fields are non-empty; whitespace counts as text here, so an
     * account of two spaces enables the button, and the submit handler then trims it to "" and
     * rejects it by pattern.
     */
    private void updateSubmitEnabled() {
        boolean haveInputAcc = !TextUtils.isEmpty(accountEdit.getText());
        boolean havePwd = !TextUtils.isEmpty(passwordEdit.getText());
        boolean submitEnabled = (haveInputAcc && havePwd);

        submitButton.setEnabled(submitEnabled);
    }

    public void onClickSubmitButton(View targetInfo) {
        if(ActivityUtil.isFastClick(0)){
            return;
        }
        // Hides the keyboard using the clicked view's window token before any message is shown.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(targetInfo.getWindowToken(), 0);
        }

        String accountName = accountEdit.getText().toString();
        String accountPwd = passwordEdit.getText().toString();

        // Empty fields get a toast, while fields that fail the patterns below get a dialog.
        if (TextUtils.isEmpty(accountName)) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_login_input_phone_number));
            return;
        }

        if (TextUtils.isEmpty(accountPwd)) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_login_input_password));
            return;
        }

        // Only the account is trimmed, and only after the empty check; the password is sent
        // exactly as typed, so a space in it fails the pattern below.
        accountName = accountName.trim();
        // Accepts an optional single leading plus followed by at least one digit: "+12345" and
        // "12345" pass, "12-345" and "++1" fail.
        if (!Pattern.matches("^\\+{0,1}[0-9]+$", accountName)) {
            QCPlatformEx.getInstance().dialogToMessage(this, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_phone));
            return;
        }

        // Allows 6 to 20 characters drawn from letters, digits and _/+!@#:{}|%;^&*-; "abc12" is
        // too short and "abc 123" fails on the space.
        if (!Pattern.matches("^[0-9A-Za-z_/+!@#:\\{\\}\\|\\%;\\^\\&\\*-]{6,20}$", accountPwd)) {
            QCPlatformEx.getInstance().dialogToMessage(this, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_pwd));
            return;
        }

        BindAccountTask.BindAccountParams bindAccountParams = new BindAccountTask.BindAccountParams();
        bindAccountParams.account = accountName;
        bindAccountParams.password = accountPwd;
        bindAccountParams.showLoading = true;

        // The first task argument is always GuestBind; the last argument is the session's pending
        // task, falling back to GuestBind when UserSession reports TaskType.None.
        TaskType loginType = UserSession.getInstance().getPendingTask();
        if (loginType != TaskType.None) {
            TaskDispatcher.getInstance().dispatch(this, TaskType.GuestBind, bindAccountParams, loginType);
        } else {
            TaskDispatcher.getInstance().dispatch(this, TaskType.GuestBind, bindAccountParams, TaskType.GuestBind);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcsdk_activity_bind_login);
        // bindAccountViews must run after setContentView, and applyThemeStyles needs the fields it
        // sets.
        handleIntent(getIntent());
        bindAccountViews();
        ActivityUtil.addActivity(this);
        // The account is prefilled before applyThemeStyles attaches the TextWatcher, so no watcher
        // fires here; the updateSubmitEnabled call at the end of applyThemeStyles picks up the
        // prefilled text.
        String accFromIntent = this.getIntent().getStringExtra("acct");
        if (!TextUtils.isEmpty(accFromIntent)) {
            accountEdit.setText(accFromIntent);
        }
        applyThemeStyles();

    }
    /**
     * Calls the base bindViews first, then caches the three views this screen reads later.
     */
    private void bindAccountViews() {
        bindViews();
        accountEdit = (EditText) findViewById(R.id.input_account);
        passwordEdit = (EditText) findViewById(R.id.input_password);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }
    /**
     * Applies colors and drawables from QCSdkUIConfigUtil, each only when both the view and the
     * configured value are non-null, then wires the text and focus listeners.
     */
    private void applyThemeStyles() {
        adjustDialogLayout(90,0);
        if (accountEdit != null) {
            accountEdit.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            accountEdit.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }
        if (passwordEdit != null) {
            passwordEdit.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
            passwordEdit.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
        }

        {
            final LinearLayout accountLayout = findViewById(R.id.acct_layout);
            final LinearLayout passwordLayout = findViewById(R.id.layout_input_password);
            ImageView accountImg = findViewById(R.id.input_account_img);
            ImageView passwordImg= findViewById(R.id.input_password_img);
            Button chgPwdBtn = findViewById(R.id.btn_chg_pwd);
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
            if(passwordImg != null){
                if(null != QCSdkUIConfigUtil.getQcSdkEdtPasswordImgPath()){
                    passwordImg.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPasswordImgPath());
                }
            }
            if(null != chgPwdBtn){
                chgPwdBtn.setTextColor(QCSdkUIConfigUtil.getQcSdkSmallBtnTextColor());
            }
            // One watcher serves both fields; only afterTextChanged acts, recomputing the submit
            // state after every edit.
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
            // Mirrors focus into the row's selected state and, on gaining focus, passes the submit
            // button to installKeyboardScroll; the password field passes 75 as the second argument
            // where this one passes 0.
            accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    accountLayout.setSelected(hasFocus);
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
                    passwordLayout.setSelected(hasFocus);
                    if (hasFocus) {
                        if (null != submitButton) {
                            installKeyboardScroll(submitButton, 75);
                        }
                    }
                }
            });
            // Sets the initial button state, covering any account text prefilled from the intent.
            updateSubmitEnabled();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the ActivityUtil.addActivity call made in onCreate.
        ActivityUtil.removeActivity(this);
    }
}
