/*
 * Measures online time in repeating 180-second periods and queues the length of each period, less
 * pausedTime, as a game-time report.
 */
package com.fensatec;

import android.os.Handler;
import android.util.Log;

import com.fensatec.missions.FNMissions;

import java.util.Date;

public class FNOnlineTimer {
    private static String Tag = FNOnlineTimer.class.getSimpleName();
    public static long tickerStartTime = 0;
    public static long pausedTime = 0;

    /**
     * new Handler() binds to the calling thread's Looper, so start must run on a thread that has
     * one.
     */
    public static void start(long startDelay) {
        //记录开始计时时间
        tickerStartTime = new Date().getTime();
        //计时器上线
        Handler handler = new Handler();
        //Handler用于延迟run()方法的执行。使用PostDelay设置任务添加到任务队列的延迟时间，单位毫秒
        handler.postDelayed(new OnlineTimer(), startDelay);
    }

    static class OnlineTimer implements Runnable {
        @Override
        public void run() {
            //3min消息提示已经计时
            Log.d(Tag, "run:");
            //t1 这次计时的时长
            long t1 = new Date().getTime() - tickerStartTime - pausedTime;
            if (t1 > 0) {
                Log.d(Tag, "addEventReportGameTime:" + t1);
                FNMissions.addEventReportGameTime(t1);
            }
            Log.d(Tag, "t1:"+String.valueOf(t1)+",pausedTime:" + String.valueOf(pausedTime));

            //重新开始下次计时
            pausedTime = 0;
            // pausedTime is cleared before the next period, and every run schedules another one,
            // so the chain has no stop.
            start(FNOnlineTimer.durationPeroid);
        }
    }

    public static final long durationPeroid = 180 * 1000;
}
