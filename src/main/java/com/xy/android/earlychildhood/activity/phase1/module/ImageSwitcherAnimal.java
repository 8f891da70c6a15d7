/*
 * Shows 44 animal pictures as a horizontal strip of thumbnails, with the tapped one drawn larger,
 * and plays a voice clip and a Chinese and an English pronunciation for it. onCreate finds the
 * views, creates the bitmap cache and wires the two pronunciation taps. The first window focus
 * change builds the strip and loads item 0. After that, each thumbnail tap swaps the enlarged
 * thumbnail, loads the full picture from the cache or through a background decode, and prepares
 * all three MediaPlayers again. The submit action and the two layout taps only start players that
 * are already prepared. onResume may load an interstitial ad whose callbacks this class receives,
 * and onDestroy releases the players, drops the cache and destroys the ad.
 */
package com.xy.android.earlychildhood.activity.phase1.module;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.base.BaseActivity;

import java.io.File;
import java.util.Locale;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.MemoryCache;

/**
 * Shows animal pictures with their voices and Chinese and English pronunciations.
 */
public class ImageSwitcherAnimal extends BaseActivity implements UnifiedInterstitialADListener {

    /**
     * log tag
     */
    private final String logTag = LogUtil.makeLogTag(ImageSwitcherAnimal.class);
    /**
     * thumbnails gallery
     */
    private LinearLayout gallery;
    /**
     * This's selected view
     */
    private ImageView selectedView = null;
    /**
     * This is image switcher.
     */
    private ImageView switcher;

    /**
     * This's cache for images.
     */
    private MemoryCache memoryCache;

    /**
     * Bitmap recycled when the activity is destroyed.
     */
    private Bitmap currentBitmap = null;

    /**
     * This's selected position
     */
    private int selectedIndex = 0;
    /**
     * Overlay shown while a full picture is decoded off the main thread; loadBitmapInto shows it
     * on a cache miss and BitmapLoadTask.onPostExecute hides it.
     */
    private RelativeLayout progressLayout;

    /**
     * A position in this array is the index used for imageIds and every audio array, and its
     * length sets how many thumbnails the gallery gets.
     */
    private Integer[] thumbnailIds = {
            R.drawable.animal_thumb_1, R.drawable.animal_thumb_2,
            R.drawable.animal_thumb_3, R.drawable.animal_thumb_4,
            R.drawable.animal_thumb_5, R.drawable.animal_thumb_6,
            R.drawable.animal_thumb_7, R.drawable.animal_thumb_8,
            R.drawable.animal_thumb_9, R.drawable.animal_thumb_10,
            R.drawable.animal_thumb_11, R.drawable.animal_thumb_12,
            R.drawable.animal_thumb_13, R.drawable.animal_thumb_14,
            R.drawable.animal_thumb_15, R.drawable.animal_thumb_16,
            R.drawable.animal_thumb_17, R.drawable.animal_thumb_18,
            R.drawable.animal_thumb_19, R.drawable.animal_thumb_20,
            R.drawable.animal_thumb_21, R.drawable.animal_thumb_22,
            R.drawable.animal_thumb_23, R.drawable.animal_thumb_24,
            R.drawable.animal_thumb_25, R.drawable.animal_thumb_26,
            R.drawable.animal_thumb_27, R.drawable.animal_thumb_28,
            R.drawable.animal_thumb_29, R.drawable.animal_thumb_30,
            R.drawable.animal_thumb_31, R.drawable.animal_thumb_32,
            R.drawable.animal_thumb_33, R.drawable.animal_thumb_34,
            R.drawable.animal_thumb_35, R.drawable.animal_thumb_36,
            R.drawable.animal_thumb_37, R.drawable.animal_thumb_38,
            R.drawable.animal_thumb_39, R.drawable.animal_thumb_40,
            R.drawable.animal_thumb_41, R.drawable.animal_thumb_42,
            R.drawable.animal_thumb_43, R.drawable.animal_thumb_44
    };
    /**
     * Full-size pictures for the large view, looked up by the same position as thumbnailIds.
     */
    private Integer[] imageIds = {
            R.drawable.animal_1, R.drawable.animal_2,
            R.drawable.animal_3, R.drawable.animal_4,
            R.drawable.animal_5, R.drawable.animal_6,
            R.drawable.animal_7, R.drawable.animal_8,
            R.drawable.animal_9, R.drawable.animal_10,
            R.drawable.animal_11, R.drawable.animal_12,
            R.drawable.animal_13, R.drawable.animal_14,
            R.drawable.animal_15, R.drawable.animal_16,
            R.drawable.animal_17, R.drawable.animal_18,
            R.drawable.animal_19, R.drawable.animal_20,
            R.drawable.animal_21, R.drawable.animal_22,
            R.drawable.animal_23, R.drawable.animal_24,
            R.drawable.animal_25, R.drawable.animal_26,
            R.drawable.animal_27, R.drawable.animal_28,
            R.drawable.animal_29, R.drawable.animal_30,
            R.drawable.animal_31, R.drawable.animal_32,
            R.drawable.animal_33, R.drawable.animal_34,
            R.drawable.animal_35, R.drawable.animal_36,
            R.drawable.animal_37, R.drawable.animal_38,
            R.drawable.animal_39, R.drawable.animal_40,
            R.drawable.animal_41, R.drawable.animal_42,
            R.drawable.animal_43, R.drawable.animal_44
    };

    /**
     * Animal voice resources.
     */
    private Integer[] voiceIds = {
            R.raw.va1, R.raw.va2,
            R.raw.va3, R.raw.va4,
            R.raw.va5, R.raw.va6,
            R.raw.va7, R.raw.va8,
            R.raw.va9, R.raw.va10,
            R.raw.va11, R.raw.va12,
            R.raw.va13, R.raw.va14,
            R.raw.va15, R.raw.va16,
            R.raw.va17, R.raw.va18,
            R.raw.va19, R.raw.va20,
            R.raw.va21, R.raw.va22,
            R.raw.va23, R.raw.va24,
            R.raw.va25, R.raw.va26,
            R.raw.va27, R.raw.va28,
            R.raw.va29, R.raw.va30,
            R.raw.va31, R.raw.va32,
            R.raw.va33
    };
    /**
     * Created on the first prepareVoice and reused for later items through reset rather than
     * rebuilt.
     */
    private MediaPlayer voicePlayer;
    /**
     * Tells onSubmit whether voicePlayer was prepared for the current item. It starts true, so
     * before the first preparation onSubmit goes straight to the player.
     */
    private boolean voiceAvailable = true;
    /**
     * Tapping these layouts starts chinesePlayer or englishPlayer; the listeners are set in
     * initLayout.
     */
    private LinearLayout chineseLayout;
    private LinearLayout englishLayout;

    /**
     * Chinese audio resources
     */
    private Integer[] chineseAudioIds = {
            R.raw.animal_v1cn, R.raw.animal_v2cn,
            R.raw.animal_v3cn, R.raw.animal_v4cn,
            R.raw.animal_v5cn, R.raw.animal_v6cn,
            R.raw.animal_v7cn, R.raw.animal_v8cn,
            R.raw.animal_v9cn, R.raw.animal_v10cn,
            R.raw.animal_v11cn, R.raw.animal_v12cn,
            R.raw.animal_v13cn, R.raw.animal_v14cn,
            R.raw.animal_v15cn, R.raw.animal_v16cn,
            R.raw.animal_v17cn, R.raw.animal_v18cn,
            R.raw.animal_v19cn, R.raw.animal_v20cn,
            R.raw.animal_v21cn, R.raw.animal_v22cn,
            R.raw.animal_v23cn, R.raw.animal_v24cn,
            R.raw.animal_v25cn, R.raw.animal_v26cn,
            R.raw.animal_v27cn, R.raw.animal_v28cn,
            R.raw.animal_v29cn, R.raw.animal_v30cn,
            R.raw.animal_v31cn, R.raw.animal_v32cn,
            R.raw.animal_v33cn, R.raw.animal_v34cn,
            R.raw.animal_v35cn, R.raw.animal_v36cn,
            R.raw.animal_v37cn, R.raw.animal_v38cn,
            R.raw.animal_v39cn, R.raw.animal_v40cn,
            R.raw.animal_v41cn, R.raw.animal_v42cn,
            R.raw.animal_v43cn, R.raw.animal_v44cn
    };
    /**
     * English audio resources
     */
    private Integer[] englishAudioIds = {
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
    /**
     * Prepared again for each selected item and only started by the layout taps, so a tap replays
     * the current item's word.
     */
    private MediaPlayer chinesePlayer;
    private MediaPlayer englishPlayer;

    /**
     * Replaced with a new instance by recreateAd on each resume while ads are enabled; the
     * listener callbacks below read it.
     */
    private UnifiedInterstitialAD interstitialAd;

    /**
     * This's task for loading bitmap.
     */
    class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {

        /**
         * Its size sets the decode target, and it receives the decoded bitmap.
         */
        private ImageView imageView = null;

        public BitmapLoadTask(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // The view's current size is the target, so the view must be laid out; a zero size
            // reaches calculateInSampleSize as a zero divisor.
            Bitmap bitmap = decodeSampledBitmap(getResources(), params[0], imageView.getWidth(), imageView.getHeight());

            // onDestroy sets memoryCache to null, so a task that finishes after destroy skips
            // caching rather than failing. The field is read once, as onDestroy may run meanwhile.
            MemoryCache cache = memoryCache;
            if(cache != null){
                cache.addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread, so setting the image and hiding the overlay
            // is allowed here but not in doInBackground.
            imageView.setImageBitmap(bitmap);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing; thumbnail and pronunciation taps use their own listeners from createThumbnail
     * and initLayout.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * This's method to calculate image size.
     * @param options : options of decode
     * @param reqWidth : target width
     * @param reqHeight : target height
     * @return sample size for decoding
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;

        // A sample size of 1 decodes at full size; it stays 1 when the picture already fits both
        // targets.
        int inSampleSize = 1;

        // Example: a 1200x800 picture against 400x300 is wider than tall, so the ratio uses
        // height: round(800/300) = round(2.67) = 3. A 600x900 picture against 300x300 uses width:
        // round(600/300) = 2.
        if (height > reqHeight || width > reqWidth) {

            // 以较短一边的实际尺寸和目标尺寸的比率作为inSampleSize的值
            if (width > height) {
                // A ratio below 0.5 rounds to 0. For example, a 1000x100 picture against 300x300
                // gives round(100/300) = 0, which BitmapFactory handles like 1. A zero target
                // makes the float division infinite, and Math.round then returns
                // Integer.MAX_VALUE.
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * This's method to show imageview.
     * @param index position in {@link #imageIds}
     */
    private void showImage(int index){
        // index must lie within imageIds, 0 to 43.
        loadBitmapInto(imageIds[index], switcher);
    }

    /**
     * Decode but sampled {@link Bitmap} from resources which name is resId.
     * @param res resources to decode from
     * @param resId drawable resource id
     * @param reqWidth target width
     * @param reqHeight target height
     * @return decoded bitmap
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        // 首先解码图像尺寸而不是图像
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // In this bounds-only pass decodeResource returns null and only fills outWidth and
        // outHeight, so no pixel memory is allocated for the full-size picture.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // 计算缩放目标图片大小
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 使用计算出来的大小去解码图片
        options.inJustDecodeBounds = false;
        // Second pass with inJustDecodeBounds cleared, decoding real pixels downscaled by the
        // computed sample size.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_switcher);

        // The order matters: initLayout attaches listeners to views that initViews finds, and
        // initData creates the memoryCache that loadBitmapInto reads when onWindowFocusChanged
        // first shows an image.
        initViews();
        initData();
        initLayout();
    }

    /**
     * This's method to prepare voice
     * @param index this's number for voice
     */
    private void prepareVoice(int index) {
        // Set back to true first, so a failure for an earlier item does not block the voice of
        // this one.
        voiceAvailable = true;
        if(voicePlayer == null){
            voicePlayer = new MediaPlayer();
        }
        try {
            // Stopping cuts off the previous item's clip when the selection changes. reset returns
            // the player to its idle state, which setDataSource requires, whether the player is
            // new or already used.
            if(voicePlayer.isPlaying()) voicePlayer.stop();
            voicePlayer.reset();
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + voiceIds[index]);
            voicePlayer.setDataSource(this, uri);
            // prepare is synchronous and runs on the main thread, so when it returns the player
            // can be started immediately.
            voicePlayer.prepare();
        } catch (Exception e){
            // Any failure, from a bad index or from the player, marks the voice missing instead of
            // failing the selection.
            voiceAvailable = false;
        }
    }

    /**
     * This's method to prepare Chinese audio
     * @param index this's number for voice
     */
    private void prepareChineseAudio(int index) {
        if(chinesePlayer == null){
            chinesePlayer = new MediaPlayer();
        }
        try {
            if(chinesePlayer.isPlaying()) chinesePlayer.stop();
            chinesePlayer.reset();
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + chineseAudioIds[index]);
            chinesePlayer.setDataSource(this, uri);
            chinesePlayer.prepare();
        } catch (Exception e){
            // Unlike prepareVoice, a failure here is only printed and no flag is set; the tap
            // handler in initLayout wraps its start call in try/catch.
            e.printStackTrace();
        }
    }

    /**
     * This's method to prepare English audio
     * @param index this's number for voice
     */
    private void prepareEnglishAudio(int index) {
        if(englishPlayer == null){
            englishPlayer = new MediaPlayer();
        }
        try {
            if(englishPlayer.isPlaying()) englishPlayer.stop();
            englishPlayer.reset();
            Uri uri = Uri.parse("android.resource://" + getPackageName() + File.separator + englishAudioIds[index]);
            englishPlayer.setDataSource(this, uri);
            englishPlayer.prepare();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The gallery is empty only before the first build, so a later focus change, such as one
        // caused by a dialog or the ad popup, adds no duplicate thumbnails. Building here rather
        // than in onCreate means the gallery has a height for createThumbnail to read.
        if(gallery.getChildCount() == 0){
            for (int i = 0; i < thumbnailIds.length; i++) {
                gallery.addView(createThumbnail(i));
            }

            // Only on this first build: a later focus change, gained or lost, keeps the current
            // image and lets a playing clip go on.
            showImage(selectedIndex);
            prepareVoice(selectedIndex);
            prepareChineseAudio(selectedIndex);
            prepareEnglishAudio(selectedIndex);
        }
    }

    private View createThumbnail(final int i) {
        ImageView imageView = new ImageView(getApplicationContext());

        // Sizes come from the gallery height. With a height of 200, the selected thumbnail is
        // 200x200, and the others are 150x150 with 25 left and right and 50 top and bottom
        // margins.
        int height = gallery.getHeight();
        LinearLayout.LayoutParams params = null;
        // Item 0 starts enlarged, matching the initial selectedIndex of 0, and selectedView must
        // be set here because the click handler reads it.
        if(i == 0){
            selectedView = imageView;
            params = new LinearLayout.LayoutParams(height, height, 1f);
        } else {
            params = new LinearLayout.LayoutParams(height - 50, height - 50, 1f);
            params.setMargins(25, 50, 25, 50);
        }

        imageView.setLayoutParams(params);

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The picture is set as the background, so it is stretched to the view's bounds; the scale
        // type above acts only on a foreground image, and none is set.
        imageView.setBackgroundResource(thumbnailIds[i]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView currentView = (ImageView) v;
                // The height is read again at tap time instead of reusing the value captured at
                // build time.
                int height = gallery.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height - 50, height - 50, 1f);
                params.setMargins(25, 50, 25, 50);
                // Shrinks the previous selection back to the small size. If the tapped view is
                // already selected, it is shrunk and then enlarged again just below, ending large;
                // its audio is still prepared again, which stops a clip that was playing.
                selectedView.setLayoutParams(params);

                selectedView = currentView;
                params = new LinearLayout.LayoutParams(height, height, 1f);
                currentView.setLayoutParams(params);

                // selectedIndex records the item now shown.
                selectedIndex = i;
                // Every tap, including on the current item, shows the image again and rebuilds all
                // three players for the tapped position.
                showImage(i);
                prepareVoice(i);
                prepareChineseAudio(i);
                prepareEnglishAudio(i);
            }
        });
        return imageView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // release the resources
        try {
            // A player is stopped only while playing, then released to free its native resources,
            // and the field is nulled so the released object is not used again.
            if(chinesePlayer != null){
                if(chinesePlayer.isPlaying()) chinesePlayer.stop();
                chinesePlayer.release();
                chinesePlayer = null;
            }
        } catch (Exception e){
            chinesePlayer.stop();
            chinesePlayer.release();
            chinesePlayer = null;
        }
        try {
            if(englishPlayer != null){
                if(englishPlayer.isPlaying()) englishPlayer.stop();
                englishPlayer.release();
                englishPlayer = null;
            }
        } catch (Exception e){
            englishPlayer.stop();
            englishPlayer.release();
            englishPlayer = null;
        }
        try {
            if(voicePlayer != null){
                if(voicePlayer.isPlaying()) voicePlayer.stop();
                voicePlayer.release();
                voicePlayer = null;
            }
        } catch (Exception e){
            voicePlayer.stop();
            voicePlayer.release();
            voicePlayer = null;
        }
        if(currentBitmap != null && !currentBitmap.isRecycled()){
            currentBitmap.recycle();
            currentBitmap = null;
        }

        memoryCache = null;
        System.gc();

        // Destroys the last ad created by recreateAd, if any.
        if(interstitialAd != null){
            interstitialAd.destroy();
        }
    }

    /**
     * This's method to loading bitmap.
     * @param resId drawable resource id
     * @param imageView target view
     */
    private void loadBitmapInto(int resId, ImageView imageView){
        String key = String.valueOf(resId);
        // The key is the resource id as a decimal string, the same key BitmapLoadTask stores
        // under, so returning to an earlier picture skips decoding.
        Bitmap bitmap = memoryCache.getBitmapFromMemCache(key);
        if(bitmap != null){
            // On a hit the overlay is left as it is.
            imageView.setImageBitmap(bitmap);
        } else {
            // On a miss the overlay is shown, and the task hides it when its bitmap is set. With
            // two misses in flight, the first to finish hides it.
            progressLayout.setVisibility(View.VISIBLE);
            new BitmapLoadTask(imageView).execute(resId);
        }
    }

    @Override
    protected void initViews() {
        gallery = findViewById(R.id.hsvGallery);
        chineseLayout = findViewById(R.id.llyt_chinese);
        englishLayout = findViewById(R.id.llyt_english);
        switcher = findViewById(R.id.switcher);
        progressLayout = findViewById(R.id.rlyt_progress);
    }

    @Override
    protected void initLayout() {
        chineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // chinesePlayer stays null until the first gallery build; isPlaying then
                    // throws NullPointerException, which the catch below absorbs. Skipping start
                    // while playing means repeated taps do not restart the clip.
                    if(!chinesePlayer.isPlaying()){
                        chinesePlayer.start();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same guards as the Chinese tap, applied to englishPlayer.
                    if(!englishPlayer.isPlaying()){
                        englishPlayer.start();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Labels the base activity's submit action with the voice string.
        showSubmitTextRes(R.string.action_voice);

        // The cache must exist before the first showImage; onDestroy sets it to null again.
        memoryCache = new MemoryCache();
    }

    @Override
    protected void onSubmit() {
        try {
            // Starts only a clip whose preparation succeeded; otherwise the missing-voice message
            // is shown for 2 seconds. A null voicePlayer before the first build throws here and is
            // caught.
            if(voiceAvailable){
                if(!voicePlayer.isPlaying()){
                    voicePlayer.start();
                }
            } else {
                Dialog.showMessage(context, R.string.toast_voice_is_not_exist, 2000L);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume with ads enabled replaces the previous ad and loads a new one, so returning
        // from the popup or another screen requests another ad. The result arrives in onADReceive
        // or onNoAD.
        if(preferences.isAdDisplay()){
            recreateAd().loadAD();
        }
    }

    @Override
    public void onADReceive() {
        // Logs the ad's eCPM values and shows the ad as soon as it is received.
        Log.d(logTag, "eCPM = " + interstitialAd.getECPM() + " , eCPMLevel = " + interstitialAd.getECPMLevel());
        showInterstitialAd();
    }

    @Override
    public void onNoAD(AdError error) {
        // Formats the SDK's error code and message and shows them for 5 seconds.
        String message = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg());
        Dialog.showMessage(context, message, 5000L);
    }

    @Override
    public void onADOpened() {
        Log.i(logTag, "onADOpened");
    }

    @Override
    public void onADExposure() {
        Log.i(logTag, "onADExposure");
    }

    @Override
    public void onADClicked() {
        // getExt may return null; the log then shows an empty string instead of the clickUrl
        // entry.
        Log.i(logTag, "onADClicked : " + (interstitialAd.getExt() != null ? interstitialAd.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADLeftApplication() {
        Log.i(logTag, "onADLeftApplication");
    }

    @Override
    public void onADClosed() {
        Log.i(logTag, "onADClosed");
    }

    private UnifiedInterstitialAD recreateAd() {
        // A previous ad is closed and destroyed before it is replaced. The field is then null, so
        // the check below passes and each call builds a new instance with this activity as its
        // listener.
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (interstitialAd == null) {
            interstitialAd = new UnifiedInterstitialAD(this, "YOUR_APP_ID", "YOUR_INTERSTITIAL_POS_ID", this);
        }
        return interstitialAd;
    }

    /**
     * This's method to show interstitial ad.
     */
    private void showInterstitialAd() {
        // Reached from onADReceive, where the field is already set; the else branch shows a prompt
        // to load an ad first.
        if (interstitialAd != null) {
            interstitialAd.showAsPopupWindow();
        } else {
            Dialog.showMessage(context, "请加载广告后再进行展示！ ", 2000L);
        }
    }

    /**
     * This's method to close interstitial ad.
     */
    private void closeInterstitialAd(){
        // Closes the popup when an ad object exists; otherwise it shows a not-yet-loaded message
        // for 2 seconds.
        if(interstitialAd != null){
            interstitialAd.close();
        } else {
            Dialog.showMessage(context, "广告尚未加载 ！", 2000L);
        }
    }
}
