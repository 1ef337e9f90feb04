/*
 * Holds an immutable bundle of colours and image name strings that customise the SDK's screens,
 * assembled through the nested Builder. A caller creates a Builder, chains any setters it needs
 * and calls build(), which passes the Builder to the private constructor; that constructor copies
 * every Builder field into the matching field here. Once built, this class exposes only getters,
 * so no method in it changes its values. Values never set keep the Builder's defaults: 0 for most
 * int colours, null for the dialog background colour, and either a preset name or an empty string
 * for each path.
 */
package com.privirix.qcsdk.config;

/**
 * Instances come only from Builder.build(), because the constructor is private. Because values are
 * copied at build time, a Builder can be reused or changed after build() without touching configs
 * it has already produced.
 */
public class QCSdkUIConfig {
    /**
     * Plain int colour fields default to 0 through the Builder. Nothing here validates or converts
     * them; they are handed to callers as given.
     */
    private int qcSdkTextDarkColor;
    private int qcSdkTextLightColor;
    private int qcSdkMainDarkColor;
    private int qcSdkMainLightColor;
    private int qcSdkUnEnabledColor;
    private int qcSdkLineBackgroundColor;
    /**
     * The only boxed colour field. It stays null unless setSdkDialogBGColor was called, so a
     * caller must null-check the getter's result before unboxing it, or unboxing will throw a
     * NullPointerException.
     */
    private Integer qcSdkDialogBGColor;
    private int qcSdkTipsTextColor;

    /**
     * Separate background names for the two orientations, landscape first and portrait second,
     * each set through its own Builder setter.
     */
    private String qcSdkBGImgPathLand;
    private String qcSdkBGImgPathPort;
    /**
     * The single close-button path and the unpressed/pressed pair are independent fields, filled
     * by two different overloads of setSdkCloseBtnImgPath; setting one leaves the others
     * unchanged.
     */
    private String qcSdkCloseBtnImgPath;
    private String qcSdkCloseBtnUnPressedImgPath;
    private String qcSdkCloseBtnPressedImgPath;
    /**
     * As with the close button, the single back-button path and the unpressed/pressed pair are
     * stored separately and set by the two overloads of setSdkBackBtnImgPath.
     */
    private String qcSdkBackBtnImgPath;
    private String qcSdkBackBtnUnPressedImgPath;
    private String qcSdkBackBtnPressedImgPath;

    private String qcSdkAppPrivacyUncheckedImgPath;
    private String qcSdkAppPrivacyCheckedImgPath;
    /**
     * Both privacy clause colours are set together by setSdkAppPrivacyTextColor, with the base
     * colour as its first argument and the clause colour as its second.
     */
    private int qcSdkAppPrivacyCLAUSE_BASE_COLOR;
    private int qcSdkAppPrivacyCLAUSE_COLOR;

    /**
     * Filled by setSdkChartServiceBtnTextColor, which takes the landscape value first and the
     * portrait value second.
     */
    private int qcSdkChartServiceColorLand;
    private int qcSdkChartServiceColorPort;

    /**
     * The input-field group is filled by the setSdkEdt* setters, whose names drop the NormalLog
     * part of these field names.
     */
    private String qcSdkNormalLogEdtBackgroundPath;
    private int qcSdkNormalLogEdtTextColor;
    private int qcSdkNormalLogEdtTextHintColor;
    private String qcSdkNormalLogEdtPhoneImgPath;
    private String qcSdkNormalLogEdtPasswordImgPath;
    private String qcSdkNormalLogEdtCodeImgPath;
    private String qcSdkNormalLogEdtPwdHideImgPath;
    private String qcSdkNormalLogEdtPwdShowImgPath;

    /**
     * Set by setSdkSmallBtnTextColor; the large-button counterpart is stored in the NormalLogBtn
     * fields below.
     */
    private int qcSdkSmallBtnTextColor;

    /**
     * These two fields are filled by setSdkLargeBtnBackgroundPath and setSdkLargeBtnTextColor, not
     * by setters carrying the NormalLog name.
     */
    private String qcSdkNormalLogBtnBackgroundPath;
    private int qcSdkNormalLogBtnTextColor;

    /**
     * The YJ group has one setter per field; the names, including the Ohter spelling, match their
     * setters and getters exactly.
     */
    private String qcSdkYJLogBtnBackgroundPath;
    private int qcSdkYJLogBtnTextColor;
    private int qcSdkYJSloganTextColor;
    private int qcSdkYJNumberColor;
    private int qcSdkYJOhterLogBtnTextColor;

    /**
     * Down and up arrow names for the account history control, each replaceable on its own.
     */
    private String qcSdkAccountHistoryDownImgPath;
    private String qcSdkAccountHistoryUpImgPath;

    /**
     * setSdkNormalLineBackgroundPath writes the line background path; the two text colours have
     * setters of their own.
     */
    private int qcSdkNormalLogPwdTextColor;
    private int qcSdkNormalLogCodeTextColor;
    private String qcSdkNormalLogLineBackgroundPath;

    /**
     * Its only writer is setSdkTitleTextColor, whose name does not mention register.
     */
    private int qcSdkRegisterTitleTextColor;

    /**
     * Filled by setSdkAfCertAddImgPath and setSdkAfCertDeleteImgPath, which use the shortened
     * AfCert name.
     */
    private String qcSdkArtificialCertificationAddImgPath;
    private String qcSdkArtificialCertificationDeleteImgPath;

    private String qcSdkRealNameEdtNameImgPath;
    private String qcSdkRealNameEdtIdCardImgPath;

    private int qcSdkPayProductDescTextColor;
    private int qcSdkPayPriceTextColor;

    /**
     * These initialisers are replaced in every construction, because the constructor assigns both
     * fields from the Builder.
     */
    private int qcSdkPayTypeBtnCheckedBackgroundColor = 0;
    private int qcSdkPayTypeBtnUnCheckedBackgroundColor = 0;
    /**
     * Checked and unchecked colours and paths are set in pairs; each paired setter takes the
     * unchecked value first and the checked value second.
     */
    private int qcSdkPayTypeBtnCheckedTextColor;
    private int qcSdkPayTypeBtnUncheckedTextColor;
    private String qcSdkPayTypeBtnCheckedBackgroundPath;
    private String qcSdkPayTypeBtnUncheckedBackgroundPath;

    private int qcSdkPayDescTextColor;

    private String qcSdkUserCenterChainImgPath;
    private String qcSdkUserCenterChgPwdImgPath;
    private String qcSdkUserCenterChatServiceImgPath;
    private String qcSdkUserCenterQQGroupImgPath;
    private String qcSdkUserCenterGiftImgPath;
    private String qcSdkUserCenterPrivacyImgPath;
    private String qcSdkUserCenterProtocolImgPath;
    private String qcSdkUserCenterChildProtocolImgPath;
    private String qcSdkUserCenterCancelAccountImgPath;
    private String qcSdkUserCenterLogoutImgPath;
    private int qcSdkUserCenterBtnTextColor;

    /**
     * As with the pay-type fields, the constructor overwrites these initial values with the
     * Builder's.
     */
    private int qcSdkCancelBtnTextColor = 0;
    private int qcSdkConfirmBtnTextColor = 0;
    private String qcSdkCancelBtnBackgroundPath;
    private String qcSdkConfirmBtnBackgroundPath;
    private String qcSdkProgressDrawablePath;

    /**
     * Copies each Builder field into its twin one by one. No assignment depends on another, so
     * their order is irrelevant, and no value is checked, so nulls passed to setters pass through
     * here unchanged.
     */
    private QCSdkUIConfig(Builder builder){
        this.qcSdkTextDarkColor = builder.qcSdkTextDarkColor;
        this.qcSdkTextLightColor = builder.qcSdkTextLightColor;
        this.qcSdkMainDarkColor = builder.qcSdkMainDarkColor;
        this.qcSdkMainLightColor = builder.qcSdkMainLightColor;
        this.qcSdkUnEnabledColor = builder.qcSdkUnEnabledColor;
        this.qcSdkLineBackgroundColor = builder.qcSdkLineBackgroundColor;
        // Copies the boxed value, which keeps it null when the Builder never had a dialog colour
        // set.
        this.qcSdkDialogBGColor = builder.qcSdkDialogBGColor;
        this.qcSdkTipsTextColor = builder.qcSdkTipsTextColor;
        this.qcSdkBGImgPathLand = builder.qcSdkBGImgPathLand;
        this.qcSdkBGImgPathPort = builder.qcSdkBGImgPathPort;
        this.qcSdkCloseBtnImgPath = builder.qcSdkCloseBtnImgPath;
        this.qcSdkCloseBtnUnPressedImgPath = builder.qcSdkCloseBtnUnPressedImgPath;
        this.qcSdkCloseBtnPressedImgPath = builder.qcSdkCloseBtnPressedImgPath;
        this.qcSdkBackBtnImgPath = builder.qcSdkBackBtnImgPath;
        this.qcSdkBackBtnUnPressedImgPath = builder.qcSdkBackBtnUnPressedImgPath;
        this.qcSdkBackBtnPressedImgPath = builder.qcSdkBackBtnPressedImgPath;
        this.qcSdkAppPrivacyUncheckedImgPath = builder.qcSdkAppPrivacyUncheckedImgPath;
        this.qcSdkAppPrivacyCheckedImgPath = builder.qcSdkAppPrivacyCheckedImgPath;
        this.qcSdkAppPrivacyCLAUSE_BASE_COLOR = builder.qcSdkAppPrivacyCLAUSE_BASE_COLOR;
        this.qcSdkAppPrivacyCLAUSE_COLOR = builder.qcSdkAppPrivacyCLAUSE_COLOR;
        this.qcSdkChartServiceColorLand = builder.qcSdkChartServiceColorLand;
        this.qcSdkChartServiceColorPort = builder.qcSdkChartServiceColorPort;
        this.qcSdkNormalLogEdtBackgroundPath = builder.qcSdkNormalLogEdtBackgroundPath;
        this.qcSdkNormalLogEdtTextColor = builder.qcSdkNormalLogEdtTextColor;
        this.qcSdkNormalLogEdtTextHintColor = builder.qcSdkNormalLogEdtTextHintColor;
        this.qcSdkNormalLogEdtPhoneImgPath = builder.qcSdkNormalLogEdtPhoneImgPath;
        this.qcSdkNormalLogEdtPasswordImgPath = builder.qcSdkNormalLogEdtPasswordImgPath;
        this.qcSdkNormalLogEdtCodeImgPath = builder.qcSdkNormalLogEdtCodeImgPath;
        this.qcSdkNormalLogEdtPwdHideImgPath = builder.qcSdkNormalLogEdtPwdHideImgPath;
        this.qcSdkNormalLogEdtPwdShowImgPath = builder.qcSdkNormalLogEdtPwdShowImgPath;
        this.qcSdkSmallBtnTextColor = builder.qcSdkSmallBtnTextColor;
        this.qcSdkNormalLogBtnBackgroundPath = builder.qcSdkNormalLogBtnBackgroundPath;
        this.qcSdkNormalLogBtnTextColor = builder.qcSdkNormalLogBtnTextColor;
        this.qcSdkYJLogBtnBackgroundPath = builder.qcSdkYJLogBtnBackgroundPath;
        this.qcSdkYJLogBtnTextColor = builder.qcSdkYJLogBtnTextColor;
        this.qcSdkYJSloganTextColor = builder.qcSdkYJSloganTextColor;
        this.qcSdkYJNumberColor = builder.qcSdkYJNumberColor;
        this.qcSdkYJOhterLogBtnTextColor = builder.qcSdkYJOhterLogBtnTextColor;
        this.qcSdkAccountHistoryDownImgPath = builder.qcSdkAccountHistoryDownImgPath;
        this.qcSdkAccountHistoryUpImgPath = builder.qcSdkAccountHistoryUpImgPath;
        this.qcSdkNormalLogPwdTextColor = builder.qcSdkNormalLogPwdTextColor;
        this.qcSdkNormalLogCodeTextColor = builder.qcSdkNormalLogCodeTextColor;
        this.qcSdkNormalLogLineBackgroundPath = builder.qcSdkNormalLogLineBackgroundPath;
        this.qcSdkRegisterTitleTextColor = builder.qcSdkRegisterTitleTextColor;
        this.qcSdkArtificialCertificationAddImgPath = builder.qcSdkArtificialCertificationAddImgPath;
        this.qcSdkArtificialCertificationDeleteImgPath = builder.qcSdkArtificialCertificationDeleteImgPath;
        this.qcSdkRealNameEdtNameImgPath = builder.qcSdkRealNameEdtNameImgPath;
        this.qcSdkRealNameEdtIdCardImgPath = builder.qcSdkRealNameEdtIdCardImgPath;
        this.qcSdkPayProductDescTextColor = builder.qcSdkPayProductDescTextColor;
        this.qcSdkPayPriceTextColor = builder.qcSdkPayPriceTextColor;
        this.qcSdkPayTypeBtnCheckedBackgroundColor = builder.qcSdkPayTypeBtnCheckedBackgroundColor;
        this.qcSdkPayTypeBtnUnCheckedBackgroundColor = builder.qcSdkPayTypeBtnUnCheckedBackgroundColor;
        this.qcSdkPayTypeBtnCheckedTextColor = builder.qcSdkPayTypeBtnCheckedTextColor;
        this.qcSdkPayTypeBtnUncheckedTextColor = builder.qcSdkPayTypeBtnUncheckedTextColor;
        this.qcSdkPayTypeBtnCheckedBackgroundPath = builder.qcSdkPayTypeBtnCheckedBackgroundPath;
        this.qcSdkPayTypeBtnUncheckedBackgroundPath = builder.qcSdkPayTypeBtnUncheckedBackgroundPath;
        this.qcSdkPayDescTextColor = builder.qcSdkPayDescTextColor;
        this.qcSdkUserCenterChainImgPath = builder.qcSdkUserCenterChainImgPath;
        this.qcSdkUserCenterChgPwdImgPath = builder.qcSdkUserCenterChgPwdImgPath;
        this.qcSdkUserCenterChatServiceImgPath = builder.qcSdkUserCenterChatServiceImgPath;
        this.qcSdkUserCenterQQGroupImgPath = builder.qcSdkUserCenterQQGroupImgPath;
        this.qcSdkUserCenterGiftImgPath = builder.qcSdkUserCenterGiftImgPath;
        this.qcSdkUserCenterPrivacyImgPath = builder.qcSdkUserCenterPrivacyImgPath;
        this.qcSdkUserCenterProtocolImgPath = builder.qcSdkUserCenterProtocolImgPath;
        this.qcSdkUserCenterChildProtocolImgPath = builder.qcSdkUserCenterChildProtocolImgPath;
        this.qcSdkUserCenterCancelAccountImgPath = builder.qcSdkUserCenterCancelAccountImgPath;
        this.qcSdkUserCenterLogoutImgPath = builder.qcSdkUserCenterLogoutImgPath;
        this.qcSdkUserCenterBtnTextColor = builder.qcSdkUserCenterBtnTextColor;
        this.qcSdkCancelBtnBackgroundPath = builder.qcSdkCancelBtnBackgroundPath;
        this.qcSdkConfirmBtnBackgroundPath = builder.qcSdkConfirmBtnBackgroundPath;
        this.qcSdkCancelBtnTextColor = builder.qcSdkCancelBtnTextColor;
        this.qcSdkConfirmBtnTextColor = builder.qcSdkConfirmBtnTextColor;
        // After this last copy the instance holds no reference to the Builder, so later setter
        // calls on that Builder cannot reach this object.
        this.qcSdkProgressDrawablePath = builder.qcSdkProgressDrawablePath;

    }

    /**
     * Mutable holder of every setting, with defaults already in place, so build() can be called
     * with no setters at all. Each setter overwrites one or two fields and returns the same
     * Builder for chaining, and if a setter is called twice the later call wins.
     */
    public static class Builder{
        /**
         * Colour defaults are 0; the setters accept any int with no range check.
         */
        private int qcSdkTextDarkColor = 0;
        private int qcSdkTextLightColor = 0;
        private int qcSdkMainDarkColor = 0;
        private int qcSdkMainLightColor = 0;
        private int qcSdkUnEnabledColor = 0;
        private int qcSdkLineBackgroundColor = 0;
        /**
         * null here is the marker for a dialog background colour that was never set; after
         * setSdkDialogBGColor autoboxes its int argument, this field is never null again.
         */
        private Integer qcSdkDialogBGColor = null;
        private int qcSdkTipsTextColor = 0;

        /**
         * Unlike most path fields, the two background images start with preset names, so a config
         * built without calling their setters still carries a value for each orientation.
         */
        private String qcSdkBGImgPathLand="qcsdk_bg_img_all_land";
        private String qcSdkBGImgPathPort="qcsdk_bg_img_all_port";
        /**
         * The close and back button paths start empty; whatever reads them decides how an empty
         * value is handled.
         */
        private String qcSdkCloseBtnImgPath = "";
        private String qcSdkCloseBtnPressedImgPath = "";
        private String qcSdkCloseBtnUnPressedImgPath = "";
        private String qcSdkBackBtnImgPath = "";
        private String qcSdkBackBtnPressedImgPath = "";
        private String qcSdkBackBtnUnPressedImgPath = "";

        /**
         * The privacy checkbox images, like the input-field icons, arrows, upload, real-name and
         * user-centre images below, start with preset names rather than empty strings.
         */
        private String qcSdkAppPrivacyUncheckedImgPath = "qcsdk_img_unchecked";
        private String qcSdkAppPrivacyCheckedImgPath = "qcsdk_img_checked";
        private int qcSdkAppPrivacyCLAUSE_BASE_COLOR = 0;
        private int qcSdkAppPrivacyCLAUSE_COLOR = 0;

        private int qcSdkChartServiceColorLand = 0;
        private int qcSdkChartServiceColorPort = 0;

        /**
         * The input-field background and the text and hint colours start blank or 0, while the
         * icon paths in this group have preset names.
         */
        private String qcSdkNormalLogEdtBackgroundPath = "";
        private int qcSdkNormalLogEdtTextColor = 0;
        private int qcSdkNormalLogEdtTextHintColor = 0;
        private String qcSdkNormalLogEdtPhoneImgPath = "qcsdk_img_phone";
        private String qcSdkNormalLogEdtPasswordImgPath = "qcsdk_img_secure";
        private String qcSdkNormalLogEdtCodeImgPath = "qcsdk_img_guard";
        private String qcSdkNormalLogEdtPwdHideImgPath = "qcsdk_img_close_pwd";
        private String qcSdkNormalLogEdtPwdShowImgPath = "qcsdk_img_show_pwd";

        private int qcSdkSmallBtnTextColor = 0;

        private String qcSdkNormalLogBtnBackgroundPath = "";
        private int qcSdkNormalLogBtnTextColor = 0;

        private String qcSdkYJLogBtnBackgroundPath = "";
        private int qcSdkYJLogBtnTextColor = 0;
        private int qcSdkYJSloganTextColor = 0;
        private int qcSdkYJNumberColor = 0;
        private int qcSdkYJOhterLogBtnTextColor = 0;

        /**
         * Preset arrow names are used unless setSdkAccountHistoryUpImgPath or
         * setSdkAccountHistoryDownImgPath replaces them.
         */
        private String qcSdkAccountHistoryDownImgPath = "qcsdk_img_arrow_down";
        private String qcSdkAccountHistoryUpImgPath = "qcsdk_img_arrow_up";

        private int qcSdkNormalLogPwdTextColor = 0;
        private int qcSdkNormalLogCodeTextColor = 0;
        private String qcSdkNormalLogLineBackgroundPath = "";

        private int qcSdkRegisterTitleTextColor = 0;

        /**
         * Preset names for the add and delete images, replaced by the AfCert setters.
         */
        private String qcSdkArtificialCertificationAddImgPath = "qcsdk_img_upload_img";
        private String qcSdkArtificialCertificationDeleteImgPath = "qcsdk_img_upload_del";

        private String qcSdkRealNameEdtNameImgPath = "qcsdk_img_man";
        private String qcSdkRealNameEdtIdCardImgPath = "qcsdk_img_id";

        private int qcSdkPayProductDescTextColor = 0;
        private int qcSdkPayPriceTextColor = 0;

        private int qcSdkPayTypeBtnCheckedBackgroundColor = 0;
        private int qcSdkPayTypeBtnUnCheckedBackgroundColor = 0;
        private int qcSdkPayTypeBtnCheckedTextColor = 0;
        private int qcSdkPayTypeBtnUncheckedTextColor = 0;
        private String qcSdkPayTypeBtnCheckedBackgroundPath = "";
        private String qcSdkPayTypeBtnUncheckedBackgroundPath = "";

        private int qcSdkPayDescTextColor = 0;

        /**
         * Each user-centre entry has its own preset name and its own setter, so replacing one
         * image leaves the rest at their presets.
         */
        private String qcSdkUserCenterChainImgPath = "qcsdk_drawable_chain_btn";
        private String qcSdkUserCenterChgPwdImgPath = "qcsdk_drawable_secure_color_btn";
        private String qcSdkUserCenterChatServiceImgPath = "qcsdk_drawable_chat_service_btn";
        private String qcSdkUserCenterQQGroupImgPath = "qcsdk_drawable_qq_btn";
        private String qcSdkUserCenterGiftImgPath = "qcsdk_drawable_gift_btn";
        private String qcSdkUserCenterPrivacyImgPath = "qcsdk_drawable_guard_color_btn";
        private String qcSdkUserCenterProtocolImgPath = "qcsdk_drawable_content_btn";
        private String qcSdkUserCenterChildProtocolImgPath = "qcsdk_drawable_etyszc_btn";
        private String qcSdkUserCenterCancelAccountImgPath = "qcsdk_drawable_zhzx_btn";
        private String qcSdkUserCenterLogoutImgPath = "qcsdk_drawable_exit_btn";
        /**
         * Has no explicit initialiser but still starts at 0, the Java default for an int field.
         */
        private int qcSdkUserCenterBtnTextColor;

        private int qcSdkCancelBtnTextColor = 0;
        private int qcSdkConfirmBtnTextColor = 0;
        private String qcSdkCancelBtnBackgroundPath = "";
        private String qcSdkConfirmBtnBackgroundPath = "";
        private String qcSdkProgressDrawablePath = "";

        /**
         * Builds a new config from the Builder's current field values. Calling it again yields
         * another independent instance that reflects any setters called in between.
         */
        public QCSdkUIConfig build() {
            return new QCSdkUIConfig(this);
        }

        /**
         * Stores into the register title colour, which the built config exposes as
         * getQcSdkRegisterTitleTextColor.
         */
        public Builder setSdkTitleTextColor(int titleTextColor){
            this.qcSdkRegisterTitleTextColor = titleTextColor;
            return this;
        }

        /**
         * Replaces the preset user-centre protocol image name; passing null is not rejected and
         * reaches the built config as null.
         */
        public Builder setSdkUserCenterProtocolImgPath(String qcSdkUserCenterProtocolImgPath){
            this.qcSdkUserCenterProtocolImgPath = qcSdkUserCenterProtocolImgPath;
            return this;
        }

        public Builder setSdkUserCenterChildProtocolImgPath(String qcSdkUserCenterChildProtocolImgPath){
            this.qcSdkUserCenterChildProtocolImgPath = qcSdkUserCenterChildProtocolImgPath;
            return this;
        }

        public Builder setSdkUserCenterCancelAccountImgPath(String qcSdkUserCenterCancelAccountImgPath){
            this.qcSdkUserCenterCancelAccountImgPath = qcSdkUserCenterCancelAccountImgPath;
            return this;
        }

        public Builder setSdkUserCenterLogoutImgPath(String qcSdkUserCenterLogoutImgPath){
            this.qcSdkUserCenterLogoutImgPath = qcSdkUserCenterLogoutImgPath;
            return this;
        }

        public Builder setSdkUserCenterQQGroupImgPath(String qcSdkUserCenterQQGroupImgPath){
            this.qcSdkUserCenterQQGroupImgPath = qcSdkUserCenterQQGroupImgPath;
            return this;
        }

        /**
         * Sets the text colour shared by the user-centre buttons; its Builder field has no
         * initialiser and otherwise stays 0.
         */
        public Builder setSdkUserCenterBtnTextColor(int qcSdkUserCenterBtnTextColor){
            this.qcSdkUserCenterBtnTextColor = qcSdkUserCenterBtnTextColor;
            return this;
        }

        /**
         * Argument order is unchecked first, checked second, the reverse of the getter pair's
         * alphabetical listing; swapping them would silently swap the colours.
         */
        public Builder setSdkPayTypeBtnTextColor(int qcSdkPayTypeBtnUncheckedTextColor, int qcSdkPayTypeBtnCheckedTextColor){
            this.qcSdkPayTypeBtnUncheckedTextColor = qcSdkPayTypeBtnUncheckedTextColor;
            this.qcSdkPayTypeBtnCheckedTextColor = qcSdkPayTypeBtnCheckedTextColor;
            return this;
        }

        /**
         * Same unchecked-then-checked order as the text-colour setter; both paths start empty in
         * the Builder.
         */
        public Builder setSdkPayTypeBtnBackgroundPath(String qcSdkPayTypeBtnUncheckedBackgroundPath, String qcSdkPayTypeBtnCheckedBackgroundPath){
            this.qcSdkPayTypeBtnUncheckedBackgroundPath = qcSdkPayTypeBtnUncheckedBackgroundPath;
            this.qcSdkPayTypeBtnCheckedBackgroundPath = qcSdkPayTypeBtnCheckedBackgroundPath;

            return this;
        }

        public Builder setSdkUserCenterChgPwdImgPath(String qcSdkUserCenterChgPwdImgPath){
            this.qcSdkUserCenterChgPwdImgPath = qcSdkUserCenterChgPwdImgPath;
            return this;
        }

        public Builder setSdkUserCenterChatServiceImgPath(String qcSdkUserCenterChatServiceImgPath){
            this.qcSdkUserCenterChatServiceImgPath = qcSdkUserCenterChatServiceImgPath;
            return this;
        }

        public Builder setSdkUserCenterChainImgPath(String qcSdkUserCenterChainImgPath){
            this.qcSdkUserCenterChainImgPath = qcSdkUserCenterChainImgPath;
            return this;
        }

        public Builder setSdkUserCenterGiftImgPath(String qcSdkUserCenterGiftImgPath){
            this.qcSdkUserCenterGiftImgPath = qcSdkUserCenterGiftImgPath;
            return this;
        }

        public Builder setSdkUserCenterPrivacyImgPath(String qcSdkUserCenterPrivacyImgPath){
            this.qcSdkUserCenterPrivacyImgPath = qcSdkUserCenterPrivacyImgPath;
            return this;
        }

        public Builder setSdkPayDescTextColor(int qcSdkPayDescTextColor){
            this.qcSdkPayDescTextColor = qcSdkPayDescTextColor;
            return this;
        }

        /**
         * Sets the unchecked background colour from the first argument and the checked one from
         * the second. For example, calls passing 1 and 2 give
         * getQcSdkPayTypeBtnUnCheckedBackgroundColor() == 1 and
         * getQcSdkPayTypeBtnCheckedBackgroundColor() == 2.
         */
        public Builder setSdkPayTypeBtnBackgroundColor(int qcSdkPayTypeBtnUnCheckedBackgroundColor, int qcSdkPayTypeBtnCheckedBackgroundColor){
            this.qcSdkPayTypeBtnUnCheckedBackgroundColor = qcSdkPayTypeBtnUnCheckedBackgroundColor;
            this.qcSdkPayTypeBtnCheckedBackgroundColor = qcSdkPayTypeBtnCheckedBackgroundColor;
            return this;
        }

        public Builder setSdkPayProductDescTextColor(int qcSdkPayProductDescTextColor){
            this.qcSdkPayProductDescTextColor = qcSdkPayProductDescTextColor;
            return this;
        }

        public Builder setSdkPayPriceTextColor(int qcSdkPayPriceTextColor){
            this.qcSdkPayPriceTextColor = qcSdkPayPriceTextColor;
            return this;
        }

        /**
         * Replaces the preset ID-card image name used by the real-name input.
         */
        public Builder setSdkRealNameEdtIdCardImgPath(String qcSdkRealNameEdtIdCardImgPath){
            this.qcSdkRealNameEdtIdCardImgPath = qcSdkRealNameEdtIdCardImgPath;
            return this;
        }

        public Builder setSdkRealNameEdtNameImgPath(String qcSdkRealNameEdtNameImgPath){
            this.qcSdkRealNameEdtNameImgPath = qcSdkRealNameEdtNameImgPath;
            return this;
        }

        /**
         * Writes the artificial-certification delete image name, readable as
         * getQcSdkArtificialCertificationDeleteImgPath.
         */
        public Builder setSdkAfCertDeleteImgPath(String qcSdkArtificialCertificationDeleteImgPath){
            this.qcSdkArtificialCertificationDeleteImgPath = qcSdkArtificialCertificationDeleteImgPath;
            return this;
        }

        public Builder setSdkAfCertAddImgPath(String qcSdkArtificialCertificationAddImgPath){
            this.qcSdkArtificialCertificationAddImgPath = qcSdkArtificialCertificationAddImgPath;
            return this;
        }

        /**
         * The password and code text colours are separate fields, so setting one leaves the other
         * at 0 unless it is set too.
         */
        public Builder setSdkNormalLogPwdTextColor(int qcSdkNormalLogPwdTextColor){
            this.qcSdkNormalLogPwdTextColor = qcSdkNormalLogPwdTextColor;
            return this;
        }

        public Builder setSdkNormalLogCodeTextColor(int qcSdkNormalLogCodeTextColor){
            this.qcSdkNormalLogCodeTextColor = qcSdkNormalLogCodeTextColor;
            return this;
        }

        /**
         * Writes qcSdkNormalLogLineBackgroundPath even though the setter's name omits Log.
         */
        public Builder setSdkNormalLineBackgroundPath(String qcSdkNormalLogLineBackgroundPath){
            this.qcSdkNormalLogLineBackgroundPath = qcSdkNormalLogLineBackgroundPath;
            return this;
        }

        /**
         * Overrides only the up-arrow name; the down-arrow preset stays until its own setter runs.
         */
        public Builder setSdkAccountHistoryUpImgPath(String qcSdkAccountHistoryUpImgPath){
            this.qcSdkAccountHistoryUpImgPath = qcSdkAccountHistoryUpImgPath;
            return this;
        }

        public Builder setSdkAccountHistoryDownImgPath(String qcSdkAccountHistoryDownImgPath){
            this.qcSdkAccountHistoryDownImgPath = qcSdkAccountHistoryDownImgPath;
            return this;
        }

        /**
         * The name keeps the Ohter spelling of its field and getter, so code searching for Other
         * will not find it.
         */
        public Builder setSdkYJOhterLogBtnTextColor(int qcSdkYJOhterLogBtnTextColor){
            this.qcSdkYJOhterLogBtnTextColor = qcSdkYJOhterLogBtnTextColor;
            return this;
        }

        public Builder setSdkYJNumberColor(int qcSdkYJNumberColor){
            this.qcSdkYJNumberColor = qcSdkYJNumberColor;
            return this;
        }

        public Builder setSdkYJSloganTextColor(int qcSdkYJSloganTextColor){
            this.qcSdkYJSloganTextColor = qcSdkYJSloganTextColor;
            return this;
        }

        public Builder setSdkYJLogBtnTextColor(int qcSdkYJLogBtnTextColor){
            this.qcSdkYJLogBtnTextColor = qcSdkYJLogBtnTextColor;
            return this;
        }

        public Builder setSdkYJLogBtnBackgroundPath(String qcSdkYJLogBtnBackgroundPath){
            this.qcSdkYJLogBtnBackgroundPath = qcSdkYJLogBtnBackgroundPath;
            return this;
        }

        /**
         * Despite the Large name, this sets the NormalLogBtn text colour returned by
         * getQcSdkNormalLogBtnTextColor.
         */
        public Builder setSdkLargeBtnTextColor(int qcSdkNormalLogBtnTextColor){
            this.qcSdkNormalLogBtnTextColor = qcSdkNormalLogBtnTextColor;
            return this;
        }

        /**
         * Writes the NormalLogBtn background path, the partner of setSdkLargeBtnTextColor.
         */
        public Builder setSdkLargeBtnBackgroundPath(String qcSdkNormalLogBtnBackgroundPath){
            this.qcSdkNormalLogBtnBackgroundPath = qcSdkNormalLogBtnBackgroundPath;
            return this;
        }

        public Builder setSdkSmallBtnTextColor(int qcSdkSmallBtnTextColor){
            this.qcSdkSmallBtnTextColor = qcSdkSmallBtnTextColor;
            return this;
        }

        /**
         * The show and hide password images are independent, so replacing one leaves the other
         * preset in place.
         */
        public Builder setSdkEdtPwdShowImgPath(String qcSdkNormalLogEdtPwdShowImgPath){
            this.qcSdkNormalLogEdtPwdShowImgPath = qcSdkNormalLogEdtPwdShowImgPath;
            return this;
        }

        public Builder setSdkEdtPwdHideImgPath(String qcSdkNormalLogEdtPwdHideImgPath){
            this.qcSdkNormalLogEdtPwdHideImgPath = qcSdkNormalLogEdtPwdHideImgPath;
            return this;
        }

        public Builder setSdkEdtCodeImgPath(String qcSdkNormalLogEdtCodeImgPath){
            this.qcSdkNormalLogEdtCodeImgPath = qcSdkNormalLogEdtCodeImgPath;
            return this;
        }

        public Builder setSdkEdtPasswordImgPath(String qcSdkNormalLogEdtPasswordImgPath){
            this.qcSdkNormalLogEdtPasswordImgPath = qcSdkNormalLogEdtPasswordImgPath;
            return this;
        }

        public Builder setSdkEdtPhoneImgPath(String qcSdkNormalLogEdtPhoneImgPath){
            this.qcSdkNormalLogEdtPhoneImgPath = qcSdkNormalLogEdtPhoneImgPath;
            return this;
        }

        /**
         * Sets both input colours at once, with the text colour first and the hint colour second;
         * there is no setter for just one of them.
         */
        public Builder setSdkEdtTextColor(int qcSdkNormalLogEdtTextColor, int qcSdkNormalLogEdtTextHintColor){
            this.qcSdkNormalLogEdtTextColor = qcSdkNormalLogEdtTextColor;
            this.qcSdkNormalLogEdtTextHintColor = qcSdkNormalLogEdtTextHintColor;
            return this;
        }

        /**
         * Writes the input-field background path, which otherwise stays an empty string.
         */
        public Builder setSdkEdtBackgroundPath(String qcSdkNormalLogEdtBackgroundPath){
            this.qcSdkNormalLogEdtBackgroundPath= qcSdkNormalLogEdtBackgroundPath;
            return this;
        }

        /**
         * Takes the landscape colour first and the portrait colour second, storing them in the
         * ChartService fields.
         */
        public Builder setSdkChartServiceBtnTextColor(int qcSdkChartServiceColorLand,int qcSdkChartServiceColorPort){
            this.qcSdkChartServiceColorLand = qcSdkChartServiceColorLand;
            this.qcSdkChartServiceColorPort = qcSdkChartServiceColorPort;
            return this;
        }

        /**
         * Autoboxing turns the int into an Integer, which moves the field off its null default; no
         * setter here puts it back to null.
         */
        public Builder setSdkDialogBGColor(int sdkDialogBGColor){
            this.qcSdkDialogBGColor = sdkDialogBGColor;
            return this;
        }
        /**
         * Sets the colour exposed by getQcSdkUnEnabledColor, otherwise 0.
         */
        public Builder setSdkUnEnabledColor(int unEnabledColor){
            this.qcSdkUnEnabledColor = unEnabledColor;
            return this;
        }

        /**
         * The dark and light text colours, like the main dark and light colours below, are
         * independent settings with no link enforced between them.
         */
        public Builder setSdkTextDarkColor(int textDarkColor){
            this.qcSdkTextDarkColor = textDarkColor;
            return this;
        }

        public Builder setSdkTextLightColor(int textLightColor){
            this.qcSdkTextLightColor = textLightColor;
            return this;
        }

        public Builder setSdkMainDarkColor(int mainDarkColor){
            this.qcSdkMainDarkColor = mainDarkColor;
            return this;
        }

        public Builder setSdkMainLightColor(int mainLightColor){
            this.qcSdkMainLightColor = mainLightColor;
            return this;
        }

        /**
         * Sets the tips text colour, which otherwise stays 0.
         */
        public Builder setSdkTipsTextColor(int tipsTextColor){
            this.qcSdkTipsTextColor = tipsTextColor;
            return this;
        }

        public Builder setSdkLineBackgroundColor(int lineBackgroundColor){
            this.qcSdkLineBackgroundColor = lineBackgroundColor;
            return this;
        }

        /**
         * Replaces the preset landscape background name; the portrait name is set separately by
         * setSdkBGImgPathPort.
         */
        public Builder setSdkBGImgPathLand(String SdkBGImgPathLand){
            this.qcSdkBGImgPathLand = SdkBGImgPathLand;
            return this;
        }

        public Builder setSdkBGImgPathPort(String SdkBGImgPathPort){
            this.qcSdkBGImgPathPort = SdkBGImgPathPort;
            return this;
        }

        /**
         * The one-argument overload sets only the single close-button path and leaves the pressed
         * and unpressed pair as they were.
         */
        public Builder setSdkCloseBtnImgPath(String sdkCloseBtnImgPath){
            this.qcSdkCloseBtnImgPath = sdkCloseBtnImgPath;
            return this;
        }

        /**
         * The two-argument overload takes the unpressed image first and the pressed one second,
         * and does not touch the single path set by the other overload.
         */
        public Builder setSdkCloseBtnImgPath(String sdkCloseBtnUnPressedImgPath, String sdkCloseBtnPressedImgPath){
            this.qcSdkCloseBtnUnPressedImgPath = sdkCloseBtnUnPressedImgPath;
            this.qcSdkCloseBtnPressedImgPath = sdkCloseBtnPressedImgPath;
            return this;
        }

        /**
         * Sets only the single back-button path; the pressed and unpressed pair stays as it was.
         */
        public Builder setSdkBackBtnImgPath(String sdkBackBtnImgPath){
            this.qcSdkBackBtnImgPath = sdkBackBtnImgPath;
            return this;
        }

        /**
         * Unpressed image first, pressed image second; it has no effect on the single back-button
         * path.
         */
        public Builder setSdkBackBtnImgPath(String sdkBackBtnUnPressedImgPath, String sdkBackBtnPressedImgPath){
            this.qcSdkBackBtnUnPressedImgPath = sdkBackBtnUnPressedImgPath;
            this.qcSdkBackBtnPressedImgPath = sdkBackBtnPressedImgPath;
            return this;
        }

        /**
         * Replaces the unchecked checkbox preset; the checked one has its own setter.
         */
        public Builder setSdkAppPrivacyUncheckedImgPath(String AppPrivacyUncheckedImgPath){
            this.qcSdkAppPrivacyUncheckedImgPath = AppPrivacyUncheckedImgPath;
            return this;
        }

        public Builder setSdkAppPrivacyCheckedImgPath(String AppPrivacyCheckedImgPath){
            this.qcSdkAppPrivacyCheckedImgPath = AppPrivacyCheckedImgPath;
            return this;
        }

        /**
         * Takes the base colour first and the clause colour second; both start at 0.
         */
        public Builder setSdkAppPrivacyTextColor(int qcSdkAppPrivacyCLAUSE_BASE_COLOR, int qcSdkAppPrivacyCLAUSE_COLOR){
            this.qcSdkAppPrivacyCLAUSE_BASE_COLOR = qcSdkAppPrivacyCLAUSE_BASE_COLOR;
            this.qcSdkAppPrivacyCLAUSE_COLOR = qcSdkAppPrivacyCLAUSE_COLOR;
            return this;
        }

        /**
         * The cancel and confirm buttons each get their own text colour and background path
         * setters, so styling one does not restyle the other.
         */
        public Builder setSdkCancelBtnTextColor(int SdkCancelBtnTextColor){
            this.qcSdkCancelBtnTextColor = SdkCancelBtnTextColor;
            return this;
        }

        public Builder setSdkConfirmBtnTextColor(int SdkConfirmBtnTextColor){
            this.qcSdkConfirmBtnTextColor = SdkConfirmBtnTextColor;
            return this;
        }

        public Builder setSdkCancelBtnBackgroundPath(String SdkCancelBtnBackgroundPath){
            this.qcSdkCancelBtnBackgroundPath = SdkCancelBtnBackgroundPath;
            return this;
        }

        public Builder setSdkConfirmBtnBackgroundPath(String SdkConfirmBtnBackgroundPath){
            this.qcSdkConfirmBtnBackgroundPath = SdkConfirmBtnBackgroundPath;
            return this;
        }

        /**
         * Sets the progress drawable path, which otherwise stays an empty string.
         */
        public Builder setSdkProgressDrawablePath(String sdkProgressDrawablePath){
            this.qcSdkProgressDrawablePath = sdkProgressDrawablePath;
            return this;
        }
    }

    /**
     * The getters below only return stored values; none computes, substitutes a default or checks
     * for null.
     */
    public String getQcSdkAccountHistoryDownImgPath() {
        return qcSdkAccountHistoryDownImgPath;
    }

    public String getQcSdkAccountHistoryUpImgPath() {
        return qcSdkAccountHistoryUpImgPath;
    }

    /**
     * Returns the first argument given to setSdkAppPrivacyTextColor, or 0 if it was never called.
     */
    public int getQcSdkAppPrivacyCLAUSE_BASE_COLOR() {
        return qcSdkAppPrivacyCLAUSE_BASE_COLOR;
    }

    public int getQcSdkAppPrivacyCLAUSE_COLOR() {
        return qcSdkAppPrivacyCLAUSE_COLOR;
    }

    public String getQcSdkAppPrivacyCheckedImgPath() {
        return qcSdkAppPrivacyCheckedImgPath;
    }

    public String getQcSdkAppPrivacyUncheckedImgPath() {
        return qcSdkAppPrivacyUncheckedImgPath;
    }

    public String getQcSdkArtificialCertificationAddImgPath() {
        return qcSdkArtificialCertificationAddImgPath;
    }

    public String getQcSdkArtificialCertificationDeleteImgPath() {
        return qcSdkArtificialCertificationDeleteImgPath;
    }

    /**
     * Returns the preset landscape name unless setSdkBGImgPathLand replaced it.
     */
    public String getQcSdkBGImgPathLand() {
        return qcSdkBGImgPathLand;
    }

    public String getQcSdkBGImgPathPort() {
        return qcSdkBGImgPathPort;
    }

    /**
     * Returns the path set by the one-argument setSdkBackBtnImgPath; the two-argument overload
     * never changes it.
     */
    public String getQcSdkBackBtnImgPath() {
        return qcSdkBackBtnImgPath;
    }

    public String getQcSdkBackBtnPressedImgPath() {
        return qcSdkBackBtnPressedImgPath;
    }

    public String getQcSdkBackBtnUnPressedImgPath() {
        return qcSdkBackBtnUnPressedImgPath;
    }

    public String getQcSdkCancelBtnBackgroundPath() {
        return qcSdkCancelBtnBackgroundPath;
    }

    public int getQcSdkCancelBtnTextColor() {
        return qcSdkCancelBtnTextColor;
    }

    /**
     * Returns the first, landscape, argument of setSdkChartServiceBtnTextColor.
     */
    public int getQcSdkChartServiceColorLand() {
        return qcSdkChartServiceColorLand;
    }

    public int getQcSdkChartServiceColorPort() {
        return qcSdkChartServiceColorPort;
    }

    /**
     * Returns the single close path from the one-argument overload, independent of the pressed and
     * unpressed getters that follow.
     */
    public String getQcSdkCloseBtnImgPath() {
        return qcSdkCloseBtnImgPath;
    }

    public String getQcSdkCloseBtnPressedImgPath() {
        return qcSdkCloseBtnPressedImgPath;
    }

    public String getQcSdkCloseBtnUnPressedImgPath() {
        return qcSdkCloseBtnUnPressedImgPath;
    }

    public String getQcSdkConfirmBtnBackgroundPath() {
        return qcSdkConfirmBtnBackgroundPath;
    }

    public int getQcSdkConfirmBtnTextColor() {
        return qcSdkConfirmBtnTextColor;
    }

    /**
     * Returns null when no dialog colour was set, so assigning the result straight to an int would
     * throw a NullPointerException.
     */
    public Integer getQcSdkDialogBGColor() {
        return qcSdkDialogBGColor;
    }

    public int getQcSdkLineBackgroundColor() {
        return qcSdkLineBackgroundColor;
    }

    public int getQcSdkMainDarkColor() {
        return qcSdkMainDarkColor;
    }

    public int getQcSdkMainLightColor() {
        return qcSdkMainLightColor;
    }

    /**
     * Returns the value set through setSdkLargeBtnBackgroundPath.
     */
    public String getQcSdkNormalLogBtnBackgroundPath() {
        return qcSdkNormalLogBtnBackgroundPath;
    }

    /**
     * Returns the value set through setSdkLargeBtnTextColor.
     */
    public int getQcSdkNormalLogBtnTextColor() {
        return qcSdkNormalLogBtnTextColor;
    }

    public int getQcSdkNormalLogCodeTextColor() {
        return qcSdkNormalLogCodeTextColor;
    }

    /**
     * Returns the input background path set by setSdkEdtBackgroundPath.
     */
    public String getQcSdkNormalLogEdtBackgroundPath() {
        return qcSdkNormalLogEdtBackgroundPath;
    }

    public String getQcSdkNormalLogEdtCodeImgPath() {
        return qcSdkNormalLogEdtCodeImgPath;
    }

    public String getQcSdkNormalLogEdtPasswordImgPath() {
        return qcSdkNormalLogEdtPasswordImgPath;
    }

    public String getQcSdkNormalLogEdtPhoneImgPath() {
        return qcSdkNormalLogEdtPhoneImgPath;
    }

    public String getQcSdkNormalLogEdtPwdHideImgPath() {
        return qcSdkNormalLogEdtPwdHideImgPath;
    }

    public String getQcSdkNormalLogEdtPwdShowImgPath() {
        return qcSdkNormalLogEdtPwdShowImgPath;
    }

    public int getQcSdkNormalLogEdtTextColor() {
        return qcSdkNormalLogEdtTextColor;
    }

    /**
     * Returns the second argument of setSdkEdtTextColor.
     */
    public int getQcSdkNormalLogEdtTextHintColor() {
        return qcSdkNormalLogEdtTextHintColor;
    }

    /**
     * Returns the path set by setSdkNormalLineBackgroundPath.
     */
    public String getQcSdkNormalLogLineBackgroundPath() {
        return qcSdkNormalLogLineBackgroundPath;
    }

    public int getQcSdkNormalLogPwdTextColor() {
        return qcSdkNormalLogPwdTextColor;
    }

    public int getQcSdkPayDescTextColor() {
        return qcSdkPayDescTextColor;
    }

    public int getQcSdkPayPriceTextColor() {
        return qcSdkPayPriceTextColor;
    }

    public int getQcSdkPayProductDescTextColor() {
        return qcSdkPayProductDescTextColor;
    }

    /**
     * Returns the second, checked, argument of setSdkPayTypeBtnBackgroundColor.
     */
    public int getQcSdkPayTypeBtnCheckedBackgroundColor() {
        return qcSdkPayTypeBtnCheckedBackgroundColor;
    }

    /**
     * Returns the second argument of setSdkPayTypeBtnBackgroundPath.
     */
    public String getQcSdkPayTypeBtnCheckedBackgroundPath() {
        return qcSdkPayTypeBtnCheckedBackgroundPath;
    }

    public int getQcSdkPayTypeBtnCheckedTextColor() {
        return qcSdkPayTypeBtnCheckedTextColor;
    }

    /**
     * Returns the first, unchecked, argument of setSdkPayTypeBtnBackgroundColor.
     */
    public int getQcSdkPayTypeBtnUnCheckedBackgroundColor() {
        return qcSdkPayTypeBtnUnCheckedBackgroundColor;
    }

    public String getQcSdkPayTypeBtnUncheckedBackgroundPath() {
        return qcSdkPayTypeBtnUncheckedBackgroundPath;
    }

    public int getQcSdkPayTypeBtnUncheckedTextColor() {
        return qcSdkPayTypeBtnUncheckedTextColor;
    }

    /**
     * Returns the progress drawable path, empty unless setSdkProgressDrawablePath replaced it.
     */
    public String getQcSdkProgressDrawablePath() {
        return qcSdkProgressDrawablePath;
    }

    public String getQcSdkRealNameEdtIdCardImgPath() {
        return qcSdkRealNameEdtIdCardImgPath;
    }

    public String getQcSdkRealNameEdtNameImgPath() {
        return qcSdkRealNameEdtNameImgPath;
    }

    /**
     * Returns the colour set by setSdkTitleTextColor, the only writer of this field.
     */
    public int getQcSdkRegisterTitleTextColor() {
        return qcSdkRegisterTitleTextColor;
    }

    public int getQcSdkSmallBtnTextColor() {
        return qcSdkSmallBtnTextColor;
    }

    public int getQcSdkTextDarkColor() {
        return qcSdkTextDarkColor;
    }

    public int getQcSdkTextLightColor() {
        return qcSdkTextLightColor;
    }

    public int getQcSdkTipsTextColor() {
        return qcSdkTipsTextColor;
    }

    public int getQcSdkUnEnabledColor() {
        return qcSdkUnEnabledColor;
    }

    /**
     * Returns 0 unless setSdkUserCenterBtnTextColor was called, because its Builder field relies
     * on the int default.
     */
    public int getQcSdkUserCenterBtnTextColor() {
        return qcSdkUserCenterBtnTextColor;
    }

    public String getQcSdkUserCenterCancelAccountImgPath() {
        return qcSdkUserCenterCancelAccountImgPath;
    }

    public String getQcSdkUserCenterChainImgPath() {
        return qcSdkUserCenterChainImgPath;
    }

    public String getQcSdkUserCenterChatServiceImgPath() {
        return qcSdkUserCenterChatServiceImgPath;
    }

    public String getQcSdkUserCenterChgPwdImgPath() {
        return qcSdkUserCenterChgPwdImgPath;
    }

    public String getQcSdkUserCenterChildProtocolImgPath() {
        return qcSdkUserCenterChildProtocolImgPath;
    }

    public String getQcSdkUserCenterGiftImgPath() {
        return qcSdkUserCenterGiftImgPath;
    }

    public String getQcSdkUserCenterLogoutImgPath() {
        return qcSdkUserCenterLogoutImgPath;
    }

    public String getQcSdkUserCenterPrivacyImgPath() {
        return qcSdkUserCenterPrivacyImgPath;
    }

    public String getQcSdkUserCenterProtocolImgPath() {
        return qcSdkUserCenterProtocolImgPath;
    }

    public String getQcSdkUserCenterQQGroupImgPath() {
        return qcSdkUserCenterQQGroupImgPath;
    }

    /**
     * Returns the YJ button background, which stays empty unless setSdkYJLogBtnBackgroundPath was
     * called.
     */
    public String getQcSdkYJLogBtnBackgroundPath() {
        return qcSdkYJLogBtnBackgroundPath;
    }

    public int getQcSdkYJLogBtnTextColor() {
        return qcSdkYJLogBtnTextColor;
    }

    public int getQcSdkYJNumberColor() {
        return qcSdkYJNumberColor;
    }

    /**
     * Keeps the Ohter spelling, matching its setter.
     */
    public int getQcSdkYJOhterLogBtnTextColor() {
        return qcSdkYJOhterLogBtnTextColor;
    }

    /**
     * Returns the slogan colour set by setSdkYJSloganTextColor, or 0.
     */
    public int getQcSdkYJSloganTextColor() {
        return qcSdkYJSloganTextColor;
    }
}
