package org.lorvetra.andy.clicksync.domain;

import android.graphics.Bitmap;

/**
 * One installed application as the lists show it: title, package name and icon.
 */
public class PackageInfo {
    private final String mTitle;
    private final String mPackageName;
    private final Bitmap mIcon;

    public PackageInfo(String title, String packageName, Bitmap icon) {
        mTitle = title;
        mPackageName = packageName;
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public Bitmap getIcon() {
        return mIcon;
    }
}
