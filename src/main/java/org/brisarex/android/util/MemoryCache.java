package org.brisarex.android.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by key, limited to an eighth of the VM's maximum memory (least recently used go
 * first). LruCache is synchronized, so it may be used from worker threads.
 */
public class MemoryCache {
    private final LruCache<String, Bitmap> cache;

    public MemoryCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return cache.get(key);
    }

    /** A null bitmap is ignored. */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
