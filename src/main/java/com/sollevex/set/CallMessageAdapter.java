/*
 * Lists the content text of each Message in a row inflated from callmessage_template_list_item.
 * The first inflation of each row stores a ViewHolder in the view's tag, so recycled rows skip
 * findViewById.
 */
package com.sollevex.set;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevex.common.domain.Message;
import com.sollevex.main.R;

import java.util.List;

/**
 * 常用语设置的自定义适配器
 */
public class CallMessageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Message> mList;

    // 构造函数
    public CallMessageAdapter(Context context, List<Message> list) {
        mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    public int getCount() {
        // The list passed to the constructor must not be null; there is no guard.
        return mList.size();
    }

    public Object getItem(int index) {
        mList.get(index);
        return null;
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder holder;
        String message = mList.get(index).getContent();
        // A new row is inflated and its holder stored in the tag; a recycled row gets its holder
        // back from that tag.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.callmessage_template_list_item, null);
            holder.mImgBullet = (ImageView) view.findViewById(R.id.imgBullet);
            holder.mTvContent = (TextView) view.findViewById(R.id.tvMessage);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.mTvContent.setText(message);

        return view;
    }

    public final class ViewHolder {
        public ImageView mImgBullet;
        public TextView mTvContent;
    }

}
