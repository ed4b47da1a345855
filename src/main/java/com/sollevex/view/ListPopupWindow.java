/*
 * Wraps a focusable PopupWindow holding a ListView with one row per non-null string, bound through
 * a SimpleAdapter under a single map key. The caller supplies the popup size, attaches a row click
 * listener with addListener, and shows the popup below an anchor with showAsDropDown.
 */
package com.sollevex.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.sollevex.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPopupWindow {

    private PopupWindow popupWindow;
    private ListView listView;
    /**
     * Row layout. Its tvPopupWindowList text view receives each string.
     */
    private int listViewItemId = R.layout.specified_popupwindow_list_item;
    private String[] mTexts;
    private static final String TEXTVIEW_KEY = "textView";

    public ListPopupWindow(Context context, int width, int height,
                           String[] texts) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) inflater
                .inflate(R.layout.popup_window_listview, null);
        mTexts = texts;

        List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
        // Null entries are skipped, so click positions index the filtered rows, not texts. For
        // example, {"a", null, "b"} gives positions 0 and 1 for a and b.
        for (int i = 0; i < mTexts.length; i++) {
            if (mTexts[i] == null) {
                continue;
            }
            Map<String, String> listItem = new HashMap<String, String>();
            listItem.put(TEXTVIEW_KEY, mTexts[i]);
            listItems.add(listItem);
        }
        listView.setBackgroundResource(R.drawable.list_background);
        SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
                listViewItemId, new String[]{TEXTVIEW_KEY}, new int[]{
                R.id.tvPopupWindowList});
        listView.setAdapter(simpleAdapter);
        popupWindow = new PopupWindow(listView, width, height, true);
        // Works with setOutsideTouchable so a touch outside the popup dismisses it; older platform
        // versions only do this when a background is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    public void addListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
