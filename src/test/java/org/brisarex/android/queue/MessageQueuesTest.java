/*
 * Each test fills MessageQueue, IndependentMessageQueue or MessageQueueBySql with rows and
 * constructs that queue to start it. It then waits for broadcasts, which the receiver records
 * under the row's param. The local server logs every request and answers by the last path segment:
 * err gets 500, other gets a body with status 900, and anything else gets status 200. setUp clears
 * all queues and tf_data_cache and turns every static switch on; tearDown turns them off and puts
 * each limit back to 3. Later batches are reached by moving the main looper clock on a second at a
 * time.
 */
package org.brisarex.android.queue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.brisarex.android.http.HttpRequest;
import org.brisarex.android.util.DBUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three request queues against a local server: batches, the broadcast of each outcome on the
 * row's action, and the rows removed once answered.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageQueuesTest {
    /**
     * Every row is queued with this action, and the receiver listens only for it.
     */
    private static final String ACTION = "test.queue.RESULT";
    /** Requests the server received: "METHOD uri body". */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** param (the row's fields as JSON) -> "status datas" of its broadcast. */
    private final Map<String, String> results = new HashMap<String, String>();
    /**
     * Delivery goes through the main looper, which here runs on the test thread only while a wait
     * idles it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keyed by param, so a second broadcast for the same row overwrites the first instead
            // of adding to the count.
            results.put(intent.getStringExtra("param"),
                    intent.getStringExtra("status") + " " + intent.getStringExtra("datas"));
        }
    };
    private HttpServer server;
    private Context app;
    private String api;
    private String refused;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MessageQueue.removeAllQueue(app);
        // Also empties tf_data_cache, so rows from an earlier test cannot join a batch.
        DBUtil.execSQL(app, "delete from tf_data_cache");
        // The chained assignment sets all three static switches to true.
        MessageQueue.mSwitchQueue = IndependentMessageQueue.mSwitchQueue = MessageQueueBySql.mSwitchQueue = true;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the whole body so it can be logged with the method and URI.
            for (int b = in.read(); b >= 0; b = in.read()) {
                body.write(b);
            }
            String path = exchange.getRequestURI().getPath();
            // Logged before answering, so failing requests count too; the URI keeps its query
            // string, which is where GET parameters show.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
            if (path.endsWith("/err")) {
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            byte[] reply = (path.endsWith("/other") ? "{\"status\":\"900\",\"data\":null}"
                    : "{\"status\":\"200\",\"data\":\"ok\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        api = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        // Binds a free port and closes it at the end of the block, leaving an address where
        // connections are expected to be refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            refused = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    @After
    public void tearDown() {
        server.stop(0);
        MessageQueue.mSwitchQueue = IndependentMessageQueue.mSwitchQueue = MessageQueueBySql.mSwitchQueue = false;
        MessageQueue.setLimit(3);
        IndependentMessageQueue.setLimit(3);
        MessageQueueBySql.setLimit(3);
    }

    /**
     * The row's fields as JSON; the broadcast's param comes back as this same text, which makes it
     * the results key.
     */
    private static String param(String kid) {
        return "{\"kid\":\"" + kid + "\"}";
    }

    /** A payload that fails to convert. */
    private static final String BROKEN = "{kid:";

    /** Waits (bounded) for count broadcasts, then a little longer to see that no more come. */
    private void waitForResults(int count) throws InterruptedException {
        // Stops after 500 rounds or after ten rounds in which at least count results were present;
        // settle never resets, so with count 0 that is about 100 ms of watching.
        for (int i = 0, settle = 10; i < 500 && settle > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            settle -= results.size() < count ? 0 : 1;
        }
        // Exact equality, so an extra broadcast during the settle rounds fails the test.
        assertEquals(count, results.size());
    }

    @Test
    public void memoryQueueSendsABatchEachPeriodOnceSwitchedOn() throws Exception {
        // Two rows per batch.
        MessageQueue.setLimit(2);
        for (String kid : Arrays.asList("m1", "bad", "m2", "m3")) {
            MessageQueue.addToQueue(app, kid, ACTION, "POST", "ok", api, "", "bad".equals(kid) ? BROKEN : param(kid));
        }
        // The queue is built with its switch off, and a wait for zero results shows that nothing
        // is sent meanwhile.
        MessageQueue.mSwitchQueue = false;
        new MessageQueue(app, new HttpRequest(app));
        waitForResults(0);

        // The first batch holds m1 and the broken entry, which is dropped
        MessageQueue.mSwitchQueue = true;
        // Moves the main looper's clock on one second, which the test expects to trigger the next
        // batch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitForResults(1);
        // The broken payload yields no request and no broadcast; a POST sends the fields as a form
        // body such as kid=m1.
        assertEquals(Arrays.asList("POST /api/ok kid=m1"), requests);
        assertFalse(MessageQueue.isQueueEmpty(app));

        // The second batch holds m2 and m3, which makes three results in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitForResults(3);
        assertEquals(3, requests.size());
        assertTrue(requests.contains("POST /api/ok kid=m2"));
        assertEquals("200 ok", results.get(param("m3")));
        assertTrue(MessageQueue.isQueueEmpty(app));
    }

    @Test
    public void memoryQueueBroadcastsEachOutcomeAndCapsBatchAtSix() throws Exception {
        // With a limit of 8 all seven rows fit, yet only six are answered, so one batch holds at
        // most six.
        MessageQueue.setLimit(8);
        MessageQueue.addToQueue(app, "m1", ACTION, "POST", "ok", api, "", param("m1"));
        MessageQueue.addToQueue(app, "m2", ACTION, "POST", "other", api, "", param("m2"));
        MessageQueue.addToQueue(app, "m3", ACTION, "POST", "err", api, "", param("m3"));
        // Same path but at the refused address, so the connection itself fails.
        MessageQueue.addToQueue(app, "m4", ACTION, "POST", "ok", refused, "", param("m4"));
        for (String kid : Arrays.asList("m5", "m6", "m7")) {
            MessageQueue.addToQueue(app, kid, ACTION, "GET", "ok", api, "", param(kid));
        }

        new MessageQueue(app, new HttpRequest(app));
        waitForResults(6);
        assertEquals("200 ok", results.get(param("m1")));
        // A status 900 reply with null data is broadcast with "900" as both status and datas.
        assertEquals("900 900", results.get(param("m2")));
        // A 500 reply is broadcast as status 13 with the queue's own text, and a refused
        // connection as 14.
        assertEquals("13 服务异常", results.get(param("m3")));
        assertEquals("14 请求失败", results.get(param("m4")));
        // A GET carries the fields in the query string and sends an empty body, hence the trailing
        // space.
        assertTrue(requests.contains("GET /api/ok?kid=m5 "));
        // m7 fell outside the batch of six and stays queued.
        assertFalse(results.containsKey(param("m7")));
        assertFalse(MessageQueue.isQueueEmpty(app));
    }

    @Test
    public void tableQueuePollsABatchEachPeriod() throws Exception {
        // Two rows per batch.
        IndependentMessageQueue.setLimit(2);
        IndependentMessageQueue.addToQueue(app, "i1", ACTION, "POST", "ok", api, "", param("i1"));
        IndependentMessageQueue.addToQueue(app, "i2", ACTION, "POST", "other", api, "", param("i2"));
        IndependentMessageQueue.addToQueue(app, "bad", ACTION, "POST", "ok", api, "", BROKEN);
        IndependentMessageQueue.addToQueue(app, "i3", ACTION, "POST", "ok", api, "", param("i3"));

        new IndependentMessageQueue(app, new HttpRequest(app));
        // The first batch, i1 and i2, goes out on construction with no clock advance.
        waitForResults(2);
        assertEquals(2, requests.size());
        assertTrue(requests.contains("POST /api/other kid=i2"));
        assertEquals("200 ok", results.get(param("i1")));
        // The 900 reply still counts as answered, yet the table keeps the broken row and i3.
        assertEquals("900 900", results.get(param("i2")));
        assertFalse(IndependentMessageQueue.isQueueEmpty(app));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The second batch holds the broken row, which makes no request, and i3, for three results
        // in all.
        waitForResults(3);
        assertEquals("200 ok", results.get(param("i3")));
        assertTrue(IndependentMessageQueue.isQueueEmpty(app));
    }

    @Test
    public void sqlQueueDrainsABatchEachPeriodOnceSwitchedOn() throws Exception {
        // The batches below are three rows long: s1, bad and s2 first, then s3 and s4.
        for (String kid : Arrays.asList("s1", "bad", "s2", "s3", "s4")) {
            MessageQueueBySql.addToQueue(app, kid, ACTION, "POST", "ok", api, "", "bad".equals(kid) ? BROKEN : param(kid));
        }
        MessageQueueBySql.mSwitchQueue = false;
        new MessageQueueBySql(app, new HttpRequest(app));
        waitForResults(0);

        // The first batch holds s1, s2 and the broken row, which is deleted
        MessageQueueBySql.mSwitchQueue = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Two results from three rows, because the broken row is deleted without a request.
        waitForResults(2);
        assertEquals(2, requests.size());
        assertFalse(MessageQueueBySql.isQueueEmpty(app));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitForResults(4);
        assertEquals(4, requests.size());
        assertTrue(requests.contains("POST /api/ok kid=s4"));
        assertEquals("200 ok", results.get(param("s4")));
        assertTrue(MessageQueueBySql.isQueueEmpty(app));
    }

    @Test
    public void sqlQueueBroadcastsEachOutcomeAndDeletesTheRow() throws Exception {
        // Four rows per batch, so all four go in the first one.
        MessageQueueBySql.setLimit(4);
        MessageQueueBySql.addToQueue(app, "s1", ACTION, "POST", "ok", api, "", param("s1"));
        MessageQueueBySql.addToQueue(app, "s2", ACTION, "POST", "other", api, "", param("s2"));
        MessageQueueBySql.addToQueue(app, "s3", ACTION, "POST", "err", api, "", param("s3"));
        MessageQueueBySql.addToQueue(app, "s4", ACTION, "POST", "ok", refused, "", param("s4"));

        new MessageQueueBySql(app, new HttpRequest(app));
        waitForResults(4);
        assertEquals("200 ok", results.get(param("s1")));
        assertEquals("900 900", results.get(param("s2")));
        assertEquals("13 服务异常", results.get(param("s3")));
        assertEquals("14 请求失败", results.get(param("s4")));
        // Every row is deleted once handled, whatever the outcome, including the server error and
        // the refused connection.
        assertTrue(MessageQueueBySql.isQueueEmpty(app));
    }
}
