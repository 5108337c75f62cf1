/*
 * Plain record of one shared file. The fields are package-private so the upload subclass in this
 * package can copy them directly, and only some of them have accessors here.
 */
package com.ixvatia.db;

/**
 * One file sent (type 1) or received (type 0); files sent together share a batchTime.
 */
public class ShareFileHistroyObj {
    int id;
    String name;
    long size;
    String path;
    long time;
    int fileType;
    String packageName;
    int type;
    /**
     * Records with the same batchTime came from one send, which sets a single value for the whole
     * batch.
     */
    long batchTime;

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getBatchTime() {
        return batchTime;
    }

    public void setBatchTime(long batchTime) {
        this.batchTime = batchTime;
    }
}
