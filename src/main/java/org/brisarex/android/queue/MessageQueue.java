/*
 * Runs an in-memory request queue on one background HandlerThread shared by every instance.
 * Callers add entries with addToQueue. Each poll, when mSwitchQueue is on and no request is in
 * flight, takes the first LIMIT_CONCURRENT entries of queueList and passes each to
 * HttpRequest.load. Entries stay in queueList until one of five completion callbacks removes the
 * matching uuid, decrements the static counter mQueueLength, and broadcasts the request fields
 * with a status under the request's action. Polling reposts itself every PERIOD_TIME milliseconds
 * while queueList has entries.
 */
package org.brisarex.android.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.http.HttpRequest;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

/**
 * 临时异步队列，发送广播，无需关注单独数据库表
 */
@SuppressLint("HandlerLeak")
public class MessageQueue {
    private static final String TAG = LogUtil.makeLogTag(MessageQueue.class);
    private HttpRequest dataHandler;
    //-------- 消息缓存 --------
    private static final MessageCache<Map<String, String>> mMessageCaches = new MessageCache<Map<String, String>>();
    //-------- 消息缓存 --------
    private static int mQueueLength = 0;
    /**
     * Static and public. While it is false, polls skip handleData but still reschedule as long as
     * entries are waiting.
     */
    public static boolean mSwitchQueue = false;
    /**
     * An entry stays here while its request is in flight and is removed only by one of the
     * completion callbacks. Callers, the worker thread and the callbacks (main thread) all use it.
     */
    private static List<Map<String, String>> queueList = new CopyOnWriteArrayList<Map<String, String>>();

    /**
     * Created again only when it is missing or no longer alive.
     */
    private static HandlerThread messageQueueThread = null;

    /**
     * Batch size per poll. setLimit caps it at 6.
     */
    private static int LIMIT_CONCURRENT = 3;//最大同时并发数
    /**
     * Polling delay in milliseconds, read at each reschedule, so a setPeriodTime call applies from
     * the next cycle.
     */
    private static Long PERIOD_TIME = 1000L;
    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;
    private Object runLock = new Object();
    /**
     * runLock and runToken belong to each instance, while the counter, list and cache are static
     * and shared.
     */
    private boolean runToken = false;//是否正在执行，防止重复进入
    /**
     * The only message code the handler acts on.
     */
    private final int handleDataWhat = 0;
    private MyHandler myHandler = null;

    public MessageQueue(Context context, final HttpRequest dataHandler) {
        this.mContext = context.getApplicationContext();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        this.dataHandler = dataHandler;
        // All five callbacks remove the entry, decrement the counter and broadcast. They differ
        // only in status and datas: data and data here, "200" and data on success, and 11, 13 or
        // 14 with fixed text on timeout, error and failure.
        dataHandler.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String action, String data, HttpParams params) throws Exception {
                // Removes the first entry with this uuid. params.uuid must not be null here.
                for (Map<String, String> entry : queueList) {
                    // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop
                    // does not throw. break stops after one removal, so with duplicate uuids each
                    // callback removes one entry.
                    if (params.uuid.equals(entry.get("uuid"))) {
                        queueList.remove(entry);
                        break;
                    }
                }
                // The decrement happens even if no entry matched, e.g. after removeAllQueue, so
                // the counter still returns to zero and polling can continue.
                synchronized (MessageQueue.class) {
                    mQueueLength--;
                }

                Intent intent = new Intent(params.action);
                intent.putExtra("method", params.method);

                intent.putExtra("wsid", params.wsid);
                intent.putExtra("encrypt_mode", params.encrypt_mode);
                intent.putExtra("param", JSONUtil.toJson(params.param));
                intent.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
                intent.putExtra("data", JSONUtil.toJson(params.data));
                intent.putExtra("images", JSONUtil.toJson(params.images));

                intent.putExtra("status", data);
                intent.putExtra("datas", data);

                mLocalBroadcastManager.sendBroadcast(intent);
            }
        });
        dataHandler.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String action, String data, HttpParams params) throws Exception {
                for (Map<String, String> entry : queueList) {
                    if (params.uuid.equals(entry.get("uuid"))) {
                        queueList.remove(entry);
                        break;
                    }
                }
                synchronized (MessageQueue.class) {
                    mQueueLength--;
                }

                Intent intent = new Intent(params.action);
                intent.putExtra("method", params.method);
                intent.putExtra("wsid", params.wsid);
                intent.putExtra("encrypt_mode", params.encrypt_mode);
                intent.putExtra("param", JSONUtil.toJson(params.param));
                intent.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
                intent.putExtra("data", JSONUtil.toJson(params.data));
                intent.putExtra("images", JSONUtil.toJson(params.images));

                intent.putExtra("status", "200");
                intent.putExtra("datas", data);

                mLocalBroadcastManager.sendBroadcast(intent);
            }
        });

        this.dataHandler.setOnWsConnectTimeoutListener(new HttpHandler.OnWsConnectTimeoutListener() {
            @Override
            public void onWsConnectTimeout(String action, String data, HttpParams params) throws Exception {
                for (Map<String, String> entry : queueList) {
                    if (params.uuid.equals(entry.get("uuid"))) {
                        queueList.remove(entry);
                        break;
                    }
                }
                synchronized (MessageQueue.class) {
                    mQueueLength--;
                }

                Intent intent = new Intent(params.action);
                intent.putExtra("method", params.method);
                intent.putExtra("wsid", params.wsid);
                intent.putExtra("encrypt_mode", params.encrypt_mode);
                intent.putExtra("param", JSONUtil.toJson(params.param));
                intent.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
                intent.putExtra("data", JSONUtil.toJson(params.data));
                intent.putExtra("images", JSONUtil.toJson(params.images));

                intent.putExtra("status", String.valueOf(11));
                intent.putExtra("datas", "连接超时");

                mLocalBroadcastManager.sendBroadcast(intent);
            }
        });
        this.dataHandler.setOnWsErrorListener(new HttpHandler.OnWsErrorListener() {
            @Override
            public void onWsError(String action, String data, HttpParams params) throws Exception {
                for (Map<String, String> entry : queueList) {
                    if (params.uuid.equals(entry.get("uuid"))) {
                        queueList.remove(entry);
                        break;
                    }
                }
                synchronized (MessageQueue.class) {
                    mQueueLength--;
                }

                Intent intent = new Intent(params.action);
                intent.putExtra("method", params.method);
                intent.putExtra("wsid", params.wsid);
                intent.putExtra("encrypt_mode", params.encrypt_mode);
                intent.putExtra("param", JSONUtil.toJson(params.param));
                intent.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
                intent.putExtra("data", JSONUtil.toJson(params.data));
                intent.putExtra("images", JSONUtil.toJson(params.images));

                intent.putExtra("status", String.valueOf(13));
                intent.putExtra("datas", "服务异常");

                mLocalBroadcastManager.sendBroadcast(intent);
            }

            @Override
            public void onWsFailure(String action, String data, HttpParams params) throws Exception {
                for (Map<String, String> entry : queueList) {
                    if (params.uuid.equals(entry.get("uuid"))) {
                        queueList.remove(entry);
                        break;
                    }
                }
                synchronized (MessageQueue.class) {
                    mQueueLength--;
                }

                Intent intent = new Intent(params.action);
                intent.putExtra("method", params.method);
                intent.putExtra("wsid", params.wsid);
                intent.putExtra("encrypt_mode", params.encrypt_mode);
                intent.putExtra("param", JSONUtil.toJson(params.param));
                intent.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
                intent.putExtra("data", JSONUtil.toJson(params.data));
                intent.putExtra("images", JSONUtil.toJson(params.images));

                intent.putExtra("status", String.valueOf(14));
                intent.putExtra("datas", "请求失败");

                mLocalBroadcastManager.sendBroadcast(intent);
            }
        });

        // A second MessageQueue reuses the running thread. getLooper below waits until a newly
        // started thread has its Looper ready.
        if (messageQueueThread == null || !messageQueueThread.isAlive()) {
            messageQueueThread = new HandlerThread("messageQueue_thread");
            messageQueueThread.start();
        }
        // Each instance gets its own handler, so two instances post two separate polling loops
        // onto the same thread.
        myHandler = new MyHandler(messageQueueThread.getLooper());
        // 在队列线程中处理，队列未空时按周期继续（开关关闭时等待其打开）
        myHandler.sendEmptyMessage(handleDataWhat);
    }

    /**
     * 添加到缓存队列
     *
     * @param context
     *            上下文
     * @param uuid
     *            该元祖的唯一标识
     * @param action
     *            广播的标示
     * @param requestType
     *            请求类型
     * @param method
     *            请求方法的标识，用来区分请求
     * @param wsid
     *            调用请求方法的id
     * @param encryptMode
     *            数据加密模式
     * @param mapOrList
     *            请求数据json串
     */
    public static void addToQueue(Context context, String uuid, String action, String requestType, String method, String wsid, String encryptMode, String mapOrList) {
        // Uses the same keys that handleData reads back when calling load.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uuid", uuid);
        map.put("action", action);
        map.put("request_type", requestType);
        map.put("method", method);
        map.put("wsid", wsid);
        map.put("encrypt_mode", encryptMode);
        map.put("maporlist", mapOrList);

        // Appends only and posts no message. If the loop already stopped because the list was
        // empty, these entries wait until a new MessageQueue is constructed.
        queueList.add(map);
    }

    private void handleData() {
        // 防止重复进入
        if (!runToken && mQueueLength == 0) {
            synchronized (runLock) {
                try {
                    if (runToken || mQueueLength != 0) {
                        return;
                    } else {
                        runToken = true;
                    }

                    // 若缓存为空，读取队列
                    if (!mMessageCaches.hasCache()) {
                        List<Map<String, String>> batch = new ArrayList<Map<String, String>>();
                        // Takes entries in insertion order. With 5 entries and a limit of 3,
                        // entries 0 to 2 go now, and 3 and 4 only after all three callbacks bring
                        // the counter back to zero. A limit of 0 or less gives an empty batch.
                        if (queueList.size() >= LIMIT_CONCURRENT) {
                            for (int i = 0; i < LIMIT_CONCURRENT; i++) {
                                batch.add(queueList.get(i));
                            }
                        } else {
                            batch.addAll(queueList);
                        }

                        if (batch.size() != 0) {
                            Log.i(TAG, "缓存为空，写入缓存中");
                            // The cache holds only this batch. The loop below reads it straight
                            // back, so the cache works as an index over batch.
                            mMessageCaches.putMessages(batch);

                            for (int i = 0; i < batch.size(); i++) {
                                Map<String, String> objMap = mMessageCaches.nextMessage();
                                if (objMap != null) {
                                    Log.i(TAG, "缓存非空，读取中");
                                    synchronized (MessageQueue.class) {
                                        // Counted before load, so a callback reached during load
                                        // decrements a value that already includes this entry.
                                        mQueueLength++;
                                    }

                                    try {
                                        // maporlist is parsed with JSONUtil.toSimpleMap. A parse
                                        // or load exception goes to the catch below.
                                        dataHandler.load(mContext, objMap.get("uuid"), objMap.get("action"), objMap.get("request_type"), objMap.get("method"), objMap.get("wsid"), objMap.get("encrypt_mode"), JSONUtil.toSimpleMap(objMap.get("maporlist")));
                                    } catch (Exception e) {
                                        // 无法发送的项（如数据无法转换）：计数减回并移出队列，不阻塞后续批次
                                        synchronized (MessageQueue.class) {
                                            mQueueLength--;
                                        }
                                        // Removes the first entry equal in content. Without it,
                                        // the entry would head the next batch and fail again on
                                        // every poll.
                                        queueList.remove(objMap);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                } finally {
                    // Runs on every exit, including the early return and a swallowed exception, so
                    // runToken is false whenever the lock is released.
                    runToken = false;
                }
            }
        }
    }
    public static boolean isQueueEmpty(Context context) {
        // The context is not used. The answer depends only on the static list, which still holds
        // entries whose requests are in flight.
        boolean isEmpty = true;
        if (!queueList.isEmpty())
            isEmpty = false;

        return isEmpty;
    }

    /**
     * 清除所有的缓存
     */
    public static void removeAllQueue(Context context) {
        // Replaces the list instead of clearing it. Entries already sent go with the old list, and
        // their callbacks find no match but still decrement the counter.
        queueList = new CopyOnWriteArrayList<Map<String, String>>();
    }

    public static void setLimit(int limit) {
        // Values above 6 are capped, e.g. setLimit(10) stores 6, while setLimit(4) keeps 4.
        MessageQueue.LIMIT_CONCURRENT = limit;
        if (limit > 6)
            MessageQueue.LIMIT_CONCURRENT = 6;
    }

    public static void setPeriodTime(int time) {
        // Values below 500 are raised, e.g. setPeriodTime(200) stores 500.
        MessageQueue.PERIOD_TIME = Long.valueOf(time);
        if (PERIOD_TIME < 500L)
            MessageQueue.PERIOD_TIME = 500L;
    }
    class MyHandler extends Handler {
        /**
         * Without a Looper argument this binds to the constructing thread's Looper. The queue
         * itself uses only the Looper form.
         */
        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on messageQueueThread, so handleData and every load call happen on that thread.
            if (msg.what == handleDataWhat) {
                if (mSwitchQueue) {
                    handleData();
                }
                // Reschedules only while queueList has entries, whether or not the switch is on.
                // Once the list is empty the loop ends, and only the constructor starts it again.
                if (!isQueueEmpty(mContext)) {
                    sendEmptyMessageDelayed(handleDataWhat, PERIOD_TIME);
                }
            }
        }
    }

}
