package com.belnetra.lgsbilgi.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetra.lgsbilgi.R;
import com.belnetra.lgsbilgi.ServerTest;

import java.time.Duration;
import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest extends ServerTest {

    /** Opens the quiz from MainActivity, by the first category or the ranked button. */
    private QuizActivity startQuiz(boolean ranked) throws Exception {
        MainActivity main = startMain();
        if (ranked) {
            main.findViewById(R.id.rankedQuiz).performClick();
        } else {
            ((ListView) main.findViewById(R.id.categoryList)).performItemClick(null, 0, 0);
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        QuizActivity quiz = whileLoading(() -> Robolectric.buildActivity(QuizActivity.class, intent).setup().get());
        waitFor(() -> !quiz.systemAnswer.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return quiz;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int drawable(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(QuizActivity quiz, int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    private static String wrongAnswer(QuizActivity quiz) {
        return quiz.systemAnswer.equalsIgnoreCase("A") ? "B" : "A";
    }

    private static void answerRight(QuizActivity quiz) {
        quiz.answerMatches.get(quiz.systemAnswer).performClick();
        idleFor(1600);
    }

    private static Intent started(QuizActivity quiz, Class<?> screen) {
        Intent intent = shadowOf(quiz).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void rightAnswerScoresAndMovesOnThenWrongAnswerEndsTheQuiz() throws Exception {
        QuizActivity quiz = startQuiz(false);
        String firstQuestion = text(quiz, R.id.tQuestion);
        View right = quiz.answerMatches.get(quiz.systemAnswer);

        right.performClick();
        assertEquals(R.drawable.button_true, drawable(right));
        assertEquals(1, quiz.totalPoint);
        idleFor(1600);
        assertNotEquals(firstQuestion, text(quiz, R.id.tQuestion));
        assertEquals(R.drawable.button_select, drawable(right));

        String wrong = wrongAnswer(quiz);
        quiz.answerMatches.get(wrong).performClick();
        assertEquals(R.drawable.button_false, drawable(quiz.answerMatches.get(wrong)));
        assertEquals(R.drawable.button_true, drawable(quiz.answerMatches.get(quiz.systemAnswer)));
        assertEquals(1, quiz.totalPoint);
        idleFor(2600);
        Intent result = started(quiz, StopQuizActivity.class);
        assertEquals("1", result.getStringExtra("totalPoint"));
        assertEquals("0", result.getStringExtra("id"));
    }

    @Test
    public void timeOutEndsTheQuizAndAllQuestionsAskedFinishesIt() throws Exception {
        QuizActivity quiz = startQuiz(false);
        idleFor(31000);
        Intent result = started(quiz, StopQuizActivity.class);
        assertEquals("0", result.getStringExtra("totalPoint"));
        assertEquals("0", result.getStringExtra("id"));
        assertEquals("Süreniz bitti", ShadowToast.getTextOfLatestToast());

        quiz = startQuiz(false);
        for (int i = 0; i < 4; i++) {
            answerRight(quiz);
        }
        result = started(quiz, StopQuizActivity.class);
        assertEquals("4", result.getStringExtra("totalPoint"));
        assertEquals("1", result.getStringExtra("id"));
    }

    @Test
    public void rankedQuizLevelsUpAfterTenRightAnswersAndRefusesTheChangeJoker() throws Exception {
        QuizActivity quiz = startQuiz(true);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.fieldQuery).getVisibility());

        quiz.findViewById(R.id.changeJoker).performClick();
        assertEquals("Dereceli modda soruyu değiş jokerini kullanamazsın", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(quiz, R.id.tChangeJoker));

        answerRight(quiz);
        assertEquals(R.drawable.circle_true, shadowOf(((ImageView) quiz.findViewById(R.id.que1)).getDrawable()).getCreatedFromResId());
        assertEquals("2. Soru", text(quiz, R.id.tQuestionRank));
        for (int i = 1; i < 9; i++) {
            answerRight(quiz);
        }
        assertNull(shadowOf(quiz).getNextStartedActivity());
        quiz.answerMatches.get(quiz.systemAnswer).performClick();
        Intent levelUp = started(quiz, LevelUpActivity.class);
        assertEquals("Çaylak", levelUp.getStringExtra("levelName"));
        assertEquals("1", levelUp.getStringExtra("levelRank"));
        assertEquals("0", levelUp.getStringExtra("levelPoint"));
        assertEquals("levels/1.png", levelUp.getStringExtra("levelImage"));
        idleFor(60000);
        assertNull(shadowOf(quiz).getNextStartedActivity());
    }

    @Test
    public void eachJokerWorksOncePerQuestionAndLowersTheServerCount() throws Exception {
        QuizActivity quiz = startQuiz(false);

        quiz.findViewById(R.id.watcherJoker).performClick();
        List<SliceValue> slices = ((PieChartView) ShadowDialog.getLatestDialog().findViewById(R.id.chart)).getPieChartData().getValues();
        int right = "ABCD".indexOf(quiz.systemAnswer.toUpperCase());
        for (int i = 0; i < 4; i++) {
            assertTrue(i == right || slices.get(i).getValue() < slices.get(right).getValue());
        }
        assertEquals("1", text(quiz, R.id.tWatcherJoker));
        quiz.findViewById(R.id.fiftyJokerButton).performClick();
        assertEquals("Bir soruda bir joker kullanabilirsiniz", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(quiz, R.id.tFiftyJoker));

        answerRight(quiz);
        quiz.findViewById(R.id.fiftyJokerButton).performClick();
        int unclickable = 0;
        for (String letter : new String[]{"A", "B", "C", "D"}) {
            View option = quiz.answerMatches.get(letter);
            if (!option.isClickable()) {
                unclickable++;
                assertFalse(letter.equalsIgnoreCase(quiz.systemAnswer));
                assertEquals(R.drawable.button_unsellect, drawable(option));
            }
        }
        assertEquals(2, unclickable);

        answerRight(quiz);
        String question = text(quiz, R.id.tQuestion);
        quiz.findViewById(R.id.changeJoker).performClick();
        assertNotEquals(question, text(quiz, R.id.tQuestion));
        assertEquals("1", text(quiz, R.id.tChangeJoker));

        waitFor(() -> serverCounts().equals("111"));
    }

    private String serverCounts() {
        JSONObject user = serverUser("1");
        return user.optString("WatcherJoker") + user.optString("FiftyJoker") + user.optString("ChangeJoker");
    }

    @Test
    public void noJokerLeftGivesAnErrorToast() throws Exception {
        signIn("2");
        QuizActivity quiz = startQuiz(false);
        quiz.findViewById(R.id.watcherJoker).performClick();
        assertEquals("Seyirciye sor jokeriniz bulunmamaktadır", ShadowToast.getTextOfLatestToast());
        quiz.findViewById(R.id.fiftyJokerButton).performClick();
        assertEquals("Yarı yarıya jokeriniz bulunmamaktadır", ShadowToast.getTextOfLatestToast());
        quiz.findViewById(R.id.changeJoker).performClick();
        assertEquals("Soruyu değiş jokeriniz bulunmamaktadır", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(quiz, R.id.tWatcherJoker));
    }
}
