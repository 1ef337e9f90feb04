/*
 * Collects the front and back photos of an identity card, uploads each one and submits the
 * real-name form. init stores the activity, the name and ID number from the intent, and an
 * UploadHandler bound to the calling thread. The bind methods hand in the views, and both must
 * happen before pick, clearImage or a gallery result touches those views. pick checks storage
 * permissions and opens the gallery; onActivityResult then validates the image, shows a preview
 * and starts uploadAsync, whose background thread runs uploadImage and posts the resulting URL to
 * the handler. The handler stores each side's URL, and submit runs IdCardApplyTask only once the
 * name, the ID number and both URLs are present. Views, bitmaps, URLs and the cancelled flag are
 * static and shared by every use of the single instance.
 */
package com.privirix.qcsdk.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.privirix.android.channel.util.Base64Util;
import com.privirix.android.channel.util.CryptoUtil;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.qcsdk.ConfigManager;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.login.IdCardApplyTask;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.BitmapUtil;
import com.privirix.qcsdk.util.DeviceInfoCache;
import com.privirix.qcsdk.util.QCLog;
import com.privirix.qcsdk.util.QCSdkToolkit;
import com.privirix.qcsdk.util.SdkProperties;
import com.privirix.qcsdk.util.UriUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class IdCardImageUploader {
    private static final String TAG = "a";

    private static IdCardImageUploader instance = new IdCardImageUploader();

    protected static View progressView = null;

    private static ImageView frontPlaceholder = null;
    private static ImageView backPlaceholder = null;
    private static ImageView frontPreview = null;
    private static ImageView backPreview = null;
    private static ImageView frontClearButton = null;
    private static ImageView backClearButton = null;
    private static View frontHint = null;
    private static View backHint = null;
    private static String frontUrl = null;
    private static String backUrl = null;
    private static Bitmap frontBitmap = null;
    private static Bitmap backBitmap = null;

    /**
     * Runs on the thread whose Looper was current when init created it, so the view updates below
     * happen there. The Activity is held weakly so that a pending upload does not keep a closed
     * screen alive.
     */
    private static final class UploadHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public UploadHandler(Activity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // A result arriving after the activity is gone, or while cancelled is set, is dropped
            // and the progress view is left as it is.
            Activity activity = this.activityRef.get();
            switch (message.what) {
                case UPLOAD_RESULT_FRONT:
                case UPLOAD_RESULT_BACK:
                    if (activity != null) {
                        if (cancelled) break;
                        hideProgress();
                        // message.obj is the string returned by uploadImage: either the uploaded
                        // image URL or an empty string.
                        String resultUrl = (String) message.obj;
                        if (message.what == UPLOAD_RESULT_FRONT) {
                            // An empty URL stands for any upload failure. That side goes back to
                            // its hint state, loses its earlier URL and its bitmap is recycled.
                            if (!TextUtils.isEmpty(resultUrl)) {
                                frontUrl = resultUrl;
                            } else {
                                QCPlatformEx.getInstance().dialogToMessage(activity, activity.getString(R.string.qc_sdk_profile_picture_faile1));
                                frontUrl = null;
                                frontPreview.setImageBitmap(null);
                                frontHint.setVisibility(View.VISIBLE);
                                if (frontClearButton != null) {
                                    frontClearButton.setVisibility(View.GONE);
                                }
                                BitmapUtil.recycleBitmap(frontBitmap);
                            }

                        } else {
                            if (!TextUtils.isEmpty(resultUrl)) {
                                backUrl = resultUrl;
                            } else {
                                QCPlatformEx.getInstance().dialogToMessage(activity, activity.getString(R.string.qc_sdk_profile_picture_faile2));
                                backUrl = null;
                                backPreview.setImageBitmap(null);
                                backHint.setVisibility(View.VISIBLE);
                                if (backClearButton != null) {
                                    backClearButton.setVisibility(View.GONE);
                                }
                                BitmapUtil.recycleBitmap(backBitmap);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The what codes 2000 and 2001 mark front and back upload results. Request codes 10/11 and
     * 100/101 carry page 1 or the other page through the gallery and permission callbacks, so the
     * same side is resumed.
     */
    private static final int UPLOAD_RESULT_FRONT = 2000;
    private static final int UPLOAD_RESULT_BACK = 2001;
    private static final int REQUEST_CODE_PICK1 = 10;
    private static final int REQUEST_CODE_PICK2 = 11;
    private static final int REQUEST_CODE_PERMISSIONS1 = 100;
    private static final int REQUEST_CODE_PERMISSIONS2 = 101;
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private String realName = null;
    private String idCard = null;
    WeakReference<Activity> activityRef;
    private UploadHandler handler = null;

    /**
     * Read by the handler and by uploadImage; reset to false at the start of each upload.
     */
    private static boolean cancelled = false;

    /**
     * 上传图片
     */
    private String uploadImage(String actionUrl, File file) {
        // Sends the file as one multipart/form-data part named "file" and returns the URL from the
        // JSON reply. It returns an empty string on any failure: an exception, a non-200 HTTP
        // status, a non-200 code in the body, or a missing data.url. It blocks on network I/O, so
        // it runs on the thread started by uploadAsync.
        String result = "";
        // A random UUID boundary keeps the delimiter from matching the file bytes. With boundary B
        // the body is "--B\r\n", the two part headers, a blank line, the file bytes, then
        // "\r\n--B--\r\n".
        String boundary = UUID.randomUUID().toString();
        String prefix = "--";
        String end = "\r\n";

        Map<String, String> headers = new HashMap<>();
        UserSession userSession = UserSession.getInstance();
        if (userSession != null) {
            String authHeader = userSession.getAuthHeader();
            if (authHeader != null) {
                headers.put("Authorization", authHeader);
            }
        }
        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        // Optional values join the header map only when present. Model, brand and operator names
        // are Base64-encoded before being added.
        if (!TextUtils.isEmpty(channelMark)) {
            headers.put("X-Channel-Mark", channelMark);
        }
        String os = DeviceInfoCache.getInstance().getOsVersion();
        String model = DeviceInfoCache.getInstance().getModel();
        String brand = DeviceInfoCache.getInstance().getBrand();
        String operators = DeviceInfoCache.getInstance().getSimOperator(CtxUtil.getAppContext());
        String netType = DeviceInfoCache.getInstance().getNetworkState(CtxUtil.getAppContext());
        String gameId = SdkProperties.getProperty("kGameId");
        String gameVersion = ConfigManager.getSettings().getGameVersion();
        String androidId = DeviceInfoCache.getInstance().getAndroidId(CtxUtil.getAppContext());
        String imei = DeviceInfoCache.getInstance().getImei(CtxUtil.getAppContext());
        String oaid = DeviceInfoCache.getInstance().getOaid();
        String appSign = CryptoUtil.getPackageJksFpMd5(CtxUtil.getAppContext());
        String packageName = CtxUtil.getAppPackageName();
        // X-Env-Mode is "debug" when the app is debuggable and "release" otherwise.
        headers.put("X-Env-Mode", CtxUtil.isDebuggable(CtxUtil.getAppContext()) ? "debug" : "release");
        if (gameId != null) headers.put("X-Game-Id", gameId);
        if (gameVersion != null) headers.put("X-Game-Version", gameVersion);
        if (packageName != null) headers.put("X-Game-Package", packageName);
        if (appSign != null) headers.put("X-Game-Sign", appSign);
        headers.put("X-Sdk-Version", "4.7.12");
        headers.put("X-Device-Os", "android " + os);
        if (imei != null) headers.put("X-Device-Imei", imei);
        if (oaid != null) headers.put("X-Device-Oaid", oaid);
        if (androidId != null) headers.put("X-Device-AndroidId", androidId);
        if (!TextUtils.isEmpty(model)) {
            headers.put("X-Device-Terminal", Base64Util.stringToBase64(model));
        }
        if (!TextUtils.isEmpty(brand)) {
            headers.put("X-Device-Brand", Base64Util.stringToBase64(brand));
        }
        if (!TextUtils.isEmpty(operators)) {
            headers.put("X-Net-Operators", Base64Util.stringToBase64(operators));
        }
        if (!TextUtils.isEmpty(netType)) {
            headers.put("X-Net-Type", netType);
        }
        int res;
        try {
            URL url = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the read timeout is set: 10000 ms, so a stalled reply fails after 10 seconds of
            // waiting for data.
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

            // headers
            for (String headerKey : headers.keySet()) {
                conn.setRequestProperty(headerKey, headers.get(headerKey));
            }

            // A null file returns an empty string before any body is written.
            if (file == null) return "";

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            StringBuilder sb = new StringBuilder();
            sb.append(prefix).append(boundary).append(end);
            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(file.getName()).append("\"").append(end);
            sb.append("Content-Type: application/octet-stream; charset=")
                    .append("UTF-8").append(end);
            sb.append(end);
            dos.writeBytes(sb.toString());
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, len);
            }
            dos.writeBytes(end);
            // The closing delimiter ends with "--", which marks the last part of the multipart
            // body.
            dos.writeBytes(prefix + boundary + prefix + end);
            fis.close();
            dos.flush();
            // getResponseCode sends the request and waits for the status line.
            res = conn.getResponseCode();
            QCLog.d(TAG, "imgUpload , response code:" + res);
            if (res == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                StringBuffer body = new StringBuffer();
                int ch = 0;
                // Reads the body one byte at a time, each byte becoming one char.
                // QCSdkToolkit.HttpEncFunc.decode then turns it into the JSON text parsed below.
                while ((ch = input.read()) != -1) {
                    body.append((char) ch);
                }
                result = body.toString();
                String decoded = QCSdkToolkit.HttpEncFunc.decode(result);
                QCLog.i(TAG, "imgUpload response result:" + decoded);
                result = decoded;
            }
            dos.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            QCLog.e(TAG, "上传失败：" + e.getMessage());
            return "";
        }

        if (res != HttpURLConnection.HTTP_OK) {
            return "";
        }

        int code = 0;
        String message = "";
        try {
            // Expects fields code, message and data.url. A body code other than 200 shows the
            // server message in a dialog, with an UnauthorizedHandler that logs the user out when
            // that code is 401.
            JSONObject jRoot = new JSONObject(result);
            code = jRoot.getInt("code");
            if (HttpURLConnection.HTTP_OK != code) {
                message = jRoot.getString("message");
                QCPlatformEx.getInstance().dialogToMessage(this.activityRef.get(), message, new UnauthorizedHandler(this, code));
                return "";
            }
            JSONObject dataJson = jRoot.getJSONObject("data");
            result = dataJson.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            QCLog.e(TAG, "JSONObject ：" + e.getMessage());
            return "";
        }
        try {
            QCLog.i(TAG, "上传成功");
            // The success toast is skipped when cancelled is set or after release, but the URL is
            // still returned.
            if (cancelled) return result;
            if (handler == null) return result;
            if (activityRef != null && activityRef.get() != null) {
                QCPlatformEx.getInstance().toastMessageCenter(activityRef.get().getString(R.string.qc_sdk_up_success));
            }
        } catch (Exception e) {
            e.printStackTrace();
            QCLog.e(TAG, "JSONObject ：" + e.getMessage());
        }
        return result;
    }

    /**
     * 上传图片
     *
     * @param file 需要上传的文件
     */
    private void uploadAsync(File file, int page) {
        // Shows the progress view and clears cancelled on the calling thread, then uploads on a
        // new thread so the network call stays off that thread.
        try {
            cancelled = false;
            showProgress();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String url = uploadImage(UrlConfig.idCardUploadUrl, file);
                    // handler is read once, after the upload finishes. After release it is null
                    // and the result is discarded, so handleMessage never sees it.
                    UploadHandler target = handler;
                    if (target == null) return;
                    Message msg = target.obtainMessage();
                    // Page 1 maps to the front result; any other page maps to the back result.
                    msg.what = page == 1 ? UPLOAD_RESULT_FRONT : UPLOAD_RESULT_BACK;
                    msg.obj = url;
                    target.sendMessage(msg);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否有权限
     */
    private boolean checkPermissions(int page) {
        // Returns true when the gallery can be opened now, and false without a live activity. From
        // API 23 storage permissions are granted at runtime. Only the missing ones are requested,
        // with code 100 for page 1 and 101 otherwise, and false is returned so the gallery waits
        // for onRequestPermissionsResult.
        if (activityRef == null) return false;
        final Activity activity = activityRef.get();
        if (activity == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            int hasWriteSD = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadSD = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasWriteSD != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadSD != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (mPermissionList.size() != 0) {
                if (page == 1) {
                    ActivityCompat.requestPermissions(activity, mPermissionList.toArray(new String[0]), REQUEST_CODE_PERMISSIONS1);
                } else {
                    ActivityCompat.requestPermissions(activity, mPermissionList.toArray(new String[0]), REQUEST_CODE_PERMISSIONS2);
                }
                return false;
            }
        }
        return true;
    }

    private void openGallery(int page) {
        if (activityRef == null) return;
        final Activity activity = activityRef.get();
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        activity.startActivityForResult(intent, page == 1 ? REQUEST_CODE_PICK1 : REQUEST_CODE_PICK2);
    }

    public static IdCardImageUploader getInstance() {
        return instance;
    }

    /**
     * progressView may be unbound, in which case both showing and hiding do nothing.
     */
    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private static void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick is ignored, with no message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_PICK1 || requestCode == REQUEST_CODE_PICK2) {
            final Uri uri = data.getData();
            String imagePath = "";
            imagePath = UriUtil.convertUriToPath(CtxUtil.getAppContext(), uri);
            // Images whose size value from UriUtil is above 2, or whose type is not jpg or png,
            // are refused with a dialog and never uploaded.
            double size = UriUtil.getFileOrFilesSize(imagePath, 3);
            QCLog.i(TAG, "onActivityResult size :" + size);
            if (size > 2) {
                if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    QCPlatformEx.getInstance().dialogToMessage(activityRef.get(), activityRef.get().getString(R.string.qc_sdk_img_too_big));
                }
                return;
            }
            QCLog.i(TAG, "onActivityResult imagePath :" + imagePath);
            String type = UriUtil.getMIMEType(imagePath);
            QCLog.i(TAG, "onActivityResult type :" + type);
            if (!"jpg".equals(type) && !"png".equals(type)) {
                if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    QCPlatformEx.getInstance().dialogToMessage(activityRef.get(), activityRef.get().getString(R.string.qc_sdk_img_format_limit));
                }
            } else {
                if (activityRef == null) return;
                if (activityRef.get() == null) return;
                // The screen-sized, halved and cropped bitmap is only used for the preview;
                // uploadAsync sends the original file at imagePath.
                Bitmap bitmap = BitmapUtil.loadScreenSizedBitmap(activityRef.get(), imagePath);
                bitmap = UriUtil.scaleBitmap(bitmap, 0.5f);
                Bitmap preview = null;
                File file = null;
                // Request code 10 gives page 1, the front side; 11 gives page 2, the back side.
                int page = requestCode == REQUEST_CODE_PICK1 ? 1 : 2;
                if (page == 1) {
                    // The cropped bitmap is kept in a static field so that clearImage, release or
                    // a failed upload can recycle it later.
                    preview = frontBitmap = BitmapUtil.cropToAspect(bitmap, 541f, 338f);
                    frontPreview.setImageBitmap(preview);
                    frontHint.setVisibility(View.GONE);
                    if (frontClearButton != null) {
                        frontClearButton.setVisibility(View.VISIBLE);
                    }
                    file = new File(imagePath);
                } else {
                    preview = backBitmap = BitmapUtil.cropToAspect(bitmap, 541f, 338f);
                    backPreview.setImageBitmap(preview);
                    backHint.setVisibility(View.GONE);
                    if (backClearButton != null) {
                        backClearButton.setVisibility(View.VISIBLE);
                    }
                    file = new File(imagePath);
                }
                uploadAsync(file, page);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS1 || requestCode == REQUEST_CODE_PERMISSIONS2) {
            // secondGranted falls back to firstGranted when only one result exists, because
            // checkPermissions asks only for missing permissions. For example, [GRANTED] opens the
            // gallery. An empty array, as from a dismissed request, or any denial shows the
            // grant-permissions dialog instead.
            boolean firstGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean secondGranted = grantResults.length > 1 ? grantResults[1] == PackageManager.PERMISSION_GRANTED : firstGranted;
            if (grantResults.length > 0 && firstGranted && secondGranted) {
                if (requestCode == REQUEST_CODE_PERMISSIONS1) {
                    openGallery(1);
                } else {
                    openGallery(2);
                }
            } else {
                if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    QCPlatformEx.getInstance().dialogToMessage(activityRef.get(), activityRef.get().getString(R.string.qc_sdk_should_grant_permissions));
                }
            }
        }
    }

    public void submit(final Activity activity) {
        if (ActivityUtil.isFastClick(0)) return;
        // Checks run in order and stop at the first missing value, each with its own toast: name
        // or ID number first, then the front URL, then the back URL.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_real_name_input_info));
            return;
        }
        if (TextUtils.isEmpty(frontUrl)) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_apply_url_1));
            return;
        }
        if (TextUtils.isEmpty(backUrl)) {
            QCPlatformEx.getInstance().toastMessageCenter(CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_apply_url_2));
            return;
        }

        // The photos are the URLs returned by earlier uploads, not local files.
        final IdCardApplyTask.RealNameForm form = new IdCardApplyTask.RealNameForm();
        form.idCardName = realName;
        form.idCard = idCard;
        form.photo1 = frontUrl;
        form.photo2 = backUrl;

        IdCardApplyTask realNameTask = new IdCardApplyTask();
        realNameTask.setActivity(activity);
        realNameTask.run(form);
    }

    /**
     * Must run before pick or submit, on a thread with a Looper such as the main thread, since the
     * handler is created here with the current Looper. name and idCard come from the "name" and
     * "idCard" extras and keep their old values when intent is null. A repeated call replaces
     * activityRef and handler, so uploads already running report to the new handler.
     */
    public void init(Activity activity, Intent intent) {
        this.activityRef = new WeakReference<>(activity);
        if (intent != null) {
            realName = intent.getStringExtra("name");
            idCard = intent.getStringExtra("idCard");
        }
        handler = new UploadHandler(activity);
    }

    /**
     * Stores the hint views and clear buttons. The clear buttons may be null, since every use
     * checks them.
     */
    public void bindPlaceholders(View frontHintView, View backHintView, ImageView frontClear, ImageView backClear) {
        frontHint = frontHintView;
        backHint = backHintView;
        frontClearButton = frontClear;
        backClearButton = backClear;
    }

    /**
     * progress may be null. The preview views must be bound before any image is picked or cleared.
     */
    public void bindPreviews(View progress, ImageView frontAdd, ImageView backAdd, ImageView frontImage, ImageView backImage) {
        progressView = progress;
        frontPlaceholder = frontAdd;
        backPlaceholder = backAdd;
        frontPreview = frontImage;
        backPreview = backImage;
    }

    /**
     * When permissions still have to be requested, the gallery opens later from
     * onRequestPermissionsResult.
     */
    public void pick(int page) {
        if (checkPermissions(page)) {
            openGallery(page);
        }
    }

    /**
     * Page 1 resets the front side and any other value resets the back: the preview is emptied,
     * the hint is shown, the clear button is hidden, the URL is dropped so submit asks for it
     * again, and the bitmap is recycled.
     */
    public void clearImage(int page) {
        if (page == 1) {
            frontPreview.setImageBitmap(null);
            frontHint.setVisibility(View.VISIBLE);
            if (frontClearButton != null) {
                frontClearButton.setVisibility(View.GONE);
            }
            frontUrl = null;
            BitmapUtil.recycleBitmap(frontBitmap);
        } else {
            backPreview.setImageBitmap(null);
            backHint.setVisibility(View.VISIBLE);
            if (backClearButton != null) {
                backClearButton.setVisibility(View.GONE);
            }
            backUrl = null;
            BitmapUtil.recycleBitmap(backBitmap);
        }
    }

    /**
     * Nulling handler makes any upload still running drop its result and skip its toast. The
     * bitmaps are recycled, but the URLs and bound views are kept.
     */
    public void release() {
        handler = null;
        BitmapUtil.recycleBitmap(frontBitmap);
        BitmapUtil.recycleBitmap(backBitmap);
    }
}
