/*
 * Compresses an image file to a quality-80 JPEG written under a krishisewa folder in the shared
 * Pictures directory. BitmapUtils downsamples it by a power of two toward 250 by 250 and rotates
 * it from its EXIF orientation. compressImage keeps the source file name and delegates to
 * compressImageAsync, which runs compressToFile only on subscription and turns an IOException into
 * an error signal.
 */
package com.evnoren.krishisewa.imaging;

import io.reactivex.Flowable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class ImageCompressor {

    private int maxWidth = 250;
    private int maxHeight = 250;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 80;
    private String storageDirectory;

    public ImageCompressor(Context context) {
        // The target folder is fixed here; saveCompressed creates it when it is missing.
        storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/krishisewa";
    }

    public Flowable<File> compressImage(File imageFile) {
        return compressImageAsync(imageFile, imageFile.getName());
    }

    public File compressToFile(File imageFile, String compressedFileName) throws IOException {
        return BitmapUtils.saveCompressed(imageFile, maxWidth, maxHeight, compressFormat, quality, storageDirectory + File.separator + compressedFileName);
    }

    public Flowable<File> compressImageAsync(final File imageFile, final String compressedFileName) {
        // defer postpones compression until subscription, so each subscriber compresses again, on
        // whatever thread subscribes.
        return Flowable.defer(new Callable<Flowable<File>>() {
            @Override
            public Flowable<File> call() {
                try {
                    return Flowable.just(compressToFile(imageFile, compressedFileName));
                } catch (IOException e) {
                    // IOException is caught and passed to Flowable.error instead of propagating from call.
                    return Flowable.error(e);
                }
            }
        });
    }
}
