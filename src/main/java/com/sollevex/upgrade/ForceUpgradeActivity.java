/*
 * Shows the release notes of a mandatory upgrade, passed as intent extras. On confirmation it
 * starts the download-package thread with the URL, version and app name, unless a preference flag
 * shows a download is already under way. Either way the screen then closes. When destroyed, it
 * finishes every activity in the inherited mList.
 */
package com.sollevex.upgrade;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.main.R;

/**
 * Title: ForceUpgradeActivity
 * Description:强制升级Activity
 */
public class ForceUpgradeActivity extends BaseActivity {

    private String mContent;
    private String mVersion;
    private String mUrl;

    //upgrade
    private TextView mTvNewVersionDetail;
    private Button mBtnConfirmUpgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so they are set before any setup the base
        // class runs. The launching intent must carry extras.
        mContent = this.getIntent().getExtras().getString("upgrade_content");
        mUrl = this.getIntent().getExtras().getString("upgrade_url");
        mVersion = this.getIntent().getExtras().getString("upgrade_version");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Finishes every activity held in the inherited mList, this one too if it is listed.
        for (BaseActivity baseActivity : mList) {
            baseActivity.finish();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        mTvNewVersionDetail.setText(mContent);
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void findViews() {
        setContentView(R.layout.force_upgrade);
        mTvNewVersionDetail = (TextView) findViewById(R.id.tvNewVersionDetail);
        mBtnConfirmUpgrade = (Button) findViewById(R.id.btnConfirmUpgrade);
    }

    @Override
    protected void addListeners() {
        mBtnConfirmUpgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Guards against a second concurrent download. Once the flag is set, later taps
                // only show a toast.
                if (!getBoolean("VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING", false)) {
                    setPrefrence("VOICE360_BOOLEAN_FORCE_UPGRADE_DOWNING", true);
                    com.sollevex.download.DownloadThread thread = new com.sollevex.download.DownloadThread(ForceUpgradeActivity.this, mUrl, mVersion, getString(R.string.app_name));
                    thread.start();
                } else {
                    Toast.makeText(ForceUpgradeActivity.this, getString(R.string.force_upgrade_doing), Toast.LENGTH_SHORT).show();
                }
                // Both branches close the screen.
                finish();
            }
        });
    }
}
