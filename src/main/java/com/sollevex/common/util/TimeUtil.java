package com.sollevex.common.util;

import android.content.Context;

import com.sollevex.common.dao.imp.TimeFieldNoteDao;
import com.sollevex.common.domain.TimeFieldNote;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtil {
	private final static String TAG = "TimeUtil";

	public static String getLastTime(int seconds){
		String lastTime = "";
		String hour = "";
		String minute = "";
		String second = "";
		int tmp = seconds % 60;
			second = tmp >= 10?""+tmp:"0"+tmp;
		seconds /= 60;
		
		tmp = seconds / 60;
			hour = tmp >= 10?""+tmp:"0"+tmp;
		
		tmp = seconds % 60;
			minute = tmp >= 10?""+tmp:"0"+tmp;
		
		lastTime = hour + ":" + minute + ":" + second;
		return lastTime;
	}
	
	public static String getFormatedTime(int seconds){
		String lastTime = "";
		String minute = "";
		String second = "";
		int tmp = seconds % 60;
			second = tmp >= 10?""+tmp:"0"+tmp;
		seconds /= 60;
		
		tmp = seconds;
			minute = tmp >= 10?""+tmp:"0"+tmp;
		
		lastTime = minute + ":" + second;
		return lastTime;
	}
	
	public static int getIntHour(String strTime){
		String sub = strTime.substring(0, 2);
		int hour = 0;
		
		if(sub.startsWith("0")){
			sub = sub.substring(1,2);
			hour = Integer.parseInt(sub);
		}else{
			hour = Integer.parseInt(sub);
		}
		
		return hour;
	}
	
	
	public static int getIntMinute(String strTime){
		String sub = strTime.substring(3, 5);
		int minute = 0;
		
		if(sub.startsWith("0")){
			sub = sub.substring(1,2);
			minute = Integer.parseInt(sub);
		}else{
			minute = Integer.parseInt(sub);
		}
		return minute;
	}
	

	public static String parseTimeTo24(String strTime){
		int hour = Integer.parseInt(strTime.substring(0, 2));
		int minute = Integer.parseInt(strTime.substring(3, 5));
		
		// 12 PM is noon (12) and 12 AM is midnight (0).
		if (strTime.contains("PM")) {
			hour = hour % 12 + 12;
		} else if (strTime.contains("AM")) {
			hour = hour % 12;
		}
		
		return String.format("%s%02d:%02d", "", hour,minute);
	}


	public static boolean isNowSpecialTime(Context context){
		SimpleDateFormat formatter = new SimpleDateFormat("HHmm");
		Date curDate = new Date();
		String strCurTime = formatter.format(curDate);

		int curTime = toMinute(strCurTime);
		LogManager.e(TAG, "now is "+curTime);
		java.util.Calendar c = Calendar.getInstance();

		int week = c.get(Calendar.DAY_OF_WEEK) - 1;

		TimeFieldNoteDao dao = new TimeFieldNoteDao(context);
		List<TimeFieldNote> noteList = dao
				.selectByWeekDay(week);
		for (TimeFieldNote note : noteList) {
			String beginTime = note.getBeginTime();
			String endTime = note.getEndTime();
			int begin = Integer.parseInt(beginTime);
			int end = Integer.parseInt(endTime);
			

			if (curTime > begin
					&& curTime < end
					&& (note.getIsOpen() == 1)) {
				return true;
			}
		}

		return false;
	}
	
	public static boolean isNowRefuserTime(Context context){
		SimpleDateFormat formatter = new SimpleDateFormat("HH");
		Date curDate = new Date();
		String strCurTime = formatter.format(curDate);

		int curTime = Integer.parseInt(strCurTime);
		PreferenceUtil pref = new PreferenceUtil(context);
		int beginTime = pref.getInt("PKEY_INTEGER_REFUSER_START_TIME", -1);
		int endTime = pref.getInt("PKEY_INTEGER_REFUSER_END_TIME", -1);

		if(beginTime == -1 )
			beginTime = 23;
		if(endTime == -1)
			endTime = 8;
		
		if(beginTime > endTime){
			if(curTime >= beginTime || curTime <= endTime){
				return true;
			}
		}else if(beginTime < endTime){
			if(curTime >= beginTime && curTime <= endTime){
				return true;
			}
		}
		
		if (curTime == beginTime ){
			return true;
		}
		
		return false;
	}
	
	public static int toMinute(String strTime){
		String hour = "";
		String minute = "";
		
		if (strTime.contains(":")) {
			hour = strTime.substring(0, 2);
			minute = strTime.substring(3, 5);
		} else {
			hour = strTime.substring(0, 2);
			minute = strTime.substring(2, 4);
		}
		
		
		Pattern p = Pattern.compile("0(\\d)");
		Matcher m = p.matcher(hour);
		if(m.matches())
			hour = m.group(1);
		
		 m = p.matcher(minute);
		if(m.matches())
			minute = m.group(1);
		return (60 * Integer.parseInt(hour)) + Integer.parseInt(minute);
	}
	
	
	public static String getCurrentTime(){
		Date date=new Date();  
		SimpleDateFormat format = new SimpleDateFormat("yyyy\ufffd\ufffdMM\ufffd\ufffddd\ufffd\ufffdHH\ufffd\ufffdmm\ufffd\ufffd");  
		return  format.format(date);  
	}
	
	
	public static String date(String date){
		String y,m,d;
		if(date.length() == 8){
			y = date.substring(0, 4);
			m = date.substring(4, 6);
			d = date.substring(6, 8);
			return y + "\ufffd\ufffd"+Integer.parseInt(m)+"\ufffd\ufffd"+Integer.parseInt(d)+"\ufffd\ufffd";
		}
		return "";
	}


	public static String time(String time){
		String h,m;
		if(time.length() == 6){
			h = time.substring(0, 2);
			m = time.substring(2, 4);
			return h + "\ufffd\ufffd" + m +"\ufffd\ufffd";
		}
		
		return "";
	}
	
	public static String amOrPm(String time){
		if(time.length() == 6){
			int h = Integer.parseInt(time.substring(0, 2));
			if(h > 12){
			}
		}
		return "\ufffd\ufffd\ufffd\ufffd";
	}
	
	
	public static String secondsToTime(int seconds){
		if(seconds / 3600 > 0){
			if((seconds % 3600) / 60 == 0){
				if(seconds % 60 == 0){
					return seconds / 3600 +"Сʱ";
				}
				return seconds / 3600 +"Сʱ"+seconds % 60 +"\ufffd\ufffd";
			}
			return seconds / 3600 +"Сʱ"+(seconds % 3600) / 60 +"\ufffd\ufffd\ufffd\ufffd"+seconds % 60+"\ufffd\ufffd";
		}else if((seconds % 3600) / 60 > 0){
			if(seconds % 60 == 0){
				return (seconds % 3600) / 60 +"\ufffd\ufffd\ufffd\ufffd";
			}
			
			return (seconds % 3600) / 60 +"\ufffd\ufffd\ufffd\ufffd"+seconds % 60+"\ufffd\ufffd";
		}
		return seconds % 60+"\ufffd\ufffd";
	}
}
