/*
 * Shows a simple message screen as its own Activity. Show packs a title, message and button label
 * into an Intent and starts it from the current game activity. onCreate puts those three strings
 * into views looked up by resource name. Tapping the close image or the button label finishes it,
 * and finish clears the static instance and turns off the exit animation.
 */
package com.fensatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.util.ResourceUtil;

public class FNDialog  extends Activity {
    /**
     * Points at the dialog that is open; set in onCreate and cleared in finish.
     */
    static FNDialog instance = null;

    /**
     * The game activity must be non-null, since it serves as both the Intent context and the
     * starter.
     */
    public static void Show(String title,String msg,String btn){
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("title",title);
        intent.putExtra("msg",msg);
        intent.putExtra("btn",btn);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("FNDialog","onCreate");
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name at runtime, so the resource names must
        // exist in the app.
        this.setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_pay_ban"));
        instance = this;

        Intent intent = getIntent();
        String str = intent.getStringExtra("title");
        TextView txt = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_tips_title"));
        Log.d("FNDialog","title:"+str);
        txt.setText(str);
        str = intent.getStringExtra("msg");
        txt = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_tips_tips"));
        Log.d("FNDialog","msg:"+str);
        txt.setText(str);
        str = intent.getStringExtra("btn");
        txt = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_fill_again"));
        Log.d("FNDialog","btn:"+str);
        txt.setText(str);

        ImageView close = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_img_fill_again"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // 关闭当前 Activity
            }
        });
        // 设置关闭按钮点击事件
        TextView btnClose = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_fill_again"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // 关闭当前 Activity
            }
        });
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
        // Called after super.finish with (0, 0) so the dialog closes without a transition
        // animation.
        overridePendingTransition(0, 0);
    }
}
