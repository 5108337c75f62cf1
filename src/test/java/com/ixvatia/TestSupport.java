/*
 * Helpers shared by the Robolectric tests: opening screens through the launcher, finding pager
 * pages, waiting on background work, tapping grid items and writing files. waitUntil polls a
 * condition while running the main looper, so results that worker threads post get delivered
 * during the wait. Pages are found through the fragment manager after the screen is set up, and
 * grid taps go through the adapter's own views.
 */
package com.ixvatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.dorberia.bugu.R;
import com.ixvatia.fragment.BaseFragment;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.Storage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts screens as a person would, from the launcher, and waits for the app's background work.
 */
final class TestSupport {

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep each, roughly ten seconds plus looper work. The
        // final assert then fails the test if the condition still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static ActivityController<MainActivity> openLauncher() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Taps a launcher button and starts the activity that it asked for.
     */
    static <T extends FragmentActivity> ActivityController<T> tap(int buttonId, Class<T> screen) {
        // A fresh launcher is set up on each call, so two calls give two separate MainActivity
        // instances.
        MainActivity launcher = openLauncher().get();
        launcher.findViewById(buttonId).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The tapped button must have started exactly the requested class. The returned controller
        // is built with that same intent, extras included.
        assertTrue(screen.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static BaseFragment page(FragmentActivity sendScreen, int position) {
        // The tag has the format FragmentPagerAdapter gives its pages, made of the pager's id and
        // the page position.
        return (BaseFragment) sendScreen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static GridView loadedGrid(FragmentActivity sendScreen, int position) throws InterruptedException {
        final View root = page(sendScreen, position).getView();
        // Both must hold: the progress view is gone and the grid has an adapter.
        waitUntil(() -> root.findViewById(R.id.loadingProgress).getVisibility() == View.GONE
                && ((GridView) root.findViewById(R.id.gridView)).getAdapter() != null);
        return (GridView) root.findViewById(R.id.gridView);
    }

    /**
     * Taps a grid item the way the grid does, on the view that its adapter makes.
     */
    static void tapItem(GridView grid, int position) {
        View item = grid.getAdapter().getView(position, null, grid);
        // performItemClick reaches the grid's item click listener as a real tap would, with the
        // position also passed as the id.
        grid.performItemClick(item, position, position);
    }

    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        // Each byte written is the low byte of i * 31, so the content varies with the offset. A
        // size of 0 makes an empty file, and missing parent folders are created first.
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < size; i++) {
                out.write(i * 31);
            }
        }
        return file;
    }

    /**
     * Starts a test with nothing selected and an empty storage root, which outlives a single test.
     */
    static void clearSelectionAndStorage() throws IOException {
        Path root = Paths.get(Storage.DIRECTORY);
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted; the root itself is kept.
            paths.filter(path -> !path.equals(root)).sorted(Comparator.reverseOrder())
                    .forEach(path -> path.toFile().delete());
        }
        for (FileCategory category : FileCategory.values()) {
            // Every category's selection list is emptied as well.
            ShareList.getShareInfos(category).clear();
        }
    }
}
