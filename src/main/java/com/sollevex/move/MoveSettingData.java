/*
 * Moves saved settings from old keys read through mDefaultPreferenceUtil to new PKEY_ keys written
 * through mPreferenceUtil. The voice and email values are then written a second time, under the
 * same new keys, into the default store. Each value comes from the old key if present, else from
 * the default passed to the getter. Old keys are left in place. The order matters only because a
 * failure partway through stops all later writes.
 */
package com.sollevex.move;

import android.content.Context;

import com.sollevex.common.util.DefaultPreferenceUtil;
import com.sollevex.common.util.PreferenceUtil;

public class MoveSettingData {
	/**
	 * Source of every old value except "key". It is also the target of the second pass, which
	 * starts at the voice block near the end.
	 */
	private DefaultPreferenceUtil mDefaultPreferenceUtil;
	/**
	 * Target of the first pass. It is also the source of "key", so that one setting is copied
	 * within this store.
	 */
	private PreferenceUtil mPreferenceUtil;

	public MoveSettingData(Context context) {
		mDefaultPreferenceUtil = new DefaultPreferenceUtil(context);
		mPreferenceUtil = new PreferenceUtil(context);
	}

	/**
	 * Nothing records that the move has already happened, so each call reads and rewrites every
	 * key. A second call just writes the same values again.
	 */
	public void moveData() {
		// When an old key is missing, the getter's default is used: false for most switches, and
		// "1" for the three format and mode strings.
		mPreferenceUtil.setPrefrence("PKEY_VOICE_SHAKE_IS_OPEN",
				mDefaultPreferenceUtil.getBoolean("startApps", false));
		mPreferenceUtil.setPrefrence("PKEY_VOICE_OPEN_PASSWORD",
				mDefaultPreferenceUtil.getBoolean("Parent_key_preference", false));
		mPreferenceUtil.setPrefrence("PKEY_VOICE_AUDIO_FORMAT",
				mDefaultPreferenceUtil.getString("audioFormat", "1"));
		mPreferenceUtil.setPrefrence("PKEY_VOICE360_RECORD_STYLE",
				mDefaultPreferenceUtil.getString("record_stylePreference", "1"));
		mPreferenceUtil.setPrefrence("PKEY_VOICE_RECORD_MODE",
				mDefaultPreferenceUtil.getString("list_methodpreference", "1"));
		
		mPreferenceUtil.setPrefrence("PKEY_BOOL_OPEN_EMAIL",
				mDefaultPreferenceUtil.getBoolean("openSendEmail", false));
		mPreferenceUtil.setPrefrence("PKEY_STR_EMAIL_ACCOUNT",
				mDefaultPreferenceUtil.getString("emailAddress_preference", ""));
		mPreferenceUtil.setPrefrence("PKEY_STR_EMAIL_PASSWORD",
				mDefaultPreferenceUtil.getString("emailPassword_preference", ""));
		mPreferenceUtil.setPrefrence("PKEY_EMAIL_MOBILE_WEB_STR",
				mDefaultPreferenceUtil.getBoolean("mobileWebSendEmail", false));
		
		mPreferenceUtil.setPrefrence("PKEY_VOICE_AUTO_SENDER_NOTICE",
				mDefaultPreferenceUtil.getBoolean("autoSendNotice", true));
		// Reads "key" from mPreferenceUtil, not the default store. The value is therefore renamed
		// within the target store, and "key" itself is not removed.
		mPreferenceUtil.setPrefrence("PKEY_VOICE_KEY_SET",
				mPreferenceUtil.getString("key", ""));

		// The call-message settings keep the same key name in both stores and are copied only into
		// mPreferenceUtil. They are not written back in the default-store pass below.
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_OPEN_FUNC", mDefaultPreferenceUtil.getBoolean("PKEY_CALLMSG_OPEN_FUNC", true));
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_REP_SMS", mDefaultPreferenceUtil.getBoolean("PKEY_CALLMSG_REP_SMS", false));
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_SET_DROP_MSG", mDefaultPreferenceUtil.getString("PKEY_CALLMSG_SET_DROP_MSG", ""));
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_REMAIN_ON", mDefaultPreferenceUtil.getBoolean("PKEY_CALLMSG_REMAIN_ON", false));
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_SET_TIME_FIELD", mDefaultPreferenceUtil.getString("PKEY_CALLMSG_SET_TIME_FIELD", ""));
		// The stored text must be a decimal integer; for example, "3" is written as the int 3, and
		// a missing key gives "0" and so 0. Non-numeric text makes Integer.parseInt throw
		// NumberFormatException, which skips every later write in this method, including the whole
		// default-store pass.
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_SET_HANGUP", Integer.parseInt(mDefaultPreferenceUtil.getString("PKEY_CALLMSG_SET_HANGUP", "0")));
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_SET_SEND_SMS", mDefaultPreferenceUtil.getBoolean("PKEY_CALLMSG_SET_SEND_SMS", false));
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG", mDefaultPreferenceUtil.getString("PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG", ""));
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_CLOSE_VOL", mDefaultPreferenceUtil.getBoolean("PKEY_CALLMSG_CLOSE_VOL", false));
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_SET_REP_MSG", mDefaultPreferenceUtil.getString("PKEY_CALLMSG_SET_REP_MSG", ""));
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_MISS_CALL_REP_MSG", mDefaultPreferenceUtil.getString("PKEY_CALLMSG_MISS_CALL_REP_MSG", ""));
		mPreferenceUtil.setPrefrence("PKEY_CALLMSG_REMAIN_REP_MSG", mDefaultPreferenceUtil.getString("PKEY_CALLMSG_REMAIN_REP_MSG", ""));
		
		
		// Second pass: the same old values are written into the default store under the new names.
		// That leaves each setting readable under the new key from both stores.
		mDefaultPreferenceUtil.setPrefrence("PKEY_VOICE_SHAKE_IS_OPEN",
				mDefaultPreferenceUtil.getBoolean("startApps", false));
		mDefaultPreferenceUtil.setPrefrence("PKEY_VOICE_OPEN_PASSWORD",
				mDefaultPreferenceUtil.getBoolean("Parent_key_preference", false));
		mDefaultPreferenceUtil.setPrefrence("PKEY_VOICE_AUDIO_FORMAT",
				mDefaultPreferenceUtil.getString("audioFormat", "1"));
		mDefaultPreferenceUtil.setPrefrence("PKEY_VOICE360_RECORD_STYLE",
				mDefaultPreferenceUtil.getString("record_stylePreference", "1"));
		mDefaultPreferenceUtil.setPrefrence("PKEY_VOICE_RECORD_MODE",
				mDefaultPreferenceUtil.getString("list_methodpreference", "1"));
		
		mDefaultPreferenceUtil.setPrefrence("PKEY_BOOL_OPEN_EMAIL",
				mDefaultPreferenceUtil.getBoolean("openSendEmail", false));
		mDefaultPreferenceUtil.setPrefrence("PKEY_STR_EMAIL_ACCOUNT",
				mDefaultPreferenceUtil.getString("emailAddress_preference", ""));
		mDefaultPreferenceUtil.setPrefrence("PKEY_STR_EMAIL_PASSWORD",
				mDefaultPreferenceUtil.getString("emailPassword_preference", ""));
		mDefaultPreferenceUtil.setPrefrence("PKEY_EMAIL_MOBILE_WEB_STR",
				mDefaultPreferenceUtil.getBoolean("mobileWebSendEmail", false));
		
		mDefaultPreferenceUtil.setPrefrence("PKEY_VOICE_AUTO_SENDER_NOTICE",
				mDefaultPreferenceUtil.getBoolean("autoSendNotice", true));
		// Reads from mPreferenceUtil again. Nothing in this method writes "key", so the value
		// matches the one written under this name in the first pass.
		mDefaultPreferenceUtil.setPrefrence("PKEY_VOICE_KEY_SET",
				mPreferenceUtil.getString("key", ""));
	}
}
