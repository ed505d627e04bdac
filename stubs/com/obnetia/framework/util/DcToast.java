// Stand-in for the aggregator host's toast helper (see README).
package com.obnetia.framework.util;

import android.app.Activity;
import android.widget.Toast;

public class DcToast {
    public static void showMessage(Activity activity, String msg) {
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
    }
}
