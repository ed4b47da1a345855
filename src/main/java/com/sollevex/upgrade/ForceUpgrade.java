/*
 * Keeps the context it is constructed with, for forced-upgrade handling.
 */
package com.sollevex.upgrade;

import android.content.Context;

/**
 * Title: ForceUpgrade
 * Description:强制升级
 */
public class ForceUpgrade {

    private Context mContext;

    public ForceUpgrade(Context context) {
        mContext = context;
    }

    public void forceUpgrade() {
    }
}
