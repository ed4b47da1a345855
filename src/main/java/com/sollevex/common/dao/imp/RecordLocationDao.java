/*
 * Stores and reads location records in the recordLocation SQLite table through the DBOperation
 * instance that DBOperation.getInstance returns for a Context. Write methods bind getter values by
 * position, in the same column order as their SQL strings. The read path hands DBOperation a
 * callback that turns cursor rows into RecordLocation objects.
 */
package com.sollevex.common.dao.imp;

import android.content.Context;
import android.database.Cursor;

import com.sollevex.common.dao.interf.IRecordLocationDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.RecordLocation;

import java.util.ArrayList;
import java.util.List;

public class RecordLocationDao implements IRecordLocationDao{
	
	public DBOperation dbOperation;
	public RecordLocationDao(Context context){
		// The DAO takes its instance from DBOperation.getInstance instead of building one, so its
		// SQL runs through whatever object that method hands back for the context.
		dbOperation = DBOperation.getInstance(context);
	}
	// 位置记录
	public static final String CREATE_TABLE_RECORD = "create table if not exists recordLocation " +
			"(id integer primary key autoincrement,recordTime vachar(20),location vachar(100),data1 vachar(50),data2 vachar(50))";
	public static final String SQL_INSERT = "insert into recordLocation (recordTime,location,data1,data2) values(?,?,?,?)";
	public static final String SQL_DELETE = "delete from recordLocation where id=?";
	/**
	 * The id comes last in the update argument array because it binds the placeholder in the where
	 * clause; moving it would shift every value onto the wrong column or row.
	 */
	public static final String SQL_UPDATE = "update recordLocation set recordTime=?,location=?,data1=?,data2=? where id=?";
	public static final String SQL_SELECT_BY_recordTime = "select * from recordLocation where recordTime=?";
	public static final String SQL_SELECT_BY_ID = "select * from recordLocation where id=?";
	
	/**
	 * 添加记录
	 */
	@Override
	public void add(RecordLocation noteRecord) {
		dbOperation.add(SQL_INSERT, new Object[]{
			noteRecord.getRecordTime(),
			noteRecord.getLocation(),
			noteRecord.getData1(),
			noteRecord.getData2(),
		});
	}
	/**
	 * 删除记录
	 */
	@Override
	public void delete(int id) {
		dbOperation.delete(SQL_DELETE, new Object[]{id});
		
	}
	/**
	 * 更新记录
	 */
	@Override
	public void update(RecordLocation noteRecord) {
		dbOperation.update(SQL_UPDATE, new Object[]{
			noteRecord.getRecordTime(),
			noteRecord.getLocation(),
			noteRecord.getData1(),
			noteRecord.getData2(),
			noteRecord.getId()
		});
		
	}
	/**
	 * 根据记录时间查询记录
	 */
	@Override
	public RecordLocation selectByRecordTime(String recordTime) {
		// Only the first mapped row is returned. If several rows share a recordTime the others are
		// dropped, and with no order by clause which one comes first is not fixed.
		List<RecordLocation> records = dbOperation.select(SQL_SELECT_BY_recordTime, new String[]{recordTime}, mapping);
		if(records!=null){
			if(!records.isEmpty()){
				return records.get(0);
			}
		}
		return null;
	}
	
	@Override
	public List<RecordLocation> selectByAll() {
		return null;
	}
	

	public DBOperation.MappingCursor<RecordLocation> mapping = new DBOperation.MappingCursor<RecordLocation>() {
		/**
		 * 建立关系映射
		 */
		@Override
		public List<RecordLocation> mappingCursorToList(Cursor cursor) {
			List<RecordLocation> list = new ArrayList<RecordLocation>();
			while (cursor.moveToNext()) {
				RecordLocation noteRecord = new RecordLocation();
				// Indices 0 to 4 follow the declared column order id, recordTime, location, data1,
				// data2, which select * returns; adding or reordering columns shifts every index.
				noteRecord.setId(cursor.getInt(0));
				noteRecord.setRecordTime(cursor.getString(1));
				noteRecord.setLocation(cursor.getString(2));
				noteRecord.setData1(cursor.getString(3));
				noteRecord.setData2(cursor.getString(4));
				list.add(noteRecord);
			}
			return list;
		}
	};

}
