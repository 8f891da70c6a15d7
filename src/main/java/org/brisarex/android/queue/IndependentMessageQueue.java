/*
 * Runs a polling loop that drains request rows stored in a database table. Every PERIOD_TIME
 * milliseconds, when mSwitchQueue is on and no request is outstanding, it reads up to
 * LIMIT_CONCURRENT rows into the shared MessageCache and hands each row to HttpRequest.load. The
 * success and other-message callbacks delete the finished row by uuid, decrement the static
 * in-flight counter mQueueLength, and broadcast the request fields and result locally under the
 * request's action. A new batch is read only when that counter is zero. addToQueue only writes
 * rows to the database.
 */
package org.brisarex.android.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brisarex.android.db.DBAdapter;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.http.HttpRequest;
import org.brisarex.android.util.DBUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

/**
 * 有单独数据库表的异步消息队列
 */
@SuppressLint("HandlerLeak")
public class IndependentMessageQueue {
    private static final String TAG = LogUtil.makeLogTag(IndependentMessageQueue.class);
    //-------- 消息缓存 --------
    private static final MessageCache<Map<String,String>> mMessageCaches = new MessageCache<Map<String,String>>();
    //-------- 消息缓存 --------
    private static int mQueueLength = 0;
    /**
     * Public, static and shared by every instance. While it is false the loop keeps running but
     * skips handleData, so nothing is sent until a caller sets it true.
     */
    public static boolean mSwitchQueue = false;
    private HttpRequest dataHandler;

    /**
     * Also the number of rows read per poll. setLimit caps it at 6.
     */
    private static int LIMIT_CONCURRENT = 3;//最大同时并发数
    /**
     * Read each time pollRunnable reposts itself, so a setPeriodTime call takes effect from the
     * next cycle.
     */
    private static Long PERIOD_TIME = 1000L;

    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * runLock and runToken belong to each instance, while mQueueLength and the cache are static,
     * so they guard re-entry only within one queue object.
     */
    private Object runLock = new Object();
    private boolean runToken = false;//是否正在执行，防止重复进入
    /**
     * Holds the batch last read. handleMessage uses its size as the number of cache reads.
     */
    private List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
    private Map<String,String> objMap = null;
    public IndependentMessageQueue(Context context, final HttpRequest dataHandler) {
        this.mContext = context.getApplicationContext();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        this.dataHandler = dataHandler;

        // Both listeners run the same completion steps. The other-message path sends data as
        // status, and the string path sends "200".
        dataHandler.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String action, String data, HttpParams params) throws Exception {
                Log.i(TAG, "setOnOtherMessageListener data = " + data + ", params = " + params);
                //从数据库删除请求完毕的项
                String sql = "delete from tf_data_cache where uuid ='" + String.valueOf(params.uuid).replace("'", "''") + "'";
                DBUtil.execSQL(mContext, sql);
                // The counter is shared by every instance, so it is guarded by the class lock.
                // When it returns to zero, the next poll may read a new batch.
                synchronized (IndependentMessageQueue.class) {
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
                Log.i(TAG, "setOnGetStringListener data = " + data + ", params = " + params);
                //从数据库删除请求完毕的项
                String sql = "delete from tf_data_cache where uuid ='" + String.valueOf(params.uuid).replace("'", "''") + "'";
                DBUtil.execSQL(mContext, sql);
                synchronized (IndependentMessageQueue.class) {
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

        //开启循环工作
        mHandler.post(pollRunnable);
    }

    /**
     * Reposts itself after every run whether or not the switch is on. Nothing in this class
     * removes the callback.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSwitchQueue) {
                handleData();
            }
            mHandler.postDelayed(this, PERIOD_TIME);
        }
    };

    /**
     * 添加到缓存队列
     * @param context 上下文
     * @param uuid 该元祖的唯一标识
     * @param action 广播的标示
     * @param requestType 请求类型
     * @param method 请求方法的标识，用来区分请求
     * @param wsid 调用请求方法的id
     * @param encryptMode 数据加密模式
     * @param mapOrList 请求数据json串
     */
    public static void addToQueue(Context context, String uuid, String action, String requestType, String method, String wsid, String encryptMode, String mapOrList) {
        // Only stores the row. A later poll picks it up once the counter is back to zero.
        DBUtil.pushQueue(context, uuid, action, requestType, method, wsid, encryptMode, mapOrList);
    }
    private void handleData() {
        //防止重复访问数据库
        if (!runToken && mQueueLength == 0) {

            synchronized (runLock) {
                try {
                    if (runToken || mQueueLength != 0) {
                        return;
                    } else {
                        runToken = true;
                    }

                    // 若缓存为空，读取数据库
                    if (!mMessageCaches.hasCache()) {
                        // The last two arguments carry the createtime column and LIMIT_CONCURRENT
                        // as a string. mList is replaced, so the handler's loop count follows this
                        // batch.
                        mList = DBUtil.getForMapList(mContext, DBAdapter.TABLE_DATA_CACHE, new String[]{"uuid", "action", "request_type", "method", "wsid", "encrypt_mode", "maporlist"}, null, null, "createtime", String.valueOf(LIMIT_CONCURRENT));

                        if (mList != null && mList.size() != 0) {
                            Log.i(TAG, "缓存为空，写入缓存中");
                            // 写数据库至缓存
                            mMessageCaches.putMessages(mList);
                            // 发送消息处理 缓存中的消息
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // finally runs on every exit, including the early return above and a swallowed
                    // exception, so the next poll can try again.
                    runToken = false;
                }
            }
        }
    }
    // 是否队列为空
    public static boolean isQueueEmpty(Context context) {
        int count = DBUtil.getForCount(context, DBAdapter.TABLE_DATA_CACHE, null, null);

        if (count <= 0) {
            return true;
        }
        return false;
    }
    public static void setLimit(int limit)
    {
        // Values above 6 are capped, e.g. setLimit(10) stores 6. Zero or negative values are kept
        // as given.
        IndependentMessageQueue.LIMIT_CONCURRENT = limit;
        if(limit > 6)IndependentMessageQueue.LIMIT_CONCURRENT = 6;
    }
    public static void setPeriodTime(int time){
        // Values below 500 are raised, e.g. setPeriodTime(200) stores 500.
        IndependentMessageQueue.PERIOD_TIME = Long.valueOf(time);
        if(PERIOD_TIME < 500L)IndependentMessageQueue.PERIOD_TIME = 500L;
    }
    // 处理类
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //处理读取缓存任务
            if (msg.what == 0) {
                // Runs once per row of the batch. Each nextMessage call advances the cache index,
                // and a null from a drained cache is skipped.
                for (int i = 0; i < mList.size(); i++) {
                    objMap = mMessageCaches.nextMessage();
                    if(objMap != null)
                    {
                        Log.i(TAG, "缓存非空，读取中");
                        synchronized (IndependentMessageQueue.class) {
                            // Counted before load, so a callback reached during load decrements a
                            // value that already includes this request.
                            mQueueLength++;
                        }
                        try {
                            dataHandler.load(mContext, objMap.get("uuid"), objMap.get("action"), objMap.get("request_type"), objMap.get("method"), objMap.get("wsid"), objMap.get("encrypt_mode"), JSONUtil.toMap(objMap.get("maporlist")));
                        } catch (Exception e) {
                            // 无法发送的行（如数据无法转换）：计数减回并从数据库删除，不阻塞后续批次
                            synchronized (IndependentMessageQueue.class) {
                                mQueueLength--;
                            }
                            // Without this delete, the failing row would be read again at the head
                            // of the next batch on every poll.
                            new DBAdapter(mContext).open().delete(DBAdapter.TABLE_DATA_CACHE, "uuid=?", new String[]{objMap.get("uuid")});
                        }
                    }
                }
            }
        }
    };

}
