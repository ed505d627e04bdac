/*
 * Worker thread that takes missions from the front of a blocking deque one at a time and performs
 * each, pausing 50 ms between them. It runs until it is interrupted or until a throwable that is
 * not a RuntimeException escapes, and it logs why it stopped.
 */
package com.fensatec.missions;

import android.util.Log;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class FNMissionRunner extends Thread implements Thread.UncaughtExceptionHandler
{
    static final String Tag = FNMissionRunner.class.getSimpleName();
    private BlockingDeque<FNMissions.IMission> queue;

    /**
     * Passing null still gives a usable runner, which gets its own empty unbounded deque.
     */
    public FNMissionRunner(BlockingDeque<FNMissions.IMission> q)
    {
        this.queue = q;
        if(this.queue == null)
        {
            this.queue = new LinkedBlockingDeque<FNMissions.IMission>();
        }
    }

    @Override
    public void run()
    {
        setUncaughtExceptionHandler(this);
        try
        {
            while(true)
            {
                Log.d(Tag, "queue_lentgh:" + queue.size());
                // Blocks until a mission arrives; an interrupt while waiting goes to the
                // InterruptedException catch and ends the loop.
                FNMissions.IMission mission = queue.takeFirst();
                // A mission that throws ends only itself; the runner goes on with the next.
                try
                {
                    mission.perform();
                }
                catch(RuntimeException e)
                {
                    Log.d(Tag, "mission failed: " + e.getMessage(), e);
                }

                // The sleep is also a point where an interrupt lands, so interrupting the thread
                // stops it after the current mission.
                Thread.sleep(50);
            }
        }
        catch(InterruptedException ie)
        {
            Log.d(Tag, "interrupted: " + ie.getMessage());
        }
        catch(Throwable t)
        {
            Log.d(Tag, "uncaught exception2: " + t.getMessage());
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        Log.d(Tag, "uncaught exception: " + throwable.getMessage());
    }
}
