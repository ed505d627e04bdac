/*
 * Shows the payment chooser with the current order's amount and starts WeChat app pay, WeChat H5
 * pay (a separate activity) or Alipay. Closing through the close icon, onClose or Back cancels the
 * order through FNOrderMgr.Cancel. The static instance, set in onCreate and cleared in finish,
 * lets close() dismiss the open screen from anywhere.
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatec.FNContext;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.util.ResourceUtil;

public class FNPayActivity extends Activity {
    private static String Tag = FNPayActivity.class.getSimpleName();
    static FNPayActivity instance = null;

    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_pay"));
        instance = this;

        ImageView close = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "zhifu_close"));

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d(Tag, "close clicked");
                // Finish runs first and then the order is cancelled.
                finish();
                payCanceled();
            }
        });

        TextView txt = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "zhifu_price"));
        try {
            // The amount is read as a whole number of hundredths. The last two digits become the
            // decimals, with trailing zeros dropped. For example, 1990 gives "19.9", 1234 gives
            // "12.34", 600 gives "6", 50 gives "0.5" and 5 gives "0.05".
            String price = "" + FNOrderResult.getInstance().info.Amount;
            Log.d(Tag, price + "," + price.length());
            String amountInt = "0";
            String amountDecimalTen = "";
            String amountDecimalDigit;

            int l = price.length();
            if (price.length() > 2) {
                amountInt = price.substring(0, l - 2);
            }

            // A single digit has no tens place, so "0" is supplied for it.
            if (price.length() == 1) {
                amountDecimalTen = "0";
                amountDecimalDigit = price;
            }
            else {
                amountDecimalTen = price.substring(l - 2, l - 1);// 十位上
                amountDecimalDigit = price.substring(l - 1,l); // 个位上
            }

            String priceStr = amountInt;
            if ("0".equals(amountDecimalDigit)) {
                if (!"0".equals(amountDecimalTen)) {
                    priceStr = priceStr + "." + amountDecimalTen;
                }
            }
            else {
                priceStr = priceStr + "." + amountDecimalTen + amountDecimalDigit;
            }

            txt.setText(priceStr);
            Log.d(Tag, "price:" + priceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onWeixinPay(View view) {
        Log.d(Tag, "weixin close clicked");
        // Initialises the plugin with the game activity before every order.
        WeiXinPlugin.getInstance().init(FNContext.getInstance().getGameActivity());
        WeiXinPlugin.getInstance().order("APP");
    }

    public void onWeixinH5Pay(View view) {
        Log.d(Tag, "weixin h5 clicked");
        startActivity(new Intent(this, WeixinH5Pay.class));
    }

    public void onAliPay(View view) {
        Log.d(Tag, "ali close clicked");
        Alipay.getInstance().order();
    }

    public void finish()
    {
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void payCanceled()
    {
        // Shared by the close icon and Back; onClose calls FNOrderMgr.Cancel directly.
        FNOrderMgr.Cancel();
    }

    public static void close()
    {
        if (instance != null)
        {
            instance.finish();
        }
    }

    public void onClose(View view)
    {
        close();
        FNOrderMgr.Cancel();
    }

    public void onBackPressed() {
        // super.onBackPressed ends up in the overridden finish, which clears instance before the
        // cancel.
        super.onBackPressed();
        Log.d(Tag, "onBackPressed");
        payCanceled();
    }

}
