/*
 * Builds a splash screen inside a caller-supplied LinearLayout and decides when the hosting
 * Activity closes. populate reads a shared-preference flag. If a bundled asset has not been
 * extracted yet, it hands a ProgressListener to AssetUtils.unzipAsset; otherwise it schedules
 * closeHost three seconds later. It then picks one of three layouts from GameInfo: a banner when
 * info is invalid, a two-logo union section when info.union is set, or an info section otherwise.
 * Each listener callback posts to the main looper and writes into statusView, which the chosen
 * layout fills only when a listener exists. Vertical spacing mostly comes from zero-height spacer
 * views whose weights differ between portrait and landscape.
 */
package com.talvovo.splash;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvovo.activity.ProgressListener;
import com.talvovo.image.AssetUtils;
import com.talvovo.image.BitmapUtils;
import com.talvovo.model.GameInfo;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Holds the context, the game info and the preferences, plus the status TextView shared between
 * populate's listener and the section builders. statusView is reassigned by whichever builder runs
 * with a non-null listener.
 */
public class SplashPage {
    private Context context;
    private GameInfo info;
    /**
     * Stays null unless a section was built with a listener, so every callback checks it before
     * writing.
     */
    private TextView statusView;
    private SharedPreferences prefs;
    /**
     * Static, so all instances share one Handler bound to the main looper. Whatever thread the
     * listener is called on, view updates and finish() then run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The default preferences of the application context hold the KEY_UNZIP flag that populate
     * reads and that the success callback sets.
     */
    public SplashPage(Context context, GameInfo info) {
        this.context = context;
        this.info = info;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Returns a vertical, horizontally centred column: an 83.5dp square image, the label in 16dp
     * text 10.5dp below it, then a 14dp caption 12dp lower. The caption reads "出品" when union is
     * true and "发布" otherwise. The context parameter shadows the field; the callers in this class
     * pass the field.
     */
    private View buildItem(Context context, Bitmap bitmap, String text, boolean union) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        layout.addView(imageView, new LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 83.5f), BitmapUtils.dpToPx(context, 83.5f)));

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        tlp.topMargin = BitmapUtils.dpToPx(context, 10.5f);
        layout.addView(textView, tlp);

        TextView infoView = new TextView(context);
        infoView.setText(union?"出品":"发布");
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        infoView.setTextColor(Color.parseColor("#666666"));
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ilp.topMargin = BitmapUtils.dpToPx(context, 12);
        layout.addView(infoView, ilp);

        return layout;
    }

    /**
     * Finishes the host only when the context is an Activity. With any other Context nothing
     * happens and the splash stays on screen.
     */
    private void closeHost() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Must run on the main thread because it adds views directly. The listener is created before a
     * section is built so the builder can tell, from a null or non-null listener, whether to add a
     * status line. Weighted children use height 0, so parent is expected to be vertical.
     */
    public void populate(final LinearLayout parent)
    {
        // Any orientation other than portrait, including undefined, takes the landscape weights
        // below.
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Defaults to false, so a first launch with the asset present goes down the extraction
        // path.
        boolean unzip = prefs.getBoolean("KEY_UNZIP", false);
        ProgressListener listener = null;

        // Extraction needs both an unset flag and an existing asset. A missing asset leaves the
        // flag false and falls through to the timed close, so the check repeats on every launch.
        if (!unzip && AssetUtils.assetExists(context, "bin/Data/shibahanhuaobb")) {
            // In this branch nothing closes the host on a timer; only onClose does.
            listener = new ProgressListener() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is written only on success, so a failed or interrupted
                            // extraction runs again next launch.
                            prefs.edit().putBoolean("KEY_UNZIP", true).apply();
                            if (statusView != null) {
                                statusView.setText("数据解压完成");
                            }
                        }
                    });
                }

                @Override
                public void onProgress(final long size, final long total) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (statusView != null) {
                                // Integer percentage from long arithmetic: size 3,500,000 of total
                                // 10,000,000 gives 350,000,000 / 10,000,000 = 35, shown as "35%".
                                // A total of zero would throw ArithmeticException inside the
                                // posted Runnable.
                                statusView.setText("数据解压中... "+size*100/total+"%");
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (statusView != null) {
                                // Only shows the failure text; the host stays open unless onClose
                                // is also called.
                                statusView.setText("数据解压失败，请退出重试！");
                            }
                        }
                    });
                }

                @Override
                public void onClose() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posting keeps finish() on the main thread whatever thread called
                            // onClose.
                            closeHost();
                        }
                    });
                }
            };
            AssetUtils.unzipAsset(context, "bin/Data/shibahanhuaobb", listener);
        } else {
            // The delay is tied to the parent view's message queue; 3000 ms is how long the splash
            // shows when no extraction runs.
            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeHost();
                }
            }, 3000);
        }

        // An invalid info always gets the banner, whatever info.union holds.
        if (info.isValid()) {
            if (info.union) {
                addUnionSection(parent, portrait, listener);
            } else {
                addInfoSection(parent, portrait, listener);
            }
        } else {
            addBanner(parent, portrait, listener);
        }
    }

    /**
     * Splits the parent into an image area above a white logo strip. Portrait weights 1416 : 310
     * give the image 1416/1726 ≈ 82% of the height; landscape 810 : 270 gives 75%.
     */
    public void addBanner(LinearLayout parent, boolean portrait, ProgressListener listener) {
        RelativeLayout layout = new RelativeLayout(context);

        ImageView topImage = new ImageView(context);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(MATCH_PARENT, 0);
        if (portrait) {
            tlp.weight = 1416;
            topImage.setImageBitmap(AssetUtils.loadTopPortrait(context));
        } else {
            tlp.weight = 810;
            topImage.setImageBitmap(AssetUtils.loadTopLandscape(context));
        }
        // The RelativeLayout is attached with the weighted params, and the image fills it, so the
        // image inherits the weighted height.
        parent.addView(layout, tlp);

        // CENTER_CROP fills the area and trims overflow; grey shows if the loaded bitmap is null
        // or slow to appear.
        topImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        topImage.setBackgroundColor(Color.GRAY);
        layout.addView(topImage, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        if (listener != null) {
            TextView tvUnzip = new TextView(context);
            // This text remains until the first listener callback replaces it through statusView.
            tvUnzip.setText("XXXXXX");
            tvUnzip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tvUnzip.setTextColor(Color.parseColor("#333333"));
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            // Pinned to the bottom centre of the image area, 10dp up, so it overlays the picture.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.bottomMargin = BitmapUtils.dpToPx(context, 10);
            layout.addView(tvUnzip, rlp);
            // From here on the listener callbacks write into this view.
            statusView = tvUnzip;
        }

        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, 0);
        if (portrait) {
            llp.weight = 310;
        } else {
            llp.weight = 270;
        }
        ll.setBackgroundColor(Color.WHITE);
        parent.addView(ll, llp);

        // Centres the logo in both directions within the weighted white strip.
        ll.setGravity(Gravity.CENTER);
        ImageView logo = new ImageView(context);
        logo.setImageBitmap(AssetUtils.loadBottomLogo(context));
        ll.addView(logo);
    }

    /**
     * Stacks an icon, an optional status line, the title, a "破解内容:" label, the subtitle and a
     * contact row. Weighted spacers of 1px width and zero height sit between them. Spare height
     * left after the wrap-content views is shared by weight: in portrait without a listener the
     * spacers total 873, so the top one gets 264/873 ≈ 30%. With a listener, 118 and 127 are
     * added, making 1118.
     */
    public void addInfoSection(LinearLayout parent, boolean portrait, ProgressListener listener) {
        View v1 = new View(context);
        // Width 1 keeps the spacer invisible while still taking part in the weighted height split.
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            l1.weight = 264;
        } else {
            l1.weight = 110;
        }
        parent.addView(v1, l1);

        ImageView icon = new ImageView(context);
        icon.setImageBitmap(BitmapUtils.getDefaultIcon());
        parent.addView(icon, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        View v2 = new View(context);
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            l2.weight = 246;
        } else {
            l2.weight = 92;
        }
        parent.addView(v2, l2);

        // The status block is inserted between the icon and the title only when extraction is
        // running, shifting the lower content down.
        if (listener != null) {
            View v3 = new View(context);
            LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(1, 0);
            if (portrait) {
                l3.weight = 118;
            } else {
                l3.weight = 27;
            }
            parent.addView(v3, l3);

            TextView tvUnzip = new TextView(context);
            // Starts empty; onProgress, onSuccess or onError fill it.
            tvUnzip.setText("");
            tvUnzip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tvUnzip.setTextColor(Color.parseColor("#333333"));
            LinearLayout.LayoutParams l4 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            parent.addView(tvUnzip, l4);
            statusView = tvUnzip;

            View v5 = new View(context);
            LinearLayout.LayoutParams l5 = new LinearLayout.LayoutParams(1, 0);
            if (portrait) {
                l5.weight = 127;
            } else {
                l5.weight = 22;
            }
            parent.addView(v5, l5);
        }

        TextView title = new TextView(context);
        title.setText(info.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams l6 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        parent.addView(title, l6);

        View v7 = new View(context);
        LinearLayout.LayoutParams l7 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            l7.weight = 44;
        } else {
            l7.weight = 32;
        }
        parent.addView(v7, l7);

        TextView breakTitle = new TextView(context);
        breakTitle.setText("破解内容:");
        breakTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        breakTitle.setTextColor(Color.parseColor("#666666"));
        LinearLayout.LayoutParams l8 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        parent.addView(breakTitle, l8);

        View v9 = new View(context);
        LinearLayout.LayoutParams l9 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            l9.weight = 24;
        } else {
            l9.weight = 20;
        }
        parent.addView(v9, l9);

        TextView subtitle = new TextView(context);
        subtitle.setText(info.subtitle);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitle.setTextColor(Color.parseColor("#E58D27"));
        LinearLayout.LayoutParams l10 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        parent.addView(subtitle, l10);

        View v11 = new View(context);
        LinearLayout.LayoutParams l11 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            l11.weight = 233;
        } else {
            l11.weight = 80;
        }
        parent.addView(v11, l11);

        // The contact row stays horizontal (the LinearLayout default) in landscape and turns
        // vertical in portrait.
        LinearLayout ll12 = new LinearLayout(context);
        if (portrait) {
            ll12.setOrientation(LinearLayout.VERTICAL);
        }
        TextView tv12 = new TextView(context);
        tv12.setCompoundDrawablePadding(BitmapUtils.dpToPx(context, 12));
        // The icon is drawn at its intrinsic size to the left of the text, with 12dp between them.
        tv12.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), BitmapUtils.getQqGroupIcon()), null, null, null);
        tv12.setText("QQ群：100000000");
        tv12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv12.setTextColor(Color.parseColor("#333333"));
        tv12.setGravity(Gravity.CENTER_VERTICAL);
        ll12.addView(tv12, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        TextView tv13 = new TextView(context);
        tv13.setCompoundDrawablePadding(BitmapUtils.dpToPx(context, 12));
        tv13.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), BitmapUtils.getFollowIcon()), null, null, null);
        tv13.setText("关注：示例工作室（example_studio）");
        tv13.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv13.setTextColor(Color.parseColor("#333333"));
        tv13.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams l13 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        if (portrait) {
            l13.topMargin = BitmapUtils.dpToPx(context, 10);
        } else {
            // In landscape the second entry sits 128dp right of the first; in portrait it goes
            // 10dp below instead.
            l13.leftMargin = BitmapUtils.dpToPx(context, 128);
        }
        ll12.addView(tv13, l13);

        parent.addView(ll12, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        View v14 = new View(context);
        LinearLayout.LayoutParams l14 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            l14.weight = 62;
        } else {
            l14.weight = 50;
        }
        // The bottom spacer keeps the contact row off the screen edge by a weighted share rather
        // than a fixed margin.
        parent.addView(v14, l14);
    }

    /**
     * Lays out a heading flanked by short lines, two logo columns side by side, an optional status
     * line, the title, the subtitle and the same contact row as the info section. Spacer weights
     * follow the same portrait/landscape scheme; the one under the title is 21 in both
     * orientations.
     */
    public void addUnionSection(LinearLayout parent, boolean portrait, ProgressListener listener) {
        View v1 = new View(context);
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            l1.weight = 252;
        } else {
            l1.weight = 98;
        }
        parent.addView(v1, l1);

        LinearLayout ll2 = new LinearLayout(context);
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Vertical centring lines up the 1dp rules with the middle of the heading text.
        ll2.setGravity(Gravity.CENTER_VERTICAL);
        parent.addView(ll2, l2);

        View v2_l = new View(context);
        v2_l.setBackgroundColor(Color.parseColor("#666666"));
        // A 25dp by 1dp grey rule; a matching one is added after the heading.
        ll2.addView(v2_l, new LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 25), BitmapUtils.dpToPx(context, 1)));

        TextView tv2 = new TextView(context);
        tv2.setText("联合首发");
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv2.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams l2_t = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        l2_t.leftMargin = BitmapUtils.dpToPx(context, 10);
        l2_t.rightMargin = BitmapUtils.dpToPx(context, 10);
        ll2.addView(tv2, l2_t);

        View v2_r = new View(context);
        v2_r.setBackgroundColor(Color.parseColor("#666666"));
        ll2.addView(v2_r, new LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 25), BitmapUtils.dpToPx(context, 1)));

        View v3 = new View(context);
        LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            l3.weight = 87;
        } else {
            l3.weight = 44;
        }
        parent.addView(v3, l3);

        LinearLayout ll4 = new LinearLayout(context);
        parent.addView(ll4, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        // The first column gets union=true and so the "出品" caption; the second shows
        // info.groupName with "发布".
        ll4.addView(buildItem(context, AssetUtils.loadLogo(context), "示例工作室", true));
        // A 1px-tall gap between the columns, 59dp in portrait and 99dp in landscape.
        ll4.addView(new View(context), portrait ?
                new LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 59), 1) : new LinearLayout.LayoutParams(BitmapUtils.dpToPx(context, 99), 1));
        ll4.addView(buildItem(context, AssetUtils.loadChannelImage(context), info.groupName, false));

        View v5 = new View(context);
        LinearLayout.LayoutParams l5 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            l5.weight = 270;
        } else {
            l5.weight = 74;
        }
        parent.addView(v5, l5);

        // Same status block and weights as in addInfoSection, placed after the logo row here.
        if (listener != null) {
            View v11 = new View(context);
            LinearLayout.LayoutParams l11 = new LinearLayout.LayoutParams(1, 0);
            if (portrait) {
                l11.weight = 118;
            } else {
                l11.weight = 27;
            }
            parent.addView(v11, l11);

            TextView tvUnzip = new TextView(context);
            tvUnzip.setText("");
            tvUnzip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tvUnzip.setTextColor(Color.parseColor("#333333"));
            LinearLayout.LayoutParams l12 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            parent.addView(tvUnzip, l12);
            // Replaces any earlier statusView, so callbacks target this line.
            statusView = tvUnzip;

            View v13 = new View(context);
            LinearLayout.LayoutParams l13 = new LinearLayout.LayoutParams(1, 0);
            if (portrait) {
                l13.weight = 127;
            } else {
                l13.weight = 22;
            }
            parent.addView(v13, l13);
        }

        TextView title = new TextView(context);
        title.setText(info.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams l6 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        parent.addView(title, l6);

        View v7 = new View(context);
        LinearLayout.LayoutParams l7 = new LinearLayout.LayoutParams(1, 0);
        // Fixed at 21 in both orientations, unlike the other spacers.
        l7.weight = 21;
        parent.addView(v7, l7);

        TextView subtitle = new TextView(context);
        subtitle.setText(info.subtitle);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitle.setTextColor(Color.parseColor("#E58D27"));
        LinearLayout.LayoutParams l8 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        parent.addView(subtitle, l8);

        View v9 = new View(context);
        LinearLayout.LayoutParams l9 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            l9.weight = 152;
        } else {
            l9.weight = 56;
        }
        parent.addView(v9, l9);

        LinearLayout ll10 = new LinearLayout(context);
        if (portrait) {
            ll10.setOrientation(LinearLayout.VERTICAL);
        }
        TextView tv10 = new TextView(context);
        tv10.setCompoundDrawablePadding(BitmapUtils.dpToPx(context, 12));
        tv10.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), BitmapUtils.getQqGroupIcon()), null, null, null);
        tv10.setText("QQ群：100000000");
        tv10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv10.setTextColor(Color.parseColor("#333333"));
        tv10.setGravity(Gravity.CENTER_VERTICAL);
        ll10.addView(tv10, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        TextView tv11 = new TextView(context);
        tv11.setCompoundDrawablePadding(BitmapUtils.dpToPx(context, 12));
        tv11.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), BitmapUtils.getFollowIcon()), null, null, null);
        tv11.setText("关注：示例工作室（example_studio）");
        tv11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv11.setTextColor(Color.parseColor("#333333"));
        tv11.setGravity(Gravity.CENTER_VERTICAL);
        // The earlier l13 is scoped to the listener block, so this declaration does not clash with
        // it.
        LinearLayout.LayoutParams l13 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        if (portrait) {
            l13.topMargin = BitmapUtils.dpToPx(context, 10);
        } else {
            // The landscape contact row separates its entries by 128dp, as in addInfoSection.
            l13.leftMargin = BitmapUtils.dpToPx(context, 128);
        }
        ll10.addView(tv11, l13);

        parent.addView(ll10, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        View v14 = new View(context);
        LinearLayout.LayoutParams l14 = new LinearLayout.LayoutParams(1, 0);
        if (portrait) {
            // Portrait 61 and landscape 48 here, against 62 and 50 in addInfoSection.
            l14.weight = 61;
        } else {
            l14.weight = 48;
        }
        parent.addView(v14, l14);
    }
}
