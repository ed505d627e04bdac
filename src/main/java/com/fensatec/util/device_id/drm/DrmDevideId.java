package com.fensatec.util.device_id.drm;

import android.media.MediaDrm;
import android.util.Log;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * A device id from the Widevine DRM module, which stays the same across reinstalls.
 */
public class DrmDevideId {
    private static final String TAG = DrmDevideId.class.getSimpleName();
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * @return the MD5 hex of the DRM device id joined with appId; "" when the device has no DRM id
     */
    public static String getMd5DeviceId(String appId) {
        MediaDrm mediaDrm = null;
        try {
            // The constructor throws when the scheme is unsupported; that and every other failure
            // gives "".
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] deviceId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            if (deviceId == null || deviceId.length == 0) {
                return "";
            }
            // appId is appended to the hex before hashing, so each appId gets its own id on one
            // device.
            return md5(toHex(deviceId) + appId);
        } catch (Throwable t) {
            Log.d(TAG, "no drm id: " + t);
            return "";
        } finally {
            // A failure while closing is ignored, so it cannot replace the result already
            // returned.
            if (mediaDrm != null) {
                try {
                    mediaDrm.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static String md5(String text) throws Exception {
        return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps the leading zero and uses the byte's own width: -1 gives "ff" and 10
            // gives "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
