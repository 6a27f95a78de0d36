/*
 * Checks FrescoImageLoader against a real Fresco pipeline running under Robolectric with native
 * graphics. setUp initialises Fresco, builds a loader and writes a 40x20 solid-blue PNG whose file
 * URI the tests load. tearDown shuts Fresco down so that each setUp can initialise it again. Most
 * tests go through the load helper, which drives the main looper until the listener answers, and
 * then check the size, the pixel format, the failure causes and what loadImageSync finds in the
 * memory cache.
 */
package com.bradevo.qiyukf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.memory.BitmapPoolType;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.qiyukf.unicorn.api.ImageLoaderListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrescoImageLoaderTest {
    private Context context;
    private FrescoImageLoader loader;
    private String png;

    /** What the listener got: a bitmap, or a failure with its cause (null for none). */
    private static class Result implements ImageLoaderListener {
        Bitmap bitmap;
        Throwable cause;
        /**
         * Kept apart from cause because a failure may arrive with a null cause, so a null cause
         * alone would not show that onLoadFailed ran.
         */
        boolean failed;

        @Override
        public void onLoadComplete(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onLoadFailed(Throwable cause) {
            this.cause = cause;
            failed = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setDownsampleEnabled(true)
                // A bitmap released to this pool is recycled at once, so a late read shows.
                .setPoolFactory(new PoolFactory(PoolConfig.newBuilder().setBitmapPoolType(BitmapPoolType.DUMMY).build()))
                .build());
        loader = new FrescoImageLoader(context);
        // The image has one colour, so any pixel shows whether the content survived decoding and
        // scaling. PNG is lossless, so the pixel stays exactly Color.BLUE.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "blue.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        png = Uri.fromFile(file).toString();
    }

    @After
    public void tearDown() {
        // Shutting down lets the next setUp call Fresco.initialize again with the same
        // configuration.
        Fresco.shutDown();
    }

    /**
     * Starts a load, then runs the main looper's queued work every 10 ms for at most 10 seconds
     * until a bitmap or a failure arrives. After the deadline it returns the Result as it stands,
     * with bitmap null and failed false.
     */
    private Result load(String uri, int width, int height) throws InterruptedException {
        Result result = new Result();
        loader.loadImage(uri, width, height, result);
        for (long deadline = System.nanoTime() + 10_000_000_000L; System.nanoTime() < deadline; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (result.bitmap != null || result.failed) {
                break;
            }
        }
        return result;
    }

    @Test
    public void loadImageDeliversAnRgb565CopyResizedOnlyWhenBothSidesAreSet() throws Exception {
        // Width 0 with height 10 returns the full 40x20 image, so one set side does not resize.
        // 20x10 does resize, and pixel (5,5) is still blue after scaling.
        Bitmap full = load(png, 0, 10).bitmap;
        assertEquals(Bitmap.Config.RGB_565, full.getConfig());
        assertEquals(40, full.getWidth());
        assertEquals(20, full.getHeight());
        Bitmap resized = load(png, 20, 10).bitmap;
        assertEquals(20, resized.getWidth());
        assertEquals(10, resized.getHeight());
        assertEquals(Color.BLUE, resized.getPixel(5, 5));
    }

    @Test
    public void theBackgroundCopyStillHasTheBitmapAfterTheCacheDropsIt() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Work the loader hands to AsyncTask is only queued here, not run, which holds the load
        // between its main-thread step and its background step.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Result result = new Result();
        loader.loadImage(png, 0, 0, result);
        for (long deadline = System.nanoTime() + 10_000_000_000L; background.isEmpty() && System.nanoTime() < deadline; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With the DUMMY pool, clearing the caches recycles the released bitmap. The assertion
        // checks that what the queued work then delivers is still readable and blue.
        Fresco.getImagePipeline().clearMemoryCaches();
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.bitmap != null && result.bitmap.getPixel(5, 5) == Color.BLUE);
    }

    @Test
    public void failuresReachTheListenerWithTheirCause() throws Exception {
        // A missing file and a text file must each end in onLoadFailed with a non-null cause and
        // no bitmap.
        Result missing = load(Uri.fromFile(new File(context.getCacheDir(), "none.png")).toString(), 0, 0);
        assertNull(missing.bitmap);
        assertNotNull(missing.cause);
        File text = new File(context.getCacheDir(), "text.png");
        Files.writeString(text.toPath(), "not an image");
        Result undecodable = load(Uri.fromFile(text).toString(), 0, 0);
        assertNull(undecodable.bitmap);
        assertNotNull(undecodable.cause);

        // A null listener must not throw, either at the call or when the main looper runs the
        // loader's queued work.
        loader.loadImage(png, 0, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadImageSyncReadsOnlyTheMemoryCacheAtThatSize() throws Exception {
        // Before any load the synchronous call misses. After an async load at 20x10 it returns
        // that RGB_565 bitmap, but a request at 0x0 is a different size and still misses.
        assertNull(loader.loadImageSync(png, 20, 10));
        load(png, 20, 10);
        Bitmap cached = loader.loadImageSync(png, 20, 10);
        assertEquals(Bitmap.Config.RGB_565, cached.getConfig());
        assertEquals(20, cached.getWidth());
        assertNull(loader.loadImageSync(png, 0, 0));
    }
}
