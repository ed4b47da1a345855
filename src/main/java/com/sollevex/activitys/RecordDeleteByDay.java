/*
 * A screen that only sets the deletemoredayitem layout in findViews; its other hooks are empty,
 * and it attaches no listeners or data.
 */
package com.sollevex.activitys;

import android.os.Bundle;

import com.sollevex.main.R;

public class RecordDeleteByDay extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.deletemoredayitem);

	}

	@Override
	protected void addListeners() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void refresh() {

	}

}
