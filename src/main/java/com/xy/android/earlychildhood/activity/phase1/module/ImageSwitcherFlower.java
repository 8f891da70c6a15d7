/*
 * Runs a flower picture browser: a horizontal strip of thumbnails, one large image view, and two
 * tappable areas that play a Chinese or English narration clip for the chosen flower. The four
 * Integer arrays are parallel, so one index picks the thumbnail, the full image and both clips.
 * onCreate finds the views, creates the memory cache and wires the two audio taps, but the
 * thumbnails are built only on the first window focus change, once the gallery has a measured
 * height. Tapping a thumbnail enlarges it, loads its image from the cache or a background decode,
 * and prepares both players for that index.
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

import java.io.File;

import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.MemoryCache;

public class ImageSwitcherFlower extends BaseActivity {

	private final String logTag = LogUtil.makeLogTag(ImageSwitcherFlower.class);

	private ImageView switcher;
	private LinearLayout gallery;
	private LinearLayout chineseLayout;
	private LinearLayout englishLayout;
	private RelativeLayout progressLayout;
	private MemoryCache cache;

	/**
	 * The thumbnail currently drawn at full gallery height. It is set to the first thumbnail when
	 * the strip is built and replaced on each tap.
	 */
	private ImageView selectedView = null;

	private Bitmap currentBitmap = null;

	/**
	 * Index into the parallel arrays. It stays 0 until a thumbnail is tapped and is the index
	 * loaded on first focus.
	 */
	private int selectedIndex = 0;

	private MediaPlayer chineseAudioPlayer;
	private MediaPlayer englishAudioPlayer;

	/**
	 * All four arrays must keep the same length and order, because thumbnails.length sets how many
	 * thumbnails are built and each index is also used to read the other three arrays.
	 */
	private Integer[] thumbnails = { R.drawable.flower_thumb_1,
			R.drawable.flower_thumb_2, R.drawable.flower_thumb_3,
			R.drawable.flower_thumb_4, R.drawable.flower_thumb_5,
			R.drawable.flower_thumb_6, R.drawable.flower_thumb_7,
			R.drawable.flower_thumb_8, R.drawable.flower_thumb_9,
			R.drawable.flower_thumb_10, R.drawable.flower_thumb_11,
			R.drawable.flower_thumb_12, R.drawable.flower_thumb_13,
			R.drawable.flower_thumb_14, R.drawable.flower_thumb_15,
			R.drawable.flower_thumb_16, R.drawable.flower_thumb_17,
			R.drawable.flower_thumb_18, R.drawable.flower_thumb_19,
			R.drawable.flower_thumb_20 };

	private Integer[] flowerImages = { R.drawable.flower_1, R.drawable.flower_2,
			R.drawable.flower_3, R.drawable.flower_4, R.drawable.flower_5,
			R.drawable.flower_6, R.drawable.flower_7, R.drawable.flower_8,
			R.drawable.flower_9, R.drawable.flower_10, R.drawable.flower_11,
			R.drawable.flower_12, R.drawable.flower_13, R.drawable.flower_14,
			R.drawable.flower_15, R.drawable.flower_16, R.drawable.flower_17,
			R.drawable.flower_18, R.drawable.flower_19, R.drawable.flower_20 };

	private Integer[] chineseAudio = { R.raw.flower_v1cn, R.raw.flower_v2cn,
			R.raw.flower_v3cn, R.raw.flower_v4cn, R.raw.flower_v5cn,
			R.raw.flower_v6cn, R.raw.flower_v7cn, R.raw.flower_v8cn,
			R.raw.flower_v9cn, R.raw.flower_v10cn, R.raw.flower_v11cn,
			R.raw.flower_v12cn, R.raw.flower_v13cn, R.raw.flower_v14cn,
			R.raw.flower_v15cn, R.raw.flower_v16cn, R.raw.flower_v17cn,
			R.raw.flower_v18cn, R.raw.flower_v19cn, R.raw.flower_v20cn };

	private Integer[] englishAudio = { R.raw.flower_v1en, R.raw.flower_v2en,
			R.raw.flower_v3en, R.raw.flower_v4en, R.raw.flower_v5en,
			R.raw.flower_v6en, R.raw.flower_v7en, R.raw.flower_v8en,
			R.raw.flower_v9en, R.raw.flower_v10en, R.raw.flower_v11en,
			R.raw.flower_v12en, R.raw.flower_v13en, R.raw.flower_v14en,
			R.raw.flower_v15en, R.raw.flower_v16en, R.raw.flower_v17en,
			R.raw.flower_v18en, R.raw.flower_v19en, R.raw.flower_v20en };

	/**
	 * Compares the side that is shorter in the source with the requested size on that side. For
	 * example, a 1600x800 source with a 400x400 request is wider than tall, so it gives
	 * round(800/400) = 2. A 600x1200 source with a 300x300 request gives round(600/300) = 2. A
	 * source no larger than the request on either side stays at 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / reqHeight);
			}
			else {
				inSampleSize = Math.round((float) width / reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * The first pass sets inJustDecodeBounds, so it only fills outWidth and outHeight without
	 * allocating pixels. The second pass decodes the pixels reduced by the computed inSampleSize.
	 */
	public static Bitmap decodeSampledBitmap(Resources res, int id, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, id, options);
	}

	/**
	 * Reuses one player. reset returns it to idle so a new data source can be set, and the
	 * synchronous prepare leaves the clip ready for the tap handler to start. Any failure is
	 * printed and swallowed, which leaves the player unprepared, so a later start throws inside
	 * the tap handler's own catch.
	 */
	private void prepareChineseAudio(int index) {

		if (chineseAudioPlayer == null) {
			chineseAudioPlayer = new MediaPlayer();
		}
		try {
			if (chineseAudioPlayer.isPlaying()) chineseAudioPlayer.stop();
			chineseAudioPlayer.reset();
			Uri uri = Uri.parse("android.resource://" + getPackageName()
					+ File.separator + chineseAudio[index]);
			chineseAudioPlayer.setDataSource(this, uri);
			chineseAudioPlayer.prepare();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as the Chinese player, but for the englishAudio array.
	 */
	private void prepareEnglishAudio(int index) {
		if (englishAudioPlayer == null) {
			englishAudioPlayer = new MediaPlayer();
		}
		try {
			if (englishAudioPlayer.isPlaying()) englishAudioPlayer.stop();
			englishAudioPlayer.reset();
			Uri uri = Uri.parse("android.resource://" + getPackageName()
					+ File.separator + englishAudio[index]);
			englishAudioPlayer.setDataSource(this, uri);
			englishAudioPlayer.prepare();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadFlowerImage(int position) {
		bindBitmap(flowerImages[position], switcher);
	}

	/**
	 * Sizes depend on the gallery's current height, so this must run after layout. Thumbnail 0
	 * starts as the selected one and gets a square as tall as the gallery.
	 */
	private View createThumbnail(final int position) {
		ImageView imageView = new ImageView(getApplicationContext());
		int height = gallery.getHeight();
		LayoutParams params = null;
		if (position == 0) {
			selectedView = imageView;
			params = new LayoutParams(height, height, 1.0f);
		}
		else {
			// Unselected thumbnails are 50 px smaller on each side, with 25 px side margins and 50
			// px top and bottom margins. A gallery 300 px high gives 250x250 here against 300x300
			// for the selection.
			params = new LayoutParams(height - 50, height - 50, 1.0f);
			params.setMargins(25, 50, 25, 50);
		}
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		imageView.setBackgroundResource(thumbnails[position]);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shrinks the previous selection before enlarging the tapped one, so tapping the
				// current thumbnail shrinks it and then enlarges it again.
				ImageView clicked = (ImageView) v;
				int height = gallery.getHeight();
				LayoutParams params = new LayoutParams(height - 50, height - 50, 1.0f);
				params.setMargins(25, 50, 25, 50);
				selectedView.setLayoutParams(params);
				selectedView = clicked;
				clicked.setLayoutParams(new LayoutParams(height, height, 1.0f));
				selectedIndex = position;
				loadFlowerImage(position);
				prepareChineseAudio(position);
				prepareEnglishAudio(position);
			}
		});
		return imageView;
	}

	/**
	 * The key is the resource id as a string, the same key BitmapLoadTask stores under. A cache
	 * hit is shown at once. On a miss, the progress overlay stays visible until onPostExecute
	 * hides it.
	 */
	private void bindBitmap(int imageId, ImageView imageView) {
		String imageKey = String.valueOf(imageId);
		Bitmap bitmap = cache.getBitmapFromMemCache(imageKey);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		else {
			progressLayout.setVisibility(View.VISIBLE);
			new BitmapLoadTask(imageView).execute(imageId);
		}
	}

	/**
	 * Caches and loads the actual image in to memory and on to the view.
	 */
	class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * View that receives the decoded bitmap. Its width and height also set the decode size.
		 */
		private ImageView target = null;

		/**
		 * Constructor
		 * 
		 * @param target: ImageView
		 */
		public BitmapLoadTask(ImageView target) {
			this.target = target;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Decodes at the target view's current size. cache can be null once onDestroy has run,
			// hence the check on a single read of it.
			Bitmap bitmap = decodeSampledBitmap(getResources(), params[0], target.getWidth(), target.getHeight());
			MemoryCache memCache = cache;
			if (memCache != null) {
				memCache.addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Runs on the UI thread after doInBackground, so the view can be touched here.
			target.setImageBitmap(bitmap);
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clicks are handled by listeners set on the individual views instead.
	 */
	@Override
	public void onClick(View v) {}

	@Override
	protected void initViews() {
		gallery = findViewById(R.id.hsvGallery);
		chineseLayout = findViewById(R.id.llyt_chinese);
		englishLayout = findViewById(R.id.llyt_english);
		switcher = findViewById(R.id.switcher);
		progressLayout = findViewById(R.id.rlyt_progress);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_switcher);
		// Order matters: initLayout attaches listeners to views found by initViews, and initData
		// creates the cache that bindBitmap reads.
		initViews();
		initData();
		initLayout();
	}

	@Override
	protected void onDestroy() {
		// Each player is handled in its own try block, so a failure with the Chinese player does
		// not skip releasing the English one.
		super.onDestroy();
		try {
			// The players are stopped if still playing, then released.
			if (chineseAudioPlayer != null) {
				if (chineseAudioPlayer.isPlaying()) chineseAudioPlayer.stop();
				chineseAudioPlayer.release();
				chineseAudioPlayer = null;
			}
		}
		catch (Exception e) {
			chineseAudioPlayer.stop();
			chineseAudioPlayer.release();
			chineseAudioPlayer = null;
		}
		try {
			if (englishAudioPlayer != null) {
				if (englishAudioPlayer.isPlaying()) englishAudioPlayer.stop();
				englishAudioPlayer.release();
				englishAudioPlayer = null;
			}
		}
		catch (Exception e) {
			englishAudioPlayer.stop();
			englishAudioPlayer.release();
			englishAudioPlayer = null;
		}
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		cache = null;
		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Thumbnails are added only once, and the image and both audio tracks are loaded with
		// them, so a later focus change, gained or lost, leaves a playing clip alone.
		if (gallery.getChildCount() == 0) {
			// Children are added in array order, so child i of the gallery shows thumbnail i.
			for (int i = 0; i < thumbnails.length; i++) {
				gallery.addView(createThumbnail(i));
			}
			loadFlowerImage(selectedIndex);
			prepareChineseAudio(selectedIndex);
			prepareEnglishAudio(selectedIndex);
		}
	}

	@Override
	protected void initData() {
		// Created here so it exists before the first focus change calls bindBitmap.
		cache = new MemoryCache();
	}

	@Override
	protected void initLayout() {
		// Starts the prepared clip only when it is not already playing, so repeated taps do not
		// restart it. A tap before the first focus change finds a null player, and the exception
		// is caught and printed.
		chineseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!chineseAudioPlayer.isPlaying()) {
						chineseAudioPlayer.start();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Same behaviour as the Chinese area, applied to the English player.
		englishLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!englishAudioPlayer.isPlaying()) {
						englishAudioPlayer.start();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
