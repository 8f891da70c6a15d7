/*
 * Shows a strip of thirty fruit thumbnails above a large image, with one Chinese and one English
 * audio clip for each fruit. Tapping a thumbnail enlarges it, shrinks the one picked before, shows
 * the matching full image and prepares the matching clip in each language. Tapping either language
 * area plays its prepared clip. Full images come from a memory cache, or on a miss from a
 * background decode that fills the cache. The thumbnails need the gallery's measured height, so
 * they are built on the first window focus after onCreate has bound the views, the cache and the
 * listeners.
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

public class ImageSwitcherFruit extends BaseActivity {
    private final String logTag = LogUtil.makeLogTag(ImageSwitcherFruit.class);
    private MediaPlayer chinesePlayer;
    private MediaPlayer englishPlayer;
    private LinearLayout chineseLayout;
    private LinearLayout englishLayout;
    private LinearLayout thumbnailGallery;
    private ImageView switcherImage;
    private RelativeLayout progressLayout;

    /**
     * Holds decoded full images keyed by the decimal string of their resource id; created in
     * initData and nulled in onDestroy.
     */
    private MemoryCache memoryCache;

    /**
     * The currently enlarged thumbnail; createThumbnail sets it for position 0, and each thumbnail
     * click replaces it.
     */
    private ImageView selectedThumb = null;
    private Bitmap currentBitmap = null;
    private int selectedIndex = 0; // default gallery selected index

    /**
     * The four id arrays are parallel: one position picks a thumbnail, a full image and both
     * clips. The loop in onWindowFocusChanged runs over this array's length, so the other three
     * must hold at least as many entries.
     */
    private Integer[] thumbnailDrawables = {R.drawable.fruit_thumb_1,
            R.drawable.fruit_thumb_2, R.drawable.fruit_thumb_3, R.drawable.fruit_thumb_4,
            R.drawable.fruit_thumb_5, R.drawable.fruit_thumb_6, R.drawable.fruit_thumb_7,
            R.drawable.fruit_thumb_8, R.drawable.fruit_thumb_9, R.drawable.fruit_thumb_10,
            R.drawable.fruit_thumb_11, R.drawable.fruit_thumb_12, R.drawable.fruit_thumb_13,
            R.drawable.fruit_thumb_14, R.drawable.fruit_thumb_15, R.drawable.fruit_thumb_16,
            R.drawable.fruit_thumb_17, R.drawable.fruit_thumb_18, R.drawable.fruit_thumb_19,
            R.drawable.fruit_thumb_20, R.drawable.fruit_thumb_21, R.drawable.fruit_thumb_22,
            R.drawable.fruit_thumb_23, R.drawable.fruit_thumb_24, R.drawable.fruit_thumb_25,
            R.drawable.fruit_thumb_26, R.drawable.fruit_thumb_27, R.drawable.fruit_thumb_28,
            R.drawable.fruit_thumb_29, R.drawable.fruit_thumb_30};

    private Integer[] fruitImages = {R.drawable.fruit_1,
            R.drawable.fruit_2, R.drawable.fruit_3, R.drawable.fruit_4, R.drawable.fruit_5,
            R.drawable.fruit_6, R.drawable.fruit_7, R.drawable.fruit_8, R.drawable.fruit_9,
            R.drawable.fruit_10, R.drawable.fruit_11, R.drawable.fruit_12, R.drawable.fruit_13,
            R.drawable.fruit_14, R.drawable.fruit_15, R.drawable.fruit_16, R.drawable.fruit_17,
            R.drawable.fruit_18, R.drawable.fruit_19, R.drawable.fruit_20, R.drawable.fruit_21,
            R.drawable.fruit_22, R.drawable.fruit_23, R.drawable.fruit_24, R.drawable.fruit_25,
            R.drawable.fruit_26, R.drawable.fruit_27, R.drawable.fruit_28, R.drawable.fruit_29,
            R.drawable.fruit_30};


    private Integer[] chineseAudioIds = {R.raw.fruit_v1cn, R.raw.fruit_v2cn,
            R.raw.fruit_v3cn, R.raw.fruit_v4cn, R.raw.fruit_v5cn,
            R.raw.fruit_v6cn, R.raw.fruit_v7cn, R.raw.fruit_v8cn,
            R.raw.fruit_v9cn, R.raw.fruit_v10cn, R.raw.fruit_v11cn,
            R.raw.fruit_v12cn, R.raw.fruit_v13cn, R.raw.fruit_v14cn,
            R.raw.fruit_v15cn, R.raw.fruit_v16cn, R.raw.fruit_v17cn,
            R.raw.fruit_v18cn, R.raw.fruit_v19cn, R.raw.fruit_v20cn,
            R.raw.fruit_v21cn, R.raw.fruit_v22cn, R.raw.fruit_v23cn,
            R.raw.fruit_v24cn, R.raw.fruit_v25cn, R.raw.fruit_v26cn,
            R.raw.fruit_v27cn, R.raw.fruit_v28cn, R.raw.fruit_v29cn, R.raw.fruit_v30cn};


    private Integer[] englishAudioIds = {R.raw.fruit_v1en, R.raw.fruit_v2en,
            R.raw.fruit_v3en, R.raw.fruit_v4en, R.raw.fruit_v5en, R.raw.fruit_v6en,
            R.raw.fruit_v7en, R.raw.fruit_v8en, R.raw.fruit_v9en, R.raw.fruit_v10en,
            R.raw.fruit_v11en, R.raw.fruit_v12en, R.raw.fruit_v13en, R.raw.fruit_v14en,
            R.raw.fruit_v15en, R.raw.fruit_v16en, R.raw.fruit_v17en, R.raw.fruit_v18en,
            R.raw.fruit_v19en, R.raw.fruit_v20en, R.raw.fruit_v21en, R.raw.fruit_v22en,
            R.raw.fruit_v23en, R.raw.fruit_v24en, R.raw.fruit_v25en, R.raw.fruit_v26en,
            R.raw.fruit_v27en, R.raw.fruit_v28en, R.raw.fruit_v29en, R.raw.fruit_v30en};


    /**
     * Picks a power-free sample factor from the ratio of the smaller source side to its requested
     * size. For a 2000x1000 source and a 500x500 request, width exceeds height, so the result is
     * round(1000/500) = 2. If neither side exceeds its request, the result stays 1. BitmapFactory
     * treats any factor below 1 as 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds set, only fills outWidth and
     * outHeight without allocating pixels. The second pass uses the computed sample size.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = ImageSwitcherFruit.calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be cleared, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


    /**
     * Prepares the Chinese audio for the given index.
     */
    private void prepareChineseAudio(int index) {
        // The player is created lazily and then reused for every later index.
        if (this.chinesePlayer == null)
            this.chinesePlayer = new MediaPlayer();
        try {
            // Stopping and resetting returns the player to the idle state, the only state in which
            // setDataSource is accepted.
            if (this.chinesePlayer.isPlaying()) this.chinesePlayer.stop();
            this.chinesePlayer.reset();
            Uri uri = Uri.parse("android.resource://" + this.getPackageName() + File.separator + this.chineseAudioIds[index]);
            this.chinesePlayer.setDataSource(this, uri);
            // Prepared synchronously, so the language click listener can call start() at once. On
            // any exception the trace is printed and the player is left unprepared.
            this.chinesePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the English audio for the given index.
     */
    private void prepareEnglishAudio(int index) {
        // Same steps as prepareChineseAudio, applied to the English player and ids.
        if (this.englishPlayer == null) this.englishPlayer = new MediaPlayer();
        try {
            if (this.englishPlayer.isPlaying()) this.englishPlayer.stop();
            this.englishPlayer.reset();
            Uri uri = Uri.parse("android.resource://" + this.getPackageName() + File.separator + this.englishAudioIds[index]);
            this.englishPlayer.setDataSource(this, uri);
            this.englishPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFruit(int index) {
        this.loadImage(this.fruitImages[index], this.switcherImage);
    }


    /**
     * Reads the gallery height, which is 0 until layout has run. For a height of 200, position 0
     * gets a 200x200 square and every other position gets 150x150 with margins of 25 left and
     * right and 50 top and bottom.
     */
    private View createThumbnail(final int position) {
        ImageView imageView = new ImageView(this.getApplicationContext());
        int parentLayoutHeight = this.thumbnailGallery.getHeight();
        LinearLayout.LayoutParams layoutParams = null;
        // Position 0 starts enlarged and is recorded as selected, matching the default
        // selectedIndex of 0.
        if (position == 0) {
            this.selectedThumb = imageView;
            layoutParams = new LinearLayout.LayoutParams(parentLayoutHeight, parentLayoutHeight, 1f);
        } else {
            layoutParams = new LinearLayout.LayoutParams(parentLayoutHeight - 50, parentLayoutHeight - 50, 1f);
            layoutParams.setMargins(25, 50, 25, 50);
        }

        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundResource(this.thumbnailDrawables[position]);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imageView = (ImageView) view;
                // The height is read again at click time rather than captured, so it reflects the
                // current layout.
                int parentLayoutHeight = ImageSwitcherFruit.this.thumbnailGallery.getHeight();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(parentLayoutHeight - 50, parentLayoutHeight - 50, 1f);
                layoutParams.setMargins(25, 50, 25, 50);
                // Shrinks the previous selection first. If the same thumbnail is tapped again, it
                // is shrunk and then enlarged right back.
                ImageSwitcherFruit.this.selectedThumb.setLayoutParams(layoutParams);
                ImageSwitcherFruit.this.selectedThumb = imageView;
                // The enlarged size carries no margins, unlike the shrunk size.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(parentLayoutHeight, parentLayoutHeight, 1f));
                ImageSwitcherFruit.this.selectedIndex = position;
                ImageSwitcherFruit.this.showFruit(position);
                // Preparing stops any clip that is playing, so switching fruit silences the old
                // sound.
                ImageSwitcherFruit.this.prepareChineseAudio(position);
                ImageSwitcherFruit.this.prepareEnglishAudio(position);
            }
        });
        return imageView;
    }


    /**
     * A cache hit sets the bitmap directly. A miss shows the progress overlay and starts a decode,
     * and onPostExecute hides the overlay again.
     */
    private void loadImage(int resId, ImageView imageView) {
        String imageKey = String.valueOf(resId);
        Bitmap bitmap = this.memoryCache.getBitmapFromMemCache(imageKey);
        if (bitmap == null) {
            progressLayout.setVisibility(View.VISIBLE);
            new BitmapLoadTask(imageView).execute(resId);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes one resource off the main thread and hands the bitmap to a single ImageView.
     */
    class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        private ImageView imageView = null;

        public BitmapLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Integer... resId) {
            // The view's current width and height serve as the requested size, so the sample
            // factor depends on the image view having been laid out.
            Bitmap bitmap = decodeSampledBitmap(getResources(), resId[0], imageView.getWidth(), imageView.getHeight());
            // The cache is nulled in onDestroy, and a decode may finish after that, so the field
            // is read once.
            MemoryCache cache = memoryCache;
            if (cache != null) {
                cache.addBitmapToMemoryCache(String.valueOf(resId[0]), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the view and the overlay can be touched here.
            imageView.setImageBitmap(result);
            progressLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Must run after setContentView, since every lookup resolves against the inflated layout.
     */
    @Override
    protected void initViews() {
        this.thumbnailGallery = this.findViewById(R.id.hsvGallery);
        this.chineseLayout = this.findViewById(R.id.llyt_chinese);
        this.englishLayout = this.findViewById(R.id.llyt_english);
        this.switcherImage=this.findViewById(R.id.switcher);
        this.progressLayout = this.findViewById(R.id.rlyt_progress);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views are bound first, then the cache is created, then the listeners
        // that use both are attached.
        this.setContentView(R.layout.image_switcher);
        this.initViews();
        this.initData();
        this.initLayout();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Each player is stopped if playing and released, then nulled so no later call reuses
            // a released instance.
            if (this.chinesePlayer != null) {
                if (this.chinesePlayer.isPlaying()) this.chinesePlayer.stop();
                this.chinesePlayer.release();
                this.chinesePlayer = null;
            }
        } catch (Exception e) {
            this.chinesePlayer.stop();
            this.chinesePlayer.release();
            this.chinesePlayer = null;
        }
        try {
            if (this.englishPlayer != null) {
                if (this.englishPlayer.isPlaying()) this.englishPlayer.stop();
                this.englishPlayer.release();
                this.englishPlayer = null;
            }
        } catch (Exception e) {
            this.englishPlayer.stop();
            this.englishPlayer.release();
            this.englishPlayer = null;
        }

        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        // A decode that finishes after this point skips caching, through the null check in
        // doInBackground.
        this.memoryCache = null;

        System.gc();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The gallery has its measured height by the time the window gains focus, which is why
        // thumbnails are built here rather than in onCreate. The empty-gallery check keeps later
        // focus changes from adding duplicates.
        if (this.thumbnailGallery.getChildCount() == 0) {
            for (int i = 0; i < this.thumbnailDrawables.length; i++)
                this.thumbnailGallery.addView(this.createThumbnail(i));

            // Shown and prepared with the first build only, so a later focus change does not
            // reset a clip that is currently playing.
            this.showFruit(this.selectedIndex);
            this.prepareChineseAudio(this.selectedIndex);
            this.prepareEnglishAudio(this.selectedIndex);
        }
    }


    @Override
    protected void initData() {
        // Must exist before the first loadImage call, which happens in onWindowFocusChanged.
        this.memoryCache = new MemoryCache();
    }


    @Override
    protected void initLayout() {
        // A tap while the clip is already playing is ignored instead of restarting it. Before the
        // thumbnails are built the player is still null, and the resulting exception is caught and
        // printed.
        this.chineseLayout.setOnClickListener(new View.OnClickListener() {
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
        // Mirrors the Chinese listener for the English player.
        this.englishLayout.setOnClickListener(new View.OnClickListener() {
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
     * Does nothing; the thumbnails and the language areas each use their own listeners.
     */
    @Override
    public void onClick(View v) {

    }
}
