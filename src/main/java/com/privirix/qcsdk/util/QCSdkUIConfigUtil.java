/*
 * Resolves the colors, color state lists, drawables and resource names that the SDK's screens use,
 * letting values in the host's custom UI config override built-in resources. Most getters follow
 * one order: read a value from QCPlatformEx.getInstance().getCustomUIWithConfig() and keep it if
 * usable, otherwise build something from the configured main dark and main light colors, and
 * finally load a named app resource through ActivityUtil with CtxUtil.getAppContext(). An int
 * color counts as unset when it equals 0, and an image path counts as unset when
 * ActivityUtil.getDrawable returns null for it. Many getters fall back to one another, so changing
 * a base getter such as getQcSdkMainDarkColor, getQcSdkTextDarkColor or getQcSdkTextLightColor
 * shifts every getter chained to it. The class holds no state, so each call re-reads the config
 * and calls ActivityUtil again.
 */
package com.privirix.qcsdk.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.QCPlatformEx;

/**
 * Holds only static methods and no fields, so results depend only on the custom UI config,
 * ConfigManager's config and app resources at the moment of the call; getters may be called in any
 * order.
 */
public class QCSdkUIConfigUtil {

    //背景图(完整)
    //竖屏----------------------------------------------------------------------------------------------------------------------------------------------
    public static Drawable getQcSdkBGImgDrawablePort() {
        // Resolves the path first and then loads it again, so a configured portrait background
        // that loads is returned, otherwise the image named by the built-in fallback; the result
        // can still be null if that resource does not load.
        String qcSdkBGImgPathPort = getQcSdkBGImgPathPort();
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkBGImgPathPort);
    }

    /**
     * Proves the configured portrait path by loading it and returns the path itself, not the
     * Drawable, for callers that need a name; any path for which ActivityUtil.getDrawable returns
     * null is replaced by the name qcsdk_bg_img_all_port.
     */
    public static String getQcSdkBGImgPathPort() {
        String qcSdkBGImgPathPort = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkBGImgPathPort();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkBGImgPathPort);
        if (drawable != null) {
            return qcSdkBGImgPathPort;
        }
        return "qcsdk_bg_img_all_port";
    }

    //横屏----------------------------------------------------------------------------------------------------------------------------------------------
    public static Drawable getQcSdkBGImgDrawableLand() {
        // Landscape counterpart of the portrait getter above: path resolution first, then a second
        // load of whichever path won.
        String qcSdkBGImgPathLand = getQcSdkBGImgPathLand();
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkBGImgPathLand);
    }

    /**
     * Same validation as the portrait path getter, with qcsdk_bg_img_all_land as the fallback
     * name.
     */
    public static String getQcSdkBGImgPathLand() {
        String qcSdkBGImgPathLand = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkBGImgPathLand();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkBGImgPathLand);
        if (drawable != null) {
            return qcSdkBGImgPathLand;
        }
        return "qcsdk_bg_img_all_land";
    }

    //内容区主色----------------------------------------------------------------------------------------------------------------------------------------------
    //主色-深
    public static int getQcSdkMainDarkColor() {
        // A value of 0 means unset, so a configured fully transparent black (0x00000000) can never
        // be chosen and falls through to the qc_sdk_dialog_color1 resource. Several getters below
        // read main dark straight from the config instead of calling this method, and those skip
        // this resource default.
        int qcSdkMainDarkColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainDarkColor();
        if (qcSdkMainDarkColor != 0) {
            return qcSdkMainDarkColor;
        }
        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_dialog_color1");
    }

    //主色-浅
    public static int getQcSdkMainLightColor() {
        // Same rule as main dark: 0 is unset and the default is the qc_sdk_dialog_color2 resource;
        // the drawable builders below read the raw config value, so this default never feeds them.
        int qcSdkMainLightColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainLightColor();
        if (qcSdkMainLightColor != 0) {
            return qcSdkMainLightColor;
        }
        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_dialog_color2");
    }

    //dialog背景色
    public static int getQcSdkDialogBGColor() {
        // Unlike the int getters, this config value is an Integer and only null counts as unset,
        // so a configured 0 (fully transparent) is returned as a real color; the non-null Integer
        // is unboxed on return.
        Integer qcSdkDialogBGColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkDialogBGColor();
        if (qcSdkDialogBGColor != null) {
            return qcSdkDialogBGColor;
        }
        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qcsdk_background_holo_dark30");
    }

    //文本主色-深（默认着色文本）
    public static int getQcSdkTextDarkColor() {
        // Root of the dark text chain: the title, edit text, number, pay-type checked text and
        // password/code switch code colors all end here when their own settings are 0, with
        // qcsdk_text_welcome_title as the final default.
        int qcSdkTextDarkColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkTextDarkColor();
        if (qcSdkTextDarkColor != 0) {
            return qcSdkTextDarkColor;
        }

        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qcsdk_text_welcome_title");
    }

    //文本主色-浅
    public static int getQcSdkTextLightColor() {
        // Root of the light text chain used by the tips, hint, slogan and pay-type unchecked text
        // getters; the final default is the qcsdk_text_msg_color resource.
        int qcSdkTextLightColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkTextLightColor();
        if (qcSdkTextLightColor != 0) {
            return qcSdkTextLightColor;
        }

        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qcsdk_text_msg_color");
    }

    //标题栏文本色
    public static int getQcSdkTitleTextColor() {
        // The config value read here is getQcSdkRegisterTitleTextColor; when it is 0 the result
        // comes from getQcSdkTextDarkColor, so an unconfigured title ends at the
        // qcsdk_text_welcome_title resource.
        int result = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkRegisterTitleTextColor();
        if (result != 0) {
            return result;
        }
        return getQcSdkTextDarkColor();
    }

    //小按钮文字色
    public static ColorStateList getQcSdkSmallBtnTextColor() {
        // A configured color is turned into a list in three tries: ActivityUtil.getColorStateList
        // given the int, then a tint state list built from it by DrawableUtil, then
        // ColorStateList.valueOf, which always yields a single-color list, so this branch never
        // returns null.
        int qcSdkSmallBtnTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkSmallBtnTextColor();
        if (qcSdkSmallBtnTextColor != 0) {
            ColorStateList colorStateList = ActivityUtil.getColorStateList(CtxUtil.getAppContext(), qcSdkSmallBtnTextColor);
            if (colorStateList != null) {
                return colorStateList;
            }
            colorStateList = DrawableUtil.createTintStateList(qcSdkSmallBtnTextColor);
            if (colorStateList != null) {
                return colorStateList;
            }
            return ColorStateList.valueOf(qcSdkSmallBtnTextColor);
        }
        // This branch reads main dark straight from the config rather than through
        // getQcSdkMainDarkColor, so the qc_sdk_dialog_color1 default never becomes a tint list
        // here; with no main dark configured, the qcsdk_other_login color state list resource is
        // loaded.
        int mainDark = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainDarkColor();
        if (mainDark != 0) {
            return DrawableUtil.createTintStateList(mainDark);
        }
        return ActivityUtil.getColorStateList(CtxUtil.getAppContext(), "qcsdk_other_login");
    }

    //小按钮文字色 - 单色值
    public static int getQcSdkSmallBtnTextColorInt() {
        // Same precedence as getQcSdkSmallBtnTextColor, collapsed to one int: configured small
        // button color, then raw config main dark, then the qcsdk_other_login resource read as a
        // plain color through ActivityUtil.getColor. getQcSdkChartServiceColorLandInt falls back
        // to this method.
        int qcSdkSmallBtnTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkSmallBtnTextColor();
        if (qcSdkSmallBtnTextColor != 0) {
            return qcSdkSmallBtnTextColor;
        }
        int mainDark = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainDarkColor();
        if (mainDark != 0) {
            return mainDark;
        }
        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qcsdk_other_login");
    }

    //进度条
    public static Drawable getQcSdkProgressDrawablePath() {
        // An explicitly configured progress drawable wins; otherwise a sweep drawable is built
        // from the raw config main colors, and only when neither main color is configured is the
        // qcsdk_drawable_dialog_progressbar resource loaded.
        String qcSdkProgressDrawablePath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkProgressDrawablePath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkProgressDrawablePath);
        if (drawable != null) {
            return drawable;
        }
        int mainDark = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainDarkColor();
        int mainLight = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainLightColor();
        if (mainDark != 0 && mainLight != 0) {
            // Both main colors set: the sweep runs from main dark through the fixed middle value
            // -409986 to main light; the middle argument is the same in all three branches.
            return DrawableUtil.createSweepDrawable(mainDark, -409986, mainLight);
        }
        if (mainDark != 0) {
            // Only main dark set: the third color is main dark with its alpha byte replaced by
            // 128, about half opacity; for example 0xFF3366CC becomes 0x803366CC while its RGB
            // part stays the same.
            return DrawableUtil.createSweepDrawable(mainDark, -409986, ColorUtils.setAlphaComponent(mainDark, 128));
        }
        if (mainLight != 0) {
            // Only main light set: the same half-alpha derivation is applied to main light, so the
            // sweep still has two distinct end colors.
            return DrawableUtil.createSweepDrawable(mainLight, -409986, ColorUtils.setAlphaComponent(mainLight, 128));
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_dialog_progressbar");
    }

    //进度条路径
    public static String getQcSdkProgressPathString() {
        // Returns a name or URL rather than a Drawable, and unlike the image getters it only
        // checks for null or empty text with TextUtils.isEmpty, so any non-empty configured value
        // is returned without proving it loads.
        String qcSdkProgressDrawablePath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkProgressDrawablePath();
        if (!TextUtils.isEmpty(qcSdkProgressDrawablePath)) {
            return qcSdkProgressDrawablePath;
        }
        // Second choice is the loading URL from ConfigManager's config; it is read once for the
        // emptiness check and again for the return value.
        if (!TextUtils.isEmpty(ConfigManager.getInstance().getConfig().getLoadingUrl())) {
            return ConfigManager.getInstance().getConfig().getLoadingUrl();
        }
        // Used only when both the custom progress path and the loading URL are null or empty.
        return "qcsdk_loading.json";
    }

    //竖排按钮背景色-正常
    public static Drawable getQcSdkConfirmBtnBackgroundPath() {
        // Precedence: a configured confirm drawable that loads, then a two-state selector built
        // from the raw config main colors, then the qcsdk_drawable_middle_green_rbtn resource.
        String qcSdkConfirmBtnBackgroundPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkConfirmBtnBackgroundPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkConfirmBtnBackgroundPath);
        if (drawable != null) {
            return drawable;
        }
        int mainDark = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainDarkColor();
        int mainLight = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainLightColor();
        if (mainDark != 0 && mainLight != 0) {
            // With both colors, the normal drawable is a gradient from main light to main dark and
            // the alternate is the same pair at alpha 128; createSelectedSelector gets the normal
            // drawable first, the order every caller in this class uses (unpressed before pressed,
            // unchecked before checked, hide before show). The 40dp value goes through dp2Pix so
            // it scales with screen density.
            return DrawableUtil.createSelectedSelector(
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), mainLight, mainDark),
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), ColorUtils.setAlphaComponent(mainLight, 128), ColorUtils.setAlphaComponent(mainDark, 128)));
        }
        if (mainDark != 0) {
            // Only main dark set: both color arguments are main dark, and the alternate state
            // repeats it at alpha 128, e.g. 0xFF3366CC and 0x803366CC.
            return DrawableUtil.createSelectedSelector(
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), mainDark, mainDark),
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), ColorUtils.setAlphaComponent(mainDark, 128), ColorUtils.setAlphaComponent(mainDark, 128)));
        }
        // Only main light set: same shape as the main dark branch, built from main light.
        if (mainLight != 0) {
            return DrawableUtil.createSelectedSelector(
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), mainLight, mainLight),
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), ColorUtils.setAlphaComponent(mainLight, 128), ColorUtils.setAlphaComponent(mainLight, 128)));
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_middle_green_rbtn");
    }

    //竖排按钮文字色
    public static int getQcSdkConfirmBtnTextColor() {
        // 0 is unset; the default is the qc_sdk_white resource color.
        int qcSdkConfirmBtnTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkConfirmBtnTextColor();
        if (qcSdkConfirmBtnTextColor != 0) {
            return qcSdkConfirmBtnTextColor;
        }
        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_white");
    }

    //竖排按钮背景色 - 边框按钮背景色（取消）
    public static Drawable getQcSdkCancelBtnBackgroundPath() {
        // Only main dark is consulted here, not main light. With it set, both states are stroked
        // drawables with a width-1 stroke of main dark: the normal one filled with the
        // qc_sdk_white color and the alternate filled with main dark at alpha 128.
        String qcSdkCancelBtnBackgroundPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkCancelBtnBackgroundPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkCancelBtnBackgroundPath);
        if (drawable != null) {
            return drawable;
        }
        int mainDark = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainDarkColor();
        if (mainDark != 0) {
            int normalBgColor = ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_white");
            return DrawableUtil.createSelectedSelector(
                    DrawableUtil.createStrokedDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), normalBgColor, 1, mainDark),
                    DrawableUtil.createStrokedDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), ColorUtils.setAlphaComponent(mainDark, 128), 1, mainDark));
        }
        // Reached when no cancel drawable loads and main dark is not configured.
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_middle_gray_lbtn");
    }

    //竖排按钮文字色 - 取消按钮文字色
    public static int getQcSdkCancelBtnTextColor() {
        // Falls back through getQcSdkMainDarkColor, so with nothing configured the result is the
        // qc_sdk_dialog_color1 resource.
        int qcSdkCancelBtnTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkCancelBtnTextColor();
        if (qcSdkCancelBtnTextColor != 0) {
            return qcSdkCancelBtnTextColor;
        }
        return getQcSdkMainDarkColor();
    }

    //关闭按钮 - 正常
    public static Drawable getQcSdkCloseBtnUnPressedImgPath() {
        // No fallback of its own: returns whatever ActivityUtil.getDrawable gives for the
        // configured path, including null, which getQcSdkCloseBtnSelectorImgPath uses to tell
        // whether this image is set.
        String qcSdkCloseBtnUnPressedImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkCloseBtnUnPressedImgPath();
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkCloseBtnUnPressedImgPath);
    }

    //关闭按钮 - 按下
    public static Drawable getQcSdkCloseBtnPressedImgPath() {
        // Same as the unpressed getter: null when the configured pressed image does not load.
        String qcSdkCloseBtnPressedImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkCloseBtnPressedImgPath();
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkCloseBtnPressedImgPath);
    }

    //关闭按钮 - 标准
    public static Drawable getQcSdkCloseBtnImgPath() {
        // Three tiers: a single configured close image, then a selector assembled from the
        // separate unpressed and pressed images, then the qcsdk_drawable_dialog_close_btn
        // resource.
        String qcSdkCloseBtnImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkCloseBtnImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkCloseBtnImgPath);
        if (drawable != null) {
            return drawable;
        }
        Drawable selector = getQcSdkCloseBtnSelectorImgPath();
        if (selector != null) {
            return selector;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_dialog_close_btn");
    }

    //关闭按钮 - 选择器
    public static Drawable getQcSdkCloseBtnSelectorImgPath() {
        // Each image is loaded once and reused. When only one of the two loads, that image fills
        // both states; when neither loads, null is returned so getQcSdkCloseBtnImgPath moves on to
        // its resource default.
        Drawable unPressedImgPath = getQcSdkCloseBtnUnPressedImgPath();
        Drawable pressedImgPath = getQcSdkCloseBtnPressedImgPath();
        if (unPressedImgPath != null && pressedImgPath != null) {
            return DrawableUtil.createSelectedSelector(unPressedImgPath, pressedImgPath);
        } else if (unPressedImgPath != null) {
            return DrawableUtil.createSelectedSelector(unPressedImgPath, unPressedImgPath);
        } else if (pressedImgPath != null) {
            return DrawableUtil.createSelectedSelector(pressedImgPath, pressedImgPath);
        }
        return null;
    }

    //返回按钮 - 正常
    public static Drawable getQcSdkBackBtnUnPressedImgPath() {
        // Returns null when the configured unpressed back image does not load; no resource default
        // here.
        String qcSdkBackBtnUnPressedImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkBackBtnUnPressedImgPath();
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkBackBtnUnPressedImgPath);
    }

    //返回按钮 - 按下
    public static Drawable getQcSdkBackBtnPressedImgPath() {
        // Returns null when the configured pressed back image does not load;
        // getQcSdkBackBtnSelectorImgPath relies on that.
        String qcSdkBackBtnPressedImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkBackBtnPressedImgPath();
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkBackBtnPressedImgPath);
    }

    //返回按钮 - 标准
    public static Drawable getQcSdkBackBtnImgPath() {
        // Same three tiers as the close button: configured single image, selector from the two
        // state images, then qcsdk_drawable_dialog_back_btn.
        String qcSdkBackBtnImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkBackBtnImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkBackBtnImgPath);
        if (drawable != null) {
            return drawable;
        }
        Drawable selector = getQcSdkBackBtnSelectorImgPath();
        if (selector != null) {
            return selector;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_dialog_back_btn");
    }

    //返回按钮 - 选择器
    public static Drawable getQcSdkBackBtnSelectorImgPath() {
        // Mirrors the close button selector: one loaded image serves both states, and null means
        // neither is configured.
        Drawable unPressedImgPath = getQcSdkBackBtnUnPressedImgPath();
        Drawable pressedImgPath = getQcSdkBackBtnPressedImgPath();
        if (unPressedImgPath != null && pressedImgPath != null) {
            return DrawableUtil.createSelectedSelector(unPressedImgPath, pressedImgPath);
        } else if (unPressedImgPath != null) {
            return DrawableUtil.createSelectedSelector(unPressedImgPath, unPressedImgPath);
        } else if (pressedImgPath != null) {
            return DrawableUtil.createSelectedSelector(pressedImgPath, pressedImgPath);
        }
        return null;
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------------------
    //普通登录界面配置
    //上传按钮背景
    public static Drawable getQcSdkUploadLineBackgroundPath() {
        // Uses the raw config line color, not getQcSdkLineBackgroundColor, so the qcsdk_ed_line
        // default never produces a stroked drawable here; with a line color set, the result is a
        // qc_sdk_white fill with a width-2 stroke of that color and a 15dp value passed through
        // dp2Pix.
        int qcSdkLineBackgroundColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkLineBackgroundColor();
        if (qcSdkLineBackgroundColor != 0) {
            int credentialsBackgroundColor = ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_white");
            Drawable edBackground = DrawableUtil.createStrokedDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 15.0F), credentialsBackgroundColor, 2, qcSdkLineBackgroundColor);
            if (edBackground != null) {
                return edBackground;
            }
        }
        // Reached when no line color is configured or createStrokedDrawable returns null.
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_upload_line");
    }

    //人工认证 - 添加图片
    public static Drawable getQcSdkArtificialCertificationAddImgPath() {
        // Configured add-image if it loads, otherwise the qcsdk_img_upload_img resource.
        String qcSdkArtificialCertificationAddImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkArtificialCertificationAddImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkArtificialCertificationAddImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_upload_img");
    }

    //人工认证 - 删除图片
    public static Drawable getQcSdkArtificialCertificationDeleteImgPath() {
        // Configured delete-image if it loads, otherwise the qcsdk_img_upload_del resource.
        String qcSdkArtificialCertificationDeleteImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkArtificialCertificationDeleteImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkArtificialCertificationDeleteImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_upload_del");
    }

    //输入框背景 - 正常登录
    public static Drawable getQcSdkEdtBackgroundPath() {
        // Precedence: configured input background that loads, then a generated two-state selector,
        // then the qcsdk_drawable_ed_selector resource.
        String qcSdkNormalLogEdtBackgroundPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogEdtBackgroundPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkNormalLogEdtBackgroundPath);
        if (drawable != null) {
            return drawable;
        }
        // Both values come from the resolving getters, so they already include the qcsdk_ed_line
        // and qc_sdk_dialog_color1 resource defaults and are 0 only when the config is unset and
        // the resource color is also 0.
        int qcSdkLineBackgroundColor = getQcSdkLineBackgroundColor();
        int mainDark = getQcSdkMainDarkColor();
        //输入框线条颜色
        Drawable unPressedColorImg = null;
        // Normal look: qc_sdk_white fill, width-2 stroke in the line color, 39dp value through
        // dp2Pix.
        if (qcSdkLineBackgroundColor != 0) {
            int edBackgroundColor = ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_white");
            unPressedColorImg = DrawableUtil.createStrokedDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 39.0F), edBackgroundColor, 2, qcSdkLineBackgroundColor);
        }
        //主色深
        Drawable pressedColorImg = null;
        // Alternate look: same fill, width and size, with the stroke in main dark, so only the
        // stroke color differs between the two states.
        if (mainDark != 0) {
            int edBackgroundColor = ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_white");
            pressedColorImg = DrawableUtil.createStrokedDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 39.0F), edBackgroundColor, 2, mainDark);
        }
        // The generated selector needs both drawables; if either color resolved to 0 or a builder
        // returned null, the resource selector below is loaded instead.
        if (unPressedColorImg != null && pressedColorImg != null) {
            StateListDrawable dr = DrawableUtil.createSelectedSelector(unPressedColorImg, pressedColorImg);
            if (dr != null) {
                return dr;
            }
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_ed_selector");
    }

    //文字颜色选择器 - 普通登录密码/验证码切换
    public static ColorStateList getQcSdkNormalLogPwdCodeSelectorTextColor() {
        // Builds an enabled-state color list with the password color as the first argument and the
        // code color as the second; if the builder returns null, the qcsdk_switch_login resource
        // list is loaded.
        ColorStateList colorStateList = DrawableUtil.createEnabledColorStateList(getQcSdkNormalLogPwdTextColor(), getQcSdkNormalLogCodeTextColor());
        if (colorStateList != null) {
            return colorStateList;
        }
        return ActivityUtil.getColorStateList(CtxUtil.getAppContext(), "qcsdk_switch_login");
    }

    //文字颜色 - 普通登录密码
    private static int getQcSdkNormalLogPwdTextColor() {
        // 0 is unset; falls back to the resolved main dark color, including its resource default.
        int qcSdkNormalLogPwdTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogPwdTextColor();
        if (qcSdkNormalLogPwdTextColor != 0) {
            return qcSdkNormalLogPwdTextColor;
        }
        return getQcSdkMainDarkColor();
    }

    //文字颜色 - 普通登录验证码
    private static int getQcSdkNormalLogCodeTextColor() {
        // 0 is unset; falls back to the resolved dark text color, including its resource default.
        int qcSdkNormalLogCodeTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogCodeTextColor();
        if (qcSdkNormalLogCodeTextColor != 0) {
            return qcSdkNormalLogCodeTextColor;
        }
        return getQcSdkTextDarkColor();
    }

    //输入框线条颜色
    public static int getQcSdkLineBackgroundColor() {
        // Resolving getter used by the input background builder; the upload line and pay-type
        // background builders read the raw config value instead and so never see the qcsdk_ed_line
        // default.
        int qcSdkLineBackgroundColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkLineBackgroundColor();
        if (qcSdkLineBackgroundColor != 0) {
            return qcSdkLineBackgroundColor;
        }
        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qcsdk_ed_line");
    }

    //提示文字颜色
    public static int getQcSdkTipsTextColor() {
        // 0 is unset; tips share the light text color chain.
        int qcSdkTipsTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkTipsTextColor();
        if (qcSdkTipsTextColor != 0) {
            return qcSdkTipsTextColor;
        }
        return getQcSdkTextLightColor();
    }

    //输入框提示文字颜色
    public static int getQcSdkEdtTextHintColor() {
        // 0 is unset; the hint color shares the light text color chain.
        int qcSdkNormalLogEdtTextHintColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogEdtTextHintColor();
        if (qcSdkNormalLogEdtTextHintColor != 0) {
            return qcSdkNormalLogEdtTextHintColor;
        }
        return getQcSdkTextLightColor();
    }

    //充值描述文字颜色
    public static int getQcSdkPayDescTextColor() {
        // 0 is unset; the default is the qc_pay_method_desc resource, with no chaining to the text
        // colors.
        int qcSdkPayDescTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkPayDescTextColor();
        if (qcSdkPayDescTextColor != 0) {
            return qcSdkPayDescTextColor;
        }
        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_pay_method_desc");
    }

    //充值价格文字颜色
    public static int getQcSdkPayPriceTextColor() {
        // 0 is unset; the price uses the resolved main dark color.
        int qcSdkPayPriceTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkPayPriceTextColor();
        if (qcSdkPayPriceTextColor != 0) {
            return qcSdkPayPriceTextColor;
        }
        return getQcSdkMainDarkColor();
    }

    //充值产品文字颜色
    public static int getQcSdkPayProductDescTextColor() {
        // Three-step chain: this config value, then getQcSdkTitleTextColor (register title config,
        // then getQcSdkTextDarkColor), so when all are 0 the result is the
        // qcsdk_text_welcome_title resource.
        int qcSdkPayProductDescTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkPayProductDescTextColor();
        if (qcSdkPayProductDescTextColor != 0) {
            return qcSdkPayProductDescTextColor;
        }
        return getQcSdkTitleTextColor();
    }

    //输入框文字颜色
    public static int getQcSdkEdtTextColor() {
        // 0 is unset; input text uses the resolved dark text color.
        int qcSdkNormalLogEdtTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogEdtTextColor();
        if (qcSdkNormalLogEdtTextColor != 0) {
            return qcSdkNormalLogEdtTextColor;
        }
        return getQcSdkTextDarkColor();
    }

    //输入框图标 - 手机号码
    public static Drawable getQcSdkEdtPhoneImgPath() {
        // Configured phone icon if it loads, otherwise the qcsdk_img_phone resource.
        String qcSdkNormalLogEdtPhoneImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogEdtPhoneImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkNormalLogEdtPhoneImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_phone");
    }

    //输入框图标 - 验证码
    public static Drawable getQcSdkEdtCodeImgPath() {
        // Configured code icon if it loads, otherwise the qcsdk_img_guard resource.
        String qcSdkNormalLogEdtCodeImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogEdtCodeImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkNormalLogEdtCodeImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_guard");
    }

    //输入框图标 - 密码输入框关闭密码明文框
    private static Drawable getQcSdkEdtPwdHideImgPath() {
        // Only used by getQcSdkEdtPwdHideShowSelectorImgPath; defaults to the qcsdk_img_close_pwd
        // resource.
        String qcSdkNormalLogEdtPwdHideImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogEdtPwdHideImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkNormalLogEdtPwdHideImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_close_pwd");
    }

    //输入框图标 - 密码输入框打开密码明文框
    private static Drawable getQcSdkEdtPwdShowImgPath() {
        // Only used by getQcSdkEdtPwdHideShowSelectorImgPath; defaults to the qcsdk_img_show_pwd
        // resource.
        String qcSdkNormalLogEdtPwdShowImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogEdtPwdShowImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkNormalLogEdtPwdShowImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_show_pwd");
    }

    //输入框图标 - 密码输入框密码明文框选择
    public static Drawable getQcSdkEdtPwdHideShowSelectorImgPath() {
        // Passes the hide image first and the show image second, the normal-then-alternate order
        // used across this class; each helper applies its own resource default, so a missing
        // custom image is replaced one state at a time.
        return DrawableUtil.createSelectedSelector(getQcSdkEdtPwdHideImgPath(), getQcSdkEdtPwdShowImgPath());
    }

    //输入框图标 - 密码输入框
    public static Drawable getQcSdkEdtPasswordImgPath() {
        // Configured password icon if it loads, otherwise the qcsdk_img_secure resource.
        String qcSdkNormalLogEdtPasswordImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogEdtPasswordImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkNormalLogEdtPasswordImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_secure");
    }

    //账号历史图标 - 向下箭头
    private static Drawable getQcSdkAccountHistoryDownImgPath() {
        // Only used by the account history selector; defaults to the qcsdk_img_arrow_down
        // resource.
        String qcSdkAccountHistoryDownImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkAccountHistoryDownImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkAccountHistoryDownImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_arrow_down");
    }

    //账号历史图标 - 向上箭头
    private static Drawable getQcSdkAccountHistoryUpImgPath() {
        // Only used by the account history selector; defaults to the qcsdk_img_arrow_up resource.
        String qcSdkAccountHistoryUpImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkAccountHistoryUpImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkAccountHistoryUpImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_arrow_up");
    }

    //账号历史图标 - 箭头选择
    public static Drawable getQcSdkAccountHistorySelectorImgPath() {
        // Down arrow as the first (normal) state and up arrow as the second; each arrow can be
        // customized on its own.
        return DrawableUtil.createSelectedSelector(getQcSdkAccountHistoryDownImgPath(), getQcSdkAccountHistoryUpImgPath());
    }

    //线条背景 - 普通登录界面中间线条
    public static Drawable getQcSdkNormalLogLineBackgroundPath() {
        // Precedence: configured line drawable that loads, then one built from the raw config main
        // colors with the same both/dark/light order as the other builders here, then the
        // qcsdk_drawable_raw_color_title resource.
        String qcSdkNormalLogLineBackgroundPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogLineBackgroundPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkNormalLogLineBackgroundPath);
        if (drawable != null) {
            return drawable;
        }
        int mainDark = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainDarkColor();
        int mainLight = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainLightColor();

        if (mainDark != 0 && mainLight != 0) {
            // Both colors: main light is passed before main dark, the same order as the confirm
            // button gradient; the 2dp value goes through dp2Pix.
            return DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 2.0F), mainLight, mainDark);
        }
        if (mainDark != 0) {
            return DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 2.0F), mainDark, mainDark);
        }
        if (mainLight != 0) {
            return DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 2.0F), mainLight, mainLight);
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_raw_color_title");
    }

    //按钮背景 - 普通登录界面登陆按钮
    public static Drawable getQcSdkBtnBackgroundPath() {
        // Precedence: configured login button drawable that loads, then a three-state selector
        // built from the raw config colors, then the qcsdk_drawable_big_dialog_btn resource.
        String qcSdkNormalLogBtnBackgroundPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogBtnBackgroundPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkNormalLogBtnBackgroundPath);
        if (drawable != null) {
            return drawable;
        }
        int mainDark = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainDarkColor();
        int mainLight = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainLightColor();
        // The disabled drawable has its own order: an explicit unenabled color as-is, else main
        // dark at alpha 128, else main light at alpha 128, else it stays null.
        int mainUnEnabled = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUnEnabledColor();
        Drawable unEnabledImg = null;
        if (mainUnEnabled != 0) {
            unEnabledImg = DrawableUtil.createRoundRectDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), mainUnEnabled);
        } else if (mainDark != 0) {
            unEnabledImg = DrawableUtil.createRoundRectDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), ColorUtils.setAlphaComponent(mainDark, 128));
        } else if (mainLight != 0) {
            unEnabledImg = DrawableUtil.createRoundRectDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), ColorUtils.setAlphaComponent(mainLight, 128));
        }

        // createPressedSelector takes the normal, half-alpha and disabled drawables in that order.
        // This branch and the next two run only when a main color is set, and in that case
        // unEnabledImg has always been assigned from createRoundRectDrawable.
        if (mainDark != 0 && mainLight != 0) {
            return DrawableUtil.createPressedSelector(
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), mainLight, mainDark),
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), ColorUtils.setAlphaComponent(mainLight, 128), ColorUtils.setAlphaComponent(mainDark, 128)),
                    unEnabledImg);
        }
        // Example with only main dark 0xFF3366CC and no unenabled color: normal uses 0xFF3366CC
        // for both colors, the second state uses 0x803366CC for both, and the disabled round rect
        // is also 0x803366CC.
        if (mainDark != 0) {
            return DrawableUtil.createPressedSelector(
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), mainDark, mainDark),
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), ColorUtils.setAlphaComponent(mainDark, 128), ColorUtils.setAlphaComponent(mainDark, 128)),
                    unEnabledImg);
        }
        // Only main light set: the same three states are built from main light.
        if (mainLight != 0) {
            return DrawableUtil.createPressedSelector(
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), mainLight, mainLight),
                    DrawableUtil.createGradientDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 40.0F), ColorUtils.setAlphaComponent(mainLight, 128), ColorUtils.setAlphaComponent(mainLight, 128)),
                    unEnabledImg);
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_big_dialog_btn");
    }

    //按钮文字色 - 普通登录界面登陆按钮
    public static int getQcSdkBtnTextColor() {
        // 0 is unset; the default is the qc_sdk_white resource, which the YJ button text getter
        // also inherits.
        int qcSdkNormalLogBtnTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkNormalLogBtnTextColor();
        if (qcSdkNormalLogBtnTextColor != 0) {
            return qcSdkNormalLogBtnTextColor;
        }
        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_white");
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------------------
    //普通登录界面配置 - 结束


    //隐私协议配置-----------------------------------------------------------------------------------------------------------------
    //隐私条款 - 基础文字颜色
    public static int getQcSdkAppPrivacyCLAUSE_BASE_COLOR() {
        // Reads the raw config text dark color, not getQcSdkTextDarkColor, so with neither
        // configured the default is qc_sdk_black rather than qcsdk_text_welcome_title.
        int qcSdkAppPrivacyCLAUSE_BASE_COLOR = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkAppPrivacyCLAUSE_BASE_COLOR();
        if (qcSdkAppPrivacyCLAUSE_BASE_COLOR != 0) {
            return qcSdkAppPrivacyCLAUSE_BASE_COLOR;
        }
        int qcSdkTextDarkColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkTextDarkColor();
        if (qcSdkTextDarkColor != 0) {
            return qcSdkTextDarkColor;
        }
        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_black");
    }

    //隐私条款 - 条款文字颜色
    public static int getQcSdkAppPrivacyCLAUSE_COLOR() {
        // Four-step chain over raw config values: clause color, small button text color, main
        // dark, then the qc_sdk_privacy_text_color resource. The middle steps match
        // getQcSdkSmallBtnTextColorInt, but the final resource differs.
        int qcSdkAppPrivacyCLAUSE_COLOR = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkAppPrivacyCLAUSE_COLOR();
        if (qcSdkAppPrivacyCLAUSE_COLOR != 0) {
            return qcSdkAppPrivacyCLAUSE_COLOR;
        }
        int qcSdkSmallBtnTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkSmallBtnTextColor();
        if (qcSdkSmallBtnTextColor != 0) {
            return qcSdkSmallBtnTextColor;
        }
        int mainDark = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainDarkColor();
        if (mainDark != 0) {
            return mainDark;
        }
        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_privacy_text_color");
    }

    //隐私勾选框 - 选中图片路径
    public static String getQcSdkAppPrivacyCheckedImgPath() {
        // Returns the configured checked image path only after it loads; otherwise the name
        // qcsdk_img_checked.
        String qcSdkAppPrivacyCheckedImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkAppPrivacyCheckedImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkAppPrivacyCheckedImgPath);
        if (drawable != null) {
            return qcSdkAppPrivacyCheckedImgPath;
        }
        return "qcsdk_img_checked";
    }

    //隐私勾选框 - 未选中图片路径
    public static String getQcSdkAppPrivacyUncheckedImgPath() {
        // Returns the configured unchecked image path only after it loads; otherwise the name
        // qcsdk_img_unchecked.
        String qcSdkAppPrivacyUncheckedImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkAppPrivacyUncheckedImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkAppPrivacyUncheckedImgPath);
        if (drawable != null) {
            return qcSdkAppPrivacyUncheckedImgPath;
        }
        return "qcsdk_img_unchecked";
    }

    //隐私勾选框 - 选中图片
    private static Drawable getQcSdkAppPrivacyCheckedImgDrawable() {
        // Goes through the path getter, so a configured image is loaded twice per call: once to
        // validate the path and once here.
        String qcSdkAppPrivacyCheckedImgPath = getQcSdkAppPrivacyCheckedImgPath();
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkAppPrivacyCheckedImgPath);
    }

    //隐私勾选框 - 未选中图片
    private static Drawable getQcSdkAppPrivacyUncheckedImgDrawable() {
        // Same two-load sequence as the checked drawable, for the unchecked image.
        String qcSdkAppPrivacyUncheckedImgPath = getQcSdkAppPrivacyUncheckedImgPath();
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkAppPrivacyUncheckedImgPath);
    }

    //隐私勾选框 - 选择器
    public static Drawable getQcSdkAppPrivacyCheckSelectorImgPath() {
        // createCheckableSelector gets the unchecked drawable first and the checked one second, so
        // custom and default images can be mixed per state.
        return DrawableUtil.createCheckableSelector(getQcSdkAppPrivacyUncheckedImgDrawable(), getQcSdkAppPrivacyCheckedImgDrawable());
    }
    //隐私协议配置-----------------------------------------------------------------------------------------------------------------


    //一键登录界面配置-----------------------------------------------------------------------------------------------------------------
    //一键登录 - 按钮背景和文字色
    public static String getQcSdkYJLogBtnBackgroundPath() {
        // Returns a name and falls back to qcsdk_drawable_big_dialog_btn, the same resource
        // getQcSdkBtnBackgroundPath ends at; unlike that getter, nothing is generated from the
        // main colors here.
        String qcSdkYJLogBtnBackgroundPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkYJLogBtnBackgroundPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkYJLogBtnBackgroundPath);
        if (drawable != null) {
            return qcSdkYJLogBtnBackgroundPath;
        }
        return "qcsdk_drawable_big_dialog_btn";
    }

    /**
     * 0 is unset; falls back to getQcSdkBtnTextColor and from there to the qc_sdk_white resource.
     */
    public static int getQcSdkYJLogBtnTextColor() {
        int qcSdkYJLogBtnTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkYJLogBtnTextColor();
        if (qcSdkYJLogBtnTextColor != 0) {
            return qcSdkYJLogBtnTextColor;
        }

        return getQcSdkBtnTextColor();
    }

    //一键登录 - 标语文字色
    public static int getQcSdkYJSloganTextColor() {
        // 0 is unset; the slogan shares the light text color chain.
        int qcSdkYJSloganTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkYJSloganTextColor();
        if (qcSdkYJSloganTextColor != 0) {
            return qcSdkYJSloganTextColor;
        }

        return getQcSdkTextLightColor();
    }

    //一键登录 - 掩码文字颜色
    public static int getQcSdkYJNumberColor() {
        // 0 is unset; the number shares the dark text color chain.
        int qcSdkYJNumberColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkYJNumberColor();
        if (qcSdkYJNumberColor != 0) {
            return qcSdkYJNumberColor;
        }

        return getQcSdkTextDarkColor();
    }

    //一键登录 - 其他登录方式文字颜色及其他按钮选择
    public static ColorStateList getQcSdkYJOtherLogBtnTextColor() {
        // Same three-try conversion of a configured int as getQcSdkSmallBtnTextColor, reading
        // getQcSdkYJOhterLogBtnTextColor; when that is 0 the whole small button resolution runs
        // instead.
        int qcSdkYJOtherLogBtnTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkYJOhterLogBtnTextColor();
        if (qcSdkYJOtherLogBtnTextColor != 0) {
            ColorStateList colorStateList = ActivityUtil.getColorStateList(CtxUtil.getAppContext(), qcSdkYJOtherLogBtnTextColor);
            if (colorStateList != null) {
                return colorStateList;
            }
            colorStateList = DrawableUtil.createTintStateList(qcSdkYJOtherLogBtnTextColor);
            if (colorStateList != null) {
                return colorStateList;
            }
            return ColorStateList.valueOf(qcSdkYJOtherLogBtnTextColor);
        }

        return getQcSdkSmallBtnTextColor();
    }

    //一键登录 - 客服文字颜色（横屏）
    public static ColorStateList getQcSdkChartServiceColorLand() {
        // Landscape setting: a configured int goes through the same three tries, and when it is 0
        // the small button text chain supplies the list.
        int qcSdkChartServiceColorLand = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkChartServiceColorLand();
        if (qcSdkChartServiceColorLand != 0) {
            ColorStateList colorStateList = ActivityUtil.getColorStateList(CtxUtil.getAppContext(), qcSdkChartServiceColorLand);
            if (colorStateList != null) {
                return colorStateList;
            }
            colorStateList = DrawableUtil.createTintStateList(qcSdkChartServiceColorLand);
            if (colorStateList != null) {
                return colorStateList;
            }
            return ColorStateList.valueOf(qcSdkChartServiceColorLand);
        }

        return getQcSdkSmallBtnTextColor();
    }

    //一键登录 - 客服文字颜色（横屏）单色值
    public static int getQcSdkChartServiceColorLandInt() {
        // Int counterpart of the landscape getter; falls back to getQcSdkSmallBtnTextColorInt so
        // both variants follow the same chain.
        int qcSdkChartServiceColorLand = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkChartServiceColorLand();
        if (qcSdkChartServiceColorLand != 0) {
            return qcSdkChartServiceColorLand;
        }

        return getQcSdkSmallBtnTextColorInt();
    }

    //一键登录 - 客服文字颜色（竖屏）
    public static ColorStateList getQcSdkChartServiceColorPort() {
        // The portrait setting does not chain to the small button colors: when it is 0 the
        // qcsdk_jv_login_chart color state list resource is loaded directly.
        int qcSdkChartServiceColorPort = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkChartServiceColorPort();
        if (qcSdkChartServiceColorPort != 0) {
            ColorStateList colorStateList = ActivityUtil.getColorStateList(CtxUtil.getAppContext(), qcSdkChartServiceColorPort);
            if (colorStateList != null) {
                return colorStateList;
            }
            colorStateList = DrawableUtil.createTintStateList(qcSdkChartServiceColorPort);
            if (colorStateList != null) {
                return colorStateList;
            }
            return ColorStateList.valueOf(qcSdkChartServiceColorPort);
        }

        return ActivityUtil.getColorStateList(CtxUtil.getAppContext(), "qcsdk_jv_login_chart");
    }

    //一键登录 - 客服文字颜色（竖屏）单色值
    public static int getQcSdkChartServiceColorPortInt() {
        // Int counterpart of the portrait getter; the fallback reads the same qcsdk_jv_login_chart
        // resource as a plain color.
        int qcSdkChartServiceColorPort = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkChartServiceColorPort();
        if (qcSdkChartServiceColorPort != 0) {
            return qcSdkChartServiceColorPort;
        }

        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qcsdk_jv_login_chart");
    }
    //一键登录界面配置-----------------------------------------------------------------------------------------------------------------


    //qq群组件配置------------------------------------------------------------------------------------------------------------------------------------
    //背景 - qq群按钮
    public static Drawable getQcSdkUserCenterQQGroupImgPath() {
        // Configured QQ group image if it loads, otherwise the qcsdk_drawable_qq_btn resource.
        String uiConfigPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterQQGroupImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), uiConfigPath);
        if (drawable != null) {
            return drawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_qq_btn");
    }
    //qq群组件配置------------------------------------------------------------------------------------------------------------------------------------


    //用户中心组件配置------------------------------------------------------------------------------------------------------------------------------------
    //文字颜色 - switch选择色
    public static ColorStateList getQcSdkUserCenterBtnTextColor() {
        // A configured color goes through the same three tries as the small button text; otherwise
        // the raw config text dark color becomes a tint list, and only with neither set is the
        // qcsdk_switch_center resource list loaded.
        int color = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterBtnTextColor();
        if (color != 0) {
            ColorStateList colorStateList = ActivityUtil.getColorStateList(CtxUtil.getAppContext(), color);
            if (colorStateList != null) {
                return colorStateList;
            }
            colorStateList = DrawableUtil.createTintStateList(color);
            if (colorStateList != null) {
                return colorStateList;
            }
            return ColorStateList.valueOf(color);
        }
        color = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkTextDarkColor();
        if (color != 0) {
            return DrawableUtil.createTintStateList(color);
        }
        return ActivityUtil.getColorStateList(CtxUtil.getAppContext(), "qcsdk_switch_center");
    }

    //背景 - 协议按钮
    public static Drawable getQcSdkUserCenterProtocolImgPath() {
        // Each user center image getter below uses one pattern: configured image if
        // ActivityUtil.getDrawable loads it, otherwise a fixed resource, here
        // qcsdk_drawable_content_btn.
        String uiConfigPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterProtocolImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), uiConfigPath);
        if (drawable != null) {
            return drawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_content_btn");
    }

    //背景 - 隐私按钮
    public static Drawable getQcSdkUserCenterPrivacyImgPath() {
        // Falls back to the qcsdk_drawable_guard_color_btn resource.
        String uiConfigPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterPrivacyImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), uiConfigPath);
        if (drawable != null) {
            return drawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_guard_color_btn");
    }

    //背景 - 账号注销
    public static Drawable getQcSdkUserCenterCancelAccountImgPath() {
        // Falls back to the qcsdk_drawable_zhzx_btn resource.
        String uiConfigPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterCancelAccountImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), uiConfigPath);
        if (drawable != null) {
            return drawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_zhzx_btn");
    }

    //背景 - 未成年人按钮
    public static Drawable getQcSdkUserCenterChildProtocolImgPath() {
        // Falls back to the qcsdk_drawable_etyszc_btn resource.
        String uiConfigPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterChildProtocolImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), uiConfigPath);
        if (drawable != null) {
            return drawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_etyszc_btn");
    }

    //背景 - 修改密码
    public static Drawable getQcSdkUserCenterChgPwdImgPath() {
        // Falls back to the qcsdk_drawable_secure_color_btn resource.
        String uiConfigPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterChgPwdImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), uiConfigPath);
        if (drawable != null) {
            return drawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_secure_color_btn");
    }

    //背景 - 链接按钮
    public static Drawable getQcSdkUserCenterChainImgPath() {
        // Falls back to the qcsdk_drawable_chain_btn resource.
        String uiConfigPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterChainImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), uiConfigPath);
        if (drawable != null) {
            return drawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_chain_btn");
    }

    //背景 - 联系客服按钮
    public static Drawable getQcSdkUserCenterChatServiceImgPath() {
        // Falls back to the qcsdk_drawable_chat_service_btn resource.
        String uiConfigPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterChatServiceImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), uiConfigPath);
        if (drawable != null) {
            return drawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_chat_service_btn");
    }

    //背景 - 礼包按钮
    public static Drawable getQcSdkUserCenterGiftImgPath() {
        // Falls back to the qcsdk_drawable_gift_btn resource.
        String uiConfigPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterGiftImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), uiConfigPath);
        if (drawable != null) {
            return drawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_gift_btn");
    }

    //背景 - 退出按钮
    public static Drawable getQcSdkUserCenterLogoutImgPath() {
        // Falls back to the qcsdk_drawable_exit_btn resource.
        String uiConfigPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkUserCenterLogoutImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), uiConfigPath);
        if (drawable != null) {
            return drawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_exit_btn");
    }


    //实名组件配置-------------------------------------------------------------------------------------------------------------------
    //输入框图片 - 姓名
    public static Drawable getQcSdkRealNameEdtNameImgPath() {
        // Configured name field icon if it loads, otherwise the qcsdk_img_man resource.
        String qcSdkRealNameEdtNameImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkRealNameEdtNameImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkRealNameEdtNameImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_man");
    }

    //输入框图片 - 身份证
    public static Drawable getQcSdkRealNameEdtIdCardImgPath() {
        // Configured ID card field icon if it loads, otherwise the qcsdk_img_id resource.
        String qcSdkRealNameEdtIdCardImgPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkRealNameEdtIdCardImgPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkRealNameEdtIdCardImgPath);
        if (drawable != null) {
            return drawable;
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_img_id");
    }
    //实名组件配置-------------------------------------------------------------------------------------------------------------------


    //充值组件配置-----------------------------------------------------------------------------------------------------------------
    //充值按钮 - 左右按钮未选中
    public static int getQcSdkPayTypeBtnBgUnCheckedColor() {
        // 0 is unset; defaults to qc_sdk_white. Also used as the fill of the generated unchecked
        // pay-type background.
        int qcSdkPayTypeBtnUnCheckedBackgroundColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkPayTypeBtnUnCheckedBackgroundColor();
        if (qcSdkPayTypeBtnUnCheckedBackgroundColor != 0) {
            return qcSdkPayTypeBtnUnCheckedBackgroundColor;
        }

        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_white");
    }

    //充值按钮 - 左右按钮选中
    public static int getQcSdkPayTypeBtnBgCheckedColor() {
        // 0 is unset; defaults to qc_sdk_dialog_bg_color. Also used as the fill of the generated
        // checked pay-type background.
        int qcSdkPayTypeBtnCheckedBackgroundColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkPayTypeBtnCheckedBackgroundColor();
        if (qcSdkPayTypeBtnCheckedBackgroundColor != 0) {
            return qcSdkPayTypeBtnCheckedBackgroundColor;
        }

        return ActivityUtil.getColor(CtxUtil.getAppContext(), "qc_sdk_dialog_bg_color");
    }

    //充值按钮文字色 - 左右按钮未选中
    public static int getQcSdkPayTypeBtnUncheckedTextColor() {
        // 0 is unset; unchecked pay-type text shares the light text color chain.
        int qcSdkPayTypeBtnUncheckedTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkPayTypeBtnUncheckedTextColor();
        if (qcSdkPayTypeBtnUncheckedTextColor != 0) {
            return qcSdkPayTypeBtnUncheckedTextColor;
        }

        return getQcSdkTextLightColor();
    }

    //充值按钮文字色 - 左右按钮选中
    public static int getQcSdkPayTypeBtnCheckedTextColor() {
        // 0 is unset; checked pay-type text shares the dark text color chain.
        int qcSdkPayTypeBtnCheckedTextColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkPayTypeBtnCheckedTextColor();
        if (qcSdkPayTypeBtnCheckedTextColor != 0) {
            return qcSdkPayTypeBtnCheckedTextColor;
        }

        return getQcSdkTextDarkColor();
    }

    //充值按钮背景 - 左右按钮未选中
    private static Drawable getQcSdkPayTypeBtnUncheckedBackgroundPath() {
        // Precedence: configured drawable that loads, then a stroked drawable when the raw config
        // line color is set (fill from getQcSdkPayTypeBtnBgUnCheckedColor, width-2 stroke of the
        // line color, 39dp through dp2Pix), then the qcsdk_drawable_ed_line resource.
        String qcSdkPayTypeBtnUncheckedBackgroundPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkPayTypeBtnUncheckedBackgroundPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkPayTypeBtnUncheckedBackgroundPath);
        if (drawable != null) {
            return drawable;
        }
        int qcSdkLineBackgroundColor = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkLineBackgroundColor();
        if (qcSdkLineBackgroundColor != 0) {
            int edBackgroundColor = getQcSdkPayTypeBtnBgUnCheckedColor();
            return DrawableUtil.createStrokedDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 39.0F), edBackgroundColor, 2, qcSdkLineBackgroundColor);
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_ed_line");
    }

    //充值按钮背景 - 左右按钮选中
    private static Drawable getQcSdkPayTypeBtnCheckedBackgroundPath() {
        // Same shape as the unchecked background but keyed on raw config main dark. Example: main
        // dark 0xFF3366CC with no checked background color configured gives a
        // qc_sdk_dialog_bg_color fill with a width-2 stroke of 0xFF3366CC.
        String qcSdkPayTypeBtnCheckedBackgroundPath = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkPayTypeBtnCheckedBackgroundPath();
        Drawable drawable = ActivityUtil.getDrawable(CtxUtil.getAppContext(), qcSdkPayTypeBtnCheckedBackgroundPath);
        if (drawable != null) {
            return drawable;
        }
        int mainDark = QCPlatformEx.getInstance().getCustomUIWithConfig().getQcSdkMainDarkColor();
        if (mainDark != 0) {
            int edBackgroundColor = getQcSdkPayTypeBtnBgCheckedColor();
            return DrawableUtil.createStrokedDrawable(ActivityUtil.dp2Pix(CtxUtil.getAppContext(), 39.0F), edBackgroundColor, 2, mainDark);
        }
        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_pay_line");
    }

    //充值按钮背景选择器 - 左右按钮
    public static Drawable getQcSdkPayTypeBtnCheckedSelectorBackgroundPath() {
        // Unchecked background first, checked second; each helper resolves its own state, so the
        // qcsdk_drawable_pay_dialog_btn resource is used only when createSelectedSelector returns
        // null.
        StateListDrawable resultDrawable = DrawableUtil.createSelectedSelector(getQcSdkPayTypeBtnUncheckedBackgroundPath(), getQcSdkPayTypeBtnCheckedBackgroundPath());
        if (resultDrawable != null) {
            return resultDrawable;
        }

        return ActivityUtil.getDrawable(CtxUtil.getAppContext(), "qcsdk_drawable_pay_dialog_btn");
    }

    //充值组件配置-----------------------------------------------------------------------------------------------------------------
}
