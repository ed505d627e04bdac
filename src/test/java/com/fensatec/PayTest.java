/*
 * Robolectric tests of the payment flow. FNSdk.Pay opens the chooser, and each way of paying or
 * leaving ends in a notice to the PayNotes given with that order. The FNOrderResult singleton
 * holds the status that the tests poll. WeChat's answer is fed back through the app's
 * WXPayEntryActivity and Alipay's through its private handler. H5 payment runs in a WeixinH5Pay
 * page that asks the fake server for the order's status each time it resumes. While FNOrderResult
 * is PAYING, a new chooser is blocked until a minute after that order started.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.fensatec.libweixinpay.Alipay;
import com.fensatec.libweixinpay.FNPayActivity;
import com.fensatec.libweixinpay.FNPayBanActivity;
import com.fensatec.libweixinpay.WeixinH5Pay;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.pay.PayStatus;
import com.fensatec.user.FNUserinfo;
import com.prilelor.mengdan.example.HostProcess;
import com.prilelor.mengdan.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class PayTest extends FNTestBase {
    /**
     * Runs before each test so that the test base reports WeChat as able to pay.
     */
    @Before
    public void weChatPays() {
        weChatCanPay();
    }

    /**
     * The amount is in hundredths: 1990 shows as 19.9 and 5 as 0.05. Fixed product and title
     * values let the tests check the fields of the request.
     */
    private static FNOrderInfo order(int amount) {
        return new FNOrderInfo("p1", amount, "cp-order-1", "钻石", "60钻石", "m1", "");
    }

    /**
     * Starts a payment and returns the chooser it opens.
     */
    private static FNPayActivity pay(Activity game, int amount, PayNotes notes) {
        FNSdk.Pay(order(amount), notes);
        return nextActivity(game, FNPayActivity.class);
    }

    private static String price(FNPayActivity chooser) {
        return ((TextView) chooser.findViewById(id(chooser, "zhifu_price"))).getText().toString();
    }

    /**
     * Delivers a WeChat pay answer through the app's WXPayEntryActivity; errStr is the reason
     * added to a failed notice.
     */
    private static void weChatAnswers(int errCode, String errStr) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        weChatAnswers(WXPayEntryActivity.class, resp);
    }

    @Test
    public void weChatPaysTheOrderFromTheChooser() throws Exception {
        Activity game = startGame();
        signIn();
        Recorder plugins = new Recorder();
        // The recording plugin sees the order move to PAYING when it is placed, and settle as
        // SUCCESS when WeChat answers.
        FNContext.getInstance().addPlugin(plugins);
        PayNotes notes = new PayNotes();
        FNPayActivity chooser = pay(game, 1990, notes);
        assertEquals("19.9", price(chooser));

        chooser.findViewById(id(chooser, "zhifu_weixin")).performClick();
        // Polls until the order is placed and PAYING; only then is the app_order request read.
        waitFor(() -> FNOrderResult.getInstance().status == PayStatus.PAYING);
        Map<String, String> sent = server.received("/wxpay/v2/app_order").get(0).params;
        assertEquals("APP", sent.get("trade_type"));
        assertEquals("1990", sent.get("price"));
        assertEquals("p1", sent.get("pid"));
        assertEquals("钻石", sent.get("title"));
        assertEquals("wx0fn0demo0app01", sent.get("game_appid"));
        // The order carries the signed-in user's FnUid as game_openid, along with the app's
        // package name.
        assertEquals(FNUserinfo.getInstance().FnUid, sent.get("game_openid"));
        assertEquals("com.prilelor.mengdan", sent.get("package_id"));

        // ERR_OK ends in a success notice and SUCCESS status, and the chooser closes.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, null);
        assertEquals(List.of("success"), notes.events);
        assertEquals(PayStatus.SUCCESS, FNOrderResult.getInstance().status);
        assertEquals(List.of("order PAYING", "settle SUCCESS"), plugins.events);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void pricesAndTheWaysOutOfTheChooser() throws Exception {
        Activity game = startGame();
        signIn();
        PayNotes notes = new PayNotes();
        FNPayActivity chooser = pay(game, 1500, notes);
        // 1500 shows as 15, with no decimals.
        assertEquals("15", price(chooser));
        // Close, cancel and back each give one cancel notice.
        chooser.findViewById(id(chooser, "zhifu_close")).performClick();
        chooser = pay(game, 5, notes);
        assertEquals("0.05", price(chooser));
        chooser.findViewById(id(chooser, "zhifu_cancel")).performClick();
        assertTrue(chooser.isFinishing());
        chooser = pay(game, 5, notes);
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        assertEquals(List.of("cancel", "cancel", "cancel"), notes.events);

        // WeChat's user-cancel answer also gives cancel, while ERR_COMM gives failed followed by
        // WeChat's errStr.
        pay(game, 990, notes).findViewById(id(chooser, "zhifu_weixin")).performClick();
        waitFor(() -> FNOrderResult.getInstance().status == PayStatus.PAYING);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        pay(game, 990, notes).findViewById(id(chooser, "zhifu_weixin")).performClick();
        waitFor(() -> FNOrderResult.getInstance().status == PayStatus.PAYING);
        weChatAnswers(BaseResp.ErrCode.ERR_COMM, "签名错误");
        assertEquals(List.of("cancel", "cancel", "cancel", "cancel", "failed 签名错误"), notes.events);
    }

    @Test
    public void aPayingOrderBlocksANewOneForAMinute() throws Exception {
        Activity game = startGame();
        signIn();
        PayNotes notes = new PayNotes();
        // onWeixinPay is called directly instead of through a click.
        pay(game, 600, notes).onWeixinPay(null);
        waitFor(() -> FNOrderResult.getInstance().status == PayStatus.PAYING);

        PayNotes second = new PayNotes();
        // With an order PAYING, Pay opens no chooser and tells the second notifier nothing.
        FNSdk.Pay(order(600), second);
        assertNull(shadowOf(game).getNextStartedActivity());
        Field startTime = FNOrderResult.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        // Moving the private start time back 61 seconds, just over a minute, lets the next Pay
        // open a chooser.
        startTime.setLong(FNOrderResult.getInstance(), System.currentTimeMillis() - 61_000);
        pay(game, 600, second);
        // Neither order gets a notice: the first is still PAYING, and the second chooser is left
        // open.
        assertTrue(second.events.isEmpty());
        assertTrue(notes.events.isEmpty());
    }

    @Test
    public void aBannedOrRefusedOrderFails() throws Exception {
        Activity game = startGame();
        signIn();
        PayNotes notes = new PayNotes();
        // A banned account gets a failed notice with an empty reason and the ban screen.
        server.payBanned = true;
        pay(game, 600, notes).onWeixinPay(null);
        waitFor(() -> notes.events.size() == 1);
        nextActivity(game, FNPayBanActivity.class);
        server.payBanned = false;
        // An amount of 0 also ends in failed with an empty reason, and the status is left at
        // PAY_FAILED.
        pay(game, 0, notes).onWeixinPay(null);
        waitFor(() -> notes.events.size() == 2);
        assertEquals(List.of("failed ", "failed "), notes.events);
        assertEquals(PayStatus.PAY_FAILED, FNOrderResult.getInstance().status);
    }

    @Test
    public void alipayAnswersReachTheNotifier() throws Exception {
        Activity game = startGame();
        signIn();
        PayNotes notes = new PayNotes();
        FNPayActivity chooser = pay(game, 1990, notes);
        chooser.findViewById(id(chooser, "zhifu_alipay")).performClick();
        waitFor(() -> notes.events.size() == 1);
        // Alipay orders go to their own endpoint, still with trade_type APP.
        assertEquals("APP", server.received("/wxpay/ali/order").get(0).params.get("trade_type"));
        // What the real Alipay package answers here, with no Alipay app and the host's clock just
        // started: resultStatus 5000, "重复请求".
        assertEquals(List.of("failed 重复请求"), notes.events);
        // A failed Alipay answer leaves the chooser open.
        assertFalse(chooser.isFinishing());

        // A paid answer, as the package hands it to Alipay's handler after a payment.
        chooser = pay(game, 1990, notes);
        // The handler is private, so it is read by reflection from the Alipay singleton; message
        // what 1 carries the result map.
        Field field = Alipay.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(Alipay.getInstance());
        handler.sendMessage(Message.obtain(handler, 1, Map.of("resultStatus", "9000", "memo", "", "result", "{}")));
        shadowOf(Looper.getMainLooper()).idle();
        // resultStatus 9000 gives success and closes the new chooser.
        assertEquals(List.of("failed 重复请求", "success"), notes.events);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void h5PayFromTheChooserLoadsThePayPageAndSettlesOncePaid() throws Exception {
        Activity game = startGame();
        signIn();
        PayNotes notes = new PayNotes();
        FNPayActivity chooser = pay(game, 1990, notes);
        view(chooser, "zhifu_weixin_h5").performClick();
        // The H5 button starts WeixinH5Pay, and that intent is then used to build the activity
        // here.
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(WeixinH5Pay.class.getName(), intent.getComponent().getClassName());
        ActivityController<WeixinH5Pay> h5 = Robolectric.buildActivity(WeixinH5Pay.class, intent).setup();
        // Setting the page up makes the first qr_status request; tapping confirm then places an
        // order with trade_type MWEB.
        waitFor(() -> server.received("/wxpay/site/qr_status").size() == 1);
        view(h5.get(), "confirm_yes_mask").performClick();
        waitFor(() -> FNOrderResult.getInstance().status == PayStatus.PAYING);
        Map<String, String> sent = server.received("/wxpay/v2/app_order").get(0).params;
        assertEquals("MWEB", sent.get("trade_type"));
        assertEquals("1990", sent.get("price"));
        String orderId = FNOrderResult.getInstance().orderid;
        ShadowWebView web = shadowOf((android.webkit.WebView) view(h5.get(), "webview"));
        // The WebView loads the server's mweb page for this order and sends the CGI prefix as
        // Referer. The page shows the amount with two decimals, 19.90.
        assertTrue(web.getLastLoadedUrl().endsWith("/wxpay/mweb?order_id=" + orderId));
        assertEquals(HostProcess.CGI_PREFIX, web.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(fetch(web.getLastLoadedUrl()).contains("订单 " + orderId + "，金额 19.90 元"));

        // Each resume asks for the status again with the order's pay_id. While the order is
        // unpaid, the page stays open, confirm becomes tappable again and no notice is sent.
        h5.pause().resume();
        waitFor(() -> server.received("/wxpay/site/qr_status").size() == 2);
        waitFor(() -> view(h5.get(), "confirm_yes_mask").isClickable());
        assertEquals(FNOrderResult.getInstance().payId, server.received("/wxpay/site/qr_status").get(1).params.get("pay_id"));
        assertFalse(h5.get().isFinishing());
        assertTrue(notes.events.isEmpty());

        // Once the server marks the order paid, the next resume gives success and closes both the
        // page and the chooser.
        server.markPaid(orderId);
        h5.pause().resume();
        waitFor(() -> notes.events.size() == 1);
        assertEquals(List.of("success"), notes.events);
        assertTrue(h5.get().isFinishing());
        assertTrue(chooser.isFinishing());
    }
}
