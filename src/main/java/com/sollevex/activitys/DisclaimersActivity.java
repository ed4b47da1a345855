package com.sollevex.activitys;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sollevex.main.R;
import com.sollevex.main.Voice360;

import java.util.ArrayList;
import java.util.List;

public class DisclaimersActivity extends BaseActivity {

	private Button mCancel;
	private Button mConfirm;

    private String[] permissions = {Manifest.permission.RECORD_AUDIO, 
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, 
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS};
    private List<String> mPermissionList = new ArrayList<>();
    private final int mRequestCode = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.tip_disclaimers);
		mCancel = (Button)findViewById(R.id.btn_disclaimers_cancel);
		mConfirm = (Button)findViewById(R.id.btn_disclaimers_confirm);
	}

	@Override
	protected void initViews() {}

	@Override
	protected void addListeners() {
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		mConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is written only on confirm. Cancel closes without touching it, so it
				// keeps its previous value.
				setPrefrence("PKEY_BOOL_VOICE_FIRST_INSTALL", false);
				Intent intent = new Intent(DisclaimersActivity.this,Voice360.class);
				startActivity(intent);
				// Finishing removes this screen, so back from Voice360 does not return here.
				finish();
				
			}
		});

	}

	private void initPermission() {
		mPermissionList.clear();
	}

	@Override
	protected void refresh() {
	}
	
	
}
