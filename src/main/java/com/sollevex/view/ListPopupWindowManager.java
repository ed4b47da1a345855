package com.sollevex.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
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

/**
 * Popup listing icons with labels, shown as a drop-down under an anchor view. icons[i] goes with
 * labels[i]. When the popup closes, what = 4 is sent to the handler so the caller resets its
 * "more" icon.
 */
public class ListPopupWindowManager {

    private PopupWindow popupWindow;
    private ListView listView;
    private Handler mHandler;
    private static final String IMAGEVIEW_KEY = "imageView";
    private static final String TEXTVIEW_KEY = "textView";

    public ListPopupWindowManager(Context context, int width, int height,
                                  int[] icons, String[] labels, Handler handler) {
        mHandler = handler;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) inflater
                .inflate(R.layout.popup_window_listview, null);

        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < labels.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put(IMAGEVIEW_KEY, icons[i]);
            listItem.put(TEXTVIEW_KEY, labels[i]);
            listItems.add(listItem);
        }
        listView.setBackgroundResource(R.drawable.list_background);
        SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
                R.layout.popup_window_icon_list_item, new String[]{IMAGEVIEW_KEY, TEXTVIEW_KEY},
                new int[]{R.id.ivPopupWindowList, R.id.tvPopupWindowList});
        listView.setAdapter(simpleAdapter);
        popupWindow = new PopupWindow(listView, width, height, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHandler.sendEmptyMessage(4);
            }
        });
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
