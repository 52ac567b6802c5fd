/*
 * Application subclass that keeps a static reference to itself and creates, on first use, one
 * Volley request queue and one image loader shared by every caller. getInstance and getContext
 * give a usable value only after onCreate has run. onCreate also starts OneSignal with
 * MyNotificationOpenedHandler for opened notifications.
 */
package com.cydato.safatvhd.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cydato.safatvhd.MyNotificationOpenedHandler;
import com.onesignal.OneSignal;

/**
 * The application: one Volley queue (with its disk cache) and image loader for every screen, and
 * OneSignal started with the handler that routes opened notifications.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, so getInstance and getContext work for any code that runs
        // afterwards.
        mInstance = this;

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .init();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }

    /**
     * Created on the first call; every later call returns the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // A small in-memory cache of decoded pictures, counted in entries
            final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(20);
            // The loader checks this cache before it fetches and stores each decoded picture under
            // its address; with room for 20 entries, the 21st evicts the least recently used one.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return bitmaps.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    bitmaps.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * Every request shares one queue, which this call creates if it does not yet exist.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
