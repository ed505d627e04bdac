package com.fensatec.util.device_id.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the MSA SDK for the OAID, VAID and AAID and hands them on as "OAID: x" lines.
 */
public class OAIDHelper implements IIdentifierListener {
    private static final String TAG = OAIDHelper.class.getSimpleName();

    /**
     * May be null; in that case OnSupport only logs.
     */
    private AppIdsUpdater listener;

    public OAIDHelper(AppIdsUpdater callback) {
        listener = callback;
    }

    /**
     * @return the MSA SDK's code; 1008614 means the ids come later through the updater
     */
    public int getDeviceIds(Context context) {
        int ret = MdidSdkHelper.InitSdk(context, true, this);
        Log.d(TAG, "InitSdk: " + ret);
        return ret;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        Log.d(TAG, "isSupport=" + isSupport + " supplier=" + supplier);
        // Without a supplier nothing is handed on, even when isSupport is true.
        if (supplier == null || listener == null) {
            return;
        }
        // Each id ends with a newline, and a null id shows as "null".
        listener.OnIdsAvalid("OAID: " + supplier.getOAID() + "\n"
                + "VAID: " + supplier.getVAID() + "\n"
                + "AAID: " + supplier.getAAID() + "\n");
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }
}
