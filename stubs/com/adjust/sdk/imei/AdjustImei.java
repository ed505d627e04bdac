// Stand-in for Adjust's IMEI plugin (not served here; see README). This machine has no phone
// radio, so there is no IMEI to read.
package com.adjust.sdk.imei;

import android.util.Log;

public class AdjustImei {
    public static void readImei() {
        Log.d("AdjustImei", "no IMEI on this device");
    }
}
