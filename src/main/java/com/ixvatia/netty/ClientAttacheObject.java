package com.ixvatia.netty;

/**
 * Attached to a receiver's channel: the bytes announced to it and the bytes already sent.
 */
public class ClientAttacheObject {

    public long sumLength;
    private long currentTransferLength;

    public synchronized void setCurrentTransferLength(long length) {
        currentTransferLength += length;
    }

    public synchronized void minCurrentTransferLength(long length) {
        currentTransferLength -= length;
    }
}
