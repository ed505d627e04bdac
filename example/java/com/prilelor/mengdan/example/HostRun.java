package com.prilelor.mengdan.example;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.FNServer;

/**
 * A run of the app under Robolectric, as the host starts it: the server stand-in is up before the
 * app starts, and the main looper runs while the run waits for the SDK's threads.
 */
@RunWith(FNHostRunner.class)
public abstract class HostRun {
    protected static FNServer server;

    /**
     * The server runs before any test, and so before the runner starts the app.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = FNServer.start(HostProcess.CGI_PREFIX);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of at least 20 ms give ten seconds at most; each round runs the tasks that
        // the SDK's threads posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle and check, so a condition met in the last round passes and any other fails
        // as "timed out".
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs an example from the command line, printing what failed, and exits with its outcome. */
    protected static void main(Class<?> example) {
        org.junit.runner.Result result = JUnitCore.runClasses(example);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 on success and 1 on failure; System.exit also ends any threads the SDK left
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
