/*
 * Reads the splash images and the packed game data from the app's assets. Every image loader goes
 * through one decoder that turns any failure into null, so callers must handle a missing bitmap.
 * unzipAsset copies an asset into the cache on its own thread and hands the copy to ZipUtils. It
 * relays the results to a ProgressListener and deletes the copy afterwards.
 */
package com.talvovo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.talvovo.activity.ProgressListener;
import com.talvovo.archive.ProgressCallback;
import com.talvovo.archive.ZipUtils;

/**
 * The splash images and the game's data archive, read from the app's assets.
 */
public class AssetUtils {
    /**
     * Probes by opening the stream and closing it at once. Any IOException, such as one for a
     * missing path, counts as absent.
     */
    public static boolean assetExists(Context context, String path) {
        try {
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null both when the asset cannot be opened and when BitmapFactory cannot decode its
     * bytes. Try-with-resources closes the stream either way.
     */
    private static Bitmap loadImage(Context context, String path) {
        try (InputStream inputStream = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadTopPortrait(Context context) {
        return loadImage(context, "splash/top_portrait.png");
    }

    public static Bitmap loadTopLandscape(Context context) {
        return loadImage(context, "splash/top_landscape.png");
    }

    public static Bitmap loadBottomLogo(Context context) {
        return loadImage(context, "splash/bottom_logo.png");
    }

    public static Bitmap loadLogo(Context context) {
        return loadImage(context, "splash/studio_logo.png");
    }

    public static Bitmap loadChannelImage(Context context) {
        return loadImage(context, "splash/channel.png");
    }

    /**
     * On a worker thread: copies the asset into the cache folder, since ZipFile needs a file, and
     * extracts it with ZipUtils.unzipArchive. Success calls onSuccess then onClose; any failure
     * calls onError alone.
     */
    public static void unzipAsset(final Context context, final String assetPath, final ProgressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The copy keeps only the asset's last path segment, so "a/b.zip" lands at
                // cacheDir/b.zip. Two assets with the same file name share one cache file.
                File zipFile = new File(context.getCacheDir(), new File(assetPath).getName());
                // The output stream is closed before unzipping starts, so ZipUtils reads the whole
                // copy. A failed copy, including one for a missing asset, reports onError and
                // returns, and ZipUtils is never called.
                try (InputStream inputStream = context.getAssets().open(assetPath);
                     OutputStream outputStream = new FileOutputStream(zipFile)) {
                    // Copies in 128 KiB chunks. read returns -1 only at end of stream, and count
                    // may be smaller than the buffer, which is why only count bytes are written.
                    byte[] buffer = new byte[131072];
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onError();
                    return;
                }
                ZipUtils.unzipArchive(context, zipFile.getAbsolutePath(), new ProgressCallback() {
                    @Override
                    public void onProgress(Long current, Long total) {
                        // Current and total byte counts pass straight through; any percentage is
                        // left to the listener.
                        listener.onProgress(current, total);
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }

                    @Override
                    public void onSuccess(String path) {
                        listener.onSuccess();
                        listener.onClose();
                    }
                });
                // Removes the cache copy once unzipArchive returns, whether it succeeded or
                // failed. The result of delete is ignored.
                zipFile.delete();
            }
        }).start();
    }
}
