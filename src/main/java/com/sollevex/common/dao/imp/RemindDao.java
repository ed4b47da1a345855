/*
 * Keeps reminders in the remind table and reads them back through DBOperation. Every query names
 * the eight columns explicitly, so the mapping callback can read them by fixed index. That
 * callback then re-sorts each result with Reminder's own compareTo, which overrides the SQL order.
 * Month and day lookups share one remindTime LIKE query and differ only in how long a prefix the
 * caller passes. Page variants add LIMIT offset,count, and single-row lookups keep only the first
 * match.
 */
package com.sollevex.common.dao.imp;

import android.content.Context;
import android.database.Cursor;

import com.sollevex.common.dao.interf.IRemindDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Reminder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemindDao implements IRemindDao {
	private DBOperation dbOperation;
	public RemindDao(Context context) {
		dbOperation = DBOperation.getInstance(context);
	}

	public static final String CREATE_TABLE_REMINDER = "create table if not exists remind (id integer primary key autoincrement,title varchar(20),content varchar(200),remindTime varchar(20),setTime varchar(20),state varchar(1),remindTimes integer,filepath varchar (200))";

	
	
	public static final String SQL_DELETE = "delete from remind where id=?";
	public static final String SQL_ADD = "insert into remind (title,content,remindTime,setTime,state,remindTimes,filepath) values(?,?,?,?,?,?,?)";
	public static final String SQL_UPDATE = "update remind set title=?,content=?,remindTime=?,setTime=?,state=?,remindTimes=?,filepath=? where id=?";
	/**
	 * The explicit column list fixes the indices 0 to 7 that mapping reads, whatever the table's
	 * physical column order.
	 */
	public static final String SQL_SELECT_ALL = "select id,title,content,remindTime,setTime,state,remindTimes,filepath from remind order by setTime desc";
	public static final String SQL_SELECT_ALL_AND_PAGE = "select id,title,content,remindTime,setTime,state,remindTimes,filepath from remind order by setTime desc LIMIT ?,?";
	public static final String SQL_SELECT_BY_ID = "select id,title,content,remindTime,setTime,state,remindTimes,filepath from remind where id=?";
	public static final String SQL_SELECT_BY_STATE = "select id,title,content,remindTime,setTime,state,remindTimes,filepath from remind where state=? ";
	public static final String SQL_SELECT_BY_DATE_AND_TIME = "select id,title,content,remindTime,setTime,state,remindTimes,filepath from remind where setTime like ? ";
	public static final String SQL_SELECT_BY_REMINDTIME = "select id,title,content,remindTime,setTime,state,remindTimes,filepath from remind where remindTime like ? ";
	/**
	 * Paging is done on setTime descending before mapping re-sorts each page. A page therefore
	 * holds the right rows by setTime, but their order inside the page comes from compareTo.
	 */
	public static final String SQL_SELECT_BY_REMINDTIME_AND_PAGE = "select id,title,content,remindTime,setTime,state,remindTimes,filepath from remind where remindTime like ? order by setTime desc LIMIT ?,?";
	public static final String SQL_SELECT_BY_FILENAME = "select id,title,content,remindTime,setTime,state,remindTimes,filepath from remind where filepath=? ";
	
	public static final String SQL_GET_REMINDER_COUNT = "select count(*) from remind";
	/**
	 * One count query serves both the day and the month counts. The caller's string sets the span,
	 * since a longer prefix matches fewer remindTime values.
	 */
	public static final String SQL_GET_REMINDER_BY_DAY_AND_MONTH_COUNT = "select count(*) from remind where remindTime like ?";

	private DBOperation.MappingCursor<Reminder> mapping = new DBOperation.MappingCursor<Reminder>() {
		/**
		 * 建立关系映射
		 */
		@Override
		public List<Reminder> mappingCursorToList(Cursor cursor) {
			List<Reminder> remindList = new ArrayList<Reminder>();
			// The null check lets a null cursor yield an empty list instead of a
			// NullPointerException.
			while (cursor != null && cursor.moveToNext()) {
				Reminder remind = new Reminder();
				remind.setId(cursor.getInt(0));
				remind.setTitle(cursor.getString(1));
				remind.setContent(cursor.getString(2));
				remind.setRemindTime(cursor.getString(3));
				remind.setSetTime(cursor.getString(4));
				remind.setState(cursor.getString(5));
				remind.setRemindTimes(cursor.getInt(6));
				remind.setFilePath(cursor.getString(7));
				remindList.add(remind);
			}
			
			// An empty list is returned as is, which skips the array copy and the sort.
			if(remindList.size()==0)
				return remindList;
			else{
			Object[] objects=remindList.toArray();
			//------使用提醒类中的compareTo函数对提醒进行排序------
			Arrays.sort(objects);
			// The same list object is refilled in sorted order, so callers get the one ArrayList
			// built above.
			remindList.clear();
			for(Object object:objects)
				remindList.add((Reminder)object);
			//------排序结束------
	
			return remindList;
			}
		}
	};

	@Override
	public void add(Reminder reminder) {
		dbOperation.add(SQL_ADD, new Object[] { reminder.getTitle(),
				reminder.getContent(), reminder.getRemindTime(),
				reminder.getSetTime(), reminder.getState(),
				reminder.getRemindTimes(), reminder.getFilePath() });
	}

	@Override
	public void delete(int reminderId) {
		dbOperation.delete(SQL_DELETE, new Object[] { reminderId });
	}

	@Override
	public void update(Reminder reminder) {
		dbOperation.update(SQL_UPDATE,
				new Object[] { reminder.getTitle(), reminder.getContent(),
						reminder.getRemindTime(), reminder.getSetTime(),
						reminder.getState(), reminder.getRemindTimes(),
						reminder.getFilePath(), reminder.getId() });
	}

	@Override
	public List<Reminder> seleteAll() {
		return dbOperation.select(SQL_SELECT_ALL, null, mapping);
	}

	@Override
	public Reminder seleteById(int reminderId) {
		// The int id is turned into a string because bind values go in as a String array.
		List<Reminder> remind = dbOperation.select(SQL_SELECT_BY_ID,
				new String[] { "" + reminderId }, mapping);
		if (remind == null || remind.size() == 0)
			return null;
		return remind.get(0);
	}

	@Override
	public List<Reminder> seleteByDateAndTime(String dateAndTime) {
		return dbOperation.select(SQL_SELECT_BY_DATE_AND_TIME,
				new String[] { dateAndTime + "%" }, mapping);
	}
	
	@Override
	public List<Reminder> selectByMonth(String month) {
		// This is identical to selectByDay; only the length of the caller's argument separates a
		// month prefix from a day prefix.
		return dbOperation.select(SQL_SELECT_BY_REMINDTIME,
				new String[] { month + "%" }, mapping);
	}
	
	@Override
	public List<Reminder> selectByDay(String day){
		return dbOperation.select(SQL_SELECT_BY_REMINDTIME,
				new String[] { day + "%" }, mapping);
	}

	@Override
	public List<Reminder> selectByState(String state) {
		return dbOperation.select(SQL_SELECT_BY_STATE, new String[] { state },
				mapping);
	}

	@Override
	public List<Reminder> selectAllByPage(int offset, int count) {
		return dbOperation.select(SQL_SELECT_ALL_AND_PAGE, new String[] {
				"" + offset, "" + count }, mapping);
	}


	@Override
	public List<Reminder> selectMonthAndPage(String month, int offset, int limit) {
		return dbOperation.select(SQL_SELECT_BY_REMINDTIME_AND_PAGE,
				new String[] { month + "%", "" + offset, "" + limit }, mapping);
	}
	
	@Override
	public List<Reminder> selectDayAndPage(String day, int offset, int limit) {
		return dbOperation.select(SQL_SELECT_BY_REMINDTIME_AND_PAGE,
				new String[] { day + "%", "" + offset, "" + limit }, mapping);
	}

	@Override
	public int getReminderCount() {
		return dbOperation.getCount(SQL_GET_REMINDER_COUNT, null);
	}

	@Override
	public int getReminderByMonthCount(String month) {
		return dbOperation.getCount(SQL_GET_REMINDER_BY_DAY_AND_MONTH_COUNT, new String[]{month+"%"});
	}
	
	@Override
	public int getReminderByDayCount(String day) {
		return dbOperation.getCount(SQL_GET_REMINDER_BY_DAY_AND_MONTH_COUNT, new String[]{day+"%"});
	}

	@Override
	public Reminder selectByFileName(String fileName) {
		// This matches filepath exactly, not by prefix. Only the first matching reminder is
		// returned, and null is returned when the list is empty or select returns null.
		List<Reminder> result = dbOperation.select(SQL_SELECT_BY_FILENAME, new String[]{fileName}, mapping);
		if(result==null || result.size()==0)
			return null;
		return result.get(0);
	}

}
