/*
 * Watches every activity of the app and passes the events of one main activity to its own
 * LifecycleRegistry, so other code can observe the game screen through this LifecycleOwner. The
 * main activity is the one whose manifest meta-data sets FN_MAIN_ACTIVITY to true. isMainActivity
 * finds its class name on first use and caches it. On the main activity the callbacks also write
 * timestamps into the FNAnalysis held by the FNContext singleton: launch and start times on
 * create, and resume and pause times on resume and pause. Each paused interval is added to
 * FNOnlineTimer.pausedTime. A weak reference to the main activity lives from its create to its
 * destroy, and on resume it is used to reapply the orientation stored in FNOrentation.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class FNActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, LifecycleOwner {

    private static String Tag = "FNActLifecb";

    /**
     * The registry belongs to this callbacks object, not to an activity, so its state moves only
     * with the main-activity events forwarded below.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    private String mainActivityClassName;

    /**
     * Weak, so it does not keep a destroyed activity alive. It is set on the main activity's
     * create and cleared and nulled on its destroy, and onActivityResumed reads it in between.
     */
    WeakReference<Activity> curMainActivity;


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(Tag,"On Activity lifecycle: ON_CREATE:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag,"On Activity lifecycle: ON_CREATE(main):" + activity.getLocalClassName());

            curMainActivity = new WeakReference<>(activity);

            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            // Both timestamps are written only while still zero, so a later create of the main
            // activity keeps the first values. gameStartTime is overwritten on every start anyway.
            if (FNContext.getInstance().getAnalysis().gameStartTime == 0)
                FNContext.getInstance().getAnalysis().gameStartTime = new Date().getTime();

            // FNAnalysis.onLoadingComplete subtracts gameLaunchTime from the current time to get
            // the load duration, so this must stay the time of the first main create.
            if (FNContext.getInstance().getAnalysis().gameLaunchTime == 0)
                FNContext.getInstance().getAnalysis().gameLaunchTime = new Date().getTime();


        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(Tag,"On Activity lifecycle: ON_START:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag,"Game Activity lifecycle: ON_START(main):" + activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }

        // Runs for every activity, not just the main one, so gameStartTime always holds the most
        // recent start of any screen.
        FNContext.getInstance().getAnalysis().gameStartTime = new Date().getTime();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(Tag,"On Activity lifecycle: ON_RESUME:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag,"Game Activity lifecycle: ON_RESUME(main):" + activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

            // 当前方向与设定方向不一致时，重新设置横竖屏方向
            if ( FNOrentation.orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
                    curMainActivity.get().getRequestedOrientation() != FNOrentation.orientation) {

                Log.d(Tag, "On Activity lifecycle: onActivityResumed: ON_RESUME" + FNOrentation.orientation);

                // Reapplied only when FNOrentation holds a value other than
                // SCREEN_ORIENTATION_UNSPECIFIED and the activity currently requests something
                // else, so an unset value leaves the activity's own orientation alone.
                curMainActivity.get().setRequestedOrientation(FNOrentation.orientation);
            }

            // lastPauseTime is written in onActivityPaused. Example: a pause stamped at 10000 ms
            // and this resume at 13500 ms add 3500 ms to FNOnlineTimer.pausedTime.
            FNContext.getInstance().getAnalysis().lastResumeTime = new Date().getTime();
            // Adds the time spent paused to the paused total. The first resume follows no pause, so
            // it adds nothing.
            if (FNContext.getInstance().getAnalysis().lastPauseTime != 0)
                FNOnlineTimer.pausedTime += FNContext.getInstance().getAnalysis().lastResumeTime - FNContext.getInstance().getAnalysis().lastPauseTime;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(Tag,"On Activity lifecycle: ON_PAUSE:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag,"Game Activity lifecycle: ON_PAUSE(main):" + activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            FNContext.getInstance().getAnalysis().lastPauseTime = new Date().getTime();   // 记录最后一次暂停时间;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(Tag,"On Activity lifecycle: ON_STOP:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag,"Game Activity lifecycle: ON_STOP(main):" + activity.getLocalClassName());
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(Tag,"On Activity lifecycle: ON_DESTROY:" + activity.getLocalClassName());
        if (isMainActivity(activity)) {
            Log.d(Tag,"Game Activity lifecycle: ON_DESTROY(main):" + activity.getLocalClassName());

            // Cleared before the registry moves to DESTROYED. The next create of the main activity
            // sets a new reference, which the orientation check in onActivityResumed relies on.
            curMainActivity.clear();
            curMainActivity = null;

            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
    }

    /**
     * On the first call, asks PackageManager for the activities of this package, reads each one's
     * meta-data, and caches the name of the first one whose FN_MAIN_ACTIVITY boolean is true. If
     * none is flagged, the name stays empty, the lookup runs again on every callback, and the
     * method returns false for every activity.
     */
    private boolean isMainActivity(Activity activity) {

        if (TextUtils.isEmpty(mainActivityClassName)) {
            // 查找带有 FN_MAIN_ACTIVITY 元数据的 activity
            PackageManager pm = activity.getPackageManager();
            Intent itent = new Intent();
            itent.setPackage(activity.getPackageName());
            List<ResolveInfo> activities = pm.queryIntentActivities(itent, PackageManager.MATCH_ALL);
            for (int i = 0; i < activities.size(); i++) {
                ResolveInfo ri = activities.get(i);
                String activityClassName = ri.activityInfo.name;
                Bundle metaData = null;
                try {
                    ComponentName cn = new ComponentName(activity.getApplicationContext(),activityClassName);
                    ActivityInfo actInfo = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                    metaData = actInfo.metaData;
                } catch (Throwable t) {
                    Log.d(Tag,"get metadata fail" + t.toString());
                }

                if (metaData != null && metaData.getBoolean("FN_MAIN_ACTIVITY")) {
                    mainActivityClassName = ri.activityInfo.name;
                    Log.d(Tag, "Main activity class: "+mainActivityClassName);
                    break;
                }
            }
        }

        // Compares the fully qualified runtime class name with the manifest name, so a subclass of
        // the flagged activity does not count as main.
        return activity.getClass().getName().equals(mainActivityClassName);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
