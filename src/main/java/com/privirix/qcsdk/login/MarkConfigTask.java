/*
 * Posts a flag, with an optional extend value, to the jump-config URL. A 200 reply carries url,
 * type, appid and an optional url_html. On the UI thread, type "wechat" launches a mini program
 * with appid and url; any other type opens a live room. Each failure shows a dialog and then calls
 * failCallback on the UI thread. The status argument tells the cases apart: the HTTP status, -1
 * for a null body, the server's own code, or -2 for a malformed reply.
 */
package com.privirix.qcsdk.login;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.HttpUtil;
import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.UrlConfig;
import com.privirix.qcsdk.activity.R;
import com.privirix.qcsdk.misc.HttpReqFailCb;
import com.privirix.qcsdk.misc.UserSession;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.qcsdk.util.QCSdkToolkit;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkConfigTask extends BaseTask{
    public static class MarkConfigParams {
        public String flag;
        public String extend;
        /**
         * Optional; every failure path checks it for null before calling it.
         */
        public HttpReqFailCb failCallback;
    }
    @Override
    public void run(Object paramObj)
    {
        super.run(paramObj);

        //参数检查
        if (!(paramObj instanceof MarkConfigParams)){
            // Unlike the other tasks, a wrong parameter type is shown to the user as a dialog, not
            // only logged.
            QCPlatformEx.getInstance().dialogToMessage(getActivity(), CtxUtil.getLocalizedString(R.string.qc_sdk_err_hint_parameter_error));
            return;
        }
        final MarkConfigParams params = (MarkConfigParams)paramObj;

        //准备请求参数
        HashMap<String, String> head = new HashMap<>();
        UserSession session = UserSession.getInstance();
        // Authorization is added only when the header is non-empty.
        if (session != null && !TextUtils.isEmpty(session.getAuthHeader())) {
            head.put("Authorization", session.getAuthHeader());
        }
        String devId = DeviceInfo.getInstance().getDevId();
        if (devId != null) {
            head.put("X-Device-Id", devId);
        }
        String channelMark = QCSdkToolkit.getChannelMark(CtxUtil.getAppContext());
        if (!TextUtils.isEmpty(channelMark)) {
            head.put("X-Channel-Mark", channelMark);
        }
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("flag", params.flag);
            // extend is left out of the body when it is null or empty.
            if (!TextUtils.isEmpty(params.extend)){
                json.put("extend", params.extend);
            }
            body = json.toString();
        } catch(JSONException e) {
            e.printStackTrace();
            return;
        }
        //参数准备完毕
        QCPlatformEx.getInstance().showLoadingDialog(getActivity());
        HttpWrapper httpWrapper = new HttpWrapper();
        httpWrapper.sendWithToast(
                new String[]{ UrlConfig.jumpConfigUrl },
                head,
                body,
                HttpUtil.Method.POST, new HttpUtil.Callback() {
                    @Override
                    public void onError(final int statusCode, final String errorMsg, final Exception e) {
                        QCPlatformEx.getInstance().dismissLoadingDialog(getActivity());
                        QCSdkToolkit.printHttpError("MarkConfigTask", statusCode, errorMsg, e);
                        String msg = CtxUtil.getLocalizedString(R.string.qc_sdk_init_network_failed);
                        QCPlatformEx.getInstance().dialogToMessage(getActivity(), msg);
                        // The callback is posted to the UI thread after the error dialog is
                        // requested.
                        CtxUtil.runOnUIThread(new Runnable(){
                            public void run(){
                                if(params.failCallback!=null)
                                    params.failCallback.onFail(UrlConfig.jumpConfigUrl,statusCode,e);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String content) {
                        final Activity activity = getActivity();
                        QCPlatformEx.getInstance().dismissLoadingDialog(activity);

                        // Used only for the null-body case; the other failures show the server
                        // message or the exception text.
                        String msg = activity.getString(R.string.qc_sdk_login_server_data_illegal);
                        if(content==null) {
                            QCPlatformEx.getInstance().dialogToMessage(getActivity(), msg);
                            CtxUtil.runOnUIThread(new Runnable() {
                                public void run() {
                                    if(params.failCallback!=null)
                                        params.failCallback.onFail(UrlConfig.jumpConfigUrl,-1,new Exception("content is empty"));
                                }
                            });
                            return;
                        }
                        try {
                            JSONObject result = new JSONObject(content);
                            final int code = result.getInt("code");
                            // For example, code 403 with message m shows m and calls
                            // onFail(jumpConfigUrl, 403, new Exception(m)).
                            if (200 != code) {
                                final String text = result.getString("message");
                                QCPlatformEx.getInstance().dialogToMessage(getActivity(), text);
                                CtxUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(params.failCallback!=null)
                                            params.failCallback.onFail(UrlConfig.jumpConfigUrl,code,new Exception(text));
                                    }
                                });
                                return;
                            }
                            // data, url, type and appid are required, and any one missing throws
                            // and takes the -2 path; url_html is optional and becomes an empty
                            // string when absent.
                            final JSONObject data = result.getJSONObject("data");
                            final String url = data.getString("url");
                            final String type = data.getString("type");
                            final String appId = data.getString("appid");
                            final String urlHtml = data.optString("url_html");

                            //UI线程拉起weixin
                            CtxUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The comparison is exact and case-sensitive, so "WeChat" goes
                                    // to openLiveRoom.
                                    if(type.equals("wechat")){
                                        QCPlatform.getInstance().launchMiniProgram(appId,url);
                                    }else{
                                        QCPlatform.getInstance().openLiveRoom(url,type,urlHtml);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The exception's localized message is shown to the user as is.
                            QCPlatformEx.getInstance().dialogToMessage(getActivity(),e.getLocalizedMessage());
                            CtxUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The caught exception is effectively final, which lets the
                                    // Runnable capture it.
                                    if(params.failCallback!=null)
                                        params.failCallback.onFail(UrlConfig.jumpConfigUrl,-2,e);
                                }
                            });
                            return;
                        }
                    }
                },
                true
        );
    }
}
