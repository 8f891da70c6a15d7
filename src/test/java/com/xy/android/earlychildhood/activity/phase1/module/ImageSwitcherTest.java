/*
 * Robolectric tests for the old-style picture screens. Every media player the screens create is
 * recorded through a create listener and made to fail the test on a call the real player would
 * reject in its state. Picture decoding tasks run at once, but their results still arrive through
 * the main looper, so the tests idle after each focus change or tap. Helpers then read which
 * picture is shown, which clip is playing, and whether every player has been released once the
 * screen is left.
 */
package com.xy.android.earlychildhood.activity.phase1.module;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Old-style picture screens: a gallery of thumbnails built when the window gets focus, a tap
 * shows the picture and readies its voices.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSwitcherTest {

    /**
     * Shadows of every player created during the test, in creation order; filled by the create
     * listener.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Every clip reports a 100 ms duration and zero preparation delay, so playback finishes
        // within one second of idling.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // a call the real player refuses in its state (it throws there) fails the test
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        // the picture decoding tasks run at once; their result still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** True when a player holding this raw clip is playing. */
    private boolean playing(int rawId) {
        // The player's data source is compared with the same android.resource URI built from the
        // raw id, which is how a clip is matched to a player.
        DataSource clip = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(
                "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + rawId));
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED && clip.equals(p.getDataSource())) {
                return true;
            }
        }
        return false;
    }

    /** True when the screen made players and every one of them has been released. */
    private boolean allReleased() {
        for (ShadowMediaPlayer p : players) {
            if (p.getState() != ShadowMediaPlayer.State.END) {
                return false;
            }
        }
        // An empty list returns false, so a screen that never created a player cannot pass as "all
        // released".
        return !players.isEmpty();
    }

    private static int shownPicture(ImageView view) {
        // Reads the drawable resource id that the shown bitmap was decoded from.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyTileOpensGalleryAndTapShowsPictureAndPlaysVoices() {
        HomePhase1Activity home = Robolectric.buildActivity(HomePhase1Activity.class).setup().get();
        RecyclerView tiles = home.findViewById(R.id.recycler_homepage);
        // Position 6 opens the daily screen; scrolling first makes its holder exist.
        tiles.scrollToPosition(6);
        idle();
        tiles.findViewHolderForAdapterPosition(6).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageSwitcherDaily.class.getName(), intent.getComponent().getClassName());

        ActivityController<ImageSwitcherDaily> controller = Robolectric.buildActivity(ImageSwitcherDaily.class, intent).setup();
        ImageSwitcherDaily screen = controller.get();
        // The gallery is built only when the window gains focus, so nothing is laid out until this
        // call.
        controller.windowFocusChanged(true);
        idle();

        LinearLayout gallery = screen.findViewById(R.id.hsvGallery);
        ImageView picture = screen.findViewById(R.id.switcher);
        View progress = screen.findViewById(R.id.rlyt_progress);
        // The gallery's own height is the full thumbnail height: the selected thumb gets it and
        // the others get 50 less.
        int h = gallery.getHeight();
        assertTrue(h > 0);
        assertEquals(20, gallery.getChildCount());
        // Child 2 is the third thumbnail, whose resource name is numbered from 1.
        assertEquals(R.drawable.daily_thumb_3, shadowOf(gallery.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(h, gallery.getChildAt(0).getLayoutParams().height);
        assertEquals(h - 50, gallery.getChildAt(2).getLayoutParams().height);
        // The screen opens on its first picture, and the progress overlay is gone once loading
        // finishes.
        assertEquals(R.drawable.daily_1, shownPicture(picture));
        assertEquals(View.GONE, progress.getVisibility());

        // Tapping child 2 shows the third picture; its thumb grows to h while child 0 drops to h −
        // 50.
        gallery.getChildAt(2).performClick();
        idle();
        assertEquals(R.drawable.daily_3, shownPicture(picture));
        assertEquals(h, gallery.getChildAt(2).getLayoutParams().height);
        assertEquals(h - 50, gallery.getChildAt(0).getLayoutParams().height);

        screen.findViewById(R.id.llyt_chinese).performClick();
        // Each voice button plays the clip matching the picture chosen, here the third one.
        assertTrue(playing(R.raw.daily_v3cn));
        screen.findViewById(R.id.llyt_english).performClick();
        assertTrue(playing(R.raw.daily_v3en));

        // the voices finish, then the screen is left: both players are released
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().destroy();
        assertTrue(allReleased());
    }

    @Test
    public void fruitTapPlaysVoicesAndLeavingReleasesPlayers() {
        // Opened directly rather than from the grid; the first picture is selected by default.
        ActivityController<ImageSwitcherFruit> controller = Robolectric.buildActivity(ImageSwitcherFruit.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageSwitcherFruit.class)).setup();
        controller.windowFocusChanged(true);
        idle();
        controller.get().findViewById(R.id.llyt_chinese).performClick();
        // With nothing tapped, the voices are those of the first fruit.
        assertTrue(playing(R.raw.fruit_v1cn));
        controller.get().findViewById(R.id.llyt_english).performClick();
        assertTrue(playing(R.raw.fruit_v1en));

        // the voices finish, then the screen is left: both players are released
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().destroy();
        assertTrue(allReleased());
    }

    @Test
    public void animalActionVoiceMissingVoiceMessageAndNoInterstitial() {
        ActivityController<ImageSwitcherAnimal> controller = Robolectric.buildActivity(ImageSwitcherAnimal.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageSwitcherAnimal.class)).setup();
        ImageSwitcherAnimal screen = controller.get();
        // the interstitial stand-in serves no ad: its error is shown
        assertEquals("onNoAD, error code: 1, error msg: no ad (stand-in)", ShadowToast.getTextOfLatestToast());
        controller.windowFocusChanged(true);
        idle();

        LinearLayout gallery = screen.findViewById(R.id.hsvGallery);
        ImageView picture = screen.findViewById(R.id.switcher);
        View actionVoice = screen.findViewById(R.id.tv_btn_submit);
        // 44 thumbnails, one per animal picture.
        assertEquals(44, gallery.getChildCount());
        actionVoice.performClick();
        // The action voice button plays the action clip matching the picture shown, here the
        // first.
        assertTrue(playing(R.raw.va1));

        // only 33 action voices: the 41st animal has none
        gallery.getChildAt(40).performClick();
        idle();
        assertEquals(R.drawable.animal_41, shownPicture(picture));
        actionVoice.performClick();
        assertEquals(screen.getString(R.string.toast_voice_is_not_exist), ShadowToast.getTextOfLatestToast());

        // Back to child 2: the third action clip plays again.
        gallery.getChildAt(2).performClick();
        idle();
        actionVoice.performClick();
        assertTrue(playing(R.raw.va3));

        // focus lost and back: the gallery is not built twice and the chosen picture stays
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        idle();
        assertEquals(44, gallery.getChildCount());
        assertEquals(R.drawable.animal_3, shownPicture(picture));
        assertEquals(gallery.getHeight(), gallery.getChildAt(2).getLayoutParams().height);

        // Leaving goes through pause, stop and destroy, after which every recorded player must be
        // in the END state.
        controller.pause().stop().destroy();
        assertTrue(allReleased());
    }
}
