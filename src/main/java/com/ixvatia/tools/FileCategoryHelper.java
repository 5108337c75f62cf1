/*
 * Finds the files of a category through the media store. Only Doc has a query, matching a fixed
 * set of document MIME types; every other category gets null.
 */
package com.ixvatia.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixvatia.fragment.adapter.FileCategory;

import java.util.Collections;

/**
 * Queries the device's media store for the files of a category.
 */
public class FileCategoryHelper {

    /**
     * Utils.getFileInfo reads exactly these columns by name.
     */
    public static final String[] PROJECTION = {FileColumns._ID, FileColumns.DATA, FileColumns.SIZE,
            FileColumns.DATE_MODIFIED};

    private static final String[] DOC_MIME_TYPES = {"text/plain", "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    private Context mContext;

    public FileCategoryHelper(Context context) {
        mContext = context;
    }

    /**
     * @return the rows of the category, or null when the category has no media store query.
     */
    public Cursor query(FileCategory category) {
        // Apk and Other have no query here, so callers must handle null.
        if (category != FileCategory.Doc) {
            return null;
        }
        // One "?" per MIME type keeps the values as bound arguments; the eight types give
        // "mime_type IN (?,?,?,?,?,?,?,?)".
        String selection = FileColumns.MIME_TYPE + " IN ("
                + TextUtils.join(",", Collections.nCopies(DOC_MIME_TYPES.length, "?")) + ")";
        // Queries the external volume with no sort order; the caller owns the returned cursor and
        // must close it.
        return mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                PROJECTION, selection, DOC_MIME_TYPES, null);
    }
}
