/*
 * Manages the archive area on external storage and the app files that are saved into archives and
 * restored from them. A lazily created singleton is set up by init, which stores the storage root
 * and loads the record file of tracked paths into cachePaths; addCachePath extends that list and
 * writes it back. listCachePaths returns either the paths in that file or a full walk of
 * Android/data/<package>/files, depending on scanFromRecord. clearCache deletes the same set
 * before a restore, and recordCurrentApp keeps a JSON list of apps in record.data.
 */
package com.talvovo.archive;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.talvovo.image.ToastUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ArchiveManager {
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static ArchiveManager instance = null;
    /**
     * Absolute external storage path, set by init. collectFiles strips it from each path so that
     * stored paths are relative to storage.
     */
    private String storageRoot;
    private Application application = null;
    /**
     * The path-list file <archive dir>/<package>/<package>.shiba, one path per line. init sets it,
     * and saveCachePaths needs it.
     */
    private File recordFile = null;
    /**
     * In-memory copy of the record file's lines. addCachePath appends to it and then rewrites the
     * whole file from it.
     */
    private List<String> cachePaths = new ArrayList<>();
    private String archiveDirName = "shibabox/archive";
    /**
     * When true, listCachePaths and clearCache use the recorded path list instead of walking the
     * whole data directory.
     */
    private boolean scanFromRecord = false;

    /**
     * Depth-first walk that adds only non-directory files, never the directories themselves. A
     * directory whose listing comes back null is skipped.
     */
    private void collectFiles(File parent, ArrayList<String> pathList) {
        if (parent.isDirectory()) {
            File[] files = parent.listFiles();
            if (files != null) {
                for (File file : files) {
                    collectFiles(file, pathList);
                }
            }
            return;
        }
        // replace removes every occurrence of storageRoot, so "<root>/Android/data/p/files/a.sav"
        // becomes "/Android/data/p/files/a.sav". clearCache and zipPaths later resolve such paths
        // against external storage.
        String path = parent.getAbsolutePath().replace(this.storageRoot, "");
        pathList.add(path);
    }

    /**
     * Returns the trimmed lines. A missing or unreadable file gives whatever was read before the
     * exception, often an empty list.
     */
    private ArrayList<String> readLines(String path) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(path));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                paths.add(line.trim());
            }
            bufferedReader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    public static ArchiveManager getInstance() {
        if (instance == null) {
            instance = new ArchiveManager();
        }
        return instance;
    }

    /**
     * Children are deleted first, because File.delete fails on a directory that is not empty. A
     * path that does not exist is ignored.
     */
    private void deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteRecursive(child);
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Rewrites the record file from scratch, writing each cached path followed by a newline in the
     * platform default charset. Any write error is only printed.
     */
    private void saveCachePaths() {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(this.recordFile);
            for (String path : this.cachePaths) {
                fileOutputStream.write(path.getBytes());
                fileOutputStream.write("\n".getBytes());
            }
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<String> listCacheFiles(Context context) {
        ArrayList<String> filePaths = new ArrayList<>();
        // Walks Android/data/<package>/files in full. The paths come back relative to storageRoot.
        collectFiles(getAppDataDir(context), filePaths);
        return filePaths;
    }

    /**
     * Reads the same record file that init loads. It skips blank lines, lines containing
     * "<package>/cache" or "<package>/lib", and repeats, keeping the order in which paths first
     * appear. If the file is missing it shows a toast and returns an empty list.
     */
    private ArrayList<String> listRecordedFiles(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        File recordFile = getArchiveFile(context.getApplicationContext());
        String appPackageName = context.getPackageName();
        if (!recordFile.exists()) {
            ToastUtils.show(context, "请先查看需要存档的信息！");
        } else {
            try {
                FileInputStream fileInputStream = new FileInputStream(recordFile);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                String cacheDir = appPackageName + File.separator + "cache";
                String libDir = appPackageName + File.separator + "lib";
                while (true) {
                    String path = bufferedReader.readLine();
                    if (path == null) {
                        break;
                    }
                    System.out.println(path);
                    if (!(TextUtils.isEmpty(path) || path.contains(cacheDir) || path.contains(libDir))) {
                        if (!paths.contains(path)) {
                            paths.add(path);
                        }
                    }
                }
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    public File getArchiveFile(Context context) {
        // For package "com.x" this gives <archive dir>/com.x/com.x.shiba.
        return new File(getArchiveDir(), context.getPackageName() + "/" + context.getPackageName() + ".shiba");
    }

    public File buildArchiveFile(String packageName, String displayName) {
        // packageName is used as the parent path, so a bare package name gives a relative file
        // such as "com.x/save1.archive".
        return new File(packageName, displayName + ".archive");
    }

    /**
     * Lines are joined with no separator, so this only keeps the content intact for single-line
     * text such as the JSON in record.data. A missing file gives "".
     */
    public String readFileText(File file) {
        StringBuilder result = new StringBuilder();
        if (file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    result.append(line);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    public void init(Application app) {
        this.storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.application = app;
        this.recordFile = getArchiveFile(app);
        // Creates the per-package archive folder so the record file can be written later by
        // saveCachePaths.
        this.recordFile.getParentFile().mkdirs();
        this.cachePaths.addAll(readLines(this.recordFile.getAbsolutePath()));
    }

    /**
     * When scanFromRecord is off, or the resolved list is empty, the whole
     * Android/data/<package>/files directory is deleted. Otherwise only the listed entries are
     * removed. Entries starting with "/data" are used as absolute paths, and all others are
     * resolved against external storage.
     */
    public void clearCache(Context context, ArrayList<String> recordList) {
        // Any exception ends the deletion silently, and entries after the failing one are left in
        // place.
        try {
            if (this.scanFromRecord) {
                if (recordList == null) {
                    // A null list means "use the current list", which is what clearDefaultCache
                    // passes.
                    recordList = getInstance().listCachePaths(context);
                }
                if (recordList.isEmpty()) {
                    deleteRecursive(getInstance().getAppDataDir(context));
                    return;
                }
                for (String fileStr : recordList) {
                    File file;
                    if (fileStr.startsWith("/data")) {
                        file = new File(fileStr);
                    } else {
                        file = new File(Environment.getExternalStorageDirectory(), fileStr);
                    }
                    deleteRecursive(file);
                }
                return;
            }
            deleteRecursive(getInstance().getAppDataDir(context));
        } catch (Exception e) {
        }
    }

    public void addCachePath(String filePath) {
        // A path already in the list is ignored. Each new path rewrites the whole record file at
        // once.
        if (!this.cachePaths.contains(filePath)) {
            this.cachePaths.add(filePath);
            System.out.println("文件变化 addCachePath >>> " + filePath);
            saveCachePaths();
        }
    }

    public void setScanFromRecord(boolean scanFromRecord) {
        this.scanFromRecord = scanFromRecord;
    }

    public File getArchiveDir() {
        return new File(Environment.getExternalStorageDirectory(), this.archiveDirName + "/");
    }

    public File getAppDataDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/files");
    }

    public void clearDefaultCache(Context context) {
        clearCache(context, null);
    }

    public ArrayList<String> listCachePaths(Context context) {
        // listCacheFiles returns paths relative to storageRoot, while recorded paths come back in
        // the form addCachePath stored them.
        return this.scanFromRecord ? listRecordedFiles(context) : listCacheFiles(context);
    }

    /**
     * Updates record.data in the archive directory. The entry matching this package is replaced in
     * place by a fresh one with archiveFlag 1 and startTime now, or added at the end when there is
     * none. Other entries are kept as read. When the file is empty or missing, the list holds only
     * this app.
     */
    public void recordCurrentApp(Context context) {
        // A missing record.data reads as "", which sends control to the else branch and yields a
        // list holding only this app.
        String recordJson = readFileText(new File(getArchiveDir(), "record.data"));
        String pkgName = context.getPackageName();
        String versionName = "";
        int versionCode = 0;
        String appName = "";
        PackageManager packageManager = context.getPackageManager();
        // If the lookup fails, the defaults remain: empty names and version code 0.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            appName = (String) packageInfo.applicationInfo.loadLabel(packageManager);
        } catch (Exception e) {
        }
        ArchiveRecord appRecord = new ArchiveRecord();
        appRecord.packageName = pkgName;
        appRecord.versionName = versionName;
        appRecord.versionCode = versionCode;
        appRecord.startTime = System.currentTimeMillis();
        appRecord.appName = appName;
        appRecord.archiveFlag = 1;
        List<ArchiveRecord> recordList = new ArrayList<>();
        if (!TextUtils.isEmpty(recordJson)) {
            try {
                // On a parse error or a non-object element, recordList keeps only the entries
                // built so far, and the write below uses that partial list.
                JSONArray array = new JSONArray(recordJson);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = array.optJSONObject(i);
                    ArchiveRecord record = new ArchiveRecord();
                    record.packageName = item.optString("packageName");
                    record.appName = item.optString("appName");
                    record.versionName = item.optString("versionName");
                    record.versionCode = item.optInt("versionCode");
                    record.archiveFlag = item.optInt("archiveFlag");
                    record.startTime = item.optLong("startTime");
                    // The stored entry for this package is swapped for appRecord in the same
                    // position, so its old archiveFlag and startTime are not kept.
                    if (appRecord.packageName.equals(record.packageName)) {
                        recordList.add(appRecord);
                    } else {
                        recordList.add(record);
                    }
                }
                // When a match was found above, this same appRecord object is already in the list,
                // so it is appended only when no entry matched.
                if (!recordList.contains(appRecord)) {
                    recordList.add(appRecord);
                }
            } catch (Exception e) {
            }
        } else {
            recordList.add(appRecord);
        }
        // An empty recordList writes nothing here, which leaves record.data as it was.
        try {
            JSONArray jsonArray = new JSONArray();
            for (ArchiveRecord record : recordList) {
                JSONObject item = new JSONObject();
                item.put("packageName", record.packageName);
                item.put("appName", record.appName);
                item.put("versionName", record.versionName);
                item.put("versionCode", record.versionCode);
                item.put("archiveFlag", record.archiveFlag);
                item.put("startTime", record.startTime);
                jsonArray.put(item);
                // The record file is rewritten with the entries collected so far
                try {
                    FileOutputStream jsonFos = new FileOutputStream(new File(getArchiveDir(), "record.data"));
                    jsonFos.write(jsonArray.toString().getBytes());
                    jsonFos.flush();
                    jsonFos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }
}
