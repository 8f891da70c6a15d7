/*
 * Shows twenty daily-life pictures as a row of thumbnails above one large picture, with two
 * buttons that play a Chinese or an English audio clip for the selected picture. The four resource
 * arrays are parallel, so one position picks the thumbnail, the full image and both clips; they
 * must keep equal length and matching order. Thumbnails are built once, on the first window focus
 * change, because their size comes from the gallery's measured height. A thumbnail tap resizes the
 * thumbnails, records the index, loads the full image from the cache or through BitmapLoadTask,
 * and prepares both MediaPlayers so the buttons can start playback at once.
 */
package com.xy.android.earlychildhood.activity.phase1.module;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

import java.io.File;

import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.MemoryCache;

public class ImageSwitcherDaily extends BaseActivity {
	

	private final String logTag = LogUtil.makeLogTag(ImageSwitcherDaily.class);
	
	private LinearLayout galleryLayout = null;
	/**
	 * The thumbnail currently drawn at full gallery height; createThumbnail sets it to position 0
	 * and each tap swaps it, so the previous one can be shrunk back.
	 */
	private ImageView selectedThumb = null;
	
	private LinearLayout chineseLayout = null;					// 添加点击中文播放语音功能
	private LinearLayout englishLayout = null;					// 添加点击英语播放语音功能
	
	private RelativeLayout progressLayout = null;
	private ImageView switcherView = null;
	
	private MemoryCache memoryCache = null;
	
	private MediaPlayer chineseAudioPlayer = null;				// 中文音频播放
	private MediaPlayer englishAudioPlayer = null;				// 英语音频播放
	
	private Bitmap currentBitmap = null;
	
	/**
	 * Index into all four parallel arrays; it stays 0 until a tap, so the first build shows and
	 * prepares the first entry.
	 */
	private int selectedIndex = 0;
	
	// 定义缩略图ID
	private Integer[] thumbResIds = {
			R.drawable.daily_thumb_1,
			R.drawable.daily_thumb_2,
			R.drawable.daily_thumb_3,
			R.drawable.daily_thumb_4,
			R.drawable.daily_thumb_5,
			R.drawable.daily_thumb_6,
			R.drawable.daily_thumb_7,
			R.drawable.daily_thumb_8,
			R.drawable.daily_thumb_9,
			R.drawable.daily_thumb_10,
			R.drawable.daily_thumb_11,
			R.drawable.daily_thumb_12,
			R.drawable.daily_thumb_13,
			R.drawable.daily_thumb_14,
			R.drawable.daily_thumb_15,
			R.drawable.daily_thumb_16,
			R.drawable.daily_thumb_17,
			R.drawable.daily_thumb_18,
			R.drawable.daily_thumb_19,
			R.drawable.daily_thumb_20,
	};
	
	// 定义图片列表
	private Integer[] imageResIds = {
			R.drawable.daily_1,
			R.drawable.daily_2,
			R.drawable.daily_3,
			R.drawable.daily_4,
			R.drawable.daily_5,
			R.drawable.daily_6,
			R.drawable.daily_7,
			R.drawable.daily_8,
			R.drawable.daily_9,
			R.drawable.daily_10,
			R.drawable.daily_11,
			R.drawable.daily_12,
			R.drawable.daily_13,
			R.drawable.daily_14,
			R.drawable.daily_15,
			R.drawable.daily_16,
			R.drawable.daily_17,
			R.drawable.daily_18,
			R.drawable.daily_19,
			R.drawable.daily_20,
	};
	
	// 中文语音列表
	private Integer[] chineseAudioResIds = {
			R.raw.daily_v1cn,
			R.raw.daily_v2cn,
			R.raw.daily_v3cn,
			R.raw.daily_v4cn,
			R.raw.daily_v5cn,
			R.raw.daily_v6cn,
			R.raw.daily_v7cn,
			R.raw.daily_v8cn,
			R.raw.daily_v9cn,
			R.raw.daily_v10cn,
			R.raw.daily_v11cn,
			R.raw.daily_v12cn,
			R.raw.daily_v13cn,
			R.raw.daily_v14cn,
			R.raw.daily_v15cn,
			R.raw.daily_v16cn,
			R.raw.daily_v17cn,
			R.raw.daily_v18cn,
			R.raw.daily_v19cn,
			R.raw.daily_v20cn,
	};
	
	// 英文语音列表
	private Integer[] englishAudioResIds = {
			R.raw.daily_v1en,
			R.raw.daily_v2en,
			R.raw.daily_v3en,
			R.raw.daily_v4en,
			R.raw.daily_v5en,
			R.raw.daily_v6en,
			R.raw.daily_v7en,
			R.raw.daily_v8en,
			R.raw.daily_v9en,
			R.raw.daily_v10en,
			R.raw.daily_v11en,
			R.raw.daily_v12en,
			R.raw.daily_v13en,
			R.raw.daily_v14en,
			R.raw.daily_v15en,
			R.raw.daily_v16en,
			R.raw.daily_v17en,
			R.raw.daily_v18en,
			R.raw.daily_v19en,
			R.raw.daily_v20en,
	};
	
	/**
	 * Decodes one drawable off the UI thread at the target view's current size, stores it in the
	 * cache under the resource id as a string, then on the UI thread shows it and hides the
	 * progress overlay that loadImage made visible.
	 */
	class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
		
		private ImageView targetView = null;
		
		public BitmapLoadTask(ImageView targetView) {

			this.targetView = targetView;
		}

		@Override
		protected Bitmap doInBackground(Integer... resIds) {

			Bitmap bitmap = decodeSampledBitmap(getResources(), resIds[0], targetView.getWidth(), targetView.getHeight());
			// onDestroy sets memoryCache to null, so a task still running after that skips
			// caching. The field is read once, as onDestroy may run meanwhile.
			MemoryCache cache = memoryCache;
			if (cache != null) {
				
				cache.addBitmapToMemoryCache(String.valueOf(resIds[0]), bitmap);
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {

			super.onPostExecute(bitmap);
			
			targetView.setImageBitmap(bitmap);
			
			progressLayout.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Picks the divisor from the shorter side: for a 1600x1200 image and an 800x400 view, height
	 * 1200 exceeds 400 and width is greater, so the result is round(1200/400) = 3. It returns 1
	 * when both sides already fit; BitmapFactory treats any value at or below 1 as 1. A requested
	 * size of 0 makes the float division infinite and Math.round return Integer.MAX_VALUE.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) { 

		final int height = options.outHeight;  
	    final int width = options.outWidth;  
	    
	    int inSampleSize = 1;  
	    if (height > reqHeight || width > reqWidth) {  
    	
		    if (width > height) {  
		    	
		        inSampleSize = Math.round((float)height / reqHeight);  
		    } else {  
		    	
		        inSampleSize = Math.round((float)width / reqWidth);  
		    }  
	    }  
	    
	    return inSampleSize;  
	}

	/**
	 * Decodes twice: the first pass, with inJustDecodeBounds set, only fills outWidth and
	 * outHeight without allocating pixels; the second decodes at the reduced sample size.
	 */
	public static Bitmap decodeSampledBitmap(Resources res, int resId,  int reqWidth, int reqHeight) { 
	    
		final BitmapFactory.Options options = new BitmapFactory.Options();  
	    options.inJustDecodeBounds = true;  
	    BitmapFactory.decodeResource(res, resId, options);  
	    
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);  
	    
	    options.inJustDecodeBounds = false;  
	    return BitmapFactory.decodeResource(res, resId, options); 
	}
	
	/**
	 * Creates the player on first use, then stops and resets it, because setDataSource is only
	 * accepted on a reset player. The synchronous prepare lets the button's start play at once;
	 * any exception is printed and leaves the player unprepared.
	 */
	private void prepareChineseAudio(int position) {
		
		if (chineseAudioPlayer == null) {
			
			chineseAudioPlayer = new MediaPlayer();
		}
		
		try {
			
			if (chineseAudioPlayer.isPlaying()) chineseAudioPlayer.stop();
			chineseAudioPlayer.reset();
			
			// Builds an android.resource URI from the package name and the raw resource id;
			// File.separator gives the "/" between them.
			Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + chineseAudioResIds[position]);
			
			chineseAudioPlayer.setDataSource(this, uri);
			chineseAudioPlayer.prepare();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as prepareChineseAudio, using the English array at the same position.
	 */
	private void prepareEnglishAudio(int position) {
		
		if (englishAudioPlayer == null) {
			
			englishAudioPlayer = new MediaPlayer();
		}
		
		try {
			
			if (englishAudioPlayer.isPlaying()) englishAudioPlayer.stop();
			englishAudioPlayer.reset();
			
			Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + englishAudioResIds[position]);
			
			englishAudioPlayer.setDataSource(this, uri);
			englishAudioPlayer.prepare();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	private void showImage(int position) {
		
		// 加载图片
		loadImage(imageResIds[position], switcherView);	
	}
	
	/**
	 * Position 0 gets a square the full gallery height and becomes selectedThumb; every other
	 * thumbnail is 50 px smaller with 25 px side and 50 px vertical margins. For a 200 px gallery:
	 * 200x200 for the first, 150x150 for the rest.
	 */
	private View createThumbnail(final int position) {
		
		ImageView thumbView = new ImageView(getApplicationContext());
		
		int layoutHeight = galleryLayout.getHeight();
		
		LinearLayout.LayoutParams params = null;
		
		if (position == 0) {
			
			selectedThumb = thumbView;
			
			params = new LinearLayout.LayoutParams(layoutHeight, layoutHeight, 1.0f);
		} else {
			
			params = new LinearLayout.LayoutParams(layoutHeight - 50, layoutHeight - 50, 1.0f);
			params.setMargins(25, 50, 25, 50);
		}
		
		thumbView.setLayoutParams(params);
		thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The thumbnail is set as the background, so the scale type above does not apply to it.
		thumbView.setBackgroundResource(thumbResIds[position]);
		
		thumbView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				ImageView thumbView = (ImageView)view;
				// Height is read again at tap time, so the sizes follow the gallery's current
				// layout.
				int layoutHeight = galleryLayout.getHeight();
				
				// Set Selected State
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutHeight - 50, layoutHeight - 50, 1.0f);
				params.setMargins(25, 50, 25, 50);
				// The old selection is shrunk before selectedThumb is replaced; tapping the
				// selected thumbnail shrinks it and then enlarges it again.
				selectedThumb.setLayoutParams(params);
				
				selectedThumb = thumbView;
				
				thumbView.setLayoutParams(new LinearLayout.LayoutParams(layoutHeight, layoutHeight, 1.0f));
				
				selectedIndex = position;
				
				// Simple Switch Display
				showImage(position);
				
				prepareChineseAudio(position);
				prepareEnglishAudio(position);
			}
		});
		
		return thumbView;
	}
	
	/**
	 * The cache key is the resource id as a string, the same key BitmapLoadTask stores under, so a
	 * second visit to a picture skips decoding and the progress overlay.
	 */
	private void loadImage(int resId, ImageView imageView) {
		
		// 从内存中获取缓存
		Bitmap cachedBitmap = memoryCache.getBitmapFromMemCache(String.valueOf(resId));
		if (cachedBitmap != null) {
			
			// 更换图片
			imageView.setImageBitmap(cachedBitmap);
		} else {
			
			progressLayout.setVisibility(View.VISIBLE);
			
			// Each cache miss starts its own task; the overlay stays visible until a task
			// finishes.
			new BitmapLoadTask(imageView).execute(resId);
		}
	}

	@Override
	protected void initViews() {
		
		galleryLayout = findViewById(R.id.hsvGallery);
		
		chineseLayout = findViewById(R.id.llyt_chinese);
		englishLayout = findViewById(R.id.llyt_english);
		
		switcherView = findViewById(R.id.switcher);
		progressLayout = findViewById(R.id.rlyt_progress);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_switcher);
		
		// 初始化控件
		initViews();
		
		initData();
		
		initLayout();
	}
	
	/**
	 * Stops and releases both players and drops the cache reference, so a load task still running
	 * afterwards skips caching.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Chinese Audio
		if (chineseAudioPlayer != null) {
				
			try { 
				
				if (chineseAudioPlayer.isPlaying()) {
					
					chineseAudioPlayer.stop();
				}
				chineseAudioPlayer.release();
				chineseAudioPlayer = null;
			} catch (Exception e) {
				
				chineseAudioPlayer.stop();
				chineseAudioPlayer.release();
				chineseAudioPlayer = null;
			}
		}
		
		// English Audio
		if (englishAudioPlayer != null) {
				
			try { 
				
				if (englishAudioPlayer.isPlaying()) {
					
					englishAudioPlayer.stop();
				}
				englishAudioPlayer.release();
				englishAudioPlayer = null;
			} catch (Exception e) {
				
				englishAudioPlayer.stop();
				englishAudioPlayer.release();
				englishAudioPlayer = null;
			}
		}
		
		// Recycle current bitmap
		if (currentBitmap != null && !currentBitmap.isRecycled()) {	    	
	    	
	    		currentBitmap.recycle();
	    		currentBitmap = null;
	    	}
		
		memoryCache = null;
		
		System.gc();
	}

	@Override
	protected void initData() {

        memoryCache = new MemoryCache();  
	}
	
	/**
	 * Runs on every focus gain or loss; the child-count check limits the build to the first call,
	 * when the gallery already has a measured height.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);
		
		// Create Gallery Thumbnail
		if (galleryLayout.getChildCount() == 0) {
		
			for (int index = 0; index < thumbResIds.length; index++) {
				
				galleryLayout.addView(createThumbnail(index));
			}
			
			// Display Image (with the first build only: a later focus change keeps a playing clip)
			showImage(selectedIndex);
			
			// prepare playing chinese audio
			prepareChineseAudio(selectedIndex);
			// prepare playing english audio
			prepareEnglishAudio(selectedIndex);
		}
	}

	/**
	 * Each button starts its prepared clip only if it is not already playing, so repeated taps do
	 * not restart it. Before the first focus change the players are still null; the exception is
	 * caught and printed, so the tap has no effect.
	 */
	@Override
	protected void initLayout() {
		
		chineseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				try {
					
					if (chineseAudioPlayer.isPlaying() == false) {

						chineseAudioPlayer.start();	// 播放
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		});
		
		englishLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				try {
					
					if (englishAudioPlayer.isPlaying() == false) {
						
						englishAudioPlayer.start();		// 播放
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		
		
	}
}
