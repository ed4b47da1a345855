package com.sollevex.remind.control;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.dao.interf.IRemindDao;
import com.sollevex.common.domain.Reminder;
import com.sollevex.main.R;
import com.sollevex.remind.receiver.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 
 * ClassName: ClockControl.java <br/>
 * <p>
 * Description: (设置闹钟)
 * </p>
 */
public class ClockControl {
    
    private Context mContext;
    
    public ClockControl(Context mContext) {

        this.mContext = mContext;
    }

    /**
     * 
     * setClock(设置提醒闹钟). <br/>
     * @param sid 提醒ID
     * @param reminderTime 提醒时间 
     * @return void
     */
    public void setClock(String sid,String reminderTime){
        
        Intent i = new Intent(mContext, AlarmReceiver.class);
        
        Calendar calendar  = Calendar.getInstance();
        
        // Characters 0–3 give the year, 4–5 the month, 6–7 the day, 8–9 the hour and 10–11 the
        // minute; a shorter or non-numeric string throws before any alarm is set.
        int mReminderY = Integer.parseInt(reminderTime.substring(0,4));
        int mReminderM = Integer.parseInt(reminderTime.substring(4,6));
        int mReminderD = Integer.parseInt(reminderTime.substring(6,8));
        int mReminderH = Integer.parseInt(reminderTime.substring(8, 10));
        int mReminderMin = Integer.parseInt(reminderTime.substring(10,12));

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, mReminderY);
        // Calendar months count from 0, so month 1 in the string becomes 0 here.
        calendar.set(Calendar.MONTH, mReminderM-1);
        calendar.set(Calendar.DATE, mReminderD);
        calendar.set(Calendar.HOUR_OF_DAY, mReminderH);
        calendar.set(Calendar.MINUTE, mReminderMin);
        // The calendar started from the current time, so seconds and milliseconds are zeroed to
        // fire at the start of the minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        
        Bundle bundle=new Bundle();
        bundle.putString("reminderTime", reminderTime);
        bundle.putString("sid", sid);
        
        // Intent matching ignores extras but compares data, so this URI makes each reminder's
        // PendingIntent distinct even though all share request code 0.
        i.setData(Uri.parse("content://"+sid));
        i.setClass(mContext, AlarmReceiver.class);
        i.putExtras(bundle);
       
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this reminder first, so the new
        // extras replace the old ones.
        PendingIntent pender = PendingIntent.getBroadcast(mContext, 0, i, 
        		 PendingIntent.FLAG_CANCEL_CURRENT); 
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE); 
        // RTC_WAKEUP uses wall-clock time and wakes the device; a trigger time already past fires
        // at once.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pender); 
        
        // sid must parse as an int; with true, this call leaves the notifications unchanged.
        setStatusBarIcon(true,Integer.parseInt(sid));
    }
    
    /**
     * 
     * cancelClolck(取消提醒闹钟). <br/>
     * @return void
     */
    public void cancelClolck(String sid) {

        Intent intent = new Intent(mContext, AlarmReceiver.class);
       
        intent.setData(Uri.parse("content://"+sid)); 
        intent.setClass(mContext, AlarmReceiver.class);
        // FLAG_NO_CREATE returns null when no matching alarm intent exists; then the cancel is
        // skipped and only the notification is removed.
        PendingIntent pender = PendingIntent.getBroadcast(mContext, 0, intent, 
                PendingIntent.FLAG_NO_CREATE); 
        AlarmManager am =  (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE); 
        if(null!=pender){
           am.cancel(pender);
        }
        //取消闹钟成功更新状态栏
        setStatusBarIcon(false,Integer.parseInt(sid));
    }
    
    /**
     * Only the false case acts, cancelling the notification that uses the reminder id.
     */
    private void setStatusBarIcon(boolean isSetting,int id){
        
        NotificationManager mNManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (!isSetting){
            mNManager.cancel(id);
        }
    }
    
    
    public void cancelClockAndUpdateDB(String reminderTime,String id){
        
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.setData(Uri.parse("content://" + id));
        intent.setClass(mContext, AlarmReceiver.class);
        PendingIntent pender = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (null != pender) {
            am.cancel(pender);
        }
        IRemindDao iRemindDao = new RemindDao(mContext);
        //更新remindState
        Reminder remind = iRemindDao.seleteById(Integer.parseInt(id));
        // State "1" is written after cancelling; the snooze path writes "0".
        remind.setState("1");
        iRemindDao.update(remind);
        setStatusBarIcon(false,Integer.parseInt(id));
        
    }

    /**
     * 
     * setContinueClockAndUpdateDB(设置 继续提醒同时更新DB). <br/>
     * @return void
     */
    public void setContinueClockAndUpdateDB(String reminderTime,String id) {
        
        Intent i = new Intent(mContext, AlarmReceiver.class);
        
        Calendar calendar  = Calendar.getInstance();
        
        int mReminderY = Integer.parseInt(reminderTime.substring(0,4));
        int mReminderM = Integer.parseInt(reminderTime.substring(4,6));
        int mReminderD = Integer.parseInt(reminderTime.substring(6,8));
        int mReminderH = Integer.parseInt(reminderTime.substring(8, 10));
        int mReminderMin = Integer.parseInt(reminderTime.substring(10,12));
        
        // 推迟5分钟
        if (mReminderMin<55){
            // Snooze adds five minutes, carrying into the hour: minute 57 becomes 2 and the hour
            // goes up by one.
            mReminderMin=mReminderMin+5;
        }else{
            mReminderMin=mReminderMin+5-60;
            // An hour of 24 is accepted by the default lenient Calendar and rolls into the next
            // day.
            mReminderH+=1;
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, mReminderY);
        calendar.set(Calendar.MONTH, mReminderM-1);
        calendar.set(Calendar.DATE, mReminderD);
        calendar.set(Calendar.HOUR_OF_DAY, mReminderH);
        calendar.set(Calendar.MINUTE, mReminderMin);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmm");
        // The snoozed time goes back into the same twelve-digit layout, so it can be passed to
        // this method again for a further snooze.
        String stDate=formatter.format(calendar.getTime());
        
        Bundle bundle=new Bundle();
        bundle.putString("reminderTime", stDate);
        bundle.putString("sid", id);
        
        i.putExtras(bundle);
        
        i.setData(Uri.parse("content://"+id));
        i.setClass(mContext, AlarmReceiver.class);
        
        PendingIntent pender = PendingIntent.getBroadcast(mContext, 0, i, 
                PendingIntent.FLAG_CANCEL_CURRENT); 
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE); 
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pender); 
        
        setStatusBarIcon(true,Integer.parseInt(id));
        //更新DB改变提醒状态
        //更新remindState  Reminder表
        IRemindDao iRemindDao = new RemindDao(mContext);
        // The state returns to "0" and the set time becomes the snoozed time, keeping the DB in
        // step with the new alarm.
        Reminder remind = iRemindDao.seleteById(Integer.parseInt(id));
        remind.setState("0");
        remind.setSetTime(stDate);
        iRemindDao.update(remind);
        
        Toast.makeText(mContext, mContext.getString(R.string.clock_control_remind), Toast.LENGTH_LONG).show();
    }


}
