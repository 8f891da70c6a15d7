/*
 * Shows a pager of 34 vegetable pictures with a horizontal thumbnail strip, and plays a Chinese or
 * English spoken clip for the picture in view. The four Integer arrays are parallel: one index
 * picks a thumbnail, a full image and both audio clips, so their order and length must match.
 * Choosing a page or a thumbnail moves the other view to match and re-prepares both MediaPlayers
 * for that index. Tapping a language layout then starts the clip already prepared. A banner ad
 * sized to the screen width is added when the preferences allow it, and onDestroy releases it and
 * the players.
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
 * The activity is its own banner listener, so the ad callbacks below report events for whichever
 * UnifiedBannerView is currently held in bannerView.
 */
public class NewImageSwitcherVegetable extends BaseActivity implements UnifiedBannerADListener {

    private final String logTag = LogUtil.makeLogTag(NewImageSwitcherVegetable.class);
    private RecyclerView galleryView;
    private ViewPager viewPager;
    /**
     * One map per page, holding the full image id under the key "image"; filled in initData and
     * handed to PagerImageAdapter, so page position i shows galleryImages[i].
     */
    private List<Map<String, Integer>> pageData = new ArrayList<>();
    private LinearLayout chineseLayout, englishLayout;
    /**
     * Both players are created lazily by the prepare methods, reused across pages through reset,
     * and released and nulled in onDestroy.
     */
    private MediaPlayer chinesePlayer, englishPlayer;
    private ThumbnailAdapter galleryAdapter;
    private ViewGroup bannerContainer;
    private UnifiedBannerView bannerView;

    /**
     * Thumbnail ids shown in the strip; position i here must match position i in galleryImages,
     * chineseAudio and englishAudio.
     */
    private Integer[] galleryThumbs = {
            R.drawable.vegetable_thumb_1,
            R.drawable.vegetable_thumb_2,
            R.drawable.vegetable_thumb_3,
            R.drawable.vegetable_thumb_4,
            R.drawable.vegetable_thumb_5,
            R.drawable.vegetable_thumb_6,
            R.drawable.vegetable_thumb_7,
            R.drawable.vegetable_thumb_8,
            R.drawable.vegetable_thumb_9,
            R.drawable.vegetable_thumb_10,
            R.drawable.vegetable_thumb_11,
            R.drawable.vegetable_thumb_12,
            R.drawable.vegetable_thumb_13,
            R.drawable.vegetable_thumb_14,
            R.drawable.vegetable_thumb_15,
            R.drawable.vegetable_thumb_16,
            R.drawable.vegetable_thumb_17,
            R.drawable.vegetable_thumb_18,
            R.drawable.vegetable_thumb_19,
            R.drawable.vegetable_thumb_20,
            R.drawable.vegetable_thumb_21,
            R.drawable.vegetable_thumb_22,
            R.drawable.vegetable_thumb_23,
            R.drawable.vegetable_thumb_24,
            R.drawable.vegetable_thumb_25,
            R.drawable.vegetable_thumb_26,
            R.drawable.vegetable_thumb_27,
            R.drawable.vegetable_thumb_28,
            R.drawable.vegetable_thumb_29,
            R.drawable.vegetable_thumb_30,
            R.drawable.vegetable_thumb_31,
            R.drawable.vegetable_thumb_32,
            R.drawable.vegetable_thumb_33,
            R.drawable.vegetable_thumb_34
    };

    private Integer[] galleryImages = {
            R.drawable.vegetable_1,
            R.drawable.vegetable_2,
            R.drawable.vegetable_3,
            R.drawable.vegetable_4,
            R.drawable.vegetable_5,
            R.drawable.vegetable_6,
            R.drawable.vegetable_7,
            R.drawable.vegetable_8,
            R.drawable.vegetable_9,
            R.drawable.vegetable_10,
            R.drawable.vegetable_11,
            R.drawable.vegetable_12,
            R.drawable.vegetable_13,
            R.drawable.vegetable_14,
            R.drawable.vegetable_15,
            R.drawable.vegetable_16,
            R.drawable.vegetable_17,
            R.drawable.vegetable_18,
            R.drawable.vegetable_19,
            R.drawable.vegetable_20,
            R.drawable.vegetable_21,
            R.drawable.vegetable_22,
            R.drawable.vegetable_23,
            R.drawable.vegetable_24,
            R.drawable.vegetable_25,
            R.drawable.vegetable_26,
            R.drawable.vegetable_27,
            R.drawable.vegetable_28,
            R.drawable.vegetable_29,
            R.drawable.vegetable_30,
            R.drawable.vegetable_31,
            R.drawable.vegetable_32,
            R.drawable.vegetable_33,
            R.drawable.vegetable_34
    };

    /**
     * Raw resource ids turned into android.resource URIs by prepareChineseAudio; index i is the
     * clip for page i.
     */
    private Integer[] chineseAudio = {
            R.raw.vegetable_v1cn,
            R.raw.vegetable_v2cn,
            R.raw.vegetable_v3cn,
            R.raw.vegetable_v4cn,
            R.raw.vegetable_v5cn,
            R.raw.vegetable_v6cn,
            R.raw.vegetable_v7cn,
            R.raw.vegetable_v8cn,
            R.raw.vegetable_v9cn,
            R.raw.vegetable_v10cn,
            R.raw.vegetable_v11cn,
            R.raw.vegetable_v12cn,
            R.raw.vegetable_v13cn,
            R.raw.vegetable_v14cn,
            R.raw.vegetable_v15cn,
            R.raw.vegetable_v16cn,
            R.raw.vegetable_v17cn,
            R.raw.vegetable_v18cn,
            R.raw.vegetable_v19cn,
            R.raw.vegetable_v20cn,
            R.raw.vegetable_v21cn,
            R.raw.vegetable_v22cn,
            R.raw.vegetable_v23cn,
            R.raw.vegetable_v24cn,
            R.raw.vegetable_v25cn,
            R.raw.vegetable_v26cn,
            R.raw.vegetable_v27cn,
            R.raw.vegetable_v28cn,
            R.raw.vegetable_v29cn,
            R.raw.vegetable_v30cn,
            R.raw.vegetable_v31cn,
            R.raw.vegetable_v32cn,
            R.raw.vegetable_v33cn,
            R.raw.vegetable_v34cn
    };
    private Integer[] englishAudio = {
            R.raw.vegetable_v1en,
            R.raw.vegetable_v2en,
            R.raw.vegetable_v3en,
            R.raw.vegetable_v4en,
            R.raw.vegetable_v5en,
            R.raw.vegetable_v6en,
            R.raw.vegetable_v7en,
            R.raw.vegetable_v8en,
            R.raw.vegetable_v9en,
            R.raw.vegetable_v10en,
            R.raw.vegetable_v11en,
            R.raw.vegetable_v12en,
            R.raw.vegetable_v13en,
            R.raw.vegetable_v14en,
            R.raw.vegetable_v15en,
            R.raw.vegetable_v16en,
            R.raw.vegetable_v17en,
            R.raw.vegetable_v18en,
            R.raw.vegetable_v19en,
            R.raw.vegetable_v20en,
            R.raw.vegetable_v21en,
            R.raw.vegetable_v22en,
            R.raw.vegetable_v23en,
            R.raw.vegetable_v24en,
            R.raw.vegetable_v25en,
            R.raw.vegetable_v26en,
            R.raw.vegetable_v27en,
            R.raw.vegetable_v28en,
            R.raw.vegetable_v29en,
            R.raw.vegetable_v30en,
            R.raw.vegetable_v31en,
            R.raw.vegetable_v32en,
            R.raw.vegetable_v33en,
            R.raw.vegetable_v34en
    };

    /**
     * 计算图片解码的采样率
     *
     * @param options   解码选项
     * @param reqWidth  目标宽度(单位：像素)
     * @param reqHeight 目标高度(单位：像素)
     * @return 返回采样率 inSampleSize
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A result of 1 decodes at full size, which is what happens when the image already fits
        // inside the requested box.
        int inSampleSize = 1;

        // Example: outWidth 1200, outHeight 800, request 300 by 200: the height exceeds 200, so
        // scaling applies.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                // For a wider-than-tall image the ratio comes from the height: with the numbers
                // above, round(800 / 200) = 4, so a quarter of each dimension is decoded.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                // For a tall or square image the ratio comes from the width: outWidth 600,
                // outHeight 900, request 300 by 300 gives round(600 / 300) = 2.
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: one reads only the dimensions, the second decodes pixels scaled down
     * by the sample size computed from them.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        // 首先解码bitmap尺寸，
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight without
        // allocating pixels, and the call's return value is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // 计算 inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 解码bitmap
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds must be cleared first, or this second call would again return no
        // bitmap.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private void removeBanner() {
        // removeAllViews also detaches bannerView, so only destroy and the null reset remain for
        // the ad itself.
        bannerContainer.removeAllViews(); // 移除广告容器中的所有View
        if (bannerView != null) { // 销毁广告
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * 加载广告
     */
    private void reloadBanner() {
        hideKeyboard();
        // createBannerView replaces any current banner before loadAD requests a new ad.
        createBannerView().loadAD();
    }

    private UnifiedBannerView createBannerView() {
        // Detaching and destroying the previous banner keeps the container to one banner and
        // releases the old one before the field is overwritten.
        if (bannerView != null) {// 移除且销毁上一个广告
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }

        bannerView = new UnifiedBannerView(this, "YOUR_APP_ID", "YOUR_POS_ID", this);

        // Passes 30 to the SDK's automatic refresh setting for this banner.
        bannerView.setRefresh(30);

        bannerContainer.addView(bannerView, createBannerLayoutParams());

        return bannerView;
    }

    private FrameLayout.LayoutParams createBannerLayoutParams() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Height keeps a 6.4 : 1 ratio to the full display width; a 1080 pixel wide display gives
        // round(1080 / 6.4) = round(168.75) = 169 pixels.
        return new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4F));
    }

    /**
     * 准备中文发音
     *
     * @param idx 图片的下标
     */
    private void prepareChineseAudio(int idx) {
        if (chinesePlayer == null) {
            chinesePlayer = new MediaPlayer();
        }
        try {
            if (chinesePlayer.isPlaying()) chinesePlayer.stop();
            // Stop and reset return the player to its idle state, which setDataSource requires.
            // Stop runs only while playing, since a freshly created player refuses it.
            chinesePlayer.reset();

            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + chineseAudio[idx]);
            chinesePlayer.setDataSource(this, uri);

            // prepare is synchronous, so when it returns the click handlers in initLayout can call
            // start without waiting for a callback.
            chinesePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 准备英文发音
     *
     * @param idx 图片的下标
     */
    private void prepareEnglishAudio(int idx) {
        if (englishPlayer == null) {
            englishPlayer = new MediaPlayer();
        }
        try {
            // Same stop, reset, set source, prepare order as the Chinese player, for the same
            // reason.
            if (englishPlayer.isPlaying()) englishPlayer.stop();
            englishPlayer.reset();


            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + englishAudio[idx]);
            englishPlayer.setDataSource(this, uri);

            englishPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        galleryView = findViewById(R.id.rv_gallery);
        chineseLayout = findViewById(R.id.llyt_chinese);
        englishLayout = findViewById(R.id.llyt_english);
        viewPager = findViewById(R.id.view_pager);
        bannerContainer = this.findViewById(R.id.bannerContainer);
    }

    @Override
    public void onADClicked() {
        // Logs the "clickUrl" entry of the banner's ext map, or an empty string when the map is
        // absent.
        Log.i(logTag, "onADClicked : " + (bannerView.getExt() != null ? bannerView.getExt().get("clickUrl") : ""));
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation the display width changes, so the banner is given fresh width-based
        // layout params; nothing happens if no banner was created.
        if (bannerView != null) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_switcher);

        // initViews must run first: initData and initLayout use the views it looks up, and
        // createBannerView needs bannerContainer.
        initViews();
        initData();
        initLayout();

        // The banner is created only when the inherited preferences allow ads; otherwise
        // bannerView stays null and the ad callbacks never fire.
        if (preferences.isAdDisplay()) {
            createBannerView().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each player is released in its own try, so a failure with the Chinese player does not
        // skip releasing the English one.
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

        // The banner is destroyed here without clearing the field.
        if (bannerView != null) {
            bannerView.destroy();
        }

        // Asks the runtime for a garbage collection after the players and banner are released; the
        // call is only a request.
        System.gc();
    }

    @Override
    public void onNoAD(AdError error) {
        // Logs the SDK's error code and message, formatted with the default locale.
        Log.i(logTag, String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain and loss, and each time re-prepares both players for the
        // page shown. The players are also first created here.
        prepareChineseAudio(viewPager.getCurrentItem());
        prepareEnglishAudio(viewPager.getCurrentItem());
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A new page gets both clips prepared for it, so a later tap plays that page's audio.
            prepareChineseAudio(position);
            prepareEnglishAudio(position);
            // Scrolls the thumbnail strip to the new page and marks its thumbnail, keeping the
            // strip in step with pages changed by swiping.
            galleryView.smoothScrollToPosition(position);
            galleryAdapter.setSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    protected void initData() {

        // 初始化图片缩略图
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The manager is built vertical and then switched, so the strip ends up horizontal.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryView.setLayoutManager(layoutManager);
        galleryAdapter = new ThumbnailAdapter(context);
        galleryAdapter.setImageIds(galleryThumbs);
        galleryView.setAdapter(galleryAdapter);
        // A thumbnail tap drives the pager; the pager's listener then drives the strip back, so
        // both ways stay in sync.
        galleryAdapter.setSelectListener(new ThumbnailAdapter.OnThumbSelectedListener() {
            @Override
            public void onThumbSelected(int position) {
                // setCurrentItem also fires onPageSelected when the page actually changes, which
                // prepares the clips again and updates the strip selection.
                viewPager.setCurrentItem(position);
                prepareChineseAudio(position);
                prepareEnglishAudio(position);
            }
        });

        // 初始化缩略图下的大图
        for (int i = 0; i < galleryImages.length; i++) {
            Map<String, Integer> map = new HashMap<>();
            map.put("image", galleryImages[i]);
            pageData.add(map);
        }
        viewPager.setAdapter(new PagerImageAdapter(context, pageData));
        // The first page is shown at start, matching the index that onWindowFocusChanged prepares
        // audio for.
        viewPager.setCurrentItem(0);
        // The page listener is added after setCurrentItem(0), so that initial selection does not
        // trigger it.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setEnabled(false);
    }

    @Override
    protected void initLayout() {
        chineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Skipping start while playing keeps a repeated tap from interrupting the
                    // clip; a player that finished its clip starts again from the beginning.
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
            public void onClick(View v) {
                try {
                    // Same guard for the English player; if the player is still null, the call
                    // throws NullPointerException and the catch prints it.
                    if (!englishPlayer.isPlaying()) {
                        englishPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
