/*
 * Exercises the subtraction practice screen under Robolectric with frames paused. The test steps
 * time frame by frame to follow the take-away demo, in which the subtracted marks slide, pulse,
 * vanish and their row returns. One test loops until a question with a zero and one with a
 * non-zero subtrahend have both been walked through demo, explanation, answer and next question.
 * The other checks that the title chooses the largest minuend. Setup stores a screen width before
 * any screen opens, and the slide bounds are measured against that same width.
 */
package com.xy.android.earlychildhood.activity.phase2.module;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;

import org.brisarex.android.util.SharePreferenceUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MinusActivityTest {

    private static final Pattern EXAM = Pattern.compile("(\\d+) - (\\d+) =");
    /**
     * The width written to preferences in setUp, and the value the mid-slide bound is checked
     * against.
     */
    private static final int SCREEN_WIDTH = 720;

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // frames at their real pace, so the demo can be caught half-way
        ShadowChoreographer.setPaused(true);
        // as SplashActivity does on the way in
        new SharePreferenceUtil(app).setScreenWidth(SCREEN_WIDTH);
    }

    /**
     * setup() runs create, start and resume, so the returned screen already shows its first
     * question for the range chosen by the "from" title.
     */
    private MinusActivity open(int titleId) {
        Intent intent = new Intent(app, MinusActivity.class).putExtra("from", app.getString(titleId));
        return Robolectric.buildActivity(MinusActivity.class, intent).setup().get();
    }

    /**
     * Returns {minuend, subtrahend} from the "m - s =" question, failing the test when the text
     * does not match EXAM.
     */
    private static int[] operands(MinusActivity activity) {
        Matcher m = EXAM.matcher(text(activity, R.id.tv_exam));
        assertTrue(m.matches());
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    private static String text(MinusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With frames paused, each 16 ms idle advances animations by about one frame; the loop rounds
     * up, so play(2500) runs 157 steps, 2512 ms.
     */
    private static void play(long ms) { // one frame at a time
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * n pairs of a bar and an ideographic space make one mark per unit; marks(0) is empty.
     */
    private static String marks(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append("|\u3000");
        }
        return s.toString();
    }

    @Test
    public void takeAwayDemoExplanationRevealAndNextQuestion() {
        MinusActivity activity = open(R.string.title_minus_within_5);
        int blue = app.getResources().getColor(R.color.color_blue);
        boolean sawZero = false;
        boolean sawTakeAway = false;
        // The loop ends once both cases have been seen, or after 200 random questions; the final
        // assert fails if either case never came up.
        for (int round = 0; round < 200 && !(sawZero && sawTakeAway); round++) {
            int[] ms = operands(activity);
            int m = ms[0];
            int s = ms[1];
            String question = text(activity, R.id.tv_exam);

            // the tap lays out both numbers with a mark per unit
            activity.findViewById(R.id.llyt_answer).performClick();
            assertEquals(String.valueOf(m), text(activity, R.id.tv_number1));
            assertEquals(String.valueOf(s), text(activity, R.id.tv_number3));
            View taken = activity.findViewById(R.id.tv_number4);
            // Unlike the addition demo, both mark rows are filled at once on the tap, and the
            // motion comes afterwards.
            if (s > 0) {
                assertEquals(marks(m), text(activity, R.id.tv_number2));
                assertEquals(marks(s), text(activity, R.id.tv_number4));
                // 1 s pause, then a 3 s slide under the first number: "next" only says it is busy
                play(2500);
                // About 2.5 s after the tap, the 1 s pause is over and the 3 s slide is roughly
                // half done, so the taken row must sit strictly between 0 and -360, half of
                // SCREEN_WIDTH.
                float x = taken.getTranslationX();
                assertTrue("mid-slide at " + x, x < 0 && x > -SCREEN_WIDTH / 2f);
                ShadowToast.reset();
                activity.findViewById(R.id.llyt_next).performClick();
                assertEquals(app.getString(R.string.toast_answering), ShadowToast.getTextOfLatestToast());
                assertEquals(question, text(activity, R.id.tv_exam));
                assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_desc).getVisibility());
                // the slide ends, a 3 s pulse follows, then the taken marks go and their row moves back
                play(5000);
                // After about 7.5 s in all, the slide (ending near 4 s) and the 3 s pulse (ending
                // near 7 s) are over, so the row must be back at translation 0 within half a pixel
                // and its marks cleared.
                assertEquals(0f, taken.getTranslationX(), 0.5f);
                assertEquals("", text(activity, R.id.tv_number4));
                sawTakeAway = true;
            } else {
                // With nothing taken away there is no demo, so the checks below run straight after
                // the answer tap.
                sawZero = true;
            }
            // what is left, and the explanation with "蓝色竖线" in blue
            assertEquals(marks(m - s), text(activity, R.id.tv_number2));
            // Both cases end with m - s marks left in the first row, e.g. 5 - 2 leaves three, and
            // the same explanation, with no text that depends on the operands.
            TextView desc = activity.findViewById(R.id.tv_desc);
            assertEquals(View.VISIBLE, desc.getVisibility());
            assertEquals(app.getString(R.string.text_minus_desc), desc.getText().toString());
            // The cast requires the TextView to hold styled text; exactly one span is allowed, and
            // it must be blue over the literal words "蓝色竖线".
            Spanned spanned = (Spanned) desc.getText();
            ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
            assertEquals(1, spans.length);
            assertEquals(blue, spans[0].getForegroundColor());
            assertEquals("蓝色竖线", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());

            activity.findViewById(R.id.iv_answer).performClick();
            // The difference is shown as plain digits, e.g. 5 - 2 gives "3", and the answer text
            // and its icon swap visibility.
            assertEquals(String.valueOf(m - s), text(activity, R.id.tv_answer));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_answer).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_answer).getVisibility());

            activity.findViewById(R.id.llyt_next).performClick();
            // The demo is over by now, so the next tap moves on, and every view the round filled
            // must be empty or hidden again.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_answer).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_answer).getVisibility());
            // desc still refers to the same tv_desc view, so its visibility reflects the new
            // question.
            assertEquals(View.INVISIBLE, desc.getVisibility());
            for (int id : new int[] {R.id.tv_number1, R.id.tv_number2, R.id.tv_number3, R.id.tv_number4}) {
                assertEquals("", text(activity, id));
            }
        }
        assertTrue(sawZero && sawTakeAway);
    }

    @Test
    public void titleChoosesTheRange() {
        // Each case pairs a title string id with the largest minuend that title is expected to
        // allow.
        int[][] cases = {{R.string.title_minus_within_5, 5}, {R.string.title_minus_within_10, 10},
                {R.string.title_minus_within_20, 20}};
        for (int[] c : cases) {
            int limit = c[1];
            MinusActivity activity = open(c[0]);
            int maxMinuend = 0;
            for (int i = 0; i < 60; i++) {
                int[] ms = operands(activity);
                // The minuend stays within the limit and the subtrahend never exceeds it, so no
                // answer is negative; 5 - 5 passes and 4 - 5 fails.
                assertTrue(limit + ": " + ms[0] + "-" + ms[1], ms[0] <= limit && ms[1] <= ms[0]);
                // Over 60 questions the largest minuend must pass half the limit by integer
                // division: at least 3 for 5, 6 for 10 and 11 for 20.
                maxMinuend = Math.max(maxMinuend, ms[0]);
                activity.findViewById(R.id.llyt_next).performClick();
            }
            // the questions use the title's own range, not a smaller one
            assertTrue(limit + ": largest minuend " + maxMinuend, maxMinuend > limit / 2);
        }
    }
}
