/*
 * Registers Adjust analytics when this content provider is created. The factory added here builds
 * an FNAdjustProvider bound to the FNContext singleton and ignores the context it is passed.
 */
package com.fensatec.libadjust;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    @Override
    public boolean onCreate() {
        Log.d("provider", "adjust provider");
        FNContext.getInstance().getAnalysis().addAnalysisFactory((orgContext) -> {
            Log.d("[FN]", "[libAdjust][InitializeContentProvider]onCreate");
            return new FNAdjustProvider(FNContext.getInstance());
        });
        return super.onCreate();
    }
}
