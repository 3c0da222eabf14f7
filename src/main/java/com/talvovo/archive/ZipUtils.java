/*
 * Packs app files into zip archives and extracts them again, reporting byte progress through
 * ProgressCallback. Entry names are the stored paths without a leading slash. On extraction, names
 * that begin with "data" are used as given, and all others are placed under external storage.
 * checkedTarget rejects any entry whose resolved path falls outside its root.
 */
package com.talvovo.archive;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Compares canonical paths with a trailing separator, so a sibling such as root + "2" does not
     * match root. The root itself also fails, as do names like "../x" that resolve above it.
     */
    private static File checkedTarget(File root, File target) throws IOException {
        String rootPath = root.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + target.getPath());
        }
        return target;
    }

    /**
     * Sums the uncompressed sizes of all entries. getSize returns -1 for an unknown size, which
     * lowers the total.
     */
    static long getTotalSize(ZipFile zipFile) {
        long result = 0;
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            result += entry.getSize();
        }
        return result;
    }

    /**
     * Directories get no entry of their own; their children are fed back in as paths relative to
     * external storage. For example, "/Android/data/p/files/a" is written as entry
     * "Android/data/p/files/a", read from <storage>/Android/data/p/files/a. Paths that do not
     * exist are skipped.
     */
    public static void zipPaths(ZipOutputStream zipOutputStream, List<String> filePaths, ProgressCallback callback) throws IOException {
        for (String filePath : filePaths) {
            if (!TextUtils.isEmpty(filePath)) {
                String entryName;
                if (filePath.startsWith("/")) {
                    entryName = filePath.substring(1);
                } else {
                    entryName = filePath;
                }
                System.out.println("zipFile 1: " + filePath);
                // After the leading slash is removed, a name starting with "data" keeps filePath
                // exactly as it was passed in.
                if (!entryName.startsWith("data")) {
                    filePath = new File(Environment.getExternalStorageDirectory(), entryName).getAbsolutePath();
                }
                System.out.println("zipFile 2: " + filePath);
                File file = new File(filePath);
                if (file.exists()) {
                    if (file.isDirectory()) {
                        File[] fileList = file.listFiles();
                        List<String> filePathList = new ArrayList<>();
                        for (File f : fileList) {
                            filePathList.add(f.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
                        }
                        zipPaths(zipOutputStream, filePathList, callback);
                    } else {
                        zipOutputStream.putNextEntry(new ZipEntry(entryName));
                        FileInputStream inputStream = new FileInputStream(file);
                        try {
                            // 131072 bytes is a 128 KiB copy buffer.
                            byte[] buffer = new byte[131072];
                            while (true) {
                                int count = inputStream.read(buffer);
                                if (count == -1) {
                                    break;
                                }
                                zipOutputStream.write(buffer, 0, count);
                            }
                            zipOutputStream.closeEntry();
                        } finally {
                            inputStream.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Extracts every file entry and overwrites existing files. On any exception it calls onError
     * and returns false, and the files already extracted stay in place.
     */
    public static boolean unzipArchive(Context context, String zipPath, ProgressCallback callback) {
        BufferedInputStream inputStream = null;
        OutputStream fileOutputStream = null;
        BufferedOutputStream outputStream = null;
        ZipFile zipFile = null;
        try {
            File archiveFile = new File(zipPath);
            zipFile = new ZipFile(archiveFile);
            long totalSize = getTotalSize(zipFile);
            long unzippedSize = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped; each file's parent folders are created as needed.
                if (!entry.isDirectory()) {
                    System.out.println("解压文件名：" + entry.getName());
                    // Entries under "data" are resolved as they are; all others go to external storage,
                    // where zipPaths read them
                    File targetFile;
                    if (entry.getName().startsWith("data")) {
                        // checkedTarget throws for a name that escapes its root, which stops the
                        // whole extraction.
                        targetFile = checkedTarget(new File("data"), new File(entry.getName()));
                    } else {
                        targetFile = checkedTarget(Environment.getExternalStorageDirectory(), new File(Environment.getExternalStorageDirectory(), entry.getName()));
                    }
                    targetFile.getParentFile().mkdirs();
                    inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                    if (!targetFile.exists()) {
                        File parentFile = targetFile.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        System.out.println("解压位置：" + targetFile.getAbsolutePath());
                        targetFile.createNewFile();
                    }
                    fileOutputStream = new FileOutputStream(targetFile);
                    outputStream = new BufferedOutputStream(fileOutputStream);
                    byte[] buffer = new byte[131072];
                    while (true) {
                        int count = inputStream.read(buffer);
                        if (count == -1) {
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                            break;
                        }
                        outputStream.write(buffer, 0, count);
                        unzippedSize += count;
                        // Reported after every chunk. With a total of 300000 bytes, the first full
                        // chunk reports 131072 of 300000.
                        callback.onProgress(unzippedSize, totalSize);
                    }
                }
            }
            zipFile.close();
            callback.onSuccess(archiveFile.getAbsolutePath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
            return false;
        } finally {
            // These closes cover the last entry's streams when an exception left them open partway
            // through.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
