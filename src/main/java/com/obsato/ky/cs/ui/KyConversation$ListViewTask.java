package com.obsato.ky.cs.ui;

import android.os.AsyncTask;

class KyConversation$ListViewTask extends AsyncTask {

	final KyConversation activity;

	KyConversation$ListViewTask(KyConversation activity) {
		super();
		this.activity = activity;
	}

	protected Boolean doInBackground(Boolean... params) {
		return params[0];
	}

	@Override
	protected Object doInBackground(Object... params) {
		return doInBackground((Boolean[]) params);
	}

	protected void onPostExecute(Boolean isRefresh) {
		if (isRefresh == null || isRefresh) {
			activity.conversitionList.setSelection(0);
		} else {
			activity.conversitionList.setSelection(activity.adapter.getCount());
		}

	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((Boolean) result);
	}

}
