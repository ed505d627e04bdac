/*
 * Registers with the shared analysis object a factory that creates an AntiAddictionProvider for
 * the global FNContext, then defers to the base provider's onCreate. The factory ignores its own
 * argument.
 */
package com.fensatec.libbase;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {

    @Override
    public boolean onCreate() {

        Log.d("provider", "libbase provider");

        FNContext.getInstance().getAnalysis().addAnalysisFactory(
                fnContext -> new AntiAddictionProvider(FNContext.getInstance()));

        return super.onCreate();
    }
}
