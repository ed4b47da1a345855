/*
 * Settings screen for call refusal: it loads preferences from a resource, makes this activity the
 * click and change listener for them, and fills their summaries on each resume from PreferenceUtil
 * values and the stored reply messages. When no reply messages are stored, it seeds defaults from
 * a string array. Toggling the auto-reply checkbox stores the flag and shows or cancels a
 * notification. Picking an incoming-call way stores the index and dials a service code that
 * depends on the phone type. A NotificationReceiver callback re-reads the stored flag so the
 * checkbox stays in step.
 */
package com.sollevex.set;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;

import com.sollevex.common.dao.imp.MessageContentDao;
import com.sollevex.common.dao.interf.IMessageContentDao;
import com.sollevex.common.domain.MessageContent;
import com.sollevex.common.util.BlacklistNotification;
import com.sollevex.common.util.NotificationReceiver;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.TimeUtil;
import com.sollevex.main.R;

import java.util.List;

public class RefuserSetActivity extends CommonSetActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private PreferenceUtil mPreferenceUtil;
	private Preference mRefuserReplySMSOpen; // refuser reply sms
	private Preference mRefuserSetTime; // set time
	private Preference mRefuserReplySMS; // reply message
	private Preference mRefuserBlackList; // black list

	private Preference mRefuserIncomingWay; // refuser incoming call way

	/**
	 * addPreferencesFromResource must run before initPreference, since findPreference only finds
	 * keys in the loaded hierarchy; the registered callback re-checks the box from the stored flag
	 * when NotificationReceiver invokes it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings_refuser_main);
		mTvTitle.setText(getString(R.string.callmessage_set));
		mPreferenceUtil = new PreferenceUtil(this);
		initPreference();
		NotificationReceiver
				.addNotificationRefuser(new NotificationReceiver.NotificationRefuser() {

					@Override
					public void refuser() {
						if (mPreferenceUtil.getBoolean(
								"PKEY_STRING_REFUSER_REPLY_SMS_OPEN",
								false)) {
							((CheckBoxPreference) mRefuserReplySMSOpen)
									.setChecked(true);

						} else {
							((CheckBoxPreference) mRefuserReplySMSOpen)
									.setChecked(false);
						}
					}
				});
	}

	/**
	 * Summaries are rebuilt on every resume, so stored values that changed elsewhere show up when
	 * the screen returns.
	 */
	@Override
	protected void onResume() {
		initData();
		super.onResume();
	}

	private void initData() {
		int startTime = mPreferenceUtil.getInt(
				"PKEY_INTEGER_REFUSER_START_TIME", -1);
		int endTime = mPreferenceUtil.getInt(
				"PKEY_INTEGER_REFUSER_END_TIME", -1);
		// -1 means the value was never stored, so the range falls back to 23 to 8; TimeUtil
		// receives minutes, for example 23 * 60 = 1380.
		if (startTime == -1) {
			startTime = 23;
		}
		if (endTime == -1) {
			endTime = 8;
		}
		mRefuserSetTime.setSummary(TimeUtil.getFormatedTime(startTime * 60)
				+ "-" + TimeUtil.getFormatedTime(endTime * 60));

		IMessageContentDao mMessageContentDao = new MessageContentDao(this);
		List<MessageContent> list = mMessageContentDao.selectAll();
		String content = "";
		// With no stored messages, each default string is saved with type 0, and only the first is
		// marked selected and shown.
		if (list == null || list.isEmpty()) {
			String[] dataArr = getResources().getStringArray(
					R.array.replay_message_default);
			int i = 0;
			for (String data : dataArr) {
				MessageContent mContent = new MessageContent();
				mContent.setType(0);
				mContent.setContent(data);
				if (i++ == 0) {
					mContent.setSelect(true);
					content = mContent.getContent();
				} else {
					mContent.setSelect(false);
				}
				mMessageContentDao.add(mContent);
			}
		} else {
			for (MessageContent mContent : list) {
				if (mContent.isSelect()) {
					content = mContent.getContent();
					break;
				}
			}
		}
		// When no stored message was selected, the first one in the list is marked, saved and
		// shown as the reply.
		if (content.equals("")) {
			MessageContent mContent = list.get(0);
			mContent.setSelect(true);
			mMessageContentDao.updata(mContent);
			content = mContent.getContent();
		}
		mRefuserReplySMS.setSummary(content);

		mRefuserIncomingWay
				.setSummary(getEntries(
						((ListPreference) mRefuserIncomingWay).getEntries(),
						mPreferenceUtil.getInt(
								"PKEY_STRING_REFUSER_INCOMING_WAY",
								0)));
	}

	/**
	 * value is used directly as an index into entries, with no range check.
	 */
	private CharSequence getEntries(CharSequence[] entries, int value) {
		return entries[value];
	}

	private void initPreference() {
		mRefuserReplySMSOpen = findPreference("PKEY_STRING_REFUSER_REPLY_SMS_OPEN");
		mRefuserSetTime = findPreference("PKEY_STRING_REFUSER_SET_TIME");
		mRefuserReplySMS = findPreference("PKEY_STRING_REFUSER_REPLY_SMS");
		mRefuserBlackList = findPreference("PKEY_STRING_REFUSER_BLACK_LIST");

		mRefuserIncomingWay = findPreference("PKEY_STRING_REFUSER_INCOMING_WAY");
		mRefuserReplySMSOpen.setOnPreferenceClickListener(this);
		mRefuserSetTime.setOnPreferenceClickListener(this);
		mRefuserReplySMS.setOnPreferenceClickListener(this);
		mRefuserBlackList.setOnPreferenceClickListener(this);

		mRefuserIncomingWay.setOnPreferenceClickListener(this);
		mRefuserIncomingWay.setOnPreferenceChangeListener(this);
	}

	/**
	 * By the time this runs the CheckBoxPreference has already toggled, so isChecked gives the new
	 * state, which is copied into PreferenceUtil; other keys return false.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals(
				"PKEY_STRING_REFUSER_REPLY_SMS_OPEN")) {
			if (((CheckBoxPreference) preference).isChecked()) {
				mPreferenceUtil.setPrefrence(
						"PKEY_STRING_REFUSER_REPLY_SMS_OPEN", true);
				// Add notice to the notification manager
				BlacklistNotification.getInstance(this).showNotification(true);
			} else {
				mPreferenceUtil.setPrefrence(
						"PKEY_STRING_REFUSER_REPLY_SMS_OPEN", false);
				BlacklistNotification.getInstance(this).cancelNotification();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals(
				"PKEY_STRING_REFUSER_INCOMING_WAY")) {

			// newValue + "" turns the value into a String so Integer.parseInt can read the chosen
			// index.
			mPreferenceUtil.setPrefrence(
					"PKEY_STRING_REFUSER_INCOMING_WAY",
					Integer.parseInt(newValue + ""));
			mRefuserIncomingWay.setSummary(getEntries(
					((ListPreference) mRefuserIncomingWay).getEntries(),
					Integer.parseInt(newValue + "")));

			String setDefalutClose = "";
			String setDefalutOpen = "";
			String setAllTransfer = "";
			String setConditionalTransfer = "";
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// CDMA phones get star codes; other phone types get codes with '#' written as %23,
			// since a raw '#' in a tel URI would be read as a fragment.
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				setDefalutClose = "*900";
				setDefalutOpen = "*9013800000000";
				setAllTransfer = "*9013900000001";
				setConditionalTransfer = "*9013900000002";
			} else {
				setDefalutClose = "%23%2367%23";
				setDefalutOpen = "**67*13800000000%23";
				setAllTransfer = "**67*13900000001%23";
				setConditionalTransfer = "**67*13900000002%23";
			}

			Intent mIntent = new Intent();
			mIntent.setAction("android.intent.action.CALL");
			// Index 0 dials the close code, 1 the open code, 2 the conditional transfer code and 3
			// the all-transfer code; any other index dials nothing but is still stored.
			switch (Integer.parseInt(newValue + "")) {
			case 0:
				mIntent.setData(Uri.parse("tel:" + setDefalutClose));
				startActivity(mIntent);
				break;
			case 1:
				mIntent.setData(Uri.parse("tel:" + setDefalutOpen));
				startActivity(mIntent);
				break;
			case 2:
				mIntent.setData(Uri.parse("tel:" + setConditionalTransfer));
				startActivity(mIntent);
				break;
			case 3:
				mIntent.setData(Uri.parse("tel:" + setAllTransfer));
				startActivity(mIntent);
				break;
			}
			// Returning true lets the ListPreference accept the new value.
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
