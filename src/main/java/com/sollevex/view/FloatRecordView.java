/*
 * Centred floating window that counts recording time in seconds. show resets the counter and posts
 * a runnable that adds one, updates the text through TimeUtil.getLastTime and reposts itself every
 * second. hidden removes the window and cancels every pending callback.
 */
package com.sollevex.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.sollevex.common.util.TimeUtil;
import com.sollevex.main.R;

/**
 * Title: FloatRecordView
 * Description:录音计时悬浮窗口
 */
public class FloatRecordView extends FloatView {

    private TextView textView;
    private int count = 0;
    private Handler handler = new Handler();

    public FloatRecordView(Context context) {
        super(context, R.layout.popupwindow);
    }

    @Override
    protected void findViews() {
        textView = (TextView) findViewById(R.id.voicerecord_countdowntime);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void init() {
        super.init();
        // Centre gravity makes FloatView.setPosition turn screen coordinates into offsets from the
        // screen centre.
        this.mParams.gravity = Gravity.CENTER;
    }

    @Override
    public void show() {
        super.show();
        count = 0;
        textView.setText(TimeUtil.getLastTime(count));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                count++;
                textView.setText(TimeUtil.getLastTime(count));
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    public void hidden() {
        super.hidden();
        // Clearing all callbacks stops the self-reposting runnable, which would otherwise keep
        // updating the removed view.
        handler.removeCallbacksAndMessages(null);
    }
}
