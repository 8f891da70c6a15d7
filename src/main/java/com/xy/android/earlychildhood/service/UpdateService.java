/*
 * Downloads an APK from the URL passed in the start intent and reports progress and the result in
 * the notification bar. onStartCommand works out the target file from the last path segment of the
 * URL, posts an initial notification and starts DownloadTask on a plain thread. DownloadTask
 * prepares the file, calls downloadFile, and sends a success or failure message to UpdateHandler,
 * which runs on a HandlerThread. The handler replaces the notification and stops the service. The
 * notification, its pending intent and the manager are fields that onStartCommand sets and that
 * both threads later read and change.
 */
package com.xy.android.earlychildhood.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.activity.UpdateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.brisarex.android.util.FileUtil;

/**
 * 更新apk服务
 */
@SuppressLint("NewApi")
public class UpdateService extends Service {
	private HandlerThread workerThread;
	private UpdateHandler handler = null;
	// 消息
	private static final int MSG_DOWNLOAD_OK = 0;
	private static final int MSG_DOWNLOAD_FAILED = 1;
	// 下载状态
	private int downloadState = 0;
	// 通知栏跳转Intent
	private Intent openIntent = null;
	private String downloadUrl = "";
	// 下载文件地址和路径
	private File apkDir = null;
	private File apkFile = null;
	// 通知管理器
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent contentIntent = null;
	// 临时下载文件
	private File tempFile = null;
	// 进度条 view
	private RemoteViews notificationView = null;
	private Context context = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// quit discards any messages still queued, so a result that arrives after destruction is
		// never shown.
		if (workerThread != null && workerThread.isAlive()) {
			workerThread.quit();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		// 再次启动时沿用已有的子线程
		if (workerThread == null) {
			workerThread = new HandlerThread("updateService_thread");
			// 通过线程启动这个子线程
			workerThread.start();
			// 获取助手对象
			handler = new UpdateHandler(workerThread.getLooper());
		}

		// When the intent is null, which happens if the system restarts the service, nothing is
		// downloaded.
		if (intent != null) {
			notificationView = new RemoteViews(getPackageName(), R.layout.update);
			downloadUrl = intent.getStringExtra("url");
			String sdPath = FileUtil.getSDPath();
			/**
			 * 判断SDCard是否存在（是否已经挂载）
			 */
			if (!("".equals(sdPath))) {
				apkDir = new File(sdPath, File.separator + "Android" + File.separator + "data" + File.separator + getPackageName() + File.separator + "apk"
						+ File.separator);
				// The file name is the text after the last '/', so a URL ending in "/app.apk"
				// gives "app.apk".
				apkFile = new File(apkDir + File.separator + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
			} else {
				apkDir = new File(File.separator + "data" + File.separator + "data" + File.separator
						+ getPackageName() + File.separator + "apk" + File.separator);
				apkFile = new File(apkDir + File.separator + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
			}

			// 获取通知管理器
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			/**
			 * 用于弹出的activty
			 */
			openIntent = new Intent(this, UpdateActivity.class);
			openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Request code 0 together with FLAG_CANCEL_CURRENT replaces any earlier pending intent
			// for this activity.
			contentIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// 构建通知对象
			notification = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentTitle(getString(R.string.label_update_text) + getString(R.string.label_ellipsis))
					.setContentText("0%")
					.setContentIntent(contentIntent)
					.build();
			// Every notification here uses id 0, so each one replaces the last.
			notificationManager.notify(0, notification);
			new Thread(new DownloadTask()).start();
        }
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * 线程任务类,实现下载功能
	 */
	class DownloadTask implements Runnable {
		/**
		 * The message is obtained when the task is constructed on the thread running
		 * onStartCommand, and it is sent exactly once from run.
		 */
		Message message = handler.obtainMessage();

		@Override
		public void run() {
			message.what = MSG_DOWNLOAD_OK;
			try {
				if (!apkDir.exists()) {
					/**
					 * 如果文件夹不存在建立文件夹
					 */
					apkDir.mkdirs();
				}
				Runtime runtime = Runtime.getRuntime();
				try {
					// waitFor blocks until chmod ends. 755 on the directory and 644 on the file
					// make the APK readable by other processes.
					runtime.exec("chmod 755 " + apkDir).waitFor();
				} catch (IOException e) {
					System.err.println(e.getMessage());
				}

				if (!apkFile.exists()) {
					/**
					 * 如果文件不存在则创建文件
					 */
					apkFile.createNewFile();
				}
				try {
					runtime.exec("chmod 644 " + apkFile).waitFor();
				} catch (IOException e) {
					System.err.println(e.getMessage());
				}

				// 下载文件
				if (downloadFile(downloadUrl, apkFile) > 0) {
					handler.sendMessage(message);
				} else {
					// 空文件视为下载失败
					message.what = MSG_DOWNLOAD_FAILED;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = MSG_DOWNLOAD_FAILED;
				handler.sendMessage(message);
			}
		}
	}

	/*
	 * 消息处理类
	 */
	class UpdateHandler extends Handler {
		public UpdateHandler() {
		}

		public UpdateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载完成
			case MSG_DOWNLOAD_OK:
				// This code runs on the HandlerThread. The success notification opens the intent
				// that FileUtil builds for the downloaded file.
				Intent intent = FileUtil.getIntentType(UpdateService.this, apkFile);
				contentIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
				notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
						.setContentTitle(getString(R.string.app_name) + getString(R.string.label_update_text))
						.setContentText(getString(R.string.label_download_succ)).setContentIntent(contentIntent).build();
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				// FLAG_AUTO_CANCEL removes the notification once it is tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(0, notification);
				// 停止服务
				stopSelf();
				break;
			// 下载失败
			case MSG_DOWNLOAD_FAILED:
				// The failure notification keeps the UpdateActivity pending intent set in
				// onStartCommand.
				notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(getString(R.string.app_name))
						.setContentText(getString(R.string.label_download_fail)).setContentIntent(contentIntent).build();
				// 通知管理器管理通知，第一个参数是通知的唯一标识码，如果相同则会覆盖原有的通知。
				notificationManager.notify(0, notification);
				// 停止服务
				stopSelf();
				break;
			// Only the two message codes above are ever sent, so this case just stops the service.
			default:
				// 停止服务
				stopSelf();
				break;
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and only runs through startService.
		return null;
	}

	/**
	 * 下载文件到指定位置，并在通知栏显示下载进度
	 * @return 已下载的字节数
	 */
	public long downloadFile(String url, File file) throws Exception {
		long totalCount = 0L;// 计数
		HttpURLConnection conn = null;
		InputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 设置浏览器标示
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			// 设置连接超时
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 60 * 1000);

			// getContentLength is -1 when the length is unknown. The size > 0 check below then
			// skips progress updates and avoids dividing by zero.
			int size = conn.getContentLength();
			int status = conn.getResponseCode();
			// Only a 404 is rejected here; for other error codes getInputStream throws an
			// IOException.
			if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}

			inStream = conn.getInputStream();
			outStream = new FileOutputStream(file, false);// 文件不存在会自动创建
			byte[] bytes = new byte[1024 * 1];
			int readCount;

			int percentThreshold = 0;
			while ((readCount = inStream.read(bytes)) > 0) {
				outStream.write(bytes, 0, readCount);
				totalCount += readCount;
				// 长度未知时不显示进度
				if (size > 0 && (percentThreshold == 0 || (int) (totalCount * 100 / size) > percentThreshold)) {
					percentThreshold++;
					int percent = (int) (totalCount * 100 / size);
					notificationView.setProgressBar(R.id.pbDownload, 100, percent, false);
					notificationView.setTextViewText(R.id.tvProcess, getString(R.string.label_downloading) + getString(R.string.app_name) + percent
							+ "%");
					// The already-built notification is changed in place and posted again under id
					// 0.
					notification.contentView = notificationView;
					notification.contentIntent = contentIntent;
					notificationManager.notify(0, notification);
				}
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (inStream != null) {
				inStream.close();
			}
			if (outStream != null) {
				outStream.close();
			}
		}
		return totalCount;
	}

}
