/*
 * Hosts the shared behaviour of the SDK's dialog-style pages. It pins the font scale to 1.0, picks
 * the screen orientation on creation, and sets the window background and the close or back icon.
 * It also sizes the central dialog panel from the real screen size in dp, then rescales margins,
 * heights and text sizes of the login, switch-login and price layouts against a reference height
 * of 450dp in portrait and 340dp in landscape. bindViews fills the view fields that
 * adjustDialogLayout reads, so it must run first, after the content view is set; any view still
 * null is skipped. installKeyboardScroll and removeLayoutListener share the layoutListener field.
 * onClickQCServiceButton saves the orientation in EncryptedPrefs, and onCreate reads it back and
 * clears it.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.plugin.YiJianLoginDelegate;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.AppIdValidator;

/**
 * Its public flags (isPriceMode, hasSwitchLogin, isBackState, bottomWidgetEnabled) must be set
 * before adjustDialogLayout, because they choose which resizing branch runs and which icon and
 * background are used.
 */
public class QCBaseActivity extends Activity {

    /**
     * Stays true until handleIntent runs. It picks the finishing call in onClickBackButton and
     * limits the cutout insets listener to the first page.
     */
    public boolean isFirstPage = true;
    private static final String logTag = QCBaseActivity.class.getSimpleName();
    public boolean bottomWidgetEnabled = true;// 需要展示底部客服
    /**
     * Read from the intent extra of the same name. It picks the back icon over the close icon and
     * changes how applyDialogBackground picks its colour.
     */
    public boolean isBackState = false; // 是否是从上个界面返回

    /**
     * When true, the price branch of adjustDialogLayout runs and hasSwitchLogin is ignored.
     */
    public boolean isPriceMode = false; // 是否为支付界面
    /**
     * Consulted only when isPriceMode is false. It enables the switch-login resizing below 450dp
     * in portrait and at or below 280dp in landscape.
     */
    public boolean hasSwitchLogin = false;
    public View allLayout = null;
    public RelativeLayout centerField = null;
    public LinearLayout loginLayoutTop = null;
    /**
     * Not assigned by bindViews, so the margin steps that use it run only if it is assigned
     * elsewhere.
     */
    public RelativeLayout inputButtonLayout;
    public ImageView backImage = null;
    public TextView bottomWidget = null;

    public TextView titleText = null;
    public ImageView logoImage = null;


    /**
     * Written by adjustDialogLayout only for the current orientation. The pair for the other
     * orientation keeps its earlier value, or 0 if that orientation has not been laid out yet.
     */
    public int portraitWidthDp = 0;
    public int portraitHeightDp = 0;
    public int landscapeWidthDp = 0;
    public int landscapeHeightDp = 0;

    /**
     * Holds at most one keyboard listener. installKeyboardScroll removes the previous one before
     * adding a new one, and onDestroy removes it.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    /**
     * A missing extra counts as false, so the close icon and the dialog colour are used.
     */
    protected void handleIntent(final Intent intent) {
        isFirstPage = false;
        isBackState = intent.getBooleanExtra("isBackState", false);
    }


    /**
     * On every global layout, scrolls the whole decor view up just enough that the bottom of
     * anchorView clears the soft keyboard, plus a gap of 25 + offsetDp dp. Example: decor height
     * 2000px, visible frame bottom 1200px, so the keyboard is 800px. With the anchor bottom at
     * 1500px the dialog part is 500px, scrollDist is 300px, and the view scrolls by 300px plus the
     * gap in pixels.
     */
    protected void installKeyboardScroll(final View anchorView, final int offsetDp) {
        try {
            // Removing first keeps repeated calls from stacking several listeners that would each
            // scroll the view.
            removeLayoutListener();


            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int totalHeight = getWindow().getDecorView().getHeight();
                    int softKeyboardHeight = totalHeight - r.bottom;
                    int dialogHeight = totalHeight - anchorView.getBottom();
                    // A positive value is how far the keyboard reaches above the anchor's bottom
                    // edge.
                    int scrollDist = softKeyboardHeight - dialogHeight;
                    if (scrollDist > 0) {
                        getWindow().getDecorView().scrollTo(0, scrollDist + ActivityUtil.dp2Pix(QCBaseActivity.this, 25 + offsetDp));
                    } else {
                        // With the keyboard closed the visible frame reaches the bottom, the value
                        // is zero or negative, and the scroll resets to the top.
                        getWindow().getDecorView().scrollTo(0, 0);
                    }
                }
            };
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns a value from 1 to 3: one base option, plus one for guest mode when the settings
     * value is non-zero and the config allows guests, plus one when the config's isSim, the
     * isYjSwitch setting and an available YiJianLoginDelegate all hold.
     */
    public static int countLoginOptions() {
        int count = 1;
        if (ConfigManager.getSettings().getGuestMode() != 0 && ConfigManager.getInstance().getConfig().isGuest()) {
            ++count;
        }

        if (ConfigManager.getInstance().getConfig().isSim() && ConfigManager.getSettings().isYjSwitch() && !YiJianLoginDelegate.getInstance().isUnavailable()) {
            ++count;
        }

        return count;
    }

    /**
     * Builds a context whose configuration carries the given fontScale. Text sized in sp then
     * ignores the system font-size setting.
     */
    public static Context createFontScaledContext(Context context, float fontScale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = fontScale;
        return context.createConfigurationContext(configuration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // createConfigurationContext needs API 17. Older versions attach the base unchanged and
        // rely only on the getResources override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Context context = createFontScaledContext(newBase, 1.0f);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * findViewById returns null for ids the current layout lacks, and every later use of these
     * fields checks for null first.
     */
    protected void bindViews() {
        this.allLayout = this.findViewById(R.id.layout_all);
        this.centerField = (RelativeLayout) this.findViewById(R.id.center_field);
        this.loginLayoutTop = (LinearLayout) this.findViewById(R.id.login_layout_top);
        this.backImage = (ImageView) this.findViewById(R.id.dialog_img_back);
        this.bottomWidget = (TextView) this.findViewById(R.id.btmWidget);
        this.titleText = (TextView) this.findViewById(R.id.title);
        this.logoImage = (ImageView) this.findViewById(R.id.dialog_logo_img);
    }

    protected void removeLayoutListener() {
        try {
            // removeOnGlobalLayoutListener exists from API 16. The field is not cleared here, so a
            // later call tries to remove the same listener again.
            if (layoutListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The two margin arguments are dp values meant for the reference height (340dp landscape,
     * 450dp portrait) and are scaled by the actual dialog height. The method reads the
     * configuration's orientation to choose the portrait or landscape branch.
     */
    protected void adjustDialogLayout(int landscapeDialogMarginDp, int portraitDialogMarginDp) {
        //customize: button
        Button btnSubmit = (Button) this.findViewById(R.id.btn_submit);
        if (btnSubmit != null) {
            // A configured background drawable replaces the layout default; otherwise only the
            // text colour changes.
            if (QCSdkUIConfigUtil.getQcSdkBtnBackgroundPath() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btnSubmit.setBackground(QCSdkUIConfigUtil.getQcSdkBtnBackgroundPath());
                } else {
                    btnSubmit.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkBtnBackgroundPath());
                }
            }
            btnSubmit.setTextColor(QCSdkUIConfigUtil.getQcSdkBtnTextColor());
        }

        //customize: title view color
        if (titleText != null) {
            titleText.setTextColor(QCSdkUIConfigUtil.getQcSdkTitleTextColor());
        }

        applyDialogBackground();

        if (backImage != null) {
            int drawableReturnBack = this.getResources().getIdentifier("qcsdk_drawable_dialog_back_btn", "drawable", this.getPackageName());
            int drawableClose = this.getResources().getIdentifier("qcsdk_drawable_dialog_close_btn", "drawable", this.getPackageName());
            // Sets the bundled icon first, then a configured drawable for the same state overrides
            // it when present.
            backImage.setImageResource(isBackState ? drawableReturnBack : drawableClose);
            if (!isBackState) {
                if (QCSdkUIConfigUtil.getQcSdkCloseBtnImgPath() != null) {
                    backImage.setImageDrawable(QCSdkUIConfigUtil.getQcSdkCloseBtnImgPath());
                }
            } else {
                if (QCSdkUIConfigUtil.getQcSdkBackBtnImgPath() != null) {
                    backImage.setImageDrawable(QCSdkUIConfigUtil.getQcSdkBackBtnImgPath());
                }
            }
        }


        // Starts with the bundled portrait or landscape background; a configured drawable for the
        // current orientation then replaces it.
        int backgroundId = this.getResources().getIdentifier("qcsdk_bg_img_all_port", "drawable", this.getPackageName());
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backgroundId = this.getResources().getIdentifier("qcsdk_bg_img_all_land", "drawable", this.getPackageName());
        }

        RelativeLayout.LayoutParams centerFieldParam = null;

        if (this.centerField != null) {
            this.centerField.setBackgroundResource(backgroundId);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (QCSdkUIConfigUtil.getQcSdkBGImgDrawableLand() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        this.centerField.setBackground(QCSdkUIConfigUtil.getQcSdkBGImgDrawableLand());
                    } else {
                        this.centerField.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkBGImgDrawableLand());
                    }
                }
            } else {
                if (QCSdkUIConfigUtil.getQcSdkBGImgDrawablePort() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        this.centerField.setBackground(QCSdkUIConfigUtil.getQcSdkBGImgDrawablePort());
                    } else {
                        this.centerField.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkBGImgDrawablePort());
                    }
                }
            }
            // Captured once, changed in the branches below, and applied in a single
            // setLayoutParams call after them.
            centerFieldParam = (RelativeLayout.LayoutParams) this.centerField.getLayoutParams();
        }

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes the system bars on API 17+. The older getSize leaves out screen
        // decorations, which gives a smaller dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        int screenWidthPix = size.x;
        int screenHeightPix = size.y;
        int screenWidthDp = ActivityUtil.px2dip(this, screenWidthPix);
        int screenHeightDp = ActivityUtil.px2dip(this, screenHeightPix);


        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The width is the screen width less 80/750 of it, capped at 317dp, and the height
            // follows a 465:660 ratio. Example: 320dp screen, 320 - 25600/750 = 320 - 34 = 286dp
            // wide, and 286*660/465 = 405dp high.
            int dlWidthDp = Math.min(317, screenWidthDp - screenWidthDp * 80 / 750);
            int dlHeightDp = dlWidthDp * 660 / 465;

            // At the cap the ratio would give 449dp (317*660/465 truncated), so the height is
            // forced to the 450dp reference. The height-based branches below therefore only shrink
            // narrower dialogs.
            if (317 == dlWidthDp) {
                dlHeightDp = 450;
            }
            portraitWidthDp = dlWidthDp;
            portraitHeightDp = dlHeightDp;

            if (centerFieldParam != null) {
                centerFieldParam.width = ActivityUtil.dp2Pix(this, dlWidthDp);
                centerFieldParam.height = ActivityUtil.dp2Pix(this, dlHeightDp);
            }
            QCLog.d(logTag, "dlWidthDp: " + dlWidthDp);
            QCLog.d(logTag, "dlHeightDp: " + dlHeightDp);

            if (inputButtonLayout != null) {
                float optionVMargin2 = this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical2);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) inputButtonLayout.getLayoutParams();

                // Example: at 430dp the margin is qcsdk_margin_input_btn_vertical2 * 430/450.
                // Below 420dp the margin is dropped entirely.
                if (dlHeightDp < 420) {
                    p.topMargin = 0;
                } else {
                    p.topMargin = (int) (optionVMargin2 * dlHeightDp / 450f);
                }
                inputButtonLayout.setLayoutParams(p);
            }

            // Shrinks the price layout only below the 450dp reference, in three steps: above 400dp
            // it uses a 10dp title margin and 28dp price text, above 320dp 8dp and 25dp, otherwise
            // 5dp and 20dp.
            if (isPriceMode) {
                if (dlHeightDp < 450) {
                    TextView titleTextView = (TextView) this.findViewById(R.id.title);
                    TextView yuanView = (TextView) this.findViewById(R.id.currency_symbol);
                    TextView amountView = (TextView) this.findViewById(R.id.price);

                    int marginPix = 0;
                    float textSize = 0;
                    if (dlHeightDp > 400) {
                        marginPix = ActivityUtil.dp2Pix(this, 10.0F);
                        textSize = 28f;
                    } else if (dlHeightDp > 320) {
                        marginPix = ActivityUtil.dp2Pix(this, 8.0F);
                        textSize = 25f;
                    } else {
                        marginPix = ActivityUtil.dp2Pix(this, 5.0F);
                        textSize = 20f;
                    }

                    if (yuanView != null) yuanView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    if (amountView != null)
                        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    if (titleTextView != null) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
                        param.bottomMargin = marginPix;
                        titleTextView.setLayoutParams(param);
                    }

                }
            } else if (hasSwitchLogin && dlHeightDp < 450) {
                LinearLayout switchLoginLayoutView = (LinearLayout) this.findViewById(R.id.switch_login_layout);
                LinearLayout subLayoutAcctView = (LinearLayout) this.findViewById(R.id.sub_layout_acct);
                LinearLayout acctLayout = (LinearLayout) this.findViewById(R.id.acct_layout);
                LinearLayout codeLayout = (LinearLayout) this.findViewById(R.id.layout_input_code);
                float marginHTitle2 = this.getResources().getDimension(R.dimen.qcsdk_margin_title_bottom2);
                float optionVMargin1 = this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical3);
                float optionVMargin2 = this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical2);
                float layoutBtnHMargin2 = this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical2);
                int passwordVMargin2 = (int) this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical2);
                int switchLoginBottomMargin;
                int subLayoutAcctTopMargin;
                int btnSubmitTopMargin;
                int inputButtonTopMargin;
                if (dlHeightDp >= 440) {
                    // For 440 to 449dp the switch-login bottom margin loses (450 - height) dp, for
                    // example 4dp at 446dp.
                    switchLoginBottomMargin = (int) (this.getResources().getDimension(R.dimen.qcsdk_margin_title_bottom3) - ActivityUtil.dp2Pix(this, 450 - dlHeightDp));
                    subLayoutAcctTopMargin = (int) this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical34);
                    btnSubmitTopMargin = (int) this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical1);
                    inputButtonTopMargin = (int) layoutBtnHMargin2;
                } else if (dlHeightDp >= 430) {
                    float shrinkDp = 440 - dlHeightDp;
                    switchLoginBottomMargin = (int) marginHTitle2;
                    subLayoutAcctTopMargin = (int) (this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical34) - ActivityUtil.dp2Pix(this, shrinkDp));
                    btnSubmitTopMargin = (int) (this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical1) - ActivityUtil.dp2Pix(this, shrinkDp));
                    inputButtonTopMargin = (int) layoutBtnHMargin2;
                } else if (dlHeightDp >= 420) {
                    switchLoginBottomMargin = (int) marginHTitle2;
                    subLayoutAcctTopMargin = (int) optionVMargin1;
                    btnSubmitTopMargin = (int) (this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical1) - ActivityUtil.dp2Pix(this, 430 - dlHeightDp));
                    inputButtonTopMargin = (int) layoutBtnHMargin2;
                } else if (dlHeightDp >= 410) {
                    switchLoginBottomMargin = (int) marginHTitle2;
                    subLayoutAcctTopMargin = (int) optionVMargin1;
                    btnSubmitTopMargin = (int) optionVMargin2;
                    inputButtonTopMargin = (int) layoutBtnHMargin2;
                } else if (dlHeightDp >= 400) {
                    switchLoginBottomMargin = (int) marginHTitle2;
                    subLayoutAcctTopMargin = (int) optionVMargin1;
                    btnSubmitTopMargin = (int) optionVMargin2;
                    inputButtonTopMargin = (int) (layoutBtnHMargin2 - ActivityUtil.dp2Pix(this, 410 - dlHeightDp));
                } else if (dlHeightDp >= 390) {
                    switchLoginBottomMargin = (int) marginHTitle2;
                    subLayoutAcctTopMargin = (int) optionVMargin1;
                    btnSubmitTopMargin = (int) optionVMargin2;
                    inputButtonTopMargin = (int) (layoutBtnHMargin2 - ActivityUtil.dp2Pix(this, 400 - dlHeightDp));
                } else if (dlHeightDp >= 380) {
                    // From here down the title, account and submit margins are halved instead of
                    // being reduced by a per-dp offset.
                    switchLoginBottomMargin = (int) (marginHTitle2 / 2.0F);
                    subLayoutAcctTopMargin = (int) (optionVMargin1 / 2.0F);
                    btnSubmitTopMargin = (int) (optionVMargin2 / 2.0F);
                    inputButtonTopMargin = (int) (layoutBtnHMargin2 - ActivityUtil.dp2Pix(this, 390 - dlHeightDp));
                } else if (dlHeightDp >= 370) {
                    switchLoginBottomMargin = (int) (marginHTitle2 / 2.0F);
                    subLayoutAcctTopMargin = (int) (optionVMargin1 / 2.0F);
                    btnSubmitTopMargin = (int) (optionVMargin2 / 2.0F);
                    // In the 370–379dp band the code-input top margin is also halved.
                    passwordVMargin2 /= 2;
                    inputButtonTopMargin = 0;
                } else {
                    // Below 370dp every margin becomes a fixed small dp value and the input-button
                    // margin is zero.
                    switchLoginBottomMargin = ActivityUtil.dp2Pix(this, 4.0F);
                    subLayoutAcctTopMargin = ActivityUtil.dp2Pix(this, 4.0F);
                    btnSubmitTopMargin = ActivityUtil.dp2Pix(this, 2.0F);
                    passwordVMargin2 = ActivityUtil.dp2Pix(this, 4.0F);
                    inputButtonTopMargin = 0;
                }

                // Below 400dp the switch button text and both input row heights also scale by
                // height/450. Example: at 360dp a 48dp input row becomes 48*360/450 = 38dp.
                if (dlHeightDp < 400) {
                    float titleTextSizePx = this.getResources().getDimension(R.dimen.qcsdk_text_size_title);
                    float btnSwitchTitleHMargin = ActivityUtil.px2dip(this, (int) titleTextSizePx);
                    float btnSwitchTitleText = btnSwitchTitleHMargin * dlHeightDp / 450.0F;
                    Button btnSwitchPwd = (Button) this.findViewById(R.id.btn_switch_pwd_login);
                    Button btnSwitchCode = (Button) this.findViewById(R.id.btn_switch_code_login);
                    if (btnSwitchPwd != null) {
                        btnSwitchPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnSwitchTitleText);
                    }

                    if (btnSwitchCode != null) {
                        btnSwitchCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnSwitchTitleText);
                    }
                    // 帐号、密码输入框高度按比例缩小
                    btnSwitchTitleHMargin = this.getResources().getDimension(R.dimen.qcsdk_height_input);
                    int iHeightInputDp = ActivityUtil.px2dip(this, (int) btnSwitchTitleHMargin);
                    // Integer division truncates, so the scaled height rounds down to whole dp.
                    iHeightInputDp = iHeightInputDp * dlHeightDp / 450;
                    LinearLayout.LayoutParams layoutParams;
                    if (acctLayout != null) {
                        layoutParams = (LinearLayout.LayoutParams) acctLayout.getLayoutParams();
                        layoutParams.height = ActivityUtil.dp2Pix(this, iHeightInputDp);
                        acctLayout.setLayoutParams(layoutParams);
                    }

                    if (codeLayout != null) {
                        layoutParams = (LinearLayout.LayoutParams) codeLayout.getLayoutParams();
                        layoutParams.height = ActivityUtil.dp2Pix(this, iHeightInputDp);
                        codeLayout.setLayoutParams(layoutParams);
                    }
                }

                // The margins chosen above are applied only to views present in the current
                // layout.
                if (switchLoginLayoutView != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) switchLoginLayoutView.getLayoutParams();
                    layoutParams.bottomMargin = switchLoginBottomMargin;
                    switchLoginLayoutView.setLayoutParams(layoutParams);
                }

                if (subLayoutAcctView != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subLayoutAcctView.getLayoutParams();
                    layoutParams.topMargin = subLayoutAcctTopMargin;
                    subLayoutAcctView.setLayoutParams(layoutParams);
                }

                if (btnSubmit != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnSubmit.getLayoutParams();
                    layoutParams.topMargin = btnSubmitTopMargin;
                    btnSubmit.setLayoutParams(layoutParams);
                }

                if (inputButtonLayout != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputButtonLayout.getLayoutParams();
                    layoutParams.topMargin = inputButtonTopMargin;
                    inputButtonLayout.setLayoutParams(layoutParams);
                }

                // passwordVMargin2 is halved or replaced only in the two lowest bands; otherwise
                // the code input keeps the full qcsdk_margin_input_btn_vertical2 dimension.
                if (codeLayout != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) codeLayout.getLayoutParams();
                    layoutParams.topMargin = passwordVMargin2;
                    codeLayout.setLayoutParams(layoutParams);
                }
            }

            if (loginLayoutTop != null) {

                // The top offset of the upper block is the margin argument scaled by height/450,
                // then (242 + that) * height/880. Example: height 450 and argument 100 give 100,
                // then 342*450/880 = 174dp.
                int dlMarginDp = portraitDialogMarginDp * dlHeightDp / 450;
                dlMarginDp = (242 + dlMarginDp) * dlHeightDp / 880;
                RelativeLayout.LayoutParams loginLayoutTopParams = (RelativeLayout.LayoutParams) loginLayoutTop.getLayoutParams();
                loginLayoutTopParams.topMargin = ActivityUtil.dp2Pix(this, dlMarginDp);
                loginLayoutTop.setLayoutParams(loginLayoutTopParams);
            }
        } else {
            // The height is the screen height less 120/750 of it, capped at 340dp, and the width
            // is 5/3 of the height. Example: a 360dp-high screen gives 360 - 57 = 303dp, and a
            // width of 303*500/300 = 505dp.
            int dlHeightDp = Math.min(340, screenHeightDp - screenHeightDp * 120 / 750);
            int dlWidthDp = dlHeightDp * 500 / 300;
            landscapeWidthDp = dlWidthDp;
            landscapeHeightDp = dlHeightDp;

            if (centerFieldParam != null) {
                centerFieldParam.width = ActivityUtil.dp2Pix(this, dlWidthDp);
                centerFieldParam.height = ActivityUtil.dp2Pix(this, dlHeightDp);
            }
            QCLog.d(logTag, "dlWidthDp: " + dlWidthDp);
            QCLog.d(logTag, "dlHeightDp: " + dlHeightDp);


            if (loginLayoutTop != null) {

                // the scaled margin is kept for the price layout below
                landscapeDialogMarginDp = landscapeDialogMarginDp * dlHeightDp / 340;
                // Example: argument 200 at height 303 scales to 200*303/340 = 178, then
                // 303*178/600 = 89dp of top margin.
                int dlMarginDp = dlHeightDp * landscapeDialogMarginDp / 600;
                RelativeLayout.LayoutParams loginLayoutTopParams = (RelativeLayout.LayoutParams) loginLayoutTop.getLayoutParams();
                loginLayoutTopParams.topMargin = ActivityUtil.dp2Pix(this, dlMarginDp);
                // The left and right margins are 182.5/500 and 32.5/500 of the dialog width, since
                // the integer 0 / 2 adds nothing. Example: a 505dp width gives 184dp left and 32dp
                // right.
                loginLayoutTopParams.leftMargin = ActivityUtil.dp2Pix(this, (int) ((365 / 2.0 + 0 / 2) * dlWidthDp / 500d));        //上一个控件离左边距
                loginLayoutTopParams.rightMargin = ActivityUtil.dp2Pix(this, (int) ((65 / 2.0 + 0 / 2) * dlWidthDp / 500d));      //上一个控件离右边距
                loginLayoutTop.setLayoutParams(loginLayoutTopParams);
            }

            // Below the 340dp reference, every size in the price layout scales by height/340.
            // Example: at 303dp the title margin is 10.69dp, the title text 17.8dp and the price
            // text 26.7dp.
            if (isPriceMode) {
                if (dlHeightDp < 340) {
                    TextView titleTextView = (TextView) this.findViewById(R.id.title);
                    TextView yuanView = (TextView) this.findViewById(R.id.currency_symbol);
                    TextView amountView = (TextView) this.findViewById(R.id.price);

                    float marginDp = 12f * dlHeightDp / 340f;
                    int marginPix = ActivityUtil.dp2Pix(this, marginDp);
                    float textTitleSize = dlHeightDp * 20 / 340f;
                    float textSize = dlHeightDp * 30 / 340f;

                    if (yuanView != null) yuanView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    if (amountView != null)
                        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    if (titleTextView != null) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
                        param.bottomMargin = marginPix;
                        titleTextView.setLayoutParams(param);
                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textTitleSize);
                    }


                    // Each payment row found in the layout gets a 10dp top margin and a 40dp
                    // height, both scaled by height/340.
                    LinearLayout layoutPayAlipay = (LinearLayout) this.findViewById(R.id.layout_pay_alipay);
                    if (layoutPayAlipay != null) {
                        int alipayTop = ActivityUtil.dp2Pix(this, 10f * dlHeightDp / 340f);
                        int btnAlipayHeight = ActivityUtil.dp2Pix(this, 40f * dlHeightDp / 340f);
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layoutPayAlipay.getLayoutParams();
                        param.topMargin = alipayTop;
                        param.height = btnAlipayHeight;
                        layoutPayAlipay.setLayoutParams(param);
                    }
                    LinearLayout layoutPayWechat = (LinearLayout) this.findViewById(R.id.layout_pay_wechat);
                    if (layoutPayWechat != null) {
                        int wechatTop = ActivityUtil.dp2Pix(this, 10f * dlHeightDp / 340f);
                        int wechatTopHeight = ActivityUtil.dp2Pix(this, 40f * dlHeightDp / 340f);
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layoutPayWechat.getLayoutParams();
                        param.topMargin = wechatTop;
                        param.height = wechatTopHeight;
                        layoutPayWechat.setLayoutParams(param);
                    }
                    LinearLayout layoutPayPcredit = (LinearLayout) this.findViewById(R.id.layout_pay_pcredit);
                    if (layoutPayPcredit != null) {
                        int wechatTop = ActivityUtil.dp2Pix(this, 10f * dlHeightDp / 340f);
                        int wechatTopHeight = ActivityUtil.dp2Pix(this, 40f * dlHeightDp / 340f);
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layoutPayPcredit.getLayoutParams();
                        param.topMargin = wechatTop;
                        param.height = wechatTopHeight;
                        layoutPayPcredit.setLayoutParams(param);
                    }


                    //当横版显示不下时
                    if (btnSubmit != null) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btnSubmit.getLayoutParams();
                        param.topMargin = ActivityUtil.dp2Pix(this, marginDp);
                        // The submit button's bottom margin reuses the scaled title text size as a
                        // dp value.
                        param.bottomMargin = ActivityUtil.dp2Pix(this, textTitleSize);
                        param.height = ActivityUtil.dp2Pix(this, 40f * dlHeightDp / 340f);
                        btnSubmit.setLayoutParams(param);
                    }

                    if (loginLayoutTop != null) {
                        // The margin argument was already scaled by height/340 above, so here it
                        // is scaled a second time and replaces the top margin set earlier.
                        // Example: 178*303/340 = 158dp.
                        int dlMarginDp = landscapeDialogMarginDp * dlHeightDp / 340;
                        RelativeLayout.LayoutParams loginLayoutTopParams = (RelativeLayout.LayoutParams) loginLayoutTop.getLayoutParams();
                        loginLayoutTopParams.topMargin = ActivityUtil.dp2Pix(this, dlMarginDp);
                        loginLayoutTopParams.leftMargin = ActivityUtil.dp2Pix(this, (int) (dlWidthDp * 182.5 / 500.0));
                        loginLayoutTopParams.rightMargin = ActivityUtil.dp2Pix(this, (int) (dlWidthDp * 32.5 / 500.0));
                        loginLayoutTop.setLayoutParams(loginLayoutTopParams);
                    }

                }
            } else if (hasSwitchLogin && dlHeightDp <= 280) {
                LinearLayout acctLayout = (LinearLayout) this.findViewById(R.id.acct_layout);
                LinearLayout codeLayout = (LinearLayout) this.findViewById(R.id.layout_input_code);
                float titleTextSizePx = this.getResources().getDimension(R.dimen.qcsdk_text_size_title);
                float btnSwitchTitleHMargin = ActivityUtil.px2dip(this, (int) titleTextSizePx);
                float btnSwitchTitleText = btnSwitchTitleHMargin * dlHeightDp / 340.0F;

                Button btnSwitchPwd = (Button) this.findViewById(R.id.btn_switch_pwd_login);
                Button btnSwitchCode = (Button) this.findViewById(R.id.btn_switch_code_login);
                if (btnSwitchPwd != null) {
                    btnSwitchPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnSwitchTitleText);
                }

                if (btnSwitchCode != null) {
                    btnSwitchCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnSwitchTitleText);
                }
                // 帐号、密码输入框高度按比例缩小
                btnSwitchTitleHMargin = this.getResources().getDimension(R.dimen.qcsdk_height_input);
                int iHeightInputDp = ActivityUtil.px2dip(this, (int) btnSwitchTitleHMargin);
                iHeightInputDp = iHeightInputDp * dlHeightDp / 340;
                LinearLayout.LayoutParams layoutParams;
                if (acctLayout != null) {
                    layoutParams = (LinearLayout.LayoutParams) acctLayout.getLayoutParams();
                    layoutParams.height = ActivityUtil.dp2Pix(this, iHeightInputDp);
                    acctLayout.setLayoutParams(layoutParams);
                }

                if (codeLayout != null) {
                    layoutParams = (LinearLayout.LayoutParams) codeLayout.getLayoutParams();
                    layoutParams.height = ActivityUtil.dp2Pix(this, iHeightInputDp);
                    codeLayout.setLayoutParams(layoutParams);
                }
            }

            if (this.inputButtonLayout != null) {
                float optionVMargin2 = this.getResources().getDimension(R.dimen.qcsdk_margin_input_btn_vertical2);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) inputButtonLayout.getLayoutParams();

                // Example: at 330dp the margin is qcsdk_margin_input_btn_vertical2 * 330/340.
                // Below 320dp it is dropped.
                if (dlHeightDp < 320) {
                    p.topMargin = 0;
                } else {
                    p.topMargin = (int) (optionVMargin2 * dlHeightDp / 340f);
                }
                inputButtonLayout.setLayoutParams(p);
            }

        }
        if (centerField != null) {
            // centerFieldParam is non-null whenever centerField is, and applying it here commits
            // every width and height change made above.
            centerField.setLayoutParams(centerFieldParam);
        }


        if (bottomWidget != null) {
            // When disabled, the widget is hidden. When enabled, it is shown only if the config's
            // isService is true. A package that AppIdValidator treats as a demo always shows it,
            // overriding both cases.
            if (!this.bottomWidgetEnabled) {
                this.bottomWidget.setVisibility(View.GONE);
            } else {
                int visibility = View.GONE;
                if (ConfigManager.getInstance().getConfig().isService()) {
                    visibility = View.VISIBLE;
                }
                this.bottomWidget.setVisibility(visibility);
            }
            if (AppIdValidator.isDemoPackage(this.getApplication().getPackageName())) {
                this.bottomWidget.setVisibility(View.VISIBLE);
            }

            //customize: text color
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.bottomWidget.setTextColor(QCSdkUIConfigUtil.getQcSdkChartServiceColorLand());
            } else {
                this.bottomWidget.setTextColor(QCSdkUIConfigUtil.getQcSdkChartServiceColorPort());
            }
        }

        // The logo load happens only when the config enables the image background.
        if (ConfigManager.getInstance().getConfig().isImageBgEnabled()) {
            // logo图
            loadLogoImage();
        }
    }

    /**
     * Loads the orientation's image URL with Glide, showing the bundled shape drawable while
     * loading and the configured background drawable for that orientation if loading fails.
     */
    protected void loadLogoImage() {
        if (logoImage != null) {
            logoImage.setVisibility(View.VISIBLE);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.qcsdk_shape_msg_dialog_bg).error(QCSdkUIConfigUtil.getQcSdkBGImgDrawableLand());
                Glide.with(this).load(ConfigManager.getInstance().getConfig().getImageBgLandUrl()).apply(options).into(logoImage);
            } else {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.qcsdk_shape_msg_dialog_bg).error(QCSdkUIConfigUtil.getQcSdkBGImgDrawablePort());
                Glide.with(this).load(ConfigManager.getInstance().getConfig().getImageBgPortUrl()).apply(options).into(logoImage);
            }
        }
    }

    /**
     * Starts from the qc_bg_transparent colour. The configured dialog colour is used when the page
     * was not reached by going back. It is also used when it was, but the previous activity is
     * null or neither a QCBaseActivity nor one of the three login activity classes named below.
     */
    protected void applyDialogBackground() {
        try {
            int bgColor = ActivityUtil.getColor(this, "qc_bg_transparent");
            if (isBackState) {
                boolean isPreGenLogin = ActivityUtil.getPreviousActivity() != null && ActivityUtil.getPreviousActivity().getClass().getName().equals("com.cmic.gen.sdk.view.GenLoginAuthActivity");
                boolean isPreCtLogin = ActivityUtil.getPreviousActivity() != null && ActivityUtil.getPreviousActivity().getClass().getName().equals("cn.jiguang.verifysdk.CtLoginActivity");
                boolean preQuickLogin = ActivityUtil.getPreviousActivity() != null && ActivityUtil.getPreviousActivity().getClass().getName().equals("com.privirix.qcsdk.activity.QuickLoginAuthActivity");
                if (ActivityUtil.getPreviousActivity() == null || ((!(ActivityUtil.getPreviousActivity() instanceof QCBaseActivity)) && !isPreGenLogin && !isPreCtLogin && !preQuickLogin)) {
                    //customize: sdk dialog color
                    bgColor = QCSdkUIConfigUtil.getQcSdkDialogBGColor();
                }
            } else {
                //customize: sdk dialog color
                bgColor = QCSdkUIConfigUtil.getQcSdkDialogBGColor();
            }

            Window window = this.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(bgColor));
            }
        } catch (Exception ex) {
            // Any failure leaves the window background as it was and prints the stack trace.
            ex.printStackTrace();
        }
    }

    @Override
    public Resources getResources() {
        // Runs on every resource lookup, so each call checks the scale again. When it is not 1,
        // the resources are updated with a default Configuration, whose fontScale is 1.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called only for its side effect of resetting the font scale before super
        // handles the change.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This key holds an orientation number saved by onClickQCServiceButton and is cleared once
        // used, so only the next page created restores it.
        String requestValue = EncryptedPrefs.getInstance().getValue("last_screen_status_save");
        Activity gameActivity = TaskDispatcher.getInstance().getFallbackActivity();
        if (gameActivity != null) {
            QCLog.i(logTag, "currGameActivity： " + gameActivity.getRequestedOrientation());
        }
        // 恢复上一个界面的方向，否则跟随游戏界面的方向
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            if (!TextUtils.isEmpty(requestValue)) {//找到上一个界面的缓存值
                // "1" equals Configuration.ORIENTATION_PORTRAIT. Any other non-empty value, such
                // as "2", is treated as landscape.
                if ("1".equals(requestValue)) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                EncryptedPrefs.getInstance().putValue("last_screen_status_save", "");
            } else {
                // The fallback activity's requested orientation is copied only when it is 0 or
                // more; SCREEN_ORIENTATION_UNSPECIFIED is -1, so that case and a null activity
                // both end as unspecified.
                if (gameActivity != null && gameActivity.getRequestedOrientation() > -1) {
                    this.setRequestedOrientation(gameActivity.getRequestedOrientation());
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }
        // Initialises the shared app context only the first time, using this activity.
        if (CtxUtil.getAppContext() == null) {
            CtxUtil.init(this);
        }

        // allow screenshots of the SDK pages
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy to detach the keyboard listener and close any dialog that
        // ActivityUtil tracks for this activity.
        removeLayoutListener();
        ActivityUtil.closeDialog(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported as unhandled and not passed to super, so this page leaves the
        // default back handling unused. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        QCLog.d(logTag, "onPause");
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so full-screen mode, the cutout mode and a background matching the
        // current isBackState are applied again each time the page returns.
        super.onResume();
        ActivityUtil.fullScreenMode(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//API 28
            this.applyDisplayCutoutMode();
        }
        applyDialogBackground();
    }

    // 异形屏适配
    protected void applyDisplayCutoutMode() {
        if (isFirstPage) {
            View back = findViewById(R.id.btnBack);
            if (back != null) {
                back.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        if (displayCutout != null) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            int left = (int) QCBaseActivity.this.getResources().getDimension(R.dimen.qc_margin_back_btn_left);
                            layoutParams.leftMargin = left + displayCutout.getSafeInsetLeft();
                            v.setLayoutParams(layoutParams);
                        }
                        return insets.consumeSystemWindowInsets();
                    }
                });
            }
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Short-edges mode lets the window extend into a cutout along the short screen edges.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
    }

    public void onClickBackButton(View target) {
        // Clears any saved orientation so the page created next does not restore a stale value.
        EncryptedPrefs.getInstance().putValue("last_screen_status_save", "");
        if (isFirstPage) {
            // The first page uses finishBaseActivity; later pages use
            // finishBaseActivityWithoutSlide.
            ActivityUtil.finishBaseActivity(this);
        } else {
            ActivityUtil.finishBaseActivityWithoutSlide(this);
        }
    }

    public void onClickQCServiceButton(View target) {
        // Returns early when ActivityUtil.isFastClick(4) reports a repeated click, so one tap does
        // not open the chat twice.
        if (ActivityUtil.isFastClick(4)) {
            return;
        }
        // Stores the current orientation number, 1 for portrait or 2 for landscape, which onCreate
        // reads back and clears.
        EncryptedPrefs.getInstance().putValue("last_screen_status_save", String.valueOf(getResources().getConfiguration().orientation));
        QCPlatformEx.getInstance().openServiceChat(this);
    }

    public void onClickBlank(View target) {
        // Hides the soft keyboard using the tapped view's window token, then restores full-screen
        // mode, which the keyboard can disturb.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }

        ActivityUtil.fullScreenMode(this);
    }
}
