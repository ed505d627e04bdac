/*
 * Callbacks for logout, exit, and switching to another account's user info.
 */
package com.fensatec.notifier;

public interface FNLoginStatusChangeNotifier {
    void onLogout(FNLoginUserinfo userinfo);

    void onExit();

    void onSwitchAccount(FNLoginUserinfo userinfo);
}
