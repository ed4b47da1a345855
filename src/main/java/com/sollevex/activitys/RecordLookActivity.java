/*
 * Shows one saved voice record with its title, content, creation time, length, any pending
 * reminder and any stored location. It also provides playback controls and a drop-down menu to
 * share, email, edit, set or cancel a reminder, switch between earpiece and loudspeaker, or delete
 * the record. The record arrives as the serializable "recordItem" extra together with its list
 * "position". mRecord is replaced whenever a RECORD_ACTIVITY_RECEIVER broadcast arrives, and
 * refresh() redraws the views from it and from the reminder and location DAOs. Leaving through
 * back reports a newly heard record to the caller, and onDestroy clears its unheard flag and calls
 * Encryption.deleteData on its file.
 */
package com.sollevex.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollevex.common.dao.imp.EmailSendNoteDao;
import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RecordLocationDao;
import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.dao.interf.IEmailSendNoteDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.dao.interf.IRemindDao;
import com.sollevex.common.domain.EmailSendNote;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.RecordLocation;
import com.sollevex.common.domain.Reminder;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.SystemUtil;
import com.sollevex.dialog.BuyLimitDialog;
import com.sollevex.mail.MailSenderDetectService;
import com.sollevex.main.R;
import com.sollevex.player.ExtMediaPlayer;
import com.sollevex.remind.Listener.PauseOnClickListener;
import com.sollevex.remind.Listener.PlayOnClickListener;
import com.sollevex.remind.Listener.RemindSeekBarListener;
import com.sollevex.remind.control.MediaControl;
import com.sollevex.remind.control.SetRemindAlarm;
import com.sollevex.view.ListPopupWindowManager;
import com.sollevex.view.calendar.TimeUtil;

import java.io.File;

public class RecordLookActivity extends BaseActivity
{
	private TextView mTvProgress;
	private TextView mTvRecordContentp;
	private TextView mTvRecordTitle;
	private TextView mTvRecordLength;
	private TextView mTvRecordTotalTime;
	private TextView mTvRecordSet;
	private ImageView mBtnBack;
	private ImageView mBtnLookList;
	private ImageView mIvEarpiece;
	private Button mBtnPlay;
	private Button mBtnPause;
	private TextView mTvRecordTime;
	private SeekBar mSbRecordProgress;
	private View mVRecordProperty;
	private View mVRecordSet;
	private LinearLayout mLlRecordProperty;
	private LinearLayout mLlRecordSet;
	
	private LinearLayout mLlRecordLocation;
	private View mVRecordLocation;
	private TextView mTvLocation;
	
	
	private Record mRecord;
	private PreferenceUtil mPreferenceUtil;
	private ListPopupWindowManager mPopupManager;
	
	private BroadcastReceiver mReceiver;
	private IntentFilter mIntentFilterEdit;
	private PlayOnClickListener mPlayOnClickListener;
	/**
	 * Position of this record in the calling list, or -1 when the extra is absent; it is only
	 * passed back in the result intent.
	 */
	private int mPosition;
	
	/**
	 * Shared with the seek bar listener and the popup menu manager; a message whose what is 8193
	 * opens a BuyLimitDialog, and any other code is ignored.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 8193:
					new BuyLimitDialog(RecordLookActivity.this, R.style.CustomDialog).show();
					break;
				
			}
		}
		
	};	
	
	@Override
	protected void initViews()
	{
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Both extras are read before super.onCreate, and getExtras() must be non-null, so this
		// screen cannot be started without a bundle.
		mRecord = (Record) this.getIntent().getExtras().getSerializable(
				"recordItem");
		mPosition = this.getIntent().getExtras().getInt("position", -1);
		mPreferenceUtil = new PreferenceUtil(this);

		// Reloads the record by its current id and redraws the screen. It is registered here and
		// unregistered in onDestroy, so the two calls must stay paired.
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getAction().equals("RECORD_ACTIVITY_RECEIVER"))
				{
					IRecordDao recordDao = new RecordDao(RecordLookActivity.this);
					mRecord = recordDao.selectById(mRecord.getId());
					
					refresh();
				}
			}
		};
		mIntentFilterEdit = new IntentFilter();
		mIntentFilterEdit.addAction("RECORD_ACTIVITY_RECEIVER");
		registerReceiver(mReceiver, mIntentFilterEdit);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// Playback is stopped and restorationModes runs before the activity is paused, so audio
		// does not keep playing behind another screen.
		ExtMediaPlayer.stopAll();
		restorationModes();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		MediaControl mc = MediaControl.getInstance(); 
		if(mc!=null)
			mc.stopMedia();
		
		if (mRecord != null)
		{
			// The unheard flag "1" is cleared and written back only when the play listener reports
			// the record was heard; a record already at "0" is not written again.
			if (mPlayOnClickListener.isRecordHeard())
			{
				if (mRecord.getIsRecordHeard().equals("1"))
				{
					mRecord.setIsRecordHeard("0");
					IRecordDao recordDao = new RecordDao(this);
					recordDao.update(mRecord);
				}
			}
			// Encryption.deleteData is applied to the record's file whether or not it was played.
			Encryption.deleteData(mRecord.getFilePath());
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void findViews()
	{
		// 防止屏幕休眠
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,

		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.record_look_view);

		mBtnBack = (ImageView) findViewById(R.id.btnBack);
		mBtnLookList = (ImageView) findViewById(R.id.btnLookList);
		mTvRecordTitle = (TextView) findViewById(R.id.tvRecordTitle);
		mTvRecordContentp = (TextView) findViewById(R.id.tvRecordContent);
		mTvRecordTime = (TextView) findViewById(R.id.tvRecordTime);

		mTvRecordLength = (TextView) findViewById(R.id.tvRecordLength);

		mLlRecordProperty = (LinearLayout) findViewById(R.id.llRecordProperty);
		mLlRecordSet = (LinearLayout) findViewById(R.id.llRecordSet);
		mTvRecordTotalTime = (TextView) findViewById(R.id.tvRecordTotalTime);
		mBtnPlay = (Button) findViewById(R.id.btnPlay);
		mBtnPause = (Button) findViewById(R.id.btnPause);

		mSbRecordProgress = (SeekBar) findViewById(R.id.sbRecordProgress);
		mTvProgress = (TextView) findViewById(R.id.tvProgress);
		mVRecordProperty = findViewById(R.id.vRecordProperty);
		mVRecordSet = findViewById(R.id.vRecordSet);
		mIvEarpiece = (ImageView) findViewById(R.id.ivEarpiece);
		mTvRecordSet = (TextView) findViewById(R.id.tvRecordSet);
		
		mTvLocation=(TextView) findViewById(R.id.tvLocation);
		mLlRecordLocation=(LinearLayout) findViewById(R.id.llRecordLocation);
		mVRecordLocation=( View)findViewById(R.id.vRecordLocation);
		
	}

	@Override
	protected void refresh()
	{
		// A null or empty title and a null or empty content both fall back to the same
		// R.string.new_no text.
		if (mRecord.getTitle() != null && !mRecord.getTitle().equals(""))
		{
			mTvRecordTitle.setText(mRecord.getTitle());
		} else
		{
			mTvRecordTitle.setText(getString(R.string.new_no));
		}

		if (mRecord.getContent() != null && !mRecord.getContent().equals(""))
		{
			mTvRecordContentp.setText(mRecord.getContent());
		} else
		{
			mTvRecordContentp.setText(getString(R.string.new_no));
		}

		// The set time is read positionally as yyyyMMddHHmm: characters 0-4 are the year, 4-6 the
		// month, 6-8 the day, 8-10 the hour and 10-12 the minute. A string shorter than twelve
		// characters throws StringIndexOutOfBoundsException.
		String setTime = mRecord.getSetTime();
		String setYear = setTime.substring(0, 4);
		String setMouth = setTime.substring(4, 6);
		String setDay = setTime.substring(6, 8);

		String setHour = setTime.substring(8, 10);
		String setMinute = setTime.substring(10, 12);

		mTvRecordTime.setText(setYear + getString(R.string.one_DisplayCalendar)
				+ setMouth + getString(R.string.two_DisplayCalendar) + setDay
				+ getString(R.string.call_message_sun) + " " + setHour + ":"
				+ setMinute);

		// The record time is treated as seconds. For example, 3725 gives upSecond 62 and setSecond
		// 5, then hour 1 and minute 2, shown as 01:02:05. Each field is zero-padded below 10, and
		// 100 hours or more print in full.
		int nRecordTime = mRecord.getRecordTime();
		int setSecond, upSecond, setHour1, setMinute1;
		upSecond = nRecordTime / 60;
		setSecond = nRecordTime % 60;
		setHour1 = upSecond / 60;
		setMinute1 = upSecond % 60;

		String setTimeNew1 = "", setTimeNew2 = "", setTimeNew3 = "";
		if (setHour1 < 10)
		{
			setTimeNew1 = "0" + setHour1;
		} else
		{
			setTimeNew1 = setHour1 + "";
		}
		if (setMinute1 < 10)
		{
			setTimeNew2 = "0" + setMinute1;
		} else
		{
			setTimeNew2 = setMinute1 + "";
		}
		if (setSecond < 10)
		{
			setTimeNew3 = "0" + setSecond;
		} else
		{
			setTimeNew3 = setSecond + "";
		}
		mTvRecordLength.setText(setTimeNew1 + ":" + setTimeNew2 + ":"
				+ setTimeNew3);
		// The same string fills both the length label and the player's total-time label.
		mTvRecordTotalTime.setText(setTimeNew1 + ":" + setTimeNew2 + ":"
				+ setTimeNew3);

		IRemindDao remindDao = new RemindDao(this);
		// The reminder is matched by the record's file path, not by its id.
		Reminder reminder = remindDao.selectByFileName(mRecord.getFilePath());
		if (reminder != null)
		{
			String getTimeState = reminder.getState();
			// States other than "0" and "1" match no case and leave the reminder rows' visibility
			// as it was.
			switch (getTimeState)
			{
				case "0":
					// A pending reminder whose time has passed is handled like state "1". The
					// current day and time strings are concatenated and parsed as one long, then
					// compared numerically with the reminder's set time, so both must use the same
					// digit layout.
					long now = Long.parseLong(TimeUtil.createNowDay()
							+ TimeUtil.createNowTime());
					if (now >= Long.parseLong(reminder.getSetTime()))
					{
						getTimeState = "1";
					}
					
					// Only a pending reminder that has not expired shows the reminder rows, with
					// its time formatted the same way as the record time.
					if (getTimeState.equals("0"))
					{
						mLlRecordProperty.setVisibility(View.VISIBLE);
						mVRecordProperty.setVisibility(View.VISIBLE);

						mLlRecordSet.setVisibility(View.VISIBLE);
						mVRecordSet.setVisibility(View.VISIBLE);
						
						String getTime = reminder.getSetTime();
						String getMouth = getTime.substring(4, 6);
						String getDay = getTime.substring(6, 8);

						String getHour = getTime.substring(8, 10);
						String getMinute = getTime.substring(10, 12);
						String getYear = getTime.substring(0, 4);

						mTvRecordSet.setText( getYear
								+ getString(R.string.one_DisplayCalendar)
								+ getMouth
								+ getString(R.string.two_DisplayCalendar)
								+ getDay + getString(R.string.call_message_sun)
								+ " " + getHour + ":" + getMinute);
					} else
					{
						// 提醒时间已过
						mLlRecordProperty.setVisibility(View.GONE);
						mVRecordProperty.setVisibility(View.GONE);

						mLlRecordSet.setVisibility(View.GONE);
						mVRecordSet.setVisibility(View.GONE);
					}
					
					break;
				case "1":
					mLlRecordProperty.setVisibility(View.GONE);
					mVRecordProperty.setVisibility(View.GONE);

					mLlRecordSet.setVisibility(View.GONE);
					mVRecordSet.setVisibility(View.GONE);
					break;
			}
		} else
		{
			mVRecordProperty.setVisibility(View.GONE);
			mLlRecordProperty.setVisibility(View.GONE);
			mVRecordSet.setVisibility(View.GONE);
			mLlRecordSet.setVisibility(View.GONE);
		}
		
		
		// Mode 0 hides the earpiece icon and calls switchingModesNormal; any other stored value
		// shows the icon and calls switchingModesInCall.
		if (mPreferenceUtil.getInt("PKEY_INT_EARPICEC_MODE", 0) == 0)
		{
			mIvEarpiece.setVisibility(View.GONE);
			switchingModesNormal();		
		} else
		{
			mIvEarpiece.setVisibility(View.VISIBLE);
			switchingModesInCall();
		}
		
		RecordLocationDao dao=new RecordLocationDao(this);
		// The location row is looked up by the record's set time string and hidden when no entry
		// exists.
		RecordLocation recordLocation=dao.selectByRecordTime(mRecord.getSetTime());
		if(recordLocation!=null)
		{
			mLlRecordLocation.setVisibility(View.VISIBLE);
			mVRecordLocation.setVisibility(View.VISIBLE);
			mTvLocation.setText(recordLocation.getLocation());
		}else
		{
			mLlRecordLocation.setVisibility(View.GONE);
			mVRecordLocation.setVisibility(View.GONE);
		}
	}

	@Override
	protected void addListeners()
	{
		Encryption.encryptionData(mRecord.getFilePath());

		// The maximum is set to 100 before the listeners are built, because both receive getMax()
		// as their progress scale.
		mSbRecordProgress.setMax(100);
		mPlayOnClickListener = new PlayOnClickListener(mSbRecordProgress,
				mRecord.getFilePath(), mBtnPlay, mBtnPause, mTvProgress,
				mSbRecordProgress.getMax(), RecordLookActivity.this, mRecord.getType());

		// Receives the negated isRecordLimits result, mHandler and mPlayOnClickListener, along
		// with the same buttons, label and file path the play listener got.
		mSbRecordProgress.setOnSeekBarChangeListener(new RemindSeekBarListener(!SystemUtil
				.isRecordLimits(this), mHandler, mBtnPlay, mBtnPause, mTvProgress,
				mSbRecordProgress.getMax(), mRecord.getFilePath(),
				mPlayOnClickListener, this));
		// 播放
		mBtnPlay.setOnClickListener(mPlayOnClickListener);

		// 暂停
		mBtnPause.setOnClickListener(new PauseOnClickListener(mBtnPlay,
				mBtnPause));

		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The result is set only when the record was still flagged unheard ("1") and has
				// now been heard; otherwise the caller gets the default result.
				if (mRecord.getIsRecordHeard().equals("1"))
				{
					if (mPlayOnClickListener.isRecordHeard() == true)
					{
						Intent intent = new Intent();
						intent.putExtra("position", mPosition);
						RecordLookActivity.this.setResult(
								24577, intent);
					}

				}
				finish();
			}
		});

		mBtnLookList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Labels default to the set-reminder icon and text. They switch to cancel only for
				// a pending reminder whose time has not passed, using the same expiry test as
				// refresh().
				int setRemindIcon = R.drawable.popup_window_setremind;
				String setRemindString =getString(R.string.new_remind_set);
				IRemindDao remindDao = new RemindDao(RecordLookActivity.this);
				// The reminder is read once when the menu opens and captured as final, so the item
				// handler below acts on this snapshot rather than on later changes.
				final Reminder reminder = remindDao.selectByFileName(mRecord
						.getFilePath());
				if (reminder != null)
				{
					String getTimeState = reminder.getState();
					switch (getTimeState)
					{
						case "0":
							long now = Long.parseLong(TimeUtil.createNowDay()
									+ TimeUtil.createNowTime());

							if (now >= Long.parseLong(reminder.getSetTime()))
							{
								getTimeState = "1";
							}
							if (getTimeState.equals("0"))
							{
								setRemindIcon = R.drawable.popup_window_canel_remind;
								setRemindString = getString(R.string.new_remind_cancel);
							}
							break;
						case "1":
							setRemindIcon = R.drawable.popup_window_setremind;
							setRemindString = getString(R.string.new_remind_set);
							break;
						
					}
				}

				// The audio mode is also captured when the menu opens. Mode 0 offers the earpiece
				// item, mode 1 the loudspeaker item, and any other value leaves the label null
				// with the loudspeaker icon.
				final int earpicecMode = mPreferenceUtil.getInt(
						"PKEY_INT_EARPICEC_MODE", 0);
				String earpicecString = null;
				int earpicecIcon = R.drawable.btn_loudspeaker;
				if (earpicecMode == 0)
				{
					earpicecString = getString(R.string.earpicec_pop_up);
					earpicecIcon = R.drawable.btn_earpicecmode;
				} else if (earpicecMode == 1)
				{
					earpicecString = getString(R.string.loudspeaker_pop_up);
				}

				// Menu width is 54/110 of the display width in integer math; a 1080-pixel display
				// gives 58320 / 110 = 530.
				int width = getWindowManager().getDefaultDisplay().getWidth() * 54 / 110;
				int height = LinearLayout.LayoutParams.WRAP_CONTENT;
				// The icon and label arrays are parallel, and their order fixes the click
				// positions handled below: 0 share, 1 email, 2 edit, 3 reminder, 4 audio mode, 5
				// delete.
				mPopupManager = new ListPopupWindowManager(RecordLookActivity.this, width, height, new int[] {
						R.drawable.popup_window_wx_share,
						R.drawable.popup_window_email, R.drawable.popup_window_edit,
						setRemindIcon, earpicecIcon,
						R.drawable.popup_window_delete }, new String[] {
						getString(R.string.record_wx_popwindow),
						getString(R.string.call_msg_activity_popup_list_send_email),
						getString(R.string.call_msg_activity_popup_edit),
						setRemindString, earpicecString,
						getString(R.string.call_msg_activity_popup_list_delete) },mHandler);

				mPopupManager.addListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						switch (position)
						{
							case 0:
								share();
								break;
							case 1:
								sendEmail();
								break;
							case 2:
								edit();
								break;
							case 3:
								// With no reminder, a new one in state "0" for this file path is
								// opened in TimeSelectActivity; the local variable shadows the
								// captured null one.
								if (reminder == null)
								{
									Reminder reminder = new Reminder();
									reminder.setState("0");
									reminder.setFilePath(mRecord.getFilePath());
									Intent intent = new Intent(
											getApplicationContext(),
											TimeSelectActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("reminder", reminder);
									intent.putExtras(bundle);
									startActivity(intent);
								} else
								{
									String getTimeState = reminder.getState();
									switch (getTimeState)
									{
										case "0":
											long now = Long.parseLong(TimeUtil
													.createNowDay()
													+ TimeUtil.createNowTime());

											if (now >= Long.parseLong(reminder
													.getSetTime()))
											{
												getTimeState = "1";
											}
											// A pending reminder that has not expired is
											// cancelled. Its state becomes "1", it goes to
											// SetRemindAlarm.setReminAlarm, RECORD_SENDER_RECEIVER
											// is broadcast, and refresh() re-reads the reminder
											// and hides its rows.
											if (getTimeState.equals("0"))
											{
												reminder.setState("1");
												SetRemindAlarm setAlarm = new SetRemindAlarm(
														RecordLookActivity.this);
												setAlarm.setReminAlarm(reminder);

												Intent intent = new Intent();
												intent.setAction("RECORD_SENDER_RECEIVER");
												RecordLookActivity.this
														.sendBroadcast(intent);
												refresh();
											} else
												
											if (getTimeState.equals("1"))
											{
												// An expired pending reminder is reopened in
												// TimeSelectActivity so a new time can be chosen.
												Intent intent = new Intent(
														getApplicationContext(),
														TimeSelectActivity.class);
												Bundle bundle = new Bundle();
												bundle.putSerializable(
														"reminder", reminder);
												intent.putExtras(bundle);
												startActivity(intent);
											}
											
											break;
										case "1":
										// State "1" and any unknown state open the existing
										// reminder in TimeSelectActivity.
										default:
											Intent intent = new Intent(
													getApplicationContext(),
													TimeSelectActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("reminder",
													reminder);
											intent.putExtras(bundle);
											startActivity(intent);

											break;
								
									}
								}
								break;
							case 4:  //耳机扬声器模式
								// Flips the stored mode between 0 and 1 starting from the value
								// captured at menu open, updates the icon, then calls
								// switchingModes.
								if (earpicecMode == 0)
								{
									mPreferenceUtil.setPrefrence(
											"PKEY_INT_EARPICEC_MODE", 1);
									mIvEarpiece.setVisibility(View.VISIBLE);
								} else if (earpicecMode == 1)
								{
									mPreferenceUtil.setPrefrence(
											"PKEY_INT_EARPICEC_MODE", 0);
									mIvEarpiece.setVisibility(View.GONE);
								}
								switchingModes();
								break;
							case 5:
								delete();
								break;
						}
						// The menu is dismissed after every item, including delete, which has
						// already called finish().
						mPopupManager.dismiss();
					}
				});
				mPopupManager.showAsDropDown(v);
				
				// Any playback is stopped each time the menu is opened.
				ExtMediaPlayer.stopAll();   //停止所有媒体播放
			}
		});
	}

	private void share()
	{
		// When isRecordLimits returns false, a BuyLimitDialog is shown instead of sharing.
		if (!SystemUtil.isRecordLimits(this))
		{
			new BuyLimitDialog(this, R.style.CustomDialog).show();
		} else
		{
			// The file shared is the path returned by Encryption.encryptionShareData, offered as
			// audio/amr through a chooser.
			Intent sharei = new Intent(Intent.ACTION_SEND);
			sharei.putExtra(
					Intent.EXTRA_STREAM,
					Uri.fromFile(new File(Encryption.encryptionShareData(this,
							mRecord.getFilePath()))));
			sharei.setType("audio/amr");
			startActivity(Intent.createChooser(sharei,
					getString(R.string.app_share)));
		}
	}

	private void sendEmail()
	{
		// 先加密
		Encryption.encryptionData(mRecord.getFilePath());

		// A send note tied to the record id is stored before MailSenderDetectService starts with
		// the file path, the record type, callType 0 and isSend true.
		EmailSendNote emailSendNote = new EmailSendNote();
		IEmailSendNoteDao emailSendNoteDao = new EmailSendNoteDao(this);

		// 标记 需要发送 状态
		emailSendNote.setIsNeedSend("2");
		emailSendNote.setIsSend("2");
		emailSendNote.setfId(mRecord.getId());
		emailSendNoteDao.add(emailSendNote);

		Intent intent = new Intent(this, MailSenderDetectService.class);
		Bundle bundle = new Bundle();
		bundle.putString("fileName", mRecord.getFilePath());
		bundle.putInt("recordEnviroment", mRecord.getType());
		bundle.putInt("callType", 0);
		bundle.putBoolean("isSend", true);
		intent.putExtras(bundle);
		this.startService(intent);
	}

	private void edit()
	{
		// The editor receives type "1" and the record id under the "remindId" key.
		Intent intent = new Intent(this, RecordEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "1");
		bundle.putString("title", getString(R.string.main_voice_record));
		bundle.putInt("remindId", mRecord.getId());
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	private void delete()
	{
		// 删除数据库
		IRecordDao recordDao = new RecordDao(RecordLookActivity.this);
		// The database row is removed first, then any reminder with the same file path, then
		// Encryption.deleteDecryptionData runs on the file. Finally the record is broadcast before
		// the screen closes.
		recordDao.delete(mRecord.getId());

		IRemindDao remindDao = new RemindDao(RecordLookActivity.this);
		Reminder reminder1 = remindDao
				.selectByFileName(mRecord.getFilePath());
		if (reminder1 != null)
		{
			remindDao.delete(reminder1.getId());
		}
		// 删除文件
		Encryption.deleteDecryptionData(mRecord.getFilePath());
		
		sendBroadcastReceive(mRecord);
		
		finish();
	}
	
	/**
	 * Broadcasts RECORD_ADAPTER_RECEIVER with the record as the serializable "record" extra.
	 */
	private void sendBroadcastReceive(Record record)
	{
		Intent intentR = new Intent();
		intentR.setAction("RECORD_ADAPTER_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putSerializable("record", record);
		
		intentR.putExtras(bundle);
		
		sendBroadcast(intentR);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key sets the same result as the on-screen back button, and does so
		// before super.onKeyDown handles the key. Both conditions are required, though they are
		// checked in the opposite order.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (mPlayOnClickListener.isRecordHeard() == true)
			{
				if (mRecord.getIsRecordHeard().equals("1"))
				{
					Intent intent = new Intent();
					intent.putExtra("position", mPosition);
					RecordLookActivity.this.setResult(
							24577, intent);
				}

			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
