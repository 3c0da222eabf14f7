/*
 * Robolectric tests of the archive package against external storage. They cover saving app files
 * into zip archives, listing and restoring them, the record mode that tracks chosen paths,
 * clearing, and the app's own entry in record.data. Paths are given relative to the storage root,
 * and archive entries carry the same path without the leading slash. Every test starts from a
 * fresh ArchiveManager, and restore waits for RestoreTask, gathering its events in call order.
 */
package com.talvovo.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.talvovo.model.ArchiveItem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    /**
     * The app's own files folder, given relative to external storage; file() adds the storage
     * root.
     */
    private static final String FILES = "/Android/data/com.talvovo/files/";
    private Application app;
    private ArchiveManager manager;
    private File archiveFolder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startProcess();
        // Archives of this package live in a subfolder named after the package, under the archive
        // directory.
        archiveFolder = new File(manager.getArchiveDir(), "com.talvovo");
    }

    /**
     * ArchiveManager is one instance per process: a fresh one stands for a new process.
     */
    private void startProcess() throws Exception {
        // Clearing the private static field through reflection makes getInstance build a new
        // manager. That manager then reads the persisted state afresh, which the record-mode test
        // relies on.
        Field instance = ArchiveManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = ArchiveManager.getInstance();
        manager.init(app);
    }

    private static File file(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static void write(String path, String text) throws IOException {
        // Parent folders are created first so that nested paths such as sub/b.txt can be written.
        file(path).getParentFile().mkdirs();
        Files.writeString(file(path).toPath(), text);
    }

    private static String read(String path) throws IOException {
        return Files.readString(file(path).toPath());
    }

    /**
     * Saves the same way ArchiveExample does: every path listCachePaths returns is zipped into the
     * file buildArchiveFile names.
     */
    private File save(String name) throws IOException {
        File archive = manager.buildArchiveFile(archiveFolder.getPath(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            ZipUtils.zipPaths(zip, manager.listCachePaths(app), null);
        }
        return archive;
    }

    /**
     * Events hold progress as "current/total" strings and the final result as a Boolean. One
     * equals check therefore covers both the sequence and the outcome.
     */
    private List<Object> restore(String path) throws Exception {
        final List<Object> events = new ArrayList<>();
        new RestoreTask(app, null, new RestoreTask.RestoreCallback() {
            public void onProgress(Long current, Long total) { events.add(current + "/" + total); }
            public void onFinished(boolean success) { events.add(success); }
        }).execute(path).get();
        ShadowLooper.idleMainLooper();
        return events;
    }

    @Test
    public void listGivesEachArchiveWithNamePathAndTime() throws Exception {
        final List<ArrayList<ArchiveItem>> results = new ArrayList<>();
        ArchiveListTask.ArchiveListCallback callback = results::add;
        // delete succeeds only on an empty or absent folder. With the folder gone, the listing
        // must still call back, with an empty list.
        archiveFolder.delete();
        new ArchiveListTask(app, callback).execute("com.talvovo").get();
        ShadowLooper.idleMainLooper();
        assertTrue(results.get(0).isEmpty());

        archiveFolder.mkdirs();
        assertTrue(new File(archiveFolder, "save1.archive").createNewFile());
        // A file without the .archive suffix must be left out of the listing.
        assertTrue(new File(archiveFolder, "notes.txt").createNewFile());
        new ArchiveListTask(app, callback).execute("com.talvovo").get();
        ShadowLooper.idleMainLooper();
        ArrayList<ArchiveItem> items = results.get(1);
        assertEquals(1, items.size());
        assertEquals("save1", items.get(0).name);
        assertEquals(new File(archiveFolder, "save1.archive").getAbsolutePath(), items.get(0).path);
        // Only the shape dd/dd dd:dd is checked, since the value comes from the file's own
        // modification time.
        assertTrue(items.get(0).time, items.get(0).time.matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void saveZipsEveryFileOfTheApp() throws Exception {
        write(FILES + "a.txt", "one");
        write(FILES + "sub/b.txt", "two");
        try (ZipFile zip = new ZipFile(save("save1"))) {
            // Two files give exactly two entries, so folders get no entries of their own.
            assertEquals(2, zip.size());
            assertEquals("two", new String(zip.getInputStream(zip.getEntry("Android/data/com.talvovo/files/sub/b.txt")).readAllBytes()));
            assertTrue(zip.getEntry("Android/data/com.talvovo/files/a.txt") != null);
        }
    }

    @Test
    public void restoreReplacesTheAppFilesAndEndsTheProcess() throws Exception {
        write(FILES + "a.txt", "one");
        File archive = save("save1");
        // After the save, one file is changed and another is added, so restore must both overwrite
        // and delete.
        write(FILES + "a.txt", "changed");
        write(FILES + "c.txt", "new");

        // The exact progress "3/3" is pinned. Any change in how RestoreTask counts its steps has
        // to be matched here.
        assertEquals(List.of("3/3", true), restore(archive.getPath()));
        assertEquals("one", read(FILES + "a.txt"));
        assertFalse(file(FILES + "c.txt").exists());
        // A successful restore ends by killing its own process; ShadowProcess only records that.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void restoreInRecordModeBringsBackFilesOutsideTheAppFolder() throws Exception {
        write("/Documents/note.txt", "kept");
        write(FILES + "a.txt", "one");
        // In record mode only paths passed to addCachePath are saved, including /Documents outside
        // the app folder.
        manager.setScanFromRecord(true);
        manager.addCachePath("/Documents/note.txt");
        manager.addCachePath(FILES + "a.txt");
        File archive = save("save1");
        write("/Documents/note.txt", "changed");
        write(FILES + "c.txt", "new");
        // c.txt is recorded only after the save, so restore must remove it even though the archive
        // never held it.
        manager.addCachePath(FILES + "c.txt");

        // Record mode reports progress twice, at 4 of 7 and at completion, before the result.
        assertEquals(List.of("4/7", "7/7", true), restore(archive.getPath()));
        assertEquals("kept", read("/Documents/note.txt"));
        assertEquals("one", read(FILES + "a.txt"));
        assertFalse(file(FILES + "c.txt").exists());
    }

    @Test
    public void restoreFailsForEmptyMissingOrEscapingArchive() throws Exception {
        // An empty path and a missing file both end in a single false with no progress.
        assertEquals(List.of(false), restore(""));
        assertEquals(List.of(false), restore(new File(archiveFolder, "none.archive").getPath()));

        File archive = new File(archiveFolder, "evil.archive");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // Counted from the storage root, the two ".." segments leave it, so extracting this
            // entry would write beside the storage folder.
            zip.putNextEntry(new ZipEntry("Android/../../evil.txt"));
            zip.write(1);
        }
        assertEquals(List.of(false), restore(archive.getPath()));
        // The whole restore must be refused: nothing may be written outside the root, and there
        // must be no process kill, which only success brings.
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "evil.txt").exists());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void recordModeListsRecordedPathsOnly() throws Exception {
        manager.setScanFromRecord(true);
        // With nothing recorded, the list is empty and a Toast prompt is shown. The Toast is
        // posted to the main thread, so the looper is idled before reading it.
        assertTrue(manager.listCachePaths(app).isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("请先查看需要存档的信息！", ShadowToast.getTextOfLatestToast());

        manager.addCachePath(FILES + "a.txt");
        // An empty path, a path in the cache folder and a lib path under /data/data are passed in,
        // but none of them may appear in the list.
        manager.addCachePath("");
        manager.addCachePath("/Android/data/com.talvovo/cache/x");
        manager.addCachePath("/data/data/com.talvovo/lib/y.so");
        // A later process reads what was recorded before and keeps adding to it.
        startProcess();
        manager.setScanFromRecord(true);
        manager.addCachePath(FILES + "b.txt");
        // The entry from the earlier process survives the restart, and re-adding a.txt keeps a
        // single copy in its first position.
        manager.addCachePath(FILES + "a.txt");
        assertEquals(List.of(FILES + "a.txt", FILES + "b.txt"), manager.listCachePaths(app));
    }

    @Test
    public void clearRemovesAllFilesOrOnlyRecordedOnes() throws Exception {
        write(FILES + "a.txt", "one");
        // clearDefaultCache deletes the app data folder itself, not just its contents.
        manager.clearDefaultCache(app);
        assertFalse(manager.getAppDataDir(app).exists());

        write(FILES + "a.txt", "one");
        write(FILES + "b.txt", "two");
        manager.setScanFromRecord(true);
        manager.addCachePath(FILES + "a.txt");
        // In record mode a null list deletes only the recorded paths, so the unrecorded b.txt
        // stays.
        manager.clearCache(app, null);
        assertFalse(file(FILES + "a.txt").exists());
        assertTrue(file(FILES + "b.txt").exists());

        // An empty, non-null list removes the whole folder, even though record mode is still on
        // and a.txt is still recorded.
        manager.clearCache(app, new ArrayList<>());
        assertFalse(manager.getAppDataDir(app).exists());
    }

    @Test
    public void recordCurrentAppAddsOrReplacesItsOwnEntry() throws Exception {
        File recordData = new File(manager.getArchiveDir(), "record.data");
        manager.recordCurrentApp(app);
        JSONArray records = new JSONArray(manager.readFileText(recordData));
        assertEquals(1, records.length());
        assertEquals("com.talvovo", records.getJSONObject(0).getString("packageName"));
        assertEquals(1, records.getJSONObject(0).getInt("archiveFlag"));

        // Two entries both with startTime 5: the app's own entry must be updated in place, and the
        // other must be kept field for field.
        Files.writeString(recordData.toPath(), "[{\"packageName\":\"com.talvovo\",\"archiveFlag\":0,\"startTime\":5},\n"
                + "{\"packageName\":\"other.app\",\"appName\":\"Other\",\"versionCode\":7,\"archiveFlag\":0,\"startTime\":5}]");
        manager.recordCurrentApp(app);
        records = new JSONArray(manager.readFileText(recordData));
        assertEquals(2, records.length());
        JSONObject own = records.getJSONObject(0);
        assertEquals(1, own.getInt("archiveFlag"));
        // The app's own entry keeps index 0, gets archiveFlag 1 and gets a fresh startTime later
        // than 5.
        assertTrue(own.getLong("startTime") > 5);
        JSONObject other = records.getJSONObject(1);
        assertEquals("other.app", other.getString("packageName"));
        assertEquals("Other", other.getString("appName"));
        assertEquals(7, other.getInt("versionCode"));
        assertEquals(5, other.getLong("startTime"));

        // When the file has no entry for this app, one is appended after the existing entries.
        Files.writeString(recordData.toPath(), "[{\"packageName\":\"other.app\",\"archiveFlag\":0}]");
        manager.recordCurrentApp(app);
        records = new JSONArray(manager.readFileText(recordData));
        assertEquals(2, records.length());
        assertEquals("com.talvovo", records.getJSONObject(1).getString("packageName"));
    }
}
