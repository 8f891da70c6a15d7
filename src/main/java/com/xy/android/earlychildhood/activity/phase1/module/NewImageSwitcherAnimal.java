/*
 * Shows an animal picture book: a horizontal thumbnail strip and a pager of full images share one
 * position. Each position has an action sound, a Chinese name and an English name, and each kind
 * is played through its own MediaPlayer field. Tapping a thumbnail moves the pager, and the
 * pager's page-change listener then re-prepares all three players for the new page and scrolls and
 * highlights the matching thumbnail, which keeps both widgets in step. Sounds are started only
 * from the two language rows and the submit action, so a clip can play only after its prepare step
 * has run for the current page. When ads are enabled, a banner sized from the screen width goes
 * into a container, and onDestroy releases the players, the bitmap and the cache.
 */
package com.xy.android.earlychildhood.activity.phase1.module;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.adapter.PagerImageAdapter;
import com.xy.android.earlychildhood.adapter.ThumbnailAdapter;
import com.xy.android.earlychildhood.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.MemoryCache;

/**
 * 图片切换页
 */
public class NewImageSwitcherAnimal extends BaseActivity implements UnifiedBannerADListener {
    /**
     * Thumbnail drawables fed to the gallery adapter. Position i in the strip selects pager page i
     * and the voice clips at index i, so the order here must match animalImageIds.
     */
    public static Integer[] thumbnailIds = {
            R.drawable.animal_thumb_1, R.drawable.animal_thumb_2, R.drawable.animal_thumb_3,
            R.drawable.animal_thumb_4, R.drawable.animal_thumb_5, R.drawable.animal_thumb_6,
            R.drawable.animal_thumb_7, R.drawable.animal_thumb_8, R.drawable.animal_thumb_9,
            R.drawable.animal_thumb_10, R.drawable.animal_thumb_11, R.drawable.animal_thumb_12,
            R.drawable.animal_thumb_13, R.drawable.animal_thumb_14, R.drawable.animal_thumb_15,
            R.drawable.animal_thumb_16, R.drawable.animal_thumb_17, R.drawable.animal_thumb_18,
            R.drawable.animal_thumb_19, R.drawable.animal_thumb_20, R.drawable.animal_thumb_21,
            R.drawable.animal_thumb_22, R.drawable.animal_thumb_23, R.drawable.animal_thumb_24,
            R.drawable.animal_thumb_25, R.drawable.animal_thumb_26, R.drawable.animal_thumb_27,
            R.drawable.animal_thumb_28, R.drawable.animal_thumb_29, R.drawable.animal_thumb_30,
            R.drawable.animal_thumb_31, R.drawable.animal_thumb_32, R.drawable.animal_thumb_33,
            R.drawable.animal_thumb_34, R.drawable.animal_thumb_35, R.drawable.animal_thumb_36,
            R.drawable.animal_thumb_37, R.drawable.animal_thumb_38, R.drawable.animal_thumb_39,
            R.drawable.animal_thumb_40, R.drawable.animal_thumb_41, R.drawable.animal_thumb_42,
            R.drawable.animal_thumb_43, R.drawable.animal_thumb_44
    };

    /**
     * Full-size images: initData wraps each one in a map under the key "image" for
     * PagerImageAdapter, so the pager has one page per entry, 44 in all.
     */
    public static Integer[] animalImageIds = {
            R.drawable.animal_1, R.drawable.animal_2, R.drawable.animal_3, R.drawable.animal_4,
            R.drawable.animal_5, R.drawable.animal_6, R.drawable.animal_7, R.drawable.animal_8,
            R.drawable.animal_9, R.drawable.animal_10, R.drawable.animal_11, R.drawable.animal_12,
            R.drawable.animal_13, R.drawable.animal_14, R.drawable.animal_15, R.drawable.animal_16,
            R.drawable.animal_17, R.drawable.animal_18, R.drawable.animal_19, R.drawable.animal_20,
            R.drawable.animal_21, R.drawable.animal_22, R.drawable.animal_23, R.drawable.animal_24,
            R.drawable.animal_25, R.drawable.animal_26, R.drawable.animal_27, R.drawable.animal_28,
            R.drawable.animal_29, R.drawable.animal_30, R.drawable.animal_31, R.drawable.animal_32,
            R.drawable.animal_33, R.drawable.animal_34, R.drawable.animal_35, R.drawable.animal_36,
            R.drawable.animal_37, R.drawable.animal_38, R.drawable.animal_39, R.drawable.animal_40,
            R.drawable.animal_41, R.drawable.animal_42, R.drawable.animal_43, R.drawable.animal_44
    };

    /**
     * Action sounds read by prepareActionVoice. This array has 33 entries against 44 pages. For a
     * page index past its end the lookup throws inside that method's try, which leaves
     * voiceAvailable false, so onSubmit shows a message instead of playing.
     */
    public static Integer[] voiceRawIds = {
            R.raw.va1, R.raw.va2, R.raw.va3, R.raw.va4, R.raw.va5, R.raw.va6, R.raw.va7, R.raw.va8,
            R.raw.va9, R.raw.va10, R.raw.va11, R.raw.va12, R.raw.va13, R.raw.va14, R.raw.va15,
            R.raw.va16, R.raw.va17, R.raw.va18, R.raw.va19, R.raw.va20, R.raw.va21, R.raw.va22,
            R.raw.va23, R.raw.va24, R.raw.va25, R.raw.va26, R.raw.va27, R.raw.va28, R.raw.va29,
            R.raw.va30, R.raw.va31, R.raw.va32, R.raw.va33
    };

    /**
     * Chinese name clips, one per page (44 entries), looked up by pager position in
     * prepareChineseVoice.
     */
    public static Integer[] chineseVoiceIds = {
            R.raw.animal_v1cn, R.raw.animal_v2cn, R.raw.animal_v3cn, R.raw.animal_v4cn,
            R.raw.animal_v5cn, R.raw.animal_v6cn, R.raw.animal_v7cn, R.raw.animal_v8cn,
            R.raw.animal_v9cn, R.raw.animal_v10cn, R.raw.animal_v11cn, R.raw.animal_v12cn,
            R.raw.animal_v13cn, R.raw.animal_v14cn, R.raw.animal_v15cn, R.raw.animal_v16cn,
            R.raw.animal_v17cn, R.raw.animal_v18cn, R.raw.animal_v19cn, R.raw.animal_v20cn,
            R.raw.animal_v21cn, R.raw.animal_v22cn, R.raw.animal_v23cn, R.raw.animal_v24cn,
            R.raw.animal_v25cn, R.raw.animal_v26cn, R.raw.animal_v27cn, R.raw.animal_v28cn,
            R.raw.animal_v29cn, R.raw.animal_v30cn, R.raw.animal_v31cn, R.raw.animal_v32cn,
            R.raw.animal_v33cn, R.raw.animal_v34cn, R.raw.animal_v35cn, R.raw.animal_v36cn,
            R.raw.animal_v37cn, R.raw.animal_v38cn, R.raw.animal_v39cn, R.raw.animal_v40cn,
            R.raw.animal_v41cn, R.raw.animal_v42cn, R.raw.animal_v43cn, R.raw.animal_v44cn
    };

    /**
     * English name clips, one per page (44 entries), looked up by pager position in
     * prepareEnglishVoice.
     */
    public static Integer[] englishVoiceIds = {
            R.raw.animal_v1en, R.raw.animal_v2en, R.raw.animal_v3en, R.raw.animal_v4en,
            R.raw.animal_v5en, R.raw.animal_v6en, R.raw.animal_v7en, R.raw.animal_v8en,
            R.raw.animal_v9en, R.raw.animal_v10en, R.raw.animal_v11en, R.raw.animal_v12en,
            R.raw.animal_v13en, R.raw.animal_v14en, R.raw.animal_v15en, R.raw.animal_v16en,
            R.raw.animal_v17en, R.raw.animal_v18en, R.raw.animal_v19en, R.raw.animal_v20en,
            R.raw.animal_v21en, R.raw.animal_v22en, R.raw.animal_v23en, R.raw.animal_v24en,
            R.raw.animal_v25en, R.raw.animal_v26en, R.raw.animal_v27en, R.raw.animal_v28en,
            R.raw.animal_v29en, R.raw.animal_v30en, R.raw.animal_v31en, R.raw.animal_v32en,
            R.raw.animal_v33en, R.raw.animal_v34en, R.raw.animal_v35en, R.raw.animal_v36en,
            R.raw.animal_v37en, R.raw.animal_v38en, R.raw.animal_v39en, R.raw.animal_v40en,
            R.raw.animal_v41en, R.raw.animal_v42en, R.raw.animal_v43en, R.raw.animal_v44en
    };

    private final String logTag = LogUtil.makeLogTag(NewImageSwitcherAnimal.class);
    private RecyclerView galleryView;
    private ThumbnailAdapter galleryAdapter;
    private LinearLayout chineseLayout;
    private LinearLayout englishLayout;
    private ViewPager viewPager;
    private List<Map<String, Integer>> pagerItems = new ArrayList<>();// 轮播图片数据

    /**
     * Each player is created by the first prepare call for its kind and reused afterwards. Until
     * that call runs the field is null, and a start attempted then throws and is caught by the
     * caller.
     */
    private MediaPlayer chineseVoicePlayer;
    private MediaPlayer englishVoicePlayer;
    private MediaPlayer actionVoicePlayer;

    /**
     * Set to true at the start of every prepareActionVoice and to false when that preparation
     * throws; onSubmit reads it to choose between playing and showing a message.
     */
    private boolean voiceAvailable = true;

    private Bitmap backgroundBitmap = null;
    private RelativeLayout progressLayout;// 进度显示
    /**
     * Keys are resource ids as strings. onDestroy sets this field to null, and ThumbnailLoadTask
     * checks for that before storing.
     */
    private MemoryCache memoryCache;// 内存缓存

    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;

    /**
     * Returns 1 when the decoded bounds already fit the request. Otherwise it returns the image's
     * shorter side divided by the matching requested side, rounded. The ratio uses height for a
     * landscape image and width otherwise: a 1200x800 image for a 300x200 view gives round(800 /
     * 200) = 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the same resource in two passes. The first pass, with inJustDecodeBounds set, fills
     * only outWidth and outHeight and allocates no pixels; those sizes set the sample size. The
     * flag must be cleared before the second pass, or that pass would again return no bitmap.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Empties the container and destroys the banner, then nulls the field so
     * onConfigurationChanged and onDestroy skip it.
     */
    private void removeBannerView() {
        bannerContainer.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Hides the keyboard, then builds a fresh banner through createBannerView and asks it to load.
     */
    private void loadBannerAd() {
        hideKeyboard();
        createBannerView().loadAD();
    }

    /**
     * Any earlier banner is detached and destroyed before a new one replaces the field, so this
     * method leaves at most one banner of its own in the container. This activity receives every
     * listener callback, and the new view is returned for the caller to load.
     */
    private UnifiedBannerView createBannerView() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "YOUR_APP_ID", "YOUR_POS_ID", this);
        // Passes 30 as the SDK's automatic refresh interval.
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;

    }

    // 横幅宽度取屏幕宽度，高度按 6.4 的宽高比计算
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // For example, a 1080-pixel-wide display gives a height of round(1080 / 6.4) = 169 pixels.
        return new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4f));
    }

    /**
     * Loads the Chinese clip for index in the order MediaPlayer's states require: stop if playing,
     * reset to idle, set the source, then prepare. prepare() runs synchronously, so the calling UI
     * thread waits until the clip is ready. A failure is only printed; the player stays
     * unprepared, and a later start in the click handler throws and is caught there.
     */
    private void prepareChineseVoice(int index) {
        if (chineseVoicePlayer == null) {
            chineseVoicePlayer = new MediaPlayer();
        }

        try {
            if (chineseVoicePlayer.isPlaying()) chineseVoicePlayer.stop();
            chineseVoicePlayer.reset();
            // The android.resource scheme with the numeric resource id as the path addresses the
            // raw clip inside this package.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + chineseVoiceIds[index]);
            chineseVoicePlayer.setDataSource(NewImageSwitcherAnimal.this, uri);
            chineseVoicePlayer.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same sequence as prepareChineseVoice, for the English clip and player.
     */
    private void prepareEnglishVoice(int index) {
        if (englishVoicePlayer == null) {
            englishVoicePlayer = new MediaPlayer();
        }

        try {
            if (englishVoicePlayer.isPlaying()) englishVoicePlayer.stop();
            englishVoicePlayer.reset();
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + englishVoiceIds[index]);
            englishVoicePlayer.setDataSource(NewImageSwitcherAnimal.this, uri);
            englishVoicePlayer.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same sequence for the action sound, but records a failure in voiceAvailable
     * instead of printing it. The flag is reset to true first, so a failed page does not block the
     * pages after it.
     */
    private void prepareActionVoice(int index) {
        voiceAvailable = true;
        if (actionVoicePlayer == null) {
            actionVoicePlayer = new MediaPlayer();
        }
        try {
            if (actionVoicePlayer.isPlaying()) actionVoicePlayer.stop();
            actionVoicePlayer.reset();
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + voiceRawIds[index]);
            actionVoicePlayer.setDataSource(NewImageSwitcherAnimal.this, uri);
            actionVoicePlayer.prepare();
        } catch (Exception ex) {
            voiceAvailable = false;
        }
    }

    /**
     * Serves the bitmap from memoryCache when it is present. Otherwise it shows the progress
     * layout and decodes in a ThumbnailLoadTask, which fills the cache so the next call for the
     * same resId is answered at once.
     */
    private void loadThumbnail(int resId, ImageView imageView) {
        String imageKey = String.valueOf(resId);
        Bitmap bitmap = memoryCache.getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // 显示进度条
            progressLayout.setVisibility(View.VISIBLE);

            // 异步获取图片
            // The progress view is hidden by whichever task finishes first, even if others are
            // still loading.
            new ThumbnailLoadTask(imageView).execute(resId);
        }
    }

    @Override
    protected void initViews() {
        // onCreate runs this before initData and initLayout because both use these views.
        galleryView = findViewById(R.id.rv_gallery);
        chineseLayout = findViewById(R.id.llyt_chinese);
        englishLayout = findViewById(R.id.llyt_english);
        viewPager = findViewById(R.id.view_pager);
        progressLayout = findViewById(R.id.rlyt_progress);
        bannerContainer = this.findViewById(R.id.bannerContainer);
    }

    @Override
    public void onADClicked() {
        // Logs the click URL from the banner's extra map when the map exists, and an empty string
        // otherwise.
        Log.i(logTag, "onADClicked : " + (bannerView.getExt() != null ? bannerView.getExt().get("clickUrl") : ""));
    }

    /**
     * 配置变化时按当前屏幕宽度重新设置横幅尺寸
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bannerView != null) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(logTag, "onADCloseOverlay");
    }

    @Override
    public void onADClosed() {
        Log.i(logTag, "onADClosed");
    }

    @Override
    public void onADExposure() {
        Log.i(logTag, "onADExposure");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(logTag, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(logTag, "onADOpenOverlay");
    }

    @Override
    public void onADReceive() {
        Log.i(logTag, "onADReceive");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_switcher);

        // The order matters here: views are looked up first, then adapters and listeners are wired
        // onto them, then the click handlers are attached. The banner is built only when the
        // preferences allow ads.
        initViews();
        initData();
        initLayout();

        if (preferences.isAdDisplay()) {
            createBannerView().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each player is stopped if it is playing, then released and nulled in its own block.
        // After release() the native player is gone, so any later use would need a new instance.
        try {
            if (chineseVoicePlayer != null) {
                if (chineseVoicePlayer.isPlaying()) chineseVoicePlayer.stop();
                chineseVoicePlayer.release();
                chineseVoicePlayer = null;
            }
        } catch (Exception e) {
            chineseVoicePlayer.stop();
            chineseVoicePlayer.release();
            chineseVoicePlayer = null;
        }

        try {
            if (englishVoicePlayer != null) {
                if (englishVoicePlayer.isPlaying()) englishVoicePlayer.stop();
                englishVoicePlayer.release();
                englishVoicePlayer = null;
            }
        } catch (Exception e) {
            englishVoicePlayer.stop();
            englishVoicePlayer.release();
            englishVoicePlayer = null;
        }

        try {
            if (actionVoicePlayer != null) {
                if (actionVoicePlayer.isPlaying()) actionVoicePlayer.stop();
                actionVoicePlayer.release();
                actionVoicePlayer = null;
            }
        } catch (Exception e) {
            actionVoicePlayer.stop();
            actionVoicePlayer.release();
            actionVoicePlayer = null;
        }

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        // A thumbnail task that finishes after this point sees null and skips caching its bitmap.
        memoryCache = null;

        if (bannerView != null) {
            bannerView.destroy();
        }

        System.gc();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(logTag, String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 窗口焦点变化时，准备当前页的音频
        prepareActionVoice(viewPager.getCurrentItem());
        prepareChineseVoice(viewPager.getCurrentItem());
        prepareEnglishVoice(viewPager.getCurrentItem());
    }

    @Override
    protected void initData() {
        // Labels the submit action with the action-voice string; onSubmit then plays the action
        // sound.
        showSubmitTextRes(R.string.action_voice);

        memoryCache = new MemoryCache();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The manager is built vertical and then switched, so the strip scrolls horizontally.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        galleryView.setLayoutManager(layoutManager);
        galleryAdapter = new ThumbnailAdapter(context);
        galleryAdapter.setImageIds(thumbnailIds);
        galleryView.setAdapter(galleryAdapter);
        // When the tapped position differs from the current page, setCurrentItem also fires
        // onPageSelected, which prepares the same clips again. When it is the same page, the
        // prepares here are the only ones.
        galleryAdapter.setSelectListener(new ThumbnailAdapter.OnThumbSelectedListener() {
            @Override
            public void onThumbSelected(int position) {
                viewPager.setCurrentItem(position);

                prepareActionVoice(position);
                prepareChineseVoice(position);
                prepareEnglishVoice(position);
            }
        });

        // Adds one map per image, in the same order as the other arrays.
        for (int i = 0; i < animalImageIds.length; i++) {
            Map<String, Integer> map = new HashMap<>();
            map.put("image", animalImageIds[i]);
            pagerItems.add(map);
        }

        // 轮播图片
        viewPager.setAdapter(new PagerImageAdapter(context, pagerItems));
        // The listener is added only after this call, so selecting page 0 here reaches no
        // listener; the first clips are prepared in onWindowFocusChanged instead.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setEnabled(false);
    }

    @Override
    protected void onSubmit() {
        // Plays the prepared action sound unless it is already playing, so repeated taps do not
        // restart it. When the last preparation failed, it shows the not-found message instead.
        // Any exception, such as the player still being null, is printed and ignored.
        try {
            if (voiceAvailable) {
                if (!actionVoicePlayer.isPlaying()) {
                    actionVoicePlayer.start();
                }
            } else {
                Dialog.showMessage(context, R.string.toast_voice_is_not_exist, 2000L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void initLayout() {
        // Each language row starts its player only when the player is idle, so taps during
        // playback are ignored. A player that is null or unprepared throws, and the exception is
        // printed.
        chineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!chineseVoicePlayer.isPlaying()) {
                        chineseVoicePlayer.start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!englishVoicePlayer.isPlaying()) {
                        englishVoicePlayer.start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    // 异步加载图片
    class ThumbnailLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        private ImageView imageView = null;

        public ThumbnailLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // 加载图片
            Bitmap bitmap = decodeSampledBitmap(getResources(), params[0], imageView.getWidth(), imageView.getHeight());
            // 存入缓存
            if (memoryCache != null) {
                memoryCache.addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so it can set the image and hide the progress layout
            // directly.
            super.onPostExecute(bitmap);
            imageView.setImageBitmap(bitmap);
            // 隐藏进度条
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only onPageSelected acts; the scroll callbacks are left empty.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Re-prepares the three clips for the new page, which also stops any clip still
            // playing from the old page. It then scrolls the strip and marks the matching
            // thumbnail, so both widgets show the same position.
            prepareActionVoice(position);
            prepareChineseVoice(position);
            prepareEnglishVoice(position);

            // Scroll Thumbnail List
            galleryView.smoothScrollToPosition(position);
            // Set the current one selected
            galleryAdapter.setSelected(position);
        }

    }

}
