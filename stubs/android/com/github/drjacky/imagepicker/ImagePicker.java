/*
 * STAND-IN for com.github.drjacky.imagepicker.ImagePicker (Drjacky's ImagePicker library).
 * Why: the library is not served by any repository this build can reach.
 * Approach: ImagePicker.Companion.with(activity).crop(w, h).compress(kb).start() starts
 * ImagePickerActivity (in this package, declared in the app's manifest) for result with
 * REQUEST_CODE. That activity opens the system picker (ACTION_GET_CONTENT, image/*), and when an
 * image comes back it calls process(..): the image is turned upright (EXIF), cut in the middle to
 * the w:h shape and scaled to w x h pixels, then written as JPEG at the highest quality (90, 80,
 * ... 10) that stays within kb kilobytes (10 when none does), to a file in the app's cache folder
 * "image_picker". The caller's onActivityResult then gets RESULT_OK and an Intent whose
 * getData() is that file's file:// Uri (so new File(uri.getPath()) is the file). A cancelled
 * pick or an unreadable image gives RESULT_CANCELED. There is no interactive crop screen: the
 * crop is the centre. The work runs on the main thread; the decode is subsampled to keep it short.
 * Members the app calls: Companion.with(Activity), Builder.crop(float, float),
 * Builder.compress(int), Builder.start(); also REQUEST_CODE (the code start() uses) and
 * process(..) (used by ImagePickerActivity).
 */
package com.github.drjacky.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {

    /** The request code start() uses (not 121, which callers use for their PDF picker). */
    public static final int REQUEST_CODE = 2404;

    static final String EXTRA_CROP_X = "com.github.drjacky.imagepicker.CROP_X";
    static final String EXTRA_CROP_Y = "com.github.drjacky.imagepicker.CROP_Y";
    static final String EXTRA_MAX_KB = "com.github.drjacky.imagepicker.MAX_KB";

    public static final Companion Companion = new Companion();

    private ImagePicker() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static final class Builder {
        private final Activity activity;
        private float cropX;
        private float cropY;
        private int maxKb;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** The result's size in pixels (and so its shape). */
        public Builder crop(float x, float y) {
            this.cropX = x;
            this.cropY = y;
            return this;
        }

        /** The largest size of the resulting JPEG, in kilobytes. */
        public Builder compress(int maxSize) {
            this.maxKb = maxSize;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_CROP_X, cropX)
                    .putExtra(EXTRA_CROP_Y, cropY)
                    .putExtra(EXTRA_MAX_KB, maxKb);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Reads the image at source and writes the cropped, scaled and compressed JPEG described
     * above into the cache folder "image_picker"; returns that file. Without a crop size the
     * image keeps its size; without a size limit it is written at quality 90.
     */
    public static File process(Context context, Uri source, float cropX, float cropY, int maxKb) throws IOException {
        int width = Math.round(cropX);
        int height = Math.round(cropY);
        boolean crop = width > 0 && height > 0;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + source);
        }
        int orientation;
        try (InputStream in = open(context, source)) {
            orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        int rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;

        // Decode at the smallest power-of-two reduction that still covers the target size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (crop) {
            int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
            int needed = Math.max(width, height);
            while (shortSide / (options.inSampleSize * 2) >= needed) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap;
        try (InputStream in = open(context, source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (crop) {
            // The largest centred part of the image with the w:h shape, scaled to w x h.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int partW = w;
            int partH = Math.round(w * (float) height / width);
            if (partH > h) {
                partH = h;
                partW = Math.round(h * (float) width / height);
            }
            bitmap = Bitmap.createBitmap(bitmap, (w - partW) / 2, (h - partH) / 2, partW, partH);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        int quality = 90;
        while (true) {
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            if (maxKb <= 0 || jpeg.size() <= maxKb * 1024 || quality <= 10) {
                break;
            }
            quality -= 10;
        }

        File folder = new File(context.getCacheDir(), "image_picker");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
        }
        return file;
    }

    private static InputStream open(Context context, Uri source) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        return in;
    }
}
