/*
 * Runs the purchase dialog. It reads the order JSON from the "params" intent extra, checks it for
 * required keys, then shows the price, currency symbol, product description and optional
 * per-method hints. The user picks Alipay, WeChat or pcredit through a radio group, and the label
 * styling follows that choice. On pay, it tags the order with a paymentMethod, closes the activity
 * stack and sends a precharge request. On back, it reports a cancelled purchase through
 * QCPlatformEx. The shared payParams field is set only after validation passes, and both button
 * handlers depend on it.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;
import com.privirix.qcsdk.util.SdkProperties;
import com.privirix.qcsdk.util.ServerApiHelper;

import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPluginDialogActivity extends QCBaseActivity {

    private static final String TAG = PayPluginDialogActivity.class.getSimpleName();

    /**
     * Keys checked with JSONObject.has before the order is accepted. Only presence is tested, so
     * an empty or oddly typed value still passes and is shown as it is.
     */
    private final String[] requiredKeys = {
            "account",
            "roleId",
            "productId",
            "productDesc",
            "gameOrderId",
            "price",
    };

    // 支付信息
    private JSONObject payParams;

    // 支付渠道选择按钮组
    private RadioGroup payMethodGroup = null;

    // 支付渠道按钮文字
    private TextView alipayText, wechatText, pcreditText;
    // 支付渠道按钮布局
    private LinearLayout alipayLayout, wechatLayout, pcreditLayout;

    /**
     * Fills the dialog from payParams, so it must run only after onCreate has validated and stored
     * them. A JSONException here is printed, and the views after the failing read keep their
     * layout defaults.
     */
    private void bindOrderInfo() {

        try {
            // 金额
            TextView orderPrice = findViewById(R.id.price);
            // The price string is shown exactly as supplied, with no formatting or rounding, so
            // "6.00" appears as 6.00 and a numeric 6 appears as 6.
            orderPrice.setText(payParams.getString("price"));
            orderPrice.setTextColor(QCSdkUIConfigUtil.getQcSdkPayPriceTextColor());

            // 货币符号
            TextView currencySymbol = findViewById(R.id.currency_symbol);

            // 国际化货币
            String currencyCode = payParams.optString("currency", "CNY");
            // CNY, whether given or defaulted when "currency" is absent, keeps the symbol already
            // in the layout. Any other code is replaced by that currency's locale symbol, for
            // example "USD" becomes "$" or "US$" depending on the device locale; a code that
            // Currency does not know is shown as it is.
            if (!"CNY".equals(currencyCode)) {
                try {
                    // get currency symbol, like ￥ $ ₩ etc.
                    Currency currencyInstance = Currency.getInstance(currencyCode);
                    Log.i(TAG, "currency：" + currencyCode + ", currencySymbol：" + currencyInstance.getSymbol());

                    currencySymbol.setText(currencyInstance.getSymbol());
                } catch (IllegalArgumentException e) {
                    currencySymbol.setText(currencyCode);
                }
            }
            // The price colour is applied to the symbol view whether or not the symbol text was
            // replaced above.
            if (currencySymbol != null) {
                currencySymbol.setTextColor(QCSdkUIConfigUtil.getQcSdkPayPriceTextColor());
            }

            // 商品描述
            String productDesc = payParams.getString("productDesc");
            // Like price, productDesc is guaranteed present by the key check in onCreate, so
            // getString only throws if the order arrives here some other way.
            TextView title = findViewById(R.id.title);
            title.setText(productDesc);
            title.requestFocus();
            title.setTextColor(QCSdkUIConfigUtil.getQcSdkPayProductDescTextColor());

            // 支付方式说明文本
            TextView payDescAlipay = findViewById(R.id.pay_desc_alipay);
            TextView payDescWechat = findViewById(R.id.pay_desc_wechat);
            TextView payDescPCredit = findViewById(R.id.pay_desc_pcredit);
            if (payDescAlipay != null) {
                payDescAlipay.setTextColor(QCSdkUIConfigUtil.getQcSdkPayDescTextColor());
            }
            if (payDescWechat != null) {
                payDescWechat.setTextColor(QCSdkUIConfigUtil.getQcSdkPayDescTextColor());
            }
            if (payDescPCredit != null) {
                payDescPCredit.setTextColor(QCSdkUIConfigUtil.getQcSdkPayDescTextColor());
            }
            // The hints come from separate intent extras, not from payParams. A hint that is
            // absent or empty hides its line entirely instead of leaving a blank row.
            Intent intent = getIntent();
            String alipayDesc = intent.getStringExtra("alipayHint");
            String wechatDesc = intent.getStringExtra("wechatHint");
            String pcreditDesc = intent.getStringExtra("pcreditHint");
            if (TextUtils.isEmpty(alipayDesc)) {
                payDescAlipay.setVisibility(View.GONE);
            } else {
                payDescAlipay.setVisibility(View.VISIBLE);
                payDescAlipay.setText(alipayDesc);
            }
            if (TextUtils.isEmpty(wechatDesc)) {
                payDescWechat.setVisibility(View.GONE);
            } else {
                payDescWechat.setVisibility(View.VISIBLE);
                payDescWechat.setText(wechatDesc);
            }
            if (TextUtils.isEmpty(pcreditDesc)) {
                payDescPCredit.setVisibility(View.GONE);
            } else {
                payDescPCredit.setVisibility(View.VISIBLE);
                payDescPCredit.setText(pcreditDesc);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the option labels and layouts and hides the pcredit row at creation. It then runs the
     * base class setup and applies the configured selector background to each layout when the
     * config provides one. Finally it styles the labels to match whichever radio the layout checks
     * by default. It must run after setContentView, because every lookup here reads the inflated
     * layout.
     */
    private void initPayViews() {

        // ali pay, wechat pay, pcredit
        alipayText = findViewById(R.id.tv_pay_alipay);
        wechatText = findViewById(R.id.tv_pay_wechat);
        pcreditText = findViewById(R.id.tv_pay_pcredit);

        // ali pay, wechat pay, pcredit
        alipayLayout = findViewById(R.id.layout_pay_alipay);
        wechatLayout = findViewById(R.id.layout_pay_wechat);
        pcreditLayout = findViewById(R.id.layout_pay_pcredit);
        // The pcredit option starts hidden, while its radio, label styling and click handler stay
        // wired up below.
        pcreditLayout.setVisibility(View.GONE);

        bindViews();
        adjustDialogLayout(45, 0);

        // 设置按钮的背景
        if (alipayLayout != null && QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath() != null) {
            // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back
            // to setBackgroundDrawable, which sets the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                alipayLayout.setBackground(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            } else {
                alipayLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            }
        }
        if (wechatLayout != null && QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                wechatLayout.setBackground(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            } else {
                wechatLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            }
        }
        if (pcreditLayout != null && QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pcreditLayout.setBackground(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            } else {
                pcreditLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            }
        }

        payMethodGroup = findViewById(R.id.group_methods);

        // 获取id，并设置text为选中的type
        int id = payMethodGroup.getCheckedRadioButtonId();
        // Each branch makes the chosen label bold in the checked colour and the other two normal
        // in the unchecked colour. It also marks only the chosen layout as selected so the
        // selector background highlights it. These three branches must stay in step with the click
        // handlers below.
        if (id == R.id.pay_radio_alipay) {
            alipayText.setTypeface(null, Typeface.BOLD);
            wechatText.setTypeface(null, Typeface.NORMAL);
            pcreditText.setTypeface(null, Typeface.NORMAL);
            alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());
            wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
            pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());

            alipayLayout.setSelected(true);
            wechatLayout.setSelected(false);
            pcreditLayout.setSelected(false);
        } else if (id == R.id.pay_radio_wechat) {
            alipayText.setTypeface(null, Typeface.NORMAL);
            wechatText.setTypeface(null, Typeface.BOLD);
            pcreditText.setTypeface(null, Typeface.NORMAL);
            alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
            wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());
            pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());

            alipayLayout.setSelected(false);
            wechatLayout.setSelected(true);
            pcreditLayout.setSelected(false);
        } else if (id == R.id.pay_radio_pcredit) {
            alipayText.setTypeface(null, Typeface.NORMAL);
            wechatText.setTypeface(null, Typeface.NORMAL);
            pcreditText.setTypeface(null, Typeface.BOLD);
            alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
            wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
            pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());

            alipayLayout.setSelected(false);
            wechatLayout.setSelected(false);
            pcreditLayout.setSelected(true);
        }
    }

    // onClick----选中支付宝
    public void onClickAlipayRadio(View view) {
        // Public with a single View parameter, the signature a layout onClick attribute calls. It
        // checks the radio first, so onClickPayButton reads this choice from the group, then
        // repeats the Alipay styling from initPayViews.
        payMethodGroup.check(R.id.pay_radio_alipay);

        alipayText.setTypeface(null, Typeface.BOLD);
        wechatText.setTypeface(null, Typeface.NORMAL);
        pcreditText.setTypeface(null, Typeface.NORMAL);
        alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());
        wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
        pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());

        alipayLayout.setSelected(true);
        wechatLayout.setSelected(false);
        pcreditLayout.setSelected(false);
    }

    //选中微信支付
    public void onClickWechatRadio(View view) {
        // Same pattern for WeChat: update the group's checked id, then bold and highlight only the
        // WeChat label and layout.
        payMethodGroup.check(R.id.pay_radio_wechat);

        alipayText.setTypeface(null, Typeface.NORMAL);
        wechatText.setTypeface(null, Typeface.BOLD);
        pcreditText.setTypeface(null, Typeface.NORMAL);
        alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
        wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());
        pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());

        alipayLayout.setSelected(false);
        wechatLayout.setSelected(true);
        pcreditLayout.setSelected(false);
    }

    //选中 pcredit 支付
    public void onClickPcreditRadio(View view) {
        // Same pattern for pcredit, which is reachable only once its hidden layout becomes
        // visible.
        payMethodGroup.check(R.id.pay_radio_pcredit);

        alipayText.setTypeface(null, Typeface.NORMAL);
        wechatText.setTypeface(null, Typeface.NORMAL);
        pcreditText.setTypeface(null, Typeface.BOLD);
        alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
        wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
        pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());

        alipayLayout.setSelected(false);
        wechatLayout.setSelected(false);
        pcreditLayout.setSelected(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initPayViews and bindOrderInfo look up their views.
        setContentView(R.layout.qcsdk_activity_purchase);

        isPriceMode = true;
        handleIntent(getIntent());
        // Registers this dialog with ActivityUtil's tracked activities. onDestroy removes it
        // again, and the pay flow's finishAllActivitiesFromTop relies on this tracking.
        ActivityUtil.addActivity(this);

        //修改按键的背景
        initPayViews();

        boolean hasAllRequiredPayParam = true;
        // 解析充值参数
        String params = getIntent().getStringExtra("params");
        try {

            // Parsed into a local that shadows the field, so the field stays null until every
            // required key is confirmed. A missing or malformed "params" extra is caught below and
            // also leaves it null.
            JSONObject payParams = new JSONObject(params);
            // 验证参数完整性
            for (int i = 0; i < requiredKeys.length; i++) {
                if (!payParams.has(requiredKeys[i])) {
                    QCLog.w(TAG, "缺少支付参数：" + requiredKeys[i]);
                    hasAllRequiredPayParam = false;
                }
            }
            QCLog.d(TAG, "onCreate: " + params);

            // 参数缺失
            if (!hasAllRequiredPayParam) {
                // Returns with the dialog still showing but unbound. A later pay tap hits the null
                // payParams check and shows the failure message, and back sends an empty payload.
                return;
            }
            this.payParams = payParams;

            // 补充一些参数
            if (!payParams.has("gameId")) {
                // Fills gameId from the SDK's kGameId property only when the caller omitted it.
                // Because the field refers to this same object, the added value travels with the
                // precharge request.
                payParams.put("gameId", SdkProperties.getProperty("kGameId"));
            }

            // 订单信息
            bindOrderInfo();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按所选支付方式发起网页支付
    public void onClickPayButton(View view) {

        // 限制点击频率
        if (ActivityUtil.isFastClick(0)) {
            return;
        }

        if (payParams == null) {
            QCLog.e(TAG, "支付参数异常");
            QCPlatformEx.getInstance().dialogToMessage(this, CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_pay_fail));
            return;
        }

        // 清除旧的支付方式
        payParams.remove("paymentMethod");

        // 支付宝和微信走WEB支付
        int id = payMethodGroup.getCheckedRadioButtonId();
        // Each branch sets paymentMethod, closes this dialog and every tracked activity above it,
        // then sends the precharge. The host is the current activity if one is still alive,
        // otherwise the dispatcher's fallback, so the request is never bound to the finishing
        // dialog.
        if (id == R.id.pay_radio_alipay) {
            try {
                payParams.put("paymentMethod", "WEB_ALI_PAY");
                // 网页支付
                ActivityUtil.finishBaseActivityWithoutSlide(this);
                ActivityUtil.finishAllActivitiesFromTop();
                Activity activity = ActivityUtil.getCurrentActivity();
                // After finishAllActivitiesFromTop the current activity may be gone or finishing,
                // which is why the liveness check runs before requestPrecharge.
                if (activity == null || activity.isFinishing()) {
                    activity = TaskDispatcher.getInstance().getFallbackActivity();
                }
                ServerApiHelper.requestPrecharge(activity, payParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.pay_radio_wechat) {
            try {
                payParams.put("paymentMethod", "WEB_WECHAT_PAY");
                // 网页支付
                ActivityUtil.finishBaseActivityWithoutSlide(this);
                ActivityUtil.finishAllActivitiesFromTop();
                Activity activity = ActivityUtil.getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    activity = TaskDispatcher.getInstance().getFallbackActivity();
                }
                ServerApiHelper.requestPrecharge(activity, payParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.pay_radio_pcredit) {
            try {
                payParams.put("paymentMethod", "WEB_ALI_PAY");
                // 网页支付
                ActivityUtil.finishBaseActivityWithoutSlide(this);
                ActivityUtil.finishAllActivitiesFromTop();
                Activity activity = ActivityUtil.getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    activity = TaskDispatcher.getInstance().getFallbackActivity();
                }
                ServerApiHelper.requestPrecharge(activity, payParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from ActivityUtil so the tracked activities never keep a destroyed dialog,
        // balancing addActivity in onCreate.
        ActivityUtil.removeActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClickBackButton(View view) {

        ActivityUtil.finishBaseActivityWithoutSlide(this);

        JSONObject paymentData = new JSONObject();
        try {

            if (payParams != null) {
                String price = payParams.optString("price");
                String description = payParams.optString("productDesc");
                paymentData.put("price", price);
                paymentData.put("productDesc", description);
                paymentData.put("status", "2");
                paymentData.put("channel", "");
                paymentData.put("extra", payParams.optString("extra", ""));
                // productId is read with getString, unlike the optString reads above, so its
                // presence rests on the required-key check done in onCreate.
                paymentData.put("productId", payParams.getString("productId"));
            }

            QCPlatformEx.getInstance()
                    .callback(
                            SDKPubConst.FuncPurchase,
                            SDKPubConst.ResultCancelled,
                            paymentData.toString()
                    );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
