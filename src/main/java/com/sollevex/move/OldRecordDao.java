/*
 * Carries old rows into the current record store. It queries three older tables that share the
 * columns title, content, timeLength, exactDay and time, and wraps each row in a Domain tagged 1,
 * 2 or 3 by its source table. Each Domain is turned into a Record, and every non-null Record is
 * added through a single RecordDao. The tables are read in a fixed order: talkRecord, then
 * recorder, then telMessage.
 */
package com.sollevex.move;

import android.content.Context;
import android.database.Cursor;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.LogManager;

import java.util.ArrayList;
import java.util.List;

public class OldRecordDao {
	/**
	 * Taken from DBOperation.getInstance, so every query here goes through that shared instance.
	 */
	private DBOperation dbOperation;
	private Context mContext;
	
	/**
	 * The mappers read columns by position 0 to 4, so the column order in these selects must stay
	 * title, content, timeLength, exactDay, time.
	 */
	public static final String SQL_SELECT_FROM_RECORDER = "select title,content,timeLength,exactDay,time from recorder";
	public static final String SQL_SELECT_FROM_TELMESSAGE = "select title,content,timeLength,exactDay,time from telMessage";
	public static final String SQL_DELETE_TALK_RECORD = "select title,content,timeLength,exactDay,time from recorder";
	public static final String SQL_SELECT_FROM_TALK_RECORDER = "select title,content,timeLength,exactDay,time from talkRecord";
	
	public OldRecordDao(Context context) {
		mContext = context;
		dbOperation = DBOperation.getInstance(mContext);
	}
	
	/**
	 * Adds without checking what RecordDao already holds, so calling this twice adds every row
	 * twice. Nothing is returned or removed from the old tables.
	 */
	public void readOldRecord() {
		//read talk
		DBOperation.MappingCursor talkMapping = new DBOperation.MappingCursor<Domain>() {
			public List<Domain> mappingCursorToList(Cursor cursor) {
				List<Domain> recorders = new ArrayList<Domain>();
				// A null cursor skips the loop and yields an empty list, so a missing result just
				// moves on to the next table.
				while (cursor != null && cursor.moveToNext()) {
					String title = cursor.getString(0);
					String content = cursor.getString(1);
					String timeLength = cursor.getString(2);
					String exactDay = cursor.getString(3);
					String time = cursor.getString(4);
					Domain domain = new Domain(mContext, title, content,
							timeLength, exactDay, time,
							1);
					recorders.add(domain);
				}
				return recorders;
			}
		};
		List<Domain> talkDomains = dbOperation.select(SQL_SELECT_FROM_TALK_RECORDER, null, talkMapping);
		// This single RecordDao receives the records from all three tables.
		RecordDao recordDao = new RecordDao(mContext);
		for (Domain domain : talkDomains) {
			Record record = domain.getRecord();
			LogManager.e("OldRecordDao", "Talk record is " + record);
			// Rows for which getRecord returns null are logged and skipped instead of being added.
			if(record == null) {
				continue;
			}
			recordDao.add(record);
		}
		//read common
		DBOperation.MappingCursor recorderMapping = new DBOperation.MappingCursor<Domain>() {
			public List<Domain> mappingCursorToList(Cursor cursor) {
				List<Domain> recorders = new ArrayList<Domain>();
				while (cursor != null && cursor.moveToNext()) {
					String title = cursor.getString(0);
					String content = cursor.getString(1);
					String timeLength = cursor.getString(2);
					String exactDay = cursor.getString(3);
					String time = cursor.getString(4);
					Domain domain = new Domain(mContext, title, content,
							timeLength, exactDay, time,
							2);
					LogManager.i("OldRecordDao", "" + domain);
					recorders.add(domain);
				}
				return recorders;
			}
		};
		List<Domain> domains = dbOperation.select(SQL_SELECT_FROM_RECORDER, null, recorderMapping);
		for (Domain domain : domains) {
			Record record = domain.getRecord();
			LogManager.e("OldRecordDao", "record is " + record);
			if(record == null) {
				continue;
			}
			recordDao.add(record);
		}
		//read not listen sms
		DBOperation.MappingCursor telMessageMapping = new DBOperation.MappingCursor<Domain>() {
			public List<Domain> mappingCursorToList(Cursor cursor) {
				List<Domain> recorders = new ArrayList<Domain>();
				while (cursor != null && cursor.moveToNext()) {
					String title = cursor.getString(0);
					String content = cursor.getString(1);
					String timeLength = cursor.getString(2);
					String exactDay = cursor.getString(3);
					String time = cursor.getString(4);
					Domain domain = new Domain(mContext, title, content,
							timeLength, exactDay, time,
							3);
					LogManager.i("OldRecordDao", "" + domain);
					recorders.add(domain);
				}
				return recorders;
			}
		};
		List<Domain> smses = dbOperation.select(SQL_SELECT_FROM_TELMESSAGE, null, telMessageMapping);
		for (Domain domain : smses) {
			Record record = domain.getRecord();
			LogManager.e("OldRecordDao", "record is " + record);
			if(record == null) {
				continue;
			}
			recordDao.add(record);
		}
	}
	
	
}
