/*
 * Turns a login result code into a broadcast: 0 means success, and any other code means failure,
 * with the code passed as text.
 */
package com.fensatec.missions;

import com.fensatec.notifier.FNNotiBroadcast;

public class FNLoginHandlerImpl implements FNLoginHandler
{
    @Override
    public void onLoginResult(int ret, String message)
    {
        if(ret == 0)
        {
            FNNotiBroadcast.onLoginSucc();
        }
        else
        {
            FNNotiBroadcast.onLoginFail(""+ret, message);
        }
    }
}
