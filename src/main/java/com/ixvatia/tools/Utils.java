/*
 * Small helpers: building a FileInfo from a media store row or from a path, taking an extension,
 * two counters persisted in the private preferences file, and a blocking command runner.
 */
package com.ixvatia.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore.Files.FileColumns;

import com.ixvatia.obj.FileInfo;

import java.io.File;

public class Utils {

    private static final String PREFS = "ixvatia";
    private static final String FILES_NUMBER = "filesNumber";
    private static final String ALL_TOTAL_NUMBER = "allTotalNumber";

    /**
     * Builds an item from a media store row of FileCategoryHelper.PROJECTION.
     */
    public static FileInfo getFileInfo(Cursor cursor) {
        FileInfo fileInfo = new FileInfo();
        // getColumnIndexOrThrow throws when a column is missing, so the cursor must come from a
        // query with FileCategoryHelper.PROJECTION.
        fileInfo.dbId = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns._ID));
        fileInfo.filePath = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.DATA));
        // The name is the last segment of the stored path.
        fileInfo.fileName = new File(fileInfo.filePath).getName();
        fileInfo.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.SIZE));
        // The media store gives this value in seconds since the epoch.
        fileInfo.ModifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.DATE_MODIFIED));
        return fileInfo;
    }

    /**
     * @return the item of a file or folder, or null when nothing is at the path.
     */
    public static FileInfo GetFileInfo(String path) {
        File file = new File(path);
        // A missing path gives null, so callers must check before use.
        if (!file.exists()) {
            return null;
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.fileName = file.getName();
        fileInfo.filePath = file.getPath();
        fileInfo.IsDir = file.isDirectory();
        fileInfo.fileSize = file.length();
        // File.lastModified gives milliseconds since the epoch.
        fileInfo.ModifiedDate = file.lastModified();
        return fileInfo;
    }

    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // For example "a.tar.gz" gives "gz", ".bashrc" gives "bashrc" and "README" gives an empty
        // string.
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getFilesNumber(Context context) {
        // Returns 0 when nothing has been stored yet.
        return getPreferences(context).getInt(FILES_NUMBER, 0);
    }

    public static void setFilesNumber(Context context, int filesNumber) {
        // commit writes to disk before returning, so the value survives an immediate process exit.
        getPreferences(context).edit().putInt(FILES_NUMBER, filesNumber).commit();
    }

    public static long getAllTotalNumber(Context context) {
        // Returns 0 when nothing has been stored yet.
        return getPreferences(context).getLong(ALL_TOTAL_NUMBER, 0);
    }

    public static void setAllTotalNumber(Context context, long allTotalNumber) {
        getPreferences(context).edit().putLong(ALL_TOTAL_NUMBER, allTotalNumber).commit();
    }

    public static void excuteCommand(String command) {
        try {
            // exec splits the string on whitespace and runs it without a shell, and waitFor blocks
            // the calling thread until the process ends; any failure is printed and swallowed.
            Runtime.getRuntime().exec(command).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
