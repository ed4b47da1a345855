/*
 * Shows one saved call recording, plays it, and offers actions on it such as calling, texting,
 * sharing, emailing, blacklisting, switching the audio route or deleting. onCreate loads the
 * Record by the "recordId" extra. initViews fills in the contact name, number, direction, time,
 * duration and location. addListeners wires play, pause and seek controls around the record's file
 * path and builds the popup menu. On leaving, the back handlers may return the list position with
 * result code 24578 if the recording was heard. onDestroy stops playback, marks the record as
 * heard in the database and passes the file path to Encryption.deleteData.
 */
package com.sollevex.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollevex.common.dao.imp.BlacklistDao;
import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RecordLocationDao;
import com.sollevex.common.dao.interf.IBlacklistDao;
import com.sollevex.common.dao.interf.IEmailSendNoteDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.domain.Blacklist;
import com.sollevex.common.domain.EmailSendNote;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.RecordLocation;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.SystemUtil;
import com.sollevex.contacts.GetNameList;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.mail.MailSenderDetectService;
import com.sollevex.main.R;
import com.sollevex.player.ExtMediaPlayer;
import com.sollevex.remind.Listener.PauseOnClickListener;
import com.sollevex.remind.Listener.PlayOnClickListener;
import com.sollevex.remind.Listener.RemindSeekBarListener;
import com.sollevex.remind.control.MediaControl;
import com.sollevex.view.ListPopupWindowManager;

import java.io.File;

/**
 * 通话记录查看界面
 * 
 */

public class TalkRecordLookActivity extends BaseActivity {

	/**
	 * The view fields are all filled by findViews and read by initViews, refresh and the
	 * listeners.
	 */
	private ImageButton mBtnBack;
	private ImageButton mBtnLookList;
	private Button mBtnPlay;
	private Button mBtnPause;
	private ImageView mIvEarpiece;
	private LinearLayout mLlRecordLocation;
	private TextView mTvName;
	private TextView mTvPhoneNumber;
	private TextView mTvStyle;
	private TextView mTvTime;
	private TextView mTvLength;
	private TextView mTvProgress;

	private TextView mTvLocation;
	private TextView mTvRecordTime;
	private View mVRecordLocation;

	private SeekBar mSbTalkRecord;
	/**
	 * Null when no row matches "recordId"; initViews and addListeners both finish the activity in
	 * that case.
	 */
	private Record mRecord;
	private PreferenceUtil preferenceUtil;
	/**
	 * List position from the caller, or -1 when the extra is absent; -1 makes Back open
	 * TalkRecordActivity instead of returning a result.
	 */
	private int mPosition;

	/**
	 * Shared by the play button and the seek bar listener; its isRecordHeard() decides the result
	 * code on Back and the database update in onDestroy.
	 */
	private PlayOnClickListener mPlayOnClickListener;
	/**
	 * Message code 8193 opens BuyLimitDialog; the handler goes to RemindSeekBarListener and
	 * ListPopupWindowManager so they can raise that dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 8193) {
				new BuyLimitDialog(TalkRecordLookActivity.this, R.style.CustomDialog).show();
			}
		}
	};

	/**
	 * The record, position and preference helper are set before super.onCreate, so they already
	 * hold values when the superclass's onCreate work runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		Bundle bundle = getIntent().getExtras();
		IRecordDao recordDao = new RecordDao(this);
		mPosition = bundle.getInt("position", -1);
		// A missing "recordId" extra reads as 0.
		mRecord = recordDao.selectById(bundle.getInt("recordId"));
		preferenceUtil = new PreferenceUtil(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.talk_record_look_view);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnLookList = (ImageButton) findViewById(R.id.btnLookList);
		mTvName = (TextView) findViewById(R.id.tvName);
		mTvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		mTvStyle = (TextView) findViewById(R.id.tvStyle);
		mTvTime = (TextView) findViewById(R.id.tvTime);
		mTvLength = (TextView) findViewById(R.id.tvLength);

		mTvLocation = (TextView) findViewById(R.id.tvLocation);
		mTvProgress = (TextView) findViewById(R.id.tvProgress);
		mTvRecordTime = (TextView) findViewById(R.id.tvRecordTime);
		mBtnPlay = (Button) findViewById(R.id.btnPlay);
		mBtnPause = (Button) findViewById(R.id.btnPause);
		mSbTalkRecord = (SeekBar) findViewById(R.id.sbTalkRecord);

		mIvEarpiece = (ImageView) findViewById(R.id.ivEarpiece);
		mLlRecordLocation = (LinearLayout) findViewById(R.id.llRecordLocation);
		mVRecordLocation = findViewById(R.id.vRecordLocation);
	}

	@Override
	protected void refresh() {

		// Preference value 0 is the normal route, with the earpiece icon hidden; any other value
		// shows the icon and uses the in-call route.
		if (preferenceUtil.getInt("PKEY_INT_EARPICEC_MODE", 0) == 0) {

			mIvEarpiece.setVisibility(View.GONE);
			switchingModesNormal();
		} else {

			mIvEarpiece.setVisibility(View.VISIBLE);
			switchingModesInCall();
		}
	}

	@Override
	protected void addListeners() {
		// Leaves without wiring anything when there is no record or no usable file path, including
		// the literal text "null" stored as a path.
		if (mRecord == null || mRecord.getFilePath() == null || mRecord.getFilePath().equals("null")) {
			finish();
			return;
		}
		Encryption.encryptionData(mRecord.getFilePath());

		// 100 is the seek bar scale, and the same maximum is passed to both listeners so their
		// progress math agrees with the bar.
		mSbTalkRecord.setMax(100);
		mPlayOnClickListener = new PlayOnClickListener(mSbTalkRecord, mRecord.getFilePath(), mBtnPlay, mBtnPause, mTvProgress, mSbTalkRecord.getMax(), this, mRecord.getType());
		// The first argument is true when SystemUtil.isRecordLimits returns false, and the shared
		// handler lets this listener post the 8193 message.
		mSbTalkRecord.setOnSeekBarChangeListener(new RemindSeekBarListener(!SystemUtil.isRecordLimits(this), mHandler, mBtnPlay, mBtnPause, mTvProgress, mSbTalkRecord.getMax(), mRecord.getFilePath(), mPlayOnClickListener, this));
	
		mBtnPlay.setOnClickListener(mPlayOnClickListener);
		
		mBtnPause.setOnClickListener(new PauseOnClickListener(mBtnPlay, mBtnPause));
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without a caller position there is no list to update, so the record list is
				// reopened with FLAG_ACTIVITY_CLEAR_TOP, which reuses an existing instance in the
				// task and closes what sits above it.
				if (mPosition == -1) {
					Intent intent = new Intent(TalkRecordLookActivity.this, TalkRecordActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					// The result is set only after the recording was heard, so the caller can
					// refresh that one row.
					if (mPlayOnClickListener.isRecordHeard()) {
						Intent intent = new Intent();
						intent.putExtra("position", mPosition);
						setResult(24578, intent);
					}

				}
				finish();
			}
		});

		mBtnLookList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String blackMessage = getString(R.string.new_add_contact);
				int top = R.drawable.popup_window_setblacklist;
				final IBlacklistDao blackListDao = new BlacklistDao(TalkRecordLookActivity.this);
				// Blacklist lookups use the formatted number, matching how entries are added in
				// the blacklist menu case.
				final Blacklist blackList = blackListDao.selectByPhoneNumber(GetNameList.formatNumber(mRecord.getPhoneNumber()));
				// An existing entry switches the menu item to its cancel text and icon, and the
				// same captured blackList decides whether that case deletes or adds.
				if (blackList != null) {
					blackMessage = getString(R.string.new_cancel_contact);
					top = R.drawable.popup_window_canel_blacklist;
				}
				String earpiece = null;
				// The mode is read once when the menu opens; the toggle case writes the opposite
				// value from this snapshot. With any value besides 0 or 1, earpiece stays null and
				// the toggle case changes nothing.
				final int mode = preferenceUtil.getInt("PKEY_INT_EARPICEC_MODE", 0);
				int type = R.drawable.btn_loudspeaker;
				if (mode == 0) {
					earpiece = getString(R.string.earpicec_pop_up);
					type = R.drawable.btn_earpicecmode;
				} else if (mode == 1) {
					earpiece = getString(R.string.loudspeaker_pop_up);
				}
				Display display = getWindowManager().getDefaultDisplay();
				// Multiplying before dividing by 110 gives about 49% of the screen width; for a
				// width of 1080, 1080 * 54 = 58320 and 58320 / 110 = 530 pixels.
				int width = display.getWidth() * 54;
				// Numbers that format to 7 or 8 characters get the shorter menu without the SMS
				// item, so every later index shifts down by one.
				if (GetNameList.formatNumber(mRecord.getPhoneNumber()).length() != 7 && GetNameList.formatNumber(mRecord.getPhoneNumber()).length() != 8) {
					final ListPopupWindowManager popupWindowUtil = new ListPopupWindowManager(TalkRecordLookActivity.this, width / 110, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] {
							R.drawable.popup_window_phone,
							R.drawable.popup_window_message,
							R.drawable.popup_window_wx_share, 
							R.drawable.popup_window_email,
							top, type,R.drawable.popup_window_delete 
					}, new String[] { 
							TalkRecordLookActivity.this.getString(R.string.call_msg_activity_popup_list_call),
							TalkRecordLookActivity.this.getString(R.string.call_msg_activity_popup_list_send_msg),
							TalkRecordLookActivity.this.getString(R.string.record_wx_popwindow), 
							TalkRecordLookActivity.this.getString(R.string.call_msg_activity_popup_list_send_email),
							blackMessage, earpiece,
							TalkRecordLookActivity.this.getString(R.string.call_msg_activity_popup_list_delete) 
					} ,mHandler);
					popupWindowUtil.addListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							MediaControl mediaControl = MediaControl.getInstance();
							// Index 3 is email in this menu; it leaves playback running, while
							// every other choice stops it first.
							if (position != 3) {
								if (mediaControl != null) {
									mediaControl.stopMedia();
								}
							}
							final String phoneNumber = mRecord.getPhoneNumber();
							Intent intent;
							switch (position) {
							case 0:
								// “拨打号码”按钮
								intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
								startActivity(intent);
								break;

							case 1:
								// “发送短消息”按钮
								Uri uri = Uri.parse("smsto:" + phoneNumber);
								intent = new Intent(Intent.ACTION_SENDTO, uri);
								startActivity(intent);
								break;

							case 2:
								// “微信分享” 
								share();
								break;

							case 3:
								// “发送邮件”
								Encryption.encryptionData(mRecord.getFilePath());
								EmailSendNote note = new EmailSendNote();
								IEmailSendNoteDao emailSendNoteDao = new EmailSendNoteDao(TalkRecordLookActivity.this);
								// The note links to the record by id through setfId; the service
								// receives the file path, the record type as "recordEnviroment",
								// and isSend set to true.
								note.setIsNeedSend("2");
								note.setIsSend("2");
								note.setfId(mRecord.getId());
								emailSendNoteDao.add(note);
								Intent it = new Intent(TalkRecordLookActivity.this, MailSenderDetectService.class);
								Bundle bundle = new Bundle();
								bundle.putString("fileName", mRecord.getFilePath());
								bundle.putInt("recordEnviroment", mRecord.getType());
								bundle.putInt("callType", 0);
								bundle.putBoolean("isSend", true);
								it.putExtras(bundle);
								startService(it);
								break;

							case 4:
								// “设置黑名单”按钮
								if (blackList != null) {
									blackListDao.delete(blackList.getId());
								} else {
									Blacklist bl = new Blacklist();
									bl.setPhoneNumber(GetNameList.formatNumber(mRecord.getPhoneNumber()));
									bl.setType(0);
									// New entries store the formatted number with type 0.
									blackListDao.add(bl);
								}
								break;

							// Flips the stored mode between 0 and 1, updates the earpiece icon to
							// match, then calls switchingModes.
							case 5:
								if (mode == 0) {
									preferenceUtil.setPrefrence("PKEY_INT_EARPICEC_MODE", 1);
									mIvEarpiece.setVisibility(View.VISIBLE);
								} else if (mode == 1) {
									preferenceUtil.setPrefrence("PKEY_INT_EARPICEC_MODE", 0);
									mIvEarpiece.setVisibility(View.GONE);
								}
								switchingModes();
								break;

							case 6:
								// “删除”按钮
								IRecordDao recordDao = new RecordDao(TalkRecordLookActivity.this);
								recordDao.delete(mRecord.getId());
								Encryption.deleteDecryptionData(mRecord.getFilePath());
								sendReceiver(mRecord);
								finish();
								break;
							}
							popupWindowUtil.dismiss();
						}
						
						private void share() {
							// Sharing stops here with the limit dialog when
							// SystemUtil.isRecordLimits returns false.
							if (!SystemUtil.isRecordLimits(TalkRecordLookActivity.this)) {
								new BuyLimitDialog(TalkRecordLookActivity.this, R.style.CustomDialog).show();
								return;
							}

							if (Build.VERSION.SDK_INT >= 18) {
								StrictMode.VmPolicy.Builder builder = new  StrictMode.VmPolicy.Builder();  
								StrictMode.setVmPolicy(builder.build());
								builder.detectFileUriExposure();   
							}
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							String sdfilePath = Encryption.encryptionShareData(TalkRecordLookActivity.this, mRecord.getFilePath());
							intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sdfilePath)));
							intent.setType("*/*");
							startActivity(Intent.createChooser(intent, getString(R.string.new_share)));
						}

					});
					popupWindowUtil.showAsDropDown(v);

				} else {
					final ListPopupWindowManager popupWindowUtil = new ListPopupWindowManager(TalkRecordLookActivity.this, width / 110, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] {
							R.drawable.popup_window_phone,
							R.drawable.popup_window_wx_share, 
							R.drawable.popup_window_email,
							top, type,R.drawable.popup_window_delete 
					}, new String[] { 
							TalkRecordLookActivity.this.getString(R.string.call_msg_activity_popup_list_call),
							TalkRecordLookActivity.this.getString(R.string.record_wx_popwindow), 
							TalkRecordLookActivity.this.getString(R.string.call_msg_activity_popup_list_send_email),
							blackMessage, earpiece,
							TalkRecordLookActivity.this.getString(R.string.call_msg_activity_popup_list_delete) 
					} ,mHandler);
					popupWindowUtil.addListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							MediaControl mediaControl = MediaControl.getInstance();
							// Index 2 is email in the shorter menu, so it is the one choice that
							// leaves playback running.
							if (position != 2) {
								if (mediaControl != null) {
									mediaControl.stopMedia();
								}
							}
							// Every case below has the same steps as the longer menu; only the
							// indices differ, with no SMS item.
							final String phoneNumber = mRecord.getPhoneNumber();
							Intent intent;
							switch (position) {
							case 0:
								// “拨打号码”按钮
								intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
								startActivity(intent);
								break;

							case 1:
								// “微信分享” 
								share();
								break;

							case 2:
								// “发送邮件”
								Encryption.encryptionData(mRecord.getFilePath());
								EmailSendNote note = new EmailSendNote();
								IEmailSendNoteDao emailSendNoteDao = new EmailSendNoteDao(TalkRecordLookActivity.this);
								note.setIsNeedSend("2");
								note.setIsSend("2");
								note.setfId(mRecord.getId());
								emailSendNoteDao.add(note);
								Intent it = new Intent(TalkRecordLookActivity.this, MailSenderDetectService.class);
								Bundle bundle = new Bundle();
								bundle.putString("fileName", mRecord.getFilePath());
								bundle.putInt("recordEnviroment", mRecord.getType());
								bundle.putInt("callType", 0);
								bundle.putBoolean("isSend", true);
								it.putExtras(bundle);
								startService(it);
								break;

							case 3:
								// “设置黑名单”按钮
								if (blackList != null) {
									blackListDao.delete(blackList.getId());
								} else {
									Blacklist bl = new Blacklist();
									bl.setPhoneNumber(GetNameList.formatNumber(mRecord.getPhoneNumber()));
									bl.setType(0);
									blackListDao.add(bl);
								}
								break;

							case 4:
								if (mode == 0) {
									preferenceUtil.setPrefrence("PKEY_INT_EARPICEC_MODE", 1);
									mIvEarpiece.setVisibility(View.VISIBLE);
								} else if (mode == 1) {
									preferenceUtil.setPrefrence("PKEY_INT_EARPICEC_MODE", 0);
									mIvEarpiece.setVisibility(View.GONE);
								}
								switchingModes();
								break;

							case 5:
								// “删除”按钮
								IRecordDao recordDao = new RecordDao(TalkRecordLookActivity.this);
								recordDao.delete(mRecord.getId());
								Encryption.deleteDecryptionData(mRecord.getFilePath());
								sendReceiver(mRecord);
								finish();
								break;
							}
							popupWindowUtil.dismiss();
						}

						private void share() {
							if (!SystemUtil.isRecordLimits(TalkRecordLookActivity.this)) {
								new BuyLimitDialog(TalkRecordLookActivity.this, R.style.CustomDialog).show();
								return;
							}

							if (Build.VERSION.SDK_INT >= 18) {
								StrictMode.VmPolicy.Builder builder = new  StrictMode.VmPolicy.Builder();  
								StrictMode.setVmPolicy(builder.build());
								builder.detectFileUriExposure();   
							}
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							String sdfilePath = Encryption.encryptionShareData(TalkRecordLookActivity.this, mRecord.getFilePath());
							intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sdfilePath)));
							intent.setType("*/*");
							startActivity(Intent.createChooser(intent, getString(R.string.new_share)));
						}

					});
					popupWindowUtil.showAsDropDown(v);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Playback stops and restorationModes runs before the superclass pause logic.
		ExtMediaPlayer.stopAll();
		restorationModes();
		super.onPause();
	}

	protected void onDestroy() {
		MediaControl mediaControl = MediaControl.getInstance();
		if (mediaControl != null) {
			mediaControl.stopMedia();
		}
		if (mRecord != null) {
			// The heard flag is written back only when playback happened and the stored value is
			// "1", so it changes to "0" at most once per visit.
			if (mPlayOnClickListener != null && mPlayOnClickListener.isRecordHeard()) {
				if (mRecord.getIsRecordHeard().equals("1")) {
					mRecord.setIsRecordHeard("0");
					IRecordDao recordDao = new RecordDao(this);
					recordDao.update(mRecord);
				}
			}
			// This runs for any non-null record, whether or not it was played.
			Encryption.deleteData(mRecord.getFilePath());
		}
		super.onDestroy();

	};

	@Override
	protected void initViews() {
		if (mRecord == null) {
			finish();
			return;
		}
		String phoneNumber = mRecord.getPhoneNumber();
		String name;
		// A known number is shown as is, and the contact name falls back to that number when
		// GetNameList has no match.
		if (phoneNumber != null) {
			mTvPhoneNumber.setText(phoneNumber);
			name = GetNameList.getName(phoneNumber);
			if (name == null) {
				name = phoneNumber;
			}
			mTvName.setText(name);
		} else {
			// With no number stored, the record's name is treated as a contact and its number is
			// looked up. A missing result, or one containing a comma (more than one number), falls
			// back to the name itself.
			name = mRecord.getName();
			String number = GetNameList.getNumber(name);
			if (number == null) {
				number = name;
			}
			if(number.indexOf(",")!=-1){
				number = name;
			}
			String locationName = GetNameList.getName(number);
			if (locationName != null) {
				name = locationName;
			}
			mTvPhoneNumber.setText(number);
			mTvName.setText(name);
			// The resolved number is written back into mRecord, so dial, SMS and blacklist actions
			// use it later.
			mRecord.setPhoneNumber(number);
		}

		int type = mRecord.getType();
		// Type 1 is shown as outgoing and 2 as incoming; any other value gets the fixed text and
		// the unknown icon.
		if (type == 1) {
			mTvStyle.setText(getString(R.string.to));
			mTvStyle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.call_flag_out, 0); // 设置右图标
		} else if (type == 2) {
			mTvStyle.setText(getString(R.string.from));
			mTvStyle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.call_flag_in, 0); // 设置右图标
		} else {
			mTvStyle.setText("未知");
			mTvStyle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.call_flag_unknow, 0); // 设置右图标
		}

		// setTime needs at least 12 characters, read as four year digits, then two each for month,
		// day, hour and minute; a shorter value throws StringIndexOutOfBoundsException.
		String setTime = mRecord.getSetTime();
		String year = setTime.substring(0, 4);
		String month = setTime.substring(4, 6);
		String day = setTime.substring(6, 8);
		String hour = setTime.substring(8, 10);
		String minute = setTime.substring(10, 12);
		mTvTime.setText(year + getString(R.string.one_DisplayCalendar) + month + getString(R.string.two_DisplayCalendar) + day + getString(R.string.call_message_sun) + " " + hour + ":" + minute);

		// recordTime is in seconds and is split into hours, minutes and seconds, each padded to
		// two digits. For 3725, minutes = 62 and seconds = 5, then hours = 1 and minutes = 2,
		// giving "01:02:05". The variables min, sec and rec hold the hour, minute and second
		// parts.
		int recordTime = mRecord.getRecordTime();
		int minutes = recordTime / 60;
		int seconds = recordTime % 60;
		int hours = minutes / 60;
		minutes = minutes % 60;

		String min;
		if (hours < 10) {
			min = "0" + hours;
		} else {
			min = "" + hours;
		}
		String sec;
		if (minutes < 10) {
			sec = "0" + minutes;
		} else {
			sec = "" + minutes;
		}
		String rec;
		if (seconds < 10) {
			rec = "0" + seconds;
		} else {
			rec = "" + seconds;
		}
		mTvLength.setText(min + ":" + sec + ":" + rec);

		// The completion icon appears only when the record's completed flag is "0" and the
		// "activition" value is false.
		if ("0".equals(mRecord.getIsRecordCompleted()) && !getBoolean("activition", false)) {
			mTvLength.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.record_complete_yes, 0);
		}

		RecordLocationDao recordLocationDao = new RecordLocationDao(this);
		// Location rows are matched by the record's setTime string, not by record id; with no
		// match, both the row and its separator are hidden.
		RecordLocation recordLocation = recordLocationDao.selectByRecordTime(mRecord.getSetTime());
		if (recordLocation != null) {
			mLlRecordLocation.setVisibility(View.VISIBLE);
			mVRecordLocation.setVisibility(View.VISIBLE);
			mTvLocation.setText(recordLocation.getLocation());
		} else {
			mLlRecordLocation.setVisibility(View.GONE);
			mVRecordLocation.setVisibility(View.GONE);
		}
		// The record-time label starts with the full duration, the same text as mTvLength.
		mTvRecordTime.setText(min + ":" + sec + ":" + rec);// 默认显示

	}

	/**
	 * Broadcasts the deleted record, serialized under "record", with the action
	 * "TALK_RECORD_ADAPTERRE_RECEIVER".
	 */
	private void sendReceiver(Record record) {
		Intent mIntent = new Intent();
		mIntent.setAction("TALK_RECORD_ADAPTERRE_RECEIVER");
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("record", record);
		mIntent.putExtras(mBundle);
		sendBroadcast(mIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the hardware Back key the same result handling as the on-screen back button when a
		// caller position exists, then lets the default handling finish the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mPosition != -1) {
			if (mPlayOnClickListener.isRecordHeard()) {
				Intent intent = new Intent();
				intent.putExtra("position", mPosition);
				setResult(24578, intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
