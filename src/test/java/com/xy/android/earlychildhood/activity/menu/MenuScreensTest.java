/*
 * Robolectric tests open the about, contract and suggestion screens by tapping rows on the home
 * hub. Before each test a local SuggestionServer is started on a free port, writing into a fresh
 * temporary file, and its address is stored in default SharedPreferences so the app posts there.
 * The suggestion tests fill the form, press send and poll the main looper until a toast shows.
 * They then read the file, which holds one JSON line per accepted suggestion, to see what was
 * sent. After each test the server is stopped.
 */
package com.xy.android.earlychildhood.activity.menu;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import suggestserver.SuggestionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About, contract and suggestion screens, each opened by tapping its row on the home hub.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    // Home rows: phase one, phase two, suggestion, contract, about.
    private static final int ROW_SUGGEST = 2;
    /**
     * Adapter positions in the home hub's list, used with findViewHolderForAdapterPosition.
     */
    private static final int ROW_CONTRACT = 3;
    private static final int ROW_ABOUT = 4;

    /**
     * A fresh folder per test, deleted afterwards, so each test starts with an empty records file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private SuggestionServer server;
    private File records;

    @Before
    public void startServer() throws Exception {
        records = folder.newFile("suggestions.txt");
        // Port 0 lets the system pick a free port; the real one is read back from the server just
        // after.
        server = SuggestionServer.start(0, records);
        useServerOnPort(server.getPort());
    }

    @After
    public void stopServer() {
        // Runs after every test, including the one that has already stopped the server itself.
        server.stop();
    }

    @Test
    public void aboutShowsLabelAndVersion() {
        Activity about = openFromHome(ROW_ABOUT, AboutActivity.class);
        TextView version = (TextView) about.findViewById(R.id.tv_version);
        // The version text is the label resource followed directly by the version name, with
        // nothing between them.
        assertEquals(app.getString(R.string.label_version) + "1.1.0", version.getText().toString());
    }

    @Test
    public void contractPageOpens() {
        Activity contract = openFromHome(ROW_CONTRACT, ContractActivity.class);
        ArrayList<View> found = new ArrayList<>();
        // Collects every view in the window whose text contains the contract string; exactly one
        // shown match means the page rendered it once.
        contract.getWindow().getDecorView().findViewsWithText(found,
                app.getString(R.string.text_contract), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
        assertFalse(contract.isFinishing());
    }

    @Test
    public void suggestionIsPostedWithDeviceFieldsThenScreenCloses() throws Exception {
        Activity suggest = openFromHome(ROW_SUGGEST, SuggestActivity.class);
        type(suggest, R.id.et_name, " Li ");
        type(suggest, R.id.et_tel, "123");
        type(suggest, R.id.et_email, "li@example.com");
        type(suggest, R.id.et_content, "more animals");
        // remaining characters of 150
        assertEquals("138", ((TextView) suggest.findViewById(R.id.tv_count)).getText().toString());

        suggest.findViewById(R.id.btn_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The send starts at once with a progress dialog; the network reply comes later from
        // another thread.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // Waits until the success toast appears, since the reply arrives asynchronously.
        waitFor(R.string.dlg_suggestion_succ);
        assertTrue(suggest.isFinishing());
        assertFalse(progress.isShowing());
        List<String> lines = Files.readAllLines(records.toPath(), StandardCharsets.UTF_8);
        assertEquals(1, lines.size());
        JSONObject sent = new JSONObject(lines.get(0));
        // The name was typed with spaces around it; the posted value is trimmed.
        assertEquals("Li", sent.getString("name"));
        assertEquals("123", sent.getString("tel"));
        assertEquals("li@example.com", sent.getString("email"));
        assertEquals("more animals", sent.getString("content"));
        assertEquals("1.1.0", sent.getString("app_version"));
        assertEquals(app.getPackageName(), sent.getString("package"));
        // Only their presence is checked, since model and OS version come from the runtime
        // environment.
        assertTrue(sent.has("device_model") && sent.has("os_version"));
    }

    @Test
    public void blankContentSendsNothingAndStoppedServerShowsFailure() throws Exception {
        Activity suggest = openFromHome(ROW_SUGGEST, SuggestActivity.class);
        type(suggest, R.id.et_name, "Li");
        type(suggest, R.id.et_content, "   ");
        suggest.findViewById(R.id.btn_ok).performClick();
        // Content of spaces only is refused before any request: a toast and no progress dialog.
        assertEquals(app.getString(R.string.toast_content_check), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Gives a request time to reach the server if one had been sent, so an empty file means
        // nothing was posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, records.length());

        // With the server stopped the connection fails, and the screen must report failure and
        // stay open.
        server.stop();
        type(suggest, R.id.et_content, "more animals");
        suggest.findViewById(R.id.btn_ok).performClick();
        waitFor(R.string.dlg_suggestion_fail);
        assertFalse(suggest.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, records.length());
    }

    private void useServerOnPort(int port) {
        // The app builds its request from this base URL; pointing it at localhost routes posts to
        // the test server.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://localhost:" + port + "/api/").commit();
    }

    /** Taps the home hub's row and starts the screen it asked for. */
    private <T extends Activity> T openFromHome(int row, Class<T> expected) {
        // A fresh home hub per call; idling lets the list lay out so its row holders exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_home);
        // findViewHolderForAdapterPosition returns only laid-out rows; every row used here is at
        // position 4 or lower.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The started intent is replayed into a new activity, so the screen gets the same extras
        // the hub sent.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the message shows, for at most 10 s. */
    private void waitFor(int messageId) throws InterruptedException {
        String message = app.getString(messageId);
        // Wall-clock time is used because the reply is produced on a real thread, outside the
        // looper's clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (!message.equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets the network thread post its result before the next idle.
            Thread.sleep(20);
        }
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
