/*
 * Shows eighteen colour pictures in a ViewPager with a horizontal thumbnail strip, and plays a
 * Chinese or English narration for the page on screen when the matching layout is tapped. The four
 * Integer arrays are parallel, so one page position indexes its picture, thumbnail and both audio
 * clips. Page changes, thumbnail taps and window focus changes all go through prepareChineseAudio
 * and prepareEnglishAudio, which keep one MediaPlayer per language loaded with the current page's
 * clip; the tap handlers only start it. When the ad preference allows, onCreate also adds a banner
 * sized from the screen width, and onDestroy releases both players and the banner.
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

public class NewImageSwitcherColor extends BaseActivity implements UnifiedBannerADListener {
    /**
     * Tag for the Log calls made by the ad callbacks below.
     */
    private final String TAG = LogUtil.makeLogTag(NewImageSwitcherColor.class);

    private LinearLayout chineseLayout;
    private LinearLayout englishLayout;
    private RecyclerView galleryView;

    private ThumbnailAdapter thumbnailAdapter;

    /**
     * Null until the first prepareChineseAudio call creates it; onDestroy releases it and sets it
     * back to null.
     */
    private MediaPlayer chinesePlayer;
    /**
     * Same lifecycle as chinesePlayer, driven by prepareEnglishAudio.
     */
    private MediaPlayer englishPlayer;

    /*拿到widgets*/
    private ViewPager viewPager;
    /*数据源*/
    private List<Map<String, Integer>> imageData = new ArrayList<>();
    /**
     * Position i here matches images[i], chineseAudio[i] and englishAudio[i], so all four arrays
     * must keep the same length and order.
     */
    private Integer[] thumbnails = {R.drawable.color_thumb_1, R.drawable.color_thumb_2, R.drawable.color_thumb_3,
            R.drawable.color_thumb_4, R.drawable.color_thumb_5, R.drawable.color_thumb_6, R.drawable.color_thumb_7,
            R.drawable.color_thumb_8, R.drawable.color_thumb_9, R.drawable.color_thumb_10, R.drawable.color_thumb_11,
            R.drawable.color_thumb_12, R.drawable.color_thumb_13, R.drawable.color_thumb_14,
            R.drawable.color_thumb_15, R.drawable.color_thumb_16, R.drawable.color_thumb_17, R.drawable.color_thumb_18
    };

    private Integer[] images = {R.drawable.color_1, R.drawable.color_2, R.drawable.color_3,
            R.drawable.color_4, R.drawable.color_5, R.drawable.color_6, R.drawable.color_7,
            R.drawable.color_8, R.drawable.color_9, R.drawable.color_10, R.drawable.color_11,
            R.drawable.color_12, R.drawable.color_13, R.drawable.color_14,
            R.drawable.color_15, R.drawable.color_16, R.drawable.color_17, R.drawable.color_18
    };
    /**
     * One clip per page, read by prepareChineseAudio with the page position as the index.
     */
    private Integer[] chineseAudio = {R.raw.color_v1cn, R.raw.color_v2cn, R.raw.color_v3cn,
                                      R.raw.color_v4cn, R.raw.color_v5cn, R.raw.color_v6cn,
                                      R.raw.color_v7cn, R.raw.color_v8cn, R.raw.color_v9cn,
                                      R.raw.color_v10cn, R.raw.color_v11cn, R.raw.color_v12cn,
                                      R.raw.color_v13cn, R.raw.color_v14cn, R.raw.color_v15cn,
                                      R.raw.color_v16cn, R.raw.color_v17cn, R.raw.color_v18cn
    };

    private Integer[] englishAudio = {R.raw.color_v1en, R.raw.color_v2en, R.raw.color_v3en,
                                      R.raw.color_v4en, R.raw.color_v5en, R.raw.color_v6en,
                                      R.raw.color_v7en, R.raw.color_v8en, R.raw.color_v9en,
                                      R.raw.color_v10en, R.raw.color_v11en, R.raw.color_v12en,
                                      R.raw.color_v13en, R.raw.color_v14en, R.raw.color_v15en,
                                      R.raw.color_v16en, R.raw.color_v17en, R.raw.color_v18en
    };

    /*****************************************************************************************/
    /***************************** START AD  SPREAD AREA *************************************/
    /*****************************************************************************************/

    private UnifiedBannerView bannerView;
    /**
     * Set in initViews; createBanner adds the banner view here, so it must be found before any
     * banner is created.
     */
    private ViewGroup bannerContainer;


    /**
     * Returns the power-free integer shrink factor for BitmapFactory, based on the ratio of source
     * size to requested size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = opts.outHeight;
        final int width = opts.outWidth;
        int inSampleSize = 1;
        // Stays 1 when the source already fits within the requested width and height.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 取较短边对应的比率作为inSampleSize的值
            inSampleSize = width > height ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    /**
     * Decodes a resource in two passes so the full-size bitmap is never loaded when a smaller one
     * is requested.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         // With inJustDecodeBounds set, this pass only fills outWidth and outHeight, which
         // calculateInSampleSize then reads.
         BitmapFactory.decodeResource(res, resId, options);
         // 调用上面定义的方法计算inSampleSize值
         options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
         // 使用获取到的inSampleSize值再次解析图片
         options.inJustDecodeBounds = false;
         return BitmapFactory.decodeResource(res, resId, options);
    }


    /*****************************************************************************************/
    /****************************** START AD CONFIG AREA *************************************/
    /*****************************************************************************************/

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Each focus change re-prepares both players for the page shown.
        super.onWindowFocusChanged(hasFocus);
        // Because each prepare stops a clip that is playing, any focus change also cuts off
        // narration in progress. Page 0's audio is first prepared here, since the page listener is
        // added after setCurrentItem(0) and does not fire for it.
        prepareChineseAudio(viewPager.getCurrentItem());
        prepareEnglishAudio(viewPager.getCurrentItem());
    }

    private void clearBanner() {
        // Detaches the view before destroying it, and the null check lets this run when no banner
        // exists.
        bannerContainer.removeAllViews();
        if (null != bannerView) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    private void loadBanner() {
        hideKeyboard();
        // loadAD is called on the freshly built banner returned by createBanner.
        createBanner().loadAD();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != bannerView) {
            // Rotation changes the screen width, so the banner size is recomputed from the new
            // width.
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    //动态创建 Banner 并添加到容器中
    private UnifiedBannerView createBanner() {
        // Any earlier banner is detached and destroyed first, so bannerContainer holds at most one
        // banner view.
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "YOUR_APP_ID", "YOUR_BANNER_POS_ID", this);
        // Asks the SDK to refresh the banner on a 30 interval.
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    //宽度为屏幕宽度，高度为宽度的 1/6.4
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Full screen width, height width/6.4 rounded: a 1080-pixel-wide screen gives 168.75,
        // rounded to 169.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }
    @Override
    public void onADClicked() {
        // The extras map may be null; the click URL is logged only when it exists, otherwise an
        // empty string.
        Log.i(TAG,"onADClicked : " + (bannerView.getExt() != null ? bannerView.getExt().get("clickUrl") : ""));
    }
    @Override
    public void onADClosed() {
        Log.i(TAG,"onADClosed");
    }
    @Override
    public void onADExposure() {
        Log.i(TAG,"onADExposure");
    }
    @Override
    public void onADLeftApplication() {
        Log.i(TAG,"onADLeftApplication");
    }
    @Override
    public void onADOpenOverlay() {
        Log.i(TAG,"onADOpenOverlay");
    }
    @Override
    public void onADReceive() {
        Log.i(TAG,"onADReceive");
    }
    @Override
    public void onNoAD(AdError adError) {
        // Logs the SDK's error code and message when no ad could be served.
        Log.i(TAG,String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

    /*****************************************************************************************/
    /****************************** END AD CONFIG AREA ***************************************/
    /*****************************************************************************************/



    private void prepareChineseAudio(int i) {
        if (chinesePlayer == null) {
            chinesePlayer = new MediaPlayer();
        }
        try {
            // stop() runs only while playing, since a freshly created player refuses it. reset()
            // then returns the player to the idle state from any state, so setDataSource is always
            // called from idle.
            if (chinesePlayer.isPlaying()) chinesePlayer.stop();
            chinesePlayer.reset();
            // Builds an android.resource URI of package name and resource id, which MediaPlayer
            // can open from the app's raw resources; File.separator supplies the slash.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + chineseAudio[i]);
            chinesePlayer.setDataSource(this, uri);
            // Synchronous prepare, so a tap can start the clip at once. Any failure, including an
            // index outside the array, is caught and logged, leaving the player in whatever state
            // it reached.
            chinesePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors prepareChineseAudio for the English player and the englishAudio array; changes to
     * one should be matched in the other.
     */
    private void prepareEnglishAudio(int i) {
        if (englishPlayer == null) {
            englishPlayer = new MediaPlayer();
        }
        try {
            if (englishPlayer.isPlaying()) englishPlayer.stop();
            englishPlayer.reset();
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + englishAudio[i]);
            englishPlayer.setDataSource(this, uri);
            englishPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initViews() {
        // Looks up every view the later init steps use; it must run after setContentView and
        // before initData and initLayout.
        galleryView = findViewById(R.id.rv_gallery);
        chineseLayout = findViewById(R.id.llyt_chinese);
        englishLayout = findViewById(R.id.llyt_english);
        /*找到ViewPger控件*/
        viewPager = findViewById(R.id.view_pager);

        bannerContainer = findViewById(R.id.bannerContainer);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        // Overrides the orientation given to the constructor, so the strip scrolls horizontally.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryView.setLayoutManager(layoutManager);
        thumbnailAdapter = new ThumbnailAdapter(context);
        thumbnailAdapter.setImageIds(thumbnails);
        galleryView.setAdapter(thumbnailAdapter);
        thumbnailAdapter.setSelectListener(new ThumbnailAdapter.OnThumbSelectedListener() {
            @Override
            public void onThumbSelected(int index) {
                // When index differs from the current page this also fires onPageSelected, which
                // prepares the players and marks the thumbnail; the direct prepare calls below
                // also cover tapping the thumbnail of the page already shown.
                viewPager.setCurrentItem(index);
                prepareChineseAudio(index);
                prepareEnglishAudio(index);
            }
        });

        // One map per picture under the key "image"; the pager adapter gets this list, so the page
        // count equals images.length.
        for (int i = 0; i< images.length; i++) {
            Map<String, Integer> map = new HashMap<>();
            map.put("image", images[i]);
            imageData.add(map);
        }


        viewPager.setAdapter(new PagerImageAdapter(context, imageData));
        viewPager.setCurrentItem(0);
        // Added after setCurrentItem(0), so no onPageSelected fires for the first page.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setEnabled(false);
    }

    @Override
    protected void initLayout() {
        chineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Starts only when not playing, so a second tap does not restart a clip in
                    // progress. If no player has been prepared yet, the resulting exception is
                    // caught and the tap does nothing.
                    if (! chinesePlayer.isPlaying()) {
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
                    // Same rule as the Chinese tap handler, for the English player.
                    if (! englishPlayer.isPlaying()) {
                        englishPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing; the two language layouts get their own listeners in initLayout.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_switcher);
        // Order matters: initViews fills the fields that initData and initLayout use, and
        // createBanner below needs bannerContainer.
        initViews();
        initData();
        initLayout();

        // The banner is created and loaded only when this preference is true; otherwise bannerView
        // stays null and the null checks in onConfigurationChanged and onDestroy skip it.
        if ( preferences.isAdDisplay() ) {
            createBanner().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each player is stopped if playing, released and nulled in its own try, so a failure with
        // the Chinese player does not skip the English one.
        try {
            if (chinesePlayer != null) {
                if (chinesePlayer.isPlaying()) chinesePlayer.stop();
                chinesePlayer.release();
                chinesePlayer = null;
            }
        } catch (Exception ex) {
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
        } catch (Exception ex) {
            englishPlayer.stop();
            englishPlayer.release();
            englishPlayer = null;
        }
        // Frees the banner's SDK resources when one was created.
        if (bannerView != null) {
            bannerView.destroy();
        }
        // Requests a garbage collection once the players and banner have been dropped.
        System.gc();
    }


    /**
     * Keeps both players and the thumbnail strip in step with the page on screen.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * This method will be invoked when a new page becomes selected.
         *
         * @param pos Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int pos) {
            prepareChineseAudio(pos);
            prepareEnglishAudio(pos);
            // Scrolls the strip to the thumbnail for pos and marks it selected, so swiping the
            // pager and tapping thumbnails leave the same selection.
            galleryView.smoothScrollToPosition(pos);
            thumbnailAdapter.setSelected(pos);
        }

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch gesture.
         *
         * @param position             Position index of the first page currently being displayed.
         *                             Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Called when the scroll state changes.
         *
         * @param state The new scroll state.
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
