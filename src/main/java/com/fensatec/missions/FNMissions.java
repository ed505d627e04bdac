/*
 * Queues HTTP POST requests to a backend as mission objects and hands them to one runner built
 * over a shared blocking deque. Each add method builds an anonymous SendHttpRequestMission with a
 * path and five attempts, pushes it onto the deque (some at the head, most reports at the tail),
 * then calls runRunner, which starts the runner only once. When a mission's perform runs, it
 * starts from createBaseParaMap, lets onPrepareParam add its own fields, posts them form-encoded
 * with retries, and passes the outcome to onResult. Several onResult overrides write the parsed
 * reply into shared static state (user info, game config, flags here) and post callbacks to the UI
 * thread handler.
 */
package com.fensatec.missions;

import android.os.Build;
import android.util.Log;

import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNMsgCheck;
import com.fensatec.FNSdk;
import com.fensatec.conf.GameConf;
import com.fensatec.pay.FNRfm;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FNMissions {

    private static String Tag = FNMissions.class.getSimpleName();

    /**
     * Set before the account request is queued and not cleared anywhere in this class, so
     * addQueryAccountInfoMission enqueues at most one account request per process, whatever that
     * request's outcome.
     */
    public static boolean isAccountQueried = false;

    /**
     * Shared between every add method and the runner; LinkedBlockingDeque is thread-safe, so
     * missions can be added from any thread while the runner holds the same deque.
     */
    static BlockingDeque<IMission> queue = new LinkedBlockingDeque<IMission>();

    /**
     * Built over queue when the class loads, but only started by runRunner.
     */
    static FNMissionRunner runner = new FNMissionRunner(queue);

    /**
     * Read and set only inside the synchronized runRunner; flipped to true before start so any
     * later call returns early and the runner is started once.
     */
    static boolean isRunnerRuned = false;

    /**
     * Read when a mission prepares its parameters, not when it is queued; if it is still null
     * then, encodePostParam drops the xg_token entry.
     */
    public static String xgToken;

    /**
     * Filled from the account reply's is_reported_openid field.
     */
    public static boolean isReportOpenid;

    /**
     * Set true only inside a successful account reply, after the privacy flag and before the
     * adjust_info object is read.
     */
    public static boolean isAccountRequestFinished = false;

    public static int loginType = 0;

    /**
     * Synchronized on the class so two threads adding missions at once cannot both see false and
     * start the runner twice.
     */
    static synchronized void runRunner() {
        if (isRunnerRuned) return;
        isRunnerRuned = true;
        runner.start();
    }

    public static void addToQueue(IMission mission) {
        Log.d(Tag, "add mission");
        // Pushed to the head of the deque, the same end used by the login, account and red packet
        // requests, rather than the tail used by most reports.
        queue.addFirst(mission);
        runRunner();
    }

    /**
     * The openid, zid, rid and isgs arguments only appear in the log; the request itself sends the
     * stored FnUid and the xgToken current when the mission prepares.
     */
    public static void addPlayerUIDReportMission(final String openid, final int zid, final int rid, final boolean isgs) {
        Log.d(Tag, "addPlayerUIDReportMission:{openid:" + openid + ",zondid:" + zid + ",rid:" + rid + ",isgs" + isgs + "}");
        FNMissions.queue.addFirst(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "openId");
                paraMap.put("type", "1");
                paraMap.put("sub_type", "3");
                // createBaseParaMap already puts open_id with the same FnUid, so this put
                // overwrites it with the same value.
                paraMap.put("open_id", FNUserinfo.getInstance().FnUid);
                paraMap.put("xg_token", xgToken);
                Log.d("FNMission", "run PlayerUIDReportMission");
            }
        });
        runRunner();
    }

    /**
     * Makes the load-time report one-shot: the first call wins and durations passed to later calls
     * are ignored.
     */
    private static boolean isDurationReported = false;

    public static void addAppLoadTimeReportMission(final long duration) {
        if (isDurationReported) return;
        isDurationReported = true;
        // Queued at the tail, behind any missions already waiting.
        FNMissions.queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "loadtime");
                paraMap.put("type", "15");
                paraMap.put("sub_type", "1");
                paraMap.put("value", String.valueOf(duration));
                Log.d(Tag, "run AppLoadTimeReportMission:" + duration);
            }
        });
        runRunner();
    }

    /**
     * Sends fixed login and role fields plus every key of json to the given uri; json keys are
     * copied after the fixed fields, so a json key such as login_type or gamePlatform overrides
     * the value set above it.
     */
    public static void reportActivityBehavior(final JSONObject json, String uri) {
        FNMissions.queue.addLast(new SendHttpRequestMission(uri, 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("login_type", String.valueOf(FNUserinfo.getInstance().LoginType));
                // Seconds since the epoch by integer division; a clock reading of 12,345 ms would
                // send "12".
                paraMap.put("event_time", String.valueOf((new Date().getTime() / 1000)));
                // Read from role info at prepare time, so a role change between queuing and
                // sending changes what is sent.
                paraMap.put("is_gs", FNUserinfo.getRoleinfo().IsGs?"1":"0");
                paraMap.put("gamePlatform", "APP");
                Iterator<String> headerkeys = json.keys();
                // The try wraps the whole loop, so if getString throws, keys copied before that
                // point stay and later ones are skipped.
                try {
                    while (headerkeys.hasNext()) {
                        String key = headerkeys.next();
                        String val = json.getString(key);
                        paraMap.put(key, val);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        runRunner();
    }

    public static void addEventReportGameTime(final long duration) {
        FNMissions.queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // The cast binds before the division, so the long is narrowed to int first and
                // then divided; 90,500 ms gives 90, while a duration above Integer.MAX_VALUE ms
                // wraps in the cast before dividing.
                int t = (int) duration / 1000;
                paraMap.put("report_type", "duration");
                paraMap.put("type", "1");
                paraMap.put("sub_type", "12");
                paraMap.put("value", String.valueOf(t));
                Log.d(Tag, "run addEventReportGameTime:" + duration);
                // The online-time broadcast fires while parameters are prepared, so it happens
                // before the request is sent and whatever the request's outcome.
                FNLifecycleBroadcast.getInstance().onReportOnlineTime(t);
            }
        });
        runRunner();
    }

    public static void addPlayerLevelReportMission(final int level) {
        FNMissions.queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("type", "16");
                paraMap.put("sub_type", "1");
                // The level travels in the extra field as decimal text, for example 12 becomes
                // "12".
                paraMap.put("extra", String.valueOf(level));
                Log.d(Tag, "run PlayerLevelReportMission");
            }
        });
        runRunner();
    }

    public static void addEventReportMission(final String subType) {
        FNMissions.queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "analytics");
                paraMap.put("type", "10");
                // Both flags are read from user info at prepare time: extra from IsReportedOpenid
                // and uuid from IsNewDevice, each sent as "1" or "0".
                paraMap.put("extra", FNUserinfo.getInstance().IsReportedOpenid?"1":"0");
                paraMap.put("uuid", FNUserinfo.getInstance().IsNewDevice?"1":"0");
                // The caller's subType is passed through unchanged as the sub_type value.
                paraMap.put("sub_type", subType);
                Log.d(Tag, "run EventReportMission:" + subType);
            }
        });
        runRunner();
    }

    public static void addAdVideoButtonShowReportMission(final String scene) {
        FNMissions.queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                // A null scene leaves this entry null, and encodePostParam then drops it from the
                // body.
                paraMap.put("video_sence", scene);
                paraMap.put("type", "5");
                paraMap.put("sub_type", "6");
                Log.d(Tag, "run AdVideoButtonShowReportMission");
            }
        });
        runRunner();
    }

    /**
     * Reports the start of an ad video play with the scene and the ad id in extra.
     */
    public static void addAdVideoPlayStartReportMission(final String scene, final String advId) {
        FNMissions.queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("video_sence", scene);
                paraMap.put("type", "2");
                paraMap.put("sub_type", "4");
                paraMap.put("extra", advId);
                Log.d(Tag, "run AdVideoPlayStartReportMission");
            }
        });
        runRunner();
    }

    /**
     * Same fields as the play-start report except sub_type, which is 6 here against 4 there.
     */
    public static void addAdVideoPlayCompleteReportMission(final String scene, final String advId) {
        FNMissions.queue.addLast(new SendHttpRequestMission("/stats_sdk_new", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("report_type", "normal");
                paraMap.put("video_sence", scene);
                paraMap.put("type", "2");
                paraMap.put("sub_type", "6");
                paraMap.put("extra", advId);
                Log.d(Tag, "run AdVideoPlayCompleteReportMission");
            }
        });
        runRunner();
    }

    public static void addInstantPushMission(final JSONObject json) {
        // Copies every json key into the parameters and adds xg_token; queued at the tail.
        FNMissions.queue.addLast(new SendHttpRequestMission("/app/push/fire", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Iterator<String> headerkeys = json.keys();
                try {
                    while (headerkeys.hasNext()) {
                        String key = headerkeys.next();
                        String val = json.getString(key);
                        paraMap.put(key, val);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Put after the json keys, so it overrides any xg_token carried in json.
                paraMap.put("xg_token", xgToken);
                Log.d(Tag, "run addPushMission");
            }
        });
        runRunner();
    }

    public static void addDelayPushMission(final String toOpenid, final String templateId, final JSONObject params, final int delay) {
        FNMissions.queue.addLast(new SendHttpRequestMission("/app/push/report", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("openid", toOpenid);
                paraMap.put("template_id", templateId);
                // params is sent as its compact JSON text in a single form field, so the server
                // receives it as one string.
                paraMap.put("params", params.toString());
                // Concatenation with an empty string turns delay into decimal text, for example 30
                // becomes "30".
                paraMap.put("delay", "" + delay);
                paraMap.put("xg_token", xgToken);
                Log.d("FNMission", "run addPushMission");
            }
        });
        runRunner();
    }

    /**
     * Sends the error code and get type to the pay-fail path; the reply is only logged and nothing
     * is reported back to the caller.
     */
    public static void addPayFailReportMissioin(final int errCode, final int getType) {
        Log.d(Tag, "addPayFailReportMissioin run addPayFailReportMissioin");
        FNMissions.queue.addLast(new SendHttpRequestMission("/app/payfail", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("errCode", errCode + "");
                paraMap.put("getType", getType + "");
                Log.d("[FN][HTTP]pay_fail ", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]payfail", responseText);
                    } catch (Throwable t) {
                        Log.d("FNMission", t.getMessage(), t);
                    }
                }
            }
        });

        runRunner();
    }

    /**
     * Posts the caller's params plus xg_token and login_type to the login path at the head of the
     * deque. On ret 0 it fills FNUserinfo and GameConf.isRealNamed and, for a new user, fires the
     * registration broadcast; the handler then gets a code on the UI thread: 0 on success, -1000
     * when the server's ret is nonzero, -1001 when parsing or applying fails, -1002 when no
     * attempt got status 200.
     */
    public static void addLoginMission(final int loginType, final Map<String, String> params,
                                       final FNLoginHandler handler) {
        Log.d(Tag, "addLoginMission run addLoginMission:" + queue.size());
        FNMissions.queue.addFirst(new SendHttpRequestMission("/app/login", 5) {

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // Caller params go in after the base map, so they override base keys of the same
                // name; xg_token and login_type are put after them and override any the caller
                // supplied.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    paraMap.put(entry.getKey(), entry.getValue());
                }
                paraMap.put("xg_token", xgToken);
                paraMap.put("login_type", "" + loginType);
                // The keys only: the values carry the account token.
                Log.d("[FN][HTTP]login ", paraMap.keySet().toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                int iRet = 0;
                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]login", responseText);
                        // A reply that is not a JSON object throws here and ends in the catch with
                        // -1001.
                        JSONObject json = new JSONObject(responseText);
                        int ret = json.getInt("ret");
                        if (ret == 0) {
                            JSONObject jsonInfo = json.getJSONObject("data");
                            // Each get call throws if its key is missing; because all these reads
                            // come before initUserInfo, a missing key among them leaves user info
                            // as it was and yields -1001.
                            String fnDeviceId = jsonInfo.getString("fn_deviceid");
                            String fnUid = jsonInfo.getString("fn_uid");
                            String nick = jsonInfo.getString("nickname");
                            String avatar = jsonInfo.getString("headimgurl");
                            String channelId = jsonInfo.getString("channel_id");
                            String platDeviceId = jsonInfo.getString("plat_deviceid");
                            String platId = jsonInfo.getString("plat_id");
                            String openid = jsonInfo.getString("openid");
                            String unionId = jsonInfo.getString("union_id");
                            String miniOpenid = jsonInfo.getString("mini_openid");
                            // This local shadows the method's loginType parameter, so the value
                            // stored in user info is the server's, not the one that was sent.
                            int loginType = jsonInfo.getInt("login_type");
                            long loginAt = jsonInfo.getLong("login_at");
                            // The value passed on as isReportedOpenid is read from the is_new key.
                            boolean isReportedOpenid = jsonInfo.getBoolean("is_new");
                            // Set before initUserInfo, so it is already updated even if that call
                            // then throws.
                            GameConf.isRealNamed = jsonInfo.getBoolean("is_real_named");
                            FNUserinfo.getInstance().initUserInfo(fnDeviceId, fnUid, nick, avatar, channelId, platDeviceId
                                    , platId, openid, unionId, miniOpenid, loginType, loginAt, isReportedOpenid);
                            // Read only after initUserInfo, so a missing is_new_user key leaves
                            // user info stored yet still sends -1001 to the handler.
                            if (jsonInfo.getBoolean("is_new_user")) {
                                FNLifecycleBroadcast.getInstance().onRegistration();
                            }
                        } else {
                            iRet = -1000;
                        }
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage(), t);
                        iRet = -1001;
                    }
                } else {
                    iRet = -1002;
                }

                // The result is posted to the UI thread handler, so onLoginResult runs there
                // rather than on the thread that performed the request; the message argument is
                // always empty.
                if (handler != null) {
                    // iRet is reassigned above, so the inner class needs this final copy to
                    // capture it.
                    final int finalIRet = iRet;
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            handler.onLoginResult(finalIRet, "");
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addLoginMission queue length:" + queue.size());
        runRunner();
    }


    /**
     * Fetches red packet info for the given zone open time. Red packet requests share one pattern:
     * head of the deque, one or two fields, and the raw reply handed unparsed, with the success
     * flag, to handler.onResponse on the UI thread.
     */
    public static void addRedPacketInfoMission(final long zoneOpenTime, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketInfoMission:" + queue.size());
        FNMissions.queue.addFirst(new SendHttpRequestMission("/redenvelop/info", 5) {

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // 以本次登录成功的区服开服日期为准
                paraMap.put("zone_open_time", String.valueOf(zoneOpenTime));
                Log.d("[FN][HTTP]packetInfo", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText) {
                super.onResult(isSuccess, responseText);
                // String.valueOf turns a null reply into the text "null", so the log call always
                // gets a message.
                Log.d("[FN][HTTP]redPacketInfo", String.valueOf(responseText));
                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // A JSONException thrown by the handler is caught and printed here on
                            // the UI thread and does not reach the mission.
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketInfoMission queue length:" + queue.size());
        runRunner();
    }

    // 领取红包任务奖励
    public static void addRedPacketGetTaskRewardMission(final String id, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketGetTaskRewardMission:" + queue.size());
        // Sends only task_id beyond the base fields; the reply goes to the handler unparsed.
        FNMissions.queue.addFirst(new SendHttpRequestMission("/redenvelop/collect", 5) {

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("task_id", id);
                Log.d("[FN][HTTP]redPacketGet", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketGet", String.valueOf(responseText));
                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketGetTaskRewardMission queue length:" + queue.size());
        runRunner();
    }

    // 绑定微信账号
    public static void addRedPacketBindWXMission(final String code, final String id, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketBindWXMission:" + queue.size());
        FNMissions.queue.addFirst(new SendHttpRequestMission("/app/bind", 5) {

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // The auth code and id are sent as given; a null value is dropped from the body by
                // encodePostParam.
                paraMap.put("auth_code", code);
                paraMap.put("id", id);
                Log.d("[FN][HTTP]BindWX", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]redPacketBind", String.valueOf(responseText));
                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketBindWXMission queue length:" + queue.size());
        runRunner();
    }

    // 角色升级日志
    public static void addRedPacketLevelUpMission(final String id, final String level, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketLevelUpMission:" + queue.size());
        FNMissions.queue.addFirst(new SendHttpRequestMission("/levelup", 5) {

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // This role_id overrides the role_id that createBaseParaMap takes from the current
                // role info.
                paraMap.put("role_id", id);
                paraMap.put("level", level);
                Log.d("[FN][HTTP]login ", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetLevel", String.valueOf(responseText));
                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });

        Log.d(Tag, "addRedPacketLevelUpMission queue length:" + queue.size());
        runRunner();
    }

    // 测试充值
    public static void addRedPacketPayReportMission(final String amount, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPacketLevelUpMission:" + queue.size());
        // Sends the amount string unchanged to the test payment path; the handler gets the raw
        // reply on the UI thread.
        FNMissions.queue.addFirst(new SendHttpRequestMission("/redenvelop/test/payment", 5) {

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("amount", amount);
                Log.d("[FN][HTTP]packetPay", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetPay", String.valueOf(responseText));
                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        Log.d(Tag, "addRedPacketLevelUpMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Runs at most once because of isAccountQueried. On ret 0 it stores device id, token and
     * new-device flag in FNUserinfo, sets isReportOpenid, hands the data object to
     * GameConf.initConf, logs event 0, sets FNContext.isReadPrivacy, fires the lifecycle
     * broadcasts, marks isAccountRequestFinished and, for a new device, fires device activation.
     * The listener is called directly on the performing thread, not posted to the UI thread.
     */
    public static void addQueryAccountInfoMission(final FNRequestFinishedListener handler) {
        Log.d(Tag, "addQueryAccountInfoMission run QueryAccountInfoMission");
        if (isAccountQueried) {
            Log.d(Tag, "addQueryAccountInfoMission run QueryAccountInfoMission isAccountQueried");
            return;
        }
        isAccountQueried = true;

        FNMissions.queue.addFirst(new SendHttpRequestMission("/app/account", 5) {

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // Nothing is added: the request carries only the base parameters.
                Log.d("[FN][HTTP]ACCOUNT ", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText) {
                super.onResult(isSuccess, responseText);
                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]ACCOUNT RESP", responseText);
                        JSONObject json = new JSONObject(responseText);
                        int ret = json.getInt("ret");
                        // A nonzero ret applies nothing yet still reports true to the listener,
                        // since only HTTP failure or an exception clears isSuccess.
                        if (ret == 0) {
                            JSONObject jsonInfo = json.getJSONObject("data");
                            boolean isNewDevice = jsonInfo.getBoolean("is_new");
                            String fnDeviceId = jsonInfo.getString("fn_device_id");
                            String fnToken = jsonInfo.getString("account_token");

                            // The token stored here is what createBaseParaMap sends as
                            // account_token in each request built after this point.
                            FNUserinfo.getInstance().initDeviceinfo(fnDeviceId, fnToken, isNewDevice);
                            FNMissions.isReportOpenid = jsonInfo.getBoolean("is_reported_openid");
                            // The whole data object goes to the game config, so config keys live
                            // in this same reply.
                            GameConf.initConf(jsonInfo);
                            FNSdk.onLogEvent(0);

                            FNContext.isReadPrivacy = jsonInfo.getBoolean("is_read_privacy");
                            FNLifecycleBroadcast.getInstance().onAntiAddictCountDown();
                            // Set before adjust_info is read; if that key is missing, the catch
                            // turns isSuccess false while this flag stays true and
                            // onAccountRequestFinished is not fired.
                            isAccountRequestFinished = true;
                            JSONObject adjustInfo = jsonInfo.getJSONObject("adjust_info");
                            // 设置ADJUST推广归因
                            FNAdjustInfo.initToken(adjustInfo);

                            FNLifecycleBroadcast.getInstance().onAccountRequestFinished();

                            // Device activation fires only after the account-finished broadcast,
                            // and only when the reply marks the device as new.
                            if (isNewDevice) {
                                FNLifecycleBroadcast.getInstance().onDeviceActive();
                            }
                        }
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage(), t);
                        // Any failure while parsing or applying the reply reaches the listener as
                        // false.
                        isSuccess = false;
                    }
                }
                if (handler != null) {
                    // Called synchronously on the thread that ran perform, unlike the UI-thread
                    // posts used by login and the red packet requests.
                    handler.onRequestFinished(isSuccess);
                }
            }

        });
        runRunner();
    }

    // 红包提现信息
    public static void addRedPackCashOutMission(final String amount, final String roleId, final FNResponseHandler handler) {
        Log.d(Tag, "addRedPackCashOutMission:" + queue.size());
        // Sends the amount and roleId for a red packet withdrawal at the head of the deque; the
        // reply goes to the handler unparsed.
        FNMissions.queue.addFirst(new SendHttpRequestMission("/redenvelop/withdraw", 5) {

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("amount", amount);
                paraMap.put("roleId", roleId);
                Log.d("[FN][HTTP]packetCashOut", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d("[FN][HTTP]packetCashOut", String.valueOf(responseText));
                if (handler != null) {
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                handler.onResponse(isSuccess, responseText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        Log.d(Tag, "addRedPacketInfoMission queue length:" + queue.size());
        runRunner();
    }

    /**
     * Copies the json keys into the parameters, queues at the tail, and on ret 0 passes the data
     * array to FNRfm.rfmHandler, or an empty array for a nonzero ret; an HTTP failure calls
     * nothing.
     */
    public static void addRfmListMission(final JSONObject json) {
        Log.d(Tag, "addRfmListMission run addRfmListMission");
        FNMissions.queue.addLast(new SendHttpRequestMission("/rfm/list", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // Logged before the json keys are copied, so this shows only the base parameters.
                Log.d("addRfmListMission", paraMap.toString());
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // The try sits inside the loop, so one failing key is skipped and the loop
                    // goes on, unlike the whole-loop try in reportActivityBehavior;
                    // get(key).toString() also turns numbers and nested objects into text.
                    try {
                        paraMap.put(key, json.get(key).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(Tag, "run QueryAccountInfoMission");
                }
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]RFM", responseText);
                        JSONObject json = new JSONObject(responseText);
                        int ret = json.getInt("ret");
                        if (ret == 0) {
                            // A reply with ret 0 but no data array throws into the catch below,
                            // and the handler is not called.
                            JSONArray jsonInfo = json.getJSONArray("data");
                            FNRfm.rfmHandler.onResponse(ret, jsonInfo);
                        } else {
                            FNRfm.rfmHandler.onResponse(ret, new JSONArray());
                        }
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage() + t);
                    }

                }
            }
        });
        runRunner();
    }


    /**
     * Copies the json keys into the parameters and reports to callback on the UI thread: 0 on
     * success, the server's own nonzero ret, -1000 when the reply cannot be parsed, -1002 when no
     * attempt got status 200.
     */
    public static void getVerifyCodeMission(final JSONObject json, final FNLoginHandler callback) {
        Log.d(Tag, "run getVerifyCodeMission");

        FNMissions.queue.addLast(new SendHttpRequestMission("/app/vcode", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.d("getVerifyCodeMission", paraMap.toString());
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        paraMap.put(key, json.get(key).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(Tag, "run getVerifyCodeMission");
                }
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText) {
                super.onResult(isSuccess, responseText);
                // -1002 means no attempt got HTTP 200, as for login.
                int iRet = isSuccess ? 0 : -1002;
                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]VCode", responseText);
                        JSONObject json = new JSONObject(responseText);
                        int ret = json.getInt("ret");
                        // A ret of 0 leaves iRet at 0; any other ret is passed to the callback as
                        // it came.
                        if (ret != 0) {
                            iRet = ret;
                        }
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage());
                        // Here -1000 means an unparsable reply, while in addLoginMission -1000
                        // means a nonzero server ret.
                        iRet = -1000;
                    }
                }
                if (callback != null) {
                    final int finalIRet = iRet;
                    FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onLoginResult(finalIRet, "");
                        }
                    });
                }
            }
        });
        runRunner();
    }



    public static void addMsgCheckMission(final String content) {
        Log.d(Tag, "addMsgCheckMission run addMsgCheckMission");
        // Sends content for checking at the head of the deque; on HTTP 200
        // FNMsgCheck.msgCheckHandler gets the ret and the original content when ret is 0, or an
        // empty string otherwise, on the performing thread, and an HTTP failure calls nothing.
        FNMissions.queue.addFirst(new SendHttpRequestMission("/app/msgSecCheck", 5) {

            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("content", content);
                Log.d("addMsgCheckMission", paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText) {
                super.onResult(isSuccess, responseText);
                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]RFM", responseText);
                        JSONObject json = new JSONObject(responseText);
                        int ret = json.getInt("ret");

                        // Passing the content back only on ret 0 means a rejected message reaches
                        // the handler as empty text.
                        FNMsgCheck.msgCheckHandler.onResponse(ret, ret == 0 ? content : "");

                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage() + t);
                    }
                }
            }
        });
        runRunner();
    }


    public static void addReadPrivacyMission() {
        Log.d(Tag, "run addReadPrivacyMission");
        // Sends only the base parameters to the privacy-read path at the head of the deque; the
        // reply is logged and not parsed.
        FNMissions.queue.addFirst(new SendHttpRequestMission("/app/v1/privacy_read", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.d("addReadPrivacyMission", paraMap.toString());

            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                if (isSuccess) {
                    try {
                        Log.d("[FN][HTTP]PrivacyRead", responseText);
                    } catch (Throwable t) {
                        Log.d(Tag, t.getMessage() + t);
                    }

                }
            }
        });
        runRunner();
    }


    /**
     * Subclasses supply onPrepareParam and may override onResult; perform does the network work on
     * the calling thread and returns whether some attempt got status 200.
     */
    public static abstract class SendHttpRequestMission implements IMission {

        private String urlString;

        private int maxRetryTimes;

        public SendHttpRequestMission(String path, int maxRetryTimes) {
            super();
            // The URL is fixed at construction from the FN_CGI_PREFIX metadata, then /box, then
            // the path; for a prefix P and path /app/login it is P/box/app/login.
            this.urlString = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/box" + path;
            this.maxRetryTimes = maxRetryTimes;
        }

        @Override
        public boolean perform() {

            // The base map is built when perform runs, so it carries the user and role info
            // current then, not when the mission was queued.
            Map<String, String> map = createBaseParaMap();
            onPrepareParam(map);
            // The keys only: the values carry the account token.
            Log.d("[FN][HTTP]", map.keySet().toString());

            Log.d("[FN][HTTP]", "post -> " + this.urlString);
            HttpURLConnection conn;
            URL url = null;

            boolean isSuccess = false;

            String responseText = null;

            // Up to maxRetryTimes attempts, with no pause between them. A fresh connection is
            // opened each time, and let go of when the attempt ends.
            for (int i = 0; i < maxRetryTimes; i++) {
                // Reset on each attempt so that, if openConnection throws, finally sees null and
                // does not touch the previous attempt's connection.
                conn = null;
                try {
                    url = new URL(this.urlString);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST"); // 默认算GET
                    // Attempt i uses ConnectionTimeoutConfigs[i] seconds for both connect and
                    // read, and 5 seconds once i passes the table; with five attempts that is 2,
                    // 3, 4, 5, then 5 seconds.
                    if(i >= ConnectionTimeoutConfigs.length){
                        conn.setConnectTimeout(5 * 1000); // 连接超时
                    } else{
                        conn.setConnectTimeout(ConnectionTimeoutConfigs[i] * 1000); // 连接超时
                    }
                    if(i >= ConnectionTimeoutConfigs.length){
                        conn.setReadTimeout(5000); // 读取超时
                    } else{
                        conn.setReadTimeout(1000 * ConnectionTimeoutConfigs[i]); // 读取超时
                    }

                    conn.setDoInput(true); // 取得输入流，并使用Post方式
                    conn.setDoOutput(true); // 取得输入流，并使用Post方式
                    conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Cache-Control", "no-cache");
                    conn.setInstanceFollowRedirects(true);

                    // The body is the form-encoded map; writing it opens the connection, so a
                    // connect timeout surfaces here as an exception.
                    OutputStream os = conn.getOutputStream();
                    os.write(this.encodePostParam(map));
                    os.flush();

                    StringBuffer s = new StringBuffer();
                    InputStream in;
                    BufferedReader br;
                    String line;

                    // Only status 200 counts as success; any other code, after redirects are
                    // followed, reads no body and leads to the next attempt.
                    int statusCode = conn.getResponseCode();

                    if (statusCode == 200) {
                        in = conn.getInputStream();
                        br = new BufferedReader(new InputStreamReader(in));

                        // readLine drops the line breaks, so a multi-line reply is joined without
                        // them.
                        while ((line = br.readLine()) != null) {
                            s.append(line);
                        }

                        isSuccess = true;
                        responseText = s.toString();
                        Log.d("[FN][HTTP][Response]", "received: " + responseText);
                    }

                    Log.d("[FN][HTTP]", "http request status code: " + statusCode);
                    // finally disconnects again on every path, including when the write or the
                    // read throws.
                    conn.disconnect();
                    if (statusCode == 200) {
                        break;
                    }
                } catch (Exception e) {
                    // A timeout, network error or encoding failure is logged and the loop moves on
                    // to the next attempt at once.
                    Log.d("[FN][HTTP]", e.getMessage(), e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            // Called on the same thread after the last attempt; responseText stays null unless
            // some attempt got status 200.
            this.onResult(isSuccess, responseText);
            return isSuccess;
        }

        protected abstract void onPrepareParam(Map<String, String> paraMap);

        protected void onResult(boolean isSuccess, String responseText) {
            Log.d("[FN][HTTP]", "isSuccess:" + isSuccess + " responseText:" + responseText);
        }

        /**
         * Builds the form body: entries whose key or value is null are skipped, each key and value
         * is UTF-8 URL-encoded, and pairs are joined by &. For a=1 2 and b=null the body is a=1+2.
         * Pair order follows HashMap iteration, which is unspecified.
         */
        private byte[] encodePostParam(Map<String, String> paraMap) {
            byte[] ret;
            try {
                String postParam;

                StringBuilder sb = new StringBuilder();
                Iterator<String> it = paraMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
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

                    sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
                            .append(URLEncoder.encode(value, "UTF-8"));
                }

                postParam = sb.toString();
                Log.d("[FN][HTTP]", "post params: " + paraMap.keySet());
                ret = postParam.getBytes("UTF-8");
            } catch (Throwable t) {
                // Wrapping any failure sends it to perform's catch, which counts it as a failed
                // attempt.
                throw new RuntimeException(t);
            }
            return ret;
        }
        /**
         * Seconds per attempt, indexed by attempt number; attempts past the end of this table fall
         * back to 5 seconds.
         */
        private static final int[] ConnectionTimeoutConfigs = new int[]{2,3,4,5};
    }

    /**
     * Collects the fields shared by every request: app metadata, device and ad identifiers, build
     * info, user ids and account token, role info and game config flags, read fresh on each call.
     * A value that is null here is dropped by encodePostParam rather than sent.
     */
    public static Map<String, String> createBaseParaMap() {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("package_id", FNUtils.getPackageName());
        paraMap.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
        // appid and project_id are both filled from the FN_APP_ID metadata entry.
        paraMap.put("project_id", FNUtils.getApplicationMetaData("FN_APP_ID"));
        paraMap.put("qq_appid", FNUtils.getApplicationMetaData("FN_QQ_APP_ID"));
        paraMap.put("version", FNUtils.getAppVersionName());
        paraMap.put("XG_V2_ACCESS_ID", FNUtils.getApplicationMetaData("XG_V2_ACCESS_ID"));
        // Both XG keys are read from the same XG_V2_ACCESS_ID metadata entry.
        paraMap.put("XG_ACCESS_KEY", FNUtils.getApplicationMetaData("XG_V2_ACCESS_ID"));
        paraMap.put("XG_VIVO_APPID", FNUtils.getApplicationMetaData("XG_VIVO_APPID"));
        paraMap.put("XG_VIVO_APPKEY", FNUtils.getApplicationMetaData("XG_VIVO_APPKEY"));
        paraMap.put("sdkVersion", FNUtils.getApplicationMetaData("FN_VERSION"));
        paraMap.put("ads", FNUtils.getApplicationMetaData("FN_CHANNEL_ID"));
        paraMap.put("oaid", FNContext.oaid);
        paraMap.put("vaid", FNContext.vaid);
        paraMap.put("aaid", FNContext.aaid);
        paraMap.put("cnAdid", FNContext.cnAdid);
        paraMap.put("guid", FNContext.guid);
        paraMap.put("drmid", FNContext.drmid);
        paraMap.put("emulator", FNContext.is_emulator ? "1" : "0");
        paraMap.put("networkType", FNUtils.getNetworkType());
        paraMap.put("model", android.os.Build.MODEL);
        paraMap.put("brand", android.os.Build.BRAND);
        paraMap.put("manufacturer", android.os.Build.MANUFACTURER);
        paraMap.put("os", android.os.Build.VERSION.RELEASE);

        paraMap.put("device","android");
        paraMap.put("channel","android");
        paraMap.put("_openid", FNUserinfo.getInstance().Openid);
        paraMap.put("_union_id", FNUserinfo.getInstance().UnionId);
        paraMap.put("_mini_open_id", FNUserinfo.getInstance().MiniOpenid);
        paraMap.put("gamePlatform", "APP");
        // open_id and fn_uid carry the same FnUid value.
        paraMap.put("open_id", FNUserinfo.getInstance().FnUid);
        paraMap.put("fn_uid", FNUserinfo.getInstance().FnUid);
        paraMap.put("fn_device_id_v1", FNUserinfo.getInstance().FnDeviceId);
        paraMap.put("adjust_id", FNAdjustInfo.adjustId);
        paraMap.put("adjust_token", FNUtils.getApplicationMetaData("FN_ADJUST_TOKEN"));
        paraMap.put("account_token", FNUserinfo.getInstance().Token);
        // Joining with an empty string yields text even for a null reference, so these role keys
        // are always sent, as "null" in that case.
        paraMap.put("zone_id", FNUserinfo.getRoleinfo().ZoneId + "");
        paraMap.put("role_id", FNUserinfo.getRoleinfo().RoleId + "");
        paraMap.put("srole_id", FNUserinfo.getRoleinfo().RoleIdStr);
        paraMap.put("cp_uid", FNUserinfo.getRoleinfo().Uid);
        paraMap.put("zone_open_at", FNUserinfo.getRoleinfo().OpenZoneTime + "");
        paraMap.put("lvl", FNUserinfo.getRoleinfo().Level + "");
        // Sent as the enum's ordinal position, so reordering that enum's constants changes the
        // value the server receives.
        paraMap.put("fcm_minor", GameConf.minorLevel.ordinal() + "");
        paraMap.put("fcm_switch", GameConf.fcmStich + "");
        paraMap.put("is_realnamed", GameConf.isRealNamed ? "1" : "0");
        paraMap.put("need_realnamed", GameConf.needRealName ? "1" : "0");
        return paraMap;
    }


    /**
     * perform returns whether the work succeeded; SendHttpRequestMission returns true only after
     * some attempt got HTTP 200.
     */
    public interface IMission {
        boolean perform();
    }
}
