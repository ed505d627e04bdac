// Stand-in for the QQ open SDK's Tencent client, a sign-in service (not served here; see README).
// There is no QQ app on this machine: login() asks for QQ's login screen with
// startActivityForResult, and the answer handed back to the activity's onActivityResult reaches
// the listener through onActivityResultData, as with the real SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Tencent {
    /** The request code of QQ's login screen. */
    public static final int REQUEST_LOGIN = 11101;
    /** The intent extra with QQ's answer, a JSON text. */
    public static final String KEY_RESPONSE = "key_response";
    /** The intent extras of a failed answer. */
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    private static boolean permissionGranted;
    private static Tencent last;

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        last = new Tencent(appId);
        return last;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    /**
     * @return 0 when QQ's login screen was asked for, -1 when permission was not granted
     */
    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        if (!permissionGranted) {
            return -1;
        }
        Intent intent = new Intent("com.tencent.open.agent.LOGIN");
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", String.valueOf(params.get("scope")));
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Unlike the real QQ SDK, whose getQQToken returns a QQToken object, this stub returns one
     * string that joins the app id, open id and access token with colons.
     */
    public String getQQToken() {
        return appId + ":" + openId + ":" + accessToken;
    }

    /**
     * @return true when the result was QQ's login answer and went to the listener
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        try {
            JSONObject response = new JSONObject(data.getStringExtra(KEY_RESPONSE));
            if (last != null) {
                last.openId = response.optString("openid");
                last.accessToken = response.optString("access_token");
                last.expiresAt = System.currentTimeMillis() + response.optLong("expires_in") * 1000;
            }
            listener.onComplete(response);
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "bad response", String.valueOf(e.getMessage())));
        }
        return true;
    }
}
