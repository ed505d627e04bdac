// Stand-in for Adjust's OAID plugin (not served here; see README). The plugin reads the OAID
// through the MSA service, which this machine does not have, so there is nothing to read.
package com.adjust.sdk.oaid;

import android.content.Context;
import android.util.Log;

public class AdjustOaid {
    public static void readOaid(Context context) {
        Log.d("AdjustOaid", "no OAID service on this device");
    }
}
