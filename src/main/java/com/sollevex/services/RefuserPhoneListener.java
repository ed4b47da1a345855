package com.sollevex.services;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.sollevex.common.dao.imp.BlacklistDao;
import com.sollevex.common.dao.imp.MessageContentDao;
import com.sollevex.common.dao.imp.RefuseDao;
import com.sollevex.common.domain.Blacklist;
import com.sollevex.common.domain.MessageContent;
import com.sollevex.common.domain.Refuse;
import com.sollevex.common.observer.PhoneStateObserver;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PhoneUtil;
import com.sollevex.common.util.PreferenceUtil;
import com.sollevex.common.util.TimeUtil;
import com.sollevex.contacts.GetNameList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 拦截黑名单来电: 拦截时段内黑名单号码响铃时静音并挂断, 记下一条拦截记录;
 * 打开了短信回复时把选中的回复内容发给对方(记录的reflex为1).
 * 拦下的来电返回true, 后面的监听(录音, 自动接听)就收不到这次响铃.
 */
public class RefuserPhoneListener implements PhoneStateObserver.PhoneStateChangeListener {

	private static final String TAG = "RefuserPhoneListener";

	private Context mContext;

	public RefuserPhoneListener(Context context) {
		mContext = context;
	}

	@Override
	public boolean onRing(String number) {
		if (!TimeUtil.isNowRefuserTime(mContext)) {
			return false;
		}
		String formatNumber = GetNameList.formatNumber(number);
		if (formatNumber.equals("") || !isBlacklisted(formatNumber)) {
			return false;
		}
		LogManager.i(TAG, "refuse " + number);
		PhoneUtil.silentCall(mContext);
		try {
			PhoneUtil.endCall(mContext);
		} catch (Exception e) {
			LogManager.printStackTrace(e);
		}
		Refuse refuse = new Refuse();
		refuse.setPhoneNumber(formatNumber);
		refuse.setCallTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		refuse.setIsReflex(replySms(number) ? 1 : 0);
		new RefuseDao(mContext).add(refuse);
		// 打开着的列表重新加载
		mContext.sendBroadcast(new Intent("RECORD_SAVE_DB_RECEIVER"));
		return true;
	}

	/**
	 * 黑名单里有格式化后与来电号码相同的号码时返回true; 只是包含来电号码的不算
	 */
	private boolean isBlacklisted(String formatNumber) {
		for (Blacklist blacklist : new BlacklistDao(mContext).selectAll()) {
			if (formatNumber.equals(GetNameList.formatNumber(blacklist.getPhoneNumber()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 短信回复打开时发送选中的回复内容, 发出了返回true
	 */
	private boolean replySms(String number) {
		if (!new PreferenceUtil(mContext).getBoolean("PKEY_STRING_REFUSER_REPLY_SMS_OPEN", false)) {
			return false;
		}
		List<MessageContent> chosen = new MessageContentDao(mContext).selectByIsSelect(true);
		if (chosen == null || chosen.isEmpty()) {
			return false;
		}
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendMultipartTextMessage(number, null,
					smsManager.divideMessage(chosen.get(0).getContent()), null, null);
			return true;
		} catch (Exception e) {
			LogManager.printStackTrace(e);
			return false;
		}
	}

	@Override
	public boolean onIdle() {
		return false;
	}

	@Override
	public boolean onOutCall(String number) {
		return false;
	}

	@Override
	public boolean onInComingCallNoAnswer(String number, long ringTime) {
		return false;
	}

	@Override
	public boolean onInCall(String number, long callTime) {
		return false;
	}
}
