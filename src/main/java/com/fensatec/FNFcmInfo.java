/*
 * Holds one shared set of real-name and age-band flags and turns them into two checks: whether
 * real-name verification is needed and whether login is blocked.
 */
package com.fensatec;

import com.fensatec.util.Minor;

public class FNFcmInfo{
    private static String Tag = FNFcmInfo.class.getSimpleName();

    private static FNFcmInfo smInstance;

    public static FNFcmInfo getInstance() {
        if (smInstance == null) {
            synchronized (FNContext.class) {
                if (smInstance == null) {
                    smInstance = new FNFcmInfo();
                }
            }
        }
        return smInstance;
    }

    public boolean IsRealNamed = false;
    public boolean ResumeGame = false;
    public String Other = "";
    public int Cutdown = 0;
    public Minor minor;

    /**
     * Maps age to a band. 18 and up is ADULT, 16–17 is OVER16, 8–15 is OVER8, and anything lower
     * is UNDER8, so 17 gives OVER16.
     */
    public void initFcmInfo(boolean isRealNamed, int age, boolean resumeGame, String other){
        this.IsRealNamed = isRealNamed;
        this.ResumeGame = resumeGame;
        this.Other = other;
        if(age >= 18){
            this.minor = Minor.ADULT;
        }else if(age >= 16){
            this.minor = Minor.OVER16;
        }else if(age >= 8){
            this.minor = Minor.OVER8;
        }else{
            this.minor = Minor.UNDER8;
        }
    }
    /**
     * A fcmSwitch of 0 sets ResumeGame; Other and Cutdown are left unchanged.
     */
    public void initFcmInfo(Minor fcmMinor, int fcmSwitch, boolean isRealNamed){
        this.minor = fcmMinor;
        this.ResumeGame = fcmSwitch == 0;
        this.IsRealNamed = isRealNamed;
    }
    //是否需要实名认证
    public boolean needRealName(){
        return !ResumeGame && !IsRealNamed;
    }
    //是否阻止登录
    public boolean banLogin(){
        // With minor still null, the comparison is true, so login is blocked unless ResumeGame.
        // For example, OVER16 with Cutdown 0 is blocked, and with Cutdown 5 it is allowed.
        boolean isBan = !ResumeGame && minor != Minor.ADULT;
        if(isBan && Cutdown > 0){
            isBan = false;//倒计时未结束时仍可登录
        }
        return isBan;
    }
    /**
     * minor is left as it was.
     */
    public void resetFcmInfo(){
        this.IsRealNamed = false;
        this.ResumeGame = false;
        this.Other = "";
        this.Cutdown = 0;
    }
}
