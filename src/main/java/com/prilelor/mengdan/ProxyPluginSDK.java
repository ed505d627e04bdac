/*
 * Adapts the JyslSDK and Dc framework calls to the FNSdk channel: initialization, login with
 * server-side token verification, payment, role event reporting and activity lifecycle forwarding.
 * initSDK stores the activity and starts DcInit, and initChannelSDK reports init success. login
 * hands the FN token to loginVerifyToken, which posts it to the auth endpoint and, on success,
 * fills the static user fields in PrileLorConfig. pay needs those fields set; it fetches an order
 * ID from the server and then calls SdkPay. Outcomes go to the JyslSDK result callback as numeric
 * codes: 1 init, 7 after a login failure, 9 payment success, 11 payment cancel or failure.
 */
package com.prilelor.mengdan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obnetia.framework.DcInit;
import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.funHttp.httputil.BaseJsonResponse;
import com.obnetia.framework.funHttp.httputil.DcHttp;
import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.framework.httpcontroller.PartnerController;
import com.obnetia.framework.plugin.DcPublicPlugin;
import com.obnetia.framework.util.DcDeviceUtil;
import com.obnetia.framework.util.DcLogUtil;
import com.obnetia.framework.util.DcToast;
import com.obnetia.framework.util.PlatformConfig;
import com.obnetia.framework.util.StringUtil;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.mengdan.plugin.ProxyPayPlugin;
import com.fensatec.FNAppUpdate;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNSdk;
import com.fensatec.libRedpacket.RedPacketManager;
import com.fensatec.libWordMiniGame.WordMiniGameManager;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyPluginSDK {

    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile ProxyPluginSDK instance;
    private final String TAG = "9130-mengdan";
    /**
     * Null until initSDK runs; pay passes it on to the order request.
     */
    private Activity mActivity;

    /**
     * Both stay empty until a token verification succeeds; they feed the login-failure payload
     * and, for mUid, the role reports.
     */
    private String mUid = "";
    private String mAccount = "";

    private ProxyPluginSDK() {

    }

    public static ProxyPluginSDK getInstance() {
        if (instance == null) {
            synchronized (ProxyPluginSDK.class) {
                if (instance == null) {
                    instance = new ProxyPluginSDK();
                }
            }
        }
        return instance;
    }

    // =====渠道实现部分开始=======================================================================================================================
    /**
     * SDK初始化；
     */
    public void initSDK() {
        DcLogUtil.d(TAG,"initChannelSDK====================================================");
        DcLogUtil.d(TAG,"init start");

        // Captured here because pay relies on this field rather than asking JyslSDK again.
        mActivity = JyslSDK.getInstance().getActivity();
        DcInit.getInstance().beginInit();
    }

    /**
     * 渠道初始化;
     */
    public void initChannelSDK() {
        DcLogUtil.d("9130", "初始化成功");

        // The init flag is set before the callback so a handler that checks it already sees true.
        PrileLorConfig.getInstance().setIsInit(true);
        JSONObject initSuccessInfo = new JSONObject();
        try {
            initSuccessInfo.put("game_id", PrileLorConfig.JYSL_GAMEID);
            initSuccessInfo.put("partner_id", PrileLorConfig.JYSL_PARTNERID);
            initSuccessInfo.put("channel_id", PrileLorConfig.JYSL_CHANNEL_ID);
            initSuccessInfo.put("game_pkg", PlatformConfig.getInstance().getData("JYSL_GAME_PKG",""));

            // If building the JSON throws, this callback is skipped, but the update check below
            // still runs.
            JyslSDK.getInstance().getResultCallback().onResult(1, initSuccessInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FNAppUpdate.CheckUpdate(DcDeviceUtil.getVersionCode());

    }

    /**
     * 渠道SDK登录;
     */
    public void login() {
        DcLogUtil.d(TAG, "MD开始登录");

        FNSdk.Login(new FNLoginNotifier() {

            @Override
            public void onSuccess(FNLoginUserinfo user) {
                DcLogUtil.d(TAG, "登录回调---登录成功！！！");
                // The TreeMap sends the parameters ordered by key: appid, fn_uid, mt_key.
                SortedMap<String, String> sortedMap = new TreeMap<>();

                sortedMap.put("appid", PlatformConfig.getInstance().getData("appId",""));
                sortedMap.put("mt_key", user.Token);
                sortedMap.put("fn_uid", user.Uid);

                // The FN login alone does not mark the user logged in; that happens only after the
                // server accepts the token.
                loginVerifyToken(sortedMap);
            }

            @Override
            public void onCancel() {
                DcLogUtil.d(TAG, "取消登录");
            }

            @Override
            public void onFailed(String code, String msg) {
                DcLogUtil.e(TAG, "登录回调---登录失败！！！var1 is："+code+" var2 is："+msg);
                // Clears the login flag and sends code 7 with the last known uid and account,
                // which are empty strings if no login has ever been verified.
                PrileLorConfig.getInstance().setIsLogin(false);

                JSONObject logoutSuccessJS = new JSONObject();
                try {
                    logoutSuccessJS.put("uid", mUid);
                    logoutSuccessJS.put("account", mAccount);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JyslSDK.getInstance().getResultCallback().onResult(7, logoutSuccessJS); //前端通知 显示登录
                //web 重试登录
                if (PlatformConfig.getInstance().getData("Game_Type","h5").equals("h5")) {
                    ProxyPluginSDK.this.login();
                }
            }
        });
    }

    public void loginVerifyToken(SortedMap<String, String> sortedMap) {
        DcHttp.url(HttpContract.SDK_AUTHLOGIN)
                .param(sortedMap)
                .post(new BaseJsonResponse() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        DcLogUtil.d("loginVerifyToken","onSuccess data: " + jsonObject);

                        // The shared state below is written on the UI thread.
                        JyslSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                try {
                                    DcPublicPlugin.getInstance().loginSuccessData(jsonObject);

                                    // All three uid fields take user_id. getString throws when a
                                    // key is missing; if token is absent, the uid fields are
                                    // already set, but the username, the member fields and the
                                    // login flag are not.
                                    PrileLorConfig.sUid = jsonObject.getString("user_id");
                                    PrileLorConfig.sAccount = jsonObject.getString("user_id");
                                    PrileLorConfig.sNewUid = jsonObject.getString("user_id");
                                    PrileLorConfig.sToken = jsonObject.getString("token");
                                    // optString yields an empty string when username is absent, so
                                    // that case does not abort the login.
                                    PrileLorConfig.sUserName = jsonObject.optString("username");

                                    mUid = PrileLorConfig.sUid;
                                    mAccount = PrileLorConfig.sAccount;

                                    PrileLorConfig.getInstance().setIsLogin(true);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {
                        // Logs the server msg when present, otherwise an empty string.
                        DcLogUtil.e("loginVerifyToken","onFaile msg: " + (jsonObject != null && jsonObject.has("msg") ? jsonObject.optString("msg") : ""));

                        //web 重试登录
                        if (PlatformConfig.getInstance().getData("Game_Type","h5").equals("h5")) {
                            // Same retry rule as a failed FN login: with the default "h5" type a
                            // rejected token starts a new login.
                            ProxyPluginSDK.this.login();
                        }
                    }

                    @Override
                    public void onMessage(String info) {
                        // Server-sent info text is shown as a toast on the current activity.
                        DcToast.showMessage(JyslSDK.getInstance().getActivity(), info);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSuccess(JSONArray jsonObject) {

                    }

                });
    }

    /**
     * 切换账号;
     */
    public void logout() {
        // Only logs; no channel account switch is made.
        DcLogUtil.d(TAG, "logout start");
    }

    /**
     *  渠道SDK充值;
     */
    public void pay(final DcPayParam param) {
        // Without a verified uid and token the payment request is dropped and login starts
        // instead; the caller must retry pay after logging in.
        if (TextUtils.isEmpty(PrileLorConfig.sUid) || TextUtils.isEmpty(PrileLorConfig.sToken)) {
            ProxyPluginSDK.this.login();
        } else {
            DcLogUtil.d(TAG, "start get orderId");

            ProxyPayPlugin.payOrderId(mActivity, PrileLorConfig.sUid, param, new PartnerController.SuccessCallback() {

                @Override
                public void onSuccess(JSONObject data) {
                    // The server order ID is stored on param before SdkPay reads it with
                    // getOrderID.
                    param.setOrderID(data.optString("orderId"));

                    // payType defaults to 1 when absent. Values 1 and any unlisted value, for
                    // example 5, go to SdkPay; 2 and 3 do nothing.
                    int payType = data.optInt("payType", 1);
                    DcLogUtil.d(TAG, "payType = " + payType);

                    switch (payType) {
                        case 1:
                            SdkPay(param);
                            break;
                        case 2:

                            break;
                        case 3:

                            break;
                        default:
                            //默认为1 走sdk充值，，
                            SdkPay(param);
                            break;
                    }
                }

                @Override
                public void onFaile(String msg) {
                    // Order failures are only logged; no result code reaches the callback.
                    DcLogUtil.e(TAG, "CZ get orderId failed - Exception: " + msg);
                }
            });
        }
    }

    public void SdkPay(final DcPayParam param) {
        DcLogUtil.d(TAG, "start pay");
        // The price becomes hundredths through rounding, not truncation: 6.99 times 100 is
        // 698.9999999999999 in double arithmetic, and Math.round gives 699.
        FNOrderInfo fnOrderInfo = new FNOrderInfo(param.getProductId(), Math.round(param.getPrice() * 100), param.getOrderID(), param.getProductName(), param.getProductDesc(), "","");

        FNSdk.Pay(fnOrderInfo, new FnPaymentNotifier() {
            @Override
            public void onSuccess(FNOrderResult order) {
                // Code 9 reports success; cancel and failure below share code 11 and differ only
                // in msg.
                JyslSDK.getInstance().getResultCallback().onResult(9, StringUtil.toJSON("{msg:'支付成功'}"));

            }

            @Override
            public void onCancel() {
                JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付取消'}"));
            }

            @Override
            public void onFailed(FNOrderResult order,String msg) {
                JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));

            }
        });
    }
    /**
     * 创建角色日志上报;
     */
    public void createRole() {
        DcLogUtil.d(TAG, "创建日志上报");
        if (PrileLorConfig.onCreateRoleInfo != null) {
        	// The server ID goes through Integer.parseInt, so a non-numeric value throws
        	// NumberFormatException; mUid is empty here if login was never verified.
        	FNSdk.onCreateRole(new FNRoleinfo(Integer.parseInt(PrileLorConfig.onCreateRoleInfo.getServerId()),PrileLorConfig.onCreateRoleInfo.getRoleId(),PrileLorConfig.onCreateRoleInfo.getRoleLevel(),PrileLorConfig.onCreateRoleInfo.getRoleName(),false,mUid,"",0));
        }
    }

    /**
     * 角色登录日志上报;
     */
    public void enterGame() {
        DcLogUtil.d(TAG, "进入游戏日志上报");
        if (PrileLorConfig.onEnterRoleInfo != null) {
        	FNSdk.onLogin(new FNRoleinfo(Integer.parseInt(PrileLorConfig.onEnterRoleInfo.getServerId()),PrileLorConfig.onEnterRoleInfo.getRoleId(),PrileLorConfig.onEnterRoleInfo.getRoleLevel(),PrileLorConfig.onEnterRoleInfo.getRoleName(),false,mUid,"",0));
        }

        // The word mini game is set up only when the entering role is at level 1, while
        // RedPacketManager is initialized on every call, even with no role info.
        if(PrileLorConfig.onEnterRoleInfo != null && PrileLorConfig.onEnterRoleInfo.getRoleLevel() == 1){
            WordMiniGameManager.init();
        }
        RedPacketManager.init();

    }

    /**
     * 角色升级日志上报;
     */
    public void roleUpLevel() {
        DcLogUtil.d(TAG, "角色升级日志上报");
        if (PrileLorConfig.onLevelUpRoleInfo != null) {
        	// Only the new level is reported to the channel.
        	FNSdk.onLevelUp(PrileLorConfig.onLevelUpRoleInfo.getRoleLevel());
		}
    }
	
    // =====渠道实现部分结束=======================================================================================================================

    // ====生命周期部分======================================================================================================================
    public void onCreate() {
        DcLogUtil.d(TAG, "onCreate");

    }

    public void onStart() {
        DcLogUtil.d(TAG, "onStart");


    }

    public void onResume() {
        DcLogUtil.d(TAG, "onResume");

    }

    public void onRestart() {
        DcLogUtil.d(TAG, "onRestart");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityRestart();
    }

    /**
     * Always returns true.
     */
    public boolean onBackPressed() {
        DcLogUtil.d(TAG, "onBackPressed");
        return true;
    }

    public void onNewIntent(Intent intent) {
        DcLogUtil.d(TAG, "onNewIntent");

        FNLifecycleBroadcast.getInstance().onLifecycleActivityNewIntent(intent);
    }

    public void onPause() {
        DcLogUtil.d(TAG, "onPause");
    }

    public void onStop() {
        DcLogUtil.d(TAG, "onStop");

    }

    public void onDestroy() {
        DcLogUtil.d(TAG, "onDestroy");

        // Forwards the destroy to the channel and then ends the whole process, so nothing runs in
        // the app after this call.
        FNLifecycleBroadcast.getInstance().onLifecycleLaunchActivityDestroy();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DcLogUtil.d(TAG, "onActivityResult");

        FNLifecycleBroadcast.getInstance().onLifecycleActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DcLogUtil.d(TAG, "onRequestPermissionsResult");

        FNLifecycleBroadcast.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void applicationOnCreate(Context paramContext) {

    }

    public void attachBaseContext(Context paramContext) {

    }

}
