/*
 * What a file page offers: per-item selection callbacks from its grid, plus the page-wide queries
 * and actions the send screen's check-all box uses.
 */
package com.ixvatia.fragment;

import com.ixvatia.obj.FileInfo;

public interface IFileOperationListener {
    void selecteItem(FileInfo fileInfo);

    void unSelecteItem(FileInfo fileInfo);

    boolean isEmpty();

    boolean isSelectAll();

    void checkAll();

    void unCheckAll();
}
