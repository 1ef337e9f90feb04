/*
 * Phone-number login dialog that accepts either a password or an SMS code, with a drop-down of
 * saved accounts and a privacy-agreement box. onCreate binds views in findViews, themes and wires
 * them in applyStyles, then sets the mode with switchLoginMode and prefills the first saved
 * account. loginMode is shared state: it decides which widgets show, which validation doLogin runs
 * and whether pwdLogin or codeLogin is called. The saved-account popup is built on first open,
 * reads its rows live from AccountManager through the adapter, and resizes or closes as entries
 * are deleted. An unchecked agreement box sends doLogin to a dialog whose accept action calls
 * doLogin again.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.SmsCountdownButton;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AgreementTextUtil;
import com.privirix.qcsdk.util.ToastUtil;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class NormalLoginDialogActivity extends QCBaseActivity {
	private final String className = getClass().getSimpleName();

	private int loginMode = 0; /* 0: password, 1: code. */
	/**
	 * Mirrors the selected state of showPwdButton; selected means the password is shown as plain
	 * text.
	 */
	private boolean pwdVisible;
	/**
	 * Row cap for the account popup: with more than this many saved accounts the popup is sized to
	 * 3.5 rows instead of one row per account.
	 */
	private final double maxPopupScale = 3;

	/**
	 * Created on the first open in onClickPopupAccountList and reused afterwards; null until then.
	 */
	private PopupWindow accountPopup;
	private LayoutInflater inflater;
	private AccountListAdapter accountAdapter;

	private EditText accountInput = null;
	private EditText passwordInput = null;
	private ImageView accountSpinner = null;
	/**
	 * Its button field is assigned in findViews, and switchLoginMode and applyStyles dereference
	 * it, so both must run after findViews.
	 */
	private SmsCountdownButton countdownHelper = new SmsCountdownButton();
	private LinearLayout accountLayout = null, codeLayout = null, pwdLayout = null;
	private Button submitButton = null;
	private RelativeLayout protocolLayout = null;
	/**
	 * Package-private so ProtocolAgreeUiTask can flip it after the agreement dialog is accepted.
	 */
	CheckBox protocolCheckBox = null;
	private ImageView showPwdButton = null;


    /**
     * Link span for the agreement text that draws without underline in the configured privacy
     * colour and, on tap, opens the platform service chat rather than following a URL.
     */
    private class URLSpanNoUnderline extends URLSpan {
    	NormalLoginDialogActivity activity;

        protected URLSpanNoUnderline() {
			// No URL is given because onClick is overridden and never opens one.
			super((String) null);
		}

        @Override
        public void onClick(View widget) {
        	QCPlatformEx.getInstance().openServiceChat(activity);
        }

        @Override   
        public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(QCSdkUIConfigUtil.getQcSdkAppPrivacyCLAUSE_COLOR());
        }
}  
 
	/**
	 * Puts the widgets into password mode (0) or code mode (1): the active tab is disabled and
	 * bolded with its underline shown, the secret field's input type, hint and icon change, and
	 * the field is cleared so a password never carries over as a code or back. Any other value
	 * leaves the views as they are but is still stored in loginMode.
	 */
	private void switchLoginMode(int mode) {
		ImageView iconInput = (ImageView) findViewById(R.id.icon_input1);

		if (mode == 0) {
			findViewById(R.id.btn_switch_code_login).setEnabled(true);
			((Button) findViewById(R.id.btn_switch_code_login)).setTypeface(null, Typeface.NORMAL);
			findViewById(R.id.under_line_code_login).setVisibility(View.INVISIBLE);

			findViewById(R.id.btn_switch_pwd_login).setEnabled(false);
			((Button)findViewById(R.id.btn_switch_pwd_login)).setTypeface(null, Typeface.BOLD);
			findViewById(R.id.under_line_pwd_login).setVisibility(View.VISIBLE);

			passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			passwordInput.setHint(R.string.qc_sdk_login_input_password);
			passwordInput.setText("");
			// Transparent backgrounds on both fields; mode switches, focus gains and text changes
			// all reset them the same way.
			passwordInput.setBackgroundDrawable(new ColorDrawable(0x00));
			accountInput.setBackgroundDrawable(new ColorDrawable(0x00));

			iconInput.setImageDrawable(CtxUtil.getDrawable(R.drawable.qcsdk_img_secure));
			accountSpinner.setVisibility(View.VISIBLE);
			showPwdButton.setVisibility(View.VISIBLE);
			// The SMS request button belongs to code mode, while the show-password toggle,
			// saved-account spinner and change-password link belong to password mode.
			countdownHelper.button.setVisibility(View.GONE);
			findViewById(R.id.btn_chg_pwd).setVisibility(View.VISIBLE);
			inputButtonLayout.setVisibility(View.VISIBLE);
		} else if (1 == mode) {
			findViewById(R.id.btn_switch_code_login).setEnabled(false);
			((Button)findViewById(R.id.btn_switch_code_login)).setTypeface(null, Typeface.BOLD);
			findViewById(R.id.under_line_code_login).setVisibility(View.VISIBLE);

			findViewById(R.id.btn_switch_pwd_login).setEnabled(true);
			((Button) findViewById(R.id.btn_switch_pwd_login)).setTypeface(null, Typeface.NORMAL);
			findViewById(R.id.under_line_pwd_login).setVisibility(View.INVISIBLE);

			// Numeric keyboard for the six-digit code that doLogin checks.
			passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			passwordInput.setHint(R.string.qc_sdk_login_input_code);
			passwordInput.setText("");
			passwordInput.setBackgroundDrawable(new ColorDrawable(0x00));
			accountInput.setBackgroundDrawable(new ColorDrawable(0x00));

			iconInput.setImageDrawable(CtxUtil.getDrawable(R.drawable.qcsdk_img_guard));
			accountSpinner.setVisibility(View.GONE);
			showPwdButton.setVisibility(View.GONE);
			countdownHelper.button.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_chg_pwd).setVisibility(View.GONE);
			inputButtonLayout.setVisibility(View.GONE);
		}

		loginMode = mode;
	}

	/**
	 * Themes and wires the views bound by findViews, so it must run after it: protocolLayout,
	 * showPwdButton, accountInput, passwordInput, accountLayout and codeLayout are used below
	 * without null checks. Each optional asset from QCSdkUIConfigUtil is applied only when it is
	 * non-null, leaving the layout default otherwise.
	 */
	private void applyStyles() {
		// The bottom widget shows unless the launching intent passes serviceEnabled=false.
		boolean serviceEnabled = getIntent().getBooleanExtra("serviceEnabled", true);
		bottomWidget.setVisibility(serviceEnabled ? View.VISIBLE : View.GONE);

		adjustDialogLayout(60, 0);

		if (countdownHelper.button != null) {
			countdownHelper.button.setTextColor(QCSdkUIConfigUtil.getQcSdkSmallBtnTextColor());
		}
		if(protocolCheckBox != null && QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath() != null) {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				protocolCheckBox.setBackground(QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath());
			} else {
				protocolCheckBox.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath());
			}
		}
		if(showPwdButton != null && QCSdkUIConfigUtil.getQcSdkEdtPwdHideShowSelectorImgPath() != null) {
			showPwdButton.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPwdHideShowSelectorImgPath());
		}

		if (accountInput != null) {
			accountInput.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
			accountInput.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());
		}
		if (passwordInput != null) {
			passwordInput.setTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextColor());
			passwordInput.setHintTextColor(QCSdkUIConfigUtil.getQcSdkEdtTextHintColor());	
		}

		ImageView iconInput0 = (ImageView) findViewById(R.id.icon_input0);
		ImageView iconInput1 = (ImageView) findViewById(R.id.icon_input1);

		TextView btnSubmit21 = (TextView)findViewById(R.id.btn_submit21);
		TextView btnSubmit2 =  (TextView)findViewById(R.id.btn_submit2);
		TextView btnChgPwd =  (TextView)findViewById(R.id.btn_chg_pwd);
		if(btnSubmit21!=null) {
			btnSubmit21.setTextColor(QCSdkUIConfigUtil.getQcSdkTextLightColor());
		}
        if(btnSubmit2!=null) {
        	btnSubmit2.setTextColor(QCSdkUIConfigUtil.getQcSdkSmallBtnTextColor());
		}
        if(btnChgPwd!=null) {
        	btnChgPwd.setTextColor(QCSdkUIConfigUtil.getQcSdkSmallBtnTextColor());
		}
		if(accountSpinner!=null && QCSdkUIConfigUtil.getQcSdkAccountHistorySelectorImgPath() != null) {
			accountSpinner.setImageDrawable(QCSdkUIConfigUtil.getQcSdkAccountHistorySelectorImgPath());
		}

		if(accountLayout != null && QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath() != null){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				accountLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
			} else {
				accountLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
			}
		}
		if(codeLayout != null && QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath() != null){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				codeLayout.setBackground(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
			} else {
				codeLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkEdtBackgroundPath());
			}
		}
		if((iconInput0!=null)&& (QCSdkUIConfigUtil.getQcSdkEdtPhoneImgPath()!=null)) {
			iconInput0.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPhoneImgPath());
		}
		if((iconInput1!=null)&& (QCSdkUIConfigUtil.getQcSdkEdtPasswordImgPath()!=null)) {
            iconInput1.setImageDrawable(QCSdkUIConfigUtil.getQcSdkEdtPasswordImgPath());
		}

		// Starts with the password tab active; the switchLoginMode call that onCreate makes
		// afterwards sets the real tab state.
		Button btnSwitchPwdLogin = (Button)findViewById(R.id.btn_switch_pwd_login);
		btnSwitchPwdLogin.setEnabled(false);
		btnSwitchPwdLogin.setTypeface(null, Typeface.BOLD);
		btnSwitchPwdLogin.setTextColor(QCSdkUIConfigUtil.getQcSdkNormalLogPwdCodeSelectorTextColor());
		
		Button btnSwitchCodeLogin = (Button)findViewById(R.id.btn_switch_code_login);
		btnSwitchCodeLogin.setEnabled(true);
		btnSwitchCodeLogin.setTypeface(null, Typeface.NORMAL);
		btnSwitchCodeLogin.setTextColor(QCSdkUIConfigUtil.getQcSdkNormalLogPwdCodeSelectorTextColor());

		final View underLinePwdLogin = findViewById(R.id.under_line_pwd_login);
		final View underLineCodeLogin = findViewById(R.id.under_line_code_login);

		if(underLinePwdLogin != null && QCSdkUIConfigUtil.getQcSdkNormalLogLineBackgroundPath() != null){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				underLinePwdLogin.setBackground(QCSdkUIConfigUtil.getQcSdkNormalLogLineBackgroundPath());
			} else {
				underLinePwdLogin.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkNormalLogLineBackgroundPath());
			}
		}
		if(underLineCodeLogin != null && QCSdkUIConfigUtil.getQcSdkNormalLogLineBackgroundPath() != null){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				underLineCodeLogin.setBackground(QCSdkUIConfigUtil.getQcSdkNormalLogLineBackgroundPath());
			} else {
				underLineCodeLogin.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkNormalLogLineBackgroundPath());
			}
		}

		protocolLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickCheckBox(v);
			}
		});

		// The button's selected state decides visibility: unselected means masked, so a tap shows
		// plain text and selects it, and the next tap masks and deselects it.
		showPwdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwdVisible = showPwdButton.isSelected();
				if (!pwdVisible) {
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Puts the cursor back at the end of the text after the transformation method
				// changes.
				passwordInput.setSelection(passwordInput.getText().toString().length());
				showPwdButton.setSelected(!pwdVisible);
			}
		});

		// If a popup already exists, its divider is reapplied and it is closed so it reopens
		// fresh.
		if (accountPopup != null) {
			/* reset popup. */
			ListView contentList = (ListView) accountPopup.getContentView();
			// Context.getDrawable exists from API 21; older levels go through Resources.
			contentList.setDivider(Build.VERSION.SDK_INT >= 21 ?
				getDrawable(R.drawable.qcsdk_acct_listview_divider) :
				getResources().getDrawable(R.drawable.qcsdk_acct_listview_divider));

			accountPopup.dismiss();
		}

		final View bottomView = findViewById(R.id.view_bottom);

		// Shared by both inputs so the submit button is re-evaluated after every edit to either
		// field.
		TextWatcher tw = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateSubmitEnabled();
			}
		};

		accountInput.addTextChangedListener(tw);
		accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					accountInput.setBackgroundDrawable(new ColorDrawable(0x00));
					if (protocolLayout != null) {
						// The account field registers keyboard scrolling against the agreement row
						// with 15, while the password field below uses the bottom view with 0.
						installKeyboardScroll(protocolLayout, 15);
					}
				}
				accountLayout.setSelected(hasFocus);
				// With no saved accounts there is no popup for the spinner to reflect, so it is
				// kept unselected.
				if (AccountManager.getInstance().getAccountCount() == 0){
					accountSpinner.setSelected(false);
				}
			}
		});
		passwordInput.addTextChangedListener(tw);
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordInput.setBackgroundDrawable(new ColorDrawable(0x00));
					if (bottomView != null) {
						installKeyboardScroll(bottomView, 0);
					}
				}
				// Reading and re-setting the selected state leaves the show-password toggle
				// unchanged while the code layout's highlight follows focus.
				pwdVisible = showPwdButton.isSelected();
				codeLayout.setSelected(hasFocus);
				showPwdButton.setSelected(pwdVisible);
			}
		}); 

		// Sets the initial submit state from any text already in the fields.
		updateSubmitEnabled();
	}

	/**
	 * Binds every view field, with bindViews run first. In code-only configuration the
	 * password-login section is hidden so the user cannot switch to password mode.
	 */
	private void findViews() {
		bindViews();

		pwdLayout = (LinearLayout) findViewById(R.id.pwd_login_layout);
		if(ConfigManager.getSettings().isCodeLoginOnly()) {
			pwdLayout.setVisibility(View.GONE);
		} else {
			pwdLayout.setVisibility(View.VISIBLE);
		}
		
		accountInput = (EditText) findViewById(R.id.input_account);
		passwordInput = (EditText) findViewById(R.id.input_secure);
		accountSpinner = (ImageView) findViewById(R.id.account_spinner);
		countdownHelper.button = (Button) findViewById(R.id.btn_request_security_code);
		accountLayout = (LinearLayout) findViewById(R.id.acct_layout);
		codeLayout = (LinearLayout) findViewById(R.id.layout_input_code);
		submitButton = (Button) findViewById(R.id.btn_submit);

		protocolLayout = (RelativeLayout) findViewById(R.id.layout_check_box_protocol);
		protocolCheckBox = (CheckBox) findViewById(R.id.check_box_protocol);
		// An empty drawable replaces the default check mark, so the box's look comes only from the
		// background set in applyStyles.
		protocolCheckBox.setButtonDrawable(new ColorDrawable());
		showPwdButton = (ImageView) findViewById(R.id.iv_qc_show_pwd);

		inputButtonLayout = (RelativeLayout) findViewById(R.id.login_layout_bottom);
	}

	/* internal methods. */
	private void updatePopupHeight() {
		// Resizes the open popup after a deletion, or dismisses it once no accounts remain. Height
		// is rows times the account field's height, with rows capped at maxPopupScale + 0.5: 2
		// accounts at 100 px give 200 px, while 5 accounts give 3.5 × 100 = 350 px, so half a row
		// shows below the third.
		double rows;

		if (AccountManager.getInstance().getAccountCount() == 0) {
			accountPopup.dismiss();
			return;
		}

		rows = AccountManager.getInstance().getAccountCount();
		rows = (rows > maxPopupScale) ? (maxPopupScale + 0.5) : rows;
		accountPopup.update(accountLayout.getWidth(), (int)(rows * accountInput.getHeight()));
	}

	/**
	 * Enables submit only when both the account and the secret field hold text; whitespace counts
	 * as text here, and format is checked later in doLogin. Also resets both field backgrounds to
	 * transparent.
	 */
	private void updateSubmitEnabled() {
		boolean enabled = true;

		if (TextUtils.isEmpty(accountInput.getText())) {
			enabled = false;
		}
		
		if (TextUtils.isEmpty(passwordInput.getText())) {
			enabled = false;
		}
		
		submitButton.setEnabled(enabled);
		accountInput.setBackgroundDrawable(new ColorDrawable(0x00));
		passwordInput.setBackgroundDrawable(new ColorDrawable(0x00));
	}

	/* internal classes. */
	private class AccountItemHolder {
		/**
		 * View-holder cached in each row's tag so recycled rows skip the findViewById lookups.
		 */
		TextView accountText;
		ImageView deleteButton;
		View lineView;
	}

	/**
	 * Adapter over AccountManager's saved accounts; it keeps no copy, so counts and entries are
	 * read live and a removal shows after notifyDataSetChanged.
	 */
	private class AccountListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return AccountManager.getInstance().getAccountCount();
		}

		@Override
		public Object getItem(int position) {
			// Returns only the account name, not the whole entry.
			return AccountManager.getInstance().getAccount(position).account;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AccountItemHolder holder;

			// Inflate and look up child views only for a new row; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.qcsdk_sub_layout_account_list_item, null);
				holder = new AccountItemHolder();
				holder.accountText = (TextView) convertView.findViewById(R.id.itemAccount);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.btnDeleteItem);
				holder.lineView = convertView.findViewById(R.id.itemLine);
				convertView.setTag(holder);
			} else {
				holder = (AccountItemHolder) convertView.getTag();
			}

			/* render item. */
			final AccountManager.AccountEntry entry = AccountManager.getInstance().getAccount(position);
			holder.accountText.setText(entry.account);
			holder.accountText.setTextColor(QCSdkUIConfigUtil.getQcSdkTextDarkColor());
			
			if(QCSdkUIConfigUtil.getQcSdkCloseBtnImgPath() != null){
				holder.deleteButton.setImageDrawable(QCSdkUIConfigUtil.getQcSdkCloseBtnImgPath());
			}

			if (holder.lineView != null) {
				int lineBgColor = QCSdkUIConfigUtil.getQcSdkLineBackgroundColor();
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
					holder.lineView.setBackground(new ColorDrawable(lineBgColor));
				} else {
					holder.lineView.setBackgroundDrawable(new ColorDrawable(lineBgColor));
				}
			}

			// Choosing a row fills both fields with that saved account and its stored password,
			// then closes the popup.
			holder.accountText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					accountInput.setText(entry.account);
					passwordInput.setText(entry.password);
					accountPopup.dismiss();
				}
			});

			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position was captured when the row was bound; after removal the list is
					// refreshed and updatePopupHeight shrinks the popup, or dismisses it if this
					// was the last entry.
					AccountManager.getInstance().removeAccountAt(position);
					notifyDataSetChanged();
					updatePopupHeight();
				}
			});

			return convertView;
		}
	}

	/* system methods. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String account;

		// Only a successful registration result is handled; it prefills the account field when a
		// non-empty account comes back.
		if (SDKPubConst.RC_Register == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				account = data.getStringExtra("account");
				if (!TextUtils.isEmpty(account)) {
					accountInput.setText(account);
				}
			}
		}
	}

	@Override
	public void onClickBackButton(View view) {
		super.onClickBackButton(view);

		// When the dialog was not opened as a back step, leaving it reports the login as cancelled
		// with an empty JSON payload.
		if (!isBackState) {
			QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultCancelled, "{}");
		}
	}

	public void onClickChangePasswordButton(View view) {
		if (ActivityUtil.isFastClick(1)) {
			return;
		}

		Intent intent = new Intent(this, ChangePasswordDialogActivity.class);
		intent.putExtra("isBackState", true);
		// Started with request code 0; onActivityResult handles only the register code, so no
		// result from this screen is used.
		ActivityUtil.startBaseActivityWithoutSlide(this, intent, 0);
	}

	/**
	 * Tapping the agreement row toggles the box, then applies the same both-fields-non-empty rule
	 * as updateSubmitEnabled, without touching field backgrounds.
	 */
	public void onClickCheckBox(View view) {
		protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
		boolean enabled = true;

		if (TextUtils.isEmpty(accountInput.getText())) {
			enabled = false;
		}
		
		if (TextUtils.isEmpty(passwordInput.getText())) {
			enabled = false;
		}
		
		submitButton.setEnabled(enabled);
	}

	public void onClickCodeLoginSwitchBtn(View view) {
		switchLoginMode(1);
	}

	public void onClickLoginButton(View view) {
		doLogin(this, view, true);
	}

	/**
	 * Opens the saved-account drop-down; with no accounts it only toggles the spinner's selected
	 * state. The popup is focusable, as wide as the account row, and built once; its dismiss
	 * listener flips the spinner back and restores full-screen mode, so the spinner's state tracks
	 * whether the popup is open.
	 */
	public void onClickPopupAccountList(View view) {
		if (AccountManager.getInstance().getAccountCount() == 0) {
			accountSpinner.setSelected(!accountSpinner.isSelected());
			return;
		}

		if (accountPopup == null) {
			ListView listView = new ListView(this);

			listView.setPadding(0, 4, 0, 0);
			listView.setDivider(Build.VERSION.SDK_INT >= 21 ?
				getDrawable(R.drawable.qcsdk_acct_listview_divider) :
				getResources().getDrawable(R.drawable.qcsdk_acct_listview_divider));
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setCacheColorHint(0);
			listView.setAdapter(accountAdapter);

			accountPopup = new PopupWindow(
				listView,
				accountLayout.getWidth(),
				LayoutParams.WRAP_CONTENT,
				true
			);
			accountPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.qc_drawable_pop_list_bg));
			accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					/* select switch button. */
					accountSpinner.setSelected(!accountSpinner.isSelected());
					ActivityUtil.fullScreenMode(NormalLoginDialogActivity.this);
				}
			});
		}

	    // show the popup
		if (!accountPopup.isShowing()) {

			if (AccountManager.getInstance().getAccountCount() == 0){
				accountAdapter.notifyDataSetChanged();
				accountPopup.dismiss();
				return;
			}

			double rows;
			rows = AccountManager.getInstance().getAccountCount();
			// Same height rule as updatePopupHeight: up to 3 accounts get one row each, more get
			// 3.5 rows.
			rows = (rows>maxPopupScale) ? (maxPopupScale+0.5) : rows;
			accountPopup.setHeight((int)(rows * accountInput.getHeight()));

			// Anchored directly below the account row with no offset.
			accountPopup.showAsDropDown(accountLayout, 0, 0);
			
			accountSpinner.setSelected(!accountSpinner.isSelected());
		}
	}

	public void onClickPwdLoginSwitchBtn(View view) {
		switchLoginMode(0);
	}

	public void onClickRegisterButton(View view) {
		if (ActivityUtil.isFastClick(3)) {
			return;
		}

		Intent intent = new Intent(this, RegisterDialogActivity.class);
		intent.putExtra("wait", true);
		intent.putExtra("isBackState", true);
		// Uses RC_Register so onActivityResult can prefill the new account when registration
		// returns OK.
		ActivityUtil.startBaseActivityWithoutSlide(this, intent, SDKPubConst.RC_Register);
	}

	/**
	 * Validates the account field as a phone number before asking AccountManager to send a login
	 * SMS code. Empty input gets a toast; input that is blank after trimming, or is not an
	 * optional '+' followed by digits, gets a dialog. For example '+8613800000000' passes and '138
	 * 0000' fails.
	 */
	public void onClickRequestSecurityCodeButton(View view) {
		if (ActivityUtil.isFastClick(2)) {
			return;
		}

		String phone = accountInput.getText().toString();
		
		if (TextUtils.isEmpty(phone)) {
			QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_login_input_phone_number));
			return;
		} else {
			phone = phone.trim();
			if (TextUtils.isEmpty(phone) || !Pattern.matches("^\\+{0,1}[0-9]+$", phone)) {
				QCPlatformEx.getInstance().dialogToMessage(this, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_phone));
				return;
			}
		}

		AccountManager.getInstance().sendSmsCode(this, phone, "login", new AsyncCallback<JSONObject>() {
				@Override
				public void execute(JSONObject data) {
					// A null response starts no countdown, so the button stays available for
					// another request.
					if (null != data) {
						countdownHelper.startCountdown(getString(R.string.qc_sdk_login_fetch_code), 60);
					}
				}
			});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Order matters here. The inflater and adapter exist before any popup can open, and findViews
	 * binds the fields that applyStyles and switchLoginMode dereference. The mode is applied after
	 * styling so switchLoginMode sets the final tab state. ActivityUtil.addActivity is paired with
	 * removeActivity in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.qcsdk_dialog_pwd_login_activity);
		hasSwitchLogin = true;

		handleIntent(getIntent());

		ActivityUtil.addActivity(this);

		/* initialize. */
		inflater = LayoutInflater.from(this);
		accountAdapter = new AccountListAdapter() ;

		findViews();
		applyStyles();

		// The intent extra mode defaults to password (0); code-only configuration forces code mode
		// (1) whatever the intent asked.
		loginMode = getIntent().getIntExtra("mode", 0);
		if(ConfigManager.getSettings().isCodeLoginOnly()){
			loginMode = 1;
		}
		switchLoginMode(loginMode);

		// Prefills both fields from the first saved account (index 0). This runs after
		// switchLoginMode, which clears the secret field.
		if (AccountManager.getInstance().getAccountCount() > 0) {
			AccountManager.AccountEntry entry;

			entry = AccountManager.getInstance().getAccount(0);
			accountInput.setText(entry.account);
			passwordInput.setText(entry.password);
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry registered with addActivity in onCreate.
        ActivityUtil.removeActivity(this);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	
	/**
	 * checkFastClick is true for button taps, which are debounced. The agreement callback passes
	 * false, so the resumed login skips the fast-click check.
	 */
	public void doLogin(Activity activity, View view, boolean checkFastClick) {
		if (checkFastClick) {
			if (ActivityUtil.isFastClick(0)) {
				return;
			}
		}

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
		}

		// A null agreement box skips the agreement check entirely.
		if (protocolCheckBox != null) {
			if (!protocolCheckBox.isChecked()) { 
				// ask for agreement first; login resumes once it is accepted
				ToastUtil.showPrivacyDialog(activity, AgreementTextUtil.buildAgreementText(activity),
						getResources().getColor(android.R.color.transparent),
						new ProtocolAgreeRunnable(this, activity, view));
				return;
			}
		}

		// Emptiness is checked on the raw text, so an account of only spaces passes here and is
		// then rejected by the phone format check after trimming. The secret is never trimmed.
		String account = accountInput.getText().toString();
		String secure = passwordInput.getText().toString();
		if (TextUtils.isEmpty(account)) {
			QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_login_input_phone_number));
			return;
		}
		
		if (TextUtils.isEmpty(secure)) {
			QCPlatformEx.getInstance().toastMessageCenter(loginMode == 0 ? CtxUtil.getLocalizedString(R.string.qc_sdk_login_input_password) : CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_code));
			return;
		}

		account = account.trim();
		// Accepts an optional leading '+' followed by digits only: '+8613800000000' passes,
		// '1380-0000' fails with a dialog.
		if (TextUtils.isEmpty(account) || !Pattern.matches("^\\+{0,1}[0-9]+$", account)) {
			QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_phone));
			return;
		}

		if (loginMode == 0) {
			// Passwords must be 6 to 20 characters drawn from letters, digits and _ / + ! @ # : {
			// } | % ; ^ & * - . For example 'abc123' passes, while 'abc12' (five characters) and
			// 'pass word1' (space) fail.
			if (!Pattern.matches("^[0-9A-Za-z_/+!@#:\\{\\}\\|\\%;\\^\\&\\*-]{6,20}$", secure)) {
				QCPlatformEx.getInstance().dialogToMessage(activity, CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_pwd));
				return;
			}
		} else {
			// Codes must be exactly six digits, e.g. '012345'; '12345' fails with a toast rather
			// than a dialog.
			if (!Pattern.matches("^\\d{6}$", secure)) {
				QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_input_code));
				return;
			}
		}

		// Password mode calls pwdLogin; code mode calls codeLogin.
		if (loginMode == 0) {
			AccountManager.getInstance().pwdLogin(activity, account, secure);
		} else {
			AccountManager.getInstance().codeLogin(activity, account, secure);
		}
	}
}
