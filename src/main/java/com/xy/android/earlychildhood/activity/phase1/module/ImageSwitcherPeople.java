/*
 * Shows a strip of twenty thumbnails, one large image for the selected entry, and two tappable
 * areas that play a Chinese or an English audio clip for that entry. Four parallel arrays hold the
 * resource ids, and one position indexes all of them. The strip is built on the first window-focus
 * event, once the gallery has a height. A tap enlarges the tapped thumbnail, loads the full image
 * from a memory cache or a background decode, and prepares both players without starting them.
 * onDestroy releases both players and drops the cache.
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

/**
 * 第一期模块：图片浏览器-国家人物  
 *
 */
public class ImageSwitcherPeople extends BaseActivity {
	private final String logTag = LogUtil.makeLogTag(ImageSwitcherPeople.class);
	
	private LinearLayout gallery, 
			chineseLayout, 
			englishLayout;
	private RelativeLayout progressLayout;
	private ImageView switcherImage;
	
	/**
	 * The thumbnail currently drawn at full gallery height. A click shrinks it back before
	 * enlarging the tapped view, so it must be set before the first click; createThumbnail sets it
	 * for position 0.
	 */
	private ImageView selectedView = null;
	private Bitmap currentBitmap = null;
	private MediaPlayer chineseAudioPlayer, 
			englishAudioPlayer;
	
	/**
	 * Position shown when the strip is first built. It starts at 0 to match the thumbnail that
	 * createThumbnail enlarges.
	 */
	private int selectedIndex = 0;
	
	/**
	 * All four id arrays must keep the same length and order. Every index i taken from thumbIds is
	 * also used on imageIds, chineseAudioIds and englishAudioIds.
	 */
	private Integer[] thumbIds = {
			R.drawable.people_thumb_1, R.drawable.people_thumb_2,
			R.drawable.people_thumb_3, R.drawable.people_thumb_4,
			R.drawable.people_thumb_5, R.drawable.people_thumb_6,
			R.drawable.people_thumb_7, R.drawable.people_thumb_8,
			R.drawable.people_thumb_9, R.drawable.people_thumb_10,
			R.drawable.people_thumb_11, R.drawable.people_thumb_12,
			R.drawable.people_thumb_13, R.drawable.people_thumb_14,
			R.drawable.people_thumb_15, R.drawable.people_thumb_16,
			R.drawable.people_thumb_17, R.drawable.people_thumb_18,
			R.drawable.people_thumb_19, R.drawable.people_thumb_20
	};
	
	private Integer[] imageIds = {
			R.drawable.people_1, R.drawable.people_2,
			R.drawable.people_3, R.drawable.people_4,
			R.drawable.people_5, R.drawable.people_6,
			R.drawable.people_7, R.drawable.people_8,
			R.drawable.people_9, R.drawable.people_10,
			R.drawable.people_11, R.drawable.people_12,
			R.drawable.people_13, R.drawable.people_14,
			R.drawable.people_15, R.drawable.people_16,
			R.drawable.people_17, R.drawable.people_18,
			R.drawable.people_19, R.drawable.people_20
	};
	
	private Integer[] chineseAudioIds = {
			R.raw.people_v1cn, R.raw.people_v2cn, R.raw.people_v3cn,
			R.raw.people_v4cn, R.raw.people_v5cn, R.raw.people_v6cn,
			R.raw.people_v7cn, R.raw.people_v8cn, R.raw.people_v9cn,
			R.raw.people_v10cn, R.raw.people_v11cn, R.raw.people_v12cn,
			R.raw.people_v13cn, R.raw.people_v14cn, R.raw.people_v15cn,
			R.raw.people_v16cn, R.raw.people_v17cn, R.raw.people_v18cn,
			R.raw.people_v19cn, R.raw.people_v20cn
	};
	
	private Integer[] englishAudioIds = {
			R.raw.people_v1en, R.raw.people_v2en, R.raw.people_v3en,
			R.raw.people_v4en, R.raw.people_v5en, R.raw.people_v6en,
			R.raw.people_v7en, R.raw.people_v8en, R.raw.people_v9en,
			R.raw.people_v10en, R.raw.people_v11en, R.raw.people_v12en,
			R.raw.people_v13en, R.raw.people_v14en, R.raw.people_v15en,
			R.raw.people_v16en, R.raw.people_v17en, R.raw.people_v18en,
			R.raw.people_v19en, R.raw.people_v20en
	};
	
	// 电子图册主界面的缓存机制
	private MemoryCache memoryCache;
	
	/**
	 * 创建图片资源的缩放比例
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // 原始图片项目
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        // Example: with a 2000x1000 image and a 800x600 request, the width is larger, so the
        // factor is round(1000/600) = 2. A zero requested size gives Infinity, which Math.round
        // turns into Integer.MAX_VALUE.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                // The smaller side is divided by its own requested size, and the result can round
                // to 0. BitmapFactory treats any value of 1 or less as 1.
                inSampleSize = Math.round((float) height/ reqHeight);
            } else {
                inSampleSize = Math.round((float) width/ reqWidth);
            }
        }
        
        return inSampleSize;
    }
		
	/**
	 * 获取图片资源
	 * 
	 * @param res
	 * @param resId
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(Resources res, int resId, 
			int reqWidth, int reqHeight) {
        // 仅获取图片资源的项目，不放入内存中
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels, which gives
        // calculateInSampleSize the source size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // 计算图片缩放比例
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 如获取图片资源放到内存中
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels, scaled down by inSampleSize.
        return BitmapFactory.decodeResource(res, resId, options);

	}		
	
	/**
	 * 播放中文音频
	 * 
	 * @param index
	 */
	private void prepareChineseAudio(int index) {
		// One player is created lazily and reused. Stopping it when it is playing, then calling
		// reset, returns it to the idle state, where setDataSource is allowed again.
		if(null == chineseAudioPlayer)
			chineseAudioPlayer = new MediaPlayer();
		
		try {
			if (chineseAudioPlayer.isPlaying()) chineseAudioPlayer.stop();
			chineseAudioPlayer.reset();
			
			Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + chineseAudioIds[index]);
			chineseAudioPlayer.setDataSource(this, uri);
			chineseAudioPlayer.prepare();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// !! 不自动播放语音，点击播放语音的图片才能播放
	}
	
	/**
	 * 播放英文音频
	 * 
	 * @param index
	 */
	private void prepareEnglishAudio(int index) {
		if(null == englishAudioPlayer)
			englishAudioPlayer = new MediaPlayer();
		
		try {
			if (englishAudioPlayer.isPlaying()) englishAudioPlayer.stop();
			englishAudioPlayer.reset();
			
			Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + englishAudioIds[index]);
			englishAudioPlayer.setDataSource(this, uri);
			englishAudioPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// !! 不自动播放语音，点击播放语音的图片才能播放
	}
	
	private void showImage(int index) {
		// 放入缓存加快加载过程
		loadImage(imageIds[index], switcherImage);
	}
	
	private View createThumbnail(final int position) {
		ImageView imageView = new ImageView(getApplicationContext());
		// The height is 0 before layout. That is why onWindowFocusChanged builds the thumbnails
		// and not onCreate.
		int galleryHeight = gallery.getHeight();
		
		LinearLayout.LayoutParams params = null;
		// Example: for a 300 px gallery, position 0 is 300x300 and every other thumbnail is
		// 250x250 with 25 px side margins and 50 px top and bottom margins.
		if(0 == position) {
			selectedView = imageView;
			
			params = new LinearLayout.LayoutParams(galleryHeight, galleryHeight, 1.0f);
		} else {
			params = new LinearLayout.LayoutParams(galleryHeight - 50, galleryHeight - 50, 1.0f);
			params.setMargins(25, 50, 25, 50);
		}
		imageView.setLayoutParams(params);
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setBackgroundResource(thumbIds[position]);
		imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageView imgView = (ImageView) v;
                
                // 更改选中视图大小
                int height = gallery.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                		height - 50, height - 50, 1.0f);
                params.setMargins(25, 50, 25, 50);
                // Tapping the already selected thumbnail shrinks it here and enlarges it again on
                // the next line, so it stays enlarged.
                selectedView.setLayoutParams(params);
                selectedView = imgView;
                imgView.setLayoutParams(new LinearLayout.LayoutParams(height, height, 1.0f));
                
                selectedIndex = position;
                
                // The image and both clips follow the new position. Any clip that is playing is
                // stopped by the prepare calls.
                showImage(position);
                prepareChineseAudio(position);
                prepareEnglishAudio(position);
            }
        });
		return imageView;
	}
	
	private void loadImage(int id, ImageView imageView) {
		// The key is the resource id as a string, the same key BitmapLoadTask writes under.
		Bitmap bitmap = memoryCache.getBitmapFromMemCache(String.valueOf(id));
		
		if(null != bitmap)
			imageView.setImageBitmap(bitmap);
		else {
			// The progress overlay stays visible until the decode task's onPostExecute hides it.
			progressLayout.setVisibility(View.VISIBLE);
			
			// 图片未在缓存中，重新加载，并提供进度条界面
			(new BitmapLoadTask(imageView)).execute(id);
		}
	}
	
	@Override
	protected void initViews() {
		gallery = findViewById(R.id.hsvGallery);
		chineseLayout = findViewById(R.id.llyt_chinese);
		englishLayout = findViewById(R.id.llyt_english);
		switcherImage = findViewById(R.id.switcher);
		progressLayout = findViewById(R.id.rlyt_progress);
	}

	@Override
	protected void initData() {
		// loadImage dereferences the cache, so it must exist before the first thumbnail tap or the
		// first focus event.
		memoryCache = new MemoryCache();
	}

	@Override
	protected void initLayout() {
		chineseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Before the players are first prepared, the player is null here. The
					// resulting NullPointerException is caught and printed, and the tap does
					// nothing.
					if (!chineseAudioPlayer.isPlaying() ){
						chineseAudioPlayer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		englishLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if (!englishAudioPlayer.isPlaying()) {
						englishAudioPlayer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Being an inner class, the task reads the activity's memoryCache and progressLayout directly.
	 */
	class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
		private ImageView imageView = null;
		
		public BitmapLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}
		
		@Override
		protected Bitmap doInBackground(Integer... params) {
			// The target view's current width and height are read on the background thread and
			// used as the requested size.
			Bitmap bitmap = decodeSampledBitmap(getResources(), params[0], 
					imageView.getWidth(), imageView.getHeight());
			// onDestroy sets memoryCache to null, and this task may still be running at that
			// point, so the field is read once.
			MemoryCache cache = memoryCache;
			if(null != cache) 
				cache.addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread, so the view can be updated and the progress overlay hidden
			// here.
			imageView.setImageBitmap(result);
			progressLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_switcher);
        
        // initLayout sets listeners on views that initViews finds, so this order is required.
        initViews();
        initData();
        initLayout();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	try {
    		// If stop or release throws, the catch block calls stop and release again on the same
    		// player.
    		if ( null != chineseAudioPlayer ){
        		if (chineseAudioPlayer.isPlaying()) chineseAudioPlayer.stop();
        		chineseAudioPlayer.release();
        		chineseAudioPlayer = null;
        	}
    	} catch (Exception e) {
    		chineseAudioPlayer.stop();
    		chineseAudioPlayer.release();
    		chineseAudioPlayer = null;
		}
    	
    	try {
    		if ( null != englishAudioPlayer ){
    			if (englishAudioPlayer.isPlaying()) englishAudioPlayer.stop();
    			englishAudioPlayer.release();
    			englishAudioPlayer = null;
        	}
    	} catch (Exception e) {
    		englishAudioPlayer.stop();
			englishAudioPlayer.release();
			englishAudioPlayer = null;
		}
    	
    	if(null != currentBitmap && !currentBitmap.isRecycled()) {
    		currentBitmap.recycle();
    		currentBitmap = null;
    	}
    	// A decode task still running holds its own copy of this reference. It skips caching only
    	// if it reads the field after this point.
    	memoryCache = null;
    	
    	System.gc();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);

    	// The child count is 0 only before the strip is built, so the thumbnails are added once
    	// and later focus events change nothing.
    	if(gallery.getChildCount() == 0) {
    		for (int i = 0; i < thumbIds.length; i++)
				gallery.addView(createThumbnail(i));
    	
    		// Only with the first build: a later focus change, gained or lost, keeps the image
    		// and lets a playing clip go on.
    		showImage(selectedIndex);
    		prepareChineseAudio(selectedIndex);
			prepareEnglishAudio(selectedIndex);
    	}
    }

}
