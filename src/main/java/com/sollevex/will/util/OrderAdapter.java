/*
 * Feeds a list of Order records to a list view, one row per order showing its period and pay time.
 */
package com.sollevex.will.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollevex.main.R;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private List<Order> dataList;
    private Context mContext;

    public OrderAdapter(Context context) {
        mContext=context;
    }

    /**
     * Must be called before the adapter is used, because getCount dereferences the list and a null
     * list throws; the list is held by reference, so later changes to it show once the view
     * refreshes.
     */
    public void setData(List<Order> list){
        dataList=list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A recycled row reuses the ViewHolder stored in its tag and skips inflation and lookups,
        // while a new row inflates order_item and stores its holder.
        if (convertView==null){
            viewHolder=new ViewHolder();
            view=View.inflate(mContext, R.layout.order_item,null);
            viewHolder.tvName=(TextView) view.findViewById(R.id.tvName);
            viewHolder.tvNumber=(TextView) view.findViewById(R.id.tvNumber);
            view.setTag(viewHolder);
        }else{
            view=convertView;
            viewHolder= (ViewHolder) view.getTag();
        }
        //填入数据
        viewHolder.tvName.setText(mContext.getString(R.string.vip_time)+dataList.get(position).getStart_time()
                +" - "+dataList.get(position).getEnd_time());
        // Each row joins label strings with the order's times, as in label, start time, " - ", end
        // time, and a second label with the pay time.
        viewHolder.tvNumber.setText(mContext.getString(R.string.pay_time)+dataList.get(position).getPay_time());
        return view;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvNumber;
    }
}
