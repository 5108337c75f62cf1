package com.ixvatia.tools;

import android.os.Environment;

public class Constant {
    /**
     * Port of the message channel; the files go over FileTransferServer's own port.
     */
    public static final int MESSAGE_PORT = 12301;

    /**
     * Folder that received files are written to.
     */
    public static final String APPFOLDER = Environment.getExternalStorageDirectory().getPath() + "/IxvaTia/";
}
