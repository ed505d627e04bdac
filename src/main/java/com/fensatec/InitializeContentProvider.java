/*
 * When the provider is created, registers an analysis factory that only logs and returns null. It
 * then returns whatever the base provider's onCreate returns.
 */
package com.fensatec;

import android.util.Log;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    @Override
    public boolean onCreate() {
        FNContext.getInstance().getAnalysis().addAnalysisFactory(ctx -> {
            Log.d("[FN]","[FensaTecAnalysisSDK][InitializeContentProvider]onCreate");
            return null;
        });
        return super.onCreate();
    }
}
