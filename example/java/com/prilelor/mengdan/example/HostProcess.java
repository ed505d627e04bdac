package com.prilelor.mengdan.example;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.fensatec.FNAdjustInfo;
import com.fensatec.FNApplication;
import com.fensatec.FNContext;
import com.fensatec.FNOnlineTimer;
import com.fensatec.conf.GameConf;
import com.fensatec.libbase.AntiAddiction;
import com.fensatec.libweixinpay.WeiXinPlugin;
import com.fensatec.missions.FNMissionRunner;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.Minor;
import com.obnetia.framework.PrileLorConfig;
import com.prilelor.mengdan.ProxyPluginSDK;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The process the SDK runs in, as the host sees it. Robolectric keeps static state between runs in
 * one JVM, where Android would start a new process: reset() drops the SDK's process-wide state,
 * and restart() starts the app again in place, keeping its data as a process restart does.
 */
public class HostProcess {
    /** FN_CGI_PREFIX of the manifest: where the server stand-in listens. */
    public static final String CGI_PREFIX = "http://127.0.0.1:18080";

    /**
     * Sets the SDK's static fields back one by one; static state not listed here carries into the
     * next test or restart.
     */
    @SuppressWarnings("unchecked")
    public static void reset() throws Exception {
        setStatic(FNApplication.class, "isApplicationOnCreateCalled", false);
        setStatic(FNContext.class, "smInstance", null);
        FNContext.oaid = FNContext.vaid = FNContext.aaid = FNContext.guid = FNContext.drmid = FNContext.cnAdid = null;
        FNContext.isReadPrivacy = false;
        FNContext.isLoginCbHolded = false;
        FNMissions.isAccountQueried = false;
        FNMissions.isAccountRequestFinished = false;
        FNMissions.xgToken = null;
        setStatic(FNMissions.class, "isDurationReported", false);
        // The queue is cleared, not replaced: a live runner still holds it, and a new runner is
        // given the same one.
        BlockingDeque<FNMissions.IMission> queue = (BlockingDeque<FNMissions.IMission>) getStatic(FNMissions.class, "queue");
        queue.clear();
        // The mission runner ends on an uncaught exception; a new process has a new one.
        if (((Thread) getStatic(FNMissions.class, "runner")).getState() == Thread.State.TERMINATED) {
            setStatic(FNMissions.class, "runner", new FNMissionRunner(queue));
            // The flag is cleared only together with a new runner; a live runner keeps it.
            setStatic(FNMissions.class, "isRunnerRuned", false);
        }
        setStatic(FNUserinfo.class, "smInstance", null);
        setStatic(WeiXinPlugin.class, "isInited", false);
        WeiXinPlugin.api = null;
        setStatic(FNOrderResult.class, "smInstance", null);
        FNNotifierMgr.setLoginNoti(null);
        FNNotifierMgr.setPayNoti(null);
        FNNotifierMgr.setStatChangeNoti(null);
        GameConf.needRealName = false;
        GameConf.isRealNamed = false;
        GameConf.canLogin = true;
        GameConf.cutdown = -1;
        GameConf.minorLevel = Minor.ADULT;
        AntiAddiction.isBanShow = false;
        FNOnlineTimer.pausedTime = 0;
        setStatic(ProxyPluginSDK.class, "instance", null);
        // These are set to empty strings, not null, because the examples call sToken.isEmpty().
        PrileLorConfig.sUid = PrileLorConfig.sAccount = PrileLorConfig.sNewUid = PrileLorConfig.sToken = PrileLorConfig.sUserName = "";
        PrileLorConfig.onCreateRoleInfo = PrileLorConfig.onEnterRoleInfo = PrileLorConfig.onLevelUpRoleInfo = null;
        FNAdjustInfo.activeToken = FNAdjustInfo.registerToken = FNAdjustInfo.createRoleToken = "";
        FNAdjustInfo.loginToken = FNAdjustInfo.gameTimeToken = FNAdjustInfo.payToken = "";
    }

    /**
     * Ends the app's process and starts it again: providers first, then Application.onCreate. The
     * caller launches the game activity again.
     */
    public static void restart(Application app) throws Exception {
        // The same Application object is reused, so its files and preferences survive as they
        // would across a process restart.
        stop();
        // Providers come first, then onCreate, in the order Android uses.
        createProviders(app);
        app.onCreate();
    }

    /**
     * Ends the process once the mission runner has finished what was queued: the SDK's lifecycle
     * callbacks leave the application and its state goes.
     */
    public static void stop() throws Exception {
        // Queued missions finish before the state they use is dropped.
        awaitMissions();
        FNContext.destroyInstance();
        reset();
    }

    /**
     * Waits, ten seconds at most, until the mission runner has finished what it is doing and all
     * that was queued: a last mission marks the point.
     */
    @SuppressWarnings("unchecked")
    public static void awaitMissions() throws Exception {
        // An ended runner would never take the marker, so waiting would only use up the full ten
        // seconds.
        if (!((Thread) getStatic(FNMissions.class, "runner")).isAlive()) {
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        ((BlockingDeque<FNMissions.IMission>) getStatic(FNMissions.class, "queue")).addLast(() -> {
            done.countDown();
            return true;
        });
        // The result of await is not checked: after ten seconds the method returns even if
        // missions are still running.
        done.await(10, TimeUnit.SECONDS);
    }

    /** Creates the manifest's content providers, as Android does before Application.onCreate. */
    public static void createProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            // Each provider named in the manifest needs a public no-argument constructor.
            ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
            // attachInfo also calls the provider's onCreate.
            provider.attachInfo(app, info);
        }
    }

    /**
     * setAccessible reaches private fields, but Field.set still throws IllegalAccessException on a
     * static final one.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
