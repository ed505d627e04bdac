/*
 * Runs the app's first start and one guest sign-in through the SDK, then starts it again on the
 * same device. Each wait runs the main looper, so callbacks posted to it from the SDK's threads
 * get delivered.
 */
package com.prilelor.mengdan.example;

import com.fensatec.FNContext;
import com.fensatec.FNSdk;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.user.FNUserinfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's start: the server stand-in, then the app (providers and application, under
 * Robolectric), the game activity and one guest sign-in whose answer is printed; then the same
 * device starts a second time.
 */
public class StartUpExample extends HostRun {
    public static void main(String[] args) {
        main(StartUpExample.class);
    }

    @Test
    public void start() throws Exception {
        // setup() takes the game activity through create, start and resume, and the SDK follows
        // that lifecycle; the next wait ends once the account request of this start has finished.
        Robolectric.buildActivity(GameActivity.class).setup();
        waitFor(() -> FNMissions.isAccountRequestFinished);
        System.out.println("[host] game activity: " + FNContext.getInstance().getGameActivity()
                + ", new device: " + FNUserinfo.getInstance().IsNewDevice);
        // A one-element array, because the anonymous notifier may only capture effectively final
        // locals; each of the three callbacks sets it, so the wait ends on whichever answer comes.
        boolean[] answered = {false};
        FNSdk.GuestLogin(new FNLoginNotifier() {
            @Override
            public void onSuccess(FNLoginUserinfo userinfo) {
                System.out.print("[host] sign-in onSuccess: " + userinfo);
                answered[0] = true;
            }

            @Override
            public void onCancel() {
                System.out.println("[host] sign-in onCancel");
                answered[0] = true;
            }

            @Override
            public void onFailed(String code, String msg) {
                System.out.println("[host] sign-in onFailed: " + code + " " + msg);
                answered[0] = true;
            }
        });
        waitFor(() -> answered[0]);

        System.out.println("[host] second start of the same device");
        // restart first waits for queued missions, destroys FNContext and resets the static state,
        // then creates the providers and calls Application.onCreate; the game activity must be
        // launched again, which the next line does.
        HostProcess.restart(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(GameActivity.class).setup();
        // reset() set isAccountRequestFinished back to false, so this waits for the second start's
        // own request, not the first one's.
        waitFor(() -> FNMissions.isAccountRequestFinished);
        System.out.println("[host] new device: " + FNUserinfo.getInstance().IsNewDevice);
    }

}
