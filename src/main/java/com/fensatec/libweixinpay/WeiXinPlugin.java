/*
 * Wraps the WeChat open SDK for auth codes, mini-program launch and app payment, holding one
 * IWXAPI in the static api field. init must run before the static helpers that call into api; it
 * creates and registers the API once per process. order() runs on a worker thread. It gathers the
 * current order and role into form fields, posts them to the server's order endpoint with up to
 * three attempts, and passes the reply to onResult. onResult hands the returned prepay fields to
 * doPay and reports the outcome through FNOrderMgr.OrderStatus. Auth replies come back through
 * authResult to whichever handler was set last.
 */
package com.fensatec.libweixinpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPlugin {
    private static final String TAG = WeiXinPlugin.class.getSimpleName();
    private static WeiXinPlugin instance;
    /**
     * Static and set to true before any work is done, so a second init call returns even if the
     * first one failed to register.
     */
    private static boolean isInited = false;

    private WXGetAuthCodeHandler getAuthCodehandler;
    /**
     * Attempts per order request; attempt n uses ConnectionTimeoutConfigs[n] seconds, or 5 seconds
     * once n is past the end of the array.
     */
    private int maxRetryTimes = 3;
    private int[] ConnectionTimeoutConfigs = {2, 5, 9};

    /**
     * Null until init runs; checkWXPaySupport, getAuthCode, doPay and isWXAppInstalled call into
     * it without a check, so they need init to have run first.
     */
    public static IWXAPI api;

    private WeiXinPlugin() {}

    public static WeiXinPlugin getInstance() {
        if (instance == null) {
            synchronized (WeiXinPlugin.class) {
                if (instance == null) {
                    instance = new WeiXinPlugin();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (isInited) {
            return;
        }
        isInited = true;

        String appId = FNUtils.getApplicationMetaData("FN_APP_ID");
        // The app id comes from the manifest meta-data FN_APP_ID, the same key that order() sends
        // as game_appid.
        api = WXAPIFactory.createWXAPI(context, appId, true);

        boolean isSucc = api.registerApp(appId); //注册到微信
        Log.d(TAG, "api.registerApp appId:" + appId);
        // Registers the app id again whenever WeChat broadcasts its refresh action.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(appId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        Log.d(TAG, isSucc ? "success" : "fail");

    }

    public static boolean checkWXPaySupport() {
        Log.d(TAG, "----> check wx pay support !");
        int wxSdkVersion = api.getWXAppSupportAPI();
        // True when the installed WeChat reports an API level at or above the SDK's pay threshold.
        if (wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT) {
            return true;
        }
        return false;
    }

    /**
     * Sends an auth request; sign travels as the request state, so the reply can be matched to
     * this call.
     */
    public static void getAuthCode(String scope, String sign) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = sign;
        api.sendReq(req);
        Log.d(TAG, "----> wx getAuthCode! scope : " + scope);
    }

    public static void  LaunchMiniProgram(String wxGameUserName,String wxGamePath) {
        // Unlike the other static helpers, this one calls init itself; init does nothing after the
        // first call.
        WeiXinPlugin.getInstance().init(FNContext.getInstance().getApplicationContext());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = wxGameUserName; // 填小游戏原始id
        req.path = wxGamePath; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    public void setGetAuthCodeCallback(WXGetAuthCodeHandler authCodehandler) {
        this.getAuthCodehandler = authCodehandler;
    }

    /**
     * Forwards the auth reply to the handler last set with setGetAuthCodeCallback; with no handler
     * set, the reply is only logged.
     */
    public void authResult(JSONObject data) throws JSONException {
        if (this.getAuthCodehandler != null) {
            Log.d(TAG, "----> wx fire authCodeHandler: " + data.toString());
            this.getAuthCodehandler.onGetAuthCodeResult(data);
        }
        Log.d(TAG, "----> wx authResult: " + data.toString());
    }

    public void order(String tradeType) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> paraMap = new HashMap<String, String>();
                String game_appid = FNUtils.getApplicationMetaData("FN_APP_ID");

                paraMap.put("game_appid", game_appid);
                // Reads the pending order and the current role from shared singletons, so an order
                // must be recorded before order() is called.
                FNOrderInfo orderInfo = FNOrderResult.getInstance().info;
                FNRoleinfo role = FNUserinfo.getRoleinfo();
                paraMap.put("game_openid", FNUserinfo.getInstance().FnUid);

                paraMap.put("zone_id", role.ZoneId + "");
                paraMap.put("role_id", role.RoleId + "");
                paraMap.put("model_id", orderInfo.MoldelId);
                paraMap.put("price", orderInfo.Amount + "");
                paraMap.put("params", orderInfo.Params);
                paraMap.put("title", orderInfo.Title);
                paraMap.put("desc", orderInfo.Desc);
                paraMap.put("pid", orderInfo.Pid);
                paraMap.put("trade_type", tradeType);

                // Base fields are copied last, so where a key is shared the base value replaces
                // the order field.
                Map<String, String> base = FNMissions.createBaseParaMap();
                for (Map.Entry<String, String> entry : base.entrySet()) {
                    paraMap.put(entry.getKey(), entry.getValue());
                }

                String uri = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/wxpay/v2/app_order";
                Log.d(TAG, "[FN][HTTP]post -> " + uri);
                boolean isSuccess = false;
                String responseText = null;

                // Loops until a 200 reply or three failed attempts; a non-200 status or any
                // exception moves on to the next attempt with a longer timeout. Example: attempt 0
                // waits 2 s to connect and 2 s to read, attempt 1 waits 5 s for each, and attempt
                // 2 waits 9 s for each.
                for (int retryCount = 0; retryCount < maxRetryTimes; ++retryCount) {
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(uri);

                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");

                        int connTimeoutSec = 5;
                        if (retryCount < ConnectionTimeoutConfigs.length) {
                            connTimeoutSec = ConnectionTimeoutConfigs[retryCount];
                        }
                        conn.setConnectTimeout(connTimeoutSec * 1000); // 毫秒

                        int readTimeoutSec = 5;
                        if (retryCount < ConnectionTimeoutConfigs.length) {
                            readTimeoutSec = ConnectionTimeoutConfigs[retryCount];
                        }
                        conn.setReadTimeout(readTimeoutSec * 1000); // 毫秒

                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("Cache-Control", "no-cache");
                        conn.setInstanceFollowRedirects(true);
                        OutputStream out = conn.getOutputStream();
                        out.write(encodePostParam(paraMap));
                        out.flush();

                        int statusCode = conn.getResponseCode();
                        // Only status 200 counts as success; the body lines are joined without
                        // their line breaks before being parsed as JSON.
                        if (statusCode == 200) {
                            StringBuffer sb = new StringBuffer();
                            InputStream in = conn.getInputStream();
                            BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
                            String line = null;
                            while ((line = streamReader.readLine()) != null) {
                                sb.append(line);
                            }
                            isSuccess = true;
                            responseText = sb.toString();
                            Log.d(TAG, "received: " + responseText);
                            // The connection is let go of in finally, after this break too.
                            break;
                        } else {
                            Log.d(TAG, "http request status code: " + statusCode);
                        }
                        conn.disconnect();

                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage(), e);
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }

                // Runs on this worker thread, not on the UI thread.
                onResult(isSuccess, responseText);
            }
        }).start();
    }

    /**
     * A transport failure reports false at once. Otherwise, ret 0 with a complete data object
     * leads to doPay and a status that depends on pay support. Any other ret reports false, and
     * ret -100 also opens the pay ban screen. A missing ret or a missing required field throws
     * JSONException, which counts as a failure.
     */
    private void onResult(boolean isSuccess, String responseText) {
        if(!isSuccess) {
            FNOrderMgr.OrderStatus(isSuccess);
            return;
        }
        try {
            JSONObject data = new JSONObject(responseText);
            int errCode = data.getInt("ret");
            if (errCode == 0) {
                JSONObject order = data.getJSONObject("data");
                String wx_appId = order.getString("appid");
                String wx_partnerid = order.getString("partnerid");
                String wx_prepayid = order.getString("prepayid");
                String wx_package = order.getString("package");
                String wx_noncestr = order.getString("noncestr");
                String wx_timestamp = order.getString("timestamp");
                String wx_sign = order.getString("sign");
                // extData is optional and defaults to empty; getString makes every other field
                // required.
                String wx_extdata = "";
                if (order.has("extData")) {
                    wx_extdata = order.getString("extData");
                }

                // A WeChat too old for pay gets no pay request from doPay: the order then fails.
                isSuccess = checkWXPaySupport();
                doPay(wx_appId, wx_partnerid, wx_prepayid,wx_noncestr,wx_timestamp, wx_package, wx_sign, wx_extdata);
            }
            else {
                isSuccess = false;
                // -100: payment banned
                if (errCode == -100) {
                    FNPayBanActivity.ShowPayBanActivity();
                }
            }
        } catch (JSONException e) {
            isSuccess = false;
            e.printStackTrace();
        }

        FNOrderMgr.OrderStatus(isSuccess);
    }

    /**
     * Builds an application/x-www-form-urlencoded body in UTF-8. Example: price "6" and title "a
     * b" become price=6&title=a+b, joined in the map's iteration order.
     */
    private byte[] encodePostParam(Map<String, String> paraMap) {
        try {
            StringBuilder sb = new StringBuilder();
            for (String key : paraMap.keySet()) {
                // A null key or value is left out, separator and all.
                if (key == null) {
                    continue;
                }
                String value = paraMap.get(key);
                if (value == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("&");
                }
                String encodedKey = URLEncoder.encode(key, "UTF-8");
                String encodedValue = URLEncoder.encode(value, "UTF-8");
                sb.append(encodedKey).append("=").append(encodedValue);
            }
            String postParams = sb.toString();
            Log.d(TAG, "post params: " + postParams);
            return postParams.getBytes("UTF-8");
        } catch (Throwable e) {
            // Any throwable is rethrown unchecked, and inside order() it is caught by the retry
            // loop's exception handler, which counts it as a failed attempt.
            throw new RuntimeException(e);
        }
    }

    /**
     * 发起支付
     */

    public static void doPay(String wx_appId, String wx_partnerid, String wx_prepayid, String wx_noncestr, String wx_timestamp, String wx_package, String wx_sign, String wx_extdata) {
        // Returns silently if the installed WeChat is too old; onResult reports that order as failed.
        if (!checkWXPaySupport()) {
            return;
        }
        Log.d(TAG, "dopay send pay req");
        // Each argument maps one to one onto a PayReq field; the server's package value goes into
        // packageValue.
        PayReq req = new PayReq();
        req.appId = wx_appId;
        req.partnerId = wx_partnerid;
        req.prepayId = wx_prepayid;
        req.nonceStr = wx_noncestr;
        req.timeStamp = wx_timestamp;
        req.packageValue = wx_package;
        req.sign = wx_sign;
        req.extData = wx_extdata;
        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
        api.sendReq(req);
    }

    public static void doShare(int itype, String url, String title, String content) {
        //TODO 分享功能
    }

    /**
     * Needs init to have run first, like the other helpers that call into api.
     */
    public static boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }


    public IWXAPI getIWXAPI() {
        return api;
    }
}
