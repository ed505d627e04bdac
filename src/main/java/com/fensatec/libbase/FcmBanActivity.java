/*
 * Shows a blocking screen built from the layout_fcm_ban resource. Its two tap targets, an image
 * and a text view, both finish the screen and then end the whole process with System.exit(0).
 * Finishing also clears AntiAddiction.isBanShow and skips the closing animation.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.util.ResourceUtil;

public class FcmBanActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "layout_fcm_ban"));
        ImageView canFill = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_img_fill_again"));
        // The image and the text are separate views, so each needs its own listener; both do the
        // same thing.
        canFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                System.exit(0);
            }
        });
        TextView canFILLTXT = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_fill_again"));
        canFILLTXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                System.exit(0);
            }
        });
    }

    @Override
    public void finish() {
        // Reset inside finish() rather than in each listener, so every path that finishes the
        // screen clears the shared flag.
        AntiAddiction.isBanShow = false;
        super.finish();
        // Zero for both the enter and exit animation ids makes the screen close without a
        // transition; the call follows super.finish() so it applies to this close.
        overridePendingTransition(0,0);
    }
}
