/*
 * A settings screen for call-answer and SMS-reply options. onCreate loads the preference layout,
 * creates the PreferenceUtil store and makes this activity every preference's change and click
 * listener. It then fills the unknown-number reply choices from stored type-0 messages and the
 * default reply array. Checkbox clicks copy their new state into PreferenceUtil, while hang-up and
 * reply changes are stored and shown in summaries. The drop-message summary follows the remain-on
 * flag on click and on every resume.
 */
package com.sollevex.set;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;

import com.sollevex.common.dao.imp.MessageDao;
import com.sollevex.common.dao.interf.IMessageDao;
import com.sollevex.common.domain.Message;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 接电话短信设置
 */
public class CallMsgSetViewActivity extends CommonSetActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    // 保持开启
    private CheckBoxPreference mPrefIsRemainOn;
    /** 开启接电话功能 */
    private Preference mPrefIsOpen;
    // 是否发短信
    private Preference mPrefIsRepSms;

    /**
     * The reply-message preference; its changes are saved as a string.
     */
    private Preference mPrefSetRepMsg;

    /**
     * The drop-message preference, which has no listener; only its summary is set here.
     */
    private Preference mPrefCallMsg;
    // 挂断
    private ListPreference mPrefSetHangup;
    // 短信设置
    private Preference mPrefSetSendSms;
    // 未知号码回复短信
    private MyCustomPreference mPrefUnknowPhoneRepMsg;
    // 关闭音量
    private Preference mPrefSetCloseVol;
    // 共享参数
    private PreferenceUtil mPreferenceUtil;

    /**
     * The time-field preference; its changes are accepted with no extra work.
     */
    private Preference mPrefSetTimeField;

    /**
     * This needs the preference layout loaded and mPreferenceUtil set first, because it looks up
     * each key and reads the auto-answer flag.
     */
    private void initPreference() {
        mPrefIsOpen = findPreference("PKEY_CALLMSG_OPEN_FUNC");
        mPrefIsOpen.setOnPreferenceChangeListener(this);
        mPrefIsOpen.setOnPreferenceClickListener(this);

        mPrefIsRepSms = findPreference("PKEY_CALLMSG_REP_SMS");
        mPrefIsRepSms.setOnPreferenceChangeListener(this);
        mPrefIsRepSms.setOnPreferenceClickListener(this);

        // 是否保持开启
        mPrefIsRemainOn = (CheckBoxPreference) findPreference("PKEY_CALLMSG_REMAIN_ON");
        mPrefIsRemainOn.setOnPreferenceChangeListener(this);
        mPrefIsRemainOn.setOnPreferenceClickListener(this);

        mPrefSetTimeField = findPreference("PKEY_CALLMSG_SET_TIME_FIELD");
        mPrefSetTimeField.setOnPreferenceChangeListener(this);
        mPrefSetTimeField.setOnPreferenceClickListener(this);

        // 挂断
        mPrefSetHangup = (ListPreference) findPreference("PKEY_CALLMSG_SET_HANGUP");
        mPrefSetHangup.setOnPreferenceChangeListener(this);
        mPrefSetHangup.setOnPreferenceClickListener(this);
        try {
            // The summary shows the selected entry's label. If the lookup throws because the
            // stored value has no matching entry, the summary falls back to the app_close text.
            mPrefSetHangup.setSummary(mPrefSetHangup.getEntry());
        } catch (ArrayIndexOutOfBoundsException e) {
            mPrefSetHangup.setSummary(R.string.app_close);

        }
        // 短信设置
        mPrefSetSendSms = findPreference("PKEY_CALLMSG_SET_SEND_SMS");
        mPrefSetSendSms.setOnPreferenceChangeListener(this);
        mPrefSetSendSms.setOnPreferenceClickListener(this);
        // 未知号码回复短信
        mPrefUnknowPhoneRepMsg = (MyCustomPreference) findPreference("PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG");
        mPrefUnknowPhoneRepMsg.setOnPreferenceChangeListener(this);
        mPrefUnknowPhoneRepMsg.setOnPreferenceClickListener(this);
        String unkownRepValue = (String) mPrefUnknowPhoneRepMsg.getValue();
        // An empty stored reply shows the input hint in place of the reply text.
        if (unkownRepValue.equals("")) {
            mPrefUnknowPhoneRepMsg.setSummary(getString(R.string.input_msg_hint));
        } else {
            mPrefUnknowPhoneRepMsg.setSummary(unkownRepValue);
        }

        // 关闭音量
        mPrefSetCloseVol = findPreference("PKEY_CALLMSG_CLOSE_VOL");
        mPrefSetCloseVol.setOnPreferenceChangeListener(this);
        mPrefSetCloseVol.setOnPreferenceClickListener(this);

        // 回复短信
        mPrefSetRepMsg = findPreference("PKEY_CALLMSG_SET_REP_MSG");
        mPrefSetRepMsg.setOnPreferenceChangeListener(this);
        mPrefSetRepMsg.setOnPreferenceClickListener(this);


	mPrefCallMsg    = findPreference("PKEY_CALLMSG_SET_DROP_MSG");	
        // The default is true, so remain-on is forced off, disabled and explained only when the
        // flag is stored as false.
        if (!mPreferenceUtil.getBoolean("PKEY_IS_CAN_AUTO_ANSWER", true)) {
            mPrefIsRemainOn.setChecked(false);
            mPrefIsRemainOn.setEnabled(false);
            mPrefIsRemainOn.setSummary(getString(R.string.not_support_automatic_answer));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be loaded before initPreference calls findPreference.
        addPreferencesFromResource(R.layout.settings_callmessage_main);
        mRlSet.setVisibility(View.GONE);
        mPreferenceUtil = new PreferenceUtil(this);

        // initDataBase comes after initPreference because it fills mPrefUnknowPhoneRepMsg, which
        // is found there.
        initPreference();
        initDataBase();
    }

    /**
     * Builds the reply choices: first the content of every stored type-0 message, then each
     * default reply string. Each text is both label and value, so the chosen text is what gets
     * stored.
     */
    private void initDataBase() {
        IMessageDao messageDao = new MessageDao(this);
        List<Message> list = messageDao.selectByType(0);
        List<String> msgList = new ArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            msgList.add(list.get(i).getContent());
        }
        String[] replyArray = getResources().getStringArray(R.array.replay_message_default);
        for (int i = 0; i < replyArray.length; i++) {

            msgList.add(replyArray[i]);
        }

        String[] str = msgList.toArray(new String[msgList.size()]);
        mPrefUnknowPhoneRepMsg.setEntries(str);
        mPrefUnknowPhoneRepMsg.setEntryValues(str);

    }

    /**
     * Returning true lets the preference keep newValue, and false rejects it. Checkbox,
     * time-field, send-SMS and close-volume keys are accepted with no extra work.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference.getKey().equals("PKEY_CALLMSG_OPEN_FUNC")
                || preference.getKey().equals("PKEY_CALLMSG_REP_SMS")
                || preference.getKey().equals("PKEY_CALLMSG_REMAIN_ON")||preference.getKey().equals("PKEY_CALLMSG_SET_TIME_FIELD")) {

        } else if (preference.getKey().equals("PKEY_CALLMSG_SET_HANGUP")) {
            CharSequence[] entryValues = mPrefSetHangup.getEntryValues();
            // newValue must be an integer string, or parseInt throws here.
            LogManager.i("OnPreference", "newValue is " + Integer.parseInt(((String) newValue)));
            mPreferenceUtil.setPrefrence("PKEY_CALLMSG_SET_HANGUP", Integer.parseInt(((String) newValue)));
            // Finds the picked value's index to show its label. For example, with values {"0","1"}
            // and newValue "1", the summary becomes entries[1]. With no match, the method still
            // returns true below.
            for (int i = 0; i < entryValues.length; i++) {

                if (newValue.equals(entryValues[i])) {

                    preference.setSummary(mPrefSetHangup.getEntries()[i]);

                    return true;
                }
            }
        } else if (preference.getKey().equals("PKEY_CALLMSG_SET_SEND_SMS")) {
        } else if (preference.getKey().equals("PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG")) {
            mPreferenceUtil.setPrefrence("PKEY_CALLMSG_UNKNOW_PHONE_REP_MSG", (String) newValue);
            // The entries are rebuilt after a reply is saved, so the list stays current with the
            // store.
            initDataBase();
        } else if (preference.getKey().equals("PKEY_CALLMSG_CLOSE_VOL")) {
        } else if (preference.getKey().equals("PKEY_CALLMSG_SET_REP_MSG")) {
            mPreferenceUtil.setPrefrence("PKEY_CALLMSG_SET_REP_MSG", (String) newValue);
        } else {
            // Keys not listed above are rejected, so their new values are not saved.
            return false;
        }
        return true;

    }

    /**
     * The choices are reloaded each time the activity restarts, so messages stored while it was
     * stopped appear.
     */
    protected void onRestart() {
        initDataBase();
        super.onRestart();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // By the time this runs a clicked checkbox has already toggled, so isChecked gives the new
        // state. Each branch copies that state into PreferenceUtil under the same key, and the
        // casts assume these keys are checkboxes.
        if (preference.getKey().equals("PKEY_CALLMSG_OPEN_FUNC")) {
            if (((CheckBoxPreference) preference).isChecked()) {
                mPreferenceUtil.setPrefrence("PKEY_CALLMSG_OPEN_FUNC", true);
            } else {
                mPreferenceUtil.setPrefrence("PKEY_CALLMSG_OPEN_FUNC", false);
            }
        } else if (preference.getKey().equals("PKEY_CALLMSG_REP_SMS")) {
            if (((CheckBoxPreference) preference).isChecked()) {
                mPreferenceUtil.setPrefrence("PKEY_CALLMSG_REP_SMS", true);
            } else {
                mPreferenceUtil.setPrefrence("PKEY_CALLMSG_REP_SMS", false);
            }
        } else if (preference.getKey().equals("PKEY_CALLMSG_REMAIN_ON")) {
            if (((CheckBoxPreference) preference).isChecked()) {
                mPreferenceUtil.setPrefrence("PKEY_CALLMSG_REMAIN_ON", true);
                // The drop-message summary follows the new remain-on state. It shows the remain-on
                // reply or the missed-call reply, with a hint as the default for each, the same
                // choice onResume makes.
                mPrefCallMsg.setSummary(mPreferenceUtil.getString("PKEY_CALLMSG_REMAIN_REP_MSG",getString(R.string.input_msg_hint_open)));
            } else {
                mPreferenceUtil.setPrefrence("PKEY_CALLMSG_REMAIN_ON", false);
                mPrefCallMsg.setSummary(mPreferenceUtil.getString("PKEY_CALLMSG_MISS_CALL_REP_MSG",getString(R.string.input_msg_hint)));
            }

        } else if (preference.getKey().equals("PKEY_CALLMSG_SET_SEND_SMS")) {

            if (((CheckBoxPreference) preference).isChecked()) {
                mPreferenceUtil.setPrefrence("PKEY_CALLMSG_SET_SEND_SMS", true);
            } else {
                mPreferenceUtil.setPrefrence("PKEY_CALLMSG_SET_SEND_SMS", false);
            }

        } else if (preference.getKey().equals("PKEY_CALLMSG_CLOSE_VOL")) {

            if (((CheckBoxPreference) preference).isChecked()) {
                mPreferenceUtil.setPrefrence("PKEY_CALLMSG_CLOSE_VOL", true);
            } else {
                mPreferenceUtil.setPrefrence("PKEY_CALLMSG_CLOSE_VOL", false);
            }

        } else if (preference.getKey().equals("PKEY_CALLMSG_SET_DROP_MSG")) {

        }

        // Returns false so the click is not consumed.
        return false;
    }

    // 界面展现出来操作
    public void onResume() {
        // Refreshes the drop-message summary each time the screen is shown, choosing the reply
        // text by the stored remain-on flag.
        super.onResume();
        if (mPreferenceUtil.getBoolean("PKEY_CALLMSG_REMAIN_ON", false)) {
            mPrefCallMsg.setSummary(mPreferenceUtil.getString("PKEY_CALLMSG_REMAIN_REP_MSG",getString(R.string.input_msg_hint_open)));
        }else {
           mPrefCallMsg.setSummary(mPreferenceUtil.getString("PKEY_CALLMSG_MISS_CALL_REP_MSG",getString(R.string.input_msg_hint)));
           }
    }

    public void onPause() {
        super.onPause();
    }

}
