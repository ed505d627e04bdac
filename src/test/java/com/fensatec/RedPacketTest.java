/*
 * Tests drive the red packet activity through RedPacketManager's static fields and the screens
 * that the float ball opens. They check two things: the requests the inherited server object
 * records, and the text and visibility shown on each screen. Most tests start from enterWithRole.
 * It signs in, logs in a role whose zone opened at ZONE_OPEN, calls init and taps the ball, so the
 * manager's task list, balance and limits are already loaded. Results arrive asynchronously, so
 * tests wait with waitFor, or call HostProcess.awaitMissions and then idle the main looper so that
 * queued callbacks run before the assertions.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensatec.libRedpacket.RedPacketCashOut;
import com.fensatec.libRedpacket.RedPacketCashOutDetail;
import com.fensatec.libRedpacket.RedPacketGetRewardConfirm;
import com.fensatec.libRedpacket.RedPacketInGameState;
import com.fensatec.libRedpacket.RedPacketLoginState;
import com.fensatec.libRedpacket.RedPacketManager;
import com.fensatec.libRedpacket.RedPacketRule;
import com.fensatec.user.FNRoleinfo;
import com.floats.roundview.ui.RoundView;
import com.prilelor.mengdan.example.HostProcess;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.prilelor.mengdan.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RedPacketTest extends FNTestBase {
    /**
     * Passed as the last FNRoleinfo argument and echoed to the server as zone_open_time; the
     * loaded remainTime is expected to be this plus 7 * 86400 = 604800 seconds.
     */
    private static final long ZONE_OPEN = 1_700_000_000L;

    @Before
    public void freshActivity() {
        // The manager keeps the user and withdrawal rows in static fields that outlive a test, so
        // without this reset a balance, binding or row from one test would show in the next.
        RedPacketManager.userInfo = new com.fensatec.libRedpacket.RedPacketUserInfo();
        RedPacketManager.cashOutDetailList = new ArrayList<>();
    }

    /** Taps the float ball on the game screen; the red packet screen it opens. */
    private static <T extends Activity> T tapBall(Activity game, Class<T> screen) throws Exception {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The ball is found by its tag, the RoundView class itself, and is added only after init
        // has loaded the activity, so it has to be waited for.
        waitFor(() -> content.findViewWithTag(RoundView.class) != null);
        content.findViewWithTag(RoundView.class).performClick();
        // The screen starts only after the click's work completes, so nextActivity is called once
        // a started intent is queued on the game activity.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return nextActivity(game, screen);
    }

    /** Signs in, enters the game with a role and opens the in-game red packet screen from the float ball. */
    private static RedPacketInGameState enterWithRole() throws Exception {
        Activity game = startGame();
        signIn();
        FNSdk.onLogin(new FNRoleinfo(2, 501, 12, "红包侠", false, "cp-501", "", ZONE_OPEN));
        // init runs after onLogin so that its info request carries the role's zone open time.
        RedPacketManager.init();
        return tapBall(game, RedPacketInGameState.class);
    }

    /** Taps a button of the in-game screen; the screen it opens. */
    private static <T extends Activity> T open(RedPacketInGameState inGame, String button, Class<T> screen) {
        view(inGame, button).performClick();
        return nextActivity(inGame, screen);
    }

    /** The visibility of each task's claim button on the in-game screen. */
    private static List<Integer> claimButtons(RedPacketInGameState inGame) {
        ViewGroup tasks = (ViewGroup) view(inGame, "redPacketInGameTasks");
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < tasks.getChildCount(); i++) {
            // Rows are read in child order, so the list matches the order of
            // RedPacketManager.taskDetailList.
            list.add(tasks.getChildAt(i).findViewById(id(inGame, "redPacketTaskClaim")).getVisibility());
        }
        return list;
    }

    /** Android's running task list, with this activity on top. */
    private static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        // Robolectric's ActivityManager shadow returns this list from its running-task queries, so
        // any such lookup sees the given activity on top.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    @Test
    public void initLoadsTheActivityAndShowsTheFloatBall() throws Exception {
        Activity game = startGame();
        RedPacketManager.init();
        // Before sign-in, init only shows a toast with this prefix; that call also sends an info
        // request, which is why the role's request is read at index 1 below.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化活动悬浮球："));

        signIn();
        FNSdk.onLogin(new FNRoleinfo(2, 501, 12, "红包侠", false, "cp-501", "", ZONE_OPEN));
        RedPacketManager.init();
        ViewGroup content = game.findViewById(android.R.id.content);
        waitFor(() -> content.findViewWithTag(RoundView.class) != null);
        assertEquals(String.valueOf(ZONE_OPEN), server.received("/box/redenvelop/info").get(1).params.get("zone_open_time"));
        assertEquals(ZONE_OPEN + 7 * 86400, RedPacketManager.remainTime);
        // Only the total of 1,000,000 is fixed; how it splits between remaining and given out
        // depends on the server's count.
        assertEquals(1_000_000L, RedPacketManager.remainNum + RedPacketManager.giveOutNum);
        assertTrue(RedPacketManager.joinNum >= 1);
        assertFalse(RedPacketManager.userInfo.isBindWx);
        assertEquals(3, RedPacketManager.taskDetailList.size());
        // Status "1" marks the first task as done but not yet claimed; claiming it moves it to "2"
        // in the next test.
        assertEquals("1", RedPacketManager.taskDetailList.get(0).get("status"));
        // These limits are in hundredths of a yuan, as the cash-out labels show: 100 is "1元" and
        // 2000 is "20元".
        assertEquals(List.of(100, 500, 2000), RedPacketManager.cashOutLimit);
    }

    @Test
    public void theFloatBallLeadsToEachRedPacketScreen() throws Exception {
        Activity game = startGame();
        onTop(game);
        signIn();
        RedPacketManager.init();
        // With a user signed in but no role, the same ball opens the login-state screen instead of
        // the in-game one.
        RedPacketLoginState login = tapBall(game, RedPacketLoginState.class);
        view(login, "redPacketLoginStateClose").performClick();
        assertTrue(login.isFinishing());

        FNSdk.onLogin(new FNRoleinfo(2, 501, 12, "红包侠", false, "cp-501", "", ZONE_OPEN));
        // After onLogin the ball leads to the in-game screen without a second init.
        RedPacketInGameState inGame = tapBall(game, RedPacketInGameState.class);
        // The remaining pool is shown in yuan with two decimals; for example, 123456 becomes
        // "1234.56".
        assertEquals(String.format("%.2f", RedPacketManager.remainNum / 100.0), text(inGame, "redPacketInGameRemainMoney"));
        view(inGame, "redPacketInGameRule").performClick();
        nextActivity(game, RedPacketRule.class);

        // The first task is done: claiming it shows its reward and adds it to the balance.
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE), claimButtons(inGame));
        ((ViewGroup) view(inGame, "redPacketInGameTasks")).getChildAt(0).findViewById(id(inGame, "redPacketTaskClaim")).performClick();
        // The confirm screen starts only after the server accepts the claim, so the test waits for
        // it before picking it up.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        RedPacketGetRewardConfirm confirm = nextActivity(game, RedPacketGetRewardConfirm.class);
        // The task's reward of 100 is shown as "1.00元" and is added to the in-game balance, which
        // reads "1.00".
        assertEquals("1.00元", text(confirm, "redPacketGetRewardNumber"));
        assertEquals("1.00", text(inGame, "redPacketInGameRedPacket"));
        assertEquals(List.of(View.GONE, View.GONE, View.GONE), claimButtons(inGame));

        // A withdrawal from the cash-out screen shows here and in the withdrawal list.
        RedPacketCashOut cashOut = open(inGame, "redPacketInGameCashOutBtn", RedPacketCashOut.class);
        bindWeChat(cashOut, BaseResp.ErrCode.ERR_OK);
        waitFor(() -> RedPacketManager.userInfo.isBindWx);
        // The click handler is called directly with a null view; the withdrawal needs the binding
        // from the step before, or it stops at the binding check.
        cashOut.onCashOutBtnClick(null);
        waitFor(() -> "提现成功，请留意微信查收！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.00", text(inGame, "redPacketInGameRedPacket"));
        assertEquals("1.00", text(inGame, "redPacketInGameCashOut"));
        List<String> rows = rows(open(inGame, "redPacketInGameDetail", RedPacketCashOutDetail.class));
        assertEquals(1, rows.size());
        // Each row is the signed amount in yuan, a label and the time, joined by spaces as rows()
        // builds them.
        assertTrue(rows.get(0).startsWith("+1 领取奖励 "));
        view(inGame, "redPacketInGameClose").performClick();
        assertTrue(inGame.isFinishing());
    }

    @Test
    public void aDoneTaskPaysItsRewardOnce() throws Exception {
        enterWithRole();
        List<String> handled = new ArrayList<>();
        // A successful claim of t1 adds its reward of 100 to the balance and moves the task's
        // status from "1" to "2".
        RedPacketManager.getTaskReward("t1", (ok, msg) -> handled.add("t1 " + ok));
        waitFor(() -> handled.size() == 1);
        assertEquals(100L, RedPacketManager.userInfo.redPacket);
        assertEquals("2", RedPacketManager.taskDetailList.get(0).get("status"));
        assertEquals("t1", server.received("/box/redenvelop/collect").get(0).params.get("task_id"));

        // A claim the server refuses is told to the caller as a failure.
        RedPacketManager.getTaskReward("t1", (ok, msg) -> handled.add("again " + ok));
        RedPacketManager.getTaskReward("t2", (ok, msg) -> handled.add("t2 " + ok));
        // The third collect request proves that both claims reached the server; the missions and
        // the main looper are then drained so both callbacks have run.
        waitFor(() -> server.received("/box/redenvelop/collect").size() == 3);
        HostProcess.awaitMissions();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is sorted because the two refused callbacks may run in either order.
        assertEquals(List.of("again false", "t1 true", "t2 false"), handled.stream().sorted().collect(Collectors.toList()));
        // Neither refused claim adds anything, so the balance stays at the 100 from t1.
        assertEquals(100L, RedPacketManager.userInfo.redPacket);
    }

    private static void bindWeChat(RedPacketCashOut cashOut, int errCode) {
        // Tapping the bind button starts the WeChat request; the response built below is then
        // delivered through WXEntryActivity as WeChat's answer.
        view(cashOut, "redPacketCashOutGoBind").performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // Only a successful answer (errCode 0) carries an auth code, which the bind request then
        // sends as auth_code.
        resp.code = errCode == 0 ? "wx-bind-code" : null;
        weChatAnswers(WXEntryActivity.class, resp);
    }

    @Test
    public void weChatBindingShowsOnTheCashOutScreen() throws Exception {
        RedPacketCashOut cashOut = open(enterWithRole(), "redPacketInGameCashOutBtn", RedPacketCashOut.class);
        assertEquals("未绑定微信", ((TextView) view(cashOut, "redPacketCashOutBindState")).getText().toString());
        bindWeChat(cashOut, BaseResp.ErrCode.ERR_AUTH_DENIED);
        // A denied WeChat answer ends in a toast that carries -110, and no bind request is sent.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("微信绑定失败 -110"));

        bindWeChat(cashOut, BaseResp.ErrCode.ERR_OK);
        waitFor(() -> RedPacketManager.userInfo.isBindWx);
        Map<String, String> bind = server.received("/box/app/bind").get(0).params;
        assertEquals("wx-bind-code", bind.get("auth_code"));
        // The bind request identifies the user by the role's cp id from enterWithRole, not by the
        // role number.
        assertEquals("cp-501", bind.get("id"));
        assertEquals("已绑定微信", ((TextView) view(cashOut, "redPacketCashOutBindState")).getText().toString());
        assertEquals(View.INVISIBLE, view(cashOut, "redPacketCashOutGoBind").getVisibility());

        // The user leaves the screen before WeChat, and then the server, have answered a binding.
        RedPacketManager.userInfo.isBindWx = false;
        view(cashOut, "redPacketCashOutGoBind").performClick();
        cashOut.onBackBtnClick(null);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-bind-code";
        weChatAnswers(WXEntryActivity.class, resp);
        waitFor(() -> RedPacketManager.userInfo.isBindWx);
    }

    private static String item(RedPacketCashOut cashOut, int i) {
        // Child 2 of an item row is its amount label, such as "1.5元".
        return ((TextView) ((ViewGroup) view(cashOut, "redPacketCashOutItem" + i)).getChildAt(2)).getText().toString();
    }

    private static boolean selected(RedPacketCashOut cashOut, int i) {
        // Child 1 of an item row is the selection mark, which is visible only on the chosen
        // amount.
        return ((ViewGroup) view(cashOut, "redPacketCashOutItem" + i)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cashingOutFollowsTheBalanceTheBindingAndTheServer() throws Exception {
        // Gear index 1 is changed from its default to 150, so the second label reads "1.5元" (150 /
        // 100).
        server.withdrawGear.set(1, 150);
        RedPacketCashOut cashOut = open(enterWithRole(), "redPacketInGameCashOutBtn", RedPacketCashOut.class);
        assertEquals(List.of("1元", "1.5元", "20元"), List.of(item(cashOut, 0), item(cashOut, 1), item(cashOut, 2)));
        // Only three gears are set, so the fourth item is hidden.
        assertEquals(View.GONE, view(cashOut, "redPacketCashOutItem3").getVisibility());
        assertTrue(selected(cashOut, 0));
        view(cashOut, "redPacketCashOutItem1").performClick();
        assertTrue(selected(cashOut, 1) && !selected(cashOut, 0));

        cashOut.onCashOutBtnClick(null);
        // The balance check comes first: with nothing claimed, the chosen 1.5 yuan is refused
        // before the binding is looked at.
        assertEquals("红包金额未达到提现条件", ShadowToast.getTextOfLatestToast());
        view(cashOut, "redPacketCashOutItem0").performClick();
        // The screen's balance covers 1 yuan; the server's does not.
        RedPacketManager.userInfo.redPacket = 100;
        cashOut.onCashOutBtnClick(null);
        // With enough balance but no binding, the binding check is what stops the withdrawal.
        assertEquals("请先绑定微信，再提现", ShadowToast.getTextOfLatestToast());

        bindWeChat(cashOut, BaseResp.ErrCode.ERR_OK);
        waitFor(() -> RedPacketManager.userInfo.isBindWx);
        cashOut.onCashOutBtnClick(null);
        // Two clicks in a row send only one withdraw request, for amount 100, tagged with the
        // role's cp id.
        cashOut.onCashOutBtnClick(null);
        waitFor(() -> "提现金额不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.received("/box/redenvelop/withdraw").size());
        Map<String, String> withdraw = server.received("/box/redenvelop/withdraw").get(0).params;
        assertEquals("100", withdraw.get("amount"));
        assertEquals("cp-501", withdraw.get("roleId"));
        cashOut.onCashOutBtnClick(null);
        // After the server's refusal has been shown, a new click sends a second request; the
        // missions and looper are drained so its callback does not run after the test.
        waitFor(() -> server.received("/box/redenvelop/withdraw").size() == 2);
        HostProcess.awaitMissions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNoAnswerFromTheServerClaimsAndWithdrawalsFailAndCanBeTriedAgain() throws Exception {
        RedPacketInGameState inGame = enterWithRole();
        RedPacketCashOut cashOut = open(inGame, "redPacketInGameCashOutBtn", RedPacketCashOut.class);
        serverOutOfReach(true);
        // init is run again while the server is unreachable, so the reload fails and the screens
        // keep the data loaded earlier.
        RedPacketManager.init();
        bindWeChat(cashOut, BaseResp.ErrCode.ERR_OK);
        ((ViewGroup) view(inGame, "redPacketInGameTasks")).getChildAt(0).findViewById(id(inGame, "redPacketTaskClaim")).performClick();
        waitFor(() -> "领取失败".equals(ShadowToast.getTextOfLatestToast()));
        // A claim that gets no answer leaves the task claimable, so it can be tried again.
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE), claimButtons(inGame));
        RedPacketManager.userInfo.isBindWx = true;
        // The binding and the claim both failed above, so the balance and binding are set directly
        // to reach the server call.
        RedPacketManager.userInfo.redPacket = 100;
        cashOut.onCashOutBtnClick(null);
        HostProcess.awaitMissions();
        shadowOf(Looper.getMainLooper()).idle();
        // An unreachable server records nothing, and the withdrawal can be retried once it is
        // back.
        assertTrue(server.received("/box/redenvelop/withdraw").isEmpty());

        serverOutOfReach(false);
        cashOut.onCashOutBtnClick(null);
        waitFor(() -> server.received("/box/redenvelop/withdraw").size() == 1);
    }

    private static List<String> rows(RedPacketCashOutDetail detail) {
        RecyclerView list = (RecyclerView) view(detail, "redPacketCashOutDetailRecycleView");
        // Idling first lets the adapter's posted update run; the measure and layout at a fixed 720
        // by 1280 then make the RecyclerView create its row views, which are not there before
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Each row's three text children are joined with single spaces, for example "+1.5 领取奖励
            // 2026/12/01 10:00:00".
            rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText()
                    + " " + ((TextView) row.getChildAt(2)).getText());
        }
        return rows;
    }

    @Test
    public void theWithdrawalListShowsEachWithdrawalOnce() throws Exception {
        RedPacketInGameState inGame = enterWithRole();
        RedPacketCashOutDetail empty = open(inGame, "redPacketInGameDetail", RedPacketCashOutDetail.class);
        // An empty list shows this toast when the detail screen opens and lays out no rows.
        assertEquals("暂无提现记录", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(empty).isEmpty());

        HashMap<String, String> row = new HashMap<>();
        row.put("time", "2026/12/01 10:00:00");
        // Amounts are in hundredths of a yuan, so 150 shows as "+1.5".
        row.put("amount", "150");
        RedPacketManager.cashOutDetailList.add(row);
        RedPacketCashOutDetail detail = open(inGame, "redPacketInGameDetail", RedPacketCashOutDetail.class);
        assertEquals(List.of("+1.5 领取奖励 2026/12/01 10:00:00"), rows(detail));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(detail, "redPacketCashOutDetailRefreshLayout");
        // The refresh listener is a private field of SwipeRefreshLayout, read by reflection so the
        // test can fire a pull-to-refresh without a touch gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A refresh rebuilds the list without doubling the row, and it stops the spinner.
        assertEquals(List.of("+1.5 领取奖励 2026/12/01 10:00:00"), rows(detail));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void theTestHelpersFeedTheServer() throws Exception {
        enterWithRole();
        RedPacketManager.testReportLevelUp();
        RedPacketManager.testPay();
        RedPacketManager.testMakeData();
        // testMakeData adds 10 withdrawal rows to the manager's list.
        assertEquals(10, RedPacketManager.cashOutDetailList.size());
        // testReportLevelUp sends 100 level-up reports for the current role, identified by its cp
        // id as role_id.
        waitFor(() -> server.received("/box/levelup").size() == 100);
        assertEquals("cp-501", server.received("/box/levelup").get(0).params.get("role_id"));
        assertEquals("10000", server.await("/box/redenvelop/test/payment", 1, 5000).params.get("amount"));
        boolean[] loaded = {false};
        // Reloading the activity info picks up the server's new task state, in which the second
        // and third tasks are now done.
        RedPacketManager.initActivityInfo((ok, msg) -> loaded[0] = ok);
        waitFor(() -> loaded[0]);
        assertEquals("1", RedPacketManager.taskDetailList.get(1).get("status"));
        assertEquals("1", RedPacketManager.taskDetailList.get(2).get("status"));
    }
}
