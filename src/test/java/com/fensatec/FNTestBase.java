package com.fensatec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fensatec.libweixinpay.WeiXinPlugin;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderResult;
import com.prilelor.mengdan.example.GameActivity;
import com.prilelor.mengdan.example.HostProcess;
import com.prilelor.mengdan.example.HostRun;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host around each test: the server stand-in up before the app starts, the game activity,
 * and helpers to wait for the SDK's threads and to follow the screens it opens.
 */
public abstract class FNTestBase extends HostRun {

    /** The app's start has had its account answer, so a test's server settings apply to what follows. */
    @Before
    public void awaitStart() throws Exception {
        waitFor(() -> FNMissions.isAccountRequestFinished);
        HostProcess.awaitMissions();
    }

    @After
    public void resetServer() throws Exception {
        // Missions still running are awaited first; otherwise their requests would reach the reset
        // server.
        HostProcess.awaitMissions();
        server.reset();
    }

    /** Opens the game activity and waits for the account answer and the broadcasts that follow it. */
    protected static Activity startGame() throws Exception {
        // setup() runs create, start and resume.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> FNMissions.isAccountRequestFinished);
        HostProcess.awaitMissions();
        return game;
    }

    /** Starts the app's process again in place (see HostProcess.restart) and opens the game. */
    protected static Activity restartGame() throws Exception {
        HostProcess.restart(RuntimeEnvironment.getApplication());
        return startGame();
    }

    /** Signs in a guest and waits for the answer. */
    protected static LoginNotes signIn() throws InterruptedException {
        LoginNotes notes = new LoginNotes();
        FNSdk.GuestLogin(notes);
        // Only onSuccess sets user, so this wait ends on a successful sign-in alone.
        waitFor(() -> notes.user != null);
        return notes;
    }

    /** Creates the activity that `from` started last, which must be of this type. */
    protected static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        // getNextStartedActivity also removes the intent, so each call reads the next one. The
        // waits use peekNextStartedActivity so that nothing is consumed.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The started class name is the assertion message, so a failure shows which activity
        // opened.
        assertTrue(intent.getComponent().getClassName(), type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * WeChat answers a request by starting the app's entry activity with its response, as the
     * WeChat app does; the entry activity handles it and closes.
     */
    protected static void weChatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=wx0fn0demo0app01";
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Robolectric only records the started intent, so the entry activity is built by hand from
        // it.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The WeChat app adds this key, and the SDK's handleIntent checks it before reading the
        // response.
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // isFinishing shows that the entry activity handled the answer and closed.
        assertTrue(Robolectric.buildActivity(entry, answer).setup().get().isFinishing());
    }

    /** The device's WeChat is one that can pay: it answers with an API level that supports pay. */
    protected static void weChatCanPay() {
        // init runs first, so there is a real api to wrap and pass every other call to.
        WeiXinPlugin.getInstance().init(RuntimeEnvironment.getApplication());
        IWXAPI real = WeiXinPlugin.api;
        WeiXinPlugin.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("getWXAppSupportAPI")
                        ? Build.PAY_SUPPORTED_SDK_INT : method.invoke(real, args));
    }

    protected static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    protected static View view(Activity activity, String name) {
        return activity.findViewById(id(activity, name));
    }

    protected static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    /** The body of a GET of this URL; an answer other than 200 throws. */
    protected static String fetch(String url) throws IOException {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Changes a meta-data value of the application, as another manifest would. */
    protected static void setMetaData(String key, String value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This changes the installed package info, so later PackageManager reads see the value.
        // The manifest must already have meta-data, or metaData is null here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** The SDK's server out of reach, as with no network (FN_CGI_PREFIX names a closed port), or back. */
    protected static void serverOutOfReach(boolean out) throws Exception {
        // Port 1 on loopback refuses connections, so requests fail fast instead of hanging.
        setMetaData("FN_CGI_PREFIX", out ? "http://127.0.0.1:1" : HostProcess.CGI_PREFIX);
    }

    /** Whether any line of the log since the last ShadowLog.clear() holds this text. */
    protected static boolean logged(String text) {
        // String.valueOf turns a null msg into "null" instead of throwing.
        return ShadowLog.getLogs().stream().anyMatch(line -> String.valueOf(line.msg).contains(text));
    }

    /** A plugin that notes which of the SDK's events reach it. */
    protected static class Recorder extends BaseAnalysisProvider {
        /**
         * Events may arrive off the test thread, so the list is synchronized.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public Recorder() {
            super(FNContext.getInstance());
        }

        @Override
        public void onAccountRequestFinished() {
            events.add("accountRequestFinished");
        }

        @Override
        public void onDeviceActive() {
            events.add("deviceActive");
        }

        @Override
        public void onPlayerLevelUp(int level) {
            events.add("levelUp " + level);
        }

        @Override
        public void onPlayerLogin(String loginType, String openid, int level, int zoneId, int roleId, boolean isGs) {
            // Only openid and roleId are noted; tests compare openid with FnUid.
            events.add("login " + openid + " " + roleId);
        }

        @Override
        public void onCreateRole(String roleId, int zoneId, String roleName) {
            events.add("createRole " + roleId + " " + zoneId + " " + roleName);
        }

        @Override
        public void onGuideFinish() {
            events.add("guideFinish");
        }

        @Override
        public void onReportOnlineTime(int seconds) {
            events.add("onlineTime " + seconds);
        }

        @Override
        public void onOrder(FNOrderResult order) {
            events.add("order " + order.status);
        }

        @Override
        public void onSettle(FNOrderResult order) {
            events.add("settle " + order.status);
        }

        @Override
        public void onPayFail(FNOrderResult order) {
            events.add("payFail " + order.status);
        }
    }

    /** A payment notifier that notes what it gets. */
    protected static class PayNotes implements FnPaymentNotifier {
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSuccess(FNOrderResult order) {
            events.add("success");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onFailed(FNOrderResult order, String msg) {
            events.add("failed " + msg);
        }
    }

    /** A sign-in notifier that notes what it gets. */
    protected static class LoginNotes implements FNLoginNotifier {
        public final List<String> events = new ArrayList<>();
        /**
         * Set only on success; signIn waits for it.
         */
        public FNLoginUserinfo user;

        @Override
        public void onSuccess(FNLoginUserinfo userinfo) {
            user = userinfo;
            events.add("success");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onFailed(String code, String msg) {
            events.add("failed " + code);
        }
    }
}
