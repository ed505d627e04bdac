/*
 * Registers with the shared analysis object a factory that returns a PrivacyProvider only when the
 * FN_PRIVACY_ENABLED application meta-data is exactly the string true, and returns null otherwise.
 */
package com.fensatec.libprivacy;

import android.util.Log;

import com.fensatec.BaseInitializeContentProvider;
import com.fensatec.FNContext;
import com.fensatec.util.FNUtils;

public class InitializeContentProvider  extends BaseInitializeContentProvider {

    @Override
    public boolean onCreate() {

        FNContext.getInstance().getAnalysis().addAnalysisFactory(
                (fnContext) -> {
                    // Read each time the factory runs, using this provider's context; the
                    // comparison is case-sensitive, so a missing value or "TRUE" fails the check.
                    if ("true".equals(FNUtils.getApplicationMetaData(getContext(), "FN_PRIVACY_ENABLED"))) {
                        Log.d("ContentProvider", "libprivacy");
                        return new PrivacyProvider(FNContext.getInstance());
                    }

                    return null;
                });

        return super.onCreate();
    }
}
