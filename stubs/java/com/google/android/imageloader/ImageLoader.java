// Replacement for the Google ImageLoader library (com.google.android.imageloader.ImageLoader); not the original code.
package com.google.android.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs into ImageViews. The download and the decoding run on a small pool of
 * background threads; the image is set on the view on the main thread. A view bound again before
 * its image arrives (a recycled list row) gets only the image of its latest URL.
 */
public class ImageLoader {

    /**
     * Told on the main thread how a bind ended.
     */
    public interface Callback {
        public void onImageLoaded(ImageView view, String url);

        public void onImageError(ImageView view, String url, Throwable error);
    }

    private static final int THREADS = 3;
    private static final int TIMEOUT = 20000;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The URL each view was last bound to; touched on the main thread only.
     */
    private final Map<ImageView, String> mBindings = new WeakHashMap<ImageView, String>();

    public ImageLoader() {
    }

    /**
     * Clears the view, then downloads and decodes the URL off the main thread and sets the image
     * on the view, calling onImageLoaded; on failure calls onImageError. Call on the main thread.
     */
    public void bind(final ImageView view, final String url, final Callback callback) {
        mBindings.put(view, url);
        view.setImageDrawable(null);

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = download(url);
                } catch (Throwable t) {
                    error = t;
                }

                final Bitmap result = bitmap;
                final Throwable failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer bind of the same view wins.
                        if (!url.equals(mBindings.get(view))) {
                            return;
                        }
                        mBindings.remove(view);
                        if (result != null) {
                            view.setImageBitmap(result);
                            if (callback != null) {
                                callback.onImageLoaded(view, url);
                            }
                        } else if (callback != null) {
                            callback.onImageError(view, url, failure);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Cannot decode the image at " + url);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
