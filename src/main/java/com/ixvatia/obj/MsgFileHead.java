/*
 * File-list message whose type is fixed to 2, with fileInfo carrying the announced items.
 */
package com.ixvatia.obj;

import java.util.List;

public class MsgFileHead extends MsgHead {
    public List<FileInfo> fileInfo;

    public MsgFileHead() {
        this.type = 2;
    }
}
