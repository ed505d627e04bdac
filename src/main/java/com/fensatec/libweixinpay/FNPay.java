package com.fensatec.libweixinpay;

import android.content.Intent;

import com.fensatec.FNContext;

public class FNPay {
    /**
     * Opens the payment method chooser over the game activity.
     */
    public static void pay() {
        // The game activity must be set already: it is both the intent's context and the activity
        // that starts the screen.
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FNPayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }
}
