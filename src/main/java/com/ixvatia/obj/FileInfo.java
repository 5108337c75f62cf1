/*
 * Serializable description of one file as exchanged between devices, carrying message type 3 from
 * MsgHead, plus path, size, category and progress counters. Identity is the file path alone, so
 * two entries for the same path are equal whatever their other fields hold.
 */
package com.ixvatia.obj;

import android.content.pm.ApplicationInfo;

import com.ixvatia.fragment.adapter.FileCategory;

import java.io.Serializable;

public class FileInfo extends MsgHead implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean IsDir;
    public String fileName = "";
    public String filePath = "";
    public long fileSize;
    public FileCategory fileType;
    public long ModifiedDate;
    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public int Count;
    public long dbId;
    public long duration;
    public String mime;
    public String applicationName;
    public long speed;
    /**
     * Excluded from Java serialization, so it is null on a deserialized copy.
     */
    public transient ApplicationInfo appInfo;

    /**
     * Bytes moved so far; the receiving loop adds each chunk length to it.
     */
    public long fileProgressLength;
    public long lastProgressLength;

    public long batchTime;
    /**
     * Set to true when a transfer fails; the receive loop stops at its next chunk once it is true.
     */
    public boolean canceled = false;


    public FileInfo() {
        this.type = 3;
    }

    @Override
    public boolean equals(Object o) {
        // filePath must be non-null for equals and hashCode to work.
        return o instanceof FileInfo && filePath.equals(((FileInfo) o).filePath);
    }

    @Override
    public int hashCode() {
        return filePath.hashCode();
    }



    public long getFileProgressLength() {
        return fileProgressLength;
    }

    public void setFileProgressLength(long fileProgressLength) {
        this.fileProgressLength = fileProgressLength;
    }
}
