/*
 * Client side of the anti-addiction (real-name and play-time) rules. query posts a JSON request to
 * the FN_CGI_PREFIX /box/fcm endpoint on a new thread and hands the parsed reply to a
 * VerifyCallback. The static methods open the tips, form, confirm and ban activities over the game
 * activity. startCountTimer shows the ban dialog when the configured countdown runs out, and
 * isBanShow keeps that dialog from opening again.
 */
package com.fensatec.libbase;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddiction {
    final static String TAG = AntiAddiction.class.getSimpleName();
    /**
     * Number of HTTP tries per query, including the first.
     */
    final static int retryTimes = 3;

    /**
     * Set by the first showFcmBanDialog call. Nothing in this file resets it, so later calls
     * return early while it stays true.
     */
    public static boolean isBanShow = false;

    // 回调接口
    public interface VerifyCallback {
        /**
         * Called on the worker thread that query starts, not on the UI thread. result holds either
         * the server's JSON or ret -10000 with a msg.
         */
        public void verifyResult(JSONObject result);
    }

    public void query(JSONObject param, VerifyCallback callback) {
        Log.d(TAG, "query start");
        Thread t = new Thread(new Runnable() {
            public void run() {
                String urlCgi = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/box/fcm";
                // Up to three tries; the callback is called once on success, or once with ret
                // -10000 after the third try that got no usable answer.
                for (int i = 0; i < retryTimes; i++) {
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(urlCgi);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-type", "application/json");
                        conn.setRequestProperty("Cache-Control", "no-cache");
                        conn.setInstanceFollowRedirects(true);

                        // The base parameters are written into the caller's param object itself,
                        // so the caller sees them added. On a retry the same keys are written
                        // again.
                        Map<String, String> baseParamMap = FNMissions.createBaseParaMap();
                        for (Map.Entry<String, String> entry : baseParamMap.entrySet()) {
                            param.put(entry.getKey(), entry.getValue());
                        }

                        OutputStream os = conn.getOutputStream();
                        // The body is the whole param object as JSON text in UTF-8.
                        os.write(param.toString().getBytes("UTF-8"));
                        os.flush();

                        JSONObject result = new JSONObject();
                        String resultJsonStr;
                        StringBuffer sb = new StringBuffer();
                        String readLine;
                        BufferedReader responseReader;

                        // Only 200 counts as an answer. Any other status ends this try, and on the
                        // last try ret -10000 is reported to the callback.
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream in = conn.getInputStream();
                            // The response is read line by line with the platform default charset;
                            // line breaks are dropped when joining, which JSON parsing does not
                            // need.
                            responseReader = new BufferedReader(new InputStreamReader(in));
                            while ((readLine = responseReader.readLine()) != null) {
                                sb.append(readLine);
                            }
                            resultJsonStr = sb.toString();
                            Log.d(TAG, "result: " + resultJsonStr);
                            // A 200 body that is not valid JSON throws here. It is caught below
                            // and counts as a failed try, so the callback is only called for it on
                            // the last try, with ret -10000.
                            result = new JSONObject(resultJsonStr);
                            callback.verifyResult(result);
                            conn.disconnect();
                            break;
                        } else {
                            Log.d(TAG, "http request status code:"  + code);
                            if (i + 1 >= retryTimes) {
                                result.put("ret", -10000);
                                result.put("msg", "bad netwrok status!");
                                callback.verifyResult(result);
                                conn.disconnect();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        String msg = e.getMessage();
                        Log.d(TAG, String.valueOf(msg));
                        // The last try failed too: the caller hears of it as of a bad status.
                        if (i + 1 >= retryTimes) {
                            try {
                                callback.verifyResult(new JSONObject().put("ret", -10000).put("msg", "bad netwrok status!"));
                            } catch (JSONException ignored) {
                            }
                        }
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }

            }
        });
        // 启动线程
        t.start();
    }

    /**
     * Each show method needs FNContext to hold a game activity, since that activity starts the new
     * one.
     */
    public static void showFcmTipsDailog() {
        Log.d(TAG, "showFcmTipsDailog");
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmTipsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * Carries the checked name and id to FcmConfirmActivity as the extras "name" and "id".
     */
    public static void showConfirmDialog(String name, String id) {
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * Opens the real-name form; FcmActivity fills a non-empty name and id back into its inputs.
     */
    public static void showFcmDailog(String name, String id) {
        Log.d(TAG, "showFcmDailog");
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * Closes the open form through FcmActivity's static instance; when no form is open it only
     * logs.
     */
    public static void hideFcmDialog() {
        Log.d("AntiAddiction", "hideFcmDialog");
        FcmActivity.hide();
    }

    public static void showFcmBanDialog() {
        Log.d("AntiAddiction", "showFcmBanDialog");
        // While isBanShow is true, a later call from the countdown or from onAntiAddictBan returns
        // here instead of opening another ban dialog.
        if (isBanShow) {
            Log.d("AntiAddiction", "showFcmBanDialog isBanShow");
            return;
        }
        Log.d("AntiAddiction", "showFcmBanDialog 111");
        isBanShow = true;
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmBanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * 防沉迷逻辑
     */
    public static void startCountTimer() {
        Log.d(TAG, "startCountTimer:" + GameConf.cutdown);
        // cutdown is in seconds, and a negative value starts no timer. For example, 90 gives a
        // 90000 ms timer ticking each second, and zero finishes almost at once and shows the ban
        // dialog.
        if (GameConf.cutdown >= 0) {
            // Callers run on threads without a Looper (the mission runner, the verify thread), where
            // a CountDownTimer cannot be built (it needs the Looper of its thread): build it on the
            // main thread.
            FNContext.getInstance().getUiThreadHandler().post(() -> {
                // Each call builds a separate timer and cancels none. An earlier timer keeps
                // running, and its onFinish still calls showFcmBanDialog, where isBanShow stops a
                // second dialog.
                CountDownTimer countDownTimer = new CountDownTimer(GameConf.cutdown * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Logs the configured cutdown, not the time left, which is in
                        // millisUntilFinished.
                        Log.d(TAG, "onTick:" + GameConf.cutdown);
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "timer finished");
                        // 触底 ,弹窗
                        AntiAddiction.showFcmBanDialog();
                    }
                };
                // 开启定时器
                countDownTimer.start();
            });
        }
    }
}
