/*
 * Plain holder for a logged-in user's identity fields, set in the order uid, nick, avatar, token,
 * device id, and passed to login and status listeners.
 */
package com.fensatec.notifier;

public class FNLoginUserinfo
{
    public String Uid;
    public String Nick;
    public String Avatar;
    public String Token;
    public String DeviceId;

    public FNLoginUserinfo(String uid, String nick, String avatar, String token, String deviceId)
    {
        Uid = uid;
        Nick = nick;
        Avatar = avatar;
        Token = token;
        DeviceId = deviceId;
    }

    @Override
    public String toString()
    {
        return String.format("Uid:%s, nick:%s, avatar:%s, token:%s, deviceid:%s\n", Uid, Nick, Avatar, Token, DeviceId);
    }
}
