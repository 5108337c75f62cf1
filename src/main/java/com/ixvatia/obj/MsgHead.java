package com.ixvatia.obj;

/**
 * Every message on the channel carries its type: 1 a receiver announcing itself, 2 a file list,
 * 3 a single file.
 */
public class MsgHead {
    public int type;
}
