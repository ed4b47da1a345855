/*
 * Bundles two Integer-keyed Boolean maps, two counts and two flags with the buttons, bottom layout
 * and title view they relate to. It has no methods, so callers read and write the public fields
 * directly.
 */
package com.sollevex.record;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class RecordDeleteInfo {
    public Map<Integer, Boolean> mIsDeleteList;
    public Map<Integer, Boolean> mIsAllDeleteList;
    public int mAllCount;
    public int mDeleteCount;
    public boolean mIsChooseAll;
    public boolean mIsDelete;
    
    public Button mBtnChoose;
    public Button mBtnDeleteAll;
    public LinearLayout mBtnBottom;
    public TextView mTvTitle;
}
