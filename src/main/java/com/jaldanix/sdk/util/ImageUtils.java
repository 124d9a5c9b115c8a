/*
 * Static bitmap helpers. readPictureDegree gives the angle that rotateBitmap takes, the two
 * decoders share computeSampleSize, and saveBitmap writes any result as JPEG. roundBitmap and
 * circleBitmap draw a masked copy and leave the source untouched.
 */
package com.jaldanix.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for photos and avatars. The decoders scale down by powers of two so that the
 * result fits the given width and height; they return null when the data is no image.
 */
public class ImageUtils {

    /**
     * Corner radius of roundBitmap, in dp.
     */
    private static final int ROUND_CORNER_DP = 8;

    /**
     * The rotation recorded in the photo's EXIF data: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations also fall to default and count as 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read also gives 0, so a caller rotating by the result leaves
            // the image unturned.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Largest power of two that keeps the decoded size within maxWidth x maxHeight: a 4000 x 3000
     * photo bounded by 1080 x 1920 is read with sample size 4 (1000 x 750).
     */
    private static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        // outWidth and outHeight are -1 when the bounds pass found no image, so the loop stops at
        // once with 1; otherwise each doubling halves both sides until both fit.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap decodeScaledBitmap(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, no pixels, and the second decodes with the sample
        // size; a file that is no image makes decodeFile return null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = computeSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * The stream is read once into memory, since the size and the pixels need two passes. It is
     * not closed here.
     */
    public static Bitmap decodeBitmap(InputStream in, int maxWidth, int maxHeight) throws IOException {
        // The whole encoded image is held in this array before any scaling.
        byte[] data = com.jaldanix.pay.util.StreamUtils.toByteArray(in);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = computeSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Returns the bitmap turned clockwise by degree; the source is recycled when a new bitmap
     * was made.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Passing filter true smooths the pixels while rotating. With degree 0, createBitmap may
        // return the source itself, and the check below keeps that bitmap from being recycled;
        // callers should use only the returned bitmap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes the bitmap as a JPEG file; false when the file cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            // A missing folder or no write access throws FileNotFoundException, which is an
            // IOException, and the method returns false.
            out = new FileOutputStream(path);
            // Quality 90 of 100; compress returns false when encoding fails, and finally closes
            // the stream on every path.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A copy with rounded corners (ROUND_CORNER_DP), as the game icons are shown.
     */
    public static Bitmap roundBitmap(Context context, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // At density 2, 8 dp gives a radius of 16 px.
        float radius = DensityUtil.dip2px(context, ROUND_CORNER_DP);
        // The opaque rounded rectangle is the mask; SRC_IN then keeps bitmap pixels only where it
        // was drawn, so the corners stay transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The largest centred circle of the bitmap on a transparent square, as the avatar is shown.
     */
    public static Bitmap circleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the crop: a 300 x 200 bitmap gives size 200, left 50 and top 0, so the source
        // square is (50, 0, 250, 200).
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
