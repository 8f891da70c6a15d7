/*
 * Shows a home screen of nine picture tiles in a three-column vertical staggered grid, and each
 * tile opens its own activity, with an optional banner ad. onCreate calls initViews, initLayout
 * and initData in that order, so the RecyclerView and banner container are found before the
 * adapter and banner use them. The banner is built only when preferences.isAdDisplay() is true.
 * The bannerView field holds the one live banner: createBannerView destroys any earlier one before
 * adding a new one, clearBanner empties the container, and onDestroy destroys what is left.
 */
package com.xy.android.earlychildhood.activity.phase1;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherAnimal;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherColor;
import com.xy.android.earlychildhood.activity.phase1.module.ImageSwitcherDaily;
import com.xy.android.earlychildhood.activity.phase1.module.ImageSwitcherFlower;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherFruit;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherNumber;
import com.xy.android.earlychildhood.activity.phase1.module.ImageSwitcherPeople;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherTraffic;
import com.xy.android.earlychildhood.activity.phase1.module.NewImageSwitcherVegetable;
import com.xy.android.earlychildhood.adapter.RoundImageAdapter;
import com.xy.android.earlychildhood.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.LogUtil;

/**
 * The activity is also the banner's listener, and every callback below only logs, so a received,
 * failed or clicked ad changes nothing on screen.
 */
public class HomePhase1Activity extends BaseActivity implements UnifiedBannerADListener {
    private static final String logTag = LogUtil.makeLogTag(HomePhase1Activity.class);
    private ViewGroup bannerContainer;
    private RecyclerView recyclerView;
    private RoundImageAdapter adapter;

    /**
     * The banner now attached to bannerContainer; null before the first create and after
     * clearBanner.
     */
    private UnifiedBannerView bannerView;
    // Icon resources array.
    private int[] iconResIds = {
            R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3, R.drawable.icon_4, R.drawable.icon_5,
            R.drawable.icon_6, R.drawable.icon_7, R.drawable.icon_8, R.drawable.icon_9
    };

    // Title resources array, in the same order as the icons.
    private int[] titleResIds = {
            R.string.title_animal, R.string.title_vegetable, R.string.title_fruit, R.string.title_flower, R.string.title_number,
            R.string.title_traffic, R.string.title_daily, R.string.title_color, R.string.title_people
    };

    /**
     * Remove banner.
     */
    private void clearBanner() {
        // Removes every child of the container, then destroys and drops the banner so the next
        // createBannerView starts from null and skips its own removal step.
        bannerContainer.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Refresh banner ads.
     */
    private void refreshBanner() {
        hideKeyboard();
        // createBannerView tears down any old banner, so this swaps in a fresh one and starts
        // loading it at once.
        this.createBannerView().loadAD();
    }

    /**
     * Create banner ads.
     *
     * @return banner view
     */
    private UnifiedBannerView createBannerView() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        // Passing this as the listener sends every ad event to the on* callbacks in this class.
        bannerView = new UnifiedBannerView(this, "YOUR_APP_ID", "YOUR_BANNER_POS_ID", this);
        // Refresh interval in seconds.
        bannerView.setRefresh(30);

        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    private FrameLayout.LayoutParams createBannerLayoutParams() {
        Point size = new Point();
        // Reads the display size as it is now, so after a rotation the new width is used.
        getWindowManager().getDefaultDisplay().getSize(size);

        int screenWidth = size.x;

        // Height is the width divided by 6.4 (320 / 50); for example a 1080-pixel-wide screen
        // gives 1080 / 6.4 = 168.75, rounded to 169 pixels.
        return new FrameLayout.LayoutParams(
                screenWidth, // Screen width
                Math.round(screenWidth / 6.4f) // 320x50 aspect ratio.
        );
    }

    @Override
    protected void initViews() {
        // Both lookups must happen before initData and createBannerView, which use these fields.
        recyclerView = findViewById(R.id.recycler_homepage);
        bannerContainer = this.findViewById(R.id.bannerContainer);
    }

    @Override
    protected void initLayout() {

    }

    @Override
    public void onADClicked() {
        // Logs the clickUrl entry of the banner's extras map, or an empty string when getExt()
        // returns null.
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
        // After a handled configuration change such as rotation, resizes the live banner to the
        // new screen width; with no banner there is nothing to resize.
        if (bannerView != null) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_phase1);
        initViews();
        initLayout();
        initData();
        // The banner is created and loaded only when the stored preference allows ads; otherwise
        // bannerView stays null.
        if (preferences.isAdDisplay()) {
            this.createBannerView().loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onNoAD(AdError error) {
        String message = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg());
        Log.i(logTag, message);
    }

    @Override
    protected void initData() {
        List<String> items = new ArrayList<String>();
        // One empty placeholder per tile; the count of nine matches the nine entries in iconResIds
        // and titleResIds that the adapter receives next.
        for (int i = 0; i < 9; i++) {
            items.add("");
        }
        adapter = new RoundImageAdapter(context, items, R.layout.layout_homepage_item);
        adapter.setImages(iconResIds);
        adapter.setTexts(titleResIds);
        // Each tap hands the activity class for that tile's position to ActivityUtil.toActivity,
        // together with the base class's context.
        adapter.setClickListener(new RoundImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                // Positions follow the order of titleResIds, so 0 pairs with title_animal, 3 with
                // title_flower, 7 with title_color and 8 with title_people.
                switch (position) {
                    case 0:
                        ActivityUtil.toActivity(context, NewImageSwitcherAnimal.class);
                        break;
                    case 1:
                        ActivityUtil.toActivity(context, NewImageSwitcherVegetable.class);
                        break;
                    case 2:
                        ActivityUtil.toActivity(context, NewImageSwitcherFruit.class);
                        break;
                    case 3:
                        ActivityUtil.toActivity(context, ImageSwitcherFlower.class);
                        break;
                    case 4:
                        ActivityUtil.toActivity(context, NewImageSwitcherNumber.class);
                        break;
                    case 5:
                        ActivityUtil.toActivity(context, NewImageSwitcherTraffic.class);
                        break;
                    case 6:
                        ActivityUtil.toActivity(context, ImageSwitcherDaily.class);
                        break;
                    case 7:
                        ActivityUtil.toActivity(context, NewImageSwitcherColor.class);
                        break;
                    case 8:
                        ActivityUtil.toActivity(context, ImageSwitcherPeople.class);
                        break;

                    // Any position outside 0 to 8 is ignored.
                    default:
                        break;
                }
            }
        });

        // Three spans in vertical orientation put the nine tiles in three columns that scroll
        // vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

}
