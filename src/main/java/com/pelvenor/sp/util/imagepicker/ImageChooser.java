/*
 * Shows a two-row dialog, then launches the camera or the gallery with its own request code. When
 * the screen passes the result back, it turns the image into a cache file, wraps it in a
 * ChosenImage list and gives that list to the listener. selectImage must run before any result
 * arrives: it stores the listener, and for the camera, openCamera stores the file that
 * onActivityResult later delivers. Instances are created only through Builder.
 */
package com.pelvenor.sp.util.imagepicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.pelvenor.sp.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user take a photo or pick one from the gallery, and hands the image to the listener as
 * a file in the app's cache. The screen forwards its activity results here. The camera writes
 * through the app's FileProvider ("<package>.fileprovider", cache folder "images/").
 */
public class ImageChooser {

    /**
     * These request codes are how onActivityResult tells the two launches apart, so the hosting
     * screen's own requests must not reuse them.
     */
    private static final int REQUEST_CAMERA = 7101;
    private static final int REQUEST_GALLERY = 7102;

    private final Activity activity;
    private OnImageSelectListener listener;
    /**
     * Set in openCamera and read when the camera result arrives; the camera app writes straight
     * into this file, so nothing is copied.
     */
    private File cameraFile;

    private ImageChooser(Activity activity) {
        this.activity = activity;
    }

    public interface OnImageSelectListener {
        void loadImage(List<ChosenImage> images);
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public ImageChooser build() {
            return new ImageChooser(activity);
        }
    }

    /**
     * Asks whether to use the camera or the gallery, then opens it.
     */
    public void selectImage(OnImageSelectListener listener) {
        this.listener = listener;
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{"Cámara", "Galería"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row: 0 is the camera, and any other
                        // value opens the gallery.
                        if (which == 0) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                })
                .show();
    }

    private void openCamera() {
        cameraFile = newImageFile();
        // The camera app is given a content Uri from the FileProvider, together with write
        // permission on it, instead of a bare path inside this app's cache.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, and results that arrive before a listener is set, are dropped without
        // notice.
        if (resultCode != Activity.RESULT_OK || listener == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            deliver(cameraFile);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            // The listener needs a file path, which a gallery content Uri does not provide, so the
            // item is copied into a new cache file first.
            File file = newImageFile();
            try {
                copy(data.getData(), file);
                deliver(file);
            } catch (IOException e) {
                // On a read or write failure, only the message is logged and the listener is not
                // called.
                Log.e("ImageChooser", e.getMessage());
            }
        }
    }

    /**
     * Nothing waits on a permission: the camera writes into the app's own cache and the gallery
     * grants access to the item it returns.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private void deliver(File file) {
        ChosenImage image = new ChosenImage();
        // Only the original path is set on the ChosenImage; its other fields keep their defaults.
        image.setOriginalPath(file.getAbsolutePath());
        List<ChosenImage> images = new ArrayList<>();
        images.add(image);
        listener.loadImage(images);
    }

    private File newImageFile() {
        File folder = new File(activity.getCacheDir(), "images");
        folder.mkdirs();
        // Each call builds a new name from the clock, so earlier images are not overwritten;
        // mkdirs leaves an existing folder as it is.
        return new File(folder, "image_" + System.currentTimeMillis() + ".jpg");
    }

    private void copy(Uri uri, File file) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        // A null stream is turned into an IOException, so it reaches the same logging path in
        // onActivityResult.
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        // try-with-resources closes both streams even when a write fails; the copy runs in 8 KB
        // chunks until read returns -1.
        try (InputStream input = in; OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
    }
}
