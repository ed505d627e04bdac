/*
 * Callback that receives a login's int result code and message.
 */
package com.fensatec.missions;

public interface FNLoginHandler {
    void onLoginResult(int ret, String message);
}
