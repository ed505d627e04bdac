/*
 * An Application subclass that passes app creation to FNContext once per process. An app with its
 * own Application class can call onApplicationCreate directly, and the static flag keeps a second
 * call from initializing again.
 */
package com.fensatec;

import android.app.Application;
import android.util.Log;

public class FNApplication extends Application {

    private static String Tag = FNApplication.class.getSimpleName();

    private static boolean isApplicationOnCreateCalled = false;

    @Override
    public void onCreate() {
        Log.d(Tag,"onCreate");
        super.onCreate();
        onApplicationCreate(this);
    }

    public static void onApplicationCreate(Application application) {
        if (!isApplicationOnCreateCalled) {
            isApplicationOnCreateCalled = true;
            Log.d(Tag,"FN application created");
            FNContext.getInstance().onLifecycleApplicationCreate(application);
        }
    }
}
