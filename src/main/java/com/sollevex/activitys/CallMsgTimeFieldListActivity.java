package com.sollevex.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sollevex.callmessage.CallMsgSelectTimeActivity;
import com.sollevex.common.dao.imp.TimeFieldNoteDao;
import com.sollevex.common.dao.interf.ITimeFieldNoteDao;
import com.sollevex.common.domain.TimeFieldNote;
import com.sollevex.R;

public class CallMsgTimeFieldListActivity extends BaseActivity {

    private LinearLayout headerLayout;		//标题
    private ListView listView;				//列表
	ITimeFieldNoteDao timeFieldRepository;

	// 打开时段编辑界面，传入已有时段时为编辑
	static void openTimeFieldEditor(CallMsgTimeFieldListActivity activity, TimeFieldNote timeField) {
		Intent intent = new Intent(activity, CallMsgSelectTimeActivity.class);
		// A null time field opens the editor empty, for a new entry.
		if (timeField != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("TIME_FIELD", timeField);
			intent.putExtras(bundle);
		}
		// 65534 is also checked in onActivityResult; change both together.
		activity.startActivityForResult(intent, 65534);
	}
    
	@Override
	protected final void findViews() {
		setContentView(R.layout.call_msg_time);
		headerLayout = (LinearLayout) findViewById(R.id.call_msg_back_chooser);
		listView = (ListView) findViewById(R.id.call_msg_time_list);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void refresh() {
		// The repository is created here, so onActivityResult relies on refresh having run
		// first. The list is rebuilt from storage on every refresh.
		timeFieldRepository = new TimeFieldNoteDao(this);
		TimeFieldAdapter adapter = new TimeFieldAdapter(this, timeFieldRepository.selectAll(), this);
		listView.setAdapter(adapter);
	}

	@Override
	protected final void addListeners() {
		   headerLayout.setOnClickListener(new TimeFieldAddClickListener(this));
		   listView.setOnItemClickListener(new TimeFieldItemClickListener(this));
		   listView.setOnItemLongClickListener(new TimeFieldItemLongClickListener(this));
	}

	@Override
	protected final void initViews() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No intent, no extras or no TIME_FIELD, as after a cancel, means nothing is saved.
		if(data == null) return;
		if(requestCode == 65534){
			Bundle bundle = data.getExtras();
			if(bundle == null) return;
			TimeFieldNote callMsgTimeField = (TimeFieldNote) bundle.get("TIME_FIELD");
			if(callMsgTimeField == null) return ;
			// Id 0 marks a new time field to add; any other value updates an existing one.
			if(callMsgTimeField.getId() == 0){
				timeFieldRepository.add(callMsgTimeField);
			}else{
				timeFieldRepository.update(callMsgTimeField);
			}
			refresh();
		}
	}
	
}
