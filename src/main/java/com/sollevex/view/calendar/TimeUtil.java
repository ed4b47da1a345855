/*
 * Builds and reformats zero-padded date and time strings. The createNow methods read the current
 * clock, the other create methods format given numbers, and the trans methods insert separators
 * into compact digit strings like those from createNowDay, createReminderTime and
 * createNowTimeAndSecond.
 */
package com.sollevex.view.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	public static boolean translateFlag = false;
	
	/**
	 * Both formatters are shared statics used by getTimefromLong, with the default locale and time
	 * zone.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM/dd HH:mm");
	private static SimpleDateFormat dateFormatTime = new SimpleDateFormat(
			"HH:mm");

	/**
	 * 显示时间
	 * 	若为当天，显示时分
	 *  其他天，显示月日时分
	 */
	public static String getTimefromLong(Long timestamp) {
		Date date = new Date(timestamp);
		int nowMonth = date.getMonth();
		int nowDate = date.getDate();
		
		Date nowDay = new Date();
		     
		// Only month and day-of-month are compared with the current date, so a match gets just
		// HH:mm and anything else gets MM/dd HH:mm.
		if (nowDay.getMonth() == nowMonth && nowDay.getDate() == nowDate)
			return dateFormatTime.format(date);
		else
			return dateFormat.format(date);
	}	
	public static String transToDate(String dateString) {
		// Expects at least eight characters laid out as year, month, day; for example 12345678
		// becomes 1234.56.78, and a shorter string throws.
		return dateString.substring(0, 4) + "." + dateString.substring(4,6) + "." + dateString.substring(6,8);
	}
	public static String transToReminderTime(String timeString) {
		// Takes the first four characters, so 0930 becomes 09:30.
		return timeString.substring(0, 2) + ":" + timeString.substring(2,4);
	}
	public static String transToTime(String timeString) {
		// Takes the first six characters, so 123456 becomes 12:34:56.
		return timeString.substring(0, 2) + ":" + timeString.substring(2,4) + ":" + timeString.substring(4,6);
	}
	
	public static String createToday(){
		String todayDate;
 		Date date = new Date();
 		Calendar calendar = Calendar.getInstance();
 		String tempMonth, tempDay;
 		// Date.getMonth is zero-based, so a value below 9 means a month number below 10 after
 		// adding one, which needs a leading zero.
 		if(date.getMonth() < 9)
 			tempMonth = "0" + Integer.toString(date.getMonth() + 1);
 		else
 			tempMonth = Integer.toString(date.getMonth() + 1);
 		if(date.getDate() < 10)
 			tempDay = "0" + Integer.toString(date.getDate());
 		else
 			tempDay = Integer.toString(date.getDate());
 		// The year comes from Calendar while month and day come from Date, each read from the
 		// clock separately.
 		todayDate = Integer.toString(calendar.get(Calendar.YEAR)) + "." + tempMonth + "." + tempDay;
		return todayDate;
	}
	
	public static String createNowDay(){
		Calendar calendar=Calendar.getInstance();  
		String result="";
		int month=calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, hence the added one; the result has no separators, in
		// yyyyMMdd form.
		month=month+1;
		int day=calendar.get(calendar.DAY_OF_MONTH);
		if(month<10){
			result=result+"0"+month;
		}else{
			result=result+month;
		}
		if(day<10){
			result=result+"0"+day;
		}else{
			result=result+day;
		}
		
		result=Integer.toString(calendar.get(Calendar.YEAR))+result;
		return result;
	}

	public static String createNowMonth(){
		Calendar calendar=Calendar.getInstance(); 
		String result="";
		int month=calendar.get(Calendar.MONTH);
		month=month+1;
		if(month<10){
			result+="0"+month;
		}else{
			result+=month;
		}
		
		result=Integer.toString(calendar.get(Calendar.YEAR))+result;
		return result;
	}

	public static String createNowTime(){
		String result="";
		Calendar calendar = Calendar.getInstance(); 
		// HOUR_OF_DAY gives a 24-hour value, so the result is four digits such as 1405.
		int hour=calendar.get(calendar.HOUR_OF_DAY);
		int minute=calendar.get(calendar.MINUTE);
		if(hour<10){
			result+="0"+ hour;
		}else{
			result+=hour;
		}
		if(minute<10){
			result+="0"+ minute;
		}else{
			result+=minute;
		}
		return result;
	}
	
	public static String createNowTimeAndSecond(){
		String result="";
		Calendar calendar = Calendar.getInstance(); 
		int hour=calendar.get(calendar.HOUR_OF_DAY);
		int minute=calendar.get(calendar.MINUTE);
		int second=calendar.get(calendar.SECOND);
		if(hour<10){
			result+="0"+ hour;
		}else{
			result+=hour;
		}
		if(minute<10){
			result+="0"+ minute;
		}else{
			result+=minute;
		}
		if(second<10){
			result+="0"+ Integer.toString(second);
		}else{
			result+=Integer.toString(second);
		}
		return result;
	}
	
	//获取日期
	public static String createDay(int year,int month,int day){	
		// Month is taken as one-based with no adjustment, and the year is not padded, so year 7,
		// month 3, day 9 gives 7.03.09.
		String result = Integer.toString(year) + ".";
		if(month<10){
			result+="0"+ Integer.toString(month);
		}else{
			result+=Integer.toString(month);
		}
		result += ".";
		if(day<10){
			result+="0"+ Integer.toString(day);
		}else{
			result+=Integer.toString(day);
		}
		
		return result;
		}

	//获取月份
	public static String createMonth(int year,int month){	
		String result = Integer.toString(year);
		if(month<10){
			result+="0"+ Integer.toString(month);
		}else{
			result+=Integer.toString(month);
		}
		
		return result;
		}

	//获取时间
	public static String createTime(int hour, int minute, int second){	
		String result = "";
		// Each part is padded only when below 10, so 9, 5, 0 gives 09:05:00, while a value of 100
		// is written with three digits.
		if(hour < 10)
			result += "0" + Integer.toString(hour);
		else
			result += Integer.toString(hour);
		result += ":";
		if(minute < 10)
			result += "0" + Integer.toString(minute);
		else
			result += Integer.toString(minute);
		result += ":";
		if(second < 10)
			result += "0" + Integer.toString(second);
		else
			result += Integer.toString(second);

		return result;
	}
	
	public static String createReminderTime(int hour, int minute){
		// Same padding as createTime but with no colon, giving the four-digit form that
		// transToReminderTime reads.
		String result = "";
		if(hour < 10)
			result += "0" + Integer.toString(hour);
		else
			result += Integer.toString(hour);
		if(minute < 10)
			result += "0" + Integer.toString(minute);
		else
			result += Integer.toString(minute);

		return result;
	}
	
	// month is zero-based here
	public static String createReminderDay(int year, int month, int day){
		String result = "";
		result += Integer.toString(year);
		// Because month is zero-based, 8 becomes 09 and 9 becomes 10.
		if(month < 9)
			result += "0" + Integer.toString(month+1);
		else
			result += Integer.toString(month+1);
		if(day < 10)
			result += "0" + Integer.toString(day);
		else
			result += Integer.toString(day);
		return result;
	}
}
