/*
 * Sign-in outcome callbacks: user info on success, cancel, or failure code and message.
 */
package com.fensatec.notifier;

public interface FNLoginNotifier {
    void onSuccess(FNLoginUserinfo userinfo);

    void onCancel();

    void onFailed(String code, String msg);
}
