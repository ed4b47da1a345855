package com.sollevex.activitys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevex.common.util.SystemUtil;
import com.sollevex.main.R;

public class AboutActivity extends BaseActivity {

	private ImageButton mBtnBack;
	private Button mBtnCallPhone;
	private TextView mTvVersionCode;
	private String mPhone = "example_wx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		// BaseActivity.onCreate calls findViews before initViews, addListeners and the first
		// refresh, so the layout must be set here before any view lookup.
		setContentView(R.layout.about);
		mBtnCallPhone = (Button) findViewById(R.id.btnCallPhone);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTvVersionCode = (TextView) findViewById(R.id.tvVersionCode);
	}

	@Override
	protected void getConfigParams() {
		super.getConfigParams();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void refresh() {

		// Runs on every resume. With no value the button is disabled, so its copy listener cannot
		// fire.
		if (mPhone == null || "".equals(mPhone)) {
			mBtnCallPhone.setEnabled(false);
			mBtnCallPhone.setText(getString(R.string.please_connect_network));
		} else {
			mBtnCallPhone.setText(getString(R.string.voice360_about_head)
					+ mPhone + "\n"
					+ getString(R.string.voice360_about_content));
		}
		
		// A null version leaves whatever text the layout gives this label.
		String version = SystemUtil.getAppVersionName(this);
        if (version != null) {
            mTvVersionCode.setText(version);
        }
	}

	@Override
	protected void addListeners() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnCallPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Copies mPhone as plain text; "WEIXIN" is only the clip's label, not its content.
				cmb.setPrimaryClip(ClipData.newPlainText("WEIXIN", mPhone));
				Toast.makeText(AboutActivity.this, "复制微信号成功", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

}
