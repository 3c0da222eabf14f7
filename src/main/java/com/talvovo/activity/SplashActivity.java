/*
 * Builds the splash screen from the launching Intent. The extras become a GameInfo, SplashPage
 * fills a vertical, horizontally centred layout, and that layout becomes the content view.
 */
package com.talvovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.talvovo.model.GameInfo;
import com.talvovo.splash.SplashPage;

/**
 * The launcher activity: shows the splash page for the game described by the launching Intent's
 * extras "title", "subtitle", "groupName" and "union". SplashPage finishes it.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Missing extras are allowed: getStringExtra gives null and union falls back to false.
        // Without both title and subtitle, GameInfo is invalid and the plain banner is shown.
        Intent intent = getIntent();
        GameInfo info = new GameInfo();
        info.title = intent.getStringExtra("title");
        info.subtitle = intent.getStringExtra("subtitle");
        info.groupName = intent.getStringExtra("groupName");
        info.union = intent.getBooleanExtra("union", false);

        // The page is populated before setContentView, so the layout is already complete when it
        // is first attached.
        new SplashPage(this, info).populate(layout);
        setContentView(layout);
    }
}
