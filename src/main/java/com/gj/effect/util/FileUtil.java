/*
 * Static file helpers. delete ignores whether removal worked, createFiles makes the parent folders
 * before the empty file, and getDiskCachePath resolves a name inside the app cache folder.
 */
package com.gj.effect.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    public static void delete(String path) {
        new File(path).delete();
    }

    /**
     * Creates the parent directories and an empty file.
     */
    public static void createFiles(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    public static String getDiskCachePath(Context context, String name) {
        return new File(context.getCacheDir(), name).getAbsolutePath();
    }
}
