/*
 * Adapter that shows a list of strings, one row per string, and caches a view holder in each row's
 * tag so recycled rows skip findViewById.
 */
package com.sollevex.set;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevex.main.R;

import java.util.List;

public class SetAutoMessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mList;

	/**
	 * The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	public SetAutoMessageAdapter(Context mContext, List<String> mList) {
		this.mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {

		return 0;
	}

	public final class ViewHolder {
		public ImageView mImgBullet;
		public TextView mTvContent;
	}

	/**
	 * A new row is inflated only when convertView is null, and a recycled row reuses the holder
	 * from its tag; in both cases only the text is set.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		String data = mList.get(position);
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.auto_message_list_item, null);
			mViewHolder.mImgBullet = (ImageView) convertView
					.findViewById(R.id.imgBullet);
			mViewHolder.mTvContent = (TextView) convertView
					.findViewById(R.id.tvMessage);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.mTvContent.setText(data);
		return convertView;
	}
}
