/*
 * Shows twenty vehicle pictures as a horizontal thumbnail strip above a ViewPager, and plays a
 * Chinese or English sound clip for whichever picture is current. The four Integer arrays are
 * parallel and indexed by the same position, so thumbnail taps and page changes both re-prepare
 * the two MediaPlayers for that index, and the language layouts only start a player that is
 * already prepared. onCreate must run initViews, initData and initLayout in that order, because
 * the later steps use the views found first. A banner ad is created and loaded only when
 * preferences allow it, and this activity receives every banner callback.
 */
package com.xy.android.earlychildhood.activity.phase1.module;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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

import org.brisarex.android.util.LogUtil;

/**
 * 交通工具
 */
public class NewImageSwitcherTraffic extends BaseActivity implements UnifiedBannerADListener {

    private final String TAG = LogUtil.makeLogTag(NewImageSwitcherTraffic.class);

    /**
     * galleryView, chineseLayout, englishLayout, pager and bannerContainer stay null until
     * initViews runs in onCreate.
     */
    private RecyclerView galleryView;// 缩略图
    private LinearLayout chineseLayout;// 中文
    private LinearLayout englishLayout;// 英文
    private ViewPager pager;
    /**
     * Both players are created on first use by the prepare methods, not here, so they are null
     * until a first selection or focus change.
     */
    private MediaPlayer chinesePlayer;
    private MediaPlayer englishPlayer;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * Filled once in initData with one single-entry map per full image, keyed "image", in the same
     * order as imageIds.
     */
    private List<Map<String, Integer>> imageItems = new ArrayList<>();


    /**
     * All four arrays must hold the same number of entries in the same order. An index past the
     * end of an audio array throws inside the prepare method's try block and is only printed.
     */
    private Integer[] thumbIds = {
            R.drawable.traffic_thumb_1,
            R.drawable.traffic_thumb_2,
            R.drawable.traffic_thumb_3,
            R.drawable.traffic_thumb_4,
            R.drawable.traffic_thumb_5,
            R.drawable.traffic_thumb_6,
            R.drawable.traffic_thumb_7,
            R.drawable.traffic_thumb_8,
            R.drawable.traffic_thumb_9,
            R.drawable.traffic_thumb_10,
            R.drawable.traffic_thumb_11,
            R.drawable.traffic_thumb_12,
            R.drawable.traffic_thumb_13,
            R.drawable.traffic_thumb_14,
            R.drawable.traffic_thumb_15,
            R.drawable.traffic_thumb_16,
            R.drawable.traffic_thumb_17,
            R.drawable.traffic_thumb_18,
            R.drawable.traffic_thumb_19,
            R.drawable.traffic_thumb_20
    };

    private Integer[] imageIds = {
            R.drawable.traffic_1,
            R.drawable.traffic_2,
            R.drawable.traffic_3,
            R.drawable.traffic_4,
            R.drawable.traffic_5,
            R.drawable.traffic_6,
            R.drawable.traffic_7,
            R.drawable.traffic_8,
            R.drawable.traffic_9,
            R.drawable.traffic_10,
            R.drawable.traffic_11,
            R.drawable.traffic_12,
            R.drawable.traffic_13,
            R.drawable.traffic_14,
            R.drawable.traffic_15,
            R.drawable.traffic_16,
            R.drawable.traffic_17,
            R.drawable.traffic_18,
            R.drawable.traffic_19,
            R.drawable.traffic_20
    };

    private Integer[] chineseAudioIds = {
            R.raw.traffic_v1cn,
            R.raw.traffic_v2cn,
            R.raw.traffic_v3cn,
            R.raw.traffic_v4cn,
            R.raw.traffic_v5cn,
            R.raw.traffic_v6cn,
            R.raw.traffic_v7cn,
            R.raw.traffic_v8cn,
            R.raw.traffic_v9cn,
            R.raw.traffic_v10cn,
            R.raw.traffic_v11cn,
            R.raw.traffic_v12cn,
            R.raw.traffic_v13cn,
            R.raw.traffic_v14cn,
            R.raw.traffic_v15cn,
            R.raw.traffic_v16cn,
            R.raw.traffic_v17cn,
            R.raw.traffic_v18cn,
            R.raw.traffic_v19cn,
            R.raw.traffic_v20cn
    };

    private Integer[] englishAudioIds = {
            R.raw.traffic_v1en,
            R.raw.traffic_v2en,
            R.raw.traffic_v3en,
            R.raw.traffic_v4en,
            R.raw.traffic_v5en,
            R.raw.traffic_v6en,
            R.raw.traffic_v7en,
            R.raw.traffic_v8en,
            R.raw.traffic_v9en,
            R.raw.traffic_v10en,
            R.raw.traffic_v11en,
            R.raw.traffic_v12en,
            R.raw.traffic_v13en,
            R.raw.traffic_v14en,
            R.raw.traffic_v15en,
            R.raw.traffic_v16en,
            R.raw.traffic_v17en,
            R.raw.traffic_v18en,
            R.raw.traffic_v19en,
            R.raw.traffic_v20en
    };

    /**
     * Picks a power-agnostic shrink factor from the smaller side of the image: when the image is
     * larger than requested, it divides that side by the matching requested size and rounds. For a
     * 2000x1000 image and a 500x500 request, the width is larger, so 1000/500 gives 2. Within
     * bounds it returns 1, meaning no shrinking.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
         int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight, the
     * sample size is computed from them, and the second pass decodes the real, reduced bitmap.
     */
    public static Bitmap decodeSampledBitmap(Resources res,int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset to false, or the second decode would again return no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Sizes the banner to the full screen width with a 6.4:1 aspect ratio; a 1080-pixel-wide
     * screen gives 1080 / 6.4 = 168.75, rounded to 169 pixels high.
     */
    private FrameLayout.LayoutParams createBannerLayoutParams(){
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        return new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4f));
    }

    /**
     * Leaves chinesePlayer prepared on the clip at position, so a later tap can start it at once.
     * Any failure is printed and the player stays unprepared, so the next tap's start throws and
     * is caught there.
     */
    private void prepareChineseAudio(int position) {
        if (chinesePlayer == null) {
            chinesePlayer = new MediaPlayer();
        }
        try {
            if (chinesePlayer.isPlaying()) chinesePlayer.stop();
            // reset returns the player to its idle state, which setDataSource requires even after
            // a clip was already loaded.
            chinesePlayer.reset();
            // Builds an android.resource URI of the form package/resource-id so the raw clip can
            // be opened through setDataSource.
            Uri uri = Uri.parse("android.resource://" + getPackageName()
                                    + File.separator + chineseAudioIds[position]);
            chinesePlayer.setDataSource(this, uri);
            // prepare is synchronous and blocks the calling thread until the clip is ready.
            chinesePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as prepareChineseAudio, applied to englishPlayer and englishAudioIds.
     */
    private void prepareEnglishAudio(int position) {
        if (englishPlayer == null) {
            englishPlayer = new MediaPlayer();
        }
        try {
            if (englishPlayer.isPlaying()) englishPlayer.stop();
            englishPlayer.reset();
            Uri uri = Uri.parse("android.resource://" + getPackageName()
                                    + File.separator + englishAudioIds[position]);
            englishPlayer.setDataSource(this, uri);
            englishPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the one banner currently in bannerContainer, or null once destroyBanner has run.
     */
    private UnifiedBannerView banner;
    private ViewGroup bannerContainer;

    /**
     * Empties the container and destroys the banner, setting the field to null so createBanner
     * does not destroy it a second time.
     */
    private void destroyBanner() {
        bannerContainer.removeAllViews();
        if (null != banner) {
            banner.destroy();
            banner = null;
        }
    }

    /**
     * Hides the keyboard, then builds a fresh banner that replaces any current one and starts
     * loading it.
     */
    private void reloadBanner() {
        hideKeyboard();
        createBanner().loadAD();
    }

    /**
     * Removes and destroys any previous banner first, so the container never holds more than one
     * banner view.
     */
    private UnifiedBannerView createBanner() {
        if (null != banner) {
            bannerContainer.removeView(banner);
            banner.destroy();
        }
        // 传入的this为广告数据接收者，须实现{@link UnifiedBannerADListener}中的所有接口
        banner = new UnifiedBannerView(this, "YOUR_APP_ID", "YOUR_BANNER_POS_ID", this);
        // Sets the banner's refresh interval to 30.
        banner.setRefresh(30);
        bannerContainer.addView(banner, createBannerLayoutParams());
        return banner;
    }

    @Override
    protected void initViews() {
        galleryView = findViewById(R.id.rv_gallery);
        chineseLayout = findViewById(R.id.llyt_chinese);
        englishLayout = findViewById(R.id.llyt_english);
        pager = findViewById(R.id.view_pager);
        bannerContainer = findViewById(R.id.bannerContainer);
    }

    @Override
    protected void initData() {
        // 初始化缩略图
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                                                                    false);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryView.setLayoutManager(layoutManager);
        thumbnailAdapter = new ThumbnailAdapter(context);
        thumbnailAdapter.setImageIds(thumbIds);
        galleryView.setAdapter(thumbnailAdapter);
        // A thumbnail tap moves the pager and prepares both clips for that index.
        thumbnailAdapter.setSelectListener(new ThumbnailAdapter.OnThumbSelectedListener() {
            @Override
            public void onThumbSelected(int position) {
                pager.setCurrentItem(position);
                prepareChineseAudio(position);
                prepareEnglishAudio(position);
            }
        });

        // 初始化ViewPager
        for (int i = 0; i < imageIds.length; i++) {
            Map<String, Integer> map = new HashMap<>();
            map.put("image", imageIds[i]);
            imageItems.add(map);
        }
        pager.setAdapter(new PagerImageAdapter(context, imageItems));
        // Set before the page listener is attached, so no onPageSelected fires here; the first
        // clips are prepared by onWindowFocusChanged instead.
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new PageChangeListener());
        pager.setEnabled(false);
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i(TAG, String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked() {
        // getExt may be null, in which case an empty string is logged in place of the click URL.
        Log.i(TAG, "onADClicked : " + (banner.getExt() != null ? banner.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    /**
     * 横竖屏切换后重新设置广告尺寸。
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The new width from createBannerLayoutParams also gives a new height of width / 6.4.
        super.onConfigurationChanged(configuration);
        if (banner != null) {
            banner.setLayoutParams(createBannerLayoutParams());
        }
    }


    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    protected void initLayout() {
        // The tap starts chinesePlayer only when it is not already playing, so repeated taps do
        // not restart the clip. Before any prepare has run, the player is null, and the resulting
        // exception is caught and printed.
        chineseLayout.setOnClickListener(new View.OnClickListener() {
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

        // Same behaviour as the Chinese button, for englishPlayer.
        englishLayout.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_switcher);
        initViews();
        initData();
        initLayout();
        // preferences comes from BaseActivity. When ads are off, banner stays null, and the banner
        // checks in onConfigurationChanged and onDestroy skip it.
        if (preferences.isAdDisplay()) {
            createBanner().loadAD();
        }
    }


    /**
     * Runs when focus is gained and again when it is lost. Each call re-prepares both clips for
     * the current page, which stops any clip that is playing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        prepareChineseAudio(pager.getCurrentItem());
        prepareEnglishAudio(pager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Stops and releases both players and sets them to null. The catch blocks repeat stop and
     * release if the first attempt threw partway.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (chinesePlayer != null) {
                if (chinesePlayer.isPlaying()) chinesePlayer.stop();
                chinesePlayer.release();
                chinesePlayer = null;
            }
        }catch (Exception e){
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
        }catch (Exception e){
            englishPlayer.stop();
            englishPlayer.release();
            englishPlayer = null;
        }
        // The banner is destroyed only when one was created, which happens when ads were enabled
        // in onCreate.
        if (banner != null) {
            banner.destroy();
        }
        // Only requests a garbage collection; the runtime may ignore it.
        System.gc();
    }

    // ViewPager页面切换变化监听。
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Keeps the sound and the thumbnails in step with the visible page. It prepares both clips
         * for the new index, scrolls the strip to it, and marks that thumbnail as selected.
         */
        @Override
        public void onPageSelected(int position) {
            prepareChineseAudio(position);
            prepareEnglishAudio(position);
            galleryView.smoothScrollToPosition(position);
            thumbnailAdapter.setSelected(position);
        }
    }
}
