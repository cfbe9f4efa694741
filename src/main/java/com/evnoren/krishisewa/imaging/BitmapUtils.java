package com.evnoren.krishisewa.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads an image downsampled, turns it upright by its EXIF orientation, and writes it compressed.
 */
class BitmapUtils {

    /**
     * Calculates sample size to read bitmap
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image within both limits is read at full size, with sample size 1.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested values
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Reads and scales bitmap from device
     */
    static Bitmap decodeScaledBitmap(File imageFile, int reqWidth, int reqHeight) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills outWidth and outHeight only, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        final Bitmap scaledBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
        // Only 90, 180 and 270 degree rotations are undone. Mirrored or undefined orientations
        // leave the matrix as identity.
        int rotation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        android.graphics.Matrix matrix = new  android.graphics.Matrix();

        if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
            matrix.postRotate(90);
        else if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
            matrix.postRotate(180);
        else if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
            matrix.postRotate(270);
        Bitmap updatedBitmap = scaledBitmap;
        try {
            // createBitmap is static, reached through the instance. If decoding returned null, the
            // NullPointerException is caught here and handed on as an IOException.
            updatedBitmap = scaledBitmap.createBitmap(updatedBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (NullPointerException e){
            throw new IOException("Cannot decode " + imageFile, e);
        }
        return updatedBitmap;
    }

    /**
     * Writes and compresses bitmap to device
     */
    static File saveCompressed(File imageFile, int reqWidth, int reqHeight,
                               Bitmap.CompressFormat compressFormat, int quality, String compressedFilePath) throws IOException {
        FileOutputStream outputStream = null;
        File file = new File(compressedFilePath);

        // Create the parent directory
        file.getParentFile().mkdirs();

        // Create the file and compress with bitmap utils
        try {
            outputStream = new FileOutputStream(file.getPath());
            decodeScaledBitmap(imageFile, reqWidth, reqHeight).compress(compressFormat, quality, outputStream);
        } finally {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        }
        return new File(compressedFilePath);
    }
}
