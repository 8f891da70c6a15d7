/*
 * Checks the within-100 subtraction screen, which shows five questions at once, each with its own
 * hidden answer and icon. For 20 sets it reveals the rows top to bottom, checking that each tap
 * shows only that row's difference, then moves to the next set and expects the questions to
 * change. EXAMS, ANSWERS and ICONS are parallel arrays indexed by row.
 */
package com.xy.android.earlychildhood.activity.phase2.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MinusIn100ActivityTest {

    private static final Pattern EXAM = Pattern.compile("(\\d+) - (\\d+) =");
    private static final int[] EXAMS = {R.id.tv_exam1, R.id.tv_exam2, R.id.tv_exam3, R.id.tv_exam4, R.id.tv_exam5};
    private static final int[] ANSWERS = {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4, R.id.tv_answer5};
    private static final int[] ICONS = {R.id.iv_answer1, R.id.iv_answer2, R.id.iv_answer3, R.id.iv_answer4, R.id.iv_answer5};

    /**
     * Joins the five question texts with a "|" after each, so a whole set can be compared before
     * and after the next tap.
     */
    private static String questions(Activity activity) {
        String s = "";
        for (int id : EXAMS) s += ((TextView) activity.findViewById(id)).getText() + "|";
        return s;
    }

    @Test
    public void fiveQuestionsEachRevealedByItsTapThenNextSet() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MinusIn100Activity.class).putExtra("from", app.getString(R.string.title_minus_within_100));
        MinusIn100Activity activity = Robolectric.buildActivity(MinusIn100Activity.class, intent).setup().get();

        // That every answer is hidden again after the next tap is checked at the start of the
        // following set, when row 0's loop walks all five rows.
        for (int set = 0; set < 20; set++) {
            for (int row = 0; row < 5; row++) {
                Matcher m = EXAM.matcher(((TextView) activity.findViewById(EXAMS[row])).getText());
                assertTrue(m.matches());
                int a = Integer.parseInt(m.group(1));
                int b = Integer.parseInt(m.group(2));
                // The minuend is at most 99 and the subtrahend never larger, so differences range
                // from 0 up to 99; 40 - 40 passes and 40 - 41 fails.
                assertTrue(a + "-" + b, a <= 99 && b <= a);
                // Only rows from the current one down are checked; the rows above were revealed
                // earlier in this set.
                for (int other = row; other < 5; other++) {
                    assertEquals(View.INVISIBLE, activity.findViewById(ANSWERS[other]).getVisibility());
                    assertEquals(View.VISIBLE, activity.findViewById(ICONS[other]).getVisibility());
                }
                // a tap on this row's icon shows this row's difference, the rows below stay hidden
                activity.findViewById(ICONS[row]).performClick();
                TextView answer = activity.findViewById(ANSWERS[row]);
                assertEquals(String.valueOf(a - b), answer.getText().toString());
                assertEquals(View.VISIBLE, answer.getVisibility());
                assertEquals(View.INVISIBLE, activity.findViewById(ICONS[row]).getVisibility());
            }
            // next set: new questions, every answer hidden again
            String shown = questions(activity);
            activity.findViewById(R.id.llyt_next).performClick();
            // The comparison covers the joined string, so it passes when any one of the five
            // questions differs.
            assertNotEquals(shown, questions(activity));
        }
    }
}
