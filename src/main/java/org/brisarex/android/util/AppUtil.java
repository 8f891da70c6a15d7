/*
 * Static helpers around ActivityManager, PackageManager and the activity window, with no shared
 * state besides the log tag. Most query methods fetch a system list, log each entry's pid, uid,
 * names and private dirty memory, and return the list unchanged, while the boolean checks scan a
 * list for a matching name. isForeRunningTask builds on getForeRunningTaskPackage, initSystemBar
 * builds on setTranslucentStatus, and killProcessByName walks the running processes and kills
 * those whose name matches.
 */
package org.brisarex.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public class AppUtil {
	
	public final static String LOGTAG = LogUtil.makeLogTag(AppUtil.class);
	
	/**
	 * Asks for one task, the front-most, and returns its top activity's package. An empty list
	 * makes get(0) throw, and isForeRunningTask turns that into false.
	 */
	public static String getForeRunningTaskPackage(Context context){
		String pack = null;
		Log.d(LOGTAG, "getForeRunningTaskPackage()..." );
	  	   ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE );
	        List<ActivityManager.RunningTaskInfo> rti;
	        rti = activityManager.getRunningTasks(1);//当前最上层的Activity, 如果需要多个就把后面的数字改大.   
	        ComponentName cn = rti.get(0).topActivity;
	        Log.v(LOGTAG, cn.getPackageName());
	        pack = cn.getPackageName();
        return pack;
	}
	
	/**
	 * Returns the system list as given. The loop only logs, making one getProcessMemoryInfo call
	 * per process to read its Dalvik private dirty memory in kB.
	 */
	public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context){
		Log.d(LOGTAG, "getRunningAppProcessInfo()..." );
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> appProcess = activityManager.getRunningAppProcesses();     
        for(int i=0;i<appProcess.size();i++){
             ActivityManager.RunningAppProcessInfo appProcessInfo = appProcess.get(i);
             int pid = appProcessInfo.pid;
             int uid = appProcessInfo.uid;
             String processName = appProcessInfo.processName;
             int memSize = activityManager.getProcessMemoryInfo(new int[]{ pid }) [0].dalvikPrivateDirty;  
             Log.v(LOGTAG, "process name: "+processName+" pid: "+pid + " uid: "+uid+" memory size is -->"+memSize+"kb");
             for(String s: appProcessInfo.pkgList){
                 Log.v(LOGTAG, "package name "+s+" in process id is -->"+pid);
            }
        }
        return appProcess;
	}
	
	/**
	 * Logs each returned service's process, pid, uid and memory, then returns the list unchanged.
	 */
	public static List<ActivityManager.RunningServiceInfo> getRunningServiceInfo(Context context){
		 Log.d(LOGTAG, "getRunningServiceInfo()..." );
		 ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE );
	     List<ActivityManager.RunningServiceInfo> values = activityManager.getRunningServices(30); //最多返回30个运行中的Service   
	     for(int i=0;i<values.size();i++){
	         ActivityManager.RunningServiceInfo serviceInfo = values.get(i);
	         int pid = serviceInfo.pid;
	         int uid = serviceInfo.uid;
	         String processName = serviceInfo.process;
	         String serviceStr = serviceInfo.toString();
	         Log.v(LOGTAG, "serviceStr: "+serviceStr);
	         Log.v(LOGTAG, "The name of the process this service runs in: " + processName+" pid: "+pid + " uid: "+uid+" memory size is -->"+activityManager.getProcessMemoryInfo(new int[]{ pid }) [0].dalvikPrivateDirty+"kb");
	     }
	     
	     return values;
	}
	
	/**
	 * Logs the package of each task's base activity, for up to 30 tasks, and returns the list
	 * unchanged.
	 */
	public static List<ActivityManager.RunningTaskInfo> getRunningTaskInfo(Context context){
		Log.d(LOGTAG, "getRunningTaskInfo()..." );
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(30);
		for(int i=0;i<runningTasks.size();i++){
		     String packageName = runningTasks.get(i).baseActivity.getPackageName();
		     Log.v(LOGTAG, "package name: "+packageName);
		}
		return runningTasks;
	}
	
	/**
	 * Parses the string form of the SDK level; a non-numeric value yields 0 instead of an
	 * exception.
	 */
	public static int getSDKVersionNumber(){ 
		 int sdkVersion;  
		 try { 
			 sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK); 
		 } catch (NumberFormatException e) {             
			 sdkVersion = 0; 
		 } 
		 return sdkVersion; 
	}

	public static long getSystemAvaialbeMemorySize(Context context){
		   Log.d(LOGTAG, "getSystemAvaialbeMemorySize()..." );
		   ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE );
		   //获得MemoryInfo对象   
		   ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();    
		   am.getMemoryInfo(memoryInfo);    
		   // availMem is in bytes, unlike the kB figures logged by the process helpers.
		   long memSize = memoryInfo.availMem;    
		   Log.v(LOGTAG, "getSystemAvaialbeMemorySize()...memory size: "+memSize);
		   return memSize;
	}
	
	/**
	 * Falls back to 1 when the package manager cannot find this app's own package. The error goes
	 * to the project's own Log class, named in full because android.util.Log is imported.
	 */
	public static int getVersionCode(Context ctx) {
		int versionCode = 1;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			org.brisarex.android.util.Log.e(e.getMessage(), e);
		}
		return versionCode;
	}
	
	public static String getVersionName(Context ctx) {
		// Returned as the default when the package lookup fails.
		String versionName = "1.00.00.000";
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			org.brisarex.android.util.Log.e(e.getMessage(), e);
		}
		return versionName;
	}
	
	//check whether an installed application runs in the given process name
	public static boolean hasPackageInstalled(Context context,String processName){
		// GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data, so a
		// match can come from one of them. The scan returns true at the first equal process name.
		List<ApplicationInfo> appInfos = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        String appProcessName = null;
        for (int i = 0; i < appInfos.size(); i++) {
            appProcessName = appInfos.get(i).processName;
            if (processName.equals(appProcessName)) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Scans at most 30 running services and returns true at the first one whose process name
	 * equals the argument, logging the result either way.
	 */
	public static boolean  hasServiceRunsIn(Context context,String processName){
		 ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE );
		 List<ActivityManager.RunningServiceInfo> values = activityManager.getRunningServices(30); //最多返回30个运行中的Service   
	     for(int i=0;i<values.size();i++){
	         ActivityManager.RunningServiceInfo serviceInfo = values.get(i);
	         String currentProcessName = serviceInfo.process;
	         if(processName.equals(currentProcessName)){
	        	 Log.d(LOGTAG, "hasServiceRunsIn()...true..."+processName );
	        	 return true;
	         }
	     }
	     Log.d(LOGTAG, "hasServiceRunsIn()...false..."+processName );
	     return false;
	}
	
	public static void initSystemBar(Activity activity,int resourceId)
    {
		  // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older systems skip it and get
		  // only the tint setup below.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			  setTranslucentStatus(activity,true);
		  }
		  SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		  tintManager.setStatusBarTintEnabled(true);
		  tintManager.setStatusBarTintResource(resourceId);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatus(Activity activity, boolean on) {
		  Window win = activity.getWindow();
		  WindowManager.LayoutParams winParams = win.getAttributes();
		  final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		  // OR sets only this bit and AND with its complement clears only it, leaving the window's
		  // other flags as they were. setAttributes then applies the edited params.
		  if (on) {
		   winParams.flags |= bits;
		  } else {
		   winParams.flags &= ~bits;
		  }
		  win.setAttributes(winParams);
    }
	
	
	 /**detect whether the current package's task is in front
	 */
	public static boolean isForeRunningTask(Context context){
	    	 // Any exception from the lookup, such as an empty task list, leaves the result false.
	    	 boolean result =false;
	    	 try {
	    		 String packageName = context.getPackageName();
	           	 String foreTaskName = getForeRunningTaskPackage(context);	
	           	 if(packageName.equals(foreTaskName)){
	           		 result = true;
	           	 }
			} catch (Exception e) {
			}
	    	 return result;
	}
	
	    
	/**
	 * Returns the number of killProcess calls made, one for each running process whose name equals
	 * targetProcessName, so it is 0 when none match. The loop also logs every process the same way
	 * getRunningAppProcessInfo does.
	 */
	public static int killProcessByName(Context context,String targetProcessName){
		int result = 0;
		Log.d(LOGTAG, "killProcessByName()..." );
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE );
	     List<ActivityManager.RunningAppProcessInfo> appProcess = activityManager.getRunningAppProcesses();     
	     for(int i=0;i<appProcess.size();i++){
	          ActivityManager.RunningAppProcessInfo appProcessInfo = appProcess.get(i);
	          int pid = appProcessInfo.pid;
	          int uid = appProcessInfo.uid;
	          String processName = appProcessInfo.processName;
	          int memSize = activityManager.getProcessMemoryInfo(new int[]{ pid }) [0].dalvikPrivateDirty;  
	          Log.v(LOGTAG, "process name: "+processName+" pid: "+pid + " uid: "+uid+" memory size is -->"+memSize+"kb");
	          for(String s: appProcessInfo.pkgList){
	               Log.v(LOGTAG, "package name "+s+" in process id is -->"+pid);
	          }
	          if(targetProcessName.equals(processName)){
	               Log.v(LOGTAG, "===============killProcess pid-->"+pid);   
	               android.os.Process.killProcess(pid);
	               result++;	
	          }
	     }
	     return result;
	}
}
