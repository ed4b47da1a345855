/*
 * Shows the strings in the public mList as rows of an auto-complete dropdown. The filter does not
 * narrow by the typed text: it returns the whole list and refreshes the dropdown, so callers
 * change mList directly to change what is offered.
 */
package com.sollevex.set;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义自动完成条目适配器
 */
public class AutoTextViewAdapter extends BaseAdapter implements Filterable {
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 数据对象
     */
    public List<String> mList;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private MyFilter mFilter;

    /**
     * 构造函数
     * 
     * @param context
     */
    public AutoTextViewAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<String>();
    }

    public int getCount() {
        // mList is public and can be set to null from outside, so a null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int index) {
        return mList == null ? null : mList.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View view, ViewGroup parent) {
        // A recycled view is reused as it is; only when none is given is a TextView built, with
        // black 20sp text and 8px padding.
        if (view == null) {
            TextView textView = new TextView(mContext);
            // 设置字体颜色
            textView.setTextColor(Color.BLACK);
            textView.setPadding(8, 8, 8, 8);
            // 设置字体大小
            textView.setTextSize(20);
            view = textView;
        }
        ((TextView) view).setText(mList.get(index));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new MyFilter();
        }
        return mFilter;
    }

    private class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null list is replaced by an empty one, so the result count is 0 rather than a
            // crash.
            if (mList == null) {
                mList = new ArrayList<String>();
            }
            results.values = mList;
            results.count = mList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A count of 0 marks the data invalid so the dropdown can close; otherwise it redraws.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

}
