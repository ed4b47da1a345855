/*
 * Shows the details of a newer version and lets the user install it. getConfigParams reads the
 * detail text from the MobclickAgent online parameter new_version_detail. initViews wires both
 * buttons and shows that text, and installApk launches the package installer on an APK file chosen
 * by the stored newest version number.
 */
package com.sollevex.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.sollevex.R;
import com.sollevex.activitys.BaseActivity;

import java.io.File;

public class NewVersionDetailActivity extends BaseActivity{
	private Button updateButton;
	private Button cancelButton;
	private TextView detailText;
	private String detailConfig;

	// Opens the installer for the downloaded newest version.
	void installApk() {
		File apkDir = new File(getExternalFilesDir(null), "apkFile");
		int newestVersion = getInt("PKEY_NEWEST_VERSION", 0);
		// Example: with newest version 12 the path is <external files dir>/apkFile/Voice36012.apk,
		// because the number is appended with no separator; the default of 0 gives Voice3600.apk.
		File apkFile = new File(apkDir.getAbsoluteFile() + "/Voice360" + newestVersion + ".apk");
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	@Override
	protected final void findViews() {
		setContentView(R.layout.new_version_detail);
		updateButton = (Button) findViewById(R.id.voice_new_version_update);
		cancelButton = (Button) findViewById(R.id.voice_new_version_cancel);
		detailText = (TextView) findViewById(R.id.voice_new_version_detail);
	}

	@Override
	protected final void getConfigParams(){
		super.getConfigParams();
		detailConfig  = MobclickAgent.getConfigParams(this,
				"new_version_detail");
	}
	
	@Override
	protected final void initViews() {
		updateButton.setOnClickListener(new UpdateClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		// "@" in the config marks line breaks. getConfigParams must have set detailConfig first, or
		// this throws a NullPointerException.
		detailText.setText(detailConfig.replaceAll("@", "\n"));
	}

	@Override
	protected final void addListeners() {
		
	}
	@Override
	protected final void refresh() {

	}
}
