// Stand-in for the aggregator host's device helper (see README).
package com.obnetia.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DcDeviceUtil {
    /**
     * The host app's version code as text, "" when it cannot be read.
     */
    public static String getVersionCode() {
        Context app = x.app();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode() + "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
