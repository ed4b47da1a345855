package com.sollevex.activitys;

import android.app.ActivityGroup;
import android.os.Bundle;

/**
 * Base for tab hosts built on ActivityGroup. onCreate only delegates, and subclasses add their own
 * setup.
 */
public abstract class MainTabAbstractActivity extends ActivityGroup {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
