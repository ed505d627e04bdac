/*
 * Stores the caller's handler in a static field, replacing any earlier one, and then queues the
 * message as a check mission.
 */
package com.fensatec;

import com.fensatec.missions.FNMissions;

public class FNMsgCheck {
    public  static FNMsgCheckHandler msgCheckHandler;

    public static void check(String msg, FNMsgCheckHandler listener){
        msgCheckHandler = listener;
        FNMissions.addMsgCheckMission(msg);
    }
}
