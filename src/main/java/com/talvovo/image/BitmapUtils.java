/*
 * Decodes the PNG icons packed as classpath resources next to BitmapUtils, and converts dp sizes
 * to pixels for layout code.
 */
package com.talvovo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The icons ship as Java resources beside this class, so they are read without a Context.
 */
public class BitmapUtils {
    /**
     * Scales by the display density and rounds to the nearest pixel. For example, 48 dp at density
     * 2.0 gives 96 px, and 3 dp at 1.5 gives 4.5, which rounds to 5.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static Bitmap decodeResource(String name) {
        // A name without a leading slash resolves against this class's package folder,
        // com/talvovo/image. An IOException yields null.
        try (InputStream inputStream = BitmapUtils.class.getResourceAsStream(name)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The game's icon.
     */
    public static Bitmap getDefaultIcon() {
        return decodeResource("icon_default.png");
    }

    /**
     * The icon of the "关注" row.
     */
    public static Bitmap getFollowIcon() {
        return decodeResource("icon_follow.png");
    }

    /**
     * The icon of the "QQ群" row.
     */
    public static Bitmap getQqGroupIcon() {
        return decodeResource("icon_qq.png");
    }
}
