/*
 * Persists outgoing requests in the tf_data_cache table and sends them in small batches through an
 * HttpRequest, broadcasting each outcome inside the app. addToQueue stores a row. The constructor
 * registers five result callbacks on the HttpRequest, sends a first batch if mSwitchQueue is set,
 * and posts drainRunnable on the main looper to repeat every PERIOD_TIME. handleData reads up to
 * LIMIT_CONCURRENT of the oldest rows and loads each one, counting it in the static mQueueLength.
 * Every callback deletes its row by uuid, decrements that count and broadcasts an Intent named by
 * the request's action, and a new batch starts only after the count is back to zero.
 */
package org.brisarex.android.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;
import java.util.Map;

import org.brisarex.android.db.DBAdapter;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.http.HttpRequest;
import org.brisarex.android.util.DBUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

@SuppressLint("HandlerLeak")

public class MessageQueueBySql {
	 private final static String TAG = LogUtil.makeLogTag(MessageQueueBySql.class);
	 /**
	  * Shared by all instances. handleData refills it from the table only when it reports no
	  * pending messages, then takes one message out for each row it read.
	  */
	 private static final MessageCache<Map<String, String>> mMessageCaches = new MessageCache<Map<String, String>>();
	 /**
	  * Counts requests handed to load and not yet answered; it is shared across instances and
	  * changed only inside synchronized(MessageQueueBySql.class). handleData starts no batch
	  * unless it is 0, so with a limit of 3, all 3 callbacks of a batch must arrive before the
	  * next read.
	  */
	 private static int mQueueLength = 0;
	 /**
	  * While false, drainRunnable keeps rescheduling itself as long as rows remain, but handleData
	  * is never called.
	  */
	 public static boolean mSwitchQueue = false;
	 /**
	  * Used as the row limit of each batch query; setLimit caps it at 6.
	  */
	 private static int LIMIT_CONCURRENT = 3;
	 /**
	  * Delay in milliseconds between drain passes; setPeriodTime keeps it at 500 or more.
	  */
	 private static Long PERIOD_TIME = 1000L;
	 private Object runLock = new Object();
	 /**
	  * Set for the length of a handleData pass so that a second caller that got past the unlocked
	  * check returns early. It is cleared in finally even when the pass throws.
	  */
	 private boolean runToken = false;
	 private LocalBroadcastManager mLocalBroadcastManager;
	 private Context mContext;
	 private HttpRequest dataHandler;
	 /**
	  * Holds the message being loaded, kept as a field so that the catch block deletes that same
	  * row's uuid.
	  */
	 private Map<String, String> objMap = null;
	 /**
	  * Bound to the main looper, so drainRunnable, and with it handleData's database reads, runs
	  * on the UI thread.
	  */
	 private Handler mHandler = new Handler(Looper.getMainLooper());
	 /**
	  * Each period, while the flag is set, sends the next batch; it stops once every row was
	  * answered and deleted.
	  */
	 private Runnable drainRunnable = new Runnable() {
		@Override
		public void run() {
			if(mSwitchQueue){
				handleData();
			}
			if(!isQueueEmpty(mContext)){
				mHandler.postDelayed(this, PERIOD_TIME);
			}
		}
	 };
	
	public MessageQueueBySql(Context context, HttpRequest handler){
		// The application context is kept because this object stays referenced by the posted
		// runnable, and holding a caller's Activity would keep that Activity alive too.
		this.mContext = context.getApplicationContext();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		 dataHandler = handler;
		 
		 // Each of the five callbacks ends a request the same way: delete its row, decrement the
		 // in-flight count so the next batch can start, then broadcast an Intent whose action is
		 // the request's own action and whose extras repeat the request fields as JSON. Only
		 // status and datas differ between them.
		 dataHandler.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
				@Override
				public void onOtherMessage(String action, String data, HttpParams params)
						throws Exception {
					 // Single quotes in the uuid are doubled so it stays one SQL string literal;
					 // for example, a uuid a'b becomes 'a''b'.
					 String sql = "delete from tf_data_cache where uuid ='"+ String.valueOf(params.uuid).replace("'", "''")+"'";
					 DBUtil.execSQL(mContext, sql);
					 synchronized (MessageQueueBySql.class) {
						 mQueueLength--;  
					 }
					 Intent it = new Intent(params.action);
					 it.putExtra("method", params.method);
					 it.putExtra("wsid", params.wsid);
					 it.putExtra("encrypt_mode", params.encrypt_mode);
					 it.putExtra("param", JSONUtil.toJson(params.param));
					 it.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
					 it.putExtra("data", JSONUtil.toJson(params.data));
					 it.putExtra("images", JSONUtil.toJson(params.images));
					 // This outcome has no fixed code, so data is sent as both status and datas.
					 it.putExtra("status", data);
					 it.putExtra("datas", data);
					 mLocalBroadcastManager.sendBroadcast(it);
				}
			});
		 
	 
		   // Success path: status is the fixed string "200" and datas carries the raw response
		   // text.
		   dataHandler.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
				@Override
				public void onGetString(String action, String data, HttpParams params) throws Exception {
					 String sql = "delete from tf_data_cache where uuid ='"+ String.valueOf(params.uuid).replace("'", "''")+"'";
					 DBUtil.execSQL(mContext, sql);
					 synchronized (MessageQueueBySql.class) {
						 mQueueLength--;
					 }
					 Intent it = new Intent(params.action);
					 it.putExtra("method", params.method);
					 it.putExtra("wsid", params.wsid);
					 it.putExtra("encrypt_mode", params.encrypt_mode);
					 it.putExtra("param", JSONUtil.toJson(params.param));
					 it.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
					 it.putExtra("data", JSONUtil.toJson(params.data));
					 it.putExtra("images", JSONUtil.toJson(params.images));
					 it.putExtra("status", "200");
					 it.putExtra("datas", data);
					 mLocalBroadcastManager.sendBroadcast(it);
				}
		   });
		   
		   // Timeout path: status "11" with a fixed message in datas, so the response text passed
		   // in is not forwarded.
		   dataHandler.setOnWsConnectTimeoutListener(new HttpHandler.OnWsConnectTimeoutListener() {
			@Override
			public void onWsConnectTimeout(String action, String data,
					HttpParams params) throws Exception {
				 String sql = "delete from tf_data_cache where uuid ='"+ String.valueOf(params.uuid).replace("'", "''")+"'";
				 DBUtil.execSQL(mContext, sql);
				 synchronized (MessageQueueBySql.class) {
					 mQueueLength--;
				 }
				 Intent it = new Intent(params.action);
				 it.putExtra("method", params.method);
				 it.putExtra("wsid", params.wsid);
				 it.putExtra("encrypt_mode", params.encrypt_mode);
				 it.putExtra("param", JSONUtil.toJson(params.param));
				 it.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
				 it.putExtra("data", JSONUtil.toJson(params.data));
				 it.putExtra("images", JSONUtil.toJson(params.images));
				 it.putExtra("status", String.valueOf(11));
				 it.putExtra("datas", "连接超时");
				 mLocalBroadcastManager.sendBroadcast(it);
			}
		   });
		   
		   // Error listener with two callbacks: onWsError reports status "13" and onWsFailure
		   // reports status "14", each with its own fixed message text.
		   dataHandler.setOnWsErrorListener(new HttpHandler.OnWsErrorListener() {
			@Override
			public void onWsError(String action, String data, HttpParams params)
					throws Exception {
				 String sql = "delete from tf_data_cache where uuid ='"+ String.valueOf(params.uuid).replace("'", "''")+"'";
				 DBUtil.execSQL(mContext, sql);
				 synchronized (MessageQueueBySql.class) {
					 mQueueLength--;
				}
				 Intent it = new Intent(params.action);
				 it.putExtra("method", params.method);
				 it.putExtra("wsid", params.wsid);
				 it.putExtra("encrypt_mode", params.encrypt_mode);
				 it.putExtra("param", JSONUtil.toJson(params.param));
				 it.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
				 it.putExtra("data", JSONUtil.toJson(params.data));
				 it.putExtra("images", JSONUtil.toJson(params.images));
				 it.putExtra("status", String.valueOf(13));
				 it.putExtra("datas", "服务异常");
				 mLocalBroadcastManager.sendBroadcast(it);
			}
			
			@Override
			public void onWsFailure(String action, String data, HttpParams params)
					throws Exception {
					 String sql = "delete from tf_data_cache where uuid ='"+ String.valueOf(params.uuid).replace("'", "''")+"'";
					 DBUtil.execSQL(mContext, sql);
					 synchronized (MessageQueueBySql.class) {
						 mQueueLength--;
					 }
					 Intent it = new Intent(params.action);
					 it.putExtra("method", params.method);
					 it.putExtra("wsid", params.wsid);
					 it.putExtra("encrypt_mode", params.encrypt_mode);
					 it.putExtra("param", JSONUtil.toJson(params.param));
					 it.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
					 it.putExtra("data", JSONUtil.toJson(params.data));
					 it.putExtra("images", JSONUtil.toJson(params.images));
					 it.putExtra("status", String.valueOf(14));
					 it.putExtra("datas", "请求失败");
					 mLocalBroadcastManager.sendBroadcast(it);
				 }
		 
		 });
	    
	     // The first batch goes at construction while this flag is set; the rest follow each
	     // period (once the flag is set) until the table is empty.
	     if(mSwitchQueue){
	    	  handleData();
	   	 }
	     mHandler.postDelayed(drainRunnable, PERIOD_TIME);
	 }
	  
	 /**
	  * Only writes the row through DBUtil.pushQueue. Nothing is sent until a later drain pass
	  * picks the row up in createtime order, and maporlist stays text until JSONUtil.toMap
	  * converts it at load time.
	  */
	 public static void addToQueue(Context context, String uuid, String action, 
			 String request_type, String method,String wsid, String encrypt_mode, String maporlist) {
			DBUtil.pushQueue(context, uuid, action, request_type, method, wsid, encrypt_mode, maporlist);  
	 }
	 
	 private void handleData(){
		    // This unlocked check is repeated under runLock below, so a pass made while a batch is
		    // unanswered returns without taking the lock.
		    if(!runToken && mQueueLength == 0){
		    	synchronized (runLock) {
					try {
						if(runToken || mQueueLength != 0 ){
							return;
						}
						runToken = true;
						if(!mMessageCaches.hasCache()){
							// Reads the oldest rows first, ordered by createtime and limited to
							// LIMIT_CONCURRENT. For example, 5 stored rows with a limit of 3 yield
							// the 3 earliest, and the other 2 wait for a later pass.
							List<Map<String,String>> rows = DBUtil.getForMapList(mContext, DBAdapter.TABLE_DATA_CACHE, new String[] {"uuid","action","request_type","method","wsid","encrypt_mode","maporlist"}, null, null, "createtime", String.valueOf(LIMIT_CONCURRENT));
						     if(rows != null && rows.size() != 0){
							    int rowCount=rows.size();
						       Log.i(TAG, "缓存为空，写入缓存中");
							    mMessageCaches.putMessages(rows);
							    for(int i=0;i < rowCount; i++){
								 	 objMap = mMessageCaches.nextMessage();
								 	 if(objMap  != null){ 
								 		Log.i(TAG, "缓存非空，读取中"); 
								 		// Counted before load so the count already includes this
								 		// request when its callback decrements it.
								 		synchronized (MessageQueueBySql.class) {
											 mQueueLength++; 
										 }
								 	    try {
								 	    	dataHandler.load(mContext, objMap.get("uuid"), objMap.get("action"), objMap.get("request_type"), objMap.get("method"), 
							    		   	objMap.get("wsid"), objMap.get("encrypt_mode"), JSONUtil.toMap(objMap.get("maporlist")));
								 	    } catch (Exception e) {
								 	    	// A row that cannot be sent (e.g. its payload fails to convert) is uncounted and
								 	    	// deleted, so it does not hold up later batches.
								 	    	synchronized (MessageQueueBySql.class) {
								 	    		mQueueLength--;
								 	    	}
								 	    	new DBAdapter(mContext).open().delete(DBAdapter.TABLE_DATA_CACHE, "uuid=?", new String[] {objMap.get("uuid")});
								 	    }
								 	 }
							    }
						     }
						}
					} catch (Exception e) {
					}finally{
						runToken = false; 
					}
				}
		   }
	  }
	 
	 /** 
	     * isQueueEmpty:队列是否为空 
	     */  
	    public static boolean isQueueEmpty(Context context) { 
	      // Every stored row counts, whether in flight or waiting, so the drain keeps rescheduling
	      // until callbacks have deleted them all.
	      return DBUtil.getForCount(context, DBAdapter.TABLE_DATA_CACHE, null, null) <= 0;
	    }  
	    
	    
	    public static void setLimit(int limit){
	    	 // For example, setLimit(10) stores 6 and setLimit(4) stores 4; the value takes effect
	    	 // on the next batch query.
	    	 LIMIT_CONCURRENT = limit;
	    	 if(limit > 6){
	    		 LIMIT_CONCURRENT = 6;
	    	 }
	    }	
	    
	    public static void setPeriodTime(int time){
	    	// For example, setPeriodTime(200) stores 500 and setPeriodTime(2000) stores 2000; the
	    	// new delay applies from the next postDelayed.
	    	PERIOD_TIME = (long) time;
	    	if(PERIOD_TIME < 500){
	    		PERIOD_TIME = 500L;
	    	}
	    }


}
