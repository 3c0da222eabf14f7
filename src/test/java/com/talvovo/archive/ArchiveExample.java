/*
 * Runnable walkthrough of the archive package. It records the app in record.data, writes two app
 * files, saves two archives of them, lists the archives, changes a file and restores the first
 * archive, printing each step. The file changes between steps are what make the final print show
 * the first save's content.
 */
package com.talvovo.archive;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipOutputStream;

import com.talvovo.model.ArchiveItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a caller of the archive package does, on Robolectric's phone:
 * mvn -q test -Dtest=ArchiveExample
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ArchiveManager manager = ArchiveManager.getInstance();
        // getInstance followed by init is the order every caller here uses before any other
        // manager call.
        manager.init(app);
        manager.recordCurrentApp(app);
        System.out.println("record.data: " + manager.readFileText(new File(manager.getArchiveDir(), "record.data")));

        // Files placed under the app data folder are what listCachePaths reports and what zipPaths
        // packs.
        File files = manager.getAppDataDir(app);
        File level = new File(files, "save/level.txt");
        level.getParentFile().mkdirs();
        Files.writeString(level.toPath(), "level 1");
        Files.writeString(new File(files, "settings.txt").toPath(), "sound on");
        System.out.println("files: " + manager.listCachePaths(app));

        File folder = new File(manager.getArchiveDir(), app.getPackageName());
        for (String name : new String[]{"first", "second"}) {
            // The archive lands in the folder named after the package under getArchiveDir, where
            // ArchiveListTask later finds it.
            File archive = manager.buildArchiveFile(folder.getPath(), name);
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
                ZipUtils.zipPaths(zip, manager.listCachePaths(app), null);
            }
            System.out.println("saved: " + archive);
            // Changing the level after each save makes the first archive hold "level 1" and the
            // second hold "level 2".
            Files.writeString(level.toPath(), "level 2");
        }

        // get waits for the background listing. idleMainLooper then lets the result reach the
        // lambda before the example moves on.
        new ArchiveListTask(app, items -> {
            for (ArchiveItem item : items) {
                System.out.println("archive: " + item.name + " " + item.time + " " + item.path);
            }
        }).execute(app.getPackageName()).get();
        ShadowLooper.idleMainLooper();

        Files.writeString(level.toPath(), "level 9");
        System.out.println("changed: " + Files.readString(level.toPath()));
        // Restoring the first archive should bring back "level 1". ShadowProcess only records the
        // process kill the restore asks for, so the example keeps running and prints the result.
        new RestoreTask(app, null, new RestoreTask.RestoreCallback() {
            public void onProgress(Long current, Long total) {
                System.out.println("restoring: " + current + "/" + total);
            }

            public void onFinished(boolean success) {
                System.out.println("restored: " + success);
            }
        }).execute(manager.buildArchiveFile(folder.getPath(), "first").getPath()).get();
        ShadowLooper.idleMainLooper();
        System.out.println("after restore: " + Files.readString(level.toPath()));
    }
}
