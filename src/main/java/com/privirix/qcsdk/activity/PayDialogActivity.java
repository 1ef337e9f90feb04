/*
 * Shows a purchase dialog that takes a JSON order from the "params" intent extra and lets the user
 * choose one of three payment options. onCreate checks the order for all required keys and only
 * then stores it in payParams and fills in the price, currency symbol, product title and
 * per-option hints. The three radio handlers and initViews use the same styling: the checked
 * option's text is bold, uses the checked colour and has its layout marked selected, and the other
 * two are reset. The pay button closes the activity stack and passes payParams to
 * AccountManager.pay on a surviving activity. The back button reports a cancelled purchase through
 * QCPlatformEx.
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
import com.privirix.qcsdk.AccountManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;
import com.privirix.qcsdk.util.SdkProperties;

import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialogActivity extends QCBaseActivity {


    private final static String TAG = PayDialogActivity.class.getSimpleName();
    private RadioGroup payMethodGroup = null;
    /**
     * Holds the order only after onCreate has found every required key, and stays null otherwise.
     * The pay and back handlers both test for null before using it.
     */
    private JSONObject payParams;
    /**
     * onCreate tests each key with has(). If any one is absent, payParams is never set and
     * bindPayInfo never runs. "currency" and "gameId" are optional because they are defaulted
     * elsewhere.
     */
    private final String[] requiredKeys = {
            "account",
            "roleId",
            "productId",
            "productDesc",
            "gameOrderId",
            "price"
    };

    private LinearLayout alipayLayout;
    private TextView alipayText;
    private LinearLayout wechatLayout;
    private TextView wechatText;
    private LinearLayout pcreditLayout;
    private TextView pcreditText;


    /**
     * Only onCreate calls this, after payParams is set, so the order is already known to be
     * complete. A JSONException at any step skips every later step, including the hint texts.
     */
    private void bindPayInfo() {
        try {
            TextView priceView = (TextView) findViewById(R.id.price);
            priceView.setText(payParams.getString("price"));
            //获取设置的支付金额文字色
            priceView.setTextColor(QCSdkUIConfigUtil.getQcSdkPayPriceTextColor());

            TextView currencySymbolView = (TextView) findViewById(R.id.currency_symbol);
            // With no "currency" key this defaults to "CNY". For CNY the symbol view's text is not
            // set here, so it keeps what the layout gave it.
            String currency = payParams.optString("currency", "CNY");
            if (!"CNY".equals(currency)){
                // Currency.getInstance throws IllegalArgumentException for a code it does not
                // know. Such a code is shown as it is.
                try {
                    // The symbol depends on the device's default locale. For example, "USD" may
                    // show as "$" or as "US$".
                    Currency currencyInstance = Currency.getInstance(currency);
                    Log.i(TAG, "currency：" + currency + ", currencySymbol：" + currencyInstance.getSymbol());
                    currencySymbolView.setText(currencyInstance.getSymbol());
                } catch (IllegalArgumentException e) {
                    currencySymbolView.setText(currency);
                }
            }
            //设置支付金额符号色
            if(currencySymbolView!=null){
                currencySymbolView.setTextColor(QCSdkUIConfigUtil.getQcSdkPayPriceTextColor());
            }

            // The product description becomes the dialog title. Requesting focus on it keeps
            // initial focus on the title rather than on a payment option.
            String productDesc = payParams.getString("productDesc");
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setText(productDesc);
            titleView.requestFocus();
            //设置道具描述文字色
            titleView.setTextColor(QCSdkUIConfigUtil.getQcSdkPayProductDescTextColor());
            //设置支付方式描述文字色
            TextView payDescAlipay = (TextView) findViewById(R.id.pay_desc_alipay);
            TextView payDescWechat = (TextView) findViewById(R.id.pay_desc_wechat);
            TextView payDescPcredit = (TextView) findViewById(R.id.pay_desc_pcredit);
            if(payDescAlipay!=null){
                payDescAlipay.setTextColor(QCSdkUIConfigUtil.getQcSdkPayDescTextColor());
            }
            if(payDescWechat!=null){
                payDescWechat.setTextColor(QCSdkUIConfigUtil.getQcSdkPayDescTextColor());
            }
            if(payDescPcredit!=null){
                payDescPcredit.setTextColor(QCSdkUIConfigUtil.getQcSdkPayDescTextColor());
            }

            // Each hint extra is optional. A missing or empty hint hides that option's description
            // line instead of leaving it blank.
            Intent intent = getIntent();
            String alipay = intent.getStringExtra("alipayHint");
            String wechat = intent.getStringExtra("wechatHint");
            String pcredit = intent.getStringExtra("pcreditHint");

            if (TextUtils.isEmpty(alipay)) {
                payDescAlipay.setVisibility(View.GONE);
            } else {
                payDescAlipay.setVisibility(View.VISIBLE);
                payDescAlipay.setText(alipay);
            }

            if (TextUtils.isEmpty(wechat)) {
                payDescWechat.setVisibility(View.GONE);
            } else {
                payDescWechat.setVisibility(View.VISIBLE);
                payDescWechat.setText(wechat);
            }
            if (TextUtils.isEmpty(pcredit)) {
                payDescPcredit.setVisibility(View.GONE);
            } else {
                payDescPcredit.setVisibility(View.VISIBLE);
                payDescPcredit.setText(pcredit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the three option layouts and their labels first, because the background and
     * initial-selection steps below need all six references.
     */
    private void initViews() {
        alipayText = (TextView) findViewById(R.id.tv_pay_alipay);
        wechatText = (TextView) findViewById(R.id.tv_pay_wechat);
        pcreditText = (TextView) findViewById(R.id.tv_pay_pcredit);
        alipayLayout = (LinearLayout) findViewById(R.id.layout_pay_alipay);
        wechatLayout = (LinearLayout) findViewById(R.id.layout_pay_wechat);
        pcreditLayout = (LinearLayout) findViewById(R.id.layout_pay_pcredit);
        bindViews();
        //根据需求修改对话框大小
        adjustDialogLayout(45, 0);

        //为支付类型按钮设置自定义背景
        if(alipayLayout!=null && QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath()!=null){
            // View.setBackground exists only from API 16 (Jelly Bean). Older devices need the
            // deprecated setBackgroundDrawable.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                alipayLayout.setBackground(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            }else{
                alipayLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            }
        }
        if(wechatLayout!=null && QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath()!=null){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                wechatLayout.setBackground(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            }else{
                wechatLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            }
        }
        if(pcreditLayout!=null && QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath()!=null){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                pcreditLayout.setBackground(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            }else{
                pcreditLayout.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedSelectorBackgroundPath());
            }
        }

        // Styles whichever radio button is checked when the layout is inflated, so the first frame
        // already matches the click handlers. If no button is checked, the id is -1 and no styling
        // is applied.
        payMethodGroup = (RadioGroup) findViewById(R.id.group_methods);
        int id = payMethodGroup.getCheckedRadioButtonId();
        //为支付方式单选按钮设置自定义选中状态色
        if(id==R.id.pay_radio_alipay){
            alipayText.setTypeface(null, Typeface.BOLD);
            wechatText.setTypeface(null, Typeface.NORMAL);
            pcreditText.setTypeface(null, Typeface.NORMAL);
            //设置对应文本自定义选中色
            alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());
            wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
            pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
            //设置布局选中属性
            alipayLayout.setSelected(true);
            wechatLayout.setSelected(false);
            pcreditLayout.setSelected(false);
        }else if(id==R.id.pay_radio_wechat){
            alipayText.setTypeface(null, Typeface.NORMAL);
            wechatText.setTypeface(null, Typeface.BOLD);
            pcreditText.setTypeface(null, Typeface.NORMAL);
            //设置对应文本自定义选中色
            alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
            wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());
            pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
            //设置布局选中属性
            alipayLayout.setSelected(false);
            wechatLayout.setSelected(true);
            pcreditLayout.setSelected(false);
        }else if(id==R.id.pay_radio_pcredit){
            alipayText.setTypeface(null, Typeface.NORMAL);
            wechatText.setTypeface(null, Typeface.NORMAL);
            pcreditText.setTypeface(null, Typeface.BOLD);
            //设置对应文本自定义选中色
            alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
            wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
            pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());
            //设置布局选中属性
            alipayLayout.setSelected(false);
            wechatLayout.setSelected(false);
            pcreditLayout.setSelected(true);
        }
    }

    /**
     * Checks the radio button in code, so the whole option row can act as the trigger, not just
     * the button. It then applies the same bold, colour and selected-state pattern as initViews.
     */
    public void onClickAlipayRadio(View view) {
        payMethodGroup.check(R.id.pay_radio_alipay);
        alipayText.setTypeface(null, Typeface.BOLD);
        wechatText.setTypeface(null, Typeface.NORMAL);
        pcreditText.setTypeface(null, Typeface.NORMAL);
        //设置选中文本自定义选中状态色
        alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());
        wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
        pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
        //设置布局选中属性
        alipayLayout.setSelected(true);
        wechatLayout.setSelected(false);
        pcreditLayout.setSelected(false);
    }

    /**
     * Same as the Alipay handler, with the WeChat option as the checked one.
     */
    public void onClickWechatRadio(View view) {
        payMethodGroup.check(R.id.pay_radio_wechat);
        alipayText.setTypeface(null, Typeface.NORMAL);
        wechatText.setTypeface(null, Typeface.BOLD);
        pcreditText.setTypeface(null, Typeface.NORMAL);
        //设置选中文本自定义选中状态色
        alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
        wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());
        pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
        //设置布局选中属性
        alipayLayout.setSelected(false);
        wechatLayout.setSelected(true);
        pcreditLayout.setSelected(false);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClickBackButton(View v) {
        // The dialog finishes before the callback runs, so the caller is notified only once the
        // dialog is closing.
        ActivityUtil.finishBaseActivityWithoutSlide(this);
        try {
            JSONObject jo = new JSONObject();
            // When payParams is null the callback still runs, with the empty object "{}".
            // productId is a required key, so getString finds it whenever payParams is set.
            if(payParams!=null){
                jo.put("price", payParams.optString("price"));
                jo.put("productDesc", payParams.optString("productDesc"));
                // Every cancellation sends status "2" and an empty channel. extra defaults to ""
                // when the order has none.
                jo.put("status", "2");
                jo.put("channel", "");
                jo.put("extra", payParams.optString("extra", ""));
                jo.put("productId", payParams.getString("productId"));
            }
            QCPlatformEx.getInstance().callback(
                    SDKPubConst.FuncPurchase,
                    SDKPubConst.ResultCancelled,
                    jo.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void onClickPayButton(View view) {

        // Drops rapid repeat taps so one press cannot start two payments.
        if (ActivityUtil.isFastClick(0)) {
            return;
        }


        // Reached when onCreate found the order incomplete or unparsable. The user sees a
        // localized payment-failure message and the dialog stays open.
        if (payParams == null) {
            QCLog.e(TAG, "支付参数异常");
            QCPlatformEx.getInstance().dialogToMessage(this, CtxUtil.getLocalizedString(R.string.qc_sdk_errcode_pay_fail));
            return;
        }
        // Only the pcredit branch sets this key. Removing it first stops a value left by an
        // earlier press from being sent with an Alipay or WeChat payment.
        payParams.remove("alipay_method");

        // If no option is checked, none of the branches below match and the tap does nothing.
        int id = payMethodGroup.getCheckedRadioButtonId();

        if (id == R.id.pay_radio_alipay) {
            // Closes this dialog and the tracked activities above it, then uses the top remaining
            // activity as the payment host. If none is left or it is finishing, the dispatcher's
            // fallback activity is used.
            ActivityUtil.finishBaseActivityWithoutSlide(this);
            ActivityUtil.finishAllActivitiesFromTop();
            Activity activity = ActivityUtil.getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                activity = TaskDispatcher.getInstance().getFallbackActivity();
            }
            AccountManager.getInstance().pay(activity, "alipay", payParams);
        } else if (id == R.id.pay_radio_wechat) {
            ActivityUtil.finishBaseActivityWithoutSlide(this);
            ActivityUtil.finishAllActivitiesFromTop();
            Activity activity = ActivityUtil.getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                activity = TaskDispatcher.getInstance().getFallbackActivity();
            }
            AccountManager.getInstance().pay(activity, "wechat", payParams);
        } else if (id == R.id.pay_radio_pcredit) {
            try {
                // pcredit goes through the "alipay" channel, marked only by alipay_method=pcredit.
                // If put throws, nothing is finished and no payment starts.
                payParams.put("alipay_method", "pcredit");
                ActivityUtil.finishBaseActivityWithoutSlide(this);
                ActivityUtil.finishAllActivitiesFromTop();
                Activity activity = ActivityUtil.getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    activity = TaskDispatcher.getInstance().getFallbackActivity();
                }
                AccountManager.getInstance().pay(activity, "alipay", payParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }




    /**
     * Same as the Alipay handler, with the pcredit option as the checked one.
     */
    public void onClickPcreditRadio(View view) {
        payMethodGroup.check(R.id.pay_radio_pcredit);
        alipayText.setTypeface(null, Typeface.NORMAL);
        wechatText.setTypeface(null, Typeface.NORMAL);
        pcreditText.setTypeface(null, Typeface.BOLD);
        //设置选中文本自定义选中状态色
        alipayText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
        wechatText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnUncheckedTextColor());
        pcreditText.setTextColor(QCSdkUIConfigUtil.getQcSdkPayTypeBtnCheckedTextColor());
        //设置布局选中属性
        alipayLayout.setSelected(false);
        wechatLayout.setSelected(false);
        pcreditLayout.setSelected(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there depends
        // on it.
        setContentView(R.layout.qcsdk_activity_purchase);
        isPriceMode = true;
        handleIntent(getIntent());
        // Registered so that finishAllActivitiesFromTop can close it. It is paired with removeActivity
        // in onDestroy.
        ActivityUtil.addActivity(this);
        // Runs before the order is parsed, so the radio styling is applied even when the order
        // later turns out to be invalid.
        initViews();

        boolean hasAllRequiredPayParam = true;
        // If this extra is missing or is not valid JSON, the constructor below throws and the
        // catch blocks absorb it, leaving payParams null.
        String params = getIntent().getStringExtra("params");

        try {
            final JSONObject jo = new JSONObject(params);
            // Checks every key instead of stopping at the first missing one, so the log lists all
            // missing keys. For example, an order without "price" or "roleId" produces two
            // warnings.
            for (int i = 0; i < requiredKeys.length; i++) {
                if (!jo.has(requiredKeys[i])) {
                    QCLog.w(TAG, "缺少支付参数：" + requiredKeys[i]);
                    hasAllRequiredPayParam = false;
                }
            }
            QCLog.d(TAG, "onCreate: " + params);
            if (!hasAllRequiredPayParam) {
                return;
            }
            payParams = jo;
            // An order without a gameId gets the kGameId property, so the value passed to
            // AccountManager.pay always has this key.
            if (!jo.has("gameId")) {
                payParams.put("gameId", SdkProperties.getProperty("kGameId"));
            }
            bindPayInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the activity so that a later finishAllActivitiesFromTop does not act on an
        // already destroyed dialog.
        ActivityUtil.removeActivity(this);
    }
}
