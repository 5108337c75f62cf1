/*
 * Asks the system media scanner to index one path, using the application context, so the file
 * shows up in the media store; no MIME type or completion callback is given.
 */
package com.ixvatia.tools;

import android.media.MediaScannerConnection;

import com.ixvatia.IxvaTiaApplication;

public enum MediaScanner {
    INSTANCE;

    public void scannFile(String path) {
        MediaScannerConnection.scanFile(IxvaTiaApplication.mContext, new String[]{path}, null, null);
    }
}
