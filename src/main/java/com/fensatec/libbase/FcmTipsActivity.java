/*
 * Shows a tips prompt with two choices, each reported through FcmReport under the fcm_tips scene
 * along with the initial show. Quitting waits one second, then finishes the screen and ends the
 * process. The other button finishes the screen and opens the entry dialog through
 * AntiAddiction.showFcmDailog with an empty name and ID.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.fensatec.util.ResourceUtil;

public class FcmTipsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_tips_dialog"));
        ImageView logout = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "confirm_yes_mask"));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FcmReport.report(FcmReport.scene_tips, "quit",0);
                // The Handler is created on the UI thread, so the finish and exit run there one
                // second after the tap, after the quit report has been handed off.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        System.exit(0);
                    }
                }, 1000);
            }
        });
        ImageView realnamebtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_tips_img_realname_btn"));
        realnamebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FcmReport.report(FcmReport.scene_tips, "yes",0);
                finish();
                AntiAddiction.showFcmDailog("","");
            }
        });
        FcmReport.report(FcmReport.scene_tips, "show",0);
    }

    /**
     * Unlike the ban and confirm screens, this finish() leaves AntiAddiction.isBanShow untouched.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }
}
