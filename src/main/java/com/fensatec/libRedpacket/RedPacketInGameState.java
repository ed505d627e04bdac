/*
 * The screen's views are filled from RedPacketManager's static data. Claiming a task calls the
 * server through RedPacketManager and, on success, redraws the balance and the task list.
 */
package com.fensatec.libRedpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatec.missions.FNResponseHandler;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.util.HashMap;

/**
 * The red packet screen of a role in the game: what is left in the activity, the user's balance
 * and what the user has withdrawn, in yuan; the tasks, a done one (status "1") with a claim
 * button; and the way to the rule, cash-out and the withdrawal list. The static instance lets the
 * cash-out screen refresh it.
 */
public class RedPacketInGameState extends Activity {
    /**
     * Package-private; onCreate sets it to the newest screen, so other classes in this package can
     * call its public refresh methods.
     */
    static RedPacketInGameState instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The layout has to be set before the fill methods below, because each of them looks its
        // views up in it.
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_in_game_state"));
        setActivityRemainMoney();
        updateRedPacket();
        setAllCashOutMoney();
        showTasks();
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
        view.setText(yuan(fen));
    }

    /**
     * For example, 1234 fen gives "12.34" and 5 gives "0.05"; String.format uses the default
     * locale, so that locale decides the decimal separator.
     */
    private static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    private void showTasks() {
        LinearLayout list = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketInGameTasks"));
        // Cleared first so that a redraw after a claim replaces the rows instead of adding a
        // second copy of them.
        list.removeAllViews();
        for (final HashMap<String, String> task : RedPacketManager.taskDetailList) {
            // Each task map needs desc, amount (fen, as digits) and task_id; a missing or
            // non-numeric amount makes Long.parseLong throw.
            View row = getLayoutInflater().inflate(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_task_item"), list, false);
            ((TextView) row.findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketTaskDesc"))).setText(task.get("desc"));
            ((TextView) row.findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketTaskAmount")))
                    .setText(yuan(Long.parseLong(task.get("amount"))));
            View claim = row.findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketTaskClaim"));
            // Only status "1" shows the button; any other or missing status hides it, and a hidden
            // button takes no clicks.
            claim.setVisibility("1".equals(task.get("status")) ? View.VISIBLE : View.GONE);
            // Each row's lambda captures its own task map, so a button claims the task of its own
            // row.
            claim.setOnClickListener(v -> claimTask(task));
            list.addView(row);
        }
    }

    private void claimTask(final HashMap<String, String> task) {
        RedPacketManager.getTaskReward(task.get("task_id"), new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String msg) {
                // When the claim fails, only a toast is shown; the balance and the list stay as
                // they were.
                if (!isSuccess) {
                    ToastUtil.toast("领取失败");
                    return;
                }
                // For example, an amount of "600" gives "6.00元", stored for the confirmation shown
                // next.
                RedPacketManager.getRewardNum = yuan(Long.parseLong(task.get("amount"))) + "元";
                RedPacketManager.showGetRewardConfirm();
                // Both redraws read RedPacketManager.userInfo and taskDetailList again.
                updateRedPacket();
                showTasks();
            }
        });
    }

    /**
     * Public, with a View parameter: the form that android:onClick handlers need.
     */
    public void onRuleBtnClick(View v) {
        RedPacketManager.showRule();
    }

    public void onCashOutBtnClick(View v) {
        startActivity(new Intent(this, RedPacketCashOut.class));
    }

    public void onCashOutDetailBtnClick(View v) {
        startActivity(new Intent(this, RedPacketCashOutDetail.class));
    }

    public void onCloseBtnClick(View v) {
        finish();
    }
}
