/*
 * Drives the send screen from the launcher's send button and checks its three pager pages:
 * installed apps at position 0, media-store documents at 1 and a folder browser over
 * Storage.DIRECTORY at 2. setUp resets selection and storage, installs three fake packages and
 * writes a small file tree. Each test waits for a page's grid to finish loading, then asserts on
 * item names, on the ShareList selection per FileCategory and on the selected-count text. On the
 * file page, the path text is what signals that a folder listing has arrived.
 */
package com.ixvatia;

import static com.ixvatia.TestSupport.loadedGrid;
import static com.ixvatia.TestSupport.page;
import static com.ixvatia.TestSupport.tapItem;
import static com.ixvatia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorberia.bugu.R;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.Storage;
import com.ixvatia.tools.yNetDownLoad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendScreenTest {

    /**
     * Stays null when a test fails before opening the screen, which is why tearDown checks it.
     */
    private ActivityController<WIFISendActivity> controller;
    private WIFISendActivity screen;
    private final File root = new File(Storage.DIRECTORY);

    @Before
    public void setUp() throws Exception {
        TestSupport.clearSelectionAndStorage();
        // The apk sizes feed each item's size text; Bravo's 2048 bytes is later compared with
        // Formatter's output.
        installApp("alpha", 0, 10);
        installApp("Bravo", 0, 2048);
        // Zulu carries the system flag so the apps page can be shown to leave it out; alpha and
        // Bravo are user apps.
        installApp("Zulu", ApplicationInfo.FLAG_SYSTEM, 30);
        // The dot file is there to show that the file page skips it: the root lists only music,
        // a.pdf and b.txt.
        TestSupport.write(new File(root, ".hidden"), 1);
        TestSupport.write(new File(root, "b.txt"), 5);
        TestSupport.write(new File(root, "a.pdf"), 7);
        TestSupport.write(new File(root, "music/song.mp3"), 9);
        // An empty folder, listed ahead of song.mp3 inside music; one test deletes it after
        // tapping it so its listing finds nothing.
        new File(root, "music/deep").mkdirs();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Registers a package with Robolectric's package manager. sourceDir points at a real cache
     * file of the given size, and the package name is the label lowercased, so Bravo gives
     * com.example.bravo, the applicationName checked after selecting it.
     */
    private void installApp(String label, int flags, int size) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example." + label.toLowerCase();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = TestSupport.write(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), label + ".apk"), size).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The device's media store: answers with the rows whose MIME type the query asks for.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each row follows the cursor's columns: id, path, size, modification time, MIME type.
         */
        private static final Object[][] ROWS = {
                {1L, "/docs/report.pdf", 100L, 1L, "application/pdf"},
                {2L, "/docs/notes.txt", 20L, 2L, "text/plain"},
                {3L, "/pictures/photo.png", 300L, 3L, "image/png"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_size", "date_modified", "mime_type"});
            for (Object[] row : ROWS) {
                // A row is returned when its MIME type is among the selection arguments and the
                // selection names mime_type. The documents page ends up with the pdf and text rows
                // in row order, not the png.
                if (Arrays.asList(selectionArgs).contains(row[4]) && selection.contains("mime_type")) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * Only query is used by the tests; the remaining members return fixed values.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private void openSendScreen() {
        // Each test reaches the screen through a launcher tap, so the screen starts with the
        // intent the app itself builds.
        controller = TestSupport.tap(R.id.btnSend, WIFISendActivity.class);
        screen = controller.get();
    }

    /**
     * Collects the file names of every adapter item in adapter order, whether or not a grid cell
     * is laid out for it.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((FileInfo) grid.getAdapter().getItem(i)).fileName);
        }
        return names;
    }

    private String selectedCount() {
        return ((TextView) screen.findViewById(R.id.numText)).getText().toString();
    }

    private CheckBox checkAll() {
        return (CheckBox) screen.findViewById(R.id.selectTextTip);
    }

    /**
     * Reads the path text of the file page at position 2: SD card for Storage.DIRECTORY, with one
     * segment added per folder, e.g. SD card/music.
     */
    private String currentPath() {
        return ((TextView) page(screen, 2).getView().findViewById(R.id.current_path_view)).getText().toString();
    }

    private GridView openFolder(GridView grid, String name) throws InterruptedException {
        // The expected path is built before the tap, because the tap starts changing the shown
        // path.
        String path = currentPath() + "/" + name;
        tapItem(grid, names(grid).indexOf(name));
        return loadedFiles(path);
    }

    private GridView loadedFiles(final String displayPath) throws InterruptedException {
        // Waits for the path first, then for loadedGrid's own check that the spinner is hidden and
        // the adapter is set.
        waitUntil(() -> currentPath().equals(displayPath));
        return loadedGrid(screen, 2);
    }

    @Test
    public void appsPageListsUserAppsByNameAndTogglesOnTap() throws Exception {
        openSendScreen();
        GridView grid = loadedGrid(screen, 0);

        // The names are sorted ignoring case, since plain String order would put Bravo and IxvaTia
        // ahead of alpha. Zulu, the system app, is absent, and the third name is not one setUp
        // installed.
        assertEquals(3, grid.getNumColumns());
        assertEquals(Arrays.asList("alpha", "Bravo", "IxvaTia"), names(grid));
        // A view made straight from the adapter is not attached to the grid, so its icon arrives
        // only through yNetDownLoad's main-thread post, which waitUntil lets run.
        final View bravo = grid.getAdapter().getView(1, null, grid);
        assertEquals(Formatter.formatFileSize(screen, 2048),
                ((TextView) bravo.findViewById(R.id.file_size)).getText().toString());
        waitUntil(() -> ((ImageView) bravo.findViewById(R.id.fileImageView)).getDrawable() != null);

        tapItem(grid, 1);
        // Idling the main looper runs the posted update of the count text before it is read.
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("com.example.bravo", ShareList.getShareInfos(FileCategory.Apk).get(0).applicationName);
        assertEquals("1 selected", selectedCount());
        // A second tap on the same item removes it, leaving the Apk list empty.
        tapItem(grid, 1);
        shadowOf(screen.getMainLooper()).idle();
        assertTrue(ShareList.getShareInfos(FileCategory.Apk).isEmpty());
        assertEquals("0 selected", selectedCount());
    }

    @Test
    public void aPageDetachedAndAttachedAgainLoadsAgain() throws Exception {
        openSendScreen();
        loadedGrid(screen, 0);
        FragmentManager fragments = screen.getSupportFragmentManager();
        // Detaching destroys the page's view and attaching builds it again.
        // executePendingTransactions makes each step happen now, and the grid is then looked up
        // afresh because the old view is gone.
        fragments.beginTransaction().detach(page(screen, 0)).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(page(screen, 0)).commit();
        fragments.executePendingTransactions();

        assertEquals(Arrays.asList("alpha", "Bravo", "IxvaTia"), names(loadedGrid(screen, 0)));
    }

    @Test
    public void iconsWaitWhileLoadingIsPaused() throws Exception {
        openSendScreen();
        GridView grid = loadedGrid(screen, 0);
        // The pause starts after the grid has loaded, so only the icon load started next has to
        // wait.
        yNetDownLoad.INSTANCE.setPauseWork(true);
        // getView starts a fresh loadIcon for item 1 while the pause is on.
        ImageView icon = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.fileImageView);
        // 300 ms followed by an idle main looper gives a running load time to post; the null
        // drawable shows that none did.
        Thread.sleep(300);
        shadowOf(screen.getMainLooper()).idle();
        assertNull(icon.getDrawable());

        // Resuming wakes the waiting worker through notifyAll, after which the icon arrives.
        yNetDownLoad.INSTANCE.setPauseWork(false);
        waitUntil(() -> icon.getDrawable() != null);
    }

    @Test
    public void documentsPageListsTheMediaStoreDocuments() throws Exception {
        // Registers the provider under the authority media, which MediaStore content URIs use,
        // before the screen runs its query.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        openSendScreen();
        GridView grid = loadedGrid(screen, 1);

        assertEquals(Arrays.asList("report.pdf", "notes.txt"), names(grid));
        // The blank view is gone because the list has items; the empty-page test checks the
        // opposite.
        assertEquals(View.GONE, page(screen, 1).getView().findViewById(R.id.blankView).getVisibility());
        tapItem(grid, 0);
        // The selected document keeps the full path from the _data column.
        assertEquals("/docs/report.pdf", ShareList.getShareInfos(FileCategory.Doc).get(0).filePath);
    }

    @Test
    public void filesPageBrowsesFoldersAndSelectsFiles() throws Exception {
        openSendScreen();
        GridView grid = loadedFiles("SD card");
        // Folders come before files, and the dot file is left out.
        assertEquals(Arrays.asList("music", "a.pdf", "b.txt"), names(grid));

        grid = openFolder(grid, "music");
        // Inside music, the empty folder deep is listed ahead of song.mp3.
        assertEquals(Arrays.asList("deep", "song.mp3"), names(grid));
        tapItem(grid, 1);
        // song.mp3 is selected under FileCategory.Other.
        assertEquals("song.mp3", ShareList.getShareInfos(FileCategory.Other).get(0).fileName);

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        // Back is meant for the file page here, hence setCurrentItem(2) just above. Inside a
        // folder it climbs one level instead of finishing the screen.
        screen.onBackPressed();
        grid = loadedFiles("SD card");
        assertFalse(screen.isFinishing());
        assertEquals(Arrays.asList("music", "a.pdf", "b.txt"), names(grid));
    }

    @Test
    public void checkAllSelectsAndClearsTheCurrentPageAndFollowsItsItems() throws Exception {
        openSendScreen();
        GridView grid = loadedGrid(screen, 0);

        // Check-all selects every item of the current page, here the three entries of the apps
        // page.
        checkAll().performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(3, ShareList.getShareInfos(FileCategory.Apk).size());
        assertEquals("3 selected", selectedCount());
        assertTrue(checkAll().isChecked());

        checkAll().performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertTrue(ShareList.getShareInfos(FileCategory.Apk).isEmpty());
        assertEquals("0 selected", selectedCount());
        assertFalse(checkAll().isChecked());

        // Ticking all three items by hand also ticks check-all, and unticking one clears it again
        // while two stay selected.
        for (int i = 0; i < 3; i++) {
            tapItem(grid, i);
        }
        shadowOf(screen.getMainLooper()).idle();
        assertTrue(checkAll().isChecked());
        tapItem(grid, 0);
        shadowOf(screen.getMainLooper()).idle();
        assertFalse(checkAll().isChecked());
        assertEquals("2 selected", selectedCount());
    }

    @Test
    public void checkAllOnTheFilesPageLeavesFoldersOut() throws Exception {
        openSendScreen();
        loadedFiles("SD card");
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);

        // On the file page, check-all takes files only, a.pdf and b.txt in listing order, and
        // leaves out the music folder.
        checkAll().performClick();
        shadowOf(screen.getMainLooper()).idle();
        List<String> selected = new ArrayList<>();
        for (FileInfo info : ShareList.getShareInfos(FileCategory.Other)) {
            selected.add(info.fileName);
        }
        assertEquals(Arrays.asList("a.pdf", "b.txt"), selected);
        assertEquals("2 selected", selectedCount());
    }

    @Test
    public void aFolderListingReachesTheGridOnlyWhenDoneAndAnUnreadableOneShowsEmpty() throws Exception {
        openSendScreen();
        GridView grid = loadedFiles("SD card");
        List<Runnable> listings = new ArrayList<>();
        // Folder listings run as AsyncTasks; collecting their runnables instead of running them
        // lets the test choose when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(listings::add);

        tapItem(grid, names(grid).indexOf("music"));
        // Running only the background part leaves the grid on the old listing; the new one reaches
        // the grid when the main looper runs the task's completion.
        listings.remove(0).run();
        assertEquals(Arrays.asList("music", "a.pdf", "b.txt"), names(grid));
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(Arrays.asList("deep", "song.mp3"), names(grid));

        tapItem(grid, names(grid).indexOf("deep"));
        // deep is deleted after the tap but before its listing runs, so the listing cannot read it
        // and the grid ends up empty.
        assertTrue(new File(root, "music/deep").delete());
        listings.remove(0).run();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(0, grid.getCount());
    }

    @Test
    public void scrollPositionComesBackOnReturn() throws Exception {
        // Names f10 to f69 all have two digits, so text order matches numeric order. aaa is a
        // folder and so comes first.
        for (int i = 10; i < 70; i++) {
            TestSupport.write(new File(root, "many/f" + i), 1);
        }
        new File(root, "many/aaa").mkdirs();
        openSendScreen();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        GridView grid = openFolder(loadedFiles("SD card"), "many");
        // The same GridView instance shows the child listing too, so its position is checked again
        // after returning.
        grid.setSelection(40);
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(40, grid.getFirstVisiblePosition());

        openFolder(grid, "aaa");
        shadowOf(screen.getMainLooper()).idle();
        // The child folder opens at the top.
        assertEquals(0, grid.getFirstVisiblePosition());
        screen.onBackPressed();
        loadedFiles("SD card/many");
        shadowOf(screen.getMainLooper()).idle();
        // Back restores both the parent listing and its scroll position of 40.
        assertEquals(40, grid.getFirstVisiblePosition());
    }

    @Test
    public void dropdownRowsLeadToEachAncestor() throws Exception {
        openSendScreen();
        GridView grid = openFolder(openFolder(loadedFiles("SD card"), "music"), "deep");
        assertEquals("SD card/music/deep", currentPath());

        // Tapping the path pane opens a dropdown with one row per ancestor, root first and the
        // current folder left out, so SD card/music/deep gives two rows. Each row is tagged with
        // its absolute path.
        page(screen, 2).getView().findViewById(R.id.current_path_pane).performClick();
        LinearLayout rows = (LinearLayout) page(screen, 2).getView().findViewById(R.id.dropdown_navigation_list);
        assertEquals(2, rows.getChildCount());
        assertEquals("SD card", ((TextView) rows.getChildAt(0).findViewById(R.id.path_name)).getText().toString());
        assertEquals(Storage.DIRECTORY, rows.getChildAt(0).getTag());
        assertEquals("music", ((TextView) rows.getChildAt(1).findViewById(R.id.path_name)).getText().toString());
        assertEquals(Storage.DIRECTORY + "/music", rows.getChildAt(1).getTag());

        // Choosing a row lists that folder and hides the dropdown.
        rows.getChildAt(1).performClick();
        grid = loadedFiles("SD card/music");
        assertEquals(Arrays.asList("deep", "song.mp3"), names(grid));
        assertEquals(View.GONE, page(screen, 2).getView().findViewById(R.id.dropdown_navigation).getVisibility());
    }

    @Test
    public void upLevelClimbsBelowTheRootAndIsDisabledAtIt() throws Exception {
        openSendScreen();
        openFolder(loadedFiles("SD card"), "music");
        View upLevel = page(screen, 2).getView().findViewById(R.id.path_pane_up_level);
        assertTrue(upLevel.isEnabled());

        // Up-level climbs from music to the root, where it is then disabled.
        upLevel.performClick();
        loadedFiles("SD card");
        assertFalse(upLevel.isEnabled());

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        // At the root, Back finishes the screen, unlike Back inside a folder.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyDocumentsPageShowsTheBlankViewAndDisablesCheckAll() throws Exception {
        openSendScreen();
        // With no media provider registered in this test, the documents page loads empty.
        loadedGrid(screen, 1);

        assertEquals(View.VISIBLE, page(screen, 1).getView().findViewById(R.id.blankView).getVisibility());
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        // Check-all is disabled while the current page has no items.
        assertFalse(checkAll().isEnabled());
    }
}
