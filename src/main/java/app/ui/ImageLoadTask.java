/*
 * Loads a URL's bitmap into an ImageView through a shared cache, with the view's tag holding the
 * URL the view currently expects. A view-side task queues a background task when the bitmap is
 * missing and no download for that URL is in flight; the background task caches the bitmap, clears
 * the in-flight mark and posts a new view-side task, which finds the bitmap in the cache and shows
 * it if the tag still matches.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.ResultKt;

/**
 * kind 0 runs on the view side to pick a cached bitmap or queue a download. kind 1 downloads in
 * the background.
 */
public final class ImageLoadTask implements Runnable {
    public final int kind;
    public final ImageView target;
    public final String url;

    /**
     * Argument order selects the kind: (ImageView, String) makes a view-side task and (String,
     * ImageView) a background one.
     */
    public ImageLoadTask(ImageView imageView, String url) {
        this.kind = 0;
        this.target = imageView;
        this.url = url;
    }

    public ImageLoadTask(String url, ImageView imageView) {
        this.kind = 1;
        this.url = url;
        this.target = imageView;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            // Background download: cache the bitmap and hand it back to the view.
            String url = this.url;
            Object result;
            try {
                result = ImageLoader.downloadBitmap(url);
            } catch (Throwable e) {
                // Any download failure is wrapped as a Result failure and then treated as a
                // missing bitmap.
                result = ResultKt.createFailure(e);
            }
            Bitmap bitmap = (Bitmap) (result instanceof Result.Failure ? null : result);
            if (bitmap != null) {
                ImageLoader.bitmapCache.put(url, bitmap);
            }
            // Cleared even on failure, so a later view-side task for the same URL can queue a new
            // download.
            ImageLoader.activeUrls.remove(url);
            if (bitmap != null) {
                ImageView view = this.target;
                view.post(new ImageLoadTask(view, url));
            }
            return;
        }
        ImageView imageView = this.target;
        String url = this.url;
        Object tag = imageView.getTag();
        LruCache cache = ImageLoader.bitmapCache;
        // activeUrls.add returns false while a download for the URL is already queued, so a second
        // view asking for the same URL does not start another.
        if (Intrinsics.areEqual(tag, url) && cache.get(url) == null && ImageLoader.activeUrls.add(url)) {
            ImageLoader.downloadExecutor.execute(new ImageLoadTask(url, imageView));
            return;
        }
        Bitmap bitmap = (Bitmap) cache.get(url);
        // The tag is checked again because the view may have been rebound to another URL while the
        // download ran.
        if (bitmap != null && Intrinsics.areEqual(imageView.getTag(), url)) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
