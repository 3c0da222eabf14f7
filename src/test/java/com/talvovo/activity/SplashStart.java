/*
 * Manual driver rather than a check. It starts SplashActivity with extras taken from system
 * properties, lets the page run, and prints its texts and whether it finished, asserting nothing.
 */
package com.talvovo.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts SplashActivity on Robolectric's phone, as the launcher would:
 * mvn -q test -Dtest=SplashStart [-Dtitle=.. -Dsubtitle=.. -DgroupName=.. -Dunion=true]
 * It prints the texts on the screen and, after the host's wait, whether the activity finished.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashStart {
    /**
     * Depth-first, so the texts print in screen order.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        // Unset properties give null extras. Boolean.getBoolean is true only when the union
        // property equals "true", ignoring case.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("title", System.getProperty("title"))
                .putExtra("subtitle", System.getProperty("subtitle"))
                .putExtra("groupName", System.getProperty("groupName"))
                .putExtra("union", Boolean.getBoolean("union"));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The first start extracts the game data on a worker thread: wait for it, or the 3 s timer.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        printTexts(activity.findViewById(android.R.id.content));
        System.out.println("finished: " + activity.isFinishing());
    }
}
