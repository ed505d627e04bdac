// Stand-in for the aggregator host's DcInit (see README): the host's own init, which a real host
// follows by calling the channel plugin's initChannelSDK; the host example makes that call.
package com.obnetia.framework;

import com.obnetia.framework.util.DcLogUtil;

public class DcInit {
    private static DcInit instance;

    public static synchronized DcInit getInstance() {
        if (instance == null) {
            instance = new DcInit();
        }
        return instance;
    }

    public void beginInit() {
        DcLogUtil.d("DcInit", "host init begun");
    }
}
