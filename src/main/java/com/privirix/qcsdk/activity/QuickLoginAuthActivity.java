/*
 * Shows the one-tap login dialog for a masked phone number and runs the login when the user
 * submits. onCreate binds the views and applies sizes and texts taken from the intent extras. It
 * then posts a step that records the default data SIM's sub id once the main thread is free. A
 * submit needs the agreement box checked; if it is not, the privacy dialog opens, and its runnable
 * (PrivacyConfirmTask, then ToggleCheckTask) flips the box and calls submitLogin again. With the
 * box checked, the recorded sub id is compared with the current one to choose between a plain
 * loginAuth, a restarted login, or a confirm dialog.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.plugin.YiJianLoginDelegate;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AgreementTextUtil;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;
import com.privirix.qcsdk.util.SimStateManagerUtil;
import com.privirix.qcsdk.util.ToastUtil;
import com.privirix.qcsdk.view.LoadingImageView;
import com.privirix.qcsdk.view.ProtocolView;

public class QuickLoginAuthActivity extends QCBaseActivity {
    private static final String TAG = QuickLoginAuthActivity.class.getSimpleName();

    private Button btnSubmit = null;
    private TextView tvTip = null;
    private LoadingImageView loadingImageView = null;

    private ProtocolView protocolView = null;
    private RelativeLayout checkBoxLayout = null;
    /**
     * Package-private: ToggleCheckTask reads and flips this box directly.
     */
    CheckBox checkBox = null;
    private TextView btnOtherLogin = null;

    /**
     * Carrier code from the "operator" extra. CM, CU and CT choose the slogan, and the value also
     * selects the agreement text.
     */
    private String operator = null;

    /**
     * Default data SIM sub id recorded once after onCreate. It stays -1 if the SIM was not ready
     * then, so the first submit sees a change whenever the current id differs from -1.
     */
    private int lastSubId = -1;
    /**
     * Sub id read at the latest submit and compared with lastSubId.
     */
    private int curSubId = -1;

    private int simCount = 1;
    private int simUsedCount = 0;
    private boolean mobileEnabled = true;

    /**
     * Scales margins, heights and text sizes against reference heights of 450 dp in portrait and
     * 340 dp in landscape. It then fills the title, slogan and agreement from the intent and
     * resets the checkbox. Must run after bindQuickLoginViews, since it reads the bound fields.
     */
    private void applyResponsiveLayout() {
        adjustDialogLayout(105, 45);

        // Integer division truncates: with portraitHeightDp 360 the control height is 360*51/450 =
        // 40 dp, not 40.8.
        int portraitControlHeight = portraitHeightDp * 51 / 450;
        int portraitGapBetweenButtons = portraitHeightDp * 25 / 450;
        int portraitTitlePadding = portraitHeightDp * 18 / 450;
        int portraitSubLayoutTopMargin = portraitHeightDp * 20 / 450;
        int portraitOtherButtonTopMargin = portraitHeightDp * 15 / 450;

        int portraitTitleSize = portraitHeightDp * 30 / 450;
        int portraitSloganSize = portraitHeightDp * 13 / 450;

        int landscapeControlHeight = landscapeHeightDp * 51 / 340;
        // These spacings are multiplied by the height ratio twice. With landscapeHeightDp 272 the
        // gap is 272*25/340 = 20, then 20*272/340 = 16 dp, while the control height is scaled once
        // to 272*51/340 = 40 dp.
        int landscapeGapBetweenButtons = landscapeHeightDp * 25 / 340 * landscapeHeightDp / 340;
        int landscapeTitlePadding = landscapeHeightDp * 18 / 340 * landscapeHeightDp / 340;
        int landscapeSubLayoutTopMargin = landscapeHeightDp * 20 / 340 * landscapeHeightDp / 340;
        int landscapeOtherButtonTopMargin = landscapeHeightDp * 15 / 340 * landscapeHeightDp / 340;

        int landscapeTitleSize = landscapeHeightDp * 30 / 340;
        int landscapeSloganSize = landscapeHeightDp * 13 / 340;

        int targetControlHeight;
        int targetGapBetweenButtons;
        int targetTitlePaddingBottom;
        int targetSubLayoutTopMargin;
        int targetOtherButtonTopMargin;

        int targetTitleSize;
        int targetSloganSize;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            targetControlHeight = landscapeControlHeight;
            targetGapBetweenButtons = landscapeGapBetweenButtons;
            targetTitlePaddingBottom = landscapeTitlePadding;
            targetSubLayoutTopMargin = landscapeSubLayoutTopMargin;
            targetOtherButtonTopMargin = landscapeOtherButtonTopMargin;
            targetTitleSize = landscapeTitleSize;
            targetSloganSize = landscapeSloganSize;
        } else {
            // Portrait sizes get the ratio applied a second time here: with portraitHeightDp 360
            // the control height goes from 40 to 40*360/450 = 32 dp. At 450 every value stays at
            // its reference size, for example 51 dp. Text sizes are scaled only once.
            targetControlHeight = portraitControlHeight * portraitHeightDp / 450;
            targetGapBetweenButtons = portraitGapBetweenButtons* portraitHeightDp / 450;
            targetTitlePaddingBottom = portraitTitlePadding* portraitHeightDp / 450;
            targetSubLayoutTopMargin = portraitSubLayoutTopMargin * portraitHeightDp / 450;
            targetOtherButtonTopMargin = portraitOtherButtonTopMargin * portraitHeightDp / 450;

            targetTitleSize = portraitTitleSize;
            targetSloganSize = portraitSloganSize;
        }

        if (titleText != null) {
            // The cast requires the title's parent to be a LinearLayout; any other parent type
            // throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            params.bottomMargin = ActivityUtil.dp2Pix(this, targetTitlePaddingBottom);
            titleText.setLayoutParams(params);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, targetTitleSize);
        }

        // Looked up here rather than bound, and skipped when the layout lacks it.
        RelativeLayout btnSubmitLayout = (RelativeLayout) findViewById(R.id.btn_submit_layout);
        if (btnSubmitLayout != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnSubmitLayout.getLayoutParams();
            params.topMargin = ActivityUtil.dp2Pix(this, targetGapBetweenButtons);
            params.height = ActivityUtil.dp2Pix(this, targetControlHeight);
            btnSubmitLayout.setLayoutParams(params);
        }

        LinearLayout subLayoutAcct = (LinearLayout) findViewById(R.id.sub_layout_acct);
        if (subLayoutAcct != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) subLayoutAcct.getLayoutParams();
            params.topMargin = ActivityUtil.dp2Pix(this, targetSubLayoutTopMargin);
            subLayoutAcct.setLayoutParams(params);
        }

        if (btnOtherLogin != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnOtherLogin.getLayoutParams();
            params.topMargin = ActivityUtil.dp2Pix(this, targetOtherButtonTopMargin);
            btnOtherLogin.setLayoutParams(params);
        }

        getIntent().getStringExtra("content");
        // The masked number becomes the title text, drawn in the configured number color.
        String maskNumber = getIntent().getStringExtra("securityNum");
        operator = getIntent().getStringExtra("operator");

        if (titleText != null) {
            titleText.setText(maskNumber);
            titleText.setTextColor(QCSdkUIConfigUtil.getQcSdkYJNumberColor());
        }
        if (tvTip != null) {
            tvTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, targetSloganSize);
            tvTip.setTextColor(QCSdkUIConfigUtil.getQcSdkYJSloganTextColor());
            // Any other operator value, including null, leaves the slogan text unchanged.
            if ("CM".equals(operator)) {
                tvTip.setText(getString(R.string.qc_sdk_quick_login_slogan_cm));
            } else if ("CU".equals(operator)) {
                tvTip.setText(getString(R.string.qc_sdk_quick_login_slogan_cu));
            } else if ("CT".equals(operator)) {
                tvTip.setText(getString(R.string.qc_sdk_quick_login_slogan_ct));
            }

        }

        if (protocolView != null) {
            // Built per operator by the same builder that submitLogin uses for the privacy dialog.
            SpannableStringBuilder sp = AgreementTextUtil.buildAgreementText(this, operator);
            protocolView.setText(sp);
        }

        //设置协议勾选样式
        if (checkBox != null) {
            // The configured selector replaces the background. setBackground exists only from API
            // 16, so older devices use setBackgroundDrawable.
            if (QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    checkBox.setBackground(QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath());
                } else {
                    checkBox.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkAppPrivacyCheckSelectorImgPath());
                }
            }
            // Every layout pass starts with the agreement unchecked, so a submit goes through the
            // privacy dialog until the user ticks it.
            checkBox.setChecked(false);
        }
        if (btnSubmit != null) {
            btnSubmit.setEnabled(true);
        }

        //单独处理其他登录方式的颜色
        if (btnOtherLogin != null) {
            btnOtherLogin.setTextColor(QCSdkUIConfigUtil.getQcSdkYJOtherLogBtnTextColor());
        }
        // A tap anywhere in the row flips the box through onClickCheckBox. Unlike the views above,
        // checkBoxLayout is used here without a null test, so the layout must contain it.
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCheckBox(v);
            }
        });

    }

    /**
     * Binds this screen's views after the base bindViews.
     */
    private void bindQuickLoginViews() {
        bindViews();
        btnOtherLogin = (TextView) findViewById(R.id.btn_OtherLogin);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        loadingImageView = (LoadingImageView) findViewById(R.id.loadingImageView);
        protocolView = (ProtocolView) findViewById(R.id.tv_protocolView);
        checkBoxLayout = (RelativeLayout) findViewById(R.id.layout_check_box_protocol);
        checkBox = (CheckBox) findViewById(R.id.check_box_protocol);
        // An empty ColorDrawable replaces the check mark, so only the background selector shows
        // the state; checkBox must be present here.
        checkBox.setButtonDrawable(new ColorDrawable());

    }


    /**
     * checkFastClick is true for a real button tap and false when re-entered after the privacy
     * dialog is confirmed.
     */
    public void submitLogin(final Activity activity, final View view, boolean checkFastClick) {
        //适用点击登录按钮的时候
        if (checkFastClick) {
            // The re-entry from ToggleCheckTask passes false and skips this throttle.
            if (ActivityUtil.isFastClick(0)) {
                return;
            }
        }
        // A null checkBox counts as agreed and goes straight to the login branch.
        if (null != checkBox && !checkBox.isChecked()) {
            SpannableStringBuilder spannableString = AgreementTextUtil.buildAgreementText(activity, operator);
            int highlightColor = getResources().getColor(android.R.color.transparent);

            // The runnable given to the dialog flips the box on the UI thread and calls
            // submitLogin again with the same activity and view and checkFastClick false.
            ToastUtil.showPrivacyDialog(activity, spannableString,
                    highlightColor,
                    new PrivacyConfirmTask(this, activity, view));
        } else {
            if (loadingImageView != null) {
                // The spinner is shown before any branch and is hidden only by stopLoading.
                loadingImageView.show();
            }
            //判断当前流量卡subid是否改变
            curSubId = SimStateManagerUtil.getDefaultSimId(activity.getApplicationContext());
            QCLog.e(TAG, "curDataSubId：" + curSubId);
            // Example: a recorded 1 and a current 2 take this branch; a recorded -1 (SIM not ready
            // at start) takes it for any current id other than -1.
            if (lastSubId != curSubId) {
                //切换流量相关判断
                if (SimStateManagerUtil.isMobileDataEnabled(activity.getApplicationContext())
                        && YiJianLoginDelegate.getInstance().checkVerifyEnable(activity.getApplicationContext())) {
                    // Mobile data is on and verification is available. This screen closes and
                    // login restarts on the current activity if it is alive, else on the
                    // dispatcher's fallback activity.
                    ActivityUtil.finishActivityIfNotFinishing(this);
                    YiJianLoginDelegate.getInstance().setIsActivityClose();
                    Activity target = ActivityUtil.getCurrentActivity();
                    if (target == null || target.isFinishing()) {
                        target = TaskDispatcher.getInstance().getFallbackActivity();
                    }
                    // 直接登录
                    YiJianLoginDelegate.getInstance().login(target);

                } else {
                    // Otherwise the user chooses: the first callback retries loginAuth on this
                    // activity, and the second closes this screen and restarts login like the
                    // branch above. Both switch to the UI thread first.
                    ToastUtil.showConfirmDialog(activity,
                            CtxUtil.getLocalizedString(R.string.qc_sdk_reminder),
                            CtxUtil.getLocalizedString(R.string.qc_sdk_hint_login_phone_changed),
                            CtxUtil.getLocalizedString(R.string.qc_sdk_direct_login),
                            CtxUtil.getLocalizedString(R.string.qc_sdk_retry_gain),
                            new Runnable() {
                                @Override
                                public void run() {
                                    CtxUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            YiJianLoginDelegate.getInstance().loginAuth(activity);
                                        }
                                    });
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    CtxUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ActivityUtil.finishActivityIfNotFinishing(QuickLoginAuthActivity.this);
                                            YiJianLoginDelegate.getInstance().setIsActivityClose();
                                            Activity target = ActivityUtil.getCurrentActivity();
                                            if (target == null || target.isFinishing()) {
                                                target = TaskDispatcher.getInstance().getFallbackActivity();
                                            }
                                            // 直接登录
                                            YiJianLoginDelegate.getInstance().login(target);
                                        }
                                    });
                                }
                            },
                            true);
                }
            } else if (lastSubId == curSubId) {
                // Sub id unchanged: authenticate directly on the given activity.
                YiJianLoginDelegate.getInstance().loginAuth(activity);
            }
        }


    }

    /**
     * Hides the spinner if it was bound; onDestroy calls this so the spinner is hidden when the
     * screen goes away.
     */
    public void stopLoading() {
        if (loadingImageView != null) {
            loadingImageView.hide();
        }
    }

    @Override
    public void onClickBackButton(View view) {
        super.onClickBackButton(view);
        // After the base back handling, reports the login as cancelled with an empty JSON object
        // as payload.
        QCPlatformEx.getInstance().callback(SDKPubConst.FuncLogin, SDKPubConst.ResultCancelled, "{}");
    }

    /**
     * Flips rather than sets, so two taps return to the starting state; checkBox must be bound.
     */
    public void onClickCheckBox(View view) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    //启动普通登录界面
    public void onClickOtherLoginButton(View view) {
        // Throttled with isFastClick(5), where the submit paths pass 0.
        if (ActivityUtil.isFastClick(5)) {
            return;
        }
        Intent intent = new Intent(this, NormalLoginDialogActivity.class);
        // NEW_TASK is needed because startBaseActivityWithoutSlide may be handed a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the normal login dialog with serviceEnabled and isBackState set, without a slide
        // transition.
        intent.putExtra("serviceEnabled", true);
        intent.putExtra("isBackState", true);
        ActivityUtil.startBaseActivityWithoutSlide(this, intent, 0);
    }


    public void onClickSubmitButton(View view) {
        // A real tap, so the fast-click throttle applies.
        submitLogin(this, view, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the intent is handled and views bound before applyResponsiveLayout reads
        // them. The screen then registers with ActivityUtil, which onDestroy undoes.
        setContentView(R.layout.qcsdk_activity_quicklogin);

        handleIntent(getIntent());
        bindQuickLoginViews();
        applyResponsiveLayout();
        ActivityUtil.addActivity(this);

        // 记录当前的流量卡状态，用于登录时判断是否切换
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the main thread, so this runs after onCreate returns.
                // If the SIM is not ready then, nothing is recorded and lastSubId stays -1.
                if (SimStateManagerUtil.isSimReady(QuickLoginAuthActivity.this)) {
                    curSubId = SimStateManagerUtil.getDefaultSimId(QuickLoginAuthActivity.this);
                    // Baseline for submitLogin's change check; this is the only place it is set.
                    lastSubId = curSubId;
                    mobileEnabled = SimStateManagerUtil.isMobileDataEnabled(QuickLoginAuthActivity.this);
                    simCount = SimStateManagerUtil.getSimCount(QuickLoginAuthActivity.this);
                    simUsedCount = SimStateManagerUtil.getActiveSimCount(QuickLoginAuthActivity.this);
                    QCLog.e(TAG, "curDataSubId：" + curSubId);
                    QCLog.e(TAG, "isMobileEnabled：" + mobileEnabled);
                    QCLog.e(TAG, "sSimCount：" + simCount);
                    QCLog.e(TAG, "sSimUsedCount：" + simUsedCount);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from ActivityUtil, pairing with addActivity in onCreate.
        ActivityUtil.removeActivity(this);
        stopLoading();
    }
}
