/*
 * Reads image metadata and decodes downscaled bitmaps from content URIs through a file descriptor.
 * Both methods share one static BitmapFactory.Options object and reset inJustDecodeBounds before
 * each decode. dip2px converts density-independent pixels to pixels.
 */
package de.lorleren.android.quickprofiles.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {
    private static final BitmapFactory.Options sBitmapOptions;

    static {
        sBitmapOptions = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel, which halves memory compared
        // with ARGB_8888.
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sBitmapOptions.inDither = false;
    }

    public static String getImageMimeType(Context ctx, Uri uri) {
        String mimeType = null;

        ParcelFileDescriptor fd = null;

        try {
            fd = ctx.getContentResolver().openFileDescriptor(uri, "r");

            // A bounds-only decode fills in outMimeType without allocating pixels. The method
            // returns null if the file can't be opened.
            sBitmapOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
                    null, sBitmapOptions);

            mimeType = sBitmapOptions.outMimeType;
        } catch(FileNotFoundException e) {

        } finally {
            if (fd != null)
                try {
                    fd.close();
                } catch (IOException e) {
                }
        }

        return mimeType;
    }

    public static int dip2px(Context ctx, int dip) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest, e.g. 15 dip at density 1.5 gives 22.5 +
        // 0.5 = 23 px.
        return (int) (dip * scale + 0.5f);
    }

    public static Bitmap getScaledBitmap(Context ctx, Uri uri, int maxWidth, int maxHeight, int padding) {
        Bitmap bmp = null;

        ParcelFileDescriptor fd = null;

        try {
            fd = ctx.getContentResolver().openFileDescriptor(uri, "r");

            int scale = 1;

            sBitmapOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
                    null, sBitmapOptions);

            // The loop compares half the image size with the target size, so sampling stops before
            // the decoded image would drop below the target.
            int halfImgWidth = sBitmapOptions.outWidth >> 1;
            int halfImgHeight = sBitmapOptions.outHeight >> 1;

            // Padding is taken off both sides, e.g. maxWidth 500 with padding 10 leaves 480.
            int targetSizeWidth = maxWidth - padding - padding;
            int targetSizeHeight = maxHeight - padding - padding;

            // largest power-of-two sample size that keeps the image above the target size
            while (halfImgWidth > targetSizeWidth && halfImgHeight > targetSizeHeight) {
                // For a 4000x3000 image and a 480x480 target, the halves go 2000x1500, then
                // 1000x750, then 500x375, where 375 is not above 480 and the loop stops with scale
                // 4.
                scale <<= 1;

                halfImgWidth >>= 1;
                halfImgHeight >>= 1;
            }

            sBitmapOptions.inSampleSize = scale;
            sBitmapOptions.inJustDecodeBounds = false;

            // With inJustDecodeBounds now false, outWidth and outHeight describe the subsampled
            // bitmap, e.g. 1000x750 for the example above.
            bmp = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
                    null, sBitmapOptions);

            if (sBitmapOptions.outWidth > targetSizeWidth || sBitmapOptions.outHeight > targetSizeHeight) {
                float hScale = (float)targetSizeHeight / sBitmapOptions.outHeight;
                float wScale = (float)targetSizeWidth / sBitmapOptions.outWidth;

                // The smaller ratio keeps the aspect ratio and fits both sides, e.g. min(480/1000,
                // 480/750) = 0.48 gives 480x360.
                float scaleFactor = Math.min(wScale, hScale);

                Bitmap tmp = Bitmap.createScaledBitmap(bmp,
                        (int) (sBitmapOptions.outWidth*scaleFactor),
                        (int) (sBitmapOptions.outHeight*scaleFactor), true);

                // createScaledBitmap can return the same bitmap when the size is unchanged, so the
                // source is recycled only if a new one was made.
                if (bmp != tmp) {
                    bmp.recycle();
                }

                bmp = tmp;
            }
        } catch(FileNotFoundException e) {

        } finally {
            if (fd != null)
                try {
                    fd.close();
                } catch (IOException e) {

                }
        }

        return bmp;
    }
}
