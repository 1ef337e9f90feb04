/*
 * Opens other apps or links from an Activity through ACTION_VIEW intents, using the shared
 * instance from getInstance. Most open methods first call checkInstalled. When the package is
 * absent, it shows the qc_sdk_no_install dialog and returns false, and the launch is skipped. A
 * launch goes either through openUri, an implicit intent that any matching app may answer, or
 * through launchComponent, an explicit intent aimed at one activity class with the URL as its
 * data.
 */
package com.privirix.qcsdk.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.util.AppManagerUtil;

public class AppLauncher {
    private static AppLauncher instance;

    /**
     * The instance is created on the first call and reused afterwards; it holds no other state.
     */
    public static AppLauncher getInstance() {
        if (instance == null) {
            instance = new AppLauncher();
        }
        return instance;
    }

    /**
     * There are two modes. With an empty webUrl the app must be installed, otherwise the dialog
     * shows and nothing opens. With a webUrl, a missing app silently falls back to opening webUrl,
     * and an installed app receives url.
     */
    public void openWeibo(final Activity activity, final String url, final String webUrl) {
        if (activity == null) return;
        boolean ok = false;
        if (TextUtils.isEmpty(webUrl)) {
            ok = checkInstalled(activity, "com.sina.weibo");
        } else {
            boolean installed = AppManagerUtil.isPackageInstalled(activity, "com.sina.weibo");
            if (!installed) {
                openUri(activity, webUrl);
                return;
            }
            ok = true;
        }
        if (!ok) return;
        openUri(activity, url);
    }

    public void openVideo(final Activity activity, final String url) {
        boolean installed = checkInstalled(activity, "com.ss.android.article.video");
        if (!installed) return;
        // An explicit component means only that activity class receives the link, so no chooser or
        // other app can answer it.
        launchComponent(activity, "com.ss.android.article.video", "com.ss.android.article.base.feature.link.AppLinkActivity", url);
    }

    public void openDouyin(final Activity activity, final String url) {
        boolean installed = checkInstalled(activity, "com.ss.android.ugc.aweme");
        if (!installed) return;
        openUri(activity, url);
    }

    public void openBilibili(final Activity activity, final String url) {
        boolean installed = checkInstalled(activity, "tv.danmaku.bili");
        if (!installed) return;
        launchComponent(activity, "tv.danmaku.bili", "tv.danmaku.bili.ui.intent.IntentHandlerActivity", url);
    }

    public void openXigua(final Activity activity, final String url) {
        boolean installed = checkInstalled(activity, "com.ss.android.article.news");
        if (!installed) return;

        // 应用未运行时先打开直播链接，延迟一秒后再跳转到目标页面
        boolean isRunning = AppManagerUtil.isAppRunning(activity, "com.ss.android.article.news");
        if (!isRunning) {
            // The fixed deep link is opened first to start the app before the real target is
            // launched.
            openUri(activity, "snssdk141://xigua_live?room_id=7043815370616097549");
        }

        // The delay is 1000 ms only when the app was not running. With 0 the launch is still
        // posted and runs on a later pass of the current thread's Looper. The no-argument Handler
        // needs a Looper on the calling thread, such as the main thread.
        long delay = !isRunning ? 1 * 1000 : 0;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                launchComponent(activity, "com.ss.android.article.news", "com.bytedance.news.foundation.router.AppLinkActivity", url);
            }
        }, delay);
    }

    public void openUrl(final Activity activity, final String url) {
        if (activity == null) return;
        openUri(activity, url);
    }

    /**
     * Returns true only when the package is installed. On false the user has already seen the
     * dialog, so callers simply return.
     */
    private boolean checkInstalled(Activity activity, String packageName) {
        boolean installed = AppManagerUtil.isPackageInstalled(activity, packageName);
        if (!installed) {
            QCPlatformEx.getInstance().dialogToMessage(activity, activity.getString(R.string.qc_sdk_no_install));
            return false;
        }
        return installed;
    }

    private void openUri(Activity activity, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        activity.startActivity(intent);
    }

    /**
     * Builds an explicit ACTION_VIEW intent; launchComponent adds the parsed URL as data before
     * starting it.
     */
    private Intent buildComponentIntent(Activity activity, String packageName, String componentName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(packageName, componentName));
        return intent;
    }

    private void launchComponent(Activity activity, String packageName, String componentName, String url) {
        Intent intent = buildComponentIntent(activity, packageName, componentName);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }
}
