package com.prilelor.mengdan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fensatec.libweixinpay.FNLoginActivity;
import com.fensatec.libweixinpay.FNPayActivity;
import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.bean.RoleInfo;
import com.obnetia.framework.util.PlatformConfig;
import com.obnetia.framework.util.x;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.mengdan.plugin.ProxyPayPlugin;
import com.prilelor.mengdan.plugin.ProxyUserPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The aggregator host that loads the channel plugin, played here: it sets the game activity, its
 * config and a result callback that prints each (code, json), then calls the plugins in the order
 * a host does: init, login, role reports, pay.
 */
public class ChannelHostExample extends HostRun {
    public static void main(String[] args) {
        main(ChannelHostExample.class);
    }

    /**
     * The host's own start: its config, the application and game activity it hands the plugin,
     * and a result callback.
     *
     * @return the results the plugin gives the host, as "code json"
     */
    public static List<String> startHost(Activity game) {
        // The callback may run on an SDK thread while waitFor reads the size on the test thread,
        // so the list is synchronized.
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        x.setApp(game.getApplication());
        PlatformConfig.getInstance().setData("appId", "wx0fn0demo0app01");
        PlatformConfig.getInstance().setData("JYSL_GAME_PKG", game.getPackageName());
        PlatformConfig.getInstance().setData("Game_Type", "h5");
        PrileLorConfig.JYSL_GAMEID = "1001";
        PrileLorConfig.JYSL_PARTNERID = "9130";
        PrileLorConfig.JYSL_CHANNEL_ID = "mengdan";
        JyslSDK.getInstance().setActivity(game);
        JyslSDK.getInstance().setResultCallback((code, json) -> {
            System.out.println("[host] result " + code + " " + json);
            results.add(code + " " + json);
        });
        return results;
    }

    @Test
    public void host() throws Exception {
        // setup() takes the activity through create, start and resume, so the SDK sees a running
        // game activity.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        List<String> results = startHost(game);
        ProxyUserPlugin user = new ProxyUserPlugin();
        user.IninSDK();
        user.initChannelSDK();

        user.login();
        // Robolectric records the chooser's intent but does not launch it, so the activity is
        // built here from that intent.
        Activity chooser = Robolectric.buildActivity(FNLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        waitFor(() -> chooser.findViewById(id(chooser, "guest_login_mask")).isClickable());
        chooser.findViewById(id(chooser, "guest_login_mask")).performClick();
        // reset leaves sToken empty, so a non-empty token marks the sign-in as done.
        waitFor(() -> !PrileLorConfig.sToken.isEmpty());
        System.out.println("[host] signed in as " + PrileLorConfig.sUid + " (" + PrileLorConfig.sUserName + ")");

        PrileLorConfig.onEnterRoleInfo = new RoleInfo("2", 501, 12, "萌丹侠");
        user.enterGame();
        new ProxyPayPlugin().pay(new DcPayParam("gem60", "60钻石", "60钻石", 6, "501", "萌丹侠", "ext"));
        // pay() may start the pay screen after it returns, so the intent is awaited before it is
        // taken.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        FNPayActivity pay = Robolectric.buildActivity(FNPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        pay.onClose(null);
        // Exactly two results must reach the host, one after the pay screen closes; otherwise
        // waitFor fails after ten seconds.
        waitFor(() -> results.size() == 2);
    }

    /**
     * getIdentifier returns 0 when no view has this name in the activity's package.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

}
