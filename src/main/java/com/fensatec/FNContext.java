/*
 * Holds shared process state in a lazily built singleton: one background HandlerThread with its
 * Handler, a main-looper Handler, an FNAnalysis instance and a plugin list, plus static device ids
 * and flags. onLifecycleApplicationCreate must run first. It stores the Application and registers
 * activity lifecycle callbacks, and this object observes their Lifecycle. It also reads the OAID,
 * VAID and AAID on the worker thread, falling back to a guid when neither oaid nor drmid is set.
 * Game events such as login, level-up and logout are logged and forwarded to FNLifecycleBroadcast
 * and FNAnalysis.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ProcessUtil;
import com.fensatec.util.device_id.drm.DrmDevideId;
import com.fensatec.util.device_id.guid.GuidHelper;
import com.fensatec.util.device_id.oaid.OAIDHelper;

import java.util.ArrayList;
import java.util.List;

public class FNContext implements LifecycleObserver {
    static String Tag = FNContext.class.getSimpleName();

    /**
     * Volatile so that the unsynchronized read in getInstance sees a fully constructed object.
     */
    private static volatile FNContext smInstance;

    /**
     * The constructor starts a thread, so the locked second check keeps creation to one instance
     * even when threads race here.
     */
    public static FNContext getInstance() {
        if (smInstance == null) {
            synchronized (FNContext.class) {
                if (smInstance == null) {
                    smInstance = new FNContext();
                }
            }
        }
        return smInstance;
    }

    /** 是否模拟器 */
    public static boolean is_emulator = false;
    public static boolean isDebug = false;
    public static boolean isReadPrivacy = false;
    public static boolean isLoginCbHolded = false;
    public static String subChannelId = "";

    /**
     * destroy runs before the reference is dropped, so the next getInstance builds a fresh
     * instance with a new worker thread.
     */
    public static void destroyInstance() {
        if (smInstance != null) {
            smInstance.destroy();
            smInstance = null;
        }
    }

    /**
     * Set inside the lock before any other setup step, so onLifecycleApplicationCreate does its
     * work at most once per instance, even when it stops early in a secondary process.
     */
    private boolean isInitialized;
    private FNAnalysis analysis;
    Application application;
    private List<IFNPlugin> plugins = new ArrayList<>();
    /**
     * Every Runnable posted to bgThreadHandler runs serially on this one thread, in post order.
     */
    private HandlerThread bgWorkerThread = new HandlerThread("FNAnalysisWorkerThread");

    private Handler bgThreadHandler;
    private Handler uiThreadHandler;

    public static String drmid;
    public static String oaid;
    public static String vaid;
    public static String aaid;
    public static String guid;
    public static String cnAdid;

    public static boolean isEmulator(){return is_emulator;}

    public static boolean isNeedShowRealName() {
        return GameConf.needRealName && !GameConf.isRealNamed;
    }

    private FNContext() {
        // The thread must be started before getLooper, which only hands back a looper for a live
        // thread and waits until that looper is ready.
        bgWorkerThread.start();
        bgThreadHandler = new Handler(bgWorkerThread.getLooper());
        uiThreadHandler = new Handler(Looper.getMainLooper());
        bgThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(Tag, "FNContext background thread started");
            }
        });

        // Built after both handlers exist.
        analysis = new FNAnalysis(this);

        Log.d(Tag, "FNContext Singleton instance created");

    }

    public interface IPluginHandler {
        void handlePlugin(IFNPlugin plugin);
    }
    /**
     * Walks the live list by index in insertion order; each handler call runs on the caller's
     * thread.
     */
    public void forEachPlugin(IPluginHandler handler) {
        for (int i = 0; i <plugins.size(); i++) {
            handler.handlePlugin(plugins.get(i));
        }
    }

    /**
     * contains compares with equals, so adding an equal plugin again keeps a single entry.
     */
    public void addPlugin(IFNPlugin plugin) {
        if (!plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    /**
     * Null until onLifecycleApplicationCreate has registered the callbacks, in processes where
     * that step stops early, or when curMainActivity yields no activity.
     */
    public Activity getGameActivity() {
        if (activityLifecycleCallbacks != null && activityLifecycleCallbacks.curMainActivity != null) {
            return activityLifecycleCallbacks.curMainActivity.get();
        } else{
            return null;
        }
    }

    /**
     * Ends the background thread. Throws if called before onLifecycleApplicationCreate has set the
     * application.
     */
    public void destroy() {
        bgWorkerThread.quitSafely();
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void onLoadingComplete() {
        Log.d(Tag, "onLoadingComplete");
        FNLifecycleBroadcast.getInstance().onLoadingComplete();
        analysis.onLoadingComplete();
    }

    public void onCreateRole(String roleId, int zoneId, String nick) {
        Log.d(Tag, "onCreateRole(" + roleId + ", " + zoneId + ", " + nick + ")");
        FNLifecycleBroadcast.getInstance().onCreateRole(roleId, zoneId, nick);
    }

    /**
     * roleinfo must not be null. initRole runs first, so the FNUserinfo fields read next are taken
     * after the role is stored. The broadcast gets level before zone and role, while analysis gets
     * zone, role and then level.
     */
    public void onLogin(FNRoleinfo roleinfo) {
        Log.d(Tag, "onLogin( + " + roleinfo.RoleId + ", " + roleinfo.ZoneId + ")");
        FNUserinfo.getInstance().initRole(roleinfo);
        FNLifecycleBroadcast.getInstance().onPlayerLogin("" + FNUserinfo.getInstance().LoginType, FNUserinfo.getInstance().FnUid, roleinfo.Level, roleinfo.ZoneId, roleinfo.RoleId, roleinfo.IsGs);
        analysis.onPlayerLogin("" + FNUserinfo.getInstance().LoginType, FNUserinfo.getInstance().FnUid, roleinfo.ZoneId, roleinfo.RoleId, roleinfo.Level, roleinfo.IsGs);
    }

    public void onPlayerRegister(String loginType, String playerID) {
        Log.d(Tag, "onPlayerRegister(" + loginType + ", " + playerID + ")");
        FNLifecycleBroadcast.getInstance().onPlayerRegister(loginType, playerID);
        analysis.onPlayerRegister(loginType, playerID);
    }

    /**
     * FNUserinfo is updated only after both notifications have gone out.
     */
    public void onPlayerLevelUp(int level) {
        Log.d(Tag, "onPlayerLevelUp(" + level + ")");
        FNLifecycleBroadcast.getInstance().onPlayerLevelUp(level);
        analysis.onPlayerLevelUp(level);
        FNUserinfo.getInstance().LevelUp(level);
    }

    public void onPlayerLogout() {
        Log.d(Tag, "onPlayerLogout()");
        FNLifecycleBroadcast.getInstance().onPlayerLogout();
        analysis.onPlayerLogout();
    }

    private FNActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * The unlocked check is a fast path; the check under the lock decides.
     */
    void onLifecycleApplicationCreate(Application application) {
        if (this.isInitialized) {
            return;
        }
        Log.d(Tag, "FNContext onLifecycleApplicationCreate");
        synchronized(this) {
            if (this.isInitialized) {
                return;
            }
            this.isInitialized = true;
            Log.d("FNContext", "FNContext initialize");
            this.application = application;
            // Compares the current process name with the package name; any other process keeps
            // only the stored Application and skips callbacks, ids, providers and the timer.
            if (!FNUtils.getPackageName().equals(ProcessUtil.getCurrentProcessName(application.getApplicationContext()))) {
                Log.d(Tag, "isNotMmainThread:" + ProcessUtil.getCurrentProcessName(application.getApplicationContext()));
                return;
            }
            this.activityLifecycleCallbacks = new FNActivityLifecycleCallbacks();
            // The observer is attached before registration, so it can receive the first activity
            // event.
            this.activityLifecycleCallbacks.getLifecycle().addObserver(this);
            this.application.registerActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
            // drmid is computed synchronously on the calling thread from the FN_APP_ID meta-data.
            FNContext.drmid = DrmDevideId.getMd5DeviceId(FNUtils.getApplicationMetaData("FN_APP_ID"));
            // Only the exact meta-data text "true" turns debug on.
            this.isDebug = "true".equals(FNUtils.getApplicationMetaData("FN_DEBUG"));
            if (FNContext.is_emulator) {
                FNContext.guid = GuidHelper.getPrefixedGuid(this.application);
            }
            // The id lookup runs on the worker thread, so this method returns without waiting for
            // it.
            getBgThreadHandler().post(()->{
                int ret = new OAIDHelper(new OAIDHelper.AppIdsUpdater() {
                    @Override
                    public void OnIdsAvalid(String ids) {
                        Log.d(Tag, "OnIdsAvalid");
                        // Each line is split on ':' and only the first two fields are used. For
                        // example, "VAID: ab-12" gives key "VAID" and the trimmed value "ab-12".
                        for (String line : ids.split("\n")) {
                            String[] litem = line.split(":");
                            if (litem.length < 2) {
                                continue;
                            }
                            Log.d(Tag, "FNContext oaid line:" + line + " ," + litem[0].trim() + "," + litem[1].trim());
                            // The key is matched as it stands, untrimmed, while the value is
                            // trimmed; unknown keys are ignored.
                            switch(litem[0]){
                                case "OAID":
                                    oaid = litem[1].trim();
                                    // After every '0' and '-' is removed, an empty remainder means
                                    // the OAID holds no other characters, so it is stored as "".
                                    // For example, "ab-12" leaves "ab12" and is kept.
                                    String oaid_without_zero = oaid.replaceAll("0","").replaceAll("-","");
                                    if (TextUtils.isEmpty(oaid_without_zero)) {
                                        Log.d(Tag, "oaid is empty");
                                        oaid = "";
                                    }
                                    break;
                                case "VAID":
                                    vaid = litem[1].trim();
                                    break;
                                case "AAID":
                                    aaid = litem[1].trim();
                                    break;
                            }
                        }
                        Log.d(Tag, "FNContext oaid result " + ids);
                        // The guid fallback runs only when neither identifier is available.
                        if (TextUtils.isEmpty(oaid) && TextUtils.isEmpty(FNContext.drmid)) {
                            Log.d(Tag, "oaid drmid empty1");
                            FNContext.guid = GuidHelper.getPrefixedGuid(application);
                        }
                        FNMissions.addQueryAccountInfoMission(null);
                    }
                }).getDeviceIds(application);
                Log.d(Tag, "FNContext oaid ret" + ret);
                // For any return code other than this one, the fallback guid and the account-info
                // mission are applied here, after getDeviceIds returns; with this code neither
                // step runs on this path.
                if (ret != 1008614 && TextUtils.isEmpty(FNContext.oaid) && TextUtils.isEmpty(FNContext.drmid)) {
                    Log.d(Tag, "oaid drmid empty2");
                    FNContext.guid = GuidHelper.getPrefixedGuid(application);
                }
                if (ret != 1008614) {
                    FNMissions.addQueryAccountInfoMission(null);
                }
            });
            // Runs right after the post, so providers, the broadcast and the timer start without
            // waiting for the ids.
            this.analysis.addProviderFromFactory();
            FNLifecycleBroadcast.getInstance().onLifecycleApplicationCreate();
            // The online timer's first period is its usual three minutes.
            FNOnlineTimer.start(FNOnlineTimer.durationPeroid);
        }
    }

    /**
     * Recomputes drmid when it is null or empty, so it can be called before
     * onLifecycleApplicationCreate.
     */
    public static String getDeviceId(){
        if(FNContext.drmid == null || "".equals(FNContext.drmid)){
            FNContext.drmid = DrmDevideId.getMd5DeviceId(FNUtils.getApplicationMetaData("FN_APP_ID"));
        }
        return FNContext.drmid;
    }

    /**
     * Sends the same broadcast as the ON_CREATE handler.
     */
    public void onLifecycleLaunchActivityNewIntent() {
        Log.d(Tag, "onLifecycleLaunchActivityNewIntent");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityCreate();
    }

    /**
     * Lifecycle methods fire from the Lifecycle of activityLifecycleCallbacks, which this object
     * observes.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onLifecycleLaunchActivityCreate() {
        Log.d(Tag, "onLifecycleLaunchActivityCreate");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityCreate();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onLifecycleLaunchActivityStart() {
        Log.d(Tag, "onLifecycleLaunchActivityStart");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onLifecycleLaunchActivityResume() {
        Log.d(Tag, "onLifecycleLaunchActivityResume");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onLifecycleLaunchActivityPause() {
        Log.d(Tag, "onLifecycleLaunchActivityPause");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityPause();

        // Pause is the only event also passed to plugins, after the broadcast.
        forEachPlugin(iFNPlugin -> iFNPlugin.onLifecycleActivityPause());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onLifecycleLaunchActivityStop() {
        Log.d(Tag, "onLifecycleLaunchActivityStop");
        FNLifecycleBroadcast.getInstance().onLifecycleActivityStop();
    }

    public FNAnalysis getAnalysis() {
        return analysis;
    }

    /**
     * Null until onLifecycleApplicationCreate stores the Application.
     */
    public Context getApplicationContext() {
        return application;
    }

    public Handler getBgThreadHandler() {
        return bgThreadHandler;
    }

    /**
     * Returns the live list, so changes made through it are seen by forEachPlugin and addPlugin.
     */
    public List<IFNPlugin> getPlugins() {
        return plugins;
    }

    public Handler getUiThreadHandler() {
        return uiThreadHandler;
    }

    public String generateStandAloneGameUID(){
        return "";
    }
}
