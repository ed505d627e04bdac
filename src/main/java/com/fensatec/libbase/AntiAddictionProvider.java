/*
 * Routes the SDK's anti-addiction callbacks to AntiAddiction. A ban opens the ban dialog, a
 * play-time warning opens the tips dialog and a countdown notice starts the countdown timer.
 * Application create, register and level-up are only logged.
 */
package com.fensatec.libbase;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;

public class AntiAddictionProvider extends BaseAnalysisProvider {
    final static String TAG = AntiAddictionProvider.class.getSimpleName();

    public AntiAddictionProvider(FNContext context) {
        super(context);
    }

    @Override
    public void onLifecycleApplicationCreate() {
        Log.d(TAG, "onLifecycleApplicationCreate");
    }

    @Override
    public void onPlayerRegister(String loginType, String openid) {
        Log.d(TAG, "onPlayerRegister");
    }

    @Override
    public void onPlayerLevelUp(int level) {
        Log.d(TAG, "onPlayerLevelUp");
    }

    @Override
    public void onAntiAddictBan() {
        AntiAddiction.showFcmBanDialog();
    }

    @Override
    public void onAntiAddict() {
        Log.d("AntiAddictionProvider", "onAntiAddict");
        AntiAddiction.showFcmTipsDailog();
    }

    @Override
    public void onAntiAddictCountDown() {
        // Each countdown notice starts another timer, since startCountTimer cancels none.
        AntiAddiction.startCountTimer();
    }
}
