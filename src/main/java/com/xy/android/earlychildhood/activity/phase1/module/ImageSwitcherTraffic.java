/*
 * Shows a gallery of 20 thumbnails with a large image and two audio clips, one Chinese and one
 * English, for the selected item. onCreate finds the views, creates the bitmap cache and attaches
 * the play listeners. The gallery is built on the first window focus change, because thumbnail
 * sizes come from the measured gallery height. Clicking a thumbnail enlarges it, loads its full
 * image through the cache or a background decode, and re-prepares both players. Tapping a language
 * layout starts its player. onDestroy releases both players and drops the cache.
 */
package com.xy.android.earlychildhood.activity.phase1.module;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

import java.io.File;

import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.MemoryCache;

public class ImageSwitcherTraffic extends BaseActivity{

	private final String logTag = LogUtil.makeLogTag(ImageSwitcherTraffic.class);
	
	/**
	 * Created in initData and nulled in onDestroy; keyed by the drawable id as a string, both here
	 * and in ImageLoadTask.
	 */
	private MemoryCache memoryCache;
	/**
	 * The thumbnail currently drawn at full gallery height; set to index 0's view when the gallery
	 * is built and swapped on each click.
	 */
	private ImageView selectedThumb = null;
	private Bitmap currentBitmap = null;
	/**
	 * Stays 0 until a thumbnail is clicked, so the first build shows item 0.
	 */
	private int selectedIndex = 0;
	
	private LinearLayout galleryLayout, chineseLayout, englishLayout;
	private ImageView switcherImage;
	private RelativeLayout progressLayout;
	/**
	 * The four id arrays are parallel: one index picks the thumbnail, full image, Chinese clip and
	 * English clip. The gallery loop runs over thumbnailIds.length, so the other arrays must be at
	 * least that long.
	 */
	private Integer[] thumbnailIds = {R.drawable.traffic_thumb_1, R.drawable.traffic_thumb_2,
									  R.drawable.traffic_thumb_3, R.drawable.traffic_thumb_4,
									  R.drawable.traffic_thumb_5, R.drawable.traffic_thumb_6,
									  R.drawable.traffic_thumb_7, R.drawable.traffic_thumb_8,
									  R.drawable.traffic_thumb_9, R.drawable.traffic_thumb_10,
									  R.drawable.traffic_thumb_11, R.drawable.traffic_thumb_12,
									  R.drawable.traffic_thumb_13, R.drawable.traffic_thumb_14,
									  R.drawable.traffic_thumb_15, R.drawable.traffic_thumb_16,
									  R.drawable.traffic_thumb_17, R.drawable.traffic_thumb_18,
									  R.drawable.traffic_thumb_19, R.drawable.traffic_thumb_20};
	
	private Integer[] imageIds = {R.drawable.traffic_1, R.drawable.traffic_2,
			                      R.drawable.traffic_3, R.drawable.traffic_4,
			                      R.drawable.traffic_5, R.drawable.traffic_6,
			                      R.drawable.traffic_7, R.drawable.traffic_8,
			                      R.drawable.traffic_9, R.drawable.traffic_10,
			                      R.drawable.traffic_11, R.drawable.traffic_12,
			                      R.drawable.traffic_13, R.drawable.traffic_14,
			                      R.drawable.traffic_15, R.drawable.traffic_16,
			                      R.drawable.traffic_17, R.drawable.traffic_18,
			                      R.drawable.traffic_19, R.drawable.traffic_20};
	
	private Integer[] chineseAudioIds = {R.raw.traffic_v1cn, R.raw.traffic_v2cn, R.raw.traffic_v3cn, R.raw.traffic_v4cn, R.raw.traffic_v5cn,
								         R.raw.traffic_v6cn, R.raw.traffic_v7cn, R.raw.traffic_v8cn, R.raw.traffic_v9cn, R.raw.traffic_v10cn,
								         R.raw.traffic_v11cn, R.raw.traffic_v12cn, R.raw.traffic_v13cn, R.raw.traffic_v14cn, R.raw.traffic_v15cn,
								         R.raw.traffic_v16cn, R.raw.traffic_v17cn, R.raw.traffic_v18cn, R.raw.traffic_v19cn, R.raw.traffic_v20cn};
	
	private Integer[] englishAudioIds = {R.raw.traffic_v1en, R.raw.traffic_v2en, R.raw.traffic_v3en, R.raw.traffic_v4en, R.raw.traffic_v5en,
								         R.raw.traffic_v6en, R.raw.traffic_v7en, R.raw.traffic_v8en, R.raw.traffic_v9en, R.raw.traffic_v10en,
								         R.raw.traffic_v11en, R.raw.traffic_v12en, R.raw.traffic_v13en, R.raw.traffic_v14en, R.raw.traffic_v15en,
								         R.raw.traffic_v16en, R.raw.traffic_v17en, R.raw.traffic_v18en, R.raw.traffic_v19en, R.raw.traffic_v20en};
	
	/**
	 * Created lazily by the prepare methods, so both stay null until the gallery is first built.
	 */
	private MediaPlayer chinesePlayer, englishPlayer;
	
	/**
	 * Divides the shorter side by its requested size. For a 2000x1200 image with a request of
	 * 800x600, width is greater, so 1200/600 rounds to 2. An image already within both bounds
	 * keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if(height > reqHeight || width > reqWidth) {
		    if(width > height)
			    inSampleSize = Math.round((float) height / reqHeight);
		    else
			    inSampleSize = Math.round((float) width / reqWidth);
		}
		return inSampleSize;
	}
	
	/**
	 * The first decode only fills outWidth and outHeight; the second decode returns a bitmap
	 * downscaled by the computed sample size.
	 */
	public static Bitmap decodeSampledBitmap(Resources resources, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, resId, options);
	}
	
	/**
	 * Stops and resets the player, then loads the clip for index and prepares it synchronously, so
	 * a later start() plays at once. Any failure is printed and leaves the player without a
	 * prepared clip.
	 */
	private void prepareChineseAudio(int index) {
		if (null == chinesePlayer) {
			chinesePlayer = new MediaPlayer();
		}
		
		try {
			if (chinesePlayer.isPlaying()) chinesePlayer.stop();
			chinesePlayer.reset();
			Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + File.separator + chineseAudioIds[index]);
			chinesePlayer.setDataSource(this, uri);
			chinesePlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as prepareChineseAudio, using englishAudioIds and englishPlayer.
	 */
	private void prepareEnglishAudio(int index) {
		if (null == englishPlayer) {
			englishPlayer = new MediaPlayer();
		}
		
		try {
			if (englishPlayer.isPlaying()) englishPlayer.stop();
			englishPlayer.reset();
			Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + File.separator + englishAudioIds[index]);
			englishPlayer.setDataSource(this, uri);
			englishPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showSwitcherImage(int index) {
		loadBitmap(imageIds[index], switcherImage);
	}
	
	private View createThumbnail(final int index) {
		final ImageView smallImage = new ImageView(getApplicationContext());
		LayoutParams params;
		
		// Zero before layout, which is why thumbnails are created only from onWindowFocusChanged.
		// With a height of 200, index 0 gets 200x200 and the others 150x150 with 25/50 margins.
		int layoutHeight = galleryLayout.getHeight();
		
		if (0 == index) {
			selectedThumb = smallImage;
			params = new LayoutParams(layoutHeight, layoutHeight, 1.0f);
		} else {
			params = new LayoutParams(layoutHeight - 50, layoutHeight - 50, 1.0f);
			params.setMargins(25, 50, 25, 50);
		}
		
		smallImage.setLayoutParams(params);
		smallImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		smallImage.setBackgroundResource(thumbnailIds[index]);
		smallImage.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				// shrink the previously selected thumbnail and enlarge the clicked one
				ImageView clickedThumb = (ImageView) view;
				int layoutHeight = galleryLayout.getHeight();
				LayoutParams params = new LayoutParams(layoutHeight - 50, layoutHeight - 50, 1.0f);
				params.setMargins(25, 50, 25, 50);
				// If the selected thumbnail is clicked again, it is shrunk here and enlarged again
				// two lines later.
				selectedThumb.setLayoutParams(params);
				selectedThumb = clickedThumb;
				clickedThumb.setLayoutParams(new LayoutParams(layoutHeight, layoutHeight, 1.0f));
				// Remembered as the item now shown.
				selectedIndex = index;
				
				showSwitcherImage(index);
			    prepareChineseAudio(index);
			    prepareEnglishAudio(index);
			}
		});
		
		return smallImage;
	}
	
	/**
	 * A cache hit sets the image immediately. A miss shows the progress overlay and decodes off
	 * the main thread.
	 */
	private void loadBitmap(int resId, ImageView imageView) {
		final String imageKey = String.valueOf(resId);
		final Bitmap bitmap = memoryCache.getBitmapFromMemCache(imageKey);
		
		if (null != bitmap) {
			imageView.setImageBitmap(bitmap);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
			new ImageLoadTask(imageView).execute(resId);
		}
	}
	
	@Override
	protected void initViews() {
		galleryLayout = findViewById(R.id.hsvGallery);
		chineseLayout = findViewById(R.id.llyt_chinese);
		englishLayout = findViewById(R.id.llyt_english);
		switcherImage = findViewById(R.id.switcher);
		progressLayout = findViewById(R.id.rlyt_progress);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_switcher);
		
		// initViews must run first, because initLayout attaches listeners to the layouts it looks
		// up.
		initViews();
		initData();
		initLayout();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			if (null != chinesePlayer) {
				if (chinesePlayer.isPlaying()) {
					chinesePlayer.stop();
				}
				chinesePlayer.release();
				chinesePlayer = null;
			}
		} catch (Exception e) {
			chinesePlayer.stop();
			chinesePlayer.release();
			chinesePlayer = null;
		}
		
		try {
			if (null != englishPlayer) {
				if (englishPlayer.isPlaying()) {
					englishPlayer.stop();
				}
				englishPlayer.release();
				englishPlayer = null;
			}
		} catch (Exception e) {
			englishPlayer.stop();
			englishPlayer.release();
			englishPlayer = null;
		}
		
		if (null != currentBitmap && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		
		// ImageLoadTask reads this field into a local before use, so a decode finishing after
		// destroy skips caching.
		memoryCache = null;
		System.gc();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// The child count is zero only before the first build.
		if (0 == galleryLayout.getChildCount()) {
			for (int i = 0; i < thumbnailIds.length; i++) {
			    galleryLayout.addView(createThumbnail(i));
			}
			
			// Only with the first build, so a later focus change keeps the image and lets a
			// playing clip go on.
			showSwitcherImage(selectedIndex);
			prepareChineseAudio(selectedIndex);
			prepareEnglishAudio(selectedIndex);
		}
	}
	
	@Override
	protected void initData() {
		memoryCache = new MemoryCache();
	}

	@Override
	protected void initLayout() {
		// start() runs only when the clip is not already playing, so repeated taps do not restart
		// it. An exception, including a player not yet created, is printed and the tap ignored.
		chineseLayout.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				try {
					if (!chinesePlayer.isPlaying()) {
						chinesePlayer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		englishLayout.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				try {
					if (!englishPlayer.isPlaying()) {
						englishPlayer.start();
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
	
	/**
	 * Decodes one full image sized to its target view, caches it and shows it on the main thread.
	 */
	class ImageLoadTask extends AsyncTask<Integer , Void, Bitmap>{

		private ImageView target = null;
		
		public ImageLoadTask(ImageView target) {
			this.target = target;
		}
		
		@Override
		protected Bitmap doInBackground(Integer... params) {
			// The target's current width and height are the requested size, so the view must
			// already be laid out.
			final Bitmap bitmap = decodeSampledBitmap(getResources(), params[0], target.getWidth(), target.getHeight());
			// Read once: onDestroy may null the field meanwhile.
			MemoryCache cache = memoryCache;
			if (null != cache)
			    cache.addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			target.setImageBitmap(result);
			// Hides the overlay that loadBitmap showed on the cache miss.
			progressLayout.setVisibility(View.GONE);
		}
	}
}
