/*
 * Starts HomeActivity with an explicit intent and checks its title and home list. The list must
 * have exactly five rows, in order, and clicking each row must start its matching screen. The
 * titles and target classes sit in two parallel arrays that are compared index by index.
 */
package com.xy.android.earlychildhood.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.activity.menu.AboutActivity;
import com.xy.android.earlychildhood.activity.menu.ContractActivity;
import com.xy.android.earlychildhood.activity.menu.SuggestActivity;
import com.xy.android.earlychildhood.activity.phase1.HomePhase1Activity;
import com.xy.android.earlychildhood.activity.phase2.HomePhase2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachRowOpensItsScreen() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("首页", ((TextView) activity.findViewById(R.id.tv_mytitle)).getText().toString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_home);
        // titles[i] and screens[i] describe the same row, so adding or reordering a row means
        // changing both arrays at the same place.
        String[] titles = {"第一阶段", "第二阶段", "意见建议", "用户协议", "关于"};
        Class<?>[] screens = {HomePhase1Activity.class, HomePhase2Activity.class, SuggestActivity.class,
                ContractActivity.class, AboutActivity.class};
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            // This returns null for a row that was not laid out, so the test relies on all five
            // rows fitting on the Robolectric screen.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertEquals(titles[i], ((TextView) row.itemView.findViewById(R.id.id_text)).getText().toString());
            row.itemView.performClick();
            // getNextStartedActivity takes the intent off the started queue, so each check sees
            // only the activity started by this row's click.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Opening any of the screens leaves the home screen running underneath.
        assertFalse(activity.isFinishing());
    }
}
