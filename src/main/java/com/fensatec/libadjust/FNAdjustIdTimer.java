/*
 * Polls Adjust for its device id. getAdjustId reads Adjust.getAdid and stores a non-empty value in
 * FNAdjustInfo.adjustId. Otherwise it posts an AdjustIdCheck to the UI thread handler, whose run
 * calls getAdjustId again. The loop has no limit on tries and ends only when an id comes back.
 */
package com.fensatec.libadjust;

import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;

public class FNAdjustIdTimer {
    private static String Tag = FNAdjustIdTimer.class.getSimpleName();
    public static final long durationPeroid = 1000; // retry interval, in milliseconds

    public static void start(long delayMillis) {
        // make sure all operation are done on ui thread
        FNContext.getInstance().getUiThreadHandler().postDelayed(new FNAdjustIdTimer.AdjustIdCheck(), delayMillis);
    }

    /**
     * Suppose the id appears 2.5 s after the first call: checks run at about 0, 1, 2 and 3 s, and
     * the fourth one stores it.
     */
    static void getAdjustId() {
        Log.d(Tag, "FNAdjustIdTimer->getAdjustId");
        String adjustId = Adjust.getAdid();
        if (TextUtils.isEmpty(adjustId)) {
            Log.d(Tag, "FNAdjustIdTimer->getAdjustId > empty");
            start(FNAdjustIdTimer.durationPeroid);
        } else {
            FNAdjustInfo.adjustId = adjustId;
            Log.d(Tag, "FNAdjustIdTimer->getAdjustId > not empty:" + FNAdjustInfo.adjustId);
        }
    }

    static class AdjustIdCheck implements Runnable {
        @Override
        public void run() {
            Log.d(Tag, "AdjustIdCheck->run");
            getAdjustId();
        }
    }
}
