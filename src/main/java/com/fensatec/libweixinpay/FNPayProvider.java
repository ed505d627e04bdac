/*
 * Connects FNContext's provider hooks to this package: login, payment, privacy sync, the held
 * real-name login result, activity results, and customer-service and forum mini programs. doLogin
 * and doPay route requests to FNLogin and FNPay. onFcmFinished releases a login result that
 * FNLoginCallback held. toCs and toForum build a query string from the user and role info and open
 * a WeChat mini program whose id comes from GameConf.
 */
package com.fensatec.libweixinpay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

public class FNPayProvider extends BaseAnalysisProvider
{
    static final String Tag = FNPayProvider.class.getSimpleName();

    public FNPayProvider(FNContext fnCtx) {
        super(fnCtx);
    }

    @Override
    public void onLifecycleApplicationCreate() {
        Log.d(Tag, "onLifecycleApplicationCreate");
    }

    @Override
    public void doLogin(int loginType) {
        // loginType 0 opens the chooser; any other type logs in directly with no handler.
        if (0 == loginType) {
            FNLogin.showLoginDailog();
        }
        else {
            FNLogin.Login(loginType, null);
        }
    }

    @Override
    public void doPay(int quickWay) {
        // quickWay 5 returns without paying; every other value starts the same FNPay.pay call.
        if (5 == quickWay)
            return;

        FNPay.pay();
    }

    @Override
    public void onAccountRequestFinished() {
        // Syncs the chooser's checkbox with the privacy state once the account request finishes.
        FNLoginActivity.checkPrivacy();
    }

    @Override
    public void onFcmFinished() {
        Log.d(Tag, "onFcmFinished");

        if (FNContext.isLoginCbHolded) {
            // The flag is reset before reporting, so a repeated onFcmFinished cannot report the
            // login twice.
            FNContext.isLoginCbHolded = false;
            new FNLoginHandlerImpl().onLoginResult(0, "");
        }
    }

    @Override
    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when QQ login is enabled.
        if (FNLogin.isQQLoginEnabled())
            FNLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void toCs(int checkPoint) {
        Log.d(Tag, "toCs()");
        // Both the mini program id and a user id are required; otherwise nothing is opened.
        if (TextUtils.isEmpty(GameConf.CsGhId) || TextUtils.isEmpty(FNUserinfo.getInstance().FnUid))
            return;

        // No scheme, authority or path is set, so the built string is only the "?key=value&..."
        // query, with the values percent-encoded.
        Uri.Builder builder = new Uri.Builder();

        builder.appendQueryParameter("game_appid", FNUtils.getApplicationMetaData("FN_APP_ID"))
                .appendQueryParameter("game_openid", FNUserinfo.getInstance().FnUid)
                .appendQueryParameter("zone_id", "" + FNUserinfo.getRoleinfo().ZoneId)
                .appendQueryParameter("role_id", FNUserinfo.getRoleinfo().getRoleId())
                .appendQueryParameter("level", "" + FNUserinfo.getRoleinfo().Level)
                .appendQueryParameter("check_point", "" + checkPoint)
                .appendQueryParameter("name", FNUserinfo.getRoleinfo().Name);


        Uri uri = builder.build();
        Log.d(Tag, uri.toString());
        WeiXinPlugin.LaunchMiniProgram(GameConf.CsGhId, uri.toString());
    }

    @Override
    public void toForum() {
        Log.d(Tag, "toForum()");

        if (TextUtils.isEmpty(GameConf.ForumGhId))
            return;

        // Falls back to FN_APP_ID when FN_FORUM_APP_ID is empty. Unlike toCs, it sends from=game
        // instead of check_point.
        String gameAppid = FNUtils.getApplicationMetaData("FN_FORUM_APP_ID");
        if (TextUtils.isEmpty(gameAppid)) {
            gameAppid = FNUtils.getApplicationMetaData("FN_APP_ID");
        }
        Uri.Builder builder = new Uri.Builder();

        builder.appendQueryParameter("game_appid", gameAppid)
                .appendQueryParameter("game_openid", FNUserinfo.getInstance().FnUid)
                .appendQueryParameter("zone_id", "" + FNUserinfo.getRoleinfo().ZoneId)
                .appendQueryParameter("role_id", FNUserinfo.getRoleinfo().getRoleId())
                .appendQueryParameter("level", "" + FNUserinfo.getRoleinfo().Level)
                .appendQueryParameter("from", "game")
                .appendQueryParameter("name", FNUserinfo.getRoleinfo().Name);

        Uri uri = builder.build();
        Log.d(Tag, uri.toString());
        WeiXinPlugin.LaunchMiniProgram(GameConf.ForumGhId, uri.toString());
    }
}
