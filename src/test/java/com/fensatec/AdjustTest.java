/*
 * Runs the Adjust SDK inside the test app with its package, attribution and click handlers
 * replaced by proxies that collect packages in a list. After a restart with Adjust meta-data set,
 * the test drives a guest sign-in, a role creation, an online-time report and a settled order. It
 * then waits for the five event packages and checks their tokens, order and callback parameters,
 * and the finally block undoes Adjust's state.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IAttributionHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.ISdkClickHandler;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The real Adjust package, with its own test hooks in place of the parts that reach Adjust's
 * servers: its packages are kept here instead of being sent.
 */
public class AdjustTest extends FNTestBase {

    /**
     * Every call on the proxy does nothing and returns null, except that addPackage's first
     * argument, an ActivityPackage, is added to kept, so Adjust's packages are collected here.
     */
    @SuppressWarnings("unchecked")
    private static <T> T quiet(Class<T> type, List<ActivityPackage> kept) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("addPackage")) {
                kept.add((ActivityPackage) args[0]);
            }
            return null;
        });
    }

    @Test
    public void gameEventsAreTrackedWithTheirTokens() throws Exception {
        // Synchronized because Adjust adds packages from its own threads while the test polls the
        // list.
        List<ActivityPackage> kept = Collections.synchronizedList(new ArrayList<>());
        AdjustFactory.setPackageHandler(quiet(IPackageHandler.class, kept));
        AdjustFactory.setAttributionHandler(quiet(IAttributionHandler.class, kept));
        AdjustFactory.setSdkClickHandler(quiet(ISdkClickHandler.class, kept));
        AdjustFactory.setTryInstallReferrer(false);
        try {
            // Android grants the manifest's normal permissions at install; Robolectric is told to.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE);
            // Set before restartGame so the restarted app starts Adjust with this token and takes
            // meta_pay as the pay event's token.
            setMetaData("FN_ADJUST_TOKEN", "fnadjusttest");
            setMetaData("FN_ADJUST_PAY", "meta_pay");
            // With the server's pay token empty the pay event goes out under the meta-data token;
            // with game_time empty the 60-second online-time report adds no event, which is why
            // exactly five are awaited.
            server.adjustTokens.put("pay", "");
            server.adjustTokens.put("game_time", "");
            RuntimeEnvironment.getApplication().deleteSharedPreferences("fn_guid");
            restartGame();
            assertTrue(Adjust.isEnabled());
            signIn();
            // RoleIdStr is empty, so the role's id is the number 88; zone 4 comes back as the
            // string "4" in the callback.
            FNSdk.onCreateRole(new FNRoleinfo(4, 88, 1, "新人", false, "cp-88", "", 0));
            FNLifecycleBroadcast.getInstance().onReportOnlineTime(60);
            FNOrderResult.getInstance().startNewPay(new FNOrderInfo("p1", 1990, "", "钻石", "", "", ""));
            FNOrderResult.getInstance().setOrderid("ord-9");
            FNLifecycleBroadcast.getInstance().onSettle(FNOrderResult.getInstance());

            List<Map<String, String>> events = new ArrayList<>();
            // Each poll rebuilds events from scratch and reads under the list's lock, since
            // streaming a synchronized list is not guarded by it.
            waitFor(() -> {
                events.clear();
                synchronized (kept) {
                    kept.stream().filter(p -> p.getActivityKind() == ActivityKind.EVENT).forEach(p -> events.add(p.getParameters()));
                }
                return events.size() == 5;
            });
            List<String> tokens = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                tokens.add(events.get(i).get("event_token"));
                JSONObject callback = new JSONObject(events.get(i).get("callback_params"));
                assertEquals("wx0fn0demo0app01", callback.getString("appid"));
                assertTrue(callback.getLong("eventTime") > 1_700_000_000L);
                assertTrue(callback.has("zoneId"));
                // Adjust leaves out empty values: the device is active before anyone signs in.
                assertEquals(i > 0, callback.has("uid"));
            }
            assertEquals(List.of("adj_active", "adj_register", "adj_login", "adj_create_role", "meta_pay"), tokens);
            JSONObject role = new JSONObject(events.get(3).get("callback_params"));
            assertEquals("4", role.getString("zoneId"));
            // The callback uid is the SDK's FnUid, not the role's own Uid "cp-88".
            assertEquals(FNUserinfo.getInstance().FnUid, role.getString("uid"));
            // The amount 1990 in hundredths is 19.90; trailing zeros are cut so any decimal form
            // of it compares as "19.9".
            assertEquals("19.9", events.get(4).get("revenue").replaceAll("0+$", ""));
            assertEquals("CNY", events.get(4).get("currency"));
            assertEquals("ord-9", new JSONObject(events.get(4).get("callback_params")).getString("order_id"));
        } finally {
            // Runs even on failure, so neither the Adjust instance nor the factory's hooks reach
            // the next test.
            Adjust.getDefaultInstance().teardown();
            AdjustFactory.teardown(RuntimeEnvironment.getApplication());
        }
    }
}
