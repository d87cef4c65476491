package de.lorleren.android.quickprofiles.util;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for export and import. Failures are logged, not thrown.
 */
public class FileUtil {

    /**
     * Copies src over dst; a failed copy is logged and leaves dst incomplete or absent.
     */
    public static void copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Deletes every file and folder inside dir, but keeps dir itself. A missing dir is left alone.
     */
    public static void deleteEverythingInDir(String dir) {
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteEverythingInDir(child.getAbsolutePath());
                }
                child.delete();
            }
        }
    }
}
