/*
 * A Robolectric test opens the first-phase home grid and walks its tiles in order. For each
 * position it scrolls the tile into view, checks its title and that its icon bitmap was decoded,
 * taps it, and compares the started screen with the expected class.
 */
package com.xy.android.earlychildhood.activity.phase1;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.activity.phase1.module.ImageSwitcherDaily;
import com.xy.android.earlychildhood.activity.phase1.module.ImageSwitcherFlower;
import com.xy.android.earlychildhood.activity.phase1.module.ImageSwitcherPeople;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherAnimal;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherColor;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherFruit;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherNumber;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherTraffic;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherVegetable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePhase1ActivityTest {

    @Test
    public void eachTileOpensItsPictureScreen() {
        HomePhase1Activity activity = Robolectric.buildActivity(HomePhase1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePhase1Activity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_homepage);
        // Titles in the grid's adapter order; the array length also fixes the expected item count.
        String[] titles = {"动物", "蔬菜", "水果", "花卉", "数字", "交通工具", "日常用品", "颜色", "人物"};
        // Parallel to titles: entry i is the screen tile i must start. Both old-style and
        // new-style picture screens appear.
        Class<?>[] screens = {NewImageSwitcherAnimal.class, NewImageSwitcherVegetable.class, NewImageSwitcherFruit.class,
                ImageSwitcherFlower.class, NewImageSwitcherNumber.class, NewImageSwitcherTraffic.class,
                ImageSwitcherDaily.class, NewImageSwitcherColor.class, ImageSwitcherPeople.class};
        assertEquals(titles.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            // Tiles below the first screen have no view holder until they are scrolled in and laid
            // out, so each one is scrolled and the looper idled first.
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(i);
            assertEquals(titles[i], ((TextView) tile.itemView.findViewById(R.id.tv_item_homepage)).getText().toString());
            ImageView icon = (ImageView) tile.itemView.findViewById(R.id.iv_item_homepage);
            // A width above zero shows the icon was decoded into a real bitmap, not left empty.
            assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() > 0);
            tile.itemView.performClick();
            // Each read takes the intent off the shadow, so every loop pass sees only the start
            // made by its own tile.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
