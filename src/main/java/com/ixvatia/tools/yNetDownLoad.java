/*
 * Builds each file item's icon on a two-thread pool and posts it to the main thread for its
 * ImageView. loadIcon tags the view with the item and clears it at once. The pooled task then
 * waits on the shared lock while the pause flag is set, builds the drawable and posts it back. The
 * post sets the icon only if the view is still tagged with the same item. setPauseWork is the only
 * writer of the flag, and clearing it wakes every waiting task.
 */
package com.ixvatia.tools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.dorberia.bugu.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the grid's icons off the UI thread and posts each to its ImageView. While work is paused
 * (the grid is flinging) loads wait until it is resumed.
 */
public enum yNetDownLoad {
    INSTANCE;

    /**
     * With two workers, at most two icons are built at a time; later loads queue behind them.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object mPauseWorkLock = new Object();
    /**
     * Read and written only while holding mPauseWorkLock, which is what makes a change visible to
     * the worker threads.
     */
    private boolean mPauseWork = false;

    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * The ImageView's tag names the item it shows, so a recycled view never gets an older item's icon.
     */
    public void loadIcon(final FileInfo fileInfo, final ImageView imageView) {
        imageView.setTag(fileInfo);
        imageView.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPauseWorkLock) {
                    // A loop rather than a single wait, so a task that wakes while the flag is set
                    // again goes back to waiting.
                    while (mPauseWork) {
                        try {
                            mPauseWorkLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupted task drops its load and posts nothing, so the view
                            // keeps the null drawable set in loadIcon.
                            return;
                        }
                    }
                }
                final Drawable icon = loadDrawable(fileInfo, imageView);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is an identity check against the tag: if the view was given another
                        // item since, this older icon is thrown away.
                        if (imageView.getTag() == fileInfo) {
                            imageView.setImageDrawable(icon);
                        }
                    }
                });
            }
        });
    }

    private Drawable loadDrawable(FileInfo fileInfo, ImageView imageView) {
        if (fileInfo.appInfo != null) {
            // Items with an installed app behind them use that app's own icon, read through the
            // package manager.
            return fileInfo.appInfo.loadIcon(imageView.getContext().getPackageManager());
        }
        // Directories get ixvatia_file_ic_file whatever their type, files of the Doc category get
        // ixvatia_file_ic_doc, and all other files get the generic icon.
        int resId = fileInfo.IsDir ? R.drawable.ixvatia_file_ic_file
                : fileInfo.fileType == FileCategory.Doc ? R.drawable.ixvatia_file_ic_doc
                : R.drawable.ixvatia_file_ic_unknown;
        return imageView.getContext().getResources().getDrawable(resId);
    }
}
