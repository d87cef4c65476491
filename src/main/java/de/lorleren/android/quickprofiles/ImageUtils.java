/*
 * Decodes images behind content URIs, either reading only their MIME type or loading a bitmap that
 * fits a box. Both methods open a read-only file descriptor, decode through one static
 * BitmapFactory.Options set to RGB_565 with dithering off, and close the descriptor in finally.
 * Because the options object is shared, a value set by one call, such as inSampleSize, stays for
 * the next call, so each method sets the flags it needs before decoding.
 */
package de.lorleren.android.quickprofiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {

	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	static {
		sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sBitmapOptions.inDither = false;
	}

	public static String getImageMimeType(Context ctx, Uri uri) {
		ParcelFileDescriptor fd = null;
		String result = null;
		try {
			fd = ctx.getContentResolver().openFileDescriptor(uri, "r");
			// A bounds-only decode reads the header and fills outMimeType without allocating
			// pixels; result stays null if the URI cannot be opened.
			sBitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptions);
			result = sBitmapOptions.outMimeType;
		} catch (FileNotFoundException e) {
			// ignore
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Converts dip to pixel
	 */
	public static int dip2px(Context ctx, int dip) {
		final float scale = ctx.getResources()
							   .getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 at density 1.5 gives
		// 15.5, so 15; at density 2.0 it gives 20.
		return (int)(dip*scale + 0.5f);
	}

	public static Bitmap getScaledBitmap(Context ctx, Uri uri, int boxWidth, int boxHeight, int padding) {
		Bitmap b = null;
		ParcelFileDescriptor fd = null;
		try {
			fd = ctx.getContentResolver().openFileDescriptor(uri, "r");

			int inSampleSize = 1;

			sBitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptions);

			// Halving first makes the loop stop one step early, so the subsampled decode stays at
			// or above the target size. Example: 800x600 in a 100x100 box with padding 10 gives a
			// target of 80x80 and halves 400x300, 200x150 and 100x75, ending with inSampleSize 4.
			int srcWidth = sBitmapOptions.outWidth >> 1;
			int srcHeight = sBitmapOptions.outHeight >> 1; 

			int scaledWidth = boxWidth  - padding - padding;
			int scaledHeight = boxHeight - padding - padding;

			// The loop runs only while both halved sides exceed the target, so it stops once
			// either side fits.
			while (srcWidth > scaledWidth && srcHeight > scaledHeight) {
				srcWidth >>= 1;
				srcHeight >>= 1;
				inSampleSize <<= 1;
			}

			sBitmapOptions.inSampleSize = inSampleSize;
			sBitmapOptions.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptions);

			// Continuing the example, the 200x150 decode gets scaleX 0.4 and scaleY 0.533; the
			// smaller factor keeps the aspect ratio and yields 80x60.
			if (sBitmapOptions.outWidth > scaledWidth || sBitmapOptions.outHeight > scaledHeight) {
				Bitmap b2;
				// scale down.
				final float scaleY = (float)scaledHeight / (float)sBitmapOptions.outHeight;
				final float scaleX = (float)scaledWidth / (float)sBitmapOptions.outWidth;
				final float scale = (scaleX < scaleY) ? scaleX : scaleY;

				final int finalWidth = (int)(sBitmapOptions.outWidth * scale);
				final int finalHeight = (int)(sBitmapOptions.outHeight * scale);

				b2 = Bitmap.createScaledBitmap(b, finalWidth, finalHeight, true);
				// createScaledBitmap may return the same instance when the size does not change;
				// recycling it then would free the bitmap being returned.
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			}
		} catch (FileNotFoundException e) {
			b = null;
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
				}
			}
		}
		return b;
	}
}
