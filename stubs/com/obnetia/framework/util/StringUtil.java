// Stand-in for the aggregator host's string helper (see README).
package com.obnetia.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
    /**
     * @return the JSON object the text holds (unquoted names and single quotes are accepted), or
     * null when it holds none
     */
    public static JSONObject toJSON(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
