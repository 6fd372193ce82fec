/*
 * Holds one lazily created request queue and image loader for the whole process, built from the
 * application context of the first caller. The image loader reads and writes decoded bitmaps
 * through an in-memory LRU cache keyed by URL and sized in bytes.
 */
package com.symerix.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue and image loader, built on the application context so no
 * activity is kept. Images stay in a memory cache of an eighth of the heap.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // maxMemory is in bytes and sizeOf returns bytes, so the units match: with a 256 MiB heap
        // the cache keeps up to 32 MiB of bitmaps before it evicts the least recently used.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two threads cannot both see null and build two queues; the context passed on
     * any later call is ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null)
            mInstance = new VolleySingleton(context);
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
