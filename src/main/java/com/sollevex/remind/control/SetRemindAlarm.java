package com.sollevex.remind.control;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.dao.interf.IRemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.main.R;

import java.util.List;

/**
 * Saves a reminder through RemindDao and sets or cancels its clock with ClockControl. A reminder
 * whose time and state match a stored one is not saved as a new entry.
 */
public class SetRemindAlarm {

    private Context mContext;

    private IRemindDao mIRemindDao;

    public SetRemindAlarm(Context context) {
        this.mContext = context;
    }

    /**
     * A clash on set time plus state only shows a toast, though timeIsSame may already have
     * updated the stored row.
     */
    public void setReminAlarm(Reminder reminder) {

        if (timeIsSame(reminder)) {
            Toast.makeText(mContext, mContext.getString(R.string.yourSelectNot_TimeSelect), 5000).show();
        } else {
            storeAlarm(reminder);
        }
    }

    private void storeAlarm(Reminder rem) {
        // isNewId is true when no row has this id. So this branch updates an existing reminder
        // and resets its clock, and the else branch inserts a new one.
        if (!isNewId(rem.getId())) {
            updateRemind(rem);
            setAlarm(0, Integer.toString(rem.getId()), rem.getSetTime(), rem.getState());
        } else {
            setAlarm(1, Integer.toString(addRemind(rem)), rem.getSetTime(), rem.getState());
        }
    }

    /**
     * mode 0 cancels the old clock before setting the new one. State "1" leaves no clock set.
     */
    private void setAlarm(int mode, String remindId, String time, String state) {
        ClockControl clockControl = new ClockControl(mContext);
        if (mode == 0) {
            clockControl.cancelClolck(remindId);
        }

        if(state.equals("1")){// 闹钟停止状态
        	return;
        }
        clockControl.setClock(remindId, time);
    }

    private int addRemind(Reminder rem) {
        mIRemindDao = new RemindDao(mContext);
        mIRemindDao.add(rem);
        // The new id is read back as the last row stored at this set time, the one just added.
        List<Reminder> rows = mIRemindDao.seleteByDateAndTime(rem.getSetTime());
        return rows.get(rows.size() - 1).getId();
    }

    private void updateRemind(Reminder rem) {
        mIRemindDao = new RemindDao(mContext);
        mIRemindDao.update(rem);
    }

    private boolean isNewId(int id) {
        mIRemindDao = new RemindDao(mContext);
        return mIRemindDao.seleteById(id) == null;
    }

    // 判断设置提醒的时间是否与库中相同
    private boolean timeIsSame(Reminder rem) {
        mIRemindDao = new RemindDao(mContext);
        List<Reminder> remList = mIRemindDao.seleteByDateAndTime(rem.getSetTime());
        if (remList.size() > 0 && remList.get(0).getState().equals(rem.getState())) {// 状态是否相同
            String title = remList.get(0).getTitle();
            String state = remList.get(0).getState();
	    String content = remList.get(0).getContent();
            // A match on either title or content is enough to overwrite the stored row with rem.
            if (TextUtils.equals(title, rem.getTitle()) || TextUtils.equals(content, rem.getContent())) {
                // 标题或内容相同时更新数据库
                mIRemindDao.update(rem);
            }
            // 时间和状态都相同
            return true;
        }
        return false;
    }

}
