/*
 * Expanded floating window with start and stop recording buttons, a close control and a shrink
 * control, all driven through the RecordFloatViewControl singleton. Building it with a context
 * saves "large" as the preferred view, so the controller opens this view next time. Only one of
 * the two record buttons is visible at a time, mirroring the controller's recording flag.
 */
package com.sollevex.record;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollevex.main.R;
import com.sollevex.view.FloatView;

public class RecordLargeFloatView extends FloatView {
    private Button mOpenRecorder;
    private Button mCloseRecorder;
    private LinearLayout mCloseWindow;
    private LinearLayout mSmallWindow;
    private LinearLayout mDown;

    public RecordLargeFloatView(Context context) {
        this(context, R.layout.hint);
        getPreferenceUtil().setPrefrence("PKEY_RECORD_VIEW_STATUS", "large");
    }

    public RecordLargeFloatView(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void init() {
        super.init();
        mParams.x = getPreferenceUtil().getInt("PKEY_INT_LARGE_PARAMS_X", 0);
        mParams.y = getPreferenceUtil().getInt("PKEY_INT_LARGE_PARAMS_Y", 0);
        // Coordinates default to 0,0 when nothing is saved, and FILL_PARENT makes the window as
        // wide as its parent.
        mParams.width = LayoutParams.FILL_PARENT;
    }

    @Override
    protected void initViews() {
       
    }

    @Override
    protected void findViews() {
        return;
    }

    @Override
    public void addListener() {
        // The whole root view is draggable, unlike the small view, where only the expand icon is.
        addMoveListener(getRootView());
        mOpenRecorder = (Button) getRootView().findViewById(R.id.openRecorder_hint);
        mCloseRecorder = (Button) getRootView().findViewById(R.id.closeRecorder_hint);
        mCloseWindow = (LinearLayout) getRootView().findViewById(R.id.closeWindow_hint);
        mSmallWindow = (LinearLayout) getRootView().findViewById(R.id.smallWindow_hint);
        mDown = (LinearLayout) getRootView().findViewById(R.id.down_hint);
        // Recreating the view, for example after switching from the small one, restores the right
        // button from the controller's flag.
        if (RecordFloatViewControl.getRecordFloatViewControl() != null &&
                RecordFloatViewControl.getRecordFloatViewControl()
                .isRecording()) {
            mOpenRecorder.setVisibility(View.GONE);
            mCloseRecorder.setVisibility(View.VISIBLE);
        } else {
            mOpenRecorder.setVisibility(View.VISIBLE);
            mCloseRecorder.setVisibility(View.GONE);
        }

        mOpenRecorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOpenRecorder.setVisibility(View.GONE);
                mCloseRecorder.setVisibility(View.VISIBLE);
                // Starts through the controller's listener, then records the state that the
                // buttons read.
                RecordFloatViewControl.getRecordFloatViewControl().startRecord();
                RecordFloatViewControl.getRecordFloatViewControl().setIsRecording(true);
            }
        });

        mCloseRecorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCloseRecorder.setVisibility(View.GONE);
                mOpenRecorder.setVisibility(View.VISIBLE);
                // Failures while stopping are ignored, so the flag is still cleared and stays
                // consistent with the buttons.
                try {
                    RecordFloatViewControl.getRecordFloatViewControl().stopRecord();
                } catch (Exception e) {
                }
                RecordFloatViewControl.getRecordFloatViewControl().setIsRecording(false);
            }
        });
        mCloseWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidden();
                // Closing tears the controller down: recording is stopped, the listener is
                // unregistered and the singleton is cleared, so the next getInstance starts
                // afresh.
                if (RecordFloatViewControl.getRecordFloatViewControl().isRecording()) {
                    try {
                        RecordFloatViewControl.getRecordFloatViewControl().stopRecord();
                    } catch (Exception e) {
                    }
                    RecordFloatViewControl.getRecordFloatViewControl().setIsRecording(false);
                }
                RecordFloatViewControl.getRecordFloatViewControl()
                        .unRegisterPhoneStateChangeListener();
                RecordFloatViewControl.setRecordFloatViewControl(null);
            }
        });
        mSmallWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidden();
                // The small view's constructor saves "small" as the preference, and the controller
                // keeps the same listener and recording state across the swap.
                RecordSmallFloatView recordSmallFloatWind = new RecordSmallFloatView(getContext());
                RecordFloatViewControl.getRecordFloatViewControl()
                    .setFloatView(recordSmallFloatWind);
                recordSmallFloatWind.show();
            }
        });
    }
}
