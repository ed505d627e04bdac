package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fensatec.conf.GameConf;
import com.fensatec.libadjust.FNAdjustProvider;
import com.fensatec.libbase.AntiAddictionProvider;
import com.fensatec.libweixinpay.FNPayProvider;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.user.FNUserinfo;
import com.prilelor.mengdan.example.FNHostRunner;
import com.prilelor.mengdan.example.GameActivity;
import com.prilelor.mengdan.example.HostProcess;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.FNServer;

@RunWith(FNHostRunner.class)
public class StartUpTest {
    static FNServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FNServer.start(HostProcess.CGI_PREFIX);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A plugin that notes which of the SDK's events reach it. */
    static class Recorder extends BaseAnalysisProvider {
        final List<String> events = new ArrayList<>();

        Recorder() {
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
    }

    @Test
    public void startsQueriesTheAccountAndSignsInAGuest() throws Exception {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> FNMissions.isAccountRequestFinished);

        List<Class<?>> plugins = new ArrayList<>();
        FNContext.getInstance().forEachPlugin(plugin -> plugins.add(plugin.getClass()));
        assertEquals(List.of(AntiAddictionProvider.class, FNAdjustProvider.class, FNPayProvider.class), sorted(plugins));
        assertTrue(FNContext.guid.startsWith("fnguid_"));
        assertSame(game, FNContext.getInstance().getGameActivity());

        Map<String, String> query = server.received("/box/app/account").get(0).params;
        assertEquals("com.prilelor.mengdan", query.get("package_id"));
        assertEquals("wx0fn0demo0app01", query.get("appid"));
        assertEquals(FNContext.guid, query.get("guid"));
        assertTrue(FNUserinfo.getInstance().IsNewDevice);
        assertTrue(FNUserinfo.getInstance().FnDeviceId.startsWith("fnd_"));
        assertTrue(FNUserinfo.getInstance().Token.startsWith("tok_"));
        assertEquals(server.csGhId, GameConf.CsGhId);
        assertEquals("adj_active", FNAdjustInfo.activeToken);
        Map<String, String> event = server.await("/box/stats_sdk_new", 1, 5000).params;
        assertEquals("analytics", event.get("report_type"));
        assertEquals("0", event.get("sub_type"));

        FNLoginUserinfo[] signedIn = {null};
        FNSdk.GuestLogin(new FNLoginNotifier() {
            @Override
            public void onSuccess(FNLoginUserinfo userinfo) {
                signedIn[0] = userinfo;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailed(String code, String msg) {
            }
        });
        waitFor(() -> signedIn[0] != null);
        assertEquals("1", server.received("/box/app/login").get(0).params.get("login_type"));
        assertTrue(signedIn[0].Uid.startsWith("fnu"));
        assertEquals("游客" + signedIn[0].Uid.substring(signedIn[0].Uid.length() - 4), signedIn[0].Nick);
        assertEquals(FNUserinfo.getInstance().Token, signedIn[0].Token);

        // The same device starts again: it is no longer new.
        Recorder again = restartWithRecorder();
        assertFalse(FNUserinfo.getInstance().IsNewDevice);
        assertEquals(List.of("accountRequestFinished"), again.events);

        // A fresh install on another device: new again, and the device-active event follows.
        RuntimeEnvironment.getApplication().deleteSharedPreferences("fn_guid");
        Recorder fresh = restartWithRecorder();
        assertTrue(FNUserinfo.getInstance().IsNewDevice);
        assertEquals(List.of("accountRequestFinished", "deviceActive"), fresh.events);
    }

    private static Recorder restartWithRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostProcess.stop();
        HostProcess.createProviders(app);
        Recorder recorder = new Recorder();
        FNContext.getInstance().getAnalysis().addAnalysisFactory(ctx -> recorder);
        app.onCreate();
        Robolectric.buildActivity(GameActivity.class).setup();
        waitFor(() -> FNMissions.isAccountRequestFinished);
        return recorder;
    }

    private static List<Class<?>> sorted(List<Class<?>> classes) {
        List<Class<?>> list = new ArrayList<>(classes);
        list.sort((a, b) -> a.getSimpleName().compareTo(b.getSimpleName()));
        return list;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
