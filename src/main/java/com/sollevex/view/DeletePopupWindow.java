/*
 * Builds a focusable square popup, half the screen width on each side, that shows a given text
 * centred over a parent view. show sets the text and displays the popup; dismiss hides it.
 */
package com.sollevex.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollevex.main.R;

/**
 * Title: DeletePopupWindow Description:居中显示文字的自定义PopupWindow
 */
public class DeletePopupWindow {

    private PopupWindow mPopupWindow;
    private TextView mTvText;

    public DeletePopupWindow(Context context) {
        // The context must be an Activity, or this cast throws. Example: a screen 1080 pixels wide
        // gives a popup of 540 by 540.
        Activity parent = (Activity) context;
        int screenWidth = parent.getWindowManager().getDefaultDisplay()
                .getWidth();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowView = inflater.inflate(
                R.layout.popupwindow_for_delete, null);
        mPopupWindow = new PopupWindow(popupWindowView, screenWidth / 2,
                screenWidth / 2, true);
        mTvText = (TextView) popupWindowView
                .findViewById(R.id.multiAutoCompleteTextView1);
    }

    public void show(View parent, String text) {
        mTvText.setText(text);
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
