/*
 * Storage paths for the Files page: the external storage root, and a hidden-file test that
 * File.isHidden on Android bases on a leading dot in the name.
 */
package com.ixvatia.tools;

import android.os.Environment;

import java.io.File;

public class Storage {
    /**
     * Root of the Files page.
     */
    public static final String DIRECTORY = Environment.getExternalStorageDirectory().getPath();

    public static boolean isFileHidden(File file) {
        return file.isHidden();
    }
}
