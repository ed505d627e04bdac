/*
 * Tests sign-in through the chooser screen and through direct SDK calls: guest, WeChat, QQ and
 * phone, plus a refused sign-in, the privacy link and the quick-key mode. LoginNotes collects each
 * callback as an event string and keeps the signed-in user. WeChat and QQ answers are fed back
 * through the entry activity or the chooser's activity result, and each path is checked by its
 * login_type on /box/app/login.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatec.libweixinpay.FNLoginActivity;
import com.fensatec.libweixinpay.FNTelLoginActivity;
import com.fensatec.libweixinpay.FNWebActivity;
import com.fensatec.user.FNUserinfo;
import com.prilelor.mengdan.example.HostProcess;
import com.prilelor.mengdan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class SignInTest extends FNTestBase {

    private static String string(String name) {
        Activity any = FNContext.getInstance().getGameActivity();
        // Resources are looked up by name in the game's package, so the expected toasts match the
        // app's own strings.
        return any.getString(any.getResources().getIdentifier(name, "string", any.getPackageName()));
    }

    private static FNLoginActivity openChooser(Activity game, LoginNotes notes) {
        // FNSdk.Login starts the chooser from the game activity, and the chooser reports to these
        // notes.
        FNSdk.Login(notes);
        return nextActivity(game, FNLoginActivity.class);
    }

    @Test
    public void chooserSignsInAGuestOnceThePrivacyBoxIsTicked() throws Exception {
        Activity game = startGame();
        LoginNotes notes = new LoginNotes();
        FNLoginActivity chooser = openChooser(game, notes);
        assertEquals(View.VISIBLE, view(chooser, "wechat").getVisibility());
        // By default WeChat and phone are offered and QQ is not; the QQ test turns it on through
        // meta-data.
        assertEquals(View.GONE, view(chooser, "qq").getVisibility());
        assertEquals(View.VISIBLE, view(chooser, "tel").getVisibility());

        ((CheckBox) view(chooser, "checkBox")).setChecked(false);
        view(chooser, "guest_login_mask").performClick();
        // With the privacy box unticked, a guest tap shows only the privacy toast and starts no
        // sign-in.
        assertEquals(string("fn_privacy_msg"), ShadowToast.getTextOfLatestToast());

        ((CheckBox) view(chooser, "checkBox")).setChecked(true);
        // The log is cleared so that the token check covers only this sign-in.
        ShadowLog.clear();
        view(chooser, "guest_login_mask").performClick();
        waitFor(() -> notes.user != null);
        assertFalse(logged(notes.user.Token));
        assertEquals(1, server.received("/box/app/login").size());
        // A guest sign-in is sent as login_type 1.
        assertEquals("1", server.received("/box/app/login").get(0).params.get("login_type"));
        assertEquals(FNUserinfo.getInstance().FnUid, notes.user.Uid);
        assertEquals(FNUserinfo.getInstance().FnDeviceId, notes.user.DeviceId);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void aRefusedSignInLeavesTheChooserOpenAndItsPrivacyLinkReEnablesIt() throws Exception {
        Activity game = startGame();
        LoginNotes notes = new LoginNotes();
        FNLoginActivity chooser = openChooser(game, notes);
        server.loginRefusal = -7;
        view(chooser, "guest_login_mask").performClick();
        // The guest button is disabled while the request is in flight and enabled again after the
        // refusal, with no event and the chooser still open.
        assertFalse(view(chooser, "guest_login_mask").isClickable());
        waitFor(() -> view(chooser, "guest_login_mask").isClickable());
        assertTrue(notes.events.isEmpty());
        assertFalse(chooser.isFinishing());

        view(chooser, "fn_privacy_link").performClick();
        Intent web = shadowOf(game).peekNextStartedActivity();
        // The privacy link opens the web screen with the page address in the "url" extra.
        assertEquals(HostProcess.CGI_PREFIX + "/privacy.html", web.getStringExtra("url"));
        FNWebActivity page = nextActivity(game, FNWebActivity.class);
        // The server sends the page on to another address, which is then the first page.
        shadowOf((WebView) view(page, "webview")).pushEntryToHistory(HostProcess.CGI_PREFIX + "/privacy.html?lang=zh");
        // The button is disabled here so the assertion can show that the back press enables it
        // again.
        view(chooser, "guest_login_mask").setClickable(false);
        // Back on the page reached by the redirect closes the web screen instead of returning to
        // the redirected address.
        page.onBackPressed();
        assertTrue(view(chooser, "guest_login_mask").isClickable());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aQuickKeyRefusesGuestAndWeChatSignIn() throws Exception {
        startGame();
        setMetaData("FN_QUICK_KEY", "quick");
        LoginNotes notes = new LoginNotes();
        FNSdk.GuestLogin(notes);
        FNSdk.WxLogin(notes);
        // With a quick key set, guest and WeChat sign-in each fail with not_support and send no
        // login request.
        assertEquals(List.of("failed not_support", "failed not_support"), notes.events);
        assertTrue(server.received("/box/app/login").isEmpty());
    }

    private static void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        weChatAnswers(WXEntryActivity.class, resp);
    }

    @Test
    public void aWeChatCodeSignsInAndARefusalFails() throws Exception {
        startGame();
        LoginNotes notes = new LoginNotes();
        FNSdk.WxLogin(notes);
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        waitFor(() -> notes.user != null);
        // A WeChat sign-in is sent as login_type 2 with WeChat's code as auth_code.
        assertEquals("2", server.received("/box/app/login").get(0).params.get("login_type"));
        assertEquals("wx-code-1", server.received("/box/app/login").get(0).params.get("auth_code"));

        FNSdk.WxLogin(notes);
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A denied answer is reported as a failure with -110 and sends no second login request.
        assertEquals(List.of("success", "failed -110"), notes.events);
        assertEquals(1, server.received("/box/app/login").size());
    }

    private static Intent qqAnswer(String openid) throws Exception {
        // Builds the JSON that Tencent's login returns under KEY_RESPONSE, with the given openid.
        JSONObject response = new JSONObject().put("ret", 0).put("openid", openid).put("access_token", "qq-token")
                .put("pay_token", "qq-pay").put("expires_in", 7776000).put("pf", "desktop_m_qq").put("pfkey", "k")
                .put("login_cost", 30).put("query_authority_cost", 40).put("authority_cost", 50).put("expires_time", 1800000000);
        return new Intent().putExtra(Tencent.KEY_RESPONSE, response.toString());
    }

    @Test
    public void qqAnswersReachTheNotifier() throws Exception {
        setMetaData("FN_LOGIN_METHOD", "WX|QQ|TEL|GUEST");
        setMetaData("FN_QQ_APP_ID", "1101");
        Activity game = startGame();
        LoginNotes notes = new LoginNotes();
        FNLoginActivity chooser = openChooser(game, notes);
        assertEquals(View.VISIBLE, view(chooser, "qq").getVisibility());

        view(chooser, "qq_login_mask").performClick();
        Intent asked = shadowOf(chooser).peekNextStartedActivityForResult().intent;
        shadowOf(chooser).receiveResult(asked, Activity.RESULT_CANCELED, null);
        // A cancelled result is reported as cancel; an error code in the result is reported as a
        // failure with that code.
        assertEquals(List.of("cancel"), notes.events);

        shadowOf(chooser).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6).putExtra(Tencent.KEY_ERROR_MSG, "denied"));
        assertEquals(List.of("cancel", "failed -6"), notes.events);

        shadowOf(chooser).receiveResult(asked, Activity.RESULT_OK, qqAnswer("qq-open-1"));
        waitFor(() -> notes.user != null);
        // A QQ sign-in is sent as login_type 3 with the openid and access token from the answer.
        assertEquals("3", server.received("/box/app/login").get(0).params.get("login_type"));
        assertEquals("qq-open-1", server.received("/box/app/login").get(0).params.get("qq_openid"));
        assertEquals("qq-token", server.received("/box/app/login").get(0).params.get("qq_access_token"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void aPhoneNumberSignsInWithTheCodeSentToIt() throws Exception {
        Activity game = startGame();
        LoginNotes notes = new LoginNotes();
        FNLoginActivity chooser = openChooser(game, notes);
        view(chooser, "tel_login_mask").performClick();
        assertTrue(chooser.isFinishing());
        FNTelLoginActivity phone = nextActivity(game, FNTelLoginActivity.class);
        EditText number = (EditText) view(phone, "tel_login_phone");
        EditText code = (EditText) view(phone, "tel_login_verification_code");
        TextView getCode = (TextView) view(phone, "get_code_txt");
        TextView signIn = (TextView) view(phone, "tel_login_txt");

        number.setText("12345678901");
        getCode.performClick();
        // This number is rejected on the device with the invalid-number toast, and no code request
        // is made.
        assertEquals(string("fn_tel_invalid"), ShadowToast.getTextOfLatestToast());
        number.setText("13800138000");
        serverOutOfReach(true);
        getCode.performClick();
        // With no answer, the button is enabled again and the send failure is shown.
        waitFor(getCode::isClickable);
        assertEquals("验证码发送失败", ShadowToast.getTextOfLatestToast());
        serverOutOfReach(false);
        getCode.performClick();
        // A sent code starts a 60-second countdown on the button and keeps it disabled until the
        // countdown ends.
        waitFor(() -> "60s".contentEquals(getCode.getText()));
        assertEquals("13800138000", server.received("/box/app/vcode").get(0).params.get("tel"));
        assertEquals(1, server.received("/box/app/vcode").size());
        assertFalse(getCode.isClickable());
        // After 61 seconds the countdown has ended, so the label is restored and the button works
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(string("fn_tel_get_code"), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        signIn.performClick();
        code.setText("123");
        signIn.performClick();
        // A three-digit code is rejected on the device.
        assertEquals(string("fn_code_invalid"), ShadowToast.getTextOfLatestToast());
        String sent = server.issuedCode("13800138000");
        // Picks a six-digit code other than the one issued, so the server refuses the sign-in.
        code.setText(sent.equals("000000") ? "000001" : "000000");
        signIn.performClick();
        waitFor(signIn::isClickable);
        assertEquals(string("fn_login_failed"), ShadowToast.getTextOfLatestToast());
        assertNull(notes.user);

        code.setText(sent);
        signIn.performClick();
        waitFor(() -> notes.user != null);
        // Index 1 is used because the wrong code already caused the first login request; a phone
        // sign-in is sent as login_type 4.
        assertEquals("4", server.received("/box/app/login").get(1).params.get("login_type"));
        assertTrue(phone.isFinishing());
    }

    @Test
    public void backFromThePhoneScreenReturnsToTheChooser() throws Exception {
        Activity game = startGame();
        FNLoginActivity chooser = openChooser(game, new LoginNotes());
        view(chooser, "tel_login_mask").performClick();
        FNTelLoginActivity phone = nextActivity(game, FNTelLoginActivity.class);
        // Back from the phone screen closes it and opens the chooser again.
        view(phone, "tel_login_back").performClick();
        assertTrue(phone.isFinishing());
        nextActivity(game, FNLoginActivity.class);
    }
}
