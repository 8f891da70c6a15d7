/*
 * Shows ten number pictures in a ViewPager with a horizontal thumbnail strip kept on the same
 * position, and keeps two MediaPlayers loaded with the Chinese and English clip of the current
 * page. Picking a thumbnail moves the pager. Each page change reloads both players, scrolls the
 * strip and marks the thumbnail, and tapping the Chinese or English layout starts the matching
 * player. onCreate runs initViews, initData and initLayout in order, then adds and loads a banner
 * ad only when the preferences allow ads. onDestroy releases both players and the banner.
 */
package com.xy.android.earlychildhood.activity.phase1.module;

import android.content.res.Configuration;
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
 * 数字: pager of the numbers 1 to 10 with a thumbnail strip and a Chinese and an English voice.
 */
public class NewImageSwitcherNumber extends BaseActivity implements UnifiedBannerADListener {
    private final String TAG = LogUtil.makeLogTag(NewImageSwitcherNumber.class);

    private LinearLayout chineseLayout;
    private LinearLayout englishLayout;
    private RecyclerView galleryView;

    private ThumbnailAdapter thumbnailAdapter;

    /**
     * Created on first use by prepareAudio and reused for every page, so each holds only the
     * current page's clip. Released and set to null in onDestroy.
     */
    private MediaPlayer chinesePlayer;
    private MediaPlayer englishPlayer;

    private ViewPager viewPager;
    /**
     * One map per entry of images, under the key "image", handed to PagerImageAdapter; a page
     * index equals an array index.
     */
    private List<Map<String, Integer>> imageData = new ArrayList<>();
    /**
     * thumbnails, images, chineseAudio and englishAudio are parallel arrays of 10 entries, indexed
     * by page position.
     */
    private Integer[] thumbnails = {R.drawable.number_thumb_1, R.drawable.number_thumb_2, R.drawable.number_thumb_3,
            R.drawable.number_thumb_4, R.drawable.number_thumb_5, R.drawable.number_thumb_6, R.drawable.number_thumb_7,
            R.drawable.number_thumb_8, R.drawable.number_thumb_9, R.drawable.number_thumb_10
    };

    private Integer[] images = {R.drawable.number_1, R.drawable.number_2, R.drawable.number_3,
            R.drawable.number_4, R.drawable.number_5, R.drawable.number_6, R.drawable.number_7,
            R.drawable.number_8, R.drawable.number_9, R.drawable.number_10
    };

    private Integer[] chineseAudio = {R.raw.number_v1cn, R.raw.number_v2cn, R.raw.number_v3cn,
                                      R.raw.number_v4cn, R.raw.number_v5cn, R.raw.number_v6cn,
                                      R.raw.number_v7cn, R.raw.number_v8cn, R.raw.number_v9cn,
                                      R.raw.number_v10cn
    };

    private Integer[] englishAudio = {R.raw.number_v1en, R.raw.number_v2en, R.raw.number_v3en,
                                      R.raw.number_v4en, R.raw.number_v5en, R.raw.number_v6en,
                                      R.raw.number_v7en, R.raw.number_v8en, R.raw.number_v9en,
                                      R.raw.number_v10en
    };

    /**
     * Stays null unless ads are enabled, which is why onConfigurationChanged and onDestroy check
     * it first.
     */
    private UnifiedBannerView bannerView;
    private ViewGroup bannerContainer;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen width can change on rotation, so the banner's size is recomputed from the new
        // width.
        if (null != bannerView) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    //动态创建 Banner 并添加到容器中
    private UnifiedBannerView createBanner() {
        // Recreating first removes and destroys the current banner, so the container keeps at most
        // this one banner.
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "YOUR_APP_ID", "YOUR_BANNER_POS_ID", this);
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    //宽度为屏幕宽度，高度为宽度的 1/6.4
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Full screen width, with height set to width / 6.4 rounded. A 1080 px wide screen gives
        // 1080 / 6.4 = 168.75, so 169 px.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }
    @Override
    public void onADClicked() {
        // Logs the clickUrl entry of the banner's ext map when that map exists, otherwise an empty
        // string.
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
        Log.i(TAG,String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

    /**
     * Loads the clip of entry i into the player (created on first use), ready to start().
     */
    private MediaPlayer prepareAudio(MediaPlayer player, Integer[] audio, int i) {
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            // reset returns a reused player to the idle state. setDataSource is only accepted
            // there, so without it the next page's clip could not be loaded into the same player.
            player.reset();
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + audio[i]);
            player.setDataSource(this, uri);
            // prepare loads synchronously on the calling thread, here the main thread, so start
            // can be called right away. Any failure, including an index outside the audio array,
            // is only printed, and the player is returned as it stands.
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    private void prepareVoices(int i) {
        // Both languages are loaded for every page, so either tap plays the current page's clip
        // without further loading.
        chinesePlayer = prepareAudio(chinesePlayer, chineseAudio, i);
        englishPlayer = prepareAudio(englishPlayer, englishAudio, i);
    }

    private void play(MediaPlayer player) {
        try {
            // A tap while the clip is playing is ignored instead of restarting it. After the clip
            // has ended, start plays it again from the beginning.
            if (! player.isPlaying()) {
                player.start();
            }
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

        bannerContainer = findViewById(R.id.bannerContainer);
    }

    @Override
    protected void initData() {
        galleryView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailAdapter = new ThumbnailAdapter(context);
        thumbnailAdapter.setImageIds(thumbnails);
        galleryView.setAdapter(thumbnailAdapter);
        thumbnailAdapter.setSelectListener(new ThumbnailAdapter.OnThumbSelectedListener() {
            @Override
            public void onThumbSelected(int index) {
                // The page change listener prepares the voices for the new page.
                viewPager.setCurrentItem(index);
            }
        });

        for (int i = 0; i< images.length; i++) {
            Map<String, Integer> map = new HashMap<>();
            map.put("image", images[i]);
            imageData.add(map);
        }

        viewPager.setAdapter(new PagerImageAdapter(context, imageData));
        // Set before the page change listener is added, so no onPageSelected fires for page 0. The
        // prepareVoices(0) call below loads the first page's clips instead.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Keeps the voices, the strip scroll and the thumbnail highlight on the same index
                // as the pager, whether the change came from a swipe or a thumbnail.
                prepareVoices(pos);
                galleryView.smoothScrollToPosition(pos);
                thumbnailAdapter.setSelected(pos);
            }
        });
        prepareVoices(0);
    }

    @Override
    protected void initLayout() {
        // The two layouts act as play buttons for whichever clips prepareVoices last loaded.
        chineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(chinesePlayer);
            }
        });

        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(englishPlayer);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_switcher);
        initViews();
        initData();
        initLayout();

        // preferences comes from BaseActivity. When it disallows ads, bannerView stays null.
        if ( preferences.isAdDisplay() ) {
            createBanner().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release frees each player's resources, and nulling it keeps the null checks here
        // accurate.
        if (chinesePlayer != null) {
            chinesePlayer.release();
            chinesePlayer = null;
        }
        if (englishPlayer != null) {
            englishPlayer.release();
            englishPlayer = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
