/*
 * Lists the documents returned by FileCategoryHelper's query for the Doc category. Each cursor row
 * becomes a FileInfo tagged with that category and is shown with the file browser item layout.
 */
package com.ixvatia.fragment;

import android.database.Cursor;

import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Utils;
import com.dorberia.bugu.R;

import java.util.ArrayList;

public class DocumentFragment  extends BaseListFragment {

    public static DocumentFragment newInstance() {
        return new DocumentFragment();
    }

    @Override
    protected void initData() {
    	// A fresh list for each load, so a repeated load does not add duplicates to earlier
    	// results.
    	infos = new ArrayList<FileInfo>();
    	Cursor c = fileCategoryHelper.query(getCategory());
        // A null cursor leaves the list empty, so the blank view is shown.
        if (c != null) {
            while (c.moveToNext()) {
                FileInfo fileInfo = Utils.getFileInfo(c);
                fileInfo.fileType = getCategory();
                infos.add(fileInfo);
            }
            // Closed only after every row has been read into infos.
            c.close();
        }
    }

	@Override
	protected FileCategory getCategory() {
		return FileCategory.Doc;
	}

    @Override
    protected int getResourceItemId() {
        return R.layout.ixvatia_file_browser_item;
    }
    
}
