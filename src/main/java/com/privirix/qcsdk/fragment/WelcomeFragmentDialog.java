/*
 * Shows a full-screen consent dialog for the service agreement and privacy documents, which cannot
 * be cancelled, and reports the user's acceptance back to QCPlatformEx. On each resume it sizes
 * and styles the card for the current orientation and renders the agreement text. That text is
 * either the standard text with permission hints or an update notice when the accepted versions
 * stored in EncryptedPrefs are older than the configured ones; its links are then rewritten and
 * the agreement is fetched again to refresh it. Confirm requests any listed permissions not yet
 * granted, and once every required one is granted, agreeAndFinish stores the accepted versions and
 * forwards an OK result and a success callback. Declining leads to an exit prompt that finishes
 * the activity and ends the process. A static currentInstance tracks the newest instance, so
 * orientation changes replace it with a fresh one built from the same arguments, deferred to
 * onResume if nothing is showing.
 */
package com.privirix.qcsdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.activity.AlertDialogHelper;
import com.privirix.qcsdk.activity.SDKPubConst;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.misc.AsyncCallback;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;
import com.privirix.qcsdk.util.EncryptedPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WelcomeFragmentDialog extends DialogFragment {

    private boolean ready = false;
    /**
     * Read from the fragment arguments in onCreateView; copied into any replacement instance and
     * into the result intent, where checkOnly travels under the key mCheckOnly.
     */
    private boolean checkOnly = false;
    private String params = null;
    private boolean isInit = false;
    /**
     * Screen size in dp, recomputed on each onResume from the display size and used only for the
     * card sizing there.
     */
    private int screenWidthDp;
    private int screenHeightDp;

    // 弹窗UI相关
    private Button cancelButton;
    private Button confirmButton;
    private TextView clauseText = null;
    private TextView titleText = null;
    private Activity activity = null;
    /**
     * Set to 1 when an orientation change arrives while the dialog is not showing; onResume then
     * replaces the instance and resets this to -1.
     */
    private int pendingRecreate = -1;
    private RelativeLayout centerLayout = null;
    private ImageView logoImage = null;
    private LinearLayout contentLayout = null;
    /**
     * Newest instance made by createInstance, shared by all instances, so the static check and the
     * recreation logic act on it rather than necessarily on this one.
     */
    private static WelcomeFragmentDialog currentInstance;

    /**
     * True only when the tracked instance exists, has created its Dialog, and that Dialog is
     * visible; false before creation and after dismissal.
     */
    public static boolean isCurrentShowing() {
        return currentInstance != null && (currentInstance.getDialog() != null && currentInstance.getDialog().isShowing());
    }

    /**
     * Replaces the tracked instance; any earlier instance stops being tracked.
     */
    public static WelcomeFragmentDialog createInstance() {
        currentInstance = new WelcomeFragmentDialog();
        return currentInstance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations take the same path. Rather than re-laying out in place, the shown
        // dialog is dismissed and a new instance with the same arguments is shown, so its onResume
        // recomputes sizes and backgrounds for the new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // When nothing is showing, the swap is deferred to the next onResume through
            // pendingRecreate.
            if (!isCurrentShowing()) {
                pendingRecreate = 1;
                QCLog.i("WelcomeFragmentDialog", "onConfigurationChanged return");
                return;
            }
            currentInstance.dismiss();
            currentInstance = null;
            currentInstance = createInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("checkOnly", checkOnly);
            if (params != null) {
                bundle.putString("params", this.params);
            }
            bundle.putBoolean("isInit", isInit);
            currentInstance.setArguments(bundle);
            // showFragment commits allowing state loss, so this also goes through after the host
            // has saved its state.
            currentInstance.showFragment(getFragmentManager(), "WelcomeDialog");
        } else {
            if (!isCurrentShowing()) {
                pendingRecreate = 1;
                QCLog.i("WelcomeFragmentDialog", "onConfigurationChanged return");
                return;
            }
            currentInstance.dismiss();
            currentInstance = null;
            currentInstance = createInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("checkOnly", checkOnly);
            if (params != null) {
                bundle.putString("params", this.params);
            }
            bundle.putBoolean("isInit", isInit);
            currentInstance.setArguments(bundle);
            currentInstance.showFragment(getFragmentManager(), "WelcomeDialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the Dialog is built so that the no-title DialogStyle theme applies to
        // it.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog( savedInstanceState);
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // Matching the parent in both axes makes the window cover the screen; the visible
                // card is centerLayout, sized later in onResume.
                windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                windowParams.gravity = Gravity.CENTER;
                window.setAttributes(windowParams);

                //dialog 背景色不随主题变化;
                int backColor = QCSdkUIConfigUtil.getQcSdkDialogBGColor();
                window.setBackgroundDrawable(new ColorDrawable(backColor));
                // On API 28+ the window may draw into the display cutout on short edges, and the
                // system bars are hidden with sticky immersive flags OR-ed into the decor view's
                // existing flags.
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowManager.LayoutParams attr = window.getAttributes();
                    attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attr);
                    View decor = window.getDecorView();
                    int ui = decor.getSystemUiVisibility();
                    ui |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    decor.setSystemUiVisibility(ui);
                }
            }
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the defaults false, null and false stay in place.
        if (getArguments() != null) {
            checkOnly = getArguments().getBoolean("checkOnly", false);
            params = getArguments().getString("params");
            isInit = getArguments().getBoolean("isInit");
        }
        //需要点击按钮消失;
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        // Together with the consumed back key below, this leaves the two buttons as the only way
        // out.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true swallows every back event; all other keys fall through to normal
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // The view references captured below are used by onResume and refreshProtocolText, so
        // those depend on this method having run first.
        View v = inflater.inflate(R.layout.qcsdk_welcome_dialog, null);

        clauseText = (TextView) v.findViewById(R.id.welcome_clause_text);
        titleText = (TextView) v.findViewById(R.id.welcome_title_text);
        centerLayout = v.findViewById(R.id.center_field);
        cancelButton = v.findViewById(R.id.btn_welcome_cancel);
        confirmButton = v.findViewById(R.id.btn_welcome_ok);
        logoImage = v.findViewById(R.id.dialog_logo_img);
        contentLayout = v.findViewById(R.id.content_layout);

        return v;
    }

    /**
     * Renders the agreement text into clauseText from the versions and link overrides stored in
     * EncryptedPrefs. Example: a stored privacy version of 3 with a configured privacy version of
     * 4 shows the update notice; if any of the three stored versions is empty, as before the first
     * acceptance, the standard text is shown.
     */
    private void refreshProtocolText() {
        String agreeSvcProtocol = EncryptedPrefs.getInstance().getValue("welcome_agree_svc_protocol");
        String agreePrivacy = EncryptedPrefs.getInstance().getValue("welcome_agree_privacy");
        String agreeChildrenPrivacy = EncryptedPrefs.getInstance().getValue("welcome_agree_children_privacy");

        String svcProtocolUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_svc_protocol_url");
        String privacyUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_privacy_url");
        String childrenPrivacyUrl = EncryptedPrefs.getInstance().getValue("welcome_agree_children_privacy_url");

        boolean needUpdateProtocol = false;
        // Stored versions must be decimal integer strings, since Integer.parseInt throws
        // NumberFormatException otherwise; agreeAndFinish writes them in that form.
        if (!TextUtils.isEmpty(agreeSvcProtocol) && !TextUtils.isEmpty(agreePrivacy) && !TextUtils.isEmpty(agreeChildrenPrivacy)) {
            int agreeSvcProtocolVer = Integer.parseInt(agreeSvcProtocol);
            int agreePrivacyVer = Integer.parseInt(agreePrivacy);
            int agreeChildrenPrivacyVer = Integer.parseInt(agreeChildrenPrivacy);

            int serviceAgreementVersion = ConfigManager.getInstance().getConfig().getServiceVersion();
            int privacyPolicyVersion = ConfigManager.getInstance().getConfig().getPrivacyVersion();
            int childrenPrivacyPolicyVersion = ConfigManager.getInstance().getConfig().getChildrenVersion();

            // One outdated document is enough; equal or newer stored versions for all three keep
            // the standard text.
            if (agreeSvcProtocolVer < serviceAgreementVersion || agreePrivacyVer < privacyPolicyVersion || agreeChildrenPrivacyVer < childrenPrivacyPolicyVersion) {
                needUpdateProtocol = true;
            }
        }
        if (needUpdateProtocol) {
            titleText.setText(R.string.qc_sdk_title_protocol_update);
            clauseText.setText(R.string.qc_sdk_privacy_content_update2);
            clauseText.setMovementMethod(LinkMovementMethod.getInstance());
            if (clauseText.getText() instanceof Spannable) {

                Spannable spannable = (Spannable) clauseText.getText();
                URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);

                // Each URLSpan is removed and re-added over the same range as a
                // URLSpanNoUnderline. Its target is swapped for the stored override only when it
                // equals one of the three UrlConfig defaults and that override is non-empty; any
                // other link keeps its own URL.
                for (URLSpan span : urls) {
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);

                    spannable.removeSpan(span);
                    String strUrl = span.getURL();

                    if (UrlConfig.serviceAgreementUrl.equals(strUrl)) {
                        if (!TextUtils.isEmpty(svcProtocolUrl)) {
                            strUrl = svcProtocolUrl;
                        }
                    } else if (UrlConfig.privacyPolicyUrl.equals(strUrl)) {
                        if (!TextUtils.isEmpty(privacyUrl)) {
                            strUrl = privacyUrl;
                        }
                    } else if (UrlConfig.childPrivacyPolicyUrl.equals(strUrl)) {
                        if (!TextUtils.isEmpty(childrenPrivacyUrl)) {
                            strUrl = childrenPrivacyUrl;
                        }
                    }

                    spannable.setSpan(new URLSpanNoUnderline(strUrl), start, end, 0);
                }

                clauseText.setText(spannable);
            }
            // Returning here means loadLogo below is reached only on the standard-text path.
            return;
        } else {
            // The standard text is the base resource text followed by each permission hint, then a
            // closing part.
            clauseText.setText(R.string.qc_sdk_privacy_content2);
            ConfigManager.getSettings().getPermissions();
            ConfigManager.getSettings().putPermission("android.permission.INTERNET", getString(R.string.qc_sdk_desc_permission_hint_phone));
            List<String> permissionDes = ConfigManager.getSettings().getPermissionHints();
            // Hints are appended in list order with no separator added here, so any spacing must
            // come from the hint strings themselves.
            for (int i = 0; i < permissionDes.size(); i++) {
                CharSequence s = permissionDes.get(i);
                clauseText.append(s);
            }
            // getText keeps the resource's styled spans, including its links, which getString
            // would drop.
            CharSequence s = getText(R.string.qc_sdk_privacy_content3);
            clauseText.append(s);

            clauseText.setMovementMethod(LinkMovementMethod.getInstance());
            if (clauseText.getText() instanceof Spannable) {
                Spannable spannable = (Spannable) clauseText.getText();
                URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);

                // Same link rewrite as in the update branch, run after the hints and closing part
                // are appended so that links in all of them are covered.
                for (URLSpan span : urls) {
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);

                    spannable.removeSpan(span);
                    String strUrl = span.getURL();
                    if (UrlConfig.serviceAgreementUrl.equals(strUrl)) {
                        if (!TextUtils.isEmpty(svcProtocolUrl)) {
                            strUrl = svcProtocolUrl;
                        }
                    } else if (UrlConfig.privacyPolicyUrl.equals(strUrl)) {
                        if (!TextUtils.isEmpty(privacyUrl)) {
                            strUrl = privacyUrl;
                        }
                    } else if (UrlConfig.childPrivacyPolicyUrl.equals(strUrl)) {
                        if (!TextUtils.isEmpty(childrenPrivacyUrl)) {
                            strUrl = childrenPrivacyUrl;
                        }
                    }

                    spannable.setSpan(new URLSpanNoUnderline(strUrl), start, end, 0);
                }

                clauseText.setText(spannable);
            }
        }

        // The background image is only fetched when the config enables it.
        if (ConfigManager.getInstance().getConfig().isImageBgEnabled()) {
            loadLogo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActivityUtil.closeDialog(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        QCLog.i("WelcomeFragmentDialog", "onRequestPermissionsResult:requestCode = " + requestCode + ", permissions = " + Arrays.toString(permissions) + ", grantResults = " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for this dialog's own request code are handled.
        if (REQUEST_CODE_PRIVACY_REQUEST_PERMISSIONS == requestCode) {
            List<String> runtime = ConfigManager.getSettings().getRequiredPermissions();
            List<String> deniedPermissions = new ArrayList<>();
            // Only permissions in the required list can block. A denied permission outside that
            // list is ignored, so if only such permissions are denied, agreeAndFinish still runs.
            for (int i = 0; i < permissions.length; ++i) {
                if (runtime.contains(permissions[i])) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
            }

            if (deniedPermissions.size() == 0) {
                agreeAndFinish();
            } else {
                List<String> permissionsList = ConfigManager.getSettings().getPermissions();
                List<String> permissionsDes = ConfigManager.getSettings().getPermissionHints();
                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.qc_sdk_desc_permission_required));
                for (String permission : deniedPermissions) {
                    // Hints are looked up by the denied permission's index in getPermissions, so
                    // that list and getPermissionHints must stay index-aligned; a permission
                    // missing from the list adds no text.
                    int index = permissionsList.indexOf(permission);
                    if (index != -1) {
                        builder.append(permissionsDes.get(index));
                    }
                }
                builder.append(getString(R.string.qc_sdk_desc_permission_goto_settings));
                AlertDialogHelper.create(activity, getString(R.string.qc_sdk_title_permission_required), builder.toString()).setConfirmButton(getString(R.string.qc_sdk_confirm), new Runnable() {
                    @Override
                    public void run() {
                        // Re-enables the confirm button that was disabled on tap, then asks again
                        // or opens settings.
                        confirmButton.setEnabled(true);
                        requestPermissionsOrSettings();
                    }
                }).setCancelButton(getString(R.string.qc_sdk_exit_game), new Runnable() {
                    @Override
                    public void run() {
                        // Finishes the host and ends the process; no result or callback is sent on
                        // this path.
                        activity.finish();
                        System.exit(0);
                    }
                }).show();
            }
        }
    }

    /**
     * Rechecks only the required permissions. If all are granted, agreement completes. If every
     * denied one still reports that a rationale should be shown, they are requested again.
     * Otherwise the app's details settings page opens, since the system will not show the request
     * prompt for a permission denied with "don't ask again".
     */
    private void requestPermissionsOrSettings() {
        List<String> runtime = ConfigManager.getSettings().getRequiredPermissions();
        List<String> deniedPermissions = new ArrayList<>();
        boolean canAskAgain = true;
        for (String permission : runtime) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
                // One permission that cannot be asked again is enough to switch to the settings
                // route.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    canAskAgain = false;
                }
            }
        }
        if (deniedPermissions.size() == 0) {
            agreeAndFinish();
        } else if (canAskAgain) {
            requestPermissions(deniedPermissions.toArray(new String[0]), REQUEST_CODE_PRIVACY_REQUEST_PERMISSIONS);
        } else {
            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        QCLog.i("WelcomeFragmentDialog", "onResume");
        super.onResume();

        // Deferred recreation from onConfigurationChanged: a fresh instance with the same
        // arguments replaces this one, and this instance's own setup below is skipped.
        if (pendingRecreate > 0) {
            if (isCurrentShowing()) {
                currentInstance.dismiss();
                currentInstance = null;
            }
            pendingRecreate = -1;

            QCLog.i("WelcomeFragmentDialog", "onResume WelcomeFragmentDialog null");
            currentInstance = createInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("checkOnly", this.checkOnly);
            if (params != null) {
                bundle.putString("params", this.params);
            }
            bundle.putBoolean("isInit", isInit);
            currentInstance.setArguments(bundle);
            currentInstance.showFragment(getFragmentManager(), "WelcomeDialog");

            return;
        }

        // Colors come from the UI config on every resume; the null checks cover a resume before
        // the views exist.
        if (titleText != null) {
            titleText.setTextColor(QCSdkUIConfigUtil.getQcSdkTitleTextColor());
        }
        if (clauseText != null) {
            clauseText.setTextColor(QCSdkUIConfigUtil.getQcSdkTextDarkColor());
        }
        // A null configured background keeps the layout's own one; setBackground needs API 16
        // (JELLY_BEAN), hence the fallback to the older setter.
        if (cancelButton != null) {
            cancelButton.setTextColor(QCSdkUIConfigUtil.getQcSdkCancelBtnTextColor());
            if (QCSdkUIConfigUtil.getQcSdkCancelBtnBackgroundPath() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cancelButton.setBackground(QCSdkUIConfigUtil.getQcSdkCancelBtnBackgroundPath());
                } else {
                    cancelButton.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkCancelBtnBackgroundPath());
                }
            }
        }
        if (confirmButton != null) {
            confirmButton.setTextColor(QCSdkUIConfigUtil.getQcSdkConfirmBtnTextColor());
            if (QCSdkUIConfigUtil.getQcSdkConfirmBtnBackgroundPath() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    confirmButton.setBackground(QCSdkUIConfigUtil.getQcSdkConfirmBtnBackgroundPath());
                } else {
                    confirmButton.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkConfirmBtnBackgroundPath());
                }
            }
        }

        // The default background is looked up by name in the host package. getIdentifier returns 0
        // when it is absent, and setBackgroundResource(0) then clears the background; a configured
        // drawable for the current orientation, checked next, replaces it.
        int id = getActivity().getResources().getIdentifier("qcsdk_bg_img_all_port", "drawable", getActivity().getPackageName());
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            id = getActivity().getResources().getIdentifier("qcsdk_bg_img_all_land", "drawable", getActivity().getPackageName());
        }

        centerLayout.setBackgroundResource(id);

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (QCSdkUIConfigUtil.getQcSdkBGImgDrawableLand() != null) {
                if (Build.VERSION.SDK_INT < 16) {
                    centerLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkBGImgDrawableLand());
                } else {
                    centerLayout.setBackground(QCSdkUIConfigUtil.getQcSdkBGImgDrawableLand());
                }
            }
        } else {
            if (QCSdkUIConfigUtil.getQcSdkBGImgDrawablePort() != null) {
                if (Build.VERSION.SDK_INT < 16) {
                    centerLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkBGImgDrawablePort());
                } else {
                    centerLayout.setBackground(QCSdkUIConfigUtil.getQcSdkBGImgDrawablePort());
                }
            }
        }

        // x 宽度 y 高度
        RelativeLayout.LayoutParams centerLayoutParams = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize (API 17+) includes the system bar areas, matching the full-screen window;
        // older versions use the app area size.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        int widthPixels;
        int heightPixels;
        widthPixels = size.x;
        heightPixels = size.y;
        screenWidthDp = ActivityUtil.px2dip(getActivity(), widthPixels);
        screenHeightDp = ActivityUtil.px2dip(getActivity(), heightPixels);
        // Portrait: the width is the screen width less 80/750 of it, capped at 317 dp. At the cap
        // the height is 450 dp, otherwise the height keeps a 465:660 ratio. Example: 360 dp gives
        // 360 - 38 = 322, capped to 317 wide by 450 high; 320 dp gives 286 wide by 286*660/465 =
        // 405 high.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int maxW = 317;
            int maxH = 450;
            int w = screenWidthDp - screenWidthDp * 80 / 750;
            w = Math.min(maxW, w);
            int h = maxH;
            if (maxW != w) {
                h = w * 660 / 465;
            }
            centerLayoutParams.width = ActivityUtil.dp2Pix(getActivity(), w);
            centerLayoutParams.height = ActivityUtil.dp2Pix(getActivity(), h);

            int top1 = h * 60 / 800;
            // The title's top margin is 242/880 of the card height, e.g. 123 dp for a 450 dp card;
            // integer division truncates.
            int top2 = h * 242 / 880;

            LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            topLayoutParams.topMargin = ActivityUtil.dp2Pix(getActivity(), top2);
            titleText.setLayoutParams(topLayoutParams);
        } else {
            int maxW = 500;
            int maxH = 300;

            int h = screenHeightDp;
            h = h - h * 120 / 750;
            h = Math.min(340, h);
            int w = h * maxW / maxH;

            centerLayoutParams.width = ActivityUtil.dp2Pix(getActivity(), w);
            centerLayoutParams.height = ActivityUtil.dp2Pix(getActivity(), h);

            int left = w * 25 / 500;
            // One tenth of the height, e.g. 30 dp for a 303 dp card.
            int top1 = h * 60 / 600;

            LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            topLayoutParams.topMargin = ActivityUtil.dp2Pix(getActivity(), top1);
            titleText.setLayoutParams(topLayoutParams);

            // The content column starts 182/500 of the card width from the left, e.g. 183 dp for a
            // 505 dp card.
            int contentLayoutLeft = w * 182 / 500;
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.leftMargin = ActivityUtil.dp2Pix(getActivity(), contentLayoutLeft);
            contentLayout.setLayoutParams(contentLayoutParams);
        }

        centerLayout.setLayoutParams(centerLayoutParams);

        // Buttons disable themselves on tap to block repeated presses and are re-enabled only from
        // the follow-up dialogs' callbacks. Each resume replaces the previous listeners.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setEnabled(false);
                showExitConfirm();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmButton.setEnabled(false);
                requestAgreementPermissions();
            }
        });

        // Runs on every resume, so the text is redrawn and the agreement fetched again each time.
        registerUpdateListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showExitConfirm() {
        AlertDialogHelper.create(activity, getString(R.string.qc_sdk_reminder), getString(R.string.qc_sdk_privacy_not_agree)).setConfirmButton(getString(R.string.qc_sdk_privacy_back_look), new Runnable() {
            @Override
            public void run() {
                // Posted through CtxUtil to the UI thread, where the view and window changes below
                // are made.
                CtxUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelButton.setEnabled(true);
                        // Reapplies the cutout mode and immersive flags from onCreateDialog to
                        // this dialog's window.
                        if (getDialog() != null && Build.VERSION.SDK_INT >= 28) {
                            Window window = getDialog().getWindow();
                            if (window != null) {
                                WindowManager.LayoutParams attr = window.getAttributes();
                                attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                                window.setAttributes(attr);
                                View decor = window.getDecorView();
                                int ui = decor.getSystemUiVisibility();
                                ui |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                decor.setSystemUiVisibility(ui);
                            }
                        }
                    }
                });
            }
        }).setCancelButton(getString(R.string.qc_sdk_exit_game), new Runnable() {
            @Override
            public void run() {
                // activity is null until onAttach has run; the process exits either way.
                if (activity != null) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
                System.exit(0);
            }
        }).show();
    }

    /**
     * The stored versions become the baseline that refreshProtocolText compares against, so a
     * later rise in any configured version brings back the update notice.
     */
    private void agreeAndFinish() {
        EncryptedPrefs.getInstance().putValue("welcome_agree_need_show", String.valueOf(1));

        EncryptedPrefs.getInstance().putValue("welcome_agree_svc_protocol", String.valueOf(ConfigManager.getInstance().getConfig().getServiceVersion()));
        EncryptedPrefs.getInstance().putValue("welcome_agree_privacy", String.valueOf(ConfigManager.getInstance().getConfig().getPrivacyVersion()));
        EncryptedPrefs.getInstance().putValue("welcome_agree_children_privacy", String.valueOf(ConfigManager.getInstance().getConfig().getChildrenVersion()));

        // Prefs are written before dismissing and reporting, so the stored versions are in place
        // by the time QCPlatformEx receives the result.
        getDialog().dismiss();

        // Echoes the original arguments plus an acceptance flag and hands them straight to
        // QCPlatformEx.onActivityResult as a RESULT_OK for RC_WelcomePrivacy; a success callback
        // with an empty JSON object follows.
        Intent intent = new Intent();
        intent.putExtra("params", params);
        intent.putExtra("isInit", isInit);
        intent.putExtra("mCheckOnly", checkOnly);
        intent.putExtra("welcome_agree_privacy", true);
        QCPlatformEx.getInstance().onActivityResult(activity, SDKPubConst.RC_WelcomePrivacy, Activity.RESULT_OK, intent);
        QCPlatformEx.getInstance().callback(SDKPubConst.FuncPrivacy, SDKPubConst.ResultSuccess, "{}");
    }

    /**
     * Before API 23 (M) permissions are granted at install, so agreement completes at once. From M
     * on, every configured permission not yet granted is requested, including ones outside the
     * required list, and the answer arrives in onRequestPermissionsResult.
     */
    public void requestAgreementPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = ConfigManager.getSettings().getPermissions();
            List<String> deniedPermissions = new ArrayList<>();
            for (String s : list) {
                boolean granted = activity.checkSelfPermission(s) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    deniedPermissions.add(s);
                }
            }
            if (deniedPermissions.size() != 0) {
                requestPermissions(deniedPermissions.toArray(new String[0]), REQUEST_CODE_PRIVACY_REQUEST_PERMISSIONS);
                return;
            }
        }

        agreeAndFinish();
    }

    /**
     * Sets the framework's private mDismissed and mShownByMe fields by reflection to the values
     * DialogFragment.show uses, false and true, then adds the fragment with
     * commitAllowingStateLoss. Each step catches and only prints its own exceptions, so a missing
     * field does not stop the add.
     */
    public void showFragment(FragmentManager manager, String tag) {
        try {
            final Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            final Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the remote background for the current orientation into logoImage with Glide, with the
     * request tied to this fragment's lifecycle. The shape drawable shows while loading, and the
     * configured drawable for that orientation is shown if the load fails.
     */
    protected void loadLogo() {
        if (logoImage != null) {
            logoImage.setVisibility(View.VISIBLE);
            RequestOptions options;
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                options = new RequestOptions().placeholder(R.drawable.qcsdk_shape_msg_dialog_bg).error(QCSdkUIConfigUtil.getQcSdkBGImgDrawableLand());
                Glide.with(this).load(ConfigManager.getInstance().getConfig().getImageBgLandUrl()).apply(options).into(logoImage);
            }else {
                options = new RequestOptions().placeholder(R.drawable.qcsdk_shape_msg_dialog_bg).error(QCSdkUIConfigUtil.getQcSdkBGImgDrawablePort());
                Glide.with(this).load(ConfigManager.getInstance().getConfig().getImageBgPortUrl()).apply(options).into(logoImage);
            }
        }
    }


    /**
     * Shared by both requestPermissions calls and the filter in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PRIVACY_REQUEST_PERMISSIONS = SDKPubConst.RC_WelcomePermission;

    /**
     * Renders from stored data at once, then asks ConfigManager for fresh agreement data.
     */
    private void registerUpdateListener() {
        refreshProtocolText();
        ConfigManager.getInstance().fetchAgreement(new AsyncCallback<Object>() {
            @Override
            public void execute(Object arg) {
                // A null result leaves the current text in place.
                if (arg != null) {
                    CtxUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback can arrive after dismissal or while the host is
                            // finishing, so the text is redrawn only while the activity is live,
                            // this fragment still has a Dialog, and the tracked instance is
                            // showing.
                            if (getActivity() != null && !getActivity().isFinishing() && getDialog() != null && isCurrentShowing()) {
                                refreshProtocolText();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Inner (non-static) span used for every rewritten link in clauseText.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps URLSpan's default link styling, then removes the underline and applies the
            // configured clause color each time the span's text is drawn.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(QCSdkUIConfigUtil.getQcSdkAppPrivacyCLAUSE_COLOR());
        }
    }
}
