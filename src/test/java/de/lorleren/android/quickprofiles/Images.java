/*
 * Writes an 8 by 8 pixel PNG into a file, creating its parent folders first, so that tests have a
 * real, decodable picture wherever the app looks for a user's image.
 */
package de.lorleren.android.quickprofiles;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Small real image files, as a user's pictures. */
final class Images {
    private Images() {
    }

    static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
