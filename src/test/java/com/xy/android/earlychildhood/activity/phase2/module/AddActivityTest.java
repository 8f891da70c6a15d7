/*
 * Exercises the addition practice screen under Robolectric with frames paused, reading the
 * operands back from the "a + b =" question and stepping time frame by frame to watch the counting
 * demo. One test walks rounds of answer tap, demo, coloured explanation, sum reveal and next
 * question until all four zero and non-zero operand patterns have appeared. The other checks that
 * the title passed as "from" sets the largest allowed sum. The helpers share no state with each
 * other; each reads whatever the screen's views show at the moment it is called.
 */
package com.xy.android.earlychildhood.activity.phase2.module;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

    /**
     * Used with matches(), so the whole question text must fit: "3 + 2 =" yields groups 3 and 2,
     * while any other spacing or trailing text fails the assert in operands.
     */
    private static final Pattern EXAM = Pattern.compile("(\\d+) \\+ (\\d+) =");

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseFrames() {
        // frames at their real pace, so the demo can be caught half-way
        ShadowChoreographer.setPaused(true);
    }

    /**
     * setup() runs create, start and resume, so the returned screen already shows its first
     * question; the title string goes in as the "from" extra that picks the range.
     */
    private AddActivity open(int titleId) {
        Intent intent = new Intent(app, AddActivity.class).putExtra("from", app.getString(titleId));
        return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
    }

    /**
     * Returns {first, second} operand, failing the test outright when the question text does not
     * match EXAM.
     */
    private static int[] operands(AddActivity activity) {
        Matcher m = EXAM.matcher(text(activity, R.id.tv_exam));
        assertTrue(m.matches());
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    private static String text(AddActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With frames paused, each 16 ms idle lets animations advance by about one real frame; the
     * loop rounds up, so play(1000) runs 63 steps, 1008 ms in all.
     */
    private static void play(long ms) { // one frame at a time
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Builds n pairs of a bar and an ideographic space (U+3000), the form of one counting mark;
     * marks(0) is the empty string, which is what a zero operand's row should hold.
     */
    private static String marks(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append("|\u3000");
        }
        return s.toString();
    }

    /** The words of tv_desc shown in the given colour. */
    private static String inColour(AddActivity activity, int colour) {
        // Wrapping the text in a SpannableString gives a Spanned view whatever CharSequence the
        // TextView holds; spans of the matching colour are appended in getSpans order, and no such
        // span yields "".
        Spanned desc = new SpannableString(((TextView) activity.findViewById(R.id.tv_desc)).getText());
        StringBuilder words = new StringBuilder();
        for (ForegroundColorSpan span : desc.getSpans(0, desc.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == colour) {
                words.append(desc.subSequence(desc.getSpanStart(span), desc.getSpanEnd(span)));
            }
        }
        return words.toString();
    }

    @Test
    public void answerDemoExplanationRevealAndNextQuestion() {
        AddActivity activity = open(R.string.title_add_within_5);
        int red = app.getResources().getColor(R.color.color_red);
        int blue = app.getResources().getColor(R.color.color_blue);
        // the four kinds of question (0+0, 0+b, a+0, a+b) each get their own explanation
        Set<String> seen = new HashSet<>();
        // Questions are random, so rounds continue until all four patterns are seen or 300 rounds
        // pass; the assert after the loop fails if some pattern never came up.
        for (int round = 0; round < 300 && seen.size() < 4; round++) {
            int[] ab = operands(activity);
            int a = ab[0];
            int b = ab[1];
            String question = text(activity, R.id.tv_exam);

            activity.findViewById(R.id.llyt_answer).performClick();
            assertEquals(String.valueOf(a), text(activity, R.id.tv_number1));
            assertEquals(String.valueOf(b), text(activity, R.id.tv_number3));
            // A 0 + 0 question has nothing to count, so the mid-demo check of the next button is
            // skipped for it.
            if (a > 0 || b > 0) {
                // during the demo, "next" only says it is still answering
                play(1000);
                ShadowToast.reset();
                activity.findViewById(R.id.llyt_next).performClick();
                assertEquals(app.getString(R.string.toast_answering), ShadowToast.getTextOfLatestToast());
                assertEquals(question, text(activity, R.id.tv_exam));
                assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_desc).getVisibility());
            }
            // one 2 s turn per unit, a mark after each
            play(2000L * Math.max(a, b) + 500);
            // This runs after the answer tap and, for any non-zero question, the 1 s already
            // played; the wait is 2 s per unit of the larger operand plus 500 ms, so 3 + 1 waits
            // 6500 ms before each row must hold one mark per unit.
            assertEquals(marks(a), text(activity, R.id.tv_number2));
            assertEquals(marks(b), text(activity, R.id.tv_number4));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_desc).getVisibility());
            // a non-zero first number is named in blue, a non-zero second one in red
            int desc = a == 0 ? (b == 0 ? R.string.text_add_zero_desc : R.string.text_add_red_desc)
                    : (b == 0 ? R.string.text_add_blue_desc : R.string.text_add_desc);
            // The explanation is chosen by which operands are zero: 0 + 0 gives the zero text, 0 +
            // b the red text, a + 0 the blue text, and a + b the general text; e.g. 0 + 4 expects
            // text_add_red_desc with only "第二个数" in red.
            assertEquals(app.getString(desc), text(activity, R.id.tv_desc));
            assertEquals(a > 0 ? "第一个数" : "", inColour(activity, blue));
            assertEquals(b > 0 ? "第二个数" : "", inColour(activity, red));
            // The key joins the two zero tests, so 0 + 4 records "true,false" and 2 + 3 records
            // "false,false"; four distinct keys mean every pattern was checked.
            seen.add((a == 0) + "," + (b == 0));

            // the answer tap shows the sum in place of the icon
            activity.findViewById(R.id.iv_answer).performClick();
            // The sum is shown as plain digits, e.g. 2 + 3 gives "5", and the answer text and its
            // icon swap visibility.
            assertEquals(String.valueOf(a + b), text(activity, R.id.tv_answer));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_answer).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_answer).getVisibility());

            // next question: everything from the last one is cleared
            activity.findViewById(R.id.llyt_next).performClick();
            // The next tap is made after the demo has ended, so here it moves on instead of
            // showing the answering toast, and every view the round filled must be back to its
            // empty or hidden state.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_answer).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_answer).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_desc).getVisibility());
            for (int id : new int[] {R.id.tv_number1, R.id.tv_number2, R.id.tv_number3, R.id.tv_number4}) {
                assertEquals("", text(activity, id));
            }
        }
        assertEquals(4, seen.size());
    }

    @Test
    public void titleChoosesTheRange() {
        // Each case pairs a title string id with the sum limit that title is expected to impose.
        int[][] cases = {{R.string.title_add_within_5, 5}, {R.string.title_add_within_10, 10},
                {R.string.title_add_within_20, 20}};
        for (int[] c : cases) {
            int limit = c[1];
            AddActivity activity = open(c[0]);
            int maxSum = 0;
            for (int i = 0; i < 60; i++) {
                int[] ab = operands(activity);
                // The message names the limit and the question, so a failing case reads e.g. "5:
                // 4+3".
                assertTrue(limit + ": " + ab[0] + "+" + ab[1], ab[0] + ab[1] <= limit);
                // Over 60 questions the largest sum must pass half the limit by integer division:
                // at least 3 for 5, 6 for 10 and 11 for 20, which a screen stuck on a smaller
                // range would not reach.
                maxSum = Math.max(maxSum, ab[0] + ab[1]);
                activity.findViewById(R.id.llyt_next).performClick();
            }
            // the questions use the title's own range, not a smaller one
            assertTrue(limit + ": largest sum " + maxSum, maxSum > limit / 2);
        }
    }
}
