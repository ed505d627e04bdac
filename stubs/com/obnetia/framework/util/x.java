// Stand-in for the aggregator host's application holder (see README); the host sets it at start.
package com.obnetia.framework.util;

import android.app.Application;

public class x {
    private static Application application;

    public static Application app() {
        return application;
    }

    public static void setApp(Application app) {
        application = app;
    }
}
