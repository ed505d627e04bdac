/*
 * Robolectric tests of the word quiz. WordMiniGameManager.init fetches the quiz from the fake
 * server's textGame, opens WordMiniGameActivity when the quiz is usable, and reports true or false
 * to the callback. The tests change textGame before init to choose the path and answer by tapping
 * options. They read results from a synchronized list that the callback fills and waitFor polls.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatec.libWordMiniGame.WordMiniGameActivity;
import com.fensatec.libWordMiniGame.WordMiniGameManager;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuizTest extends FNTestBase {

    /**
     * Registers the callback, waits for the game to start an activity, and returns that activity
     * as the quiz screen.
     */
    private static WordMiniGameActivity openQuiz(Activity game, List<Boolean> results) throws InterruptedException {
        WordMiniGameManager.init(results::add);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return nextActivity(game, WordMiniGameActivity.class);
    }

    /**
     * Option views are named by letter, a or b.
     */
    private static void answer(WordMiniGameActivity quiz, String option) {
        view(quiz, "word_mini_game_answer_layout_option_" + option).performClick();
    }

    @Test
    public void theQuizGradesTheAnswersAndClosesOnSure() throws Exception {
        Activity game = startGame();
        List<Boolean> results = Collections.synchronizedList(new ArrayList<>());
        WordMiniGameActivity quiz = openQuiz(game, results);
        // The start screen's texts come from the server's quiz.
        assertEquals("答题有礼", text(quiz, "word_mini_game_start_layout_title"));
        assertEquals("回答3个小问题，领取专属礼包码", text(quiz, "word_mini_game_start_layout_describe"));

        view(quiz, "word_mini_game_start_btn").performClick();
        waitFor(() -> view(quiz, "word_mini_game_answer_layout").getVisibility() == View.VISIBLE);
        assertEquals("1/3", text(quiz, "word_mini_game_answer_layout_serial"));
        assertEquals("A:立刻打开", text(quiz, "word_mini_game_answer_layout_option_a"));
        assertEquals("B:先查看陷阱", text(quiz, "word_mini_game_answer_layout_option_b"));
        // Answering a, b, a leads to the result with code GIFT-BRAVE and two reward rows.
        answer(quiz, "a");
        assertEquals("2/3", text(quiz, "word_mini_game_answer_layout_serial"));
        answer(quiz, "b");
        answer(quiz, "a");
        assertEquals(View.VISIBLE, view(quiz, "word_mini_game_result_layout").getVisibility());
        assertEquals("勇往直前型", text(quiz, "word_mini_game_result_layout_result"));
        assertEquals("GIFT-BRAVE", text(quiz, "word_mini_game_result_layout_code"));
        assertEquals("你的冒险风格:", text(quiz, "word_mini_game_result_layout_result_text"));
        assertEquals(2, ((LinearLayout) view(quiz, "word_mini_game_result_layout_reward_list")).getChildCount());
        assertTrue(((TextView) view(quiz, "word_mini_game_result_layout_result")).getTypeface() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the countdown shows one or two digits and then the closing text; the
        // pattern allows 0 to 19.
        assertTrue(text(quiz, "word_mini_game_result_layout_count_down").matches("1?\\d秒后自动关闭"));

        // Copy puts the code on the clipboard and shows a tip that later hides itself.
        view(quiz, "word_mini_game_result_layout_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) quiz.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-BRAVE", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.VISIBLE, view(quiz, "word_mini_game_result_layout_copy_tips").getVisibility());
        waitFor(() -> view(quiz, "word_mini_game_result_layout_copy_tips").getVisibility() == View.INVISIBLE);

        // Closing with sure reports true once, and idling past the countdown adds no second
        // result.
        view(quiz, "word_mini_game_result_layout_sure").performClick();
        assertTrue(quiz.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(List.of(true), results);
    }

    @Test
    public void theCountdownClosesAndUnmatchedAnswersShowAnEmptyResult() throws Exception {
        Activity game = startGame();
        List<Boolean> results = Collections.synchronizedList(new ArrayList<>());
        // With the second answer removed, b, b, b matches none, so the code is empty and no reward
        // rows are added.
        server.textGame.getJSONArray("answers").remove(1);
        WordMiniGameActivity quiz = openQuiz(game, results);
        view(quiz, "word_mini_game_start_btn").performClick();
        waitFor(() -> view(quiz, "word_mini_game_answer_layout").getVisibility() == View.VISIBLE);
        answer(quiz, "b");
        answer(quiz, "b");
        answer(quiz, "b");
        assertEquals("", text(quiz, "word_mini_game_result_layout_code"));
        assertEquals(0, ((LinearLayout) view(quiz, "word_mini_game_result_layout_reward_list")).getChildCount());
        assertFalse(quiz.isFinishing());
        // The countdown closes the quiz within 12 seconds and still reports true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(quiz.isFinishing());
        assertEquals(List.of(true), results);
    }

    @Test
    public void aBadAnswerOpensNothingAndFails() throws Exception {
        Activity game = startGame();
        List<Boolean> results = Collections.synchronizedList(new ArrayList<>());
        // Covers three ways init fails: a quiz with no desc, no quiz at all, and a stopped server.
        // Each reports false, and none starts an activity.
        server.textGame.remove("desc");
        WordMiniGameManager.init(results::add);
        waitFor(() -> results.size() == 1);
        server.textGame = null;
        WordMiniGameManager.init(results::add);
        waitFor(() -> results.size() == 2);
        server.stop();
        try {
            WordMiniGameManager.init(results::add);
            waitFor(() -> results.size() == 3);
        } finally {
            // The server is restarted even if the wait fails, so later tests find it running.
            startServer();
        }
        assertEquals(List.of(false, false, false), results);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
