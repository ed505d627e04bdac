package com.prilelor.mengdan.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fensatec.FNContext;
import com.fensatec.FNSdk;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.user.FNUserinfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.FNServer;

/**
 * The host's start: the server stand-in, then the app (providers and application, under
 * Robolectric), the game activity and one guest sign-in whose answer is printed; then the same
 * device starts a second time.
 */
@RunWith(FNHostRunner.class)
public class StartUpExample {
    static FNServer server;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(StartUpExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = FNServer.start(HostProcess.CGI_PREFIX);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        waitFor(() -> FNMissions.isAccountRequestFinished);
        System.out.println("[host] game activity: " + FNContext.getInstance().getGameActivity()
                + ", new device: " + FNUserinfo.getInstance().IsNewDevice);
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
        HostProcess.restart(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(GameActivity.class).setup();
        waitFor(() -> FNMissions.isAccountRequestFinished);
        System.out.println("[host] new device: " + FNUserinfo.getInstance().IsNewDevice);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
