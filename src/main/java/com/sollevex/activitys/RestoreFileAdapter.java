/*
 * Shows each RestoreFile in a two-line platform row, with the file name on top and a restored or
 * failed label below.
 */
package com.sollevex.activitys;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollevex.main.R;
import com.sollevex.restore.aidl.RestoreFile;

import java.util.List;

/**
 * 恢复文件列表：文件名和恢复结果
 */
public class RestoreFileAdapter extends BaseAdapter {
	private Context mContext;
	private List<RestoreFile> mFiles;

	public RestoreFileAdapter(Context context, List<RestoreFile> files) {
		mContext = context;
		mFiles = files;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before the file list exists.
		return mFiles == null ? 0 : mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows use their position as id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Uses the platform simple_list_item_2 layout, filling its text1 and text2 views.
			convertView = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
		}
		RestoreFile file = mFiles.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(file.getFileName());
		// "1" 已恢复, 其他为失败
		((TextView) convertView.findViewById(android.R.id.text2)).setText(mContext.getString(
				"1".equals(file.getComplete()) ? R.string.restore_file_restored : R.string.restore_file_failed));
		return convertView;
	}
}
