/*
 * Uses a content provider's onCreate, which Android runs at app start, to register a factory that
 * builds an FNPayProvider on the shared FNContext; the lambda ignores its ctx argument.
 */
package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;

public class InitializeContentProvider extends BaseInitializeContentProvider {
    @Override
    public boolean onCreate() {
        Log.d("provider", "fnpay provider");
        FNContext.getInstance().getAnalysis().addAnalysisFactory(
                (ctx) -> new FNPayProvider(FNContext.getInstance())
        );
        return super.onCreate();
    }
}
