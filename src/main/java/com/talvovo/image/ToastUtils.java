/*
 * Posts short Toasts to the main thread so that code on any thread can show one.
 */
package com.talvovo.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Shows the text as a short Toast on the main thread, since callers such as RestoreTask run
     * on a worker thread.
     */
    public static void show(final Context context, final String text) {
        // post returns at once, so the caller never waits. The Toast appears only after the main
        // looper runs the task, which is why tests idle the looper before reading it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
