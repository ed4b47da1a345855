package com.mobclick.android;

import android.content.Context;

/**
 * Stands in for the analytics service's agent (its online configuration). No service is reached:
 * no parameter is ever configured, so every lookup answers the empty string.
 */
public class MobclickAgent {

    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
