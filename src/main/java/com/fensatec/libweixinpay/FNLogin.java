/*
 * Starts each login method and the screens around it. Login() checks that the account request has
 * finished, then picks a path by type: guest queues a mission at once, WeChat asks WeiXinPlugin
 * for an auth code and queues a mission with it, and QQ starts the Tencent login whose result
 * reaches BaseUiListener through onActivityResult. onBindWx requests a WeChat auth code and passes
 * the result to its handler. The show and open methods start the login, phone login and web
 * activities from the game activity.
 */
package com.fensatec.libweixinpay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.IFNHandler;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FNLogin {

    /**
     * Login type codes shared with FNMissions.addLoginMission and the switch in Login().
     */
    public static final int GustLogin = 1;
    public static final int WxLogin = 2;
    public static final int QqLogin = 3;
    public static final int TelLogin = 4;
    public static final int QuickSdkLogin = 5;

    static final String TAG = FNLogin.class.getSimpleName();
    /**
     * Created on the first getTencentInstance() call and reused afterwards.
     */
    public static Tencent mTencent;
    /**
     * One shared listener, used both to start the QQ login and to route activity results back, so
     * both paths feed the same callbacks.
     */
    static IUiListener loginListener = new BaseUiListener() {};

    public static Tencent getTencentInstance() {
        if (mTencent == null) {
            Tencent.setIsPermissionGranted(true);
            Log.d(TAG,"QQ_APP_ID:"+ FNUtils.getApplicationMetaData("FN_QQ_APP_ID")
                    +",package:"+ FNUtils.getPackageName()+".com.tencent.sample.fileprovider"
                    +",activity:"+FNContext.getInstance().getGameActivity());
            // The file-provider authority is the app's package name plus a fixed suffix.
            mTencent = Tencent.createInstance(FNUtils.getApplicationMetaData("FN_QQ_APP_ID"),
                    FNContext.getInstance().getGameActivity(), FNUtils.getPackageName()+".com.tencent.sample.fileprovider");
        }
        return mTencent;
    }

    public static void Login(int loginType, final FNLoginHandler handler) {
        // Any login request made before the account request has finished is dropped with only a
        // log line.
        if (!FNMissions.isAccountRequestFinished) {
            Log.d(TAG,"isAccountRequestFinished");
            return;
        }

        // Only the guest, WeChat and QQ types start anything; other type values leave the switch
        // without action or callback.
        switch (loginType) {
            case GustLogin:
                FNMissions.addLoginMission(GustLogin, new HashMap<String, String>(), new FNLoginCallback());
            break;
            case WxLogin:
                final String scope = "snsapi_userinfo";
                final String state = "";

                WeiXinPlugin.getInstance().init(FNContext.getInstance().getApplicationContext());
                // The callback is set before getAuthCode so the auth-code result has somewhere to
                // go; a later WeChat request replaces it.
                WeiXinPlugin.getInstance().setGetAuthCodeCallback(new WXGetAuthCodeHandler() {
                    @Override
                    public void onGetAuthCodeResult(JSONObject jsonObject) {

                        Log.d(TAG, "onGetAuthCodeResult: " + jsonObject.toString());
                        boolean isSuc = false;
                        try {
                            // A missing isSuccess or auth_code field ends in the catch, leaving
                            // isSuc false or still true with no mission queued.
                            isSuc = jsonObject.getBoolean("isSuccess");
                            if (isSuc) {
                                Map<String, String> paraMap = new HashMap<>();

                                paraMap.put("auth_code", jsonObject.getString("auth_code"));
                                FNMissions.addLoginMission(WxLogin, paraMap, new FNLoginCallback());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (!isSuc) {
                            // -110 is reported both to the caller's handler, when there is one, and
                            // to the default handler.
                            if (handler != null) handler.onLoginResult(-110, jsonObject.toString());
                            new FNLoginHandlerImpl().onLoginResult(-110, jsonObject.toString());
                        }
                    }
                });
                WeiXinPlugin.getAuthCode(scope, state);
                break;
            case QqLogin:
                Log.d(TAG,"login by qq");
                HashMap<String, Object> params = new HashMap<>();
                // Only sensor-landscape orientation asks the QQ SDK to restore landscape; any
                // other orientation adds no key.
                if (FNContext.getInstance().getGameActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    params.put(Constants.KEY_RESTORE_LANDSCAPE, true);
                }
                params.put(Constants.KEY_SCOPE,"all");
                params.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
                Log.d("FNLogin","login:"+params.toString());
                Log.d(TAG,"login:"+params.toString());
                Tencent mTencent = getTencentInstance();
                // With a still-valid session the tokens are only logged, and no login mission is
                // queued on this path.
                if (!mTencent.isSessionValid()) {
                    Log.d(TAG,"session_invalid:"+FNLoginActivity.getInstance().getLocalClassName());
                    mTencent.login(FNLoginActivity.getInstance(), loginListener, params);
                } else {
                    Log.d(TAG,"session_valid openid:"+mTencent.getOpenId()+", token:"+mTencent.getAccessToken()+", qqToken:"+mTencent.getQQToken());
                }

                break;
        }
    }

    /**
     * The same auth-code request as the WeChat branch of Login(), but the outcome goes to the
     * given handler instead of queuing a login mission; a null handler receives nothing.
     */
    public static void onBindWx(final IFNHandler handler) {

        final String scope = "snsapi_userinfo";
        final String state = "";

        WeiXinPlugin.getInstance().init(FNContext.getInstance().getApplicationContext());
        WeiXinPlugin.getInstance().setGetAuthCodeCallback(new WXGetAuthCodeHandler() {
            @Override
            public void onGetAuthCodeResult(JSONObject jsonObject) throws JSONException {
                Log.d(TAG, "onGetAuthCodeResult: " + jsonObject.toString());
                boolean isSuc = false;
                try {
                    isSuc = jsonObject.getBoolean("isSuccess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (handler != null) {
                    if (!isSuc) {
                        handler.onFail(-110, jsonObject.toString(), jsonObject);
                    } else {
                        handler.onSuccess(jsonObject);
                    }
                }
            }
        });
        WeiXinPlugin.getAuthCode(scope, state);

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult:"+requestCode
                + ",resultCode:"+resultCode);
        // Must be called from the hosting activity's onActivityResult so the QQ login result
        // reaches loginListener.
        Tencent.onActivityResultData(requestCode, resultCode, intent, loginListener);
    }
    /**
     * The handler is only checked for logging; the dialog opens either way.
     */
    public static void showLogin(FNLoginHandler handler) {
        if (handler == null) {
            Log.d(TAG, "set_login_handler null");
        } else {
            Log.d(TAG, "set_login_handler not null");
        }
        showLoginDailog();
    }

    public static void showLoginDailog() {
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    public static void showTelLoginDailog() {
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNTelLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    public static void openPrivadyUrl(String url){
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("url", url);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    //判断是否支持qq登录
    public static boolean isQQLoginEnabled() {
        // QQ login counts as available when FN_QQ_APP_ID metadata is set and non-empty.
        return !TextUtils.isEmpty(FNUtils.getApplicationMetaData("FN_QQ_APP_ID"));
    }
}
