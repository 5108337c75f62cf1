package com.ixvatia.fragment.adapter;

import com.ixvatia.fragment.IFileOperationListener;
import com.ixvatia.obj.FileInfo;

/**
 * Hands the grid's selection changes on to the page that owns it.
 */
public class FileViewHub {

    private IFileOperationListener listener;

    public FileViewHub(IFileOperationListener listener) {
        this.listener = listener;
    }

    public void addSelected(FileInfo fileInfo) {
        listener.selecteItem(fileInfo);
    }

    public void removeSelected(FileInfo fileInfo) {
        listener.unSelecteItem(fileInfo);
    }
}
