/*
 * Lists the installed apps whose system flag is clear as shareable APK entries in a three-column
 * grid. initData runs inside the background load of BaseListFragment and fills infos with one
 * FileInfo per app: its label, installed package path and size, package name and application info.
 * The list is then sorted with InfoComparator, and the adapter built after the load shows the
 * entries in that order.
 */
package com.ixvatia.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.InfoComparator;
import com.dorberia.bugu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppFragment   extends BaseListFragment {

    public static AppFragment newInstance() {
        return new AppFragment();
    }

    @Override
    protected void initData() {
        setColumnCount(3);
        infos = new ArrayList<FileInfo>();
        PackageManager pm = context.getPackageManager();

        // Starts as an empty list, so if the package query throws, the loop adds nothing and the
        // blank view is shown.
        List<PackageInfo> packages = new ArrayList<>();
        try {
            packages  = pm.getInstalledPackages(0);
        } catch (Exception e) {
        }

        for (PackageInfo info : packages) {
            // The masked value is either 0 or the positive flag bit, so "<= 0" passes exactly when
            // the app is not a system app.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                FileInfo fileInfo = new FileInfo();
                CharSequence label = null ;
                try {
                    label = info.applicationInfo.loadLabel(pm);
                } catch (Throwable e) {
                    // An app whose label cannot be loaded is left out entirely rather than listed
                    // without a name.
                    continue;
                }
                fileInfo.fileName  = label != null ? label.toString() : "";
                fileInfo.filePath = info.applicationInfo.sourceDir;
                fileInfo.appInfo = info.applicationInfo;
                fileInfo.fileType = FileCategory.Apk;
                // Size is the length of the installed package file at sourceDir; File.length gives
                // 0 when that file cannot be read.
                fileInfo.fileSize = new File(info.applicationInfo.sourceDir).length();
                fileInfo.applicationName = info.applicationInfo.packageName;
                infos.add(fileInfo);
            }
        }

        // Sorting runs once after every app has been added, so the adapter created later sees the
        // list already in order.
        Collections.sort(infos, new InfoComparator());
    }
    
	@Override
	protected FileCategory getCategory() {
		return FileCategory.Apk;
	}

    @Override
    protected int getResourceItemId() {
        return R.layout.ixvatia_app_browser_item;
    }
}
