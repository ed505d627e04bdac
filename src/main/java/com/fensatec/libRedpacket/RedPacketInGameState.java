package com.fensatec.libRedpacket;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fensatec.util.ResourceUtil;

/**
 * The red packet screen of a role in the game: what is left in the activity, the user's balance
 * and what the user has withdrawn, in yuan. The static instance lets the cash-out screen refresh
 * it.
 */
public class RedPacketInGameState extends Activity {
    static RedPacketInGameState instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_in_game_state"));
        setActivityRemainMoney();
        updateRedPacket();
        setAllCashOutMoney();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void setActivityRemainMoney() {
        setYuan("redPacketInGameRemainMoney", RedPacketManager.remainNum);
    }

    public void updateRedPacket() {
        setYuan("redPacketInGameRedPacket", RedPacketManager.userInfo.redPacket);
    }

    public void setAllCashOutMoney() {
        setYuan("redPacketInGameCashOut", RedPacketManager.userInfo.cashOut);
    }

    private void setYuan(String viewName, long fen) {
        TextView view = findViewById(ResourceUtil.getResourcesIdByName(this, "id", viewName));
        view.setText(String.format("%.2f", fen / 100.0));
    }
}
