/*
 * Holds the texts for the splash page that come from the Intent, plus the union flag that selects
 * the joint-release layout.
 */
package com.talvovo.model;

import android.text.TextUtils;

/**
 * What SplashPage shows of the game. union selects the joint-release section.
 */
public class GameInfo {
    public String title;
    public String subtitle;
    public String groupName;
    public boolean union;

    /**
     * Valid only with both a title and a subtitle; otherwise the plain banner is shown.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank extra makes the info
        // invalid. groupName is not checked.
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(subtitle);
    }
}
