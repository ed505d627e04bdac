/*
 * Wires the Adjust SDK into the game. init builds the Adjust configuration from application
 * meta-data, registers its listeners and starts the SDK, then hands off to FNAdjustIdTimer to poll
 * for the device id. Each report method sends one Adjust event, but only when its token in
 * FNAdjustInfo is non-empty. buildAdjustEvent gives every event the same uid, appid, eventTime and
 * zoneId callback parameters. FNAdjustProvider calls init on application create and calls the
 * report methods from later game callbacks.
 */
package com.fensatec.libadjust;

import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.fensatec.FNAdjustInfo;
import com.fensatec.FNContext;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import java.text.DecimalFormat;

public class FNAdjust {
    private static String Tag = FNAdjust.class.getSimpleName();
    /**
     * Created lazily by getInstance. The lock is FNContext.class, so it is shared with any other
     * code that locks on that class.
     */
    private static FNAdjust smInstance = null;

    // constructor singleton
    public static FNAdjust getInstance() {
        // Double-checked creation: the second null test inside the lock keeps two threads that
        // both saw null from building two instances.
        if (null == smInstance) {
            synchronized (FNContext.class) {
                if (null == smInstance) {
                    smInstance = new FNAdjust();
                }
            }
        }
        return smInstance;
    }

    public void init() {
        Log.d("FNAdjust", "init adjust");
        // Production unless the FN_ADJUST_SANDBOX meta-data selects the sandbox below.
        String env = AdjustConfig.ENVIRONMENT_PRODUCTION;

        String sandboxStatus = FNUtils.getApplicationMetaData("FN_ADJUST_SANDBOX");
        // The OAID and IMEI plugins are called ahead of Adjust.onCreate, which starts the SDK with
        // the config built below.
        AdjustOaid.readOaid(FNContext.getInstance().getApplicationContext());
        AdjustImei.readImei();

        boolean isEnableSegmentLog = false;
        // The value is trimmed and lower-cased, so " True " or "TRUE" select the sandbox; a
        // missing, empty or any other value keeps production.
        if (!TextUtils.isEmpty(sandboxStatus) && sandboxStatus.trim().toLowerCase().equals("true")) {
            Log.d(Tag, "sandbox");
            env = AdjustConfig.ENVIRONMENT_SANDBOX;
            isEnableSegmentLog = true;
        }

        Log.d(Tag, "init adjust :" + FNUtils.getApplicationMetaData("FN_ADJUST_TOKEN") + "," + env);
        AdjustConfig adjustConfig = new AdjustConfig(FNContext.getInstance().getApplicationContext(),
                FNUtils.getApplicationMetaData("FN_ADJUST_TOKEN"),
                env);
        adjustConfig.setLogLevel(LogLevel.VERBOSE);
        if (isEnableSegmentLog) {
            adjustConfig.setLogLevel(LogLevel.VERBOSE);
        }

        // Asks Adjust to include cost data in attribution results.
        adjustConfig.setNeedsCost(true);

        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d(Tag, "setOnAttributionChangedListener:" + attribution.toString());
                // The attribution's adid goes into the same FNAdjustInfo.adjustId field that
                // FNAdjustIdTimer fills, so whichever writes last wins.
                FNAdjustInfo.adjustId = attribution.adid;
            }
        });

        // Session success and failure are only logged.
        adjustConfig.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                Log.d(Tag, "setOnAttributionChangedListener:" + sessionSuccessResponseData.toString());
            }
        });

        adjustConfig.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                Log.d(Tag, "setOnAttributionChangedListener:" + sessionFailureResponseData.toString());
            }
        });

        // All setters on adjustConfig come before this call, which hands the config to the SDK.
        Adjust.onCreate(adjustConfig);
        FNAdjustIdTimer.getAdjustId(); // retries until the adid is available
        Log.d(Tag, "adjust_enabled:" + Adjust.isEnabled());
    }


    /**
     * Device activation event. Like every report method here, it does nothing when its token in
     * FNAdjustInfo is empty, so an event stays off while its token is unset.
     */
    public void reportActive() {
        if (TextUtils.isEmpty(FNAdjustInfo.activeToken)) {
            return;
        }

        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.activeToken);
        Adjust.trackEvent(event);
        Log.d(Tag, "reportActive: " + event.toString());
    }

    public void reportLogin() {
        if (TextUtils.isEmpty(FNAdjustInfo.loginToken)) {
            return;
        }

        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.loginToken);
        Adjust.trackEvent(event);
        Log.d(Tag, "reportLogin:" + event.toString());
    }

    public void reportRegister() {
        if (TextUtils.isEmpty(FNAdjustInfo.registerToken)) {
            return;
        }

        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.registerToken);
        Adjust.trackEvent(event);
        Log.d(Tag, "reportRegister:" + event.toString());
    }

    /**
     * Adds zoneId from the argument on top of the zoneId that buildAdjustEvent already set from
     * FNUserinfo's role info.
     */
    public void reportCreateRole(int zoneid) {
        if (TextUtils.isEmpty(FNAdjustInfo.createRoleToken)) {
            return;
        }

        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.createRoleToken);
        event.addCallbackParameter("zoneId", Integer.toString(zoneid));
        Adjust.trackEvent(event);
        Log.d(Tag, "reportCreateRole:" + event.toString());
    }

    /**
     * duration is passed through unchanged; its unit is whatever
     * FNAdjustProvider.onReportOnlineTime receives.
     */
    public void reportGameTime(int duration) {
        if (TextUtils.isEmpty(FNAdjustInfo.gameTimeToken)) {
            return;
        }

        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.gameTimeToken);
        event.addCallbackParameter("duration", Integer.toString(duration));
        Adjust.trackEvent(event);
        Log.d(Tag, "reportGameTime:" + event.toString());
    }

    public void reportPay(String orderid, int amount) {
        if (TextUtils.isEmpty(FNAdjustInfo.payToken)) {
            return;
        }

        DecimalFormat df = new DecimalFormat("0.00");
        // event param
        double f_amount = amount / 100.0;

        AdjustEvent event = buildAdjustEvent(FNAdjustInfo.payToken);
        event.setRevenue(f_amount, "CNY");
        // The order id goes both to Adjust's own order id and to the order_id callback parameter.
        event.setOrderId(orderid);
        event.addCallbackParameter("order_id", orderid);
        event.addCallbackParameter("revenue", df.format(f_amount));
        Adjust.trackEvent(event);
        Log.d(Tag, "reportPay:" + event.toString());
    }

    /**
     * Common parameters for every event: uid from the user singleton, appid from the FN_APP_ID
     * meta-data, eventTime in whole seconds (12345678 ms gives 12345) and the zone id of the
     * current role.
     */
    private AdjustEvent buildAdjustEvent(String eventToken) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addCallbackParameter("uid", FNUserinfo.getInstance().FnUid);
        adjustEvent.addCallbackParameter("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
        adjustEvent.addCallbackParameter("eventTime", Long.toString(System.currentTimeMillis() / 1000));//sec
        adjustEvent.addCallbackParameter("zoneId", Integer.toString(FNUserinfo.getRoleinfo().ZoneId));
        return adjustEvent;
    }
}
