/*
 * Collapsed floating window showing only an expand icon. Building it with a context saves "small"
 * as the preferred view, and clicking the icon hides it and puts a new RecordLargeFloatView into
 * the controller in its place.
 */
package com.sollevex.record;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;
import com.sollevex.view.FloatView;

public class RecordSmallFloatView extends FloatView {
    private ImageView mMaxwindow;
    private PreferenceUtil mPreferenceUtil;

    public RecordSmallFloatView(Context context, int layoutId) {
        super(context, layoutId);
    }
    
    public RecordSmallFloatView(Context context) {
        this(context, R.layout.smallhint);
        mPreferenceUtil = new PreferenceUtil(context);
        mPreferenceUtil.setPrefrence("PKEY_RECORD_VIEW_STATUS", "small");
    }

    @Override
    protected void init() {
        super.init();
        // Uses its own saved coordinates, separate from the large view's, with a default of 0,0.
        mParams.x = getPreferenceUtil().getInt("PKEY_INT_SMALL_PARAMS_X", 0);
        mParams.y = getPreferenceUtil().getInt("PKEY_INT_SMALL_PARAMS_Y", 0);
    }

    @Override
    protected void initViews() {
        return;
    }

    @Override
    protected void findViews() {
        return;
    }

    @Override
    public void addListener() {
        mMaxwindow = (ImageView) getRootView().findViewById(R.id.maxRecorder_hint);
        // Only the icon acts as the drag handle, and its click handler performs the expand.
        addMoveListener(mMaxwindow);
        mMaxwindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hidden();
                RecordLargeFloatView largeView = new RecordLargeFloatView(getContext());
                // The controller's recording state and listener are left as they are, so a running
                // recording carries on into the large view.
                RecordFloatViewControl.getRecordFloatViewControl()
                .setFloatView(largeView);
                largeView.show();
            }
        });

    }

}
