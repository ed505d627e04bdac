// Stand-in for the aggregator host's HTTP client (see README): a form POST on its own thread. An
// answer {"code":0,"data":...} is a success; any other code is a failure, and its msg goes to
// onMessage.
package com.obnetia.framework.funHttp.httputil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DcHttp {
    private final String url;
    private SortedMap<String, String> params = new TreeMap<>();

    private DcHttp(String url) {
        this.url = url;
    }

    public static DcHttp url(String url) {
        return new DcHttp(url);
    }

    public DcHttp param(SortedMap<String, String> params) {
        this.params = params;
        return this;
    }

    public void post(BaseJsonResponse response) {
        new Thread(() -> {
            JSONObject answer = null;
            try {
                answer = new JSONObject(postForm(url, params));
            } catch (Exception e) {
                response.onMessage("network error: " + e.getMessage());
            }
            if (answer != null && answer.optInt("code", -1) == 0) {
                Object data = answer.opt("data");
                if (data instanceof JSONArray) {
                    response.onSuccess((JSONArray) data);
                } else {
                    response.onSuccess(data instanceof JSONObject ? (JSONObject) data : new JSONObject());
                }
            } else {
                if (answer != null && answer.optString("msg").length() > 0) {
                    response.onMessage(answer.optString("msg"));
                }
                response.onFail(answer);
            }
            response.onComplete();
        }, "DcHttp").start();
    }

    static String postForm(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
