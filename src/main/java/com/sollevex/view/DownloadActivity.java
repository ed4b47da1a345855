/*
 * Dialog-style screen that shows a title and message from the launching intent, with one button to
 * close and one to download the given URL. Before downloading it checks connectivity. With no
 * network it shows a toast, opens the wireless settings and stays open so the user can try again;
 * otherwise it starts the download-package thread and closes.
 */
package com.sollevex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.activitys.BaseActivity;
import com.sollevex.common.util.CheckNetwork;
import com.sollevex.download.DownloadThread;
import com.sollevex.main.R;

/**
 * Title: DownloadActivity
 * Description:下载界面Activity
 */
public class DownloadActivity extends BaseActivity {

    private Context mContext;
    private String mUrl;
    private String mTitle;
    private String mText;

    //view
    private TextView mTvTitle;
    private TextView messageView;
    private Button mBtnDownload;
    private Button mBtnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras; with none, bundle is null and the first
        // getString throws.
        Bundle bundle = this.getIntent().getExtras();
        mContext = this;
        mUrl = bundle.getString("url");
        mTitle = bundle.getString("title");
        mText = bundle.getString("text");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void findViews() {
        setContentView(R.layout.down_dialog);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        messageView = (TextView) findViewById(R.id.tvDownLoad);
        mBtnDownload = (Button) findViewById(R.id.btnDownload);
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
    }

    @Override
    protected void refresh() {
        // Shows the strings taken from the intent; a missing extra leaves its view empty.
        mTvTitle.setText(mTitle);
        messageView.setText(mText);
    }

    @Override
    protected void addListeners() {
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadActivity.this.finish();
            }
        });

        mBtnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CheckNetwork.isAllNetworkAvailable(mContext)) {
                    ToastView.getInstance().show(mContext, mContext.getString(R.string.please_connect_network),
                            Toast.LENGTH_LONG);
                    // Returns before starting anything, so the screen stays open and Download can
                    // be tapped again after connecting.
                    Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                    DownloadActivity.this.startActivity(intent);
                    return;
                }
                // The thread gets no handler, so this screen receives no result and closes at
                // once.
                new DownloadThread(mContext, mUrl, null, mTitle).start();
                DownloadActivity.this.finish();
            }
        });
    }
}
