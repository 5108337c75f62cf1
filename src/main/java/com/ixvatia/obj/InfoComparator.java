/*
 * Orders items by file name ignoring case, so "apple" comes before "Banana".
 */
package com.ixvatia.obj;

import java.util.Comparator;

public class InfoComparator implements Comparator<FileInfo> {
    @Override
    public int compare(FileInfo lhs, FileInfo rhs) {
        return lhs.fileName.compareToIgnoreCase(rhs.fileName);
    }
}
