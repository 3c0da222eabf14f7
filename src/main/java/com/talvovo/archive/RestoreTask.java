/*
 * Restores an archive in the background. It first deletes the app's current data through
 * ArchiveManager.clearCache, then extracts the zip with ZipUtils.unzipArchive. Byte progress is
 * passed to the callback on the main thread, and the process is ended once extraction succeeds.
 */
package com.talvovo.archive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class RestoreTask extends AsyncTask<String, String, Boolean> {
    public interface RestoreCallback {
        void onProgress(Long current, Long total);

        void onFinished(boolean success);
    }

    private Context context;
    private ArrayList<String> filePaths;
    private RestoreCallback listener;

    public RestoreTask(Context context, ArrayList<String> filePaths, RestoreCallback listener) {
        this.context = context;
        // May be null, in which case clearCache works out the set of files to delete by itself.
        this.filePaths = filePaths;
        this.listener = listener;
    }

    protected Boolean doInBackground(String... strings) {
        String zipPath = strings[0];
        if (TextUtils.isEmpty(zipPath)) {
            return false;
        }
        File zipFile = new File(zipPath);
        // A missing archive fails here, before any existing data is deleted.
        if (!zipFile.exists()) {
            return false;
        }
        ArchiveManager.getInstance().clearCache(this.context, this.filePaths);
        return ZipUtils.unzipArchive(this.context, zipPath, new ProgressCallback() {
            @Override
            public void onProgress(Long current, Long total) {
                // The values are sent as strings because the task's progress type is String, and
                // onProgressUpdate parses them back.
                publishProgress(String.valueOf(current), String.valueOf(total));
            }

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(String path) {
            }
        });
    }

    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Expects exactly the pair published above. A value that fails to parse is ignored.
        if (this.listener != null && values != null && values.length == 2) {
            try {
                this.listener.onProgress(Long.parseLong(values[0]), Long.parseLong(values[1]));
            } catch (Exception e) {
            }
        }
    }

    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (this.listener != null) {
            this.listener.onFinished(success);
        }
        // On success the process is killed right after onFinished returns, so the callback has to
        // finish its work before returning.
        if (success) {
            Process.killProcess(Process.myPid());
        }
    }
}
