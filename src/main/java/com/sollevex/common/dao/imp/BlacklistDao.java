/*
 * Stores blacklist entries in a SQLite table through DBOperation: each entry has a phone number,
 * an integer type and two text fields. Each write binds the entry's getters, by position, into a
 * fixed SQL string. Each read runs a query and turns the returned cursor into Blacklist objects
 * through the mapping field, which reads columns by index.
 */
package com.sollevex.common.dao.imp;

import android.content.Context;
import android.database.Cursor;

import com.sollevex.common.dao.interf.IBlacklistDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Blacklist;

import java.util.ArrayList;
import java.util.List;

public class BlacklistDao implements IBlacklistDao {
	/**
	 * Obtained once in the constructor from DBOperation.getInstance; every method here sends its
	 * SQL through it.
	 */
	public DBOperation dbOperation;

	public BlacklistDao(Context context) {
		dbOperation = DBOperation.getInstance(context);
	}

	// 创建表
	public static final String CREATE_TABLE_RECORD = "create table if not exists blacklist (id integer primary key autoincrement," + "phoneNumber vachar(20),type integer,data1 varchar(20),data2 varchar(20))";
	/**
	 * The order of the placeholders must match the object arrays built in add and update; update
	 * binds the id last, for its where clause.
	 */
	public static final String SQL_INSERT = "insert into blacklist (phoneNumber,type,data1,data2) values(?,?,?,?)";
	public static final String SQL_DELETE = "delete from blacklist where id=?";
	public static final String SQL_UPDATE = "update blacklist set phoneNumber=?,type=?,data1=?,data2=? where id=?";
	public static final String SQL_SELECT_ALL = "select * from blacklist";
	public static final String SQL_SELECT_BY_TYPE = "select * from blacklist where type=?";
	public static final String SQL_SELECT_BY_PHONENUMBER = "select id,phoneNumber,type,data1,data2 from blacklist where phoneNumber like ?";
	public static final String SQL_SELECT_BY_ID = "select id,phoneNumber,type,data1,data2 from blacklist where id=?";

	public void add(Blacklist blacklist) {
		dbOperation.add(SQL_INSERT, new Object[] { blacklist.getPhoneNumber(), blacklist.getType(),
				blacklist.getData1(), blacklist.getData2() });

	}

	public void delete(int id) {
		dbOperation.delete(SQL_DELETE, new Object[] { id });
	}

	public void update(Blacklist blacklist) {
		dbOperation.update(SQL_UPDATE, new Object[] { blacklist.getPhoneNumber(), blacklist.getType(),
				blacklist.getData1(), blacklist.getData2(), blacklist.getId() });
	}

	public List<Blacklist> selectAll() {
		// Passes null bind arguments because the query has no placeholders.
		return dbOperation.select(SQL_SELECT_ALL, null, mapping);
	}

	public List<Blacklist> selectByType(String type) {
		return dbOperation.select(SQL_SELECT_BY_TYPE, new String[] { type }, mapping);
	}

	/**
	 * The number is wrapped in % wildcards, so any stored number that contains it matches; for
	 * example "1234" matches "0101234567". Only the first matching row is returned, and null when
	 * no row matches.
	 */
	public Blacklist selectByPhoneNumber(String phoneNumber) {
		List<Blacklist> bls = dbOperation.select(SQL_SELECT_BY_PHONENUMBER, new String[] { "%" + phoneNumber + "%" }, mapping);
		if (bls != null && bls.size() > 0) {
			return bls.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Reads indexes 0 to 4 as id, phoneNumber, type, data1 and data2. This matches the explicit
	 * column lists and also the table's column order, which select * follows. Although it is
	 * declared after the methods, the field is set when the object is built, before any method can
	 * use it.
	 */
	public DBOperation.MappingCursor<Blacklist> mapping = new DBOperation.MappingCursor<Blacklist>() {
		public List<Blacklist> mappingCursorToList(Cursor cursor) {
			List<Blacklist> list = new ArrayList<Blacklist>();
			while (cursor.moveToNext()) {
				Blacklist bl = new Blacklist();
				bl.setId(cursor.getInt(0));
				bl.setPhoneNumber(cursor.getString(1));
				bl.setType(cursor.getInt(2));
				bl.setData1(cursor.getString(3));
				bl.setData2(cursor.getString(4));
				list.add(bl);
			}
			return list;
		}

	};

}
