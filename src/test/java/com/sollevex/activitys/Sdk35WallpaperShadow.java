package com.sollevex.activitys;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18's own WallpaperManager shadow names a class of SDK 36 and cannot load on the
 * SDK 35 jar; RecordPopupWindow asks for the wallpaper height, so tests that open RecordActivity
 * use this shadow in its place.
 */
@Implements(WallpaperManager.class)
public class Sdk35WallpaperShadow {

    @Implementation
    protected int getDesiredMinimumHeight() {
        return 1920;
    }
}
