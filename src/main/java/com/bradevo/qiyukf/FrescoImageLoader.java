/*
 * Supplies the customer-service SDK with bitmaps through Fresco's image pipeline. The synchronous
 * path returns a copy only when the image is already in the decoded bitmap memory cache, and
 * otherwise returns null without starting a fetch. The asynchronous path fetches and decodes the
 * image, copies it on a background task and reports to the listener on the UI thread. Both paths
 * hand out immutable RGB_565 copies rather than the pipeline's own bitmap, because the pipeline's
 * references are closed right after the copy is made.
 */
package com.bradevo.qiyukf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

public class FrescoImageLoader implements UnicornImageLoader {

    /**
     * Holds the application context, not the caller's, so the loader keeps no Activity alive.
     */
    private Context context;

    public FrescoImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        Bitmap resultBitmap = null;
        // Checking the memory cache first keeps this call from starting a disk or network fetch;
        // on a miss the result stays null.
        if (imagePipeline.isInBitmapMemoryCache(Uri.parse(uri))) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri));
            // Both sizes must be positive for a resize; for example, width 200 with height 0
            // requests the full-size decoded image.
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    imagePipeline.fetchImageFromBitmapCache(builder.build(), context);
            // getResult hands back a new reference that the caller owns, or null if nothing came
            // back; the finally block closes it either way.
            CloseableReference<CloseableImage> dataSourceResult = dataSource.getResult();
            try {
                if (dataSourceResult != null) {
                    CloseableImage result = dataSourceResult.get();
                    if (result != null && result instanceof CloseableBitmap) {
                        Bitmap bitmap = ((CloseableBitmap) result).getUnderlyingBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // The copy is independent of the pipeline's bitmap, so it stays valid
                            // after the reference is closed below; RGB_565 drops alpha and uses
                            // two bytes per pixel, so a 100x100 copy takes 20,000 bytes.
                            resultBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
                        }
                    }
                }
            } finally {
                // Both the data source and the result reference must be closed, or the pipeline
                // keeps holding the cached bitmap.
                dataSource.close();
                CloseableReference.closeSafely(dataSourceResult);
            }
        }
        return resultBitmap;
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest imageRequest = builder.build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Unlike the synchronous path, this may load from disk or network and decode, so the
        // result arrives later through the subscriber.
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
        // The executor passed at the end makes these callbacks run on the UI thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(final Bitmap bitmap) {
                if (listener != null) {
                    // The copy is made off the UI thread. The pipeline releases its bitmap when this
                    // callback returns, so a reference of our own keeps it until the copy is made.
                    // A null or recycled bitmap is reported as a failure with no cause.
                    final CloseableReference<CloseableImage> reference = dataSource.getResult();
                    // doInBackground runs on a worker thread and onPostExecute back on the UI
                    // thread, so the listener is only called on the UI thread.
                    new AsyncTask<Bitmap, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Bitmap... params) {
                            Bitmap bitmap = params[0];
                            try {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    return bitmap.copy(Bitmap.Config.RGB_565, false);
                                }
                                return null;
                            } finally {
                                CloseableReference.closeSafely(reference);
                            }
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            if (bitmap != null) {
                                listener.onLoadComplete(bitmap);
                            } else {
                                listener.onLoadFailed(null);
                            }
                        }
                    }.execute(bitmap);
                }
            }

            // The pipeline's failure cause is passed through unchanged.
            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (listener != null) {
                    listener.onLoadFailed(dataSource.getFailureCause());
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
