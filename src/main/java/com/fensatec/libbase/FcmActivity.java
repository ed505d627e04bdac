/*
 * Real-name form for anti-addiction. It shows name and ID-card inputs, refills them from the
 * launching intent and checks the input on submit. When the input passes, it closes itself and
 * opens the confirm dialog with the values. A static instance lets AntiAddiction.hideFcmDialog
 * close the open form from outside. Showing, closing, submit errors and submits are reported as
 * scene_form events through FcmReport.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fensatec.conf.GameConf;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

public class FcmActivity extends Activity {
    private static String Tag = FcmActivity.class.getSimpleName();
    /**
     * The form on screen, set in onCreate and cleared in finish; hide() goes through it.
     */
    private static FcmActivity instance = null;

    private EditText inputName;
    private EditText inputId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_dialog"));

        instance = this;

        // When fcmStich is 1 and real names are required, the close button gets no listener, so
        // the form cannot be left through it.
        if (!(GameConf.fcmStich == 1 && GameConf.needRealName)) {
            // 关闭
            ImageView closeBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_close"));
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FcmReport.report(FcmReport.scene_form, "close", 0);
                    FcmActivity.this.finish();
                }
            });
        }


        //防沉迷提交
        inputName = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_name"));
        inputId = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_id"));

        //动态填入输入框
        Intent intent = this.getIntent();
        String name = intent.getStringExtra("name");
        String id = intent.getStringExtra("id");
        // Whether the form is refilled, not the name and id number themselves.
        Log.d(Tag, "姓名：" + !TextUtils.isEmpty(name) + "，身份证：" + !TextUtils.isEmpty(id));
        if (!TextUtils.isEmpty(name)) {
            EditText inputName = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_name"));
            inputName.setText(name);
        }

        if (!TextUtils.isEmpty(id)) {
            EditText inputId = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_id"));
            inputId.setText(id);
        }

        //提交按钮
        Button submit = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_submit"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = inputName.getText().toString().trim();
                // Upper-casing turns a trailing check letter x into X before the length and
                // IdCardUtil checks.
                String id = inputId.getText().toString().toUpperCase().trim();

                // The name length is counted after trimming, and 2 to 25 characters pass. Each
                // failed check shows a toast, reports submit_error with its own code (1 name, 2 id
                // length, 3 id check) and keeps the form open.
                if (name.length() < 2 || name.length() > 25) {
                    ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FcmActivity.this, "string", "fcm_name_error")));
                    FcmReport.report(FcmReport.scene_form, "submit_error", 1);
                    return;
                }

                // Only 15 or 18 characters go on to the IdCardUtil check; for example, 17 fails
                // here with code 2.
                if (id.length() != 15 && id.length() != 18) {
                    ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FcmActivity.this, "string", "fcm_id_error")));
                    FcmReport.report(FcmReport.scene_form, "submit_error", 2);
                    return;
                }

                if (!IdCardUtil.isValidCard(id)) {
                    ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FcmActivity.this, "string", "fcm_id_error")));
                    FcmReport.report(FcmReport.scene_form, "submit_error", 3);
                    return;
                }

                FcmReport.report(FcmReport.scene_form, "submit", 0);

                // The form closes before the confirm dialog opens, so after this point the values
                // exist only in the confirm dialog's intent extras.
                AntiAddiction.hideFcmDialog();
                // 检验成功弹出确认框
                AntiAddiction.showConfirmDialog(name, id);
                return;
            }
        });
        FcmReport.report(FcmReport.scene_form, "show", 0);
    }

    @Override
    public void finish() {
        // Cleared before finishing so that a later hide() does nothing.
        // overridePendingTransition(0, 0) below removes the closing animation.
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    static public void hide() {
        Log.d(Tag, "hide");
        if (null != instance) {
            instance.finish();
        } else {
            Log.d(Tag, "hide instance null");
        }
    }
}
