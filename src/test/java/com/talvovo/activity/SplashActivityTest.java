/*
 * Robolectric tests that start SplashActivity with chosen extras and check what it shows. They
 * walk the content view for texts and bitmaps, watch when the activity finishes, and follow how
 * the first start extracts the game data. The KEY_UNZIP preference decides between extraction and
 * the plain 3 s timer, so setUp sets it before any activity starts. The last test drives
 * AssetUtils.unzipAsset directly.
 */
package com.talvovo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.talvovo.image.AssetUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The tests steer the host's KEY_UNZIP flag through the default preferences. commit writes
        // synchronously, so the value is in place before an activity reads it.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A later start: the data is already extracted, so the host closes on the 3 s timer.
        prefs.edit().putBoolean("KEY_UNZIP", true).commit();
    }

    /**
     * Only builds the controller and leaves the lifecycle steps to the caller. Null extras are
     * stored as null and read back as null.
     */
    private static ActivityController<SplashActivity> build(String title, String subtitle, String groupName, boolean union) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("title", title).putExtra("subtitle", subtitle)
                .putExtra("groupName", groupName).putExtra("union", union);
        return Robolectric.buildActivity(SplashActivity.class, intent);
    }

    /**
     * setup runs create, start and resume, so the page is laid out and anything it posts, such as
     * its close timer, is queued on the main looper.
     */
    private static SplashActivity start(String title, String subtitle, String groupName, boolean union) {
        return build(title, subtitle, groupName, union).setup().get();
    }

    /**
     * Walks depth-first in child order, so both lists follow screen order. Every ImageView must
     * hold a BitmapDrawable, or the cast throws. TextView is checked before ViewGroup.
     */
    private static void collect(View view, List<String> texts, List<Bitmap> images) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView) {
            images.add(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, images);
            }
        }
    }

    private static List<String> texts(SplashActivity activity) {
        List<String> texts = new ArrayList<>();
        // android.R.id.content is the frame holding the layout passed to setContentView, so the
        // walk covers the whole page.
        collect(activity.findViewById(android.R.id.content), texts, new ArrayList<>());
        return texts;
    }

    private static List<Bitmap> images(SplashActivity activity) {
        List<Bitmap> images = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), new ArrayList<>(), images);
        return images;
    }

    private static void assertSize(Bitmap bitmap, int width, int height) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void invalidInfoShowsBannerForOrientationAndClosesAfterThreeSeconds() {
        // A title without a subtitle makes GameInfo invalid, so no text is shown and only images
        // appear.
        SplashActivity activity = start("Only a title", null, null, false);
        assertEquals(List.of(), texts(activity));
        List<Bitmap> images = images(activity);
        // The bitmaps carry no name, so the tests tell the assets apart by pixel size.
        assertSize(images.get(0), 360, 708);
        assertSize(images.get(1), 200, 60);

        // Idling 2900 ms and then 100 ms more pins the close to exactly 3000 ms after start: one
        // step earlier the activity must still be open.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());

        // After the land qualifier is set, a new start must place the landscape banner, which is
        // recognised by its different size.
        RuntimeEnvironment.setQualifiers("land");
        assertSize(images(start(null, null, null, false)).get(0), 640, 480);
    }

    @Test
    public void validInfoShowsInfoSection() {
        SplashActivity activity = start("Game", "Unlimited coins", null, false);
        // The exact list also fixes the order of the rows, because collect follows screen order.
        assertEquals(List.of("Game", "破解内容:", "Unlimited coins", "QQ群：100000000", "关注：示例工作室（example_studio）"),
                texts(activity));
        assertSize(images(activity).get(0), 144, 144);
    }

    @Test
    public void unionInfoShowsUnionSection() {
        SplashActivity activity = start("Game", "Unlimited coins", "Channel", true);
        // In the union layout the channel name from groupName sits between the two fixed rows, and
        // two images of equal size are shown.
        assertEquals(List.of("联合首发", "示例工作室", "出品", "Channel", "发布", "Game", "Unlimited coins",
                "QQ群：100000000", "关注：示例工作室（example_studio）"), texts(activity));
        List<Bitmap> images = images(activity);
        assertSize(images.get(0), 160, 160);
        assertSize(images.get(1), 160, 160);
    }

    @Test
    public void firstStartExtractsDataThenLaterStartsSkipIt() throws Exception {
        // With the flag off, this start extracts the data instead of waiting on the timer.
        prefs.edit().putBoolean("KEY_UNZIP", false).commit();
        // Only created, and the main looper run one task at a time, so that every status text is seen.
        SplashActivity activity = build(null, null, null, false).create().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> statuses = new ArrayList<>();
        // A real-time deadline is needed because extraction runs on a real worker thread that the
        // looper cannot drive. Sleeping while the looper is idle gives the worker time to post
        // updates.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
                // The first text on the page is the status; sampling it after every single task
                // ensures no intermediate update is missed.
                statuses.add(texts(activity).get(0));
            }
        }
        assertTrue(activity.isFinishing());
        assertEquals("数据解压完成", statuses.get(statuses.size() - 1));
        assertTrue(statuses.contains("数据解压中... 100%"));
        for (String status : statuses) {
            if (status.startsWith("数据解压中... ")) {
                // Stripping every non-digit turns a status such as "数据解压中... 57%" into 57, so no
                // reported percentage may exceed 100.
                assertTrue(status, Integer.parseInt(status.replaceAll("\\D", "")) <= 100);
            }
        }
        // Success must store KEY_UNZIP and leave the extracted file in the shared obb folder with
        // the expected byte length.
        assertTrue(prefs.getBoolean("KEY_UNZIP", false));
        assertEquals(159950, new File(Environment.getExternalStorageDirectory(), "Android/obb/com.talvovo/main.obb").length());

        // The second start sees the stored flag, so it shows no text and closes on the 3 s timer.
        SplashActivity second = start(null, null, null, false);
        assertEquals(List.of(), texts(second));
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(second.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(second.isFinishing());
    }

    @Test
    public void failedExtractionShowsErrorAndKeepsHostOpen() throws Exception {
        prefs.edit().putBoolean("KEY_UNZIP", false).commit();
        // A file where the Android folder should be makes every entry unwritable.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android").createNewFile());
        // The loop below keeps idling the main looper until the error text arrives or 10 s of real
        // time pass.
        SplashActivity activity = start(null, null, null, false);
        long end = System.currentTimeMillis() + 10000;
        while (!texts(activity).get(0).equals("数据解压失败，请退出重试！") && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("数据解压失败，请退出重试！", texts(activity).get(0));
        // A failed extraction must not store KEY_UNZIP, so the next start tries again. The page
        // also stays open well past the 3 s timer.
        assertFalse(prefs.getBoolean("KEY_UNZIP", false));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unzipAssetReportsOnlyErrorForMissingOrBrokenAsset() throws Exception {
        // A missing asset fails during the copy. An existing PNG copies fine but is not a zip, so
        // it fails in ZipUtils. Both cases must produce onError alone.
        for (String asset : new String[]{"bin/Data/missing", "splash/channel.png"}) {
            final List<String> calls = new ArrayList<>();
            // The latch counts down only in onError. await also makes the worker's additions to
            // calls visible to this thread.
            final CountDownLatch done = new CountDownLatch(1);
            AssetUtils.unzipAsset(RuntimeEnvironment.getApplication(), asset, new ProgressListener() {
                public void onSuccess() { calls.add("success"); }
                public void onProgress(long size, long total) { calls.add("progress"); }
                public void onError() { calls.add("error"); done.countDown(); }
                public void onClose() { calls.add("close"); }
            });
            // The 5 s bound keeps a missing callback from hanging the test.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals(List.of("error"), calls);
        }
    }
}
