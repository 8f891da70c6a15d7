/*
 * Shows thirty fruit pictures in a pager, with a horizontal strip of thumbnails below and two
 * areas that play a Chinese or an English clip for the page showing. The four resource arrays are
 * read by the same page position. Picking a page, by swiping or by tapping a thumbnail,
 * re-prepares both media players for that position and scrolls and highlights the strip. onCreate
 * runs initViews before initData and initLayout, which use the views it finds. A banner ad is
 * added to bannerContainer only when preferences allow it, and players and banner are released in
 * onDestroy.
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

public class NewImageSwitcherFruit extends BaseActivity implements UnifiedBannerADListener {
    private final String TAG = LogUtil.makeLogTag(NewImageSwitcherFruit.class);

    private RecyclerView galleryView;// 缩略画廊
    private LinearLayout chineseLayout;
    private LinearLayout englishLayout;
    private ViewPager viewPager;

    private ThumbnailAdapter thumbnailAdapter;

    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;

    private MediaPlayer chinesePlayer;
    private MediaPlayer englishPlayer;

    /**
     * Filled in initData with one map per entry of images, each holding its drawable id under the
     * key "image", and handed to the pager adapter.
     */
    private List<Map<String, Integer>> imageList = new ArrayList<>();

    // 缩略图
    private Integer[] thumbs = {
            R.drawable.fruit_thumb_1, R.drawable.fruit_thumb_2, R.drawable.fruit_thumb_3,
            R.drawable.fruit_thumb_4, R.drawable.fruit_thumb_5, R.drawable.fruit_thumb_6,
            R.drawable.fruit_thumb_7, R.drawable.fruit_thumb_8, R.drawable.fruit_thumb_9,
            R.drawable.fruit_thumb_10, R.drawable.fruit_thumb_11, R.drawable.fruit_thumb_12,
            R.drawable.fruit_thumb_13, R.drawable.fruit_thumb_14, R.drawable.fruit_thumb_15,
            R.drawable.fruit_thumb_16, R.drawable.fruit_thumb_17, R.drawable.fruit_thumb_18,
            R.drawable.fruit_thumb_19, R.drawable.fruit_thumb_20, R.drawable.fruit_thumb_21,
            R.drawable.fruit_thumb_22, R.drawable.fruit_thumb_23, R.drawable.fruit_thumb_24,
            R.drawable.fruit_thumb_25, R.drawable.fruit_thumb_26, R.drawable.fruit_thumb_27,
            R.drawable.fruit_thumb_28, R.drawable.fruit_thumb_29, R.drawable.fruit_thumb_30};

    // 原图
    private Integer[] images = {
            R.drawable.fruit_1, R.drawable.fruit_2, R.drawable.fruit_3, R.drawable.fruit_4,
            R.drawable.fruit_5, R.drawable.fruit_6, R.drawable.fruit_7, R.drawable.fruit_8,
            R.drawable.fruit_9, R.drawable.fruit_10, R.drawable.fruit_11, R.drawable.fruit_12,
            R.drawable.fruit_13, R.drawable.fruit_14, R.drawable.fruit_15, R.drawable.fruit_16,
            R.drawable.fruit_17, R.drawable.fruit_18, R.drawable.fruit_19, R.drawable.fruit_20,
            R.drawable.fruit_21, R.drawable.fruit_22, R.drawable.fruit_23, R.drawable.fruit_24,
            R.drawable.fruit_25, R.drawable.fruit_26, R.drawable.fruit_27, R.drawable.fruit_28,
            R.drawable.fruit_29, R.drawable.fruit_30};

    /**
     * Entry i is the Chinese clip for page i, so this array must keep the same length and order as
     * thumbs, images and englishAudio; a shorter array would throw ArrayIndexOutOfBounds in
     * prepareChineseAudio.
     */
    private Integer[] chineseAudio = {
            R.raw.fruit_v1cn, R.raw.fruit_v2cn, R.raw.fruit_v3cn, R.raw.fruit_v4cn, R.raw.fruit_v5cn,
            R.raw.fruit_v6cn, R.raw.fruit_v7cn, R.raw.fruit_v8cn, R.raw.fruit_v9cn, R.raw.fruit_v10cn,
            R.raw.fruit_v11cn, R.raw.fruit_v12cn, R.raw.fruit_v13cn, R.raw.fruit_v14cn, R.raw.fruit_v15cn,
            R.raw.fruit_v16cn, R.raw.fruit_v17cn, R.raw.fruit_v18cn, R.raw.fruit_v19cn, R.raw.fruit_v20cn,
            R.raw.fruit_v21cn, R.raw.fruit_v22cn, R.raw.fruit_v23cn, R.raw.fruit_v24cn, R.raw.fruit_v25cn,
            R.raw.fruit_v26cn, R.raw.fruit_v27cn, R.raw.fruit_v28cn, R.raw.fruit_v29cn, R.raw.fruit_v30cn
    };

    /**
     * Entry i is the English clip for page i, kept in step with the other three arrays in the same
     * way.
     */
    private Integer[] englishAudio = {
            R.raw.fruit_v1en, R.raw.fruit_v2en, R.raw.fruit_v3en, R.raw.fruit_v4en, R.raw.fruit_v5en,
            R.raw.fruit_v6en, R.raw.fruit_v7en, R.raw.fruit_v8en, R.raw.fruit_v9en, R.raw.fruit_v10en,
            R.raw.fruit_v11en, R.raw.fruit_v12en, R.raw.fruit_v13en, R.raw.fruit_v14en, R.raw.fruit_v15en,
            R.raw.fruit_v16en, R.raw.fruit_v17en, R.raw.fruit_v18en, R.raw.fruit_v19en, R.raw.fruit_v20en,
            R.raw.fruit_v21en, R.raw.fruit_v22en, R.raw.fruit_v23en, R.raw.fruit_v24en, R.raw.fruit_v25en,
            R.raw.fruit_v26en, R.raw.fruit_v27en, R.raw.fruit_v28en, R.raw.fruit_v29en, R.raw.fruit_v30en
    };

    /**
     * 计算图片缩放比例
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The bounds-only first decode has filled outWidth and outHeight.
        final int img_width = options.outWidth;
        final int img_height = options.outHeight;
        int inSampleSize = 1;
        if (img_width > reqWidth || img_height > reqHeight) {
            // The ratio is taken on the shorter side, so the decoded image stays at least about as
            // big as requested there. Example: 1200x800 against 300x200 gives round(800/200) = 4;
            // a 100x100 image against 300x300 never enters this branch and keeps 1.
            if (img_width > img_height)
                inSampleSize = Math.round((float) img_height / (float) reqHeight);
            else
                inSampleSize = Math.round((float) img_width / (float) reqWidth);
        }
        // A rounded ratio of 0 can come out, such as 500x100 against 400x400 giving round(100/400)
        // = 0; BitmapFactory treats any value of 1 or less as no subsampling.
        return inSampleSize;
    }

    /**
     * 按目标尺寸采样解码资源图片
     */
    public static Bitmap decodeSampledBitmap(Resources resources, int resId,
                                             int reqWidth, int reqHeight) {
        // 先对BitmapFactory的Option进行设置,再获得图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource allocates no pixels and only reports the
        // size, so a large image costs nothing to measure.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options); // 第一次解析将inJustDecodeBounds设置为true，获取图片大小
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight); // 调用上面定义的方法计算inSampleSize的值
        // The flag must be cleared before the second decode, or it would again return no bitmap.
        options.inJustDecodeBounds = false;// 使用获取到的inSampleSize再次解析图片
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 页面切换监听
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        //当页面在滑动的时候会调用此方法，在滑动被停止之前，此方法会一致被调用。
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        //当新的页面被选中时调用此方法。
        @Override
        public void onPageSelected(int position) {
            // Both players are prepared for the new page so a later tap on either area plays the
            // clip that matches the picture.
            prepareChineseAudio(position);
            prepareEnglishAudio(position);

            // Keeps the selected thumbnail scrolled into view in the strip.
            galleryView.smoothScrollToPosition(position);

            thumbnailAdapter.setSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private void removeBanner() {
        // Empties the container before destroying the ad, and clears the field so createBanner and
        // onDestroy skip it.
        bannerContainer.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * 加载广告
     */
    private void loadBanner() {
        hideKeyboard();
        createBanner().loadAD();
    }


    /**
     * 创建广告
     */
    private UnifiedBannerView createBanner() {
        // An earlier banner is taken out of the container and destroyed first, so at most one
        // banner sits in the container at a time.
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "YOUR_APP_ID", "YOUR_BANNER_POS_ID", this);
        bannerView.setRefresh(30);
        // The new banner gets the full screen width and a height from createBannerLayoutParams
        // before loadAD is called on it.
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    /**
     * 创建广告容器布局
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        final float unitSize = 6.4F;
        int adHeight = 0;
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;

        // Height is width divided by 6.4; for example a 1080-pixel-wide screen gives round(168.75)
        // = 169 pixels.
        adHeight = Math.round(screenWidth / unitSize);
        return new FrameLayout.LayoutParams(screenWidth, adHeight);
    }

    private void prepareChineseAudio(int index) {
        // 初始化音频播放器
        if (chinesePlayer == null) {
            chinesePlayer = new MediaPlayer();
        }
        try {
            // stop then reset return the player to the idle state, the only state from which
            // setDataSource is accepted.
            if (chinesePlayer.isPlaying()) chinesePlayer.stop();
            chinesePlayer.reset();
            // Builds an android.resource URI of the form package/resourceId, so the raw clip is
            // read from the app's own resources.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + chineseAudio[index]);
            chinesePlayer.setDataSource(this, uri);
            // prepare is synchronous, so the clip is ready to start as soon as this returns. Any
            // failure is only printed, and the player may stay idle so that a later start fails
            // inside the click handler.
            chinesePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareEnglishAudio(int index) {
        // 初始化音频播放器
        if (englishPlayer == null) {
            englishPlayer = new MediaPlayer();
        }
        try {
            // Same sequence as prepareChineseAudio: stop if playing, reset to idle, load the
            // English clip for the index, prepare.
            if (englishPlayer.isPlaying()) englishPlayer.stop();
            englishPlayer.reset();
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + englishAudio[index]);
            englishPlayer.setDataSource(this, uri);
            englishPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initViews() {
        // These lookups must run first because initData and initLayout use every field set here.
        galleryView = findViewById(R.id.rv_gallery);
        chineseLayout = findViewById(R.id.llyt_chinese);
        englishLayout = findViewById(R.id.llyt_english);

        viewPager = findViewById(R.id.view_pager);

        bannerContainer = this.findViewById(R.id.bannerContainer);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The manager is created vertical and then switched, so the strip ends up scrolling
        // horizontally.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryView.setLayoutManager(layoutManager);

        // 添加缩略画廊
        thumbnailAdapter = new ThumbnailAdapter(context);
        thumbnailAdapter.setImageIds(thumbs);
        galleryView.setAdapter(thumbnailAdapter);

        // 缩略画廊选择监听
        thumbnailAdapter.setSelectListener(new ThumbnailAdapter.OnThumbSelectedListener() {
            @Override
            public void onThumbSelected(int selectPosition) {
                // ViewPager fires onPageSelected only when the page actually changes, so the two
                // prepare calls below still load the audio when the tapped thumbnail is the page
                // already showing.
                viewPager.setCurrentItem(selectPosition);
                prepareChineseAudio(selectPosition);
                prepareEnglishAudio(selectPosition);
            }
        });

        for (int i = 0; i < images.length; i++) {
            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put("image", images[i]);
            imageList.add(map);
        }
        viewPager.setAdapter(new PagerImageAdapter(context, imageList));
        // The listener is added after this call, so page 0 gets no onPageSelected; its audio is
        // first prepared in onWindowFocusChanged.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setEnabled(false);
    }

    @Override
    protected void initLayout() {
        chineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // start is skipped while a clip is playing, so repeated taps don't restart it;
                    // after a clip ends, start plays it again from the beginning. Any exception,
                    // such as from a player that failed to prepare, is printed and ignored.
                    if (!chinesePlayer.isPlaying()) {
                        chinesePlayer.start();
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
                    // Same rule as the Chinese area: start only when not already playing.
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the banner size from the new screen width, for example after a rotation, when
        // the activity receives the configuration change itself.
        if (bannerView != null) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_image_switcher); // 更换布局
        initViews();
        initData();
        initLayout();

        /**
         * 如果允许显示广告,则加载横幅.
         */
        if(preferences.isAdDisplay()) {
            // Skipped entirely when ads are turned off, leaving bannerView null, which every later
            // banner use checks for.
            createBanner().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Each player is stopped if playing, released and set to null so no native player
            // outlives the activity.
            if (chinesePlayer != null) {
                if (chinesePlayer.isPlaying()) chinesePlayer.stop();
                chinesePlayer.release();
                chinesePlayer = null;
            }
        } catch(Exception e) {
            chinesePlayer.stop();
            chinesePlayer.release();
            chinesePlayer = null;
        }

        try{
            if (englishPlayer != null) {
                if (englishPlayer.isPlaying()) englishPlayer.stop();
                englishPlayer.release();
                englishPlayer = null;
            }
        } catch(Exception e) {
            englishPlayer.stop();
            englishPlayer.release();
            englishPlayer = null;
        }

        // Destroys any banner still attached; createBanner and removeBanner have already destroyed
        // any earlier one.
        if (bannerView != null) bannerView.destroy();
        System.gc();
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADClicked() {
        // getExt may be null; then an empty string is logged in place of the click URL.
        Log.i(TAG, "onADClicked : " + (bannerView.getExt() != null ? bannerView.getExt().get("clickUrl") : ""));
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
    public void onNoAD(AdError error) {
        // Logs the SDK's error code and message, formatted with the device's default locale.
        Log.i(TAG, String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));
    }

    /**
     * 当Activity焦点变化时准备当前页的音频
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs whenever focus is gained or lost. Each time, it re-prepares the audio of the
        // page showing.
        super.onWindowFocusChanged(hasFocus);

        // This is also where page 0's audio is first prepared, since no page-selected event fires
        // for the initial page. Because prepare stops a playing clip, a focus change cuts off
        // audio that is playing.
        prepareChineseAudio(viewPager.getCurrentItem());
        prepareEnglishAudio(viewPager.getCurrentItem());
    }
}
