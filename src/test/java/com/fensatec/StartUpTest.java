/*
 * Robolectric tests of the SDK's start-up path. The first test starts the game and checks three
 * things: the plugins the context loaded, the parameters of the account query the server received,
 * and the user and config values filled from the answer. It then restarts twice to check the
 * new-device flag with the stored guid preferences kept and then deleted. The second test checks
 * that a mission that throws in the queue does not keep the account-query mission from reporting
 * its answer exactly once.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fensatec.conf.GameConf;
import com.fensatec.libadjust.FNAdjustProvider;
import com.fensatec.libbase.AntiAddictionProvider;
import com.fensatec.libweixinpay.FNPayProvider;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNUserinfo;
import com.prilelor.mengdan.example.HostProcess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StartUpTest extends FNTestBase {
    @Test
    public void startsQueriesTheAccountAndKnowsTheDeviceAtRestart() throws Exception {
        Activity game = startGame();

        List<Class<?>> plugins = new ArrayList<>();
        // The visiting order of forEachPlugin is not asserted, so the classes are sorted before
        // being compared with the expected list.
        FNContext.getInstance().forEachPlugin(plugin -> plugins.add(plugin.getClass()));
        assertEquals(List.of(AntiAddictionProvider.class, FNAdjustProvider.class, FNPayProvider.class), sorted(plugins));
        assertTrue(FNContext.guid.startsWith("fnguid_"));
        assertSame(game, FNContext.getInstance().getGameActivity());

        Map<String, String> query = server.received("/box/app/account").get(0).params;
        assertEquals("com.prilelor.mengdan", query.get("package_id"));
        assertEquals("wx0fn0demo0app01", query.get("appid"));
        // The account query must carry the same guid the context holds, not a second generated
        // one.
        assertEquals(FNContext.guid, query.get("guid"));
        assertTrue(FNUserinfo.getInstance().IsNewDevice);
        assertTrue(FNUserinfo.getInstance().FnDeviceId.startsWith("fnd_"));
        assertTrue(FNUserinfo.getInstance().Token.startsWith("tok_"));
        assertEquals(server.csGhId, GameConf.CsGhId);
        assertEquals("adj_active", FNAdjustInfo.activeToken);
        // The stats event may arrive after the start returns, so the test waits on the server,
        // with a limit of 5000, rather than reading what has been received so far.
        Map<String, String> event = server.await("/box/stats_sdk_new", 1, 5000).params;
        assertEquals("analytics", event.get("report_type"));
        assertEquals("0", event.get("sub_type"));

        // The same device starts again: it is no longer new.
        Recorder again = restartWithRecorder();
        assertFalse(FNUserinfo.getInstance().IsNewDevice);
        // Only the account event is recorded here; deviceActive is absent because the fn_guid
        // preferences from the first start are still present.
        assertEquals(List.of("accountRequestFinished"), again.events);

        // A fresh install on another device: new again, and the device-active event follows.
        RuntimeEnvironment.getApplication().deleteSharedPreferences("fn_guid");
        Recorder fresh = restartWithRecorder();
        assertTrue(FNUserinfo.getInstance().IsNewDevice);
        assertEquals(List.of("accountRequestFinished", "deviceActive"), fresh.events);
    }

    @Test
    public void aMissionThatThrowsStopsNoOtherAndTheAccountAnswerIsToldOnce() throws Exception {
        startGame();
        // Synchronized because the callback may be called from a mission thread while the test
        // thread reads the list.
        List<Boolean> told = Collections.synchronizedList(new ArrayList<>());
        // Cleared after startGame so the queued mission runs from the not-yet-queried state.
        FNMissions.isAccountQueried = false;
        FNMissions.addQueryAccountInfoMission(told::add);
        FNMissions.addToQueue(() -> {
            throw new IllegalStateException("a broken mission");
        });
        HostProcess.awaitMissions();
        // Exactly one true is expected; a second call or a false answer would make the lists
        // differ.
        assertEquals(List.of(true), told);
    }

    /**
     * Rebuilds the host process so that a new Recorder is registered before the application's
     * onCreate runs. The recorder therefore captures only the events of this start.
     */
    private static Recorder restartWithRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostProcess.stop();
        HostProcess.createProviders(app);
        Recorder recorder = new Recorder();
        // Registered before onCreate and startGame; registering it afterwards would miss the
        // events the start itself produces.
        FNContext.getInstance().getAnalysis().addAnalysisFactory(ctx -> recorder);
        app.onCreate();
        startGame();
        return recorder;
    }

    /**
     * Returns a sorted copy and leaves the argument unchanged. Sorting by simple name puts
     * AntiAddictionProvider before FNAdjustProvider ('A' before 'F'), and FNAdjustProvider before
     * FNPayProvider ('A' before 'P' after the shared "FN").
     */
    private static List<Class<?>> sorted(List<Class<?>> classes) {
        List<Class<?>> list = new ArrayList<>(classes);
        list.sort((a, b) -> a.getSimpleName().compareTo(b.getSimpleName()));
        return list;
    }
}
