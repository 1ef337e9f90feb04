/*
 * Shows a web page in a WebView with a progress bar. It loads the intent's "url" extra, or
 * UrlConfig.customerUrl when that extra is missing or empty, and shows an optional "title" extra
 * in the header. onCreate registers the activity with ActivityUtil, installs the clients and
 * settings and then loads the page; onDestroy tears the WebView down and unregisters the activity.
 * The back button finishes through ActivityUtil.
 */
package com.privirix.qcsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.QCSdkUIConfigUtil;

/** @name 内嵌网页页面 */
public class ServiceActivity extends Activity
{
	/* web content   */
    private WebView webView = null;

    /**
     * @public
     * @description 响应用户点击返回按钮事件.
     * @param v 被单击的view
     *
     */
    public void onClickBackButton(View v)
    {
        ActivityUtil.finishActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_service);

        ActivityUtil.addActivity(this);

        //获取WebView
        this.webView = (WebView) findViewById(R.id.webView);
        // Returning false keeps link navigation inside this WebView instead of handing it to
        // another app. This request-based overload is only called from API 24.
        this.webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // 返回false，由WebView自身加载url
                return false;
            }
        });

        final ProgressBar progressBar = this.findViewById(R.id.progress_bar);
        // Progress runs from 0 to 100. At 100 the bar is hidden; any other value shows the bar at
        // that value, so 40 shows it at 40.
        this.webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // 当进度加载完成时，需要隐藏ProgressBar
                if (newProgress == 100)
                {
                    progressBar.setVisibility(View.GONE);
                } else
                {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        final WebSettings webSetting = this.webView.getSettings();
        // 允许使用 javascript
        webSetting.setJavaScriptEnabled(true);
        // 文字自动缩放布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        // 启用DOM存储
        webSetting.setDomStorageEnabled(true);
        // 支持viewport
        webSetting.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSetting.setLoadWithOverviewMode(true);
        // 设置支持缩放
        webSetting.setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setBuiltInZoomControls(true);
        // 隐藏原生的缩放控件
        webSetting.setDisplayZoomControls(false);
        // 设置 WebView 缓存模式
        // 优先使用缓存，没有缓存时从网络加载
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 禁止webview的文件访问
        webSetting.setAllowFileAccess(false);
        // 允许JS自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持自动加载图片
        webSetting.setLoadsImagesAutomatically(true);
        // 使用 utf-8 编码
        webSetting.setDefaultTextEncodingName("utf-8");
        // Android5.0上，Webview默认不允许加载Http与Https混合内容，保持不允许：安全页面不加载明文内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Extras override the defaults only when non-empty. An empty "url" keeps
        // UrlConfig.customerUrl, and an empty "title" leaves the layout's title text and color.
        Intent intent = this.getIntent();
        String url = UrlConfig.customerUrl;
        if(intent != null)
        {
            String title = intent.getStringExtra("title");
            if ((title != null) && !title.isEmpty())
            {
                TextView titleLabel = this.findViewById(R.id.labelTitle);
                titleLabel.setText(title);
                titleLabel.setTextColor(QCSdkUIConfigUtil.getQcSdkTitleTextColor());
            }
            String urlExtra = intent.getStringExtra("url");
            if ((urlExtra != null) && !urlExtra.isEmpty())
                url = urlExtra;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy()
    {
        // Teardown order: load empty content, clear history, detach from the parent, then destroy.
        // The cast requires the WebView's parent to be a RelativeLayout. The field is nulled
        // afterwards, so a second pass skips this block.
        if (this.webView!=null) {
            this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            ((RelativeLayout)this.webView.getParent()).removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();

        ActivityUtil.removeActivity(this);
    }
}
