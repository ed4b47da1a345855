/*
 * Lets the user title, annotate, play back and save a sound recording. The "type" extra picks the
 * mode: "0" builds a new Record from a just-recorded file, and "1" loads an existing one by id.
 * Saving adds or updates the record and then broadcasts RECORD_ACTIVITY_RECEIVER. A new record
 * also gets a mail note, and it starts the mail detection service if its environment is enabled in
 * preferences. The file path passes through Encryption calls at setup, after saving, before
 * mailing and on leaving.
 */
package com.sollevex.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.interf.IEmailSendNoteDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.domain.EmailSendNote;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.DefaultPreferenceUtil;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.mail.MailSenderDetectService;
import com.sollevex.main.R;
import com.sollevex.remind.Listener.PauseOnClickListener;
import com.sollevex.remind.Listener.PlayOnClickListener;
import com.sollevex.remind.Listener.RemindSeekBarListener;
import com.sollevex.remind.control.MediaControl;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordEditActivity extends BaseActivity {

	private String mType;
	private Record mRecord;
	private ImageButton mStore;
	private ImageButton mBtnBack;
	private EditText mTitle;
	private EditText mContent;
	private Button mPlay;
	private Button mStop;
	private SeekBar mSeekBar;
	private TextView mTvTitle;// 标题
	private String mTitleView;
	private PlayOnClickListener mPlayOnClickListener;
	private PreferenceUtil mPreferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mPreferenceUtil = new PreferenceUtil(this);
		Bundle bundle = this.getIntent().getExtras();
		mType = bundle.getString("type");
		mTitleView = bundle.getString("title");
		// mRecord and mType are set before super.onCreate, so anything the base class runs from
		// its own onCreate already has them.
		if (mType.equals("0")) {

			String filePath = bundle.getString("fileName");
			int recordTime = bundle.getInt("remindTime");
			mRecord = new Record();
			mRecord.setType(0);
			File file = new File(filePath);
			int fileLength = (int) file.length();
			mRecord.setFileLength(fileLength);
			mRecord.setRecordTime(recordTime);
			mRecord.setFilePath(filePath);
			// Matches eight digits in the parent folder, six in the file name, optional extra
			// digits, then the last four characters. For example, ".../11112222/3334445.wav" gives
			// "11112222", "333444", "5" and ".wav", so setTime becomes "11112222333444". A path
			// that does not match leaves setTime unset.
			String patternStr = ".*(\\d{8})/(\\d{6})(\\d+)?(.{4})";
			Pattern p = Pattern.compile(patternStr);
			Matcher m = p.matcher(filePath);

			if (m.matches()) {
				String year = m.group(1);
				String time = m.group(2);
				String setTime = year + time;
				mRecord.setSetTime(setTime);
			}
		} else if (mType.equals("1")) {

			int recordID = bundle.getInt("remindId");
			RecordDao recordDao = new RecordDao(this);

			mRecord = recordDao.selectById(recordID);
		}
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void findViews() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.itemrecorder);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mStore = (ImageButton) findViewById(R.id.edit_store_itemrecorder);
		mTitle = (EditText) findViewById(R.id.edit_titleID_itemrecorder);
		mContent = (EditText) findViewById(R.id.edit_contentID_itemrecorder);
		mSeekBar = (SeekBar) findViewById(R.id.seekBarId);
		mPlay = (Button) findViewById(R.id.btn_play_item);
		mStop = (Button) findViewById(R.id.btn_pause_item);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void refresh() {
		mTvTitle.setText(mTitleView);
		if (mType.equals("1")) {

			mTitle.setText(mRecord.getTitle());
			mContent.setText(mRecord.getContent());
		}
	}

	@Override
	protected void addListeners() {
		Encryption.encryptionData(mRecord.getFilePath());

		mBtnBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mStore.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A heard playback marks the record "0". Otherwise only a new recording is marked
				// "1", and an edited one keeps its stored flag.
				if (mPlayOnClickListener.isRecordHeard()) {
					mRecord.setIsRecordHeard("0");
				} else {
					if (mType.equals("0")) {
						mRecord.setIsRecordHeard("1");
					}
				}

				mRecord.setContent(mContent.getText().toString());

				if (mTitle.getText().toString().equals("")) {
					mRecord.setTitle(getString(R.string.noTitle));
				} else {
					mRecord.setTitle(mTitle.getText().toString());
				}
				storeDataBase();
				finish();
			}
		});
		mSeekBar.setMax(100);
		// Built after the seek bar's max is set to 100. It is shared with the seek bar listener
		// and with the save button, which asks it whether the recording was heard.
		mPlayOnClickListener = new PlayOnClickListener(mSeekBar, mRecord.getFilePath(), mPlay, mStop, null, mSeekBar.getMax(), this, mRecord.getType());
		mSeekBar.setOnSeekBarChangeListener(new RemindSeekBarListener(false, null, mPlay, mStop, null, mSeekBar.getMax(), mRecord.getFilePath(), mPlayOnClickListener, this));
		mPlay.setOnClickListener(mPlayOnClickListener);
		mStop.setOnClickListener(new PauseOnClickListener(mPlay, mStop));
	}

	private void storeDataBase() {
		IRecordDao recordDao = new RecordDao(this);
		// New records are added and then get the mail step; edited ones are only updated. The
		// broadcast is sent after either branch.
		if (mType.equals("0")) {
			recordDao.add(mRecord);
			try {
				// A failure here is only logged, so the mail step and the broadcast still run.
				Encryption.decryptionData(mRecord.getFilePath(), this);
			} catch (Exception e) {
				LogManager.printStackTrace(e);
			}

			sendEmail();
		} else if (mType.equals("1")) {
			recordDao.update(mRecord);
		}

		Intent intent = new Intent();
		intent.setAction("RECORD_ACTIVITY_RECEIVER");
		sendBroadcast(intent);
	}

	/**
	 * 发送邮件
	 */
	private void sendEmail() {
		EmailSendNote emailSendNote = new EmailSendNote();
		Record record = new Record();
		IEmailSendNoteDao send = new EmailSendNoteDao(this);
		IRecordDao recordDao = new RecordDao(this);
		// Re-reads the record by its file path to get the id stored by the add, which links the
		// mail note to it.
		record = recordDao.selectByFileName(mRecord.getFilePath());
		emailSendNote.setIsNeedSend("2");
		emailSendNote.setIsSend("2");
		emailSendNote.setfId(record.getId());
		send.add(emailSendNote);

		// The note is stored either way; the service starts only when checkEnv finds the record's
		// environment enabled.
		if (checkEnv()) {
			Encryption.encryptionData(mRecord.getFilePath());
			Intent detect = new Intent(RecordEditActivity.this, MailSenderDetectService.class);
			Bundle bundle = new Bundle();
			bundle.putString("fileName", mRecord.getFilePath());
			bundle.putInt("recordEnviroment", mRecord.getType());
			bundle.putInt("callType", 1);
			bundle.putBoolean("isSend", false);
			detect.putExtras(bundle);
			startService(detect);
		}

	}

	private boolean checkEnv() {
		// Codes are joined by "#@". Every "2" is stripped, and the cleaned list is written back to
		// both preference stores. For example, "0#@2#@1" becomes "0#@1" and splits to ["0","1"],
		// so a record of type 1 or 2 matches "1". A list holding only "2" ends up empty and
		// returns false.
		String enviroments = mPreferenceUtil.getString("PKEY_RECORD_MUTI_SELECT_LIST", "");

		if ("".equals(enviroments)) {
			return false;
		} else {
			if (enviroments.contains("2")) {
				enviroments = enviroments.replace("2#@", "");
				enviroments = enviroments.replace("#@2", "");
				enviroments = enviroments.replace("2", "");
				mPreferenceUtil.setPrefrence("PKEY_RECORD_MUTI_SELECT_LIST", enviroments);
				DefaultPreferenceUtil defaultPreferenceUtil = new DefaultPreferenceUtil(this);
				defaultPreferenceUtil.setPrefrence("PKEY_RECORD_MUTI_SELECT_LIST", enviroments);
			}
			String[] env = enviroments.split("#@");

			if ("".equals(env[0])) {
				return false;
			} else {
				for (int i = 0; i < env.length; i++) {
					if (env[i].equals(getEnviroment(mRecord.getType()))) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		MediaControl mc = MediaControl.getInstance();
		if (mc != null) {
			mc.stopMedia();
		}
		// Edited records pass their file path to deleteData on destroy. New ones do so only on the
		// back key, so saving a new recording skips the call.
		if (mRecord != null && !mType.equals("0")) {
			Encryption.deleteData(mRecord.getFilePath());
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mType.equals("0")) {
				Encryption.deleteData(mRecord.getFilePath());
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps the record type to its preference code: 0 to "0", 1 and 2 to "1", and 3 to "2". Any
	 * other type gives null, which matches no entry.
	 */
	private String getEnviroment(int mainBodyEnvironment) {
		switch (mainBodyEnvironment) {

		case 0:
			return "0";
		case 1:
		case 2:
			return "1";
		case 3:
			return "2";

		}

		return null;

	}
}
