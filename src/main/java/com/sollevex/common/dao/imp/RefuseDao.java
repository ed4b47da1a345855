/*
 * Records calls in the refuse table, each with a phone number, a call time and an integer reflex
 * flag, and reads them back through DBOperation. Searches match a leading prefix with LIKE, so a
 * phone number or month string selects every row whose column starts with it. List queries sort by
 * callTime descending, and paged variants add LIMIT offset,count. Count methods run count(*) forms
 * of the same filters through DBOperation.getCount.
 */
package com.sollevex.common.dao.imp;

import android.content.Context;
import android.database.Cursor;

import com.sollevex.common.dao.interf.IRefuseDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Refuse;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 无忧接口实现类
 *
 */
public class RefuseDao implements IRefuseDao {
	public DBOperation dbOperation;

	public RefuseDao(Context context) {
		dbOperation = DBOperation.getInstance(context);
	}

	// 拦截记录
	public static final String CREATE_TABLE_RECORD = "create table if not exists refuse "
			+ "(id integer primary key autoincrement,phoneNumber vachar(20),callTime vachar(20),reflex integer)";
	public static final String SQL_INSERT = "insert into refuse (phoneNumber,callTime,reflex) values(?,?,?)";
	public static final String SQL_DELETE = "delete from refuse where id=?";
	public static final String SQL_UPDATE = "update refuse set phoneNumber=?,callTime=?,reflex=? where id=?";
	/**
	 * This is a prefix match on phoneNumber; the trailing % wildcard is appended by the calling
	 * methods, not stored in the string.
	 */
	public static final String SQL_SELECT_BY_PHONENUMBER = "select * from refuse where phoneNumber like ? order by callTime desc";
	public static final String SQL_SELECT_BY_CALLTIME = "select * from refuse where callTime=? order by callTime desc";
	public static final String SQL_SELECT_ALL = "select * from refuse order by callTime desc";
	public static final String SQL_SELECT_BY_REFLEX = "select * from refuse where reflex=? order by callTime desc";
	public static final String SQL_SELECT_BY_ID = "select * from refuse where id=?";
	public static final String SQL_GET_BY_ALL_COUNT = "select count(*) from refuse";
	/**
	 * Counts rows whose phoneNumber starts with the bound prefix, the same filter
	 * selectByPhoneNumber uses.
	 */
	public static final String SQL_GET_ALL_COUNT = "select count(*) from refuse where phoneNumber like ? order by callTime desc";
	public static final String SQL_GET_BY_MONTH = "select * from refuse where callTime like ? order by callTime desc";
	public static final String SQL_GET_BY_MONTH_COUNT = "select count(*) from refuse where callTime like ? order by callTime desc";
	/**
	 * LIMIT ?,? reads the first value as rows to skip and the second as rows to return. With
	 * offset 20 and count 10 this yields the 21st to 30th most recent calls.
	 */
	public static final String SQL_SELECT_BY_PHONE_AND_PAGE = "select * from refuse where phoneNumber like ? order by callTime desc LIMIT ?,?";
	public static final String SQL_SELECT_BY_MONTH_AND_PAGE = "select * from refuse where callTime like ? order by callTime desc LIMIT ?,?";

	public DBOperation.MappingCursor<Refuse> mapping = new DBOperation.MappingCursor<Refuse>() {
		/**
		 * 建立关系映射
		 */
		@Override
		public List<Refuse> mappingCursorToList(Cursor cursor) {
			List<Refuse> list = new ArrayList<Refuse>();
			while (cursor.moveToNext()) {
				Refuse refuse = new Refuse();
				// Indices 0 to 3 follow the create order id, phoneNumber, callTime, reflex that
				// select * returns.
				refuse.setId(cursor.getInt(0));
				refuse.setPhoneNumber(cursor.getString(1));
				refuse.setCallTime(cursor.getString(2));
				refuse.setIsReflex(cursor.getInt(3));
				list.add(refuse);
			}
			return list;
		}
	};

	/**
	 * 添加拦截记录
	 */
	@Override
	public void add(Refuse refuse) {
		dbOperation.add(SQL_INSERT, new Object[] {
				refuse.getPhoneNumber(), refuse.getCallTime(),
				refuse.getIsReflex() });
	}

	/**
	 * 删除拦截记录
	 */
	@Override
	public void delete(int refuseId) {
		dbOperation.delete(SQL_DELETE, new Object[] { refuseId });
	}

	/**
	 * 更新拦截记录
	 */
	@Override
	public void update(Refuse refuse) {
		dbOperation.update(SQL_UPDATE, new Object[] { refuse.getPhoneNumber(),
				refuse.getCallTime(), refuse.getIsReflex(), refuse.getId() });
	}

	/**
	 * 查询所有拦截记录
	 */
	@Override
	public List<Refuse> selectAll() {
		// The query has no placeholders, so null is passed for the arguments.
		return dbOperation.select(SQL_SELECT_ALL, null, mapping);
	}

	/**
	 * 根据拦截时间号查询拦截的记录
	 */
	@Override
	public List<Refuse> selectByCallTime(String callTime) {
		return dbOperation.select(SQL_SELECT_BY_CALLTIME,
				new String[] { callTime }, mapping);
	}

	/**
	 * 模糊查询拦截记录
	 */
	@Override
	public List<Refuse> selectByPhoneNumber(String phoneNumber) {
		// The appended % turns the argument into a prefix, so "12" matches "12345" but not "312".
		// A null phoneNumber becomes the literal text "null%" through Java string concatenation.
		return dbOperation.select(SQL_SELECT_BY_PHONENUMBER,
				new String[] { phoneNumber + "%" }, mapping);
	}

	@Override
	public int getCountByRefuse(String phoneNumber) {
		// This uses the same prefix rule as selectByPhoneNumber, so the count equals that list's
		// size for the same argument.
		return dbOperation.getCount(SQL_GET_ALL_COUNT,
				new String[] { "" + phoneNumber + "%" });
	}

	@Override
	public int getCountByRefuseMonth(String refuseMonth) {
		// Counts rows whose callTime text starts with refuseMonth, which are the same rows
		// selectByMonth(refuseMonth) returns.
		return dbOperation.getCount(SQL_GET_BY_MONTH_COUNT,
				new String[] { "" + refuseMonth + "%" });
	}

	@Override
	public int getCountAll() {
		return dbOperation.getCount(SQL_GET_BY_ALL_COUNT, null);
	}

	@Override
	public List<Refuse> selectByMonth(String refuseMonth) {
		return dbOperation.select(SQL_GET_BY_MONTH,
				new String[] { refuseMonth + "%" }, mapping);
	}
	
	@Override
	public List<Refuse> selectByMonth(String month,int offset,int count) {
		// offset and count are turned into decimal strings because DBOperation.select takes its
		// bind values as a String array.
		return dbOperation.select(SQL_SELECT_BY_MONTH_AND_PAGE,
				new String[] { month + "%",offset+"",count+"" }, mapping);
	}

	@Override
	public List<Refuse> selectByPhoneNumber(String keyword, int offset,
			int count) {
		return dbOperation.select(SQL_SELECT_BY_PHONE_AND_PAGE,
				new String[] { keyword + "%", offset + "", count + "" },
				mapping);
	}


}
