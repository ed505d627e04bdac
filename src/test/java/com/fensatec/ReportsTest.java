/*
 * Tests check that the SDK's reporting calls reach the expected server paths with the expected
 * parameters, and that plugins added to FNContext receive the same game events. Other tests cover
 * online-time counting, push, content checks, the RFM list, the WeChat mini program links, the QQ
 * group link, the update check, the notice dialog and the logger. Reports are sent asynchronously,
 * so the tests find them through awaitReport, which waits for a request on a path with a given
 * parameter value.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fensatec.analysis.FNActInfo;
import com.fensatec.analysis.FNGrowthInfo;
import com.fensatec.analysis.FNResourceChange;
import com.fensatec.libweixinpay.WeiXinPlugin;
import com.fensatec.logger.FNLogger;
import com.fensatec.logger.IFNLogger;
import com.fensatec.logger.IFNLoggerOutput;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.prilelor.mengdan.example.GameActivity;
import com.prilelor.mengdan.example.HostProcess;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.FNServer;

public class ReportsTest extends FNTestBase {

    private static Map<String, String> last(String path) throws InterruptedException {
        // Returns the parameters of the newest request on the path, or null when none has arrived.
        List<FNServer.Request> got = server.received(path);
        return got.isEmpty() ? null : got.get(got.size() - 1).params;
    }

    private static Map<String, String> awaitReport(String path, String key, String value) throws InterruptedException {
        // Waits until any request on the path carries the value, then returns the first such
        // request, so earlier unrelated requests on the same path are skipped.
        waitFor(() -> server.received(path).stream().anyMatch(r -> value.equals(r.params.get(key))));
        return server.received(path).stream().filter(r -> value.equals(r.params.get(key))).findFirst().get().params;
    }

    @Test
    public void gameEventsReachTheServerAndThePlugins() throws Exception {
        startGame();
        signIn();
        // The Recorder plugin collects each event it receives as a string, in the order they
        // arrive.
        Recorder plugins = new Recorder();
        FNContext.getInstance().addPlugin(plugins);

        FNSdk.onLogEvent(7);
        assertEquals("analytics", awaitReport("/box/stats_sdk_new", "sub_type", "7").get("report_type"));
        FNSdk.onLevelUp(12);
        // A level-up is sent as type 16 with the level in extra, and it also updates the stored
        // role's Level.
        assertEquals("16", awaitReport("/box/stats_sdk_new", "extra", "12").get("type"));
        assertEquals(12, FNUserinfo.getRoleinfo().Level);

        FNRoleinfo role = new FNRoleinfo(3, 1001, 12, "勇者", false, "cp-1", "", 1700000000L);
        FNSdk.onLogin(role);
        assertSame(role, FNUserinfo.getRoleinfo());
        assertEquals(FNUserinfo.getInstance().FnUid, awaitReport("/box/stats_sdk_new", "report_type", "openId").get("open_id"));
        FNSdk.onCreateRole(new FNRoleinfo(3, 1002, 1, "新人", false, "cp-2", "", 0));
        FNSdk.onFinishGuide();
        // Each onLogin and onCreateRole reaches the plugins as a login for that role, and the new
        // role's login comes before its createRole event.
        assertEquals(List.of("levelUp 12", "login " + FNUserinfo.getInstance().FnUid + " 1001",
                "login " + FNUserinfo.getInstance().FnUid + " 1002", "createRole 1002 3 新人", "guideFinish"), plugins.events);

        FNSdk.onResourceChange(new FNResourceChange("shop", "gem", "g1", "use", 10, 3, 7, "buy"));
        FNSdk.onGrowth(new FNGrowthInfo("battle", "exp", "e1", "add", 100, 50, 150, "win"));
        FNSdk.onActivityProgress(new FNActInfo("event", "a1", "join", "2"));
        // Resource and growth changes share one path and are told apart by event_type; the count
        // after the change comes from the seventh constructor argument (7 and 150).
        assertEquals("7", awaitReport("/box/stats/report/goods_flow", "event_type", "goods").get("product_cnt_after"));
        assertEquals("150", awaitReport("/box/stats/report/goods_flow", "event_type", "growth").get("product_cnt_after"));
        assertEquals("join", awaitReport("/box/stats/report/game_activity", "activity_id", "a1").get("activity_action"));

        FNAnalysisStaticInterface.onADVideoButtonShow("chest");
        FNAnalysisStaticInterface.onADVideoPlayStart("chest", "ad-1");
        FNAnalysisStaticInterface.onADVideoPlayComplete("chest", "ad-2");
        assertEquals("chest", awaitReport("/box/stats_sdk_new", "extra", "ad-1").get("video_sence"));
        // A play start is sent as sub_type 4 and a play complete as sub_type 6, each with its ad
        // id in extra.
        assertEquals("4", awaitReport("/box/stats_sdk_new", "extra", "ad-1").get("sub_type"));
        assertEquals("6", awaitReport("/box/stats_sdk_new", "extra", "ad-2").get("sub_type"));
        // After these three ad calls the server holds two sub_type 6 reports.
        waitFor(() -> server.received("/box/stats_sdk_new").stream().filter(r -> "6".equals(r.params.get("sub_type"))).count() == 2);
        FNAnalysisStaticInterface.onPlayerLogin("1", FNUserinfo.getInstance().FnUid, 3, 1001, 12, false);
        FNAnalysisStaticInterface.onPlayerLogin("1", FNUserinfo.getInstance().FnUid, 3, 1001, 12, false);
        HostProcess.awaitMissions();
        // The second identical player login adds no second loadtime report.
        assertEquals(1, server.received("/box/stats_sdk_new").stream().filter(r -> "loadtime".equals(r.params.get("report_type"))).count());
    }

    @Test
    public void onlineTimeLeavesOutPausesAndCountsTheFirstPeriod() throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        Recorder plugins = new Recorder();
        FNContext.getInstance().addPlugin(plugins);
        // Three minutes of play of which the game was paused for thirty seconds.
        FNOnlineTimer.tickerStartTime = System.currentTimeMillis() - 180_000;
        game.pause();
        // Moving the pause time back by 30 seconds makes the pause that resume() closes count as
        // 30 seconds.
        FNContext.getInstance().getAnalysis().lastPauseTime -= 30_000;
        game.resume();
        // Advancing the main looper by 180 seconds lets the online timer send its duration report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        Map<String, String> report = awaitReport("/box/stats_sdk_new", "report_type", "duration");
        int seconds = Integer.parseInt(report.get("value"));
        // 180 seconds of play less the 30-second pause gives 150; the two seconds of slack cover
        // time passing while the test runs.
        assertTrue(report.toString(), seconds >= 148 && seconds <= 152);
        waitFor(() -> plugins.events.contains("onlineTime " + seconds));
    }

    @Test
    public void pushContentCheckAndRfm() throws Exception {
        startGame();
        // The fire request carries this token as xg_token.
        FNMissions.xgToken = "xg-1";
        FNPush.instantPush(new JSONObject().put("template", "t1").put("to", "fnu-x"));
        // A delayed push goes to the report path with its delay in seconds and its params as a
        // JSON string.
        FNPush.delayPush("fnu-y", "t2", new JSONObject().put("n", 1), 30);
        Map<String, String> fire = server.await("/box/app/push/fire", 1, 5000).params;
        assertEquals("t1", fire.get("template"));
        assertEquals("xg-1", fire.get("xg_token"));
        Map<String, String> report = server.await("/box/app/push/report", 1, 5000).params;
        assertEquals("30", report.get("delay"));
        assertEquals("{\"n\":1}", report.get("params"));

        List<String> checked = Collections.synchronizedList(new ArrayList<>());
        FNMsgCheck.check("hello", (ret, content) -> checked.add(ret + ":" + content));
        waitFor(() -> checked.size() == 1);
        FNMsgCheck.check("这是违禁词", (ret, content) -> checked.add(ret + ":" + content));
        waitFor(() -> checked.size() == 2);
        // Accepted text returns 0 with the content; refused text returns 87014 with empty content.
        assertEquals(List.of("0:hello", "87014:"), checked);

        List<String> lists = Collections.synchronizedList(new ArrayList<>());
        // Before sign-in the list answers -1 with an empty array.
        FNRfm.list(new JSONObject().put("type", "friends"), (ret, data) -> lists.add(ret + ":" + data.length()));
        waitFor(() -> lists.size() == 1);
        String uid = signIn().user.Uid;
        JSONArray[] got = {null};
        // This class in the pay package lists through the same path; after sign-in the first entry
        // belongs to the signed-in user.
        com.fensatec.pay.FNRfm.list(new JSONObject().put("type", "friends"), (ret, data) -> got[0] = data);
        waitFor(() -> got[0] != null);
        assertEquals("-1:0", lists.get(0));
        assertEquals("friends", last("/box/rfm/list").get("type"));
        assertEquals(uid, got[0].getJSONObject(0).getString("fn_uid"));
    }

    @Test
    public void serviceAndForumOpenTheMiniProgramsWithTheRole() throws Exception {
        startGame();
        List<BaseReq> sent = new ArrayList<>();
        WeiXinPlugin.getInstance().init(RuntimeEnvironment.getApplication());
        IWXAPI real = WeiXinPlugin.api;
        // The proxy records each sendReq request and then forwards every call to the real API
        // unchanged.
        WeiXinPlugin.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.invoke(real, args);
                });
        FNSdk.toCs(3);
        // Without a signed-in user, toCs sends nothing.
        assertTrue(sent.isEmpty());
        signIn();
        FNSdk.onLogin(new FNRoleinfo(5, 77, 9, "侠客", false, "cp-9", "", 0));
        FNSdk.toCs(3);
        FNSdk.toForum();
        WXLaunchMiniProgram.Req cs = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals("gh_standin_cs", cs.userName);
        // The path carries the role's zone, role id and level, the check point given to toCs, and
        // the role name percent-encoded as UTF-8.
        assertEquals("?game_appid=wx0fn0demo0app01&game_openid=" + FNUserinfo.getInstance().FnUid
                + "&zone_id=5&role_id=77&level=9&check_point=3&name=%E4%BE%A0%E5%AE%A2", cs.path);
        WXLaunchMiniProgram.Req forum = (WXLaunchMiniProgram.Req) sent.get(1);
        assertEquals("gh_standin_forum", forum.userName);
        assertTrue(forum.path, forum.path.contains("&from=game&"));
    }

    @Test
    public void qqGroupUpdateAndNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity game = startGame();
        FNQqGroup.joinQqGroup();
        // Before the server gives a group link, joinQqGroup starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        server.qqGroupUrl = "mqqapi://card/show_pslcard?uin=123";
        server.qqGroupNum = "123";
        server.mandatoryUpdateVersion = "1.2.0";
        server.updateUrl = HostProcess.CGI_PREFIX + "/game.apk";
        // The escaped backslash-n in this note reaches the update screen as a real line break.
        server.releaseNote = "修复问题\\n提升体验";
        // The game is restarted so that the new server settings are loaded at start.
        game = restartGame();
        FNQqGroup.joinQqGroup();
        Intent group = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, group.getAction());
        assertEquals("mqqapi://card/show_pslcard?uin=123", group.getDataString());
        // The group link is opened with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((group.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("123", FNQqGroup.getQqGroup());

        FNAppUpdate.CheckUpdate("1.2.0");
        // A version equal to the mandatory one starts no update screen; an older one does.
        assertNull(shadowOf(app).getNextStartedActivity());
        FNAppUpdate.CheckUpdate("1.0.0");
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals("修复问题\n提升体验", update.getStringExtra("update_content"));
        assertEquals(HostProcess.CGI_PREFIX + "/game.apk", update.getStringExtra("apk_url"));

        FNDialog.Show("公告", "停服维护", "知道了");
        FNDialog notice = nextActivity(game, FNDialog.class);
        assertEquals("公告", ((TextView) notice.findViewById(id(notice, "fcm_tips_title"))).getText().toString());
        assertEquals("停服维护", ((TextView) notice.findViewById(id(notice, "fcm_tips_tips"))).getText().toString());
        TextView button = notice.findViewById(id(notice, "fcm_con_fill_again"));
        assertEquals("知道了", button.getText().toString());
        button.performClick();
        assertTrue(notice.isFinishing());
        FNDialog.Show("公告", "停服维护", "知道了");
        FNDialog again = nextActivity(game, FNDialog.class);
        // Both the text button and the image close the notice.
        again.findViewById(id(again, "fcm_con_img_fill_again")).performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * Gives the logger the class tag seen in the lines as "[Foo]".
     */
    static class Foo {
    }

    @Test
    public void theLoggerWritesItsLevelAndAboveOnceToEachOutput() {
        List<String> lines = new ArrayList<>();
        IFNLoggerOutput output = (level, tag, msg, throwable) -> lines.add(level + " " + tag + " " + msg);
        FNLogger.addOutput(output);
        // The same output is added twice, yet each line appears once, so a repeated output is not
        // added again.
        FNLogger.addOutput(output);
        // Level 2 drops the verbose line and keeps debug (2) and error (5).
        IFNLogger log = FNLogger.getLogger(Foo.class).subTag("net").level(2);
        log.verbose("v");
        log.debug("d");
        log.error("e");
        // A disabled logger writes nothing, even at the fetal level.
        log.enabled(false).fetal("f");
        assertEquals(List.of("2 [FN][Foo][net] d", "5 [FN][Foo][net] e"), lines);

        // An output added while a line is being written gets the lines after it.
        IFNLoggerOutput late = (level, tag, msg, throwable) -> lines.add("late " + msg);
        FNLogger.addOutput((level, tag, msg, throwable) -> FNLogger.addOutput(late));
        log.enabled(true).error("x");
        log.error("y");
        // The first two lines come from the part above; "late" gets only y because it was added
        // while x was being written.
        assertEquals(List.of("5 [FN][Foo][net] x", "5 [FN][Foo][net] y", "late y"), lines.subList(2, lines.size()));
    }
}
