/*
 * Opens the know-zero screen with its title as the "from" extra, lets the main looper run, and
 * checks that its page shows the text_know_zero string and is visible.
 */
package com.xy.android.earlychildhood.activity.phase2.module;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KnowZeroActivityTest {

    @Test
    public void opensWithItsPage() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, KnowZeroActivity.class).putExtra("from", app.getString(R.string.title_know_zero));
        KnowZeroActivity activity = Robolectric.buildActivity(KnowZeroActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The text is found by its place in the view tree: the first child of the content frame is
        // the layout root, whose second child must be a ScrollView holding the TextView first;
        // reordering that layout makes these casts or indexes fail.
        ScrollView page = (ScrollView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        TextView text = (TextView) page.getChildAt(0);
        assertEquals(app.getString(R.string.text_know_zero), text.getText().toString());
        // isShown is true only when the view and all of its ancestors are visible and attached to
        // a window.
        assertTrue(text.isShown());
    }
}
