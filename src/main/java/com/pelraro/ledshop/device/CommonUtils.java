/*
 * Static helpers for blank-text checks, quiet closing, deleting and listing files, resolving a
 * view measure spec and unboxing Integer arrays; the methods share no state and can be called in
 * any order.
 */
package com.pelraro.ledshop.device;

import android.view.View;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

    /**
     * True only for non-null text with at least one character left after trimming, so "  " counts
     * as empty.
     */
    public static boolean isNotEmpty(String text) {
        return (text != null && text.trim().length() > 0);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A failing close is only logged, never rethrown, so this can be called from
                // finally blocks.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for a blank path and for a missing file, as well as for a failed delete.
     */
    public static boolean deleteFile(String filePath) {
        if (isNotEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * list absolute files name of directory.
     *
     * @param directory directory
     * @return absolute file path list
     */
    public static List<String> listFilePaths(String directory) {
        if (isNotEmpty(directory)) {
            File file = new File(directory);
            if (file.exists() && file.isDirectory()) {
                directory = file.getAbsolutePath();
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    List<String> list = new ArrayList<>(files.length);
                    for (File child : files) {
                        // Paths are built from the absolute directory path, so a relative input
                        // still yields absolute results.
                        list.add(directory + File.separator + child.getName());
                    }
                    return list;
                }
            }
        }
        // Null, not an empty list, covers blank input, a missing path, a non-directory and a
        // directory with no entries.
        return null;
    }

    public static int measureSize(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        // UNSPECIFIED falls through both branches and yields 0, while AT_MOST takes the full
        // limit.
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == View.MeasureSpec.AT_MOST) {
            result = Math.max(0, specSize);
        }
        return result;
    }

    public static int[] toIntArray(Integer[] array) {
        if (array == null) {
            return null;
        }
        final int[] result = new int[array.length];
        if (result.length == 0) {
            return result;
        }
        for (int i = 0; i < array.length; i++) {
            // Each element must be non-null, because unboxing a null throws NullPointerException.
            result[i] = array[i].intValue();
        }
        return result;
    }

}
