/*
 * Shows the name and ID number from the Intent extras "name" and "id" so the player can check
 * them, and labels the holder adult or minor from the age IdCardUtil derives from the ID. The edit
 * button finishes this screen and reopens the entry dialog through AntiAddiction.showFcmDailog
 * with the same values. The submit button sends the values to AntiAddiction.query and applies the
 * JSON reply to GameConf. Each show, button press and query result is reported through FcmReport
 * under the fcm_confirm scene, and the static instance lets the asynchronous verify callback close
 * the screen through hide().
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmConfirmActivity extends Activity {

    private static String Tag = FcmConfirmActivity.class.getSimpleName();
    /**
     * Read once from the Intent in onCreate and reused by both buttons, so the values sent back or
     * submitted are the ones passed in, not re-read from the views.
     */
    private String name;
    private String id;
    /**
     * Holds the newest screen so hide() can close it from the verify callback; it is cleared when
     * that screen is destroyed.
     */
    private static FcmConfirmActivity instance;

    public FcmConfirmActivity(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_confirm"));
        instance = this;
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        id = intent.getStringExtra("id");
        if (!TextUtils.isEmpty(name)) {
            TextView inputName = findViewById(ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "id", "fcm_con_name"));
            inputName.setText(name);
        }
        if (!TextUtils.isEmpty(id)) {
            TextView inputId = findViewById(ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "id", "fcm_con_id"));
            inputId.setText(id);

            // Only computed when an ID is present; the threshold is 18, so age 17 picks
            // fcm_confirm_minor and age 18 picks fcm_confirm_adult.
            int age = IdCardUtil.getAgeByCard(id);
            TextView inputTxt = findViewById(ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "id", "fcm_con_type"));
            inputTxt.setText(getText(age >= 18 ? ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "string", "fcm_confirm_adult") :
                    ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "string", "fcm_confirm_minor")));
        }
        ImageView fillAgainBtn = findViewById(ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "id", "fcm_con_img_fill_again"));
        fillAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Tag, "fcm_con_img_fill_again clicked");
                FcmReport.report(FcmReport.scene_confirm, "modify",0);
                // finish() runs before the entry dialog is opened, and it also clears
                // AntiAddiction.isBanShow.
                finish();
                AntiAddiction.showFcmDailog(name, id);
            }
        });
        ImageView confirmBtn = findViewById(ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "id", "fcm_con_img_submit"));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(Tag, "fcm_con_img_submit clicked");
                FcmReport.report(FcmReport.scene_confirm, "submit",0);
                submit(name, id);
            }
        });
        // Reported after both listeners are set, with progress 0 as for the button events.
        FcmReport.report(FcmReport.scene_confirm, "show",0);
    }


    @Override
    public void finish() {
        AntiAddiction.isBanShow = false;
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the screen that instance still points to clears it, so an older screen destroyed
        // after a newer one opened cannot wipe the newer reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Finishes the screen held in instance, or only logs when none is live, as when the verify
     * reply arrives after the player has left.
     */
    public static void hide() {
        Log.d(Tag, "hide");
        if (instance != null) {
            instance.finish();
        }else {
            Log.d(Tag, "hide instance null");
        }
    }

    /**
     * Builds the request from the FN_APP_ID application meta-data and the given values; a
     * JSONException while filling it is only printed, and the query is still sent with whatever
     * fields were set.
     */
    public void submit(String name, String id) {
        AntiAddiction anti = new AntiAddiction();
        JSONObject json = new JSONObject();
        try {
            json.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
            json.put("name", name);
            json.put("os", name);
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        anti.query(json, new AntiAddiction.VerifyCallback() {
            @Override
            public void verifyResult(JSONObject json) {
                Log.d("MainActivity", "verifyResult: " + json.toString());
                try {
                    int ret = json.getInt("ret");
                    // ret 0 means success; any other value shows the reply's msg text as a toast
                    // and reports result_fail.
                    if (ret == 0) {
                        JSONObject jsonInfo = json.getJSONObject("data");
                        // GameConf must be loaded first, because the checks below read
                        // isRealNamed, needRealName and canLogin from it.
                        GameConf.initConf(jsonInfo);
                        // minor_level becomes the progress field of the result_suc report.
                        int minor_level = jsonInfo.getInt("minor_level");
                        FcmReport.report(FcmReport.scene_confirm, "result_suc", minor_level);
                        // The screen closes only when the player is real-named or real naming is
                        // not needed; otherwise it stays open, but the ban check, count timer and
                        // finished broadcast below still run.
                        if (GameConf.isRealNamed || !GameConf.needRealName) {
                            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "string", "fcm_suc")));
                            Log.d(Tag, "实名认证成功");
                            hide();
                        }

                        // Independent of the branch above: a player who cannot log in gets the ban
                        // screen even after a successful verify.
                        if (!GameConf.canLogin){
                            AntiAddiction.showFcmBanDialog();
                        }

                        AntiAddiction.startCountTimer();
                        FNLifecycleBroadcast.getInstance().onFcmFinished();
                        Log.d(Tag, "verify Success");
                    } else {
                        String msg = json.getString("msg");
                        ToastUtil.toast(msg);
                        FcmReport.report(FcmReport.scene_confirm, "result_fail",0);
                        Log.d(Tag, "verify fail");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
