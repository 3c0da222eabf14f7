/*
 * Callback contract through which AssetUtils.unzipAsset reports extraction from its worker thread,
 * with the byte counts passed straight on from ZipUtils.
 */
package com.talvovo.activity;

/**
 * Progress of AssetUtils.unzipAsset. onClose follows onSuccess; a failure calls onError alone.
 */
public interface ProgressListener {
    void onSuccess();

    void onProgress(long size, long total);

    void onError();

    void onClose();
}
