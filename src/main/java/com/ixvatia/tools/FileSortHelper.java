/*
 * Supplies one reusable comparator that lists folders first and then files, each group ordered by
 * name ignoring case.
 */
package com.ixvatia.tools;

import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.InfoComparator;

import java.util.Comparator;

public class FileSortHelper {

    private final Comparator<FileInfo> comparator = new Comparator<FileInfo>() {
        private final InfoComparator byName = new InfoComparator();

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            // Folders come before files, each group by name.
            if (lhs.IsDir != rhs.IsDir) {
                // For example, a folder "zeta" sorts before a file "alpha".
                return lhs.IsDir ? -1 : 1;
            }
            return byName.compare(lhs, rhs);
        }
    };

    public Comparator<FileInfo> getComparator() {
        return comparator;
    }
}
