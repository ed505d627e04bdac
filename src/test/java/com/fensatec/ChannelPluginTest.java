/*
 * Drives the example channel host and its user and pay plugins on top of the SDK. Each test checks
 * what the host is told through the results list and PrileLorConfig's static fields, what the
 * SDK's server receives, and which screens open. Each test calls hostStarts first, which opens the
 * game and fills game and results for the steps that follow. results holds one "code json" line
 * per answer to the host, the init answer first.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.fensatec.libWordMiniGame.WordMiniGameActivity;
import com.fensatec.libweixinpay.FNLoginActivity;
import com.fensatec.libweixinpay.FNPayActivity;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.pay.PayStatus;
import com.fensatec.user.FNUserinfo;
import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.bean.RoleInfo;
import com.obnetia.oaid.MiitHelper;
import com.prilelor.mengdan.example.ChannelHostExample;
import com.prilelor.mengdan.example.HostProcess;
import com.prilelor.mengdan.plugin.ProxyPayPlugin;
import com.prilelor.mengdan.plugin.ProxyUserPlugin;
import com.prilelor.mengdan.wxapi.WXEntryActivity;
import com.prilelor.mengdan.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import update.UpdateAppActivity;

public class ChannelPluginTest extends FNTestBase {
    private final ProxyUserPlugin user = new ProxyUserPlugin();
    private Activity game;
    private List<String> results;

    /** The host starts the game and inits the plugin. */
    private void hostStarts() throws Exception {
        game = startGame();
        results = ChannelHostExample.startHost(game);
        user.IninSDK();
        user.initChannelSDK();
    }

    private FNLoginActivity chooser() {
        return nextActivity(game, FNLoginActivity.class);
    }

    private void hostSignIn() throws Exception {
        user.login();
        FNLoginActivity chooser = chooser();
        chooser.onGuestLogin(null);
        // Sign-in finishes off the test thread, so the test polls until the host's token is
        // filled.
        waitFor(() -> !PrileLorConfig.sToken.isEmpty());
    }

    @Test
    public void initGivesTheHostItsIdsAndChecksForUpdates() throws Exception {
        // A required version of 1.2.0 with an update URL makes init open UpdateAppActivity; after
        // a restart with 1 as the required version, no activity starts.
        server.mandatoryUpdateVersion = "1.2.0";
        server.updateUrl = HostProcess.CGI_PREFIX + "/game.apk";
        server.releaseNote = "新版本";
        restartGame();
        hostStarts();
        // Init's answer to the host has code 1 and the game, partner, channel and package ids.
        assertEquals(List.of("1 {\"game_id\":\"1001\",\"partner_id\":\"9130\",\"channel_id\":\"mengdan\",\"game_pkg\":\"com.prilelor.mengdan\"}"), results);
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), update.getComponent().getClassName());

        server.mandatoryUpdateVersion = "1";
        restartGame();
        hostStarts();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSignInPassesTheHostsLoginCheck() throws Exception {
        hostStarts();
        hostSignIn();
        // The host's login check sends the SDK's app id, the device token as mt_key and the
        // signed-in FnUid.
        Map<String, String> check = server.received("/obnetia/sdk/authlogin").get(0).params;
        assertEquals("wx0fn0demo0app01", check.get("appid"));
        assertEquals(FNUserinfo.getInstance().Token, check.get("mt_key"));
        assertEquals(FNUserinfo.getInstance().FnUid, check.get("fn_uid"));
        // The host's uid starts with h and doubles as account and new uid; its token starts with
        // ht_.
        assertTrue(PrileLorConfig.sUid.startsWith("h"));
        assertEquals(PrileLorConfig.sUid, PrileLorConfig.sAccount);
        assertEquals(PrileLorConfig.sUid, PrileLorConfig.sNewUid);
        assertTrue(PrileLorConfig.sToken.startsWith("ht_"));
    }

    @Test
    public void aFailedSignInOrLoginCheckStartsLoginAgainForH5Games() throws Exception {
        hostStarts();
        user.login();
        // Choosing WeChat sign-in and getting an auth denial sends the host code 7 with empty uid
        // and account, and leaves the token empty.
        chooser().onWxLogin(null);
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        weChatAnswers(WXEntryActivity.class, refused);
        assertEquals("7 {\"uid\":\"\",\"account\":\"\"}", results.get(1));
        assertEquals("", PrileLorConfig.sToken);
        // After the failed sign-in the chooser opens again; nextActivity also takes it off the
        // queue.
        FNLoginActivity again = chooser();

        // Now the SDK's guest sign-in succeeds but the host's login check is refused, which must
        // also reopen the chooser with the token still empty.
        server.hostLoginRefused = true;
        again.onGuestLogin(null);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        chooser();
        assertEquals("", PrileLorConfig.sToken);
    }

    @Test
    public void payAsksTheHostForAnOrderIdAndReportsTheOutcome() throws Exception {
        hostStarts();
        weChatCanPay();
        ProxyPayPlugin pay = new ProxyPayPlugin();
        DcPayParam param = new DcPayParam("gem60", "60钻石", "60钻石", 6.5f, "501", "萌丹侠", "ext-1");
        // A first pay with no sign-in opens the sign-in chooser, and the test signs in there
        // before paying again.
        pay.pay(param);
        chooser().onGuestLogin(null);
        waitFor(() -> !PrileLorConfig.sToken.isEmpty());

        pay.pay(param);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // A TreeMap sorts the order-id request's params so the whole set compares as one string;
        // userID is the host's uid.
        SortedMap<String, String> sent = new java.util.TreeMap<>(server.received("/obnetia/sdk/orderid").get(0).params);
        assertEquals("{extension=ext-1, money=6.5, productId=gem60, productName=60钻石, roleID=501, roleName=萌丹侠, userID="
                + PrileLorConfig.sUid + "}", sent.toString());
        FNPayActivity chooser = nextActivity(game, FNPayActivity.class);
        // The host's money of 6.5 becomes an amount of 650 in hundredths, and the host's order id
        // is kept as the order's Params.
        assertEquals(650, FNOrderResult.getInstance().info.Amount);
        assertEquals(param.getOrderID(), FNOrderResult.getInstance().info.Params);
        chooser.onWeixinPay(null);
        waitFor(() -> FNOrderResult.getInstance().status == PayStatus.PAYING);
        // A new PayResp keeps errCode 0, WeChat's ERR_OK, so this payment succeeds and the host
        // gets code 9.
        weChatAnswers(WXPayEntryActivity.class, new PayResp());
        assertEquals("9 {\"msg\":\"支付成功\"}", results.get(1));

        pay.pay(param);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // Closing the chooser is a cancel and a failed WeChat answer is a failure; both reach the
        // host as code 11, each with its own message.
        nextActivity(game, FNPayActivity.class).onClose(null);
        assertEquals("11 {\"msg\":\"支付取消\"}", results.get(2));
        pay.pay(param);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        nextActivity(game, FNPayActivity.class).onWeixinPay(null);
        waitFor(() -> FNOrderResult.getInstance().status == PayStatus.PAYING);
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        weChatAnswers(WXPayEntryActivity.class, failed);
        assertEquals("11 {\"msg\":\"支付失败\"}", results.get(3));

        // An unknown host uid makes the order-id request fail, so no screen opens and the test
        // waits for a fifth result, code 11 again.
        PrileLorConfig.sUid = "h-unknown";
        pay.pay(param);
        waitFor(() -> results.size() == 5);
        assertEquals("11 {\"msg\":\"获取订单号失败\"}", results.get(4));
    }

    @Test
    public void roleReportsFollowTheHostsRoleInfo() throws Exception {
        hostStarts();
        hostSignIn();
        Recorder plugins = new Recorder();
        FNContext.getInstance().addPlugin(plugins);
        user.createRole();
        user.roleUpLevel();
        user.enterGame();
        waitFor(() -> server.received("/box/redenvelop/info").size() == 1);
        // Without role infos in PrileLorConfig the three role calls reach no plugin, though one
        // red-envelope info request is still sent.
        assertTrue(plugins.events.isEmpty());

        // RoleInfo's first argument becomes the zone: zone 2, role 501, level 1, then level 2 for
        // the level-up.
        PrileLorConfig.onCreateRoleInfo = new RoleInfo("2", 501, 1, "萌丹侠");
        PrileLorConfig.onEnterRoleInfo = new RoleInfo("2", 501, 1, "萌丹侠");
        PrileLorConfig.onLevelUpRoleInfo = new RoleInfo("2", 501, 2, "萌丹侠");
        user.createRole();
        user.enterGame();
        user.roleUpLevel();
        String uid = FNUserinfo.getInstance().FnUid;
        // createRole yields a login and a createRole event, enterGame a second login, and
        // roleUpLevel the level-up, in call order; the login's openid is the SDK's FnUid.
        assertEquals(List.of("login " + uid + " 501", "createRole 501 2 萌丹侠", "login " + uid + " 501", "levelUp 2"), plugins.events);
        assertEquals(PrileLorConfig.sUid, FNUserinfo.getRoleinfo().Uid);
        waitFor(() -> server.received("/box/redenvelop/info").size() == 2);
        // With a role entered, a second red-envelope request goes out and the game then opens
        // WordMiniGameActivity.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        nextActivity(game, WordMiniGameActivity.class);
    }

    @Test
    public void lifecycleCallsReachTheSdk() throws Exception {
        hostStarts();
        Recorder plugins = new Recorder() {
            @Override
            public void onLifecycleActivityRestart() {
                events.add("restart");
            }

            @Override
            public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                events.add("permissions " + requestCode);
            }

            @Override
            public void onLifecycleActivityNewIntent(Intent intent) {
                events.add("newIntent");
            }
        };
        FNContext.getInstance().addPlugin(plugins);
        user.onRestart();
        user.onNewIntent(new Intent());
        user.onActivityResult(7, Activity.RESULT_OK, null);
        user.onRequestPermissionsResult(8, new String[0], new int[0]);
        // The plugin's onBackPressed answers true; of the four calls made, only newIntent is
        // expected to reach no plugin.
        assertTrue(user.onBackPressed());
        assertEquals(List.of("restart", "result 7", "permissions 8"), plugins.events);
    }

    @Test
    public void miitHelperPassesOnTheCodeAndSuppliedIds() throws Exception {
        hostStarts();
        List<SortedMap<String, String>> updates = new ArrayList<>();
        MiitHelper helper = new MiitHelper(updates::add);
        // Before any supplier answers, getDeviceIds returns 1008612 and no update is made.
        assertEquals(1008612, helper.getDeviceIds());
        assertTrue(updates.isEmpty());
        helper.OnSupport(true, new IdSupplier() {
            public String getOAID() {
                return "oa-1";
            }

            public String getVAID() {
                return "va-1";
            }

            public String getAAID() {
                return "aa-1";
            }
        });
        // OnSupport passes the support flag and the three ids as a sorted map, so its string lists
        // the keys alphabetically.
        assertEquals("{AAID=aa-1, OAID=oa-1, VAID=va-1, support=true}", updates.get(0).toString());
    }
}
