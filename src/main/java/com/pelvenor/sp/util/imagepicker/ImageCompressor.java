/*
 * Decodes an image file at reduced size on a new thread, scales it so its longer side is at most
 * MAX_SIDE, and writes it as a JPEG at QUALITY into the cache directory. The new file, or the
 * IOException's message, is posted to the callback through a main-looper Handler. build()
 * constructs the compressor and starts the work at once, so setFile and setCallback have to be
 * called before it.
 */
package com.pelvenor.sp.util.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shrinks an image file to a JPEG of at most MAX_SIDE pixels on its longer side, in the app's
 * cache, off the main thread. The callback runs on the main thread.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private final Context context;
    private final File file;
    private final OnCompressionDone callback;

    private ImageCompressor(Context context, File file, OnCompressionDone callback) {
        // Only getCacheDir is used, so the application context is kept rather than the builder's
        // Context, which the background thread would otherwise hold.
        this.context = context.getApplicationContext();
        this.file = file;
        this.callback = callback;
    }

    public interface OnCompressionDone {
        void onDone(ArrayList<File> files);

        void onError(String message);
    }

    public static class Builder {
        private final Context context;
        private File file;
        private OnCompressionDone callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setCallback(OnCompressionDone callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Starts the compression.
         */
        public ImageCompressor build() {
            ImageCompressor compressor = new ImageCompressor(context, file, callback);
            compressor.start();
            return compressor;
        }
    }

    private void start() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<File> files = new ArrayList<>();
                    files.add(compress());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDone(files);
                        }
                    });
                } catch (final IOException e) {
                    // Decode and write failures both arrive here as IOException and reach onError
                    // on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the dimensions. For a file that is not an image they stay -1, the loop below
        // does not run, and the full decode returns null.
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side still reaches MAX_SIDE, so the decoded
        // bitmap never drops below it. For 4000x3000, 4000/2=2000 gives 2, 4000/4=1000 stops, and
        // about 2000x1500 is decoded.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + file.getName());
        }

        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            // Continuing the example, the scale is 1280/2000=0.64, giving 1280x960. A 2560-pixel
            // side samples to exactly 1280 and skips this step.
            float scale = (float) MAX_SIDE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            // The unscaled bitmap is freed before the write, so both are not held while the JPEG
            // is produced.
            bitmap.recycle();
            bitmap = scaled;
        }

        File output = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Runs even when opening or writing the stream throws.
            bitmap.recycle();
        }
        return output;
    }
}
