/*
 * Cash-out screen for the red-packet balance. It shows one amount choice per entry in
 * RedPacketManager.cashOutLimit (up to the number of items in the layout) and the WeChat binding
 * state, and it sends bind or cash-out requests through RedPacketManager. The chosen amount is
 * kept in index: taps set it through setSelState, and the cash-out button reads it. Both request
 * callbacks write back into shared state (the user's bind flag and the in-game red-packet display)
 * and reach this screen only through the static instance.
 */
package com.fensatec.libRedpacket;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensatec.missions.FNResponseHandler;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Cash-out screen. The static instance lets async callbacks reach the live screen; it is cleared
 * by the back button and when the screen is destroyed.
 */
public class RedPacketCashOut extends Activity {
    static RedPacketCashOut instance = null;

    /**
     * Static guard against double submission, shared by every instance and reset when the cash-out
     * answer arrives.
     */
    static boolean isClickCashOut = false;
    private TextView goBind;
    private TextView bindStat;
    private LinearLayout limitParent;
    private static String Tag = RedPacketCashOut.class.getSimpleName();
    /**
     * Position in cashOutLimit of the selected amount. onCreate sets it to 0, so the first amount
     * is selected by default.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Layouts and ids are looked up by name at run time, so the resources must exist under
        // exactly these strings.
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "red_packet_cash_out"));
        goBind = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutGoBind"));
        bindStat = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutBindState"));
        limitParent = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutLimitParent"));

        // The amount rows are filled before the selection mark is drawn and before the cash-out
        // button can read index.
        initCashOutLimitInfo();
        setWXBindStatus();
        setSelState(0);
    }

    public void setWXBindStatus() {
        // INVISIBLE rather than GONE keeps the bind button's space, so the row does not shift once
        // the account is bound.
        goBind.setVisibility(RedPacketManager.userInfo.isBindWx ? View.INVISIBLE : View.VISIBLE);
        bindStat.setText(RedPacketManager.userInfo.isBindWx ? "已绑定微信" : "未绑定微信");
    }

    public void onBackBtnClick(View v) {
        // Clears the static reference before finishing, so callbacks that arrive after this tap no
        // longer reach the closing screen.
        instance = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older screen being destroyed from clearing the reference to
        // a newer one that is already open.
        if (instance == this) {
            instance = null;
        }
    }

    public void onCashOutLimitItemClick(View v) {
        int id = v.getId();
        // Four item ids are recognised, and they map to indices 0 to 3. That order must match the
        // order of limitParent's children, since setSelState marks children by position.
        if (id == ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutItem0")) {
            setSelState(0);
        } else if (id == ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutItem1")) {
            setSelState(1);
        } else if (id == ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutItem2")) {
            setSelState(2);
        } else if (id == ResourceUtil.getResourcesIdByName(this, "id", "redPacketCashOutItem3")) {
            setSelState(3);
        } else {
            Log.d("RedPacketCashOut", "exception id");
        }
    }

    private void setSelState(int index) {
        this.index = index;
        // Each item's second child (index 1) is its selection mark. Only the mark at the chosen
        // position is made visible.
        for (int i = 0; i < limitParent.getChildCount(); i++) {
            ConstraintLayout item = (ConstraintLayout) limitParent.getChildAt(i);
            ImageView sel = (ImageView) item.getChildAt(1);
            sel.setVisibility(index == i ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void initCashOutLimitInfo() {
        // Items at positions past the size of the limit list are hidden with GONE. For example,
        // with 2 limits and 4 items, only the first two rows show.
        long limitMax = RedPacketManager.cashOutLimit.toArray().length;
        for (int i = 0; i < limitParent.getChildCount(); i++) {
            ConstraintLayout item = (ConstraintLayout) limitParent.getChildAt(i);

            if (i < limitMax) {
                item.setVisibility(View.VISIBLE);
                // Each item's third child (index 2) is the text view that shows the amount.
                TextView limit = (TextView) item.getChildAt(2);
                // Limits are in fen: 150 shows as "1.5元", 100 as "1元".
                BigDecimal yuan = BigDecimal.valueOf(RedPacketManager.cashOutLimit.get(i), 2);
                limit.setText(yuan.stripTrailingZeros().toPlainString() + "元");
            } else {
                item.setVisibility(View.GONE);
            }
        }
    }

    public void onGoBindBtnClick(View v) {
        Log.d(Tag, "onGoBindBtnClick");
        // The account is already bound, so no request is sent.
        if (RedPacketManager.userInfo.isBindWx) {
            return;
        }
        RedPacketManager.bindWX(new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String dataJson) throws JSONException {
                // dataJson is null when no answer came; that throws here as a body that is not
                // JSON does, and the binding stays as it was.
                JSONObject json = new JSONObject(String.valueOf(dataJson));
                int ret = json.getInt("ret");

                if (ret == 0 && isSuccess) {
                    ToastUtil.toast("微信绑定成功");
                    RedPacketManager.userInfo.isBindWx = true;
                    // Uses the static instance, not this, so the callback updates whichever screen
                    // is open now; none after the screen is closed.
                    if (instance != null) {
                        instance.setWXBindStatus();
                    }
                } else {
                    ToastUtil.toast(json.getString("msg"));
                }
            }
        });

    }

    public void onCashOutBtnClick(View v) {
        Log.d(Tag, "onCashOutBtnClick");
        // Ignores taps while a cash-out request is still waiting for its answer.
        if (isClickCashOut) return;
        long cashOutNum = RedPacketManager.cashOutLimit.get(index);
        // The balance and the limit are in the same unit. A balance of 120 with 150 chosen is
        // refused, as is any balance of 0 or less.
        if (RedPacketManager.userInfo.redPacket <= 0 || RedPacketManager.userInfo.redPacket < cashOutNum) {
            ToastUtil.toast("红包金额未达到提现条件");
            return;
        }
        if (!RedPacketManager.userInfo.isBindWx) {
            ToastUtil.toast("请先绑定微信，再提现");
            return;
        }
        // The flag is set only after every check passes, so a refused tap never locks the button.
        isClickCashOut = true;
        // The chosen amount is sent as a decimal string together with the current role's Uid.
        String roleId = String.valueOf(FNUserinfo.getRoleinfo().Uid);
        RedPacketManager.cashOut(String.valueOf(cashOutNum), roleId, new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String dataJson) throws JSONException {
                // The answer is in: the next tap may send again, even if what follows throws.
                isClickCashOut = false;
                if (isSuccess) {
                    JSONObject json = new JSONObject(dataJson);
                    int ret = json.getInt("ret");
                    // On ret 0, the in-game red-packet state refreshes the remaining activity
                    // money, the balance and the total cashed out. Any other result shows nothing
                    // on this screen.
                    if (ret == 0) {
                        RedPacketInGameState.instance.setActivityRemainMoney();
                        RedPacketInGameState.instance.updateRedPacket();
                        RedPacketInGameState.instance.setAllCashOutMoney();
                        ToastUtil.toast("提现成功，请留意微信查收！");
                    }
                }
            }
        });

    }
}
