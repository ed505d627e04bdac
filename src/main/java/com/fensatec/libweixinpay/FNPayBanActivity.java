/*
 * Shows a dialog-style screen from the fn_dialog layout, launched from the game activity by
 * ShowPayBanActivity. The fcm_con_img_fill_again image closes it. The static instance is set in
 * onCreate and cleared in finish, and overridePendingTransition(0, 0) removes the exit animation.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fensatec.FNContext;
import com.fensatec.util.ResourceUtil;

public class FNPayBanActivity extends Activity  {
    static FNPayBanActivity instance = null;

    public static void ShowPayBanActivity() {
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNPayBanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this,"layout", "fn_dialog"));
        instance = this;

        ImageView close = findViewById(ResourceUtil.getResourcesIdByName(this, "id","fcm_con_img_fill_again"));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    public void finish()
    {
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }
};
