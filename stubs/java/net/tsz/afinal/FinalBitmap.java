/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal), an outside image-loading library that is
 * not available from the registries reachable here. This small working version keeps only what
 * the app's code calls. Written from the app's callers.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images from a URL (http/https), a content:/file:/android.resource: URI or a file path in
 * a View: the loading image at once, then the loaded bitmap (or the fail image) on the main
 * thread. Loaded bitmaps are kept in a small in-memory cache keyed by the URL. There is no disk
 * cache.
 */
public class FinalBitmap {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    /** Shared loader threads; daemon threads so they never keep a process alive. */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FinalBitmap-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    /** The URL each view waits for, so a late answer for an older URL is dropped (main thread only). */
    private final WeakHashMap<View, String> waiting = new WeakHashMap<View, String>();
    private int loadingImage;
    private int loadfailImage;

    private FinalBitmap(Context context) {
        this.context = context;
        int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16L * 1024 * 1024);
        memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount());
            }
        };
    }

    /**
     * Each call builds a new instance with its own memory cache and waiting map, where afinal
     * hands back one shared instance, so bitmaps loaded through one instance are not found by
     * another.
     */
    public static FinalBitmap create(Context context) {
        Context app = context.getApplicationContext();
        return new FinalBitmap(app != null ? app : context);
    }

    /** Drawable resource shown while an image loads. */
    public FinalBitmap configLoadingImage(int resId) {
        this.loadingImage = resId;
        return this;
    }

    /** Drawable resource shown when an image cannot be loaded. */
    public FinalBitmap configLoadfailImage(int resId) {
        this.loadfailImage = resId;
        return this;
    }

    /**
     * Shows the image at uri in view: as its image for an ImageView, else as its background.
     * Call on the main thread.
     */
    public void display(final View view, final String uri) {
        if (view == null) {
            return;
        }
        // A null or empty uri shows the fail image here; afinal returns without changing the view.
        if (uri == null || uri.length() == 0) {
            waiting.remove(view);
            showResource(view, loadfailImage);
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            waiting.remove(view);
            showBitmap(view, cached);
            return;
        }
        waiting.put(view, uri);
        showResource(view, loadingImage);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = load(uri);
                } catch (Exception e) {
                    loaded = null;
                } catch (OutOfMemoryError e) {
                    loaded = null;
                }
                final Bitmap result = loaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            memoryCache.put(uri, result);
                        }
                        if (!uri.equals(waiting.get(view))) {
                            return; // the view has since been given another image
                        }
                        waiting.remove(view);
                        if (result != null) {
                            showBitmap(view, result);
                        } else {
                            showResource(view, loadfailImage);
                        }
                    }
                });
            }
        });
    }

    /** Empties the in-memory cache (this stand-in has no other). */
    public void clearCache() {
        memoryCache.evictAll();
    }

    /** This stand-in keeps no disk cache, so there is nothing to clear. */
    public void clearDiskCache() {
    }

    private Bitmap load(String uri) throws Exception {
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    // The bitmap is decoded at full size, with no scaling to a target size as
                    // afinal does, so a large image costs its full width times height in memory
                    // and counts that much against the cache.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }
        if (scheme == null) {
            return BitmapFactory.decodeFile(uri);
        }
        InputStream in = context.getContentResolver().openInputStream(parsed);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    private void showBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private void showResource(View view, int resId) {
        if (resId == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }
}
