/*
 * Shows eighteen colours as a row of thumbnails, one large picture and two buttons that play a
 * Chinese or an English clip for the chosen colour. Four parallel arrays of eighteen resource ids
 * share one index, so thumbnail i, picture i and both clips i belong together. Thumbnails are
 * built on the first window focus. Tapping one resizes the old and new selections, shows its
 * picture and prepares both players, which the buttons then start. Pictures go through a
 * MemoryCache keyed by resource id, decoded off the main thread by BitmapWorkerTask, and onDestroy
 * releases both players and drops the cache.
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

public class ImageSwitcherColor extends BaseActivity {

    private final String logTag = LogUtil.makeLogTag(ImageSwitcherColor.class);
    private LinearLayout gallery;
    /**
     * Both players are created lazily by the prepare methods and stay null until the first window
     * focus builds the thumbnails.
     */
    private MediaPlayer chinesePlayer;
    private MediaPlayer englishPlayer;
    private LinearLayout chineseButton;
    private LinearLayout englishButton;
    /**
     * The thumbnail shown at full gallery height; each tap shrinks it back before enlarging the
     * tapped view.
     */
    private ImageView selectedView = null;
    private ImageView switcherImage;
    private Bitmap currentBitmap = null;
    /**
     * One index drives the picture and both audio players. Focus changes leave it, and the colour
     * shown, as they are.
     */
    private int selectedIndex = 0;

    private RelativeLayout progressLayout;

    private MemoryCache memoryCache;

    /**
     * Its length of eighteen decides how many thumbnails are built, so the other three arrays must
     * keep the same length and order.
     */
    private Integer[] thumbResIds = {
            R.drawable.color_thumb_1,
            R.drawable.color_thumb_2,
            R.drawable.color_thumb_3,
            R.drawable.color_thumb_4,
            R.drawable.color_thumb_5,
            R.drawable.color_thumb_6,
            R.drawable.color_thumb_7,
            R.drawable.color_thumb_8,
            R.drawable.color_thumb_9,
            R.drawable.color_thumb_10,
            R.drawable.color_thumb_11,
            R.drawable.color_thumb_12,
            R.drawable.color_thumb_13,
            R.drawable.color_thumb_14,
            R.drawable.color_thumb_15,
            R.drawable.color_thumb_16,
            R.drawable.color_thumb_17,
            R.drawable.color_thumb_18,

    };

    private Integer[] imageResIds = {
            R.drawable.color_1,
            R.drawable.color_2,
            R.drawable.color_3,
            R.drawable.color_4,
            R.drawable.color_5,
            R.drawable.color_6,
            R.drawable.color_7,
            R.drawable.color_8,
            R.drawable.color_9,
            R.drawable.color_10,
            R.drawable.color_11,
            R.drawable.color_12,
            R.drawable.color_13,
            R.drawable.color_14,
            R.drawable.color_15,
            R.drawable.color_16,
            R.drawable.color_17,
            R.drawable.color_18,
    };

    private Integer[] chineseAudioResIds = {
            R.raw.color_v1cn,
            R.raw.color_v2cn,
            R.raw.color_v3cn,
            R.raw.color_v4cn,
            R.raw.color_v5cn,
            R.raw.color_v6cn,
            R.raw.color_v7cn,
            R.raw.color_v8cn,
            R.raw.color_v9cn,
            R.raw.color_v10cn,
            R.raw.color_v11cn,
            R.raw.color_v12cn,
            R.raw.color_v13cn,
            R.raw.color_v14cn,
            R.raw.color_v15cn,
            R.raw.color_v16cn,
            R.raw.color_v17cn,
            R.raw.color_v18cn,
    };

    private Integer[] englishAudioResIds = {
            R.raw.color_v1en,
            R.raw.color_v2en,
            R.raw.color_v3en,
            R.raw.color_v4en,
            R.raw.color_v5en,
            R.raw.color_v6en,
            R.raw.color_v7en,
            R.raw.color_v8en,
            R.raw.color_v9en,
            R.raw.color_v10en,
            R.raw.color_v11en,
            R.raw.color_v12en,
            R.raw.color_v13en,
            R.raw.color_v14en,
            R.raw.color_v15en,
            R.raw.color_v16en,
            R.raw.color_v17en,
            R.raw.color_v18en
    };

    /**
     * 计算BitmapFactory.Options参数的InSampleSize值,用这个值来告诉decoder将图片读到内存里是缩小后的大小还是原始图片大小
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads the size filled in by the bounds-only pass in decodeSampledBitmap, so it must run
        // after that pass.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Scales only when a side exceeds the target, and then divides the shorter side by its
        // target; for example a 2000x1000 image for a 500x500 view gives round(1000 / 500) = 2.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        // The result can be 0: width 1200 and height 200 against 500x500 gives round(0.4) = 0,
        // which BitmapFactory treats like 1, meaning no reduction.
        return inSampleSize;
    }

    /**
     * 根据传入的宽和高,读取位图的大小给出合适的大小
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true,用来获取图片的大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight; no pixels are allocated and the returned
        // value is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 解析生成位图Bitmap
        options.inJustDecodeBounds = false;
        // With bounds mode off, this second pass decodes the real pixels, shrunk by the sample
        // size just computed.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private void prepareChineseAudio(int index) {
        // The player is created once and reused; each call stops any playing clip and resets it,
        // because setDataSource is only allowed on a player in its idle state.
        if (chinesePlayer == null) chinesePlayer = new MediaPlayer();
        try {
            if (chinesePlayer.isPlaying()) chinesePlayer.stop();
            chinesePlayer.reset();
            Uri audioUri = Uri.parse("android.resource://" + getPackageName() + File.separator + chineseAudioResIds[index]);
            chinesePlayer.setDataSource(this, audioUri);
            // Preparing synchronously leaves the player ready, so the button's start() can play at
            // once.
            chinesePlayer.prepare();
        } catch (Exception e) {
            // A failure is only printed; the player keeps whatever state the failure left it in.
            e.printStackTrace();
        }
    }

    private void prepareEnglishAudio(int index) {
        if (englishPlayer == null) englishPlayer = new MediaPlayer();
        try {
            if (englishPlayer.isPlaying()) englishPlayer.stop();
            englishPlayer.reset();
            Uri audioUri = Uri.parse("android.resource://" + getPackageName() + File.separator + englishAudioResIds[index]);
            englishPlayer.setDataSource(this, audioUri);
            englishPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImage(int index) {
        loadBitmap(imageResIds[index], switcherImage);
    }

    private View createThumbView(final int position) {
        LinearLayout.LayoutParams layoutParams;
        ImageView imageView = new ImageView(getApplicationContext());
        // The height is only known after layout, which is why onWindowFocusChanged builds the
        // thumbnails.
        int height = gallery.getHeight();
        // Position 0 starts selected, matching the starting selectedIndex of 0; for example a
        // 300-pixel gallery gives it 300x300 and the others 250x250, with margins of 25 left and
        // right and 50 top and bottom.
        if (position == 0) {
            selectedView = imageView;
            layoutParams = new LinearLayout.LayoutParams(height, height, 1.0f);
        } else {
            layoutParams = new LinearLayout.LayoutParams(height - 50, height - 50, 1.0f);
            layoutParams.setMargins(25, 50, 25, 50);
        }

        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        imageView.setBackgroundResource(thumbResIds[position]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks the previous selection to the small size, records this view and index,
                // enlarges it to full height, then shows the picture and prepares both clips for
                // the captured position. Tapping the current selection shrinks and re-enlarges the
                // same view and reloads its clips.
                ImageView currentView = (ImageView) v;
                int height = gallery.getHeight();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height - 50, height - 50, 1.0f);
                layoutParams.setMargins(25, 50, 25, 50);
                selectedView.setLayoutParams(layoutParams);

                selectedView = currentView;

                currentView.setLayoutParams(new LinearLayout.LayoutParams(height, height, 1.0f));
                selectedIndex = position;
                showImage(position);
                prepareChineseAudio(position);
                prepareEnglishAudio(position);
            }
        });
        return imageView;
    }

    private void loadBitmap(int resId, ImageView imageView) {
        // The cache key is the resource id as a string, the same key BitmapWorkerTask stores
        // under.
        Bitmap bitmap = memoryCache.getBitmapFromMemCache(String.valueOf(resId));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // On a miss the progress layout stays visible until the task's onPostExecute hides it.
            progressLayout.setVisibility(View.VISIBLE);
            new BitmapWorkerTask(imageView).execute(resId);
        }
    }

    @Override
    protected void initViews() {
        gallery = findViewById(R.id.hsvGallery);
        chineseButton = findViewById(R.id.llyt_chinese);
        englishButton = findViewById(R.id.llyt_english);
        switcherImage = findViewById(R.id.switcher);
        progressLayout = findViewById(R.id.rlyt_progress);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_switcher);

        // initViews must run first because initLayout sets listeners on the buttons it finds, and
        // initData creates memoryCache before any picture can load.
        initViews();
        initData();
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each player is stopped if playing, released and its field cleared; if that throws, the
        // catch block calls stop and release again and then clears the field.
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

        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        memoryCache = null;
        System.gc();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can change many times, but thumbnails are added only once. The picture and audio
        // for selectedIndex are loaded with them, so a later change leaves a playing clip alone.
        if (gallery.getChildCount() == 0) {
            // Window focus arrives after the first layout, so the gallery height that
            // createThumbView reads is already set here.
            for (int i = 0; i < thumbResIds.length; i++) {
                gallery.addView(createThumbView(i));
            }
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
        // Starts empty, so the first view of each picture is decoded by BitmapWorkerTask.
        memoryCache = new MemoryCache();
    }

    @Override
    protected void initLayout() {
        // Each button starts the prepared clip only when it is not already playing, so taps during
        // playback are ignored; after a clip ends, start() plays it again from the beginning.
        chineseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first window focus the player is still null; the NullPointerException
                // lands in this catch and the tap does nothing.
                try {
                    if (!chinesePlayer.isPlaying()) {
                        chinesePlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        englishButton.setOnClickListener(new View.OnClickListener() {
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
     * 异步加载图片
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private ImageView imageView = null;

        public BitmapWorkerTask(ImageView imageView) {
            this.imageView = imageView;
        }

        // 在后台加载图片
        @Override
        protected Bitmap doInBackground(Integer... params) {
            // The target is the view's current size; for example a 1080x800 view and a 2000x1500
            // picture give round(1500 / 800) = 2, halving each side.
            Bitmap bitmap = decodeSampledBitmap(getResources(), params[0], imageView.getWidth(), imageView.getHeight());
            // memoryCache is set to null in onDestroy, so a decode that finishes after that
            // returns its bitmap without caching it. The field is read once, as onDestroy may run
            // meanwhile.
            MemoryCache cache = memoryCache;
            if (cache != null) {
                cache.addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
            }

            return bitmap;
        }

        // 刷新
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread, so it can touch views; it shows the bitmap and hides the
            // progress layout that loadBitmap made visible.
            imageView.setImageBitmap(bitmap);
            progressLayout.setVisibility(View.GONE);
        }
    }
}
