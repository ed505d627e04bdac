package com.prilelor.mengdan.example;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric as the SDK's Android host. As on a phone, each run is a new process and the
 * manifest's content providers are created before Application.onCreate.
 */
public class FNHostRunner extends RobolectricTestRunner {
    public FNHostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The environment lives in the sandbox's class loader, so its method is reached by
        // reflection.
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // With this set, the manifest's providers are created before Application.onCreate, as on a
        // device.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // Tests share a sandbox, and with it the SDK's static state: drop what an earlier test left.
        sandbox.getRobolectricClassLoader().loadClass(HostProcess.class.getName()).getMethod("reset").invoke(null);
        // Both steps come before super.beforeTest, which sets up the application for this test.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
