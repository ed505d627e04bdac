/*
 * Process-wide settings filled from one server JSON object: first the update and contact values,
 * then the real-name and minor play limits. initConf reads the general keys and then passes the
 * same object to initFcmCnf, which can also be called on its own to refresh only the limits. Every
 * value lives in a static field, so all readers see the latest load. Until a load succeeds, the
 * flags keep their defaults: login allowed, adult level, and cutdown -1.
 */
package com.fensatec.conf;

import com.fensatec.util.Minor;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConf {
    public static String ReleaseNote;
    public static String MandatoryUpdateVersion;
    public static String UpdateUrl;

    public static String CsGhId;
    public static String ForumGhId;

    public static String qqGroupNum;
    public static String qqGroupUrl;

    public static boolean needRealName = false;
    public static boolean isRealNamed = false;
    public static Minor minorLevel = Minor.ADULT;
    public static boolean canLogin = true;

    public  static int fcmStich;

    public static int cutdown = -1;

    /**
     * getString throws on a missing key, which ends the load at that point. Fields read before it
     * keep their new values, later fields keep their old ones, and initFcmCnf is skipped entirely.
     */
    public static void initConf(JSONObject jsonObject) {
        try {
            CsGhId = jsonObject.getString("cs_gh_id");
            ForumGhId = jsonObject.getString("forum_gh_id");
            qqGroupNum = jsonObject.getString("qq_group_num");
            qqGroupUrl = jsonObject.getString("qq_group_url");
            MandatoryUpdateVersion = jsonObject.getString("mandatory_update_version");
            UpdateUrl = jsonObject.getString("update_url");
            ReleaseNote = jsonObject.getString("release_note");

            initFcmCnf(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The limit keys are read in a fixed order, and a missing or mistyped key stops at that point.
     * For example, if "cutdown" is absent, canLogin is updated but fcmStich and minorLevel are
     * not.
     */
    public static void initFcmCnf(JSONObject jsonObject) {
        try {
            isRealNamed = jsonObject.getBoolean("is_real_named");
            needRealName = jsonObject.getBoolean("need_real_name");
            canLogin = jsonObject.getBoolean("can_login");
            cutdown = jsonObject.getInt("cutdown");
            fcmStich = jsonObject.getInt("fcm");
            int mlevel = jsonObject.getInt("minor_level");
            // minor_level 1, 2 and 3 map to OVER16, OVER8 and UNDER8. Any other number, such as 0,
            // sets ADULT.
            switch (mlevel) {
                case 1:
                    minorLevel = Minor.OVER16;
                    break;
                case 2:
                    minorLevel = Minor.OVER8;
                    break;
                case 3:
                    minorLevel = Minor.UNDER8;
                    break;
                default:
                    minorLevel = Minor.ADULT;
                    break;
            }

        } catch (JSONException e) {
           e.printStackTrace();
        }
    }
}
