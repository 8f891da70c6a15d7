/*
 * Drives UpdateService against a local HTTP server that serves a fixed 4096-byte body in two
 * halves and holds back the second half until a latch is released. That pause lets the test see
 * the notification at exactly 50% before the download ends. Each test starts the service through
 * start() with a url extra. It then polls with waitFor, which also runs the main looper, until the
 * notification or the service's self-stop reaches the expected state. The success test checks the
 * saved bytes and the done notification's intent, and the failure test asks for a path the server
 * has no context for.
 */
package com.xy.android.earlychildhood.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.activity.UpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    /**
     * Filled from a Random seeded with 7 in setUp, so every run serves the same bytes; 4096 splits
     * evenly into two 2048-byte halves.
     */
    private final byte[] apk = new byte[4096];
    /**
     * Until this is counted down the client has received exactly half of the declared length;
     * tearDown always releases it.
     */
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    private HttpServer server;
    private ServiceController<UpdateService> controller;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new Random(7).nextBytes(apk);
        // Port 0 lets the system pick a free port, which start() reads back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/kids.apk", exchange -> {
            // The full length is declared up front, so the client knows the total while only half
            // has arrived.
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream body = exchange.getResponseBody();
            body.write(apk, 0, apk.length / 2);
            // Flushing pushes the first half out before the handler blocks; otherwise it could
            // stay buffered and no progress would show.
            body.flush();
            try {
                // The wait is bounded, so if nothing releases the latch the handler still finishes
                // the body after ten seconds.
                secondHalf.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the second half is written anyway.
                Thread.currentThread().interrupt();
            }
            body.write(apk, apk.length / 2, apk.length / 2);
            body.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Releases a handler that may still be blocked, for example after a failed assertion, so
        // it is not left waiting out its ten seconds.
        secondHalf.countDown();
        if (controller != null) {
            // The controller is set only once start() has run.
            controller.destroy();
        }
        server.stop(0);
    }

    private UpdateService start(String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The service reads its download address from the "url" extra.
        controller = Robolectric.buildService(UpdateService.class, new Intent().putExtra("url", url));
        // Runs create and then startCommand with flags 0 and start id 1; get returns the live
        // service for the shadow checks.
        return controller.create().startCommand(0, 1).get();
    }

    /** Polls (bounded); a condition that throws (the download thread may still be changing the
     * notification it reads) counts as not yet met. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of about 10 ms, so roughly five seconds at most; each round runs work
        // queued on the main looper before checking again.
        for (int i = 0; i < 500 && !met(condition); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // This last check is unguarded, so a condition that still throws fails the test with its
        // own exception.
        assertTrue(condition.getAsBoolean());
    }

    private static boolean met(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            // Only runtime exceptions count as not yet met; errors still propagate.
            return false;
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notification's own progress view, inflated. */
    private View progressView() {
        // Renders the RemoteViews of notification id 0 into a throwaway parent so its ProgressBar
        // and TextView can be read.
        return notifications().getNotification(0).contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void downloadsFileWithProgressThenDoneNotificationOpensIt() throws Exception {
        UpdateService service = start("/files/kids.apk");

        // Read right after start: the downloading notification must already be posted under id 0
        // and must open UpdateActivity.
        Notification downloading = notifications().getNotification(0);
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(downloading.contentIntent).getSavedIntent().getComponent().getClassName());
        // The handler is blocked after 2048 of 4096 bytes, so progress has to settle at 50 and go
        // no further.
        waitFor(() -> ((ProgressBar) progressView().findViewById(R.id.pbDownload)).getProgress() == 50);
        // The text joins the downloading label, the app name and the percentage with no
        // separators.
        assertEquals(app.getString(R.string.label_downloading) + app.getString(R.string.app_name) + "50%",
                ((TextView) progressView().findViewById(R.id.tvProcess)).getText().toString());

        // Only now does the second half flow, so the service can finish and stop itself.
        secondHalf.countDown();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Same id 0: the done notification replaces the progress one.
        Notification done = notifications().getNotification(0);
        assertEquals(app.getString(R.string.label_download_succ), shadowOf(done).getContentText());
        // Expected location: Android/data/<package>/apk/ under external storage, with the file
        // name taken from the request path.
        File file = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app.getPackageName() + "/apk/kids.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Tapping the done notification views the saved file with the Android package MIME type.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
        assertEquals("application/vnd.android.package-archive", open.getType());
    }

    @Test
    public void missingFileShowsFailedNotification() throws Exception {
        // No context matches this path, so the server answers 404 and the download fails.
        UpdateService service = start("/files/gone.apk");

        waitFor(() -> shadowOf(service).isStoppedBySelf());
        Notification failed = notifications().getNotification(0);
        assertEquals(app.getString(R.string.label_download_fail), shadowOf(failed).getContentText());
        // The failure notification opens UpdateActivity, just as the downloading one does.
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(failed.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
