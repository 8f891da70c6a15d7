/*
 * Drives the phase-2 home list under Robolectric. It checks that each of its nine rows shows the
 * expected title and, when clicked, starts the matching screen with that title passed as the
 * "from" extra. Each started screen is then built from the captured intent, so the check follows
 * the same path a real tap takes from list row to opened screen.
 */
package com.xy.android.earlychildhood.activity.phase2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.activity.phase2.module.AddActivity;
import com.xy.android.earlychildhood.activity.phase2.module.AddIn100Activity;
import com.xy.android.earlychildhood.activity.phase2.module.KnowZeroActivity;
import com.xy.android.earlychildhood.activity.phase2.module.MinusActivity;
import com.xy.android.earlychildhood.activity.phase2.module.MinusIn100Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePhase2ActivityTest {

    @Test
    public void eachRowOpensItsScreenWithItsTitle() {
        HomePhase2Activity home = Robolectric.buildActivity(HomePhase2Activity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_homepage);
        // screens and titles are parallel arrays indexed by adapter position; AddActivity and
        // MinusActivity each appear three times, so only the title tells those rows apart.
        Class<?>[] screens = {KnowZeroActivity.class, AddActivity.class, MinusActivity.class,
                AddActivity.class, MinusActivity.class, AddActivity.class, MinusActivity.class,
                AddIn100Activity.class, MinusIn100Activity.class};
        int[] titles = {R.string.title_know_zero, R.string.title_add_within_5, R.string.title_minus_within_5,
                R.string.title_add_within_10, R.string.title_minus_within_10, R.string.title_add_within_20,
                R.string.title_minus_within_20, R.string.title_add_within_100, R.string.title_minus_within_100};
        // Checking the count first makes a changed list length fail here with a clear message
        // rather than as an index error or a missing row inside the loop.
        assertEquals(screens.length, list.getAdapter().getItemCount());

        for (int pos = 0; pos < screens.length; pos++) {
            // A RecyclerView binds only rows near its visible area; scrolling and then idling the
            // main looper lets layout run, so findViewHolderForAdapterPosition returns a bound row
            // instead of null.
            list.scrollToPosition(pos);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
            String rowTitle = ((TextView) row.itemView.findViewById(R.id.tv_item_homepage)).getText().toString();
            assertEquals(home.getString(titles[pos]), rowTitle);
            row.itemView.performClick();

            // getNextStartedActivity takes the intent off the shadow's queue, so each click's
            // intent is consumed here and cannot be read again on the next row.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(rowTitle, screens[pos].getName(), started.getComponent().getClassName());
            assertEquals(rowTitle, started.getStringExtra("from"));

            // the screen opens from that intent; all but KnowZero show the title they were given
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[pos], started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Index 0 is the KnowZeroActivity row, the one screen whose header is not compared.
            if (pos > 0) {
                assertEquals(rowTitle, ((TextView) screen.findViewById(R.id.tv_mytitle)).getText().toString());
            }
        }
    }
}
