package com.mobclick.android;

import android.content.Context;

/**
 * Stands in for the analytics service's agent (its online configuration). No service is reached:
 * a parameter is what this machine configures for it, the system property named after its key
 * (for example -Dnew_version_detail=...), and the empty string where none is set.
 */
public class MobclickAgent {

    public static String getConfigParams(Context context, String key) {
        return System.getProperty(key, "");
    }
}
