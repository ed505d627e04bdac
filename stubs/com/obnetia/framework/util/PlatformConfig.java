// Stand-in for the aggregator host's platform config (see README): key-value settings the host
// reads from its own config file; the host example sets them.
package com.obnetia.framework.util;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static PlatformConfig instance;
    private final Map<String, String> data = new HashMap<>();

    public static synchronized PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    public String getData(String key, String defaultValue) {
        String value = data.get(key);
        return value == null ? defaultValue : value;
    }

    public void setData(String key, String value) {
        data.put(key, value);
    }
}
