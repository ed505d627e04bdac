/*
 * Runs a phone-number login screen: the user enters a phone number, requests a verification code,
 * then submits that code as a tel login mission. The activity puts itself in the static instance
 * so the static hide() can close it from elsewhere, and finish() clears that reference and cancels
 * the shared resend countdown. The code button and the login button are each made unclickable
 * while their request is in flight and made clickable again only on failure. On success the
 * countdown takes over the code button, or the login is handed on to FNLoginHandlerImpl and the
 * screen closes.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.FNQqGroup;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;
import com.fensatec.util.device_id.TelUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FNTelLoginActivity extends Activity {

    private static String Tag = FNTelLoginActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared in finish, so it is non-null only while a screen is open; hide()
     * relies on it.
     */
    static FNTelLoginActivity instance = null;

    /**
     * Static so finish() can cancel the countdown that is started inside the code-request
     * callback; each successful request replaces the reference.
     */
    private static CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at run time, so the layout resources must
        // define fn_tel_login and every id used below.
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_tel_login"));

        instance =this;

        final ImageView addgroupBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fn_add_group"));

        // With no QQ group URL configured, the button gets no click listener and is hidden but
        // keeps its space (INVISIBLE, not GONE).
        if(!TextUtils.isEmpty(GameConf.qqGroupUrl)){
            addgroupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(Tag, "add group clicked");
                    FNQqGroup.joinQqGroup();
                }
            });
        }else{
            addgroupBtn.setVisibility(View.INVISIBLE);
        }


        final EditText telInput = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "tel_login_phone"));
        final EditText codeInput = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "tel_login_verification_code"));


        final ImageView backBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "tel_login_back"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Tag, "back clicked");
                // Back closes this screen and reopens the main login dialog.
                finish();
                FNLogin.showLoginDailog();
            }
        });


        final TextView getCodeBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "get_code_txt"));
        getCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d(Tag, "get code clicked");

                String tel = telInput.getText().toString();
                // An invalid number shows a toast and sends nothing, and the button stays
                // clickable.
                if (!TelUtil.isTel(tel)) {
                    ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this, "string", "fn_tel_invalid")));
                    return ;
                }

                JSONObject param = new JSONObject();
                try {
                    param.put("tel", tel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Disabled before the request so repeated taps can't send several code requests;
                // only the failure branch below makes it clickable again.
                getCodeBtn.setClickable(false);

                FNMissions.getVerifyCodeMission(param, new FNLoginHandler() {

                    @Override
                    public void onLoginResult(final int ret, final String msg) {
                        // The result is posted to the UI thread handler because the runnable
                        // changes the button and starts a CountDownTimer.
                        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                if (ret == 0) {
                                    // Runs 60000 ms in 1000 ms ticks, so up to 60 ticks; the
                                    // button is not made clickable here, so what happens to it
                                    // from now on is left to CountDownTimerUtil.
                                    countDownTimer = new CountDownTimerUtil(getCodeBtn, 60000, 1000);
                                    countDownTimer.start();

                                } else {
                                    ToastUtil.toast("验证码发送失败");
                                    getCodeBtn.setClickable(true);
                                    Log.d(Tag, "set getCodeBtn true");
                                }
                            }

                        });
                    }
                });

            }

        });


        final TextView loginBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "tel_login_txt"));
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.d(Tag, "tel login clicked");
                // An empty code is ignored silently; a code of 1 to 5 characters, such as "1234",
                // shows the invalid-code toast; 6 or more characters go on to the request.
                if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    return;
                } else if (codeInput.getText().toString().length() < 6) {
                    ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this, "string", "fn_code_invalid")));
                    return;
                }

                loginBtn.setClickable(false);

                // Only the code goes into this map; the phone number typed above is not added to
                // it.
                Map<String, String> paraMap = new HashMap<String, String>();
                paraMap.put("code", codeInput.getText().toString());
                // 4 = tel login
                FNMissions.addLoginMission(FNLogin.TelLogin, paraMap, new FNLoginHandler() {

                    @Override
                    public void onLoginResult(int ret, String msg) {
                        Log.d(Tag, "TelLoginMission result,:" + ret + ",msg:" + msg);

                        // On ret 0 the screen closes first, and then the shared login handler gets
                        // the same ret and msg; any other ret shows a failure toast and makes the
                        // button clickable for another try.
                        if (ret == 0) {
                            hide();
                            new FNLoginHandlerImpl().onLoginResult(ret, msg);
                        } else {
                            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.this, "string", "fn_login_failed")));
                            loginBtn.setClickable(true);
                        }
                    }

                });
            }

        });



    }

    /**
     * Static so other classes can close the screen without holding a reference; it does nothing
     * when no screen is open.
     */
    public static void hide(){
        if (FNTelLoginActivity.instance!=null){
            FNTelLoginActivity.instance.finish();
        }
    }

    @Override
    public void finish() {
        // Cleared first so hide() no longer sees this closing screen.
        instance=null;

        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        super.finish();
        // Zero animation ids turn off the close transition.
        overridePendingTransition(0, 0);
    }



}
