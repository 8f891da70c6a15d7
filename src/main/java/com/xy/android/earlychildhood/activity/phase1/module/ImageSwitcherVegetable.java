/*
 * Shows a gallery of 34 vegetable pictures: a horizontal strip of thumbnails, a large image of the
 * selected one, and two buttons that play a Chinese or an English clip for it. The four resource
 * arrays are parallel, so one index picks the thumbnail, full image and both clips. The strip is
 * built on the first window focus, once the gallery has a height. A thumbnail click enlarges it,
 * shrinks the previous one, shows the full image from the memory cache or a background decode, and
 * prepares both players.
 */
package com.xy.android.earlychildhood.activity.phase1.module;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 蔬菜宝宝画廊播放界面
 * 
 */
public class ImageSwitcherVegetable extends BaseActivity {
	private final String logTag = LogUtil.makeLogTag(ImageSwitcherVegetable.class);

	/**
	 * Container that receives the thumbnail views; its measured height sets every thumbnail's
	 * size.
	 */
	private LinearLayout gallery;

	private ImageView switcherImage;

	private LinearLayout chineseLayout, englishLayout;

	private RelativeLayout progressLayout;

	/**
	 * Thumbnail currently drawn at full gallery height; set to the first thumbnail when the strip
	 * is built, then swapped on each click.
	 */
	private ImageView selectedView = null;

	private MemoryCache memoryCache;

	private Bitmap currentBitmap = null;

	/**
	 * Index into all four resource arrays of the item on screen; starts at 0 and is used when the
	 * strip is first built.
	 */
	private int selectedIndex = 0;

	/**
	 * Each is created lazily by its prepare method and kept prepared for the selected item, so a
	 * button tap can start it at once.
	 */
	private MediaPlayer chinesePlayer, englishPlayer;

	/**
	 * Its length decides how many thumbnails are built; entry i belongs to imageIds[i],
	 * chineseAudioIds[i] and englishAudioIds[i].
	 */
	private Integer[] thumbnailIds = { R.drawable.vegetable_thumb_1, R.drawable.vegetable_thumb_2,
			R.drawable.vegetable_thumb_3, R.drawable.vegetable_thumb_4, R.drawable.vegetable_thumb_5,
			R.drawable.vegetable_thumb_6, R.drawable.vegetable_thumb_7, R.drawable.vegetable_thumb_8,
			R.drawable.vegetable_thumb_9, R.drawable.vegetable_thumb_10, R.drawable.vegetable_thumb_11,
			R.drawable.vegetable_thumb_12, R.drawable.vegetable_thumb_13, R.drawable.vegetable_thumb_14,
			R.drawable.vegetable_thumb_15, R.drawable.vegetable_thumb_16, R.drawable.vegetable_thumb_17,
			R.drawable.vegetable_thumb_18, R.drawable.vegetable_thumb_19, R.drawable.vegetable_thumb_20,
			R.drawable.vegetable_thumb_21, R.drawable.vegetable_thumb_22, R.drawable.vegetable_thumb_23,
			R.drawable.vegetable_thumb_24, R.drawable.vegetable_thumb_25, R.drawable.vegetable_thumb_26,
			R.drawable.vegetable_thumb_27, R.drawable.vegetable_thumb_28, R.drawable.vegetable_thumb_29,
			R.drawable.vegetable_thumb_30, R.drawable.vegetable_thumb_31, R.drawable.vegetable_thumb_32,
			R.drawable.vegetable_thumb_33, R.drawable.vegetable_thumb_34 };

	/**
	 * Full-size images; each resource id also serves, as a decimal string, as its memory cache
	 * key.
	 */
	private Integer[] imageIds = { R.drawable.vegetable_1, R.drawable.vegetable_2, R.drawable.vegetable_3, R.drawable.vegetable_4,
			R.drawable.vegetable_5, R.drawable.vegetable_6, R.drawable.vegetable_7, R.drawable.vegetable_8, R.drawable.vegetable_9,
			R.drawable.vegetable_10, R.drawable.vegetable_11, R.drawable.vegetable_12, R.drawable.vegetable_13, R.drawable.vegetable_14,
			R.drawable.vegetable_15, R.drawable.vegetable_16, R.drawable.vegetable_17, R.drawable.vegetable_18, R.drawable.vegetable_19,
			R.drawable.vegetable_20, R.drawable.vegetable_21, R.drawable.vegetable_22, R.drawable.vegetable_23, R.drawable.vegetable_24,
			R.drawable.vegetable_25, R.drawable.vegetable_26, R.drawable.vegetable_27, R.drawable.vegetable_28, R.drawable.vegetable_29,
			R.drawable.vegetable_30, R.drawable.vegetable_31, R.drawable.vegetable_32, R.drawable.vegetable_33, R.drawable.vegetable_34 };

	private Integer[] chineseAudioIds = { R.raw.vegetable_v1cn, R.raw.vegetable_v2cn, R.raw.vegetable_v3cn, R.raw.vegetable_v4cn,
			R.raw.vegetable_v5cn, R.raw.vegetable_v6cn, R.raw.vegetable_v7cn, R.raw.vegetable_v8cn, R.raw.vegetable_v9cn,
			R.raw.vegetable_v10cn, R.raw.vegetable_v11cn, R.raw.vegetable_v12cn, R.raw.vegetable_v13cn, R.raw.vegetable_v14cn,
			R.raw.vegetable_v15cn, R.raw.vegetable_v16cn, R.raw.vegetable_v17cn, R.raw.vegetable_v18cn, R.raw.vegetable_v19cn,
			R.raw.vegetable_v20cn, R.raw.vegetable_v21cn, R.raw.vegetable_v22cn, R.raw.vegetable_v23cn, R.raw.vegetable_v24cn,
			R.raw.vegetable_v25cn, R.raw.vegetable_v26cn, R.raw.vegetable_v27cn, R.raw.vegetable_v28cn, R.raw.vegetable_v29cn,
			R.raw.vegetable_v30cn, R.raw.vegetable_v31cn, R.raw.vegetable_v32cn, R.raw.vegetable_v33cn, R.raw.vegetable_v34cn };

	private Integer[] englishAudioIds = { R.raw.vegetable_v1en, R.raw.vegetable_v2en, R.raw.vegetable_v3en, R.raw.vegetable_v4en,
			R.raw.vegetable_v5en, R.raw.vegetable_v6en, R.raw.vegetable_v7en, R.raw.vegetable_v8en, R.raw.vegetable_v9en,
			R.raw.vegetable_v10en, R.raw.vegetable_v11en, R.raw.vegetable_v12en, R.raw.vegetable_v13en, R.raw.vegetable_v14en,
			R.raw.vegetable_v15en, R.raw.vegetable_v16en, R.raw.vegetable_v17en, R.raw.vegetable_v18en, R.raw.vegetable_v19en,
			R.raw.vegetable_v20en, R.raw.vegetable_v21en, R.raw.vegetable_v22en, R.raw.vegetable_v23en, R.raw.vegetable_v24en,
			R.raw.vegetable_v25en, R.raw.vegetable_v26en, R.raw.vegetable_v27en, R.raw.vegetable_v28en, R.raw.vegetable_v29en,
			R.raw.vegetable_v30en, R.raw.vegetable_v31en, R.raw.vegetable_v32en, R.raw.vegetable_v33en, R.raw.vegetable_v34en };

	/**
	 * 计算Bitmap缩放具体值
	 * 
	 * @param options
	 *            参数
	 * @param reqWidth
	 *            请求缩放宽度
	 * @param reqHeight
	 *            请求缩放高度
	 * @return 缩放比例
	 */
	private static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		// 原图片的高宽
		final int height = options.outHeight;
		final int width = options.outWidth;
		// A value of 1 means no subsampling, and it is kept when the image fits within both
		// requested bounds.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				// Landscape case scales by height, e.g. a 1200x800 image for a 400x400 view gives
				// round(800/400) = 2, a 600x400 decode.
				inSampleSize = Math.round((float) height / reqHeight);
			} else {
				// Portrait or square case scales by width, e.g. 600x900 for 300x300 gives
				// round(600/300) = 2.
				inSampleSize = Math.round((float) width / reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * 将图片按照某个比例进行缩放
	 * 
	 * @param res
	 *            解析对象
	 * @param resId
	 *            资源文件ID
	 * @param reqWidth
	 *            保存图片的ImageView宽度
	 * @param reqHeight
	 *            保存图片的ImageView高度
	 */
	public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置为true，不占用内存，只是读取图片尺寸和格式类型
		options.inJustDecodeBounds = true;
		// This first pass fills only outWidth and outHeight, which calculateInSampleSize reads,
		// and returns no bitmap.
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		// 设置为false，尺寸大小会根据options.inSampleSize的比例进行缩放
		// （如果等于2，则压缩成原来的1/2），这样做是为了防止OOM
		options.inJustDecodeBounds = false;
		// Second pass reuses the same options object, so the computed inSampleSize applies to the
		// real decode.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 初始化播放器，准备播放内容
	 * 
	 * @param index
	 *            音频文件索引
	 */
	private void prepareChineseAudio(int index) {
		// Created once and reused across selections instead of allocating a player per item.
		if (chinesePlayer == null) {
			chinesePlayer = new MediaPlayer();
		}
		try {
			if (chinesePlayer.isPlaying()) chinesePlayer.stop();
			// reset returns the player to the idle state, which setDataSource needs before a new
			// clip can be set.
			chinesePlayer.reset();
			Uri uri = Uri
					.parse("android.resource://" + getPackageName() + File.separator + chineseAudioIds[index]);
			chinesePlayer.setDataSource(this, uri);
			// Synchronous prepare, so the clip is ready before a button can start it; on failure
			// the stack trace is printed and the player stays unprepared.
			chinesePlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化播放器，准备播放内容
	 * 
	 * @param index
	 *            音频文件索引
	 */
	private void prepareEnglishAudio(int index) {
		// Same sequence as prepareChineseAudio, using the English player and clip array.
		if (englishPlayer == null) {
			englishPlayer = new MediaPlayer();
		}
		try {
			if (englishPlayer.isPlaying()) englishPlayer.stop();
			englishPlayer.reset();
			Uri uri = Uri
					.parse("android.resource://" + getPackageName() + File.separator + englishAudioIds[index]);
			englishPlayer.setDataSource(this, uri);
			englishPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示指定图片
	 * 
	 * @param index
	 *            图片索引
	 */
	private void showImage(int index) {
		// The same resource id is used for decoding and as the cache key.
		loadBitmap(imageIds[index], switcherImage);
	}

	/**
	 * 创建缩略图
	 * 
	 * @param position
	 *            图片位置
	 * @return 图片布局视图
	 */
	private View createThumbnail(final int position) {
		ImageView imageView = new ImageView(getApplicationContext());

		LayoutParams params;
		int galleryHeight;

		// Reads the laid-out height, which is why the strip is built from onWindowFocusChanged
		// rather than onCreate.
		galleryHeight = gallery.getHeight();
		// The first thumbnail starts selected at full height; the others are 50 px smaller with 25
		// px side and 50 px top and bottom margins, e.g. a 300 px gallery gives 300x300 versus
		// 250x250.
		if (position == 0) {
			selectedView = imageView;
			params = new LayoutParams(galleryHeight, galleryHeight, 1);
		} else {
			params = new LayoutParams(galleryHeight - 50, galleryHeight - 50, 1);
			params.setMargins(25, 50, 25, 50);
		}
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		imageView.setBackgroundResource(thumbnailIds[position]);

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView thumbnailView = (ImageView) v;
				int galleryHeight = gallery.getHeight();
				LayoutParams params = new LayoutParams(galleryHeight - 50, galleryHeight - 50, 1);
				params.setMargins(25, 50, 25, 50);

				// Shrinks the previous selection before enlarging the new one; clicking the
				// selected thumbnail again shrinks and re-enlarges the same view.
				selectedView.setLayoutParams(params);
				selectedView = thumbnailView;
				thumbnailView.setLayoutParams(new LayoutParams(galleryHeight, galleryHeight, 1));

				// Remembered as the item now shown.
				selectedIndex = position;

				showImage(position);

				// Preparing stops any clip still playing for the previous item, so old audio does
				// not run over the new picture.
				prepareChineseAudio(position);
				prepareEnglishAudio(position);
			}
		});
		return imageView;
	}

	/**
	 * 加载图片显示
	 * 
	 * @param resId
	 *            资源文件ID
	 * @param imageView
	 *            显示控件
	 */
	private void loadBitmap(int resId, ImageView imageView) {
		// Same key format that BitmapLoadTask uses when it stores the decoded bitmap.
		final String imageKey = String.valueOf(resId);

		final Bitmap bitmap = memoryCache.getBitmapFromMemCache(imageKey);
		// A cache hit is shown synchronously, without the progress overlay.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// 显示进度条
			progressLayout.setVisibility(View.VISIBLE);
			// On a miss the progress overlay is shown and the decode runs off the main thread;
			// onPostExecute hides the overlay again.
			new BitmapLoadTask(imageView).execute(resId);
		}
	}

	@Override
	protected void initViews() {
		// Views come from the image_switcher layout and must be found before initLayout attaches
		// listeners to them.
		gallery = findViewById(R.id.hsvGallery);
		chineseLayout = findViewById(R.id.llyt_chinese);
		englishLayout = findViewById(R.id.llyt_english);
		switcherImage = this.findViewById(R.id.switcher);
		progressLayout = findViewById(R.id.rlyt_progress);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_switcher);

		// Order matters: views first, then the cache that loadBitmap needs, then listeners on the
		// found views.
		initViews();
		initData();
		initLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each player is stopped if playing and released, and its field cleared so no call reaches
		// a released player.
		try {
			if (chinesePlayer != null) {
				if (chinesePlayer.isPlaying()) chinesePlayer.stop();
				chinesePlayer.release();
				chinesePlayer = null;
			}
		} catch (Exception e) {
			chinesePlayer.stop();
			chinesePlayer.release();
			chinesePlayer = null;
		}

		try {
			if (englishPlayer != null) {
				if (englishPlayer.isPlaying()) englishPlayer.stop();
				englishPlayer.release();
				englishPlayer = null;
			}
		} catch (Exception e) {
			englishPlayer.stop();
			englishPlayer.release();
			englishPlayer = null;
		}

		// 释放图片所占用内存空间
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		// Dropping the cache makes any BitmapLoadTask still decoding skip the cache store.
		memoryCache = null;
		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A child count of zero holds only before the first build, so the strip is created once
		// however often focus changes.
		if (gallery.getChildCount() == 0) {
			for (int i = 0; i < thumbnailIds.length; i++) {
				gallery.addView(createThumbnail(i));
			}

			// Only with the first build, so a later focus change keeps the current image and
			// lets a playing clip go on.
			showImage(selectedIndex);

			prepareChineseAudio(selectedIndex);
			prepareEnglishAudio(selectedIndex);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initData() {
		memoryCache = new MemoryCache();
	}

	@Override
	protected void initLayout() {
		// Starts only when not already playing, so repeated taps do not restart the clip; a tap
		// before the players exist throws, and the exception is caught and printed.
		chineseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!chinesePlayer.isPlaying()) {
						chinesePlayer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Same start logic as the Chinese button, for the English player.
		englishLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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

	/**
	 * 加载图片异步操作
	 * 
	 */
	class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * Target view whose current size bounds the decode and which receives the result.
		 */
		private ImageView imageView = null;

		public BitmapLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Decodes to the target view's current width and height through the two-pass
			// subsampling above.
			Bitmap bitmap = decodeSampledBitmap(getResources(), params[0], imageView.getWidth(),
					imageView.getHeight());
			// onDestroy sets memoryCache to null, and this task may still be running when that
			// happens, so the field is read once.
			MemoryCache cache = memoryCache;
			if (cache != null) {
				cache.addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Runs on the main thread, so the view and overlay can be touched here; with several
			// tasks in flight, the first to finish hides the overlay.
			imageView.setImageBitmap(bitmap);

			// 隐藏进度条
			progressLayout.setVisibility(View.GONE);
		}
	}
}
