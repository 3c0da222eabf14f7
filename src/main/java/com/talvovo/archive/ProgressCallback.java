/*
 * Callback contract for ZipUtils.unzipArchive. AssetUtils adapts it to ProgressListener and drops
 * the path passed to onSuccess.
 */
package com.talvovo.archive;

/**
 * Progress of ZipUtils.unzipArchive: bytes written so far against the total uncompressed size,
 * then onSuccess with the archive's path, or onError.
 */
public interface ProgressCallback {
    void onProgress(Long current, Long total);

    void onError();

    void onSuccess(String path);
}
