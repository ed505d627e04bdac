/*
 * Dialog-style screen that shows the reward amount held in RedPacketManager.getRewardNum, with one
 * button that closes it. The button's click goes through onClick, which checks the id and calls
 * onCloseBtnClick. The static instance points to the open screen while it lives.
 */
package com.fensatec.libRedpacket;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fensatec.util.ResourceUtil;

public class RedPacketGetRewardConfirm extends AppCompatActivity implements View.OnClickListener  {
    /**
     * A static reference to the open dialog, cleared through the close button and when the dialog
     * is destroyed.
     */
    static RedPacketGetRewardConfirm instance = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this,"layout","red_packet_get_reward_confirm"));

        TextView text = findViewById(ResourceUtil.getResourcesIdByName(this,"id","redPacketGetRewardNumber"));
        // The amount is read once when the screen is created. A later change to getRewardNum is
        // not shown until the screen opens again.
        text.setText(RedPacketManager.getRewardNum);

        initButtonListener();
    }

    private void initButtonListener() {
        Button back = findViewById(ResourceUtil.getResourcesIdByName(this,"id","redPacketGetRewardConfirmBtn"));
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d("RedPacketConfirm","v.getId() start");
        int id = v.getId();
        // Only the confirm button has this listener. Any other id is just logged.
        if (id == ResourceUtil.getResourcesIdByName(this,"id","redPacketGetRewardConfirmBtn")) {
            onCloseBtnClick(v);
        } else {
            Log.d("RedPacketConfirm","v.getId() error");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check means a dialog opened later keeps its reference when an older one is
        // destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    public void onCloseBtnClick(View v) {
        // The reference is cleared as soon as the button is tapped, before finish, rather than
        // waiting for onDestroy.
        instance = null;
        finish();
    }
}
