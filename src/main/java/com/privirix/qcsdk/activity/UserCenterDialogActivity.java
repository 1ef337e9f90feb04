/*
 * Shows the current account and a grid of action buttons, and sends each tap to the platform, a
 * web page or an alert. onCreate inflates the layout and finds the views, then setupButtons builds
 * one ButtonItem per action. It keeps the ones that the login type and ConfigManager settings
 * allow, and lays them out four per TableRow, sized from the base class's portrait or landscape
 * height. onResume fills in the title and account text and loads the agreement URLs from
 * EncryptedPrefs, asking ConfigManager to fetch them when any is missing. Every click handler
 * first returns early when ActivityUtil.isFastClick reports a repeat, and most of them save the
 * current orientation before opening their target.
 */
package com.privirix.qcsdk.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;
import com.privirix.qcsdk.util.EncryptedPrefs;
import com.privirix.qcsdk.util.AppIdValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * User center Activity, including options below:
 * 1. Bind Account
 * 2. Change Password
 * 3. Service Chat
 * 4. Join QQ group
 * 5. Game Gift
 * 6. Privacy
 * 7. Protocol
 * 8. Cancel Account
 * 9. Logout
 */
public class UserCenterDialogActivity extends QCBaseActivity {
    private final static String TAG = UserCenterDialogActivity.class.getSimpleName();

    /**
     * User Account: [+nickName]
     */
    private TextView accountView;
    private TextView titleView;

    /**
     * Buttons
     */
    private TableLayout buttonTable;

    /**
     * Filled by loadProtocolUrls; a null or empty value makes the matching click handler fall back
     * to its UrlConfig default, because TextUtils.isEmpty treats both the same.
     */
    private String svcProtocolUrl;
    private String privacyUrl;
    private String childPrivacyUrl;

    /**
     * Its bottom margin is changed only in landscape, and the cast there requires its parent to
     * give it LinearLayout.LayoutParams.
     */
    private LinearLayout titleLayout;

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout, and
     * before setupButtons, which dereferences buttonTable and titleLayout.
     */
    private void initViews() {
        bindViews();
        titleView = findViewById(R.id.tvTitle);
        accountView = findViewById(R.id.curr_acct);
        buttonTable = findViewById(R.id.centerTable);
        titleLayout = findViewById(R.id.title_layout);
    }

    /**
     * Re-reads all three agreement URLs each time, so a value stored after the first call shows up
     * on the next call.
     */
    private void loadProtocolUrls() {
        svcProtocolUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_svc_protocol_url");
        privacyUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_privacy_url");
        childPrivacyUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_children_privacy_url");
    }

    private void setupButtons() {
        adjustDialogLayout(60, 0);

        if (titleView != null) {
            titleView.setTextColor(QCSdkUIConfigUtil.getQcSdkTitleTextColor());
        }
        if (accountView != null) {
            accountView.setTextColor(QCSdkUIConfigUtil.getQcSdkTitleTextColor());
        }
        // Each item starts from the bundled drawable looked up by name, and it is replaced by the
        // Drawable from QCSdkUIConfigUtil when that getter returns non-null. The listeners only
        // forward to the public onClick methods below.
        ButtonItem bindAccount = new ButtonItem();
        bindAccount.iconRes = R.drawable.qcsdk_drawable_chain_btn;
        bindAccount.icon = ActivityUtil.getDrawable(this, "qcsdk_drawable_chain_btn");
        if (QCSdkUIConfigUtil.getQcSdkUserCenterChainImgPath() != null) {
            bindAccount.icon = QCSdkUIConfigUtil.getQcSdkUserCenterChainImgPath();
        }
        bindAccount.labelRes = R.string.qc_sdk_bind_account;
        bindAccount.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBindButton(v);
            }
        };

        ButtonItem changePwd = new ButtonItem();
        changePwd.iconRes = R.drawable.qcsdk_drawable_secure_color_btn;
        changePwd.icon = ActivityUtil.getDrawable(this, "qcsdk_drawable_secure_color_btn");
        if (QCSdkUIConfigUtil.getQcSdkUserCenterChgPwdImgPath() != null) {
            changePwd.icon = QCSdkUIConfigUtil.getQcSdkUserCenterChgPwdImgPath();
        }
        changePwd.labelRes = R.string.qc_sdk_change_pwd;
        changePwd.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickChangePasswordButton(v);
            }
        };

        ButtonItem service = new ButtonItem();
        service.iconRes = R.drawable.qcsdk_drawable_chat_service_btn;
        service.icon = ActivityUtil.getDrawable(this, "qcsdk_drawable_chat_service_btn");
        if (QCSdkUIConfigUtil.getQcSdkUserCenterChatServiceImgPath() != null) {
            service.icon = QCSdkUIConfigUtil.getQcSdkUserCenterChatServiceImgPath();
        }
        service.labelRes = R.string.qc_sdk_user_center_contact_chart_service;
        service.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickServiceButton(v);
            }
        };

        ButtonItem joinQQGroup = new ButtonItem();
        joinQQGroup.iconRes = R.drawable.qcsdk_drawable_qq_btn;
        joinQQGroup.icon = ActivityUtil.getDrawable(this, "qcsdk_drawable_qq_btn");
        if (QCSdkUIConfigUtil.getQcSdkUserCenterQQGroupImgPath() != null) {
            joinQQGroup.icon = QCSdkUIConfigUtil.getQcSdkUserCenterQQGroupImgPath();
        }
        joinQQGroup.labelRes = R.string.qc_sdk_user_center_join_group;
        joinQQGroup.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQQGroupButton(v);
            }
        };

        ButtonItem wxGift = new ButtonItem();
        wxGift.iconRes = R.drawable.qcsdk_drawable_gift_btn;
        wxGift.icon = ActivityUtil.getDrawable(this, "qcsdk_drawable_gift_btn");
        if (QCSdkUIConfigUtil.getQcSdkUserCenterGiftImgPath() != null) {
            wxGift.icon = QCSdkUIConfigUtil.getQcSdkUserCenterGiftImgPath();
        }
        wxGift.labelRes = R.string.qc_sdk_user_center_game_gift;
        wxGift.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickWxGift(v);
            }
        };

        ButtonItem privacy = new ButtonItem();
        privacy.iconRes = R.drawable.qcsdk_drawable_guard_color_btn;
        privacy.icon = ActivityUtil.getDrawable(this, "qcsdk_drawable_guard_color_btn");
        if (QCSdkUIConfigUtil.getQcSdkUserCenterPrivacyImgPath() != null) {
            privacy.icon = QCSdkUIConfigUtil.getQcSdkUserCenterPrivacyImgPath();
        }
        privacy.labelRes = R.string.qc_sdk_user_center_privacy;
        privacy.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPrivacyButton(v);
            }
        };

        ButtonItem protocol = new ButtonItem();
        protocol.iconRes = R.drawable.qcsdk_drawable_content_btn;
        protocol.icon = ActivityUtil.getDrawable(this, "qcsdk_drawable_content_btn");
        if (QCSdkUIConfigUtil.getQcSdkUserCenterProtocolImgPath() != null) {
            protocol.icon = QCSdkUIConfigUtil.getQcSdkUserCenterProtocolImgPath();
        }
        protocol.labelRes = R.string.qc_sdk_user_center_user_agreement;
        protocol.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickProtocolButton(v);
            }
        };

        ButtonItem childProtocol = new ButtonItem();
        childProtocol.iconRes = R.drawable.qcsdk_drawable_etyszc_btn;
        childProtocol.icon = ActivityUtil.getDrawable(this, "qcsdk_drawable_etyszc_btn");
        if (QCSdkUIConfigUtil.getQcSdkUserCenterChildProtocolImgPath() != null) {
            childProtocol.icon = QCSdkUIConfigUtil.getQcSdkUserCenterChildProtocolImgPath();
        }
        childProtocol.labelRes = R.string.qc_sdk_user_center_child_privacy;
        childProtocol.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickChildProtocolButton(v);
            }
        };

        ButtonItem acctCancel = new ButtonItem();
        acctCancel.iconRes = R.drawable.qcsdk_drawable_zhzx_btn;
        acctCancel.icon = ActivityUtil.getDrawable(this, "qcsdk_drawable_zhzx_btn");
        if (QCSdkUIConfigUtil.getQcSdkUserCenterCancelAccountImgPath() != null) {
            acctCancel.icon = QCSdkUIConfigUtil.getQcSdkUserCenterCancelAccountImgPath();
        }
        acctCancel.labelRes = R.string.qc_sdk_user_center_acct_cancel;
        acctCancel.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancelAccountButton(v);
            }
        };

        ButtonItem logout = new ButtonItem();
        logout.iconRes = R.drawable.qcsdk_drawable_exit_btn;
        logout.icon = ActivityUtil.getDrawable(this, "qcsdk_drawable_exit_btn");
        if (QCSdkUIConfigUtil.getQcSdkUserCenterLogoutImgPath() != null) {
            logout.icon = QCSdkUIConfigUtil.getQcSdkUserCenterLogoutImgPath();
        }
        logout.labelRes = R.string.qc_sdk_logout;
        logout.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogoutButton(v);
            }
        };

        // The order of the adds is the display order, filled left to right and then row by row.
        List<ButtonItem> buttons = new ArrayList<>();

        // The login type 2 case is the one that onResume labels as guest, and it gets the bind
        // button; any other login type gets change password unless the settings disable it.
        if (UserSession.getInstance().getLoginType() == 2) {
            buttons.add(bindAccount);
        } else {
            if (!ConfigManager.getSettings().isChangePasswordDisabled()) {
                buttons.add(changePwd);
            }
        }
        // The service button appears when the config enables it or when AppIdValidator accepts the
        // app's package name, so either condition alone is enough.
        if (ConfigManager.getInstance().getConfig().isService()
                || AppIdValidator.isDemoPackage(getApplication().getPackageName())
        ) {
            buttons.add(service);
        }
        // Unlike the service button, this one needs both the config flag and the settings switch.
        if (ConfigManager.getInstance().getConfig().isQqGroup()
                && ConfigManager.getSettings().isQqSwitch()) {
            buttons.add(joinQQGroup);
        }
        // This is the same tip that onClickWxGift shows, so the button is hidden when there would
        // be nothing to display.
        String giftTip = ConfigManager.getInstance().getConfig().getWechatFollowTip();
        if (ConfigManager.getSettings().isGiftSwitch()
                && !TextUtils.isEmpty(giftTip)) {
            buttons.add(wxGift);
        }
        // Privacy and protocol are always added, so the list always has at least three items and
        // the first slot of the first row is always filled.
        buttons.add(privacy);
        buttons.add(protocol);
        // The cancel-account handler opens exactly this disable URL, so the button is shown only
        // when that URL is non-empty.
        if (!TextUtils.isEmpty(ConfigManager.getInstance().getConfig().getDisableUrl())) {
            buttons.add(acctCancel);
        }
        buttons.add(logout);

        // The orientation is read once here; onConfigurationChanged only calls super, so the grid
        // keeps this layout until the activity is created again.
        int currentOrientation = getResources().getConfiguration().orientation;

        int lastIndex = buttons.size() - 1;
        int iconHeight;
        int labelSize;
        int btnWidth, btnHeight;
        int portraitRowMargin, landscapeRowMargin;
        // separator width between buttons, for portrait and landscape
        int portraitSpacing = ActivityUtil.dp2Pix(this, 20 * portraitHeightDp / 450f);
        // For example, with landscapeHeightDp at 340 this gives 30dp, and at 272 it gives 30 * 272
        // / 340 = 24dp before conversion to pixels.
        int landscapeSpacing = ActivityUtil.dp2Pix(this, 30 * landscapeHeightDp / 340f);

        // Sizes are defined against a 450dp portrait height. The label, width and height use
        // integer division and truncate: at 400dp the label is 4800 / 450 = 10, the width 44dp and
        // the height 58dp, while the icon keeps its fraction at about 24.9dp.
        iconHeight = ActivityUtil.dp2Pix(this, 28 * portraitHeightDp / 450f);
        labelSize = 12 * portraitHeightDp / 450;
        btnWidth = 50 * portraitHeightDp / 450;
        btnHeight = 66 * portraitHeightDp / 450;

        // Landscape replaces every portrait size with the same base numbers scaled against 340dp.
        if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
            iconHeight = ActivityUtil.dp2Pix(this, 28 * landscapeHeightDp / 340f);
            labelSize = 12 * landscapeHeightDp / 340;
            btnWidth = 50 * landscapeHeightDp / 340;
            btnHeight = 66 * landscapeHeightDp / 340;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            // With more than eight buttons the gap under the title is removed to make room for the
            // extra row.
            if (buttons.size() > 8) {
                layoutParams.bottomMargin = 0;
            } else {
                layoutParams.bottomMargin = ActivityUtil.dp2Pix(this, 20 * landscapeHeightDp / 340f);
            }
            titleLayout.setLayoutParams(layoutParams);
        }

        // Row spacing also shrinks past eight buttons. Otherwise portraitRowMargin scales with
        // portrait height and landscapeRowMargin with landscape height.
        if (buttons.size() > 8) {
            // In this case the margins are fixed values and no longer follow the screen height.
            portraitRowMargin = ActivityUtil.dp2Pix(this, 5);
            landscapeRowMargin = ActivityUtil.dp2Pix(this, 2);

        } else {
            portraitRowMargin = ActivityUtil.dp2Pix(this, 34 * portraitHeightDp / 450f);
            landscapeRowMargin = ActivityUtil.dp2Pix(this, 32 * landscapeHeightDp / 340f);
        }
        DisplayMetrics metrics;
        metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }


        LayoutInflater inflater = getLayoutInflater();

        // each table row holds up to four buttons with separators between them
        int bIndex = 0;
        // Each pass builds one row and uses up to four items, so n buttons give ceil(n / 4) rows;
        // for example, seven buttons give a full row and then a row of three.
        while (bIndex <= lastIndex) {
            TableRow tableRow = new TableRow(this);
            tableRow.setGravity(Gravity.CENTER);
            // TableLayout.LayoutParams extends MarginLayoutParams, and the row's bottom margin is
            // later set through that cast.
            tableRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // With attachToRoot set to true, inflate adds the button to the row and returns the
            // row itself, so the cast to TableRow holds.
            tableRow = (TableRow) inflater.inflate(R.layout.qcsdk_sub_layout_user_center_btn, tableRow, true);
            /*    first btn    */
            Button button = (Button) tableRow.getVirtualChildAt(0);
            // The icon must be non-null here, because the top compound drawable, index 1, is read
            // back and resized.
            button.setCompoundDrawablesWithIntrinsicBounds(null, buttons.get(bIndex).icon, null, null);
            // This replaces the intrinsic bounds with a square of iconHeight pixels, so custom
            // images of any size render at the same size.
            button.getCompoundDrawables()[1].setBounds(0, 0, iconHeight, iconHeight);
            button.setText(buttons.get(bIndex).labelRes);
            if (QCSdkUIConfigUtil.getQcSdkUserCenterBtnTextColor() != null)
                button.setTextColor(QCSdkUIConfigUtil.getQcSdkUserCenterBtnTextColor());
            // labelSize is already scaled in dp units, so the text is set in DIP rather than SP
            // and does not follow the user's font scale.
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSize);

            // The button is a child of a TableRow, whose LayoutParams extend
            // LinearLayout.LayoutParams, which is why this cast works.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            // btnWidth is in dp, so it is converted to pixels here rather than in the sizing block
            // above.
            params.width = ActivityUtil.dp2Pix(this, btnWidth);
            button.setLayoutParams(params);
            // TextView's setMinHeight and View's setMinimumHeight are both set, so the minimum
            // holds under either measuring path.
            button.setMinHeight(ActivityUtil.dp2Pix(this, btnHeight));
            button.setMinimumHeight(ActivityUtil.dp2Pix(this, btnHeight));
            button.setOnClickListener(buttons.get(bIndex).listener);
            bIndex++;

            /*    Separator    */
            View firstSep = new View(this);
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                firstSep.setLayoutParams(new TableRow.LayoutParams(portraitSpacing, 1));
            } else {
                firstSep.setLayoutParams(new TableRow.LayoutParams(landscapeSpacing, 1));
            }
            // Inserting at index 1 places the separator between the first button and the next
            // inflated one.
            tableRow.addView(firstSep, 1);

            /*    second btn    */
            tableRow = (TableRow) inflater.inflate(R.layout.qcsdk_sub_layout_user_center_btn, tableRow, true);
            // Unlike the first slot, which the loop condition already guarantees, the second to
            // fourth slots each check whether an item remains.
            if (bIndex <= buttons.size() - 1) {
                // Index 2 because the separator now occupies index 1.
                button = (Button) tableRow.getVirtualChildAt(2);
                button.setCompoundDrawablesWithIntrinsicBounds(null, buttons.get(bIndex).icon, null, null);
                button.getCompoundDrawables()[1].setBounds(0, 0, iconHeight, iconHeight);
                button.setText(buttons.get(bIndex).labelRes);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSize);

                params = (LinearLayout.LayoutParams) button.getLayoutParams();
                params.width = ActivityUtil.dp2Pix(this, btnWidth);
                button.setLayoutParams(params);

                button.setMinHeight(ActivityUtil.dp2Pix(this, btnHeight));
                button.setMinimumHeight(ActivityUtil.dp2Pix(this, btnHeight));
                if (QCSdkUIConfigUtil.getQcSdkUserCenterBtnTextColor() != null)
                    button.setTextColor(QCSdkUIConfigUtil.getQcSdkUserCenterBtnTextColor());
                button.setOnClickListener(buttons.get(bIndex).listener);
                bIndex++;
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's width, so a short last row
                // lines up with the full rows above it.
                tableRow.getVirtualChildAt(2).setVisibility(View.INVISIBLE);
            }

            /*    Separator    */
            View secondSep = new View(this);
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                secondSep.setLayoutParams(new TableRow.LayoutParams(portraitSpacing, 1));
            } else {
                secondSep.setLayoutParams(new TableRow.LayoutParams(landscapeSpacing, 1));
            }
            // Index 3 puts this separator between the second and third buttons.
            tableRow.addView(secondSep, 3);

            /*    Third btn    */
            tableRow = (TableRow) inflater.inflate(R.layout.qcsdk_sub_layout_user_center_btn, tableRow, true);
            if (bIndex <= buttons.size() - 1) {
                // Index 4, after button, separator, button and separator.
                button = (Button) tableRow.getVirtualChildAt(4);
                button.setCompoundDrawablesWithIntrinsicBounds(null, buttons.get(bIndex).icon, null, null);
                button.getCompoundDrawables()[1].setBounds(0, 0, iconHeight, iconHeight);
                button.setText(buttons.get(bIndex).labelRes);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSize);

                params = (LinearLayout.LayoutParams) button.getLayoutParams();
                params.width = ActivityUtil.dp2Pix(this, btnWidth);
                button.setLayoutParams(params);
                button.setMinHeight(ActivityUtil.dp2Pix(this, btnHeight));
                button.setMinimumHeight(ActivityUtil.dp2Pix(this, btnHeight));
                if (QCSdkUIConfigUtil.getQcSdkUserCenterBtnTextColor() != null)
                    button.setTextColor(QCSdkUIConfigUtil.getQcSdkUserCenterBtnTextColor());
                button.setOnClickListener(buttons.get(bIndex).listener);
                bIndex++;
            } else {
                // The hidden slot still takes up space, which keeps the columns aligned.
                tableRow.getVirtualChildAt(4).setVisibility(View.INVISIBLE);
            }

            /*    Third Separator    */
            View thirdSep = new View(this);
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                thirdSep.setLayoutParams(new TableRow.LayoutParams(portraitSpacing, 1));
            } else {
                thirdSep.setLayoutParams(new TableRow.LayoutParams(landscapeSpacing, 1));
            }
            // Index 5 sits between the third and fourth buttons.
            tableRow.addView(thirdSep, 5);

            /*    Forth btn    */
            tableRow = (TableRow) inflater.inflate(R.layout.qcsdk_sub_layout_user_center_btn, tableRow, true);
            if (bIndex <= buttons.size() - 1) {
                // Index 6 is the last slot, giving seven children per row: four buttons and three
                // separators.
                button = (Button) tableRow.getVirtualChildAt(6);
                button.setCompoundDrawablesWithIntrinsicBounds(null, buttons.get(bIndex).icon, null, null);
                button.getCompoundDrawables()[1].setBounds(0, 0, iconHeight, iconHeight);
                button.setText(buttons.get(bIndex).labelRes);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSize);

                params = (LinearLayout.LayoutParams) button.getLayoutParams();
                params.width = ActivityUtil.dp2Pix(this, btnWidth);
                button.setLayoutParams(params);

                button.setMinHeight(ActivityUtil.dp2Pix(this, btnHeight));
                button.setMinimumHeight(ActivityUtil.dp2Pix(this, btnHeight));
                if (QCSdkUIConfigUtil.getQcSdkUserCenterBtnTextColor() != null)
                    button.setTextColor(QCSdkUIConfigUtil.getQcSdkUserCenterBtnTextColor());
                button.setOnClickListener(buttons.get(bIndex).listener);
                bIndex++;

            } else {
                // The slot is kept in the row but hidden, so the row still has seven children.
                tableRow.getVirtualChildAt(6).setVisibility(View.INVISIBLE);
            }

            // The bottom margin spaces the rows; the last row gets it too, which adds padding
            // under the grid.
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                ((ViewGroup.MarginLayoutParams) tableRow.getLayoutParams()).bottomMargin = portraitRowMargin;
            } else {
                ((ViewGroup.MarginLayoutParams) tableRow.getLayoutParams()).bottomMargin = landscapeRowMargin;
            }


            // Rows are appended to the table in order, so the first items in the list appear at
            // the top.
            buttonTable.addView(tableRow);
        }
    }

    /**
     * Holds the icon, the string resource id and the click listener for one grid slot;
     * setupButtons reads icon, labelRes and listener when filling a button.
     */
    private class ButtonItem {
        int iconRes;
        //单个按钮的图标
        Drawable icon;
        int labelRes;
        View.OnClickListener listener;
    }


    /*--------------------------------Event Listener--------------------------*/

    public void onClickBindButton(View view) {
        if (ActivityUtil.isFastClick(0)) {
            return;
        }
        // The orientation is saved as its integer value in string form under
        // last_screen_status_save before binding starts.
        EncryptedPrefs.getInstance().putValue("last_screen_status_save", String.valueOf(getResources().getConfiguration().orientation));
        QCPlatformEx.getInstance().bindAccount(this, true);
    }

    public void onClickCancelAccountButton(View view) {
        if (ActivityUtil.isFastClick(0)) {
            return;
        }
        EncryptedPrefs.getInstance().putValue("last_screen_status_save", String.valueOf(getResources().getConfiguration().orientation));
        // This is the same disable URL whose presence decided whether the button was shown.
        String accountUrl = ConfigManager.getInstance().getConfig().getDisableUrl();
        QCSdkToolkit.openUrl(this, accountUrl);
    }

    public void onClickChangePasswordButton(View view) {
        // Unlike most handlers, this passes 1 to isFastClick and saves no orientation before
        // handing off.
        if (ActivityUtil.isFastClick(1)) return;
        QCPlatformEx.getInstance().changePassword(this, true);
    }

    public void onClickChildProtocolButton(View view) {
        if (ActivityUtil.isFastClick(0)) {
            return;
        }
        EncryptedPrefs.getInstance().putValue("last_screen_status_save", String.valueOf(getResources().getConfiguration().orientation));
        // The default is used unless onResume's load or fetch produced a non-empty stored value.
        String url = UrlConfig.childPrivacyPolicyUrl;
        if (!TextUtils.isEmpty(childPrivacyUrl)) {
            url = childPrivacyUrl;
        }
        QCSdkToolkit.openUrl(this, url);
    }

    public void onClickLogoutButton(View view) {
        if (ActivityUtil.isFastClick(0)) {
            return;
        }
        // Logout also skips saving the orientation.
        QCPlatformEx.getInstance().logout(this);
    }

    public void onClickPrivacyButton(View view) {
        if (ActivityUtil.isFastClick(0)) {
            return;
        }
        EncryptedPrefs.getInstance().putValue("last_screen_status_save", String.valueOf(getResources().getConfiguration().orientation));
        // A stored privacy URL, when present, replaces the UrlConfig default.
        String url = UrlConfig.privacyPolicyUrl;
        if (!TextUtils.isEmpty(privacyUrl)) {
            url = privacyUrl;
        }
        QCSdkToolkit.openUrl(this, url);
    }

    public void onClickProtocolButton(View view) {
        if (ActivityUtil.isFastClick(0)) {
            return;
        }
        EncryptedPrefs.getInstance().putValue("last_screen_status_save", String.valueOf(getResources().getConfiguration().orientation));
        // A stored service agreement URL, when present, replaces the UrlConfig default.
        String url = UrlConfig.serviceAgreementUrl;
        if (!TextUtils.isEmpty(svcProtocolUrl)) {
            url = svcProtocolUrl;
        }
        QCSdkToolkit.openUrl(this, url);
    }

    public void onClickQQGroupButton(View view) {
        if (ActivityUtil.isFastClick(0)) {
            return;
        }
        EncryptedPrefs.getInstance().putValue("last_screen_status_save", String.valueOf(getResources().getConfiguration().orientation));
        QCPlatformEx.getInstance().joinQQGroup(this);
    }

    public void onClickServiceButton(View view) {
        // Passes 4 to isFastClick, a different argument from the other handlers.
        if (ActivityUtil.isFastClick(4)) {
            return;
        }
        EncryptedPrefs.getInstance().putValue("last_screen_status_save", String.valueOf(getResources().getConfiguration().orientation));
        QCPlatformEx.getInstance().openServiceChat(this);
    }

    public void onClickShareProtocolButton(View view) {
        if (ActivityUtil.isFastClick(0)) {
            return;
        }
        EncryptedPrefs.getInstance().putValue("last_screen_status_save", String.valueOf(getResources().getConfiguration().orientation));
        // Always opens the UrlConfig share policy URL, with no stored override.
        QCSdkToolkit.openUrl(this, UrlConfig.sharePolicyUrl);
    }

    public void onClickWxGift(View view) {
        if (ActivityUtil.isFastClick(0)) {
            return;
        }

        // The tip is read again at click time rather than taken from setupButtons, so the dialog
        // shows the config's current value.
        String giftTip = ConfigManager.getInstance().getConfig().getWechatFollowTip();
        String title = getString(R.string.qc_sdk_user_center_game_gift);

        // The confirm callback is empty, so confirming does nothing beyond what AlertDialogHelper
        // itself does.
        AlertDialogHelper.create(this, title, giftTip).setConfirmButton(getString(R.string.qc_sdk_confirm), new Runnable() {
            @Override
            public void run() {
            }
        }).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*----------------------------------------Overrides----------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews must run before setupButtons,
        // since both depend on the views it finds.
        setContentView(R.layout.qcsdk_activity_user_center);
        bottomWidgetEnabled = false;
        handleIntent(this.getIntent());
        // Registered with ActivityUtil here and removed again in onDestroy.
        ActivityUtil.addActivity(this);
        initViews();
        setupButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When not logged in (login type 0), the title becomes "-" followed by the localized
        // not-logged-in string; otherwise it is the current-account label.
        String currentAccount = "-";
        if (UserSession.getInstance().getLoginType() == 0) {
            titleView.setText(currentAccount + CtxUtil.getLocalizedString(R.string.qc_sdk_user_center_not_login));
        } else {
            titleView.setText(R.string.qc_sdk_user_center_current_acct);
        }
        currentAccount = UserSession.getInstance().getNickname();
        // For guests a non-empty nickname gets the guest prefix, so a nickname "abc" shows as ":"
        // plus the guest string plus "abc"; an empty nickname shows only "-".
        if (UserSession.getInstance().getLoginType() == 2) {
            if (!TextUtils.isEmpty(currentAccount))
                currentAccount = getString(R.string.qc_sdk_guest) + currentAccount;
        }
        accountView.setText(TextUtils.isEmpty(currentAccount) ? "-" : (":" + currentAccount));
        // The URLs are reloaded on every resume, so values stored while another screen was open
        // are picked up when the user returns.
        loadProtocolUrls();
        if (TextUtils.isEmpty(svcProtocolUrl) || TextUtils.isEmpty(privacyUrl) || TextUtils.isEmpty(childPrivacyUrl)) {
            // The fetch starts only when at least one URL is missing. The reload is posted to the
            // UI thread, where the click handlers read these fields, and it is skipped when the
            // result is null.
            ConfigManager.getInstance().fetchAgreement(new AsyncCallback<Object>() {
                @Override
                public void execute(Object result) {
                    if (result != null) {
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

}
