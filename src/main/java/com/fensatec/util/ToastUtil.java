package com.fensatec.util;

import android.widget.Toast;

import com.fensatec.FNContext;

public class ToastUtil {
    /**
     * A toast can only be shown from the main thread, so calls from other threads are posted to it.
     */
    public static void toast(String msg) {
        if (FNUtils.isMainThread()) {
            Toast.makeText(FNContext.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // The posted call checks the thread again, then shows the toast on the main thread.
            FNContext.getInstance().getUiThreadHandler().post(() -> toast(msg));
        }
    }
}
