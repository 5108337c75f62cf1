/*
 * Static, process-wide selection store shared by the pages, the grid adapters and the send screen.
 * Every category gets an empty list when the class loads, so getShareInfos returns a list for each
 * FileCategory. The lists are plain ArrayLists with no locking.
 */
package com.ixvatia.server;

import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The items selected for sending, one list per category.
 */
public class ShareList {

    private static final Map<FileCategory, List<FileInfo>> shareInfos = new EnumMap<>(FileCategory.class);

    static {
        for (FileCategory category : FileCategory.values()) {
            shareInfos.put(category, new ArrayList<FileInfo>());
        }
    }

    public static void addShareInfo(FileInfo fileInfo) {
        // Goes through the list form so a single add also skips duplicates.
        addShareInfo(fileInfo.fileType, Collections.singletonList(fileInfo));
    }

    public static void addShareInfo(FileCategory category, List<FileInfo> fileInfos) {
        List<FileInfo> infos = getShareInfos(category);
        for (FileInfo fileInfo : fileInfos) {
            // Equality decides duplicates, so no equal item appears twice; each add scans the
            // list, costing up to its whole length per item.
            if (!infos.contains(fileInfo)) {
                infos.add(fileInfo);
            }
        }
    }

    public static void removeShareInfo(FileInfo fileInfo) {
        // The category comes from the item's own fileType, so an item must carry its category to
        // be found; if it is absent, nothing changes.
        getShareInfos(fileInfo.fileType).remove(fileInfo);
    }

    /**
     * The live list: changes to it change the selection.
     */
    public static List<FileInfo> getShareInfos(FileCategory category) {
        return shareInfos.get(category);
    }

    public static boolean checkShareInfo(FileInfo fileInfo) {
        return getShareInfos(fileInfo.fileType).contains(fileInfo);
    }
}
