/*
 * Counts down on a TextView, used as the resend-code button on the phone login screen: the
 * constructor shows "60s" and disables clicks, each tick shows the whole seconds left, and on
 * finish the button text and clickability come back if the phone login screen still exists.
 */
package com.fensatec.libweixinpay;

import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.fensatec.util.ResourceUtil;

public class CountDownTimerUtil extends CountDownTimer {
    private TextView mTextView;
    private static String Tag = CountDownTimerUtil.class.getSimpleName();

    public CountDownTimerUtil(TextView textView, long millisInFuture,
                              long countDownInterval) {
        super(millisInFuture, countDownInterval);
        Log.d(Tag,"new :"+millisInFuture+","+countDownInterval);
        mTextView = textView;
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        mTextView.setClickable(false);
        // The first label is always "60s", whatever millisInFuture is; the first tick then
        // replaces it.
        mTextView.setText("60s");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.d(Tag,"onTick :"+millisUntilFinished+","+(millisUntilFinished / 1000)+"s");
        // Integer division truncates, e.g. 59400 ms shows "59s".
        mTextView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        Log.d(Tag,"onFinish ");
        // Returns without touching the view when the phone login screen is gone, since its
        // resources are looked up through that instance.
        if (FNTelLoginActivity.instance == null){
            return;
        }
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        mTextView.setText(ResourceUtil.getResourcesIdByName(FNTelLoginActivity.instance,"string", "fn_tel_get_code"));
        mTextView.setClickable(true);
    }
}
