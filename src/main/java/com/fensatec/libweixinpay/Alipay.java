/*
 * Requests an Alipay order from the game's server and then launches the Alipay payment. order()
 * posts the current role and order fields on a background thread, trying up to three times with
 * growing timeouts, and hands the reply to onResult. onResult reports the order status and, when
 * the server returns ret 0, starts a second thread that runs PayTask.payV2. That thread posts the
 * SDK result to mHandler, which reports the payment outcome. The handler is built with the
 * singleton, so the first getInstance() call sets the thread its messages run on.
 */
package com.fensatec.libweixinpay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.fensatec.FNContext;
import com.fensatec.missions.FNMissions;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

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

public class Alipay {
    private static final String TAG = Alipay.class.getSimpleName();

    private static Alipay instance = null;

    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static Alipay getInstance() {
        if (instance == null) {
            synchronized (Alipay.class) {
                if (instance == null) {
                    instance = new Alipay();
                }
            }
        }
        return instance;
    }

    /**
     * 向服务端请求支付宝订单，成功后拉起支付
     */
    public void order() {
        // Network work runs on its own thread so the caller, usually the UI thread, is not blocked
        // by up to three timed-out attempts.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                FNOrderInfo orderInfo = FNOrderResult.getInstance().info;
                FNRoleinfo currentRole = FNUserinfo.getRoleinfo();
                // Form fields sent to the order endpoint; a field whose value is null is dropped
                // by encodePostParam rather than sent empty.
                Map<String, String> params = new HashMap<String, String>();
                params.put("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
                params.put("game_openid", FNUserinfo.getInstance().FnUid);
                params.put("zone_id", currentRole.ZoneId + "");
                params.put("role_id", currentRole.RoleId + "");
                params.put("model_id", orderInfo.MoldelId);
                params.put("price", orderInfo.Amount + "");
                params.put("params", orderInfo.Params);
                params.put("title", orderInfo.Title);
                params.put("desc", orderInfo.Desc);
                params.put("pid", orderInfo.Pid);
                params.put("trade_type", "APP");

                // The shared base parameters are copied in last, so a key they share with the
                // order fields above replaces that field's value.
                Map<String, String> ext = FNMissions.createBaseParaMap();
                for (Map.Entry<String, String> item : ext.entrySet()) {
                    params.put(item.getKey(), item.getValue());
                }

                String baseURL = FNUtils.getApplicationMetaData("FN_CGI_PREFIX");
                String urlStr = baseURL + "/wxpay/ali/order";
                Log.d(TAG, "[FN][HTTP]post -> " + urlStr);

                boolean success = false;
                String resultContent = null;
                // Each failed attempt (non-200 status or exception) moves on to the next; a 200
                // reply breaks out at once with success set.
                for (int i = 0; i < maxRetryTimes; i++) {
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(urlStr);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        // Attempt i uses ConnectionTimeoutConfigs[i] seconds for both connect and
                        // read, so attempts wait 2, 5 and 9 seconds; the 5-second fallback applies
                        // only if maxRetryTimes exceeds the array length.
                        int connTimeout = i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5;
                        connection.setConnectTimeout(connTimeout * 1000);
                        int readTimeout = i < ConnectionTimeoutConfigs.length ? ConnectionTimeoutConfigs[i] : 5;
                        connection.setReadTimeout(readTimeout * 1000);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                        connection.setRequestProperty("Cache-Control", "no-cache");
                        connection.setInstanceFollowRedirects(true);

                        OutputStream os = connection.getOutputStream();
                        byte[] bytes = encodePostParam(params);
                        os.write(bytes);
                        os.flush();

                        int status = connection.getResponseCode();
                        if (status == HttpURLConnection.HTTP_OK) {
                            // Lines are joined without their line breaks, so a multi-line JSON
                            // body still parses as one string.
                            StringBuffer sb = new StringBuffer();
                            InputStream is = connection.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));
                            String line = null;
                            while((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            success = true;
                            resultContent = sb.toString();
                            Log.d(TAG, "received: " + resultContent);
                            break;
                        }
                        Log.d(TAG, "http request status code: " + status);
                        connection.disconnect();
                    } catch (Exception e) {
                        success = false;
                        Log.d(TAG, e.getMessage(), e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                // Called once after the loop, with success false and null content if every attempt
                // failed.
                onResult(success, resultContent);
            }
        });
        th.start();
    }

    public void setEnv(EnvUtils.EnvEnum env) {
        EnvUtils.setEnv(env);
    }

    /**
     * Turns the server reply into an order status: a failed request, a non-zero ret, or unparsable
     * JSON all report false, while ret 0 reports true as soon as the payment thread has started,
     * before the payment itself finishes.
     */
    private void onResult(boolean success, String content) {
        if (!success) {
            FNOrderMgr.OrderStatus(success);
            return;
        } else {
            try {
                JSONObject responseJson = new JSONObject(content);
                int retCode = responseJson.getInt("ret");
                if (retCode == 0) {
                    JSONObject dataJson = responseJson.getJSONObject("data");
                    final String orderInfo = dataJson.getString("order_info");
                    // A sandbox value of 0 selects the live Alipay environment; any other value
                    // selects the sandbox.
                    final int sandbox = dataJson.getInt("sandbox");

                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (sandbox == 0) {
                                EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
                            } else {
                                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                            }
                            // payV2 blocks until the user finishes or leaves the Alipay screen,
                            // which is why it runs on its own thread rather than this network
                            // thread.
                            PayTask alipay = new PayTask(FNContext.getInstance().getGameActivity());
                            Log.d(TAG, "支付参数:" + orderInfo);
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            // The result map is passed through mHandler so it is handled on the
                            // handler's own thread instead of the payment thread.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else if (retCode == -100) {
                    success = false;
                    FNPayBanActivity.ShowPayBanActivity();
                } else {
                    success = false;
                }
            } catch (JSONException e) {
                success = false;
                e.printStackTrace();
            }
        }
        FNOrderMgr.OrderStatus(success);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // SDK_PAY_FLAG messages come from the payment thread in onResult; the payment
                    // screen is closed only on success, while the result and memo are reported in
                    // every case.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    boolean isSuc = TextUtils.equals(resultStatus, "9000");
                    if (isSuc) {
                        FNPayActivity.close();
                    }

                    FNOrderMgr.PayResult(isSuc, payResult.getMemo()); break;
                }
                // Authorization counts as successful only when both the status and the result code
                // match; either outcome is only logged.
                case SDK_AUTH_FLAG: {
                    AliAuthResult authResult = new AliAuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Log.d(TAG, "授权成功：" + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        Log.d(TAG, "授权失败：" + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Builds an application/x-www-form-urlencoded body: each pair is URL-encoded as UTF-8 and
     * joined with "&", e.g. {title=A B, pid=7} becomes "title=A+B&pid=7" in HashMap iteration
     * order.
     */
    private byte[] encodePostParam(Map<String, String> param) {
        try {
            StringBuilder sb = new StringBuilder();
            for (String key : param.keySet()) {
                // A skipped entry leaves no separator in the body.
                String v = param.get(key);
                if (key == null || v == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(v, "UTF-8"));
            }

            String str = sb.toString();
            Log.d(TAG, "alipay order params: " + str);
            return str.getBytes("UTF-8");
        } catch (Throwable t) {
            // Encoding failures are rethrown unchecked, and the catch in order() treats them as a
            // failed attempt.
            throw new RuntimeException(t);
        }
    }

    /**
     * Message codes that tell mHandler which Alipay result type a message carries.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Per-attempt timeouts in seconds, indexed by the attempt number in order().
     */
    private int[] ConnectionTimeoutConfigs ={2, 5, 9};

    private int maxRetryTimes = 3;
}
