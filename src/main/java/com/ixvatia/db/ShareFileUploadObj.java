/*
 * Separate record type for sent files queued for upload, built as a copy of a history record.
 */
package com.ixvatia.db;

/**
 * A sent file's record kept apart for upload.
 */
public class ShareFileUploadObj extends ShareFileHistroyObj {

    public ShareFileUploadObj() {
    }

    /**
     * Copies every field except id, which stays at its default of 0.
     */
    public ShareFileUploadObj(ShareFileHistroyObj obj) {
        name = obj.name;
        size = obj.size;
        path = obj.path;
        time = obj.time;
        fileType = obj.fileType;
        packageName = obj.packageName;
        type = obj.type;
        batchTime = obj.batchTime;
    }
}
