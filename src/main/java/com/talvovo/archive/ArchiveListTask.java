/*
 * Lists saved archives on a background thread and hands the result to a callback on the main
 * thread. doInBackground scans this app's folder inside the archive directory from ArchiveManager
 * and turns each ".archive" file into an ArchiveItem with name, path and modified time.
 * onPostExecute then delivers the list.
 */
package com.talvovo.archive;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import com.talvovo.model.ArchiveItem;

public class ArchiveListTask extends AsyncTask<String, Void, ArrayList<ArchiveItem>> {
    public interface ArchiveListCallback {
        void onArchivesLoaded(ArrayList<ArchiveItem> arrayList);
    }

    private Context context;
    private ArchiveListCallback listener;

    public ArchiveListTask(Context context, ArchiveListCallback listener) {
        // Only the application context is stored, so the task keeps no reference to the context it
        // was given.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    protected ArrayList<ArchiveItem> doInBackground(String... strings) {
        String appPackage = strings[0];
        ArrayList<ArchiveItem> archiveList = new ArrayList<>();
        // Archives live in <archive dir>/<this app's package>. With the default directory name
        // that is <external storage>/shibabox/archive/<package>.
        File archiveRoot = new File(ArchiveManager.getInstance().getArchiveDir(), this.context.getPackageName());
        Log.i("CheckTask", "root file: " + archiveRoot.getAbsolutePath());
        if (archiveRoot.exists() && !archiveRoot.isFile()) {
            File[] archiveFiles = archiveRoot.listFiles();
            SimpleDateFormat timeSdf = new SimpleDateFormat("MM/dd hh:mm");
            // listFiles returns null on an I/O error, so that case counts as zero files and gives
            // an empty list.
            int length = archiveFiles == null ? 0 : archiveFiles.length;
            for (int i = 0; i < length; i++) {
                File zipFile = archiveFiles[i];
                if (zipFile.getName().endsWith(".archive")) {
                    ArchiveItem item = new ArchiveItem();
                    // replace drops every ".archive" in the name, so "save1.archive" is shown as
                    // "save1".
                    item.name = zipFile.getName().replace(".archive", "");
                    item.path = zipFile.getAbsolutePath();
                    // Formats the file's last-modified time as month/day hour:minute, for example
                    // "03/07 02:15".
                    item.time = timeSdf.format(zipFile.lastModified());
                    archiveList.add(item);
                }
            }
        }
        return archiveList;
    }

    protected void onPostExecute(ArrayList<ArchiveItem> archiveItems) {
        // Runs on the main thread. With a null listener the loaded list is simply dropped.
        if (this.listener != null) {
            this.listener.onArchivesLoaded(archiveItems);
        }
        super.onPostExecute(archiveItems);
    }
}
