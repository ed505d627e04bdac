/*
 * Keeps Adjust attribution values and the per-game Adjust event tokens as static strings shared
 * across the process. initToken fills the six event tokens from a JSON object. For each token
 * still empty after that, it reads an application meta-data entry instead.
 */
package com.fensatec;

import android.text.TextUtils;

import com.fensatec.util.FNUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FNAdjustInfo {
    // 详见 adjust sdk AdjustAttribute类
    public static String trackerToken = "";
    public static String trackerName = "";
    public static String network = "";
    public static String campaign = "";
    public static String adgroup = "";
    public static String creative = "";
    public static String clickLabel = "";
    public static String adjustId = "";
    public static String costType = "";
    public static String costAmount = "";
    public static String costCurrency = "";

    // 每个游戏都不同，需要从adjust控制台获取
    public static String activeToken = ""; // 设备激活
    public static String registerToken = ""; // 账号注册
    public static String createRoleToken = ""; // 创建角色
    public static String loginToken = ""; //　账号登录
    public static String gameTimeToken = ""; // 游戏时长
    public static String payToken = ""; // 充值

    /**
     * Keys are read in order, and getString throws at the first missing key, so the tokens after
     * it keep their previous values (empty on a first call) and fall through to the meta-data
     * fallback below. Example: if "login" is absent, active, register and create_role come from
     * the JSON, while login, game_time and pay come from FN_ADJUST_LOGIN, FN_ADJUST_GAME_TIME and
     * FN_ADJUST_PAY.
     */
    public static void initToken(JSONObject adjustToken) {
        try {
            activeToken = adjustToken.getString("active");
            registerToken = adjustToken.getString("register");
            createRoleToken = adjustToken.getString("create_role");

            loginToken = adjustToken.getString("login");
            gameTimeToken = adjustToken.getString("game_time");
            payToken = adjustToken.getString("pay");
        } catch (JSONException e) {
            // adjustToken 可能缺少字段或格式不合要求
            e.printStackTrace();
        }

        // 如果渠道未设置,容错处理
        if (TextUtils.isEmpty(activeToken))
            activeToken = FNUtils.getApplicationMetaData("FN_ADJUST_ACTIVE");
        if (TextUtils.isEmpty(registerToken))
            registerToken = FNUtils.getApplicationMetaData("FN_ADJUST_REG");
        if (TextUtils.isEmpty(createRoleToken))
            createRoleToken = FNUtils.getApplicationMetaData("FN_ADJUST_CREATE_ROLE");
        if (TextUtils.isEmpty(loginToken))
            loginToken = FNUtils.getApplicationMetaData("FN_ADJUST_LOGIN");
        if (TextUtils.isEmpty(gameTimeToken))
            gameTimeToken = FNUtils.getApplicationMetaData("FN_ADJUST_GAME_TIME");
        if (TextUtils.isEmpty(payToken))
            payToken = FNUtils.getApplicationMetaData("FN_ADJUST_PAY");
    }

}
