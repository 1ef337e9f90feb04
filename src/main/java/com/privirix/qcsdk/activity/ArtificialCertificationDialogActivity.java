/*
 * Shows a dialog-styled screen for uploading two identity-card images for manual verification.
 * onCreate reads the intent, sets up the shared IdCardImageUploader singleton, stores views in
 * static fields and hands them to the uploader, then recolors them from QCSdkUIConfigUtil. Button
 * handlers pass picking, clearing and submitting to the uploader by slot 1 or 2. Activity and
 * permission results are forwarded to it as well. onDestroy releases it.
 */
package com.privirix.qcsdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.qcsdk.login.TaskDispatcher;
import com.privirix.qcsdk.plugin.IdCardImageUploader;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;

public class ArtificialCertificationDialogActivity extends QCBaseActivity {

    private static final String TAG = ArtificialCertificationDialogActivity.class.getSimpleName();

    /**
     * Static, so these references belong to the class rather than to one instance; initViews
     * overwrites them on each creation and passes them to the uploader.
     */
    protected static View progressBar = null;

    private TextView descText = null;

    /**
     * The slot-1 and slot-2 views follow one naming pattern; the uploader receives them in
     * initViews and is addressed with slot numbers 1 and 2.
     */
    private static ImageView addImage1View = null;

    private static ImageView addImage2View = null;

    private static ImageView image10View = null;

    private static ImageView image20View = null;

    private static ImageView deleteImage1View = null;

    private static ImageView deleteImage2View = null;

    private static View uploadLine1View = null;

    private static View uploadLine2View = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcsdk_activity_artificial_certification);
        // handleIntent runs before the uploader reads the same intent.
        handleIntent(getIntent());
        // The uploader is set up with this activity before initViews binds views to it.
        IdCardImageUploader.getInstance().init(this, getIntent());
        // initViews must come before applyUiConfig, which reads the fields it assigns and calls
        // setText on descText.
        initViews();
        applyUiConfig();
        ActivityUtil.addActivity(this);
    }

    private void applyUiConfig() {
        adjustDialogLayout(55, 0);
        Button cancelButton = findViewById(R.id.btn_cancel);
        if (null != cancelButton) {
            if (null != QCSdkUIConfigUtil.getQcSdkCancelBtnBackgroundPath()) {
                // API 16 and above use setBackground; older versions fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cancelButton.setBackground(QCSdkUIConfigUtil.getQcSdkCancelBtnBackgroundPath());
                } else {
                    cancelButton.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkCancelBtnBackgroundPath());
                }

            }

            cancelButton.setTextColor(QCSdkUIConfigUtil.getQcSdkCancelBtnTextColor());
        }

        // Each custom drawable is applied only when the config returns one; otherwise the layout's
        // own drawable stays.
        if (null != addImage1View) {
            if (null != QCSdkUIConfigUtil.getQcSdkArtificialCertificationAddImgPath()) {
                addImage1View.setImageDrawable(QCSdkUIConfigUtil.getQcSdkArtificialCertificationAddImgPath());
            }
        }

        if (null != addImage2View) {
            if (null != QCSdkUIConfigUtil.getQcSdkArtificialCertificationAddImgPath()) {
                addImage2View.setImageDrawable(QCSdkUIConfigUtil.getQcSdkArtificialCertificationAddImgPath());
            }
        }

        if (null != deleteImage1View) {
            if (null != QCSdkUIConfigUtil.getQcSdkArtificialCertificationDeleteImgPath()) {
                deleteImage1View.setImageDrawable(QCSdkUIConfigUtil.getQcSdkArtificialCertificationDeleteImgPath());
            }
        }

        if (null != deleteImage2View) {
            if (null != QCSdkUIConfigUtil.getQcSdkArtificialCertificationDeleteImgPath()) {
                deleteImage2View.setImageDrawable(QCSdkUIConfigUtil.getQcSdkArtificialCertificationDeleteImgPath());
            }
        }

        if (null != uploadLine1View) {
            if (null != QCSdkUIConfigUtil.getQcSdkUploadLineBackgroundPath()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    uploadLine1View.setBackground(QCSdkUIConfigUtil.getQcSdkUploadLineBackgroundPath());
                } else {
                    uploadLine1View.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkUploadLineBackgroundPath());
                }
            }
        }

        if (null != uploadLine2View) {
            if (null != QCSdkUIConfigUtil.getQcSdkUploadLineBackgroundPath()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    uploadLine2View.setBackground(QCSdkUIConfigUtil.getQcSdkUploadLineBackgroundPath());
                } else {
                    uploadLine2View.setBackgroundDrawable(QCSdkUIConfigUtil.getQcSdkUploadLineBackgroundPath());
                }
            }
        }

        if (null != descText) {
            descText.setTextColor(QCSdkUIConfigUtil.getQcSdkTipsTextColor());
        }

        // The five tip views are looked up here only to recolor them, and are not kept in fields.
        TextView tv1 = findViewById(R.id.tips1);
        TextView tv2 = findViewById(R.id.tips2);
        TextView tv3 = findViewById(R.id.tips3);
        TextView tv4 = findViewById(R.id.tips4);
        TextView tv5 = findViewById(R.id.tips5);

        if (null != tv1) {
            tv1.setTextColor(QCSdkUIConfigUtil.getQcSdkTipsTextColor());
        }

        if (null != tv2) {
            tv2.setTextColor(QCSdkUIConfigUtil.getQcSdkTipsTextColor());
        }

        if (null != tv3) {
            tv3.setTextColor(QCSdkUIConfigUtil.getQcSdkTipsTextColor());
        }

        if (null != tv4) {
            tv4.setTextColor(QCSdkUIConfigUtil.getQcSdkTipsTextColor());
        }

        if (null != tv5) {
            tv5.setTextColor(QCSdkUIConfigUtil.getQcSdkTipsTextColor());
        }

        CharSequence text = getText(R.string.qc_desc_artificial_certification);

        SpannableString ss = new SpannableString(text);

        // 高亮描述末尾的几个字
        ClickableSpan clickableSpan = new ClickableSpan() {
            // The empty onClick means a tap does nothing; the span exists to recolor text with the
            // privacy-clause color and to drop the underline.
            @Override
            public void onClick(View view) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(QCSdkUIConfigUtil.getQcSdkAppPrivacyCLAUSE_COLOR());
                ds.setUnderlineText(false);
            }
        };
        // Covers four characters, ending one before the last. For a 20-character string the span
        // covers indexes 15 to 18, and the final character keeps the default color. The string
        // needs at least five characters, or setSpan throws.
        ss.setSpan(clickableSpan, text.length() - 5, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descText.setText(ss);
        // LinkMovementMethod lets the view deliver touches to the ClickableSpan.
        descText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void initViews() {
        bindViews();
        progressBar = findViewById(R.id.progress_bar);

        descText = findViewById(R.id.desc_tv);

        addImage1View = findViewById(R.id.img1);
        addImage2View = findViewById(R.id.img2);

        image10View = findViewById(R.id.img10);
        image20View = findViewById(R.id.img20);

        deleteImage1View = findViewById(R.id.imgDel1);
        deleteImage2View = findViewById(R.id.imgDel2);

        uploadLine1View = findViewById(R.id.upload_img1);
        uploadLine2View = findViewById(R.id.upload_img2);

        // Lets the uploader drive these views; slot-1 views come before slot-2 views in each
        // argument list.
        IdCardImageUploader.getInstance().bindPreviews(progressBar, addImage1View, addImage2View, image10View, image20View);
        IdCardImageUploader.getInstance().bindPlaceholders(uploadLine1View, uploadLine2View, deleteImage1View, deleteImage2View);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded unfiltered; the uploader decides which request codes
        // it handles.
        IdCardImageUploader.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onClickSubmitButton(View view) {
        // Registers this activity with TaskDispatcher before the uploader submits.
        TaskDispatcher.getInstance().setCurrentActivity(this);
        IdCardImageUploader.getInstance().submit(this);
    }

    /**
     * 是否确定关闭界面
     */
    public void onClickReSetButton(View view) {
        // Closes through ActivityUtil, which also tracks this activity through addActivity and
        // removeActivity.
        ActivityUtil.finishBaseActivityWithoutSlide(ArtificialCertificationDialogActivity.this);
    }

    public void onUploadImg1(View view) {
        // Slot numbers 1 and 2 pick the first or second image, both here and in clearImage.
        IdCardImageUploader.getInstance().pick(1);
    }

    public void onUploadImg2(View view) {
        IdCardImageUploader.getInstance().pick(2);
    }

    public void onUploadDelImg1(View view) {
        IdCardImageUploader.getInstance().clearImage(1);
    }

    public void onUploadDelImg2(View view) {
        IdCardImageUploader.getInstance().clearImage(2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.removeActivity(ArtificialCertificationDialogActivity.this);
        // release pairs with the init call in onCreate; each new instance of the dialog sets the
        // uploader up again.
        IdCardImageUploader.getInstance().release();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the uploader after the base class has handled them.
        IdCardImageUploader.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
