/*
 * Shows the app name and version, then opens a ProtocolPopupWindow over tvProtocol the first time
 * the window gains focus.
 */
package com.sollevex.will.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.main.R;
import com.sollevex.will.util.CompareVersion;
import com.sollevex.will.view.ProtocolPopupWindow;

public class ProtocolActivity extends BaseActivity {

	/**
	 * Set once the popup has been shown, so focus returning later does not open it again.
	 */
	private boolean mProtocolShown;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		TextView tvApp = (TextView) findViewById(R.id.tvApp);
		String versionName = CompareVersion.getVersionName(this);
		// If no version name is found, the layout's own text is kept.
		if(versionName != null)
			tvApp.setText(getString(R.string.app_name) + "      " + versionName);
		setWindowStatus();
		
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The popup waits for focus because it needs the window to be attached before it can be
        // shown.
        if (!hasFocus || mProtocolShown) {
            return;
        }
        mProtocolShown = true;
        TextView tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        ProtocolPopupWindow pw = new ProtocolPopupWindow(this, true);
        pw.show(tvProtocol);
   
    }

	@Override
	protected void findViews() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void addListeners() {

	}

	@Override
	protected void refresh() {

	}
	
	@Override
	protected void onResume(){
		super.onResume();

	}
	
	@Override
	protected void onPause(){
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
