/*
 * Stores time-range entries in time_field_info, each with an on/off flag, begin and end times and
 * one integer flag per weekday. Add and update share getObjectArray, which keeps their bind values
 * in the column order of SQL_ADD and SQL_UPDATE. Reads map the eleven selected columns by index.
 * selectByWeekDay builds its where clause from a fixed table of weekday conditions, and
 * updateISOpen sets the open flag on the whole table at once.
 */
package com.sollevex.common.dao.imp;

import android.content.Context;
import android.database.Cursor;

import com.sollevex.common.dao.interf.ITimeFieldNoteDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.TimeFieldNote;

import java.util.ArrayList;
import java.util.List;

/**
 * TimeFieldNoteDao 时间段短信 操作数据库实现类
 */
public class TimeFieldNoteDao implements ITimeFieldNoteDao {

	private DBOperation dbOperation;

	public TimeFieldNoteDao(Context context) {
		dbOperation = DBOperation.getInstance(context);
	}

	public static final String CREATE_TABLE_TIME_FILELD_NOTE = "create table if not exists time_field_info"
			+ "("
			+ "id integer primary key autoincrement,"
			+ "is_open INTEGER,"
			+ "begin_time varchar(5),"
			+ "end_time varchar(5),"
			+ "sun_on INTEGER,"
			+ "mon_on INTEGER,"
			+ "tue_on INTEGER,"
			+ "wed_on INTEGER,"
			+ "thu_on INTEGER," + "fri_on INTEGER," + "sat_on INTEGER" + ")";

	public static final String SQL_DELETE = "delete from time_field_info where id=?";

	public static final String SQL_ADD = "insert into time_field_info (is_open,begin_time,end_time,sun_on,mon_on,tue_on,wed_on,thu_on,fri_on,sat_on)values (?,?,?,?,?,?,?,?,?,?)";

	public static final String SQL_UPDATE = "update time_field_info set is_open=?,begin_time=?,end_time=?,sun_on=?,mon_on=?,tue_on=?,wed_on=?,thu_on=?,fri_on=?,sat_on=? where id=?";
	
	/**
	 * There is no where clause, so the bound value is written to is_open in every row.
	 */
	public static final String SQL_UPDATE_OPEN_FALSE = "update time_field_info set is_open=?";

	public static final String SQL_SELECT_ALL = "select id,is_open,begin_time,end_time,sun_on,mon_on,tue_on,wed_on,thu_on,fri_on,sat_on from time_field_info";
	
	/**
	 * The string ends in "where " so that selectByWeekDay can append one weekday condition to it.
	 */
	public static String SQL_SELECT_BY_DAY = "select id,is_open,begin_time,end_time,sun_on,mon_on,tue_on,wed_on,thu_on,fri_on,sat_on from time_field_info where ";
	/**
	 * 封装游标到集合
	 */
	private DBOperation.MappingCursor<TimeFieldNote> mapping = new DBOperation.MappingCursor<TimeFieldNote>() {

		@Override
		public List<TimeFieldNote> mappingCursorToList(Cursor cursor) {
			List<TimeFieldNote> list = new ArrayList<TimeFieldNote>();
			// A null cursor yields an empty list rather than a NullPointerException.
			while (cursor != null && cursor.moveToNext()) {
				TimeFieldNote tfn = new TimeFieldNote();
				tfn.setId(cursor.getInt(0));
				tfn.setIsOpen(cursor.getInt(1));
				tfn.setBeginTime(cursor.getString(2));
				tfn.setEndTime(cursor.getString(3));
				tfn.setSunOn(cursor.getInt(4));
				tfn.setMonOn(cursor.getInt(5));
				tfn.setTueOn(cursor.getInt(6));
				tfn.setWedOn(cursor.getInt(7));
				tfn.setThuOn(cursor.getInt(8));
				tfn.setFriOn(cursor.getInt(9));
				tfn.setSatOn(cursor.getInt(10));
				list.add(tfn);
			}

			return list;
		}
	};
	/**
	 * 获取数据新属性
	 * @param isUpdate 为 true 时在末尾附加 id，用于更新语句
	 */
	public Object[] getObjectArray(TimeFieldNote tfn, boolean isUpdate){
		Object[] objects = null;
		if (isUpdate) {
			// The eleven values follow the set order of SQL_UPDATE, with id last for the where
			// placeholder. The insert branch leaves out id because the table autoincrements it.
			objects = new Object[] { tfn.getIsOpen(), tfn.getBeginTime(),
					tfn.getEndTime(), tfn.getSunOn(), tfn.getMonOn(),
					tfn.getTueOn(), tfn.getWedOn(), tfn.getThuOn(),
					tfn.getFriOn(), tfn.getSatOn(), tfn.getId() };
		} else {
			objects = new Object[] { tfn.getIsOpen(), tfn.getBeginTime(),
					tfn.getEndTime(), tfn.getSunOn(), tfn.getMonOn(),
					tfn.getTueOn(), tfn.getWedOn(), tfn.getThuOn(),
					tfn.getFriOn(), tfn.getSatOn() };
		}
		return objects;
	} 
	
	/**
	 * 添加时间段信息
	 */
	@Override
	public void add(TimeFieldNote time) {
		dbOperation.add(SQL_ADD, getObjectArray(time, false));
	}

	/**
	 * 删除时间段信息
	 */
	@Override
	public void delete(int id) {
		dbOperation.delete(SQL_DELETE, new Object[] { id });
	}

	/**
	 * 修改时间段信息
	 */
	@Override
	public void update(TimeFieldNote time) {
		dbOperation.update(SQL_UPDATE,
				getObjectArray(time, true));
	}
	/**
	 * 查询所有时间段信息
	 */
	@Override
	public List<TimeFieldNote> selectAll() {
		return dbOperation.select(SQL_SELECT_ALL, null, mapping);
	}

	@Override
	public List<TimeFieldNote> selectByWeekDay(int dayOfWeek) {
		// Index 0 is Sunday and index 6 is Saturday, so dayOfWeek 2 appends "tue_on=1" and selects
		// entries enabled on Tuesday. A value outside 0 to 6 throws
		// ArrayIndexOutOfBoundsException.
		String[] sql_select_by_w = {"sun_on=1",
				"mon_on=1",
				"tue_on=1",
				"wed_on=1",
				"thu_on=1",
				"fri_on=1",
				"sat_on=1"};
		// Only these fixed strings are concatenated into the SQL, so there are no bind arguments
		// and null is passed.
		String SQL_SELECT_BY_DAY_INFO = SQL_SELECT_BY_DAY + sql_select_by_w[dayOfWeek];
		return dbOperation.select(SQL_SELECT_BY_DAY_INFO, null, mapping);
	}

	@Override
	public void updateISOpen(int isOpen) {
		// One is_open value is applied to every entry, so all per-row on/off states are replaced
		// together.
		dbOperation.update(SQL_UPDATE_OPEN_FALSE, new Object[]{isOpen});
	}
}
