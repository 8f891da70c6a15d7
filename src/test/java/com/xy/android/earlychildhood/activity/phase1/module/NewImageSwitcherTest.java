/*
 * Robolectric tests for the new-style picture screens, where a ViewPager shows the pictures and a
 * RecyclerView strip of thumbnails follows the pager's current item. Every created media player is
 * recorded through a create listener. Helpers find the page laid out at the pager's current
 * position, read its drawable resource, and look up which clip a started player holds. The tests
 * move the pager by thumb taps or setCurrentItem, press the voice buttons, toggle window focus,
 * and check that destroying the screen releases every player.
 */
package com.xy.android.earlychildhood.activity.phase1.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.activity.phase1.HomePhase1Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New-style picture screens: a pager of pictures, a thumbnail strip kept on the same item, and
 * the voice buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class NewImageSwitcherTest {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Unlike the old-style tests, no invalid-state assertion is set, so only the recorded
        // states are checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** True when a player holding this raw clip is playing. */
    private boolean playing(int rawId) {
        DataSource clip = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(
                "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + rawId));
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED && clip.equals(p.getDataSource())) {
                return true;
            }
        }
        return false;
    }

    /** The drawable id of the page laid out at the pager's current item. */
    private static int shownPage(ViewPager pager) {
        // Idling one second lets the pager finish scrolling and lay out the page before its
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages sit side by side, each one pager width wide, so the current page starts at
            // item × width; for item 3 and a width of 480 that is left 1440.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                ImageView image = page.findViewById(R.id.image_view);
                return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
            }
        }
        // Zero means no laid-out page sits at the current position.
        return 0;
    }

    private static ImageView thumb(RecyclerView strip, int position) {
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(position);
        // A null holder here would mean the thumb is not laid out; callers scroll the strip first
        // when needed.
        return holder.itemView.findViewById(R.id.iv_image);
    }

    @Test
    public void numberTileOpensPagerAndThumbTapMovesItAndVoicesPlay() {
        HomePhase1Activity home = Robolectric.buildActivity(HomePhase1Activity.class).setup().get();
        RecyclerView tiles = home.findViewById(R.id.recycler_homepage);
        // Position 4 opens the number screen.
        tiles.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NewImageSwitcherNumber.class.getName(), intent.getComponent().getClassName());

        ActivityController<NewImageSwitcherNumber> controller = Robolectric.buildActivity(NewImageSwitcherNumber.class, intent).setup();
        NewImageSwitcherNumber screen = controller.get();
        controller.windowFocusChanged(true);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        RecyclerView strip = screen.findViewById(R.id.rv_gallery);
        // Ten number pages; the first is shown, and its thumb is enlarged to 1.3.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(R.drawable.number_1, shownPage(pager));
        assertEquals(R.drawable.number_thumb_2, shadowOf(thumb(strip, 1).getDrawable()).getCreatedFromResId());
        assertEquals(1.3f, thumb(strip, 0).getScaleX(), 0.01f);

        // Tapping the fourth thumb moves the pager to item 3, which shows number_4: items count
        // from 0, resource names from 1.
        thumb(strip, 3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.drawable.number_4, shownPage(pager));
        assertEquals(1.3f, thumb(strip, 3).getScaleX(), 0.01f);
        // Highlighting moves with the item: the new thumb scales to 1.3, and the old one returns
        // to 1.0.
        assertEquals(1.0f, thumb(strip, 0).getScaleX(), 0.01f);

        screen.findViewById(R.id.llyt_chinese).performClick();
        // The voices follow the pager's current item, here the fourth number.
        assertTrue(playing(R.raw.number_v4cn));
        screen.findViewById(R.id.llyt_english).performClick();
        assertTrue(playing(R.raw.number_v4en));
    }

    @Test
    public void animalSwipeHighlightsThumbAndMissingActionVoiceShowsMessage() {
        ActivityController<NewImageSwitcherAnimal> controller = Robolectric.buildActivity(NewImageSwitcherAnimal.class,
                new Intent(RuntimeEnvironment.getApplication(), NewImageSwitcherAnimal.class)).setup();
        NewImageSwitcherAnimal screen = controller.get();
        controller.windowFocusChanged(true);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        RecyclerView strip = screen.findViewById(R.id.rv_gallery);
        View actionVoice = screen.findViewById(R.id.tv_btn_submit);
        // On this screen the action button carries the action-voice label.
        assertEquals(screen.getString(R.string.action_voice), ((TextView) actionVoice).getText().toString());
        actionVoice.performClick();
        assertTrue(playing(R.raw.va1));

        // a swipe to the 41st animal: the strip follows and highlights its thumb
        pager.setCurrentItem(40);
        assertEquals(R.drawable.animal_41, shownPage(pager));
        assertEquals(1.3f, thumb(strip, 40).getScaleX(), 0.01f);
        // only 33 action voices exist
        actionVoice.performClick();
        assertEquals(screen.getString(R.string.toast_voice_is_not_exist), ShadowToast.getTextOfLatestToast());

        // The strip was scrolled to item 40, so item 2 is scrolled back and laid out before its
        // thumb is read.
        strip.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        thumb(strip, 2).performClick();
        assertEquals(2, pager.getCurrentItem());
        actionVoice.performClick();
        assertTrue(playing(R.raw.va3));
        screen.findViewById(R.id.llyt_chinese).performClick();
        assertTrue(playing(R.raw.animal_v3cn));

        // a focus change keeps the voices on the page shown
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        screen.findViewById(R.id.llyt_chinese).performClick();
        assertTrue(playing(R.raw.animal_v3cn));
        actionVoice.performClick();
        assertTrue(playing(R.raw.va3));
        // leaving releases every player, playing or not
        controller.destroy();
        for (ShadowMediaPlayer p : players) {
            assertEquals(ShadowMediaPlayer.State.END, p.getState());
        }
    }

    @Test
    public void otherScreensKeepShownPageVoiceOverFocusChangeAndReleasePlayers() {
        List<Class<? extends Activity>> screens = Arrays.asList(NewImageSwitcherColor.class,
                NewImageSwitcherFruit.class, NewImageSwitcherTraffic.class, NewImageSwitcherVegetable.class);
        // Parallel to screens: the Chinese clip of the third picture on each screen.
        int[] thirdChineseClips = {R.raw.color_v3cn, R.raw.fruit_v3cn, R.raw.traffic_v3cn, R.raw.vegetable_v3cn};
        for (int i = 0; i < screens.size(); i++) {
            // Cleared so the release check covers only the players of the screen under test.
            players.clear();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screens.get(i)).setup();
            controller.windowFocusChanged(true);
            ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(2);
            controller.windowFocusChanged(false);
            controller.windowFocusChanged(true);
            controller.get().findViewById(R.id.llyt_chinese).performClick();
            // The screen's simple name is the message, so a failure names the screen that broke.
            assertTrue(screens.get(i).getSimpleName(), playing(thirdChineseClips[i]));

            controller.destroy();
            for (ShadowMediaPlayer p : players) {
                assertEquals(screens.get(i).getSimpleName(), ShadowMediaPlayer.State.END, p.getState());
            }
        }
    }
}
