/*
 * Robolectric tests that drive the anti-addiction and privacy screens end to end against the fake
 * server kept by FNTestBase. Each test first sets that server's static fields, such as
 * needRealName, cutdown or readPrivacy, and then restarts the game so it starts against that
 * state. The tests follow the chain of activities each screen starts by taking them through
 * nextActivity. The helpers walk the shared path from a guest sign-in, through the tips screen, to
 * the real-name form. The tests then check toasts, the requests the server received, and static
 * flags such as GameConf.isRealNamed and GameConf.minorLevel.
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
import android.webkit.WebView;
import android.widget.EditText;

import com.fensatec.conf.GameConf;
import com.fensatec.libbase.AntiAddiction;
import com.fensatec.libbase.FcmActivity;
import com.fensatec.libbase.FcmBanActivity;
import com.fensatec.libbase.FcmConfirmActivity;
import com.fensatec.libbase.FcmTipsActivity;
import com.fensatec.libbase.IdCardUtil;
import com.fensatec.libprivacy.FNPrivacyWebActivity;
import com.fensatec.libprivacy.PrivacyProvider;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.Minor;
import com.prilelor.mengdan.example.HostProcess;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FcmTest extends FNTestBase {
    /**
     * An adult id number whose check character is a lower-case x; the tests expect it to be shown
     * and sent with an upper-case X.
     */
    private static final String ADULT_ID_LOWER_X = "11010519900101103x";
    /**
     * An id number whose birth date makes its holder a minor, so the confirm screen labels them as
     * one.
     */
    private static final String MINOR_ID = "110105201205051236";

    /**
     * Looks up a string resource by its name at run time through getIdentifier, so assertions
     * compare against the app's own text; an unknown name gives id 0, and getString then throws.
     */
    private static String string(Activity activity, String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /** A guest signs in to an account that needs a real name; the tips screen opens. */
    private static Activity signInNeedingRealName(LoginNotes notes) throws Exception {
        // Set before the restart so the game starts against a server that asks for a real name and
        // has none on record.
        server.needRealName = true;
        server.realNamed = false;
        Activity game = restartGame();
        FNSdk.GuestLogin(notes);
        // Waits until the game has started its first activity, so that nextActivity can take it.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return game;
    }

    /**
     * Taps the tips screen's real-name button, checks that this finishes the tips screen, and
     * returns the form it opens.
     */
    private static FcmActivity realNameForm(Activity game) {
        FcmTipsActivity tips = nextActivity(game, FcmTipsActivity.class);
        tips.findViewById(id(tips, "fcm_tips_img_realname_btn")).performClick();
        assertTrue(tips.isFinishing());
        return nextActivity(game, FcmActivity.class);
    }

    private static void fill(FcmActivity form, String name, String idNumber) {
        ((EditText) form.findViewById(id(form, "fcm_name"))).setText(name);
        ((EditText) form.findViewById(id(form, "fcm_id"))).setText(idNumber);
        // Submits straight away, so each call is one attempt that either toasts an error or moves
        // on.
        form.findViewById(id(form, "fcm_submit")).performClick();
    }

    @Test
    public void aRealNameReleasesTheHeldSignIn() throws Exception {
        LoginNotes notes = new LoginNotes();
        Activity game = signInNeedingRealName(notes);
        // The sign-in is held: the notifier hears nothing while the real name is missing.
        assertTrue(notes.events.isEmpty());
        FcmActivity form = realNameForm(game);

        // A one-character name is refused, and so is a ten-digit number; the third number has all
        // 18 characters but is refused as well.
        fill(form, "张", ADULT_ID_LOWER_X);
        assertEquals(string(form, "fcm_name_error"), ShadowToast.getTextOfLatestToast());
        fill(form, "张三", "1101051990");
        assertEquals(string(form, "fcm_id_error"), ShadowToast.getTextOfLatestToast());
        fill(form, "张三", "110105199001011233");
        List<String> refusals = new ArrayList<>();
        // Each of the three refused attempts is reported as submit_error, with its attempt count
        // as progress. The list is rebuilt on every poll, so repeated polls never count the same
        // report twice.
        waitFor(() -> {
            refusals.clear();
            server.received("/box/stats/report/game_activity").stream().map(r -> r.params)
                    .filter(p -> "submit_error".equals(p.get("activity_action"))).forEach(p -> refusals.add(p.get("progress")));
            return refusals.size() == 3;
        });
        assertEquals(List.of("1", "2", "3"), refusals);

        // Once accepted, the form moves on to the confirm screen, which shows the id with the x
        // upper-cased and labels the holder an adult.
        fill(form, "张三", ADULT_ID_LOWER_X);
        FcmConfirmActivity confirm = nextActivity(game, FcmConfirmActivity.class);
        assertEquals("张三", text(confirm, "fcm_con_name"));
        assertEquals("11010519900101103X", text(confirm, "fcm_con_id"));
        assertEquals(string(confirm, "fcm_confirm_adult"), text(confirm, "fcm_con_type"));
        // Filling in again reopens the form with the upper-cased id already entered. Neither the
        // name nor the id may appear in the log.
        confirm.findViewById(id(confirm, "fcm_con_img_fill_again")).performClick();
        FcmActivity again = nextActivity(game, FcmActivity.class);
        assertEquals("11010519900101103X", ((EditText) again.findViewById(id(again, "fcm_id"))).getText().toString());
        assertFalse(logged("11010519900101103X") || logged("张三"));

        again.findViewById(id(again, "fcm_submit")).performClick();
        FcmConfirmActivity sure = nextActivity(game, FcmConfirmActivity.class);
        // With no answer from the server the confirm screen says so and stays.
        serverOutOfReach(true);
        // The failed attempt toasts and leaves the screen open, so a second tap can retry once the
        // server answers again.
        sure.findViewById(id(sure, "fcm_con_img_submit")).performClick();
        waitFor(() -> "bad netwrok status!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sure.isFinishing());
        serverOutOfReach(false);
        sure.findViewById(id(sure, "fcm_con_img_submit")).performClick();
        // Only the successful submit releases the held sign-in, and the notifier hears exactly one
        // success.
        waitFor(() -> notes.events.contains("success"));
        Map<String, String> sent = server.received("/box/fcm").get(0).params;
        assertEquals("张三", sent.get("name"));
        assertEquals("11010519900101103X", sent.get("id"));
        assertTrue(GameConf.isRealNamed);
        assertEquals(string(sure, "fcm_suc"), ShadowToast.getTextOfLatestToast());
        // Both the confirm screen and the re-filled form close on success.
        assertTrue(sure.isFinishing() && again.isFinishing());
        assertEquals(List.of("success"), notes.events);

        // The next sign-in on this device finds the real name: no tips screen.
        Activity next = restartGame();
        signIn();
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    /** How many of the 11 check characters make a valid id number of someone born on this day. */
    private static long validIds(LocalDate born) {
        // Builds the first 17 characters from a fixed area prefix, the date as yyyyMMdd and the
        // digits 123. It then counts which of the 11 possible final characters IdCardUtil accepts.
        // For 2000-01-01 the stem is 11010520000101123, tried with 0 through 9 and then X.
        String digits = "110105" + born.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        return "0123456789X".chars().filter(c -> IdCardUtil.isValidCard(digits + (char) c)).count();
    }

    @Test
    public void anIdNumberBornAfterTodayIsRefused() {
        // A birth date of today is accepted with exactly one check character, while tomorrow's
        // date makes all 11 candidates fail, so the future date alone causes the refusal.
        assertEquals(1, validIds(LocalDate.now()));
        assertEquals(0, validIds(LocalDate.now().plusDays(1)));
    }

    @Test
    public void aMinorWhoMayNotPlayIsShownTheBanOnceAndAgainWhenTheirTimeIsUp() throws Exception {
        // canLogin false marks the minor as not allowed to play. cutdown 3 is the play time that
        // the later ban waits out, about three seconds as the idle below shows.
        server.canLogin = false;
        server.cutdown = 3;
        LoginNotes notes = new LoginNotes();
        Activity game = signInNeedingRealName(notes);
        FcmActivity form = realNameForm(game);
        fill(form, "李小明", MINOR_ID);
        FcmConfirmActivity confirm = nextActivity(game, FcmConfirmActivity.class);
        // MINOR_ID is labelled a minor on the confirm screen before it is submitted.
        assertEquals(string(confirm, "fcm_confirm_minor"), text(confirm, "fcm_con_type"));
        confirm.findViewById(id(confirm, "fcm_con_img_submit")).performClick();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        FcmBanActivity ban = nextActivity(game, FcmBanActivity.class);
        // The ban opens right after submitting, with GameConf.minorLevel set to OVER8.
        assertEquals(Minor.OVER8, GameConf.minorLevel);
        // Asking for the ban again while one is already open starts no second screen.
        AntiAddiction.showFcmBanDialog();
        assertNull(shadowOf(game).getNextStartedActivity());

        // The verify answer's play time (cutdown 3) ends in the ban once the first one is closed.
        waitFor(() -> notes.events.contains("success"));
        ban.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        nextActivity(game, FcmBanActivity.class);
    }

    @Test
    public void thePlayTimeLeftInTheAccountAnswerEndsInTheBan() throws Exception {
        // The cutdown and minor level arrive in the account answer at start-up, with no sign-in or
        // form. The account request has finished by the time restartGame returns.
        server.cutdown = 5;
        server.minorLevel = 2;
        Activity game = restartGame();
        assertTrue(FNMissions.isAccountRequestFinished);
        // After 4 of the 5 seconds nothing has opened; 2 more seconds, 6 in all, pass the cutdown,
        // and the ban opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(game).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        nextActivity(game, FcmBanActivity.class);
    }

    @Test
    public void thePrivacyScreenLeadsToTheGame() throws Exception {
        // Turns the privacy screen on through manifest meta-data and has the server report the
        // policy as unread; the privacy plugin is then registered at start-up.
        setMetaData("FN_PRIVACY_ENABLED", "true");
        server.readPrivacy = false;
        restartGame();
        List<Class<?>> plugins = new ArrayList<>();
        FNContext.getInstance().forEachPlugin(plugin -> plugins.add(plugin.getClass()));
        assertTrue(plugins.contains(PrivacyProvider.class));

        FNPrivacyWebActivity privacy = Robolectric.buildActivity(FNPrivacyWebActivity.class).setup().get();
        WebView page = privacy.findViewById(id(privacy, "privacy_content"));
        // The page is loaded from the host's CGI prefix, and the fetched page is checked for its
        // text.
        assertEquals(HostProcess.CGI_PREFIX + "/privacy.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("隐私政策"));
        // A back press with no page history goes back zero times. With two entries it goes back
        // once, to the first page, and neither press closes the screen.
        privacy.onBackPressed();
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        // The web engine keeps the pages' history; Robolectric's WebView is told it.
        shadowOf(page).pushEntryToHistory(HostProcess.CGI_PREFIX + "/privacy.html");
        page.loadUrl(HostProcess.CGI_PREFIX + "/privacy-more.html");
        shadowOf(page).pushEntryToHistory(HostProcess.CGI_PREFIX + "/privacy-more.html");
        privacy.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(HostProcess.CGI_PREFIX + "/privacy.html", page.getOriginalUrl());
        assertFalse(privacy.isFinishing());

        // Agreeing reports the read to the server, opens the game through the START_GAME action
        // and closes the screen; await allows up to 5000 ms for that one request.
        privacy.findViewById(id(privacy, "btn_yes_txt")).performClick();
        server.await("/box/app/v1/privacy_read", 1, 5000);
        Intent toGame = shadowOf(privacy).getNextStartedActivity();
        assertEquals("com.fensatec.action.START_GAME", toGame.getAction());
        assertTrue(privacy.isFinishing());

        restartGame();
        // Now that the policy is read, a fresh screen forwards to the game at once without sending
        // a second privacy_read report.
        FNPrivacyWebActivity read = Robolectric.buildActivity(FNPrivacyWebActivity.class).setup().get();
        assertEquals("com.fensatec.action.START_GAME", shadowOf(read).getNextStartedActivity().getAction());
        assertEquals(1, server.received("/box/app/v1/privacy_read").size());

        // The account answer arrives while the screen is open.
        FNMissions.isAccountRequestFinished = false;
        FNPrivacyWebActivity waiting = Robolectric.buildActivity(FNPrivacyWebActivity.class).setup().get();
        assertNull(shadowOf(waiting).getNextStartedActivity());
        FNMissions.isAccountRequestFinished = true;
        FNLifecycleBroadcast.getInstance().onAccountRequestFinished();
        assertEquals("com.fensatec.action.START_GAME", shadowOf(waiting).getNextStartedActivity().getAction());
    }
}
