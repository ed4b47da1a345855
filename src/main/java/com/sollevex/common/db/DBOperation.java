/*
 * Runs every SQL statement on the database through one shared instance. Each call first waits for
 * a static AtomicBoolean lock and opens a writable database, then runs one statement or query and
 * closes the database, and finally releases the lock. Writes pass their exceptions on to the
 * caller. select instead returns an empty list on failure, and getCount returns the integer in the
 * first column of the first result row.
 */
package com.sollevex.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sollevex.common.util.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 该类为数据库的提供操作方法
 * 
 */
public class DBOperation {

	/**
	 * Reopened by every initDataBase call and closed again before that operation ends.
	 */
	private SQLiteDatabase db;
	private DBHelper dbHelper;
	/**
	 * 实现单例模式
	 */
	private static DBOperation dbOperation;
	/**
	 * While this is true, one operation holds the database. Every path that calls initDataBase
	 * must reset it to false, or every later call will wait forever.
	 */
	private static AtomicBoolean mOperationLock = new AtomicBoolean(false);

	private DBOperation(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 获取一个数据库的对象
	 * 
	 * @param context
	 * @return
	 */
	public static DBOperation getInstance(Context context) {
		if (dbOperation == null) {
			dbOperation = new DBOperation(context);
		}

		return dbOperation;
	}

	/**
	 * 执行添加、删除、修改语句
	 * 
	 * @param sql
	 * @param bindArgs
	 * @throws SQLException
	 */
	public void executeSQL(String sql, Object[] bindArgs) throws SQLException {
		initDataBase();
		try {
			db.execSQL(sql, bindArgs);
		} finally {
			db.close();
			mOperationLock.compareAndSet(true, false);
		}
	}
	
	/**
	 * 等待取得操作锁后打开可写数据库
	 */
	public void initDataBase() {
		// Checks every 100 ms until it can change the lock from false to true. An interrupt is
		// only logged and the wait goes on.
		while(!mOperationLock.compareAndSet(false, true) ){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				LogManager.printStackTrace(e);
			}
		}
		
		db =  dbHelper.getWritableDatabase();
		// The loop waits in 100 ms steps only while both lock checks report true.
		while(db.isDbLockedByCurrentThread() && db.isDbLockedByOtherThreads()){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				LogManager.printStackTrace(e);
			}
		}
	
	}

	/**
	 * 该方法为添加方法
	 * 
	 * @param sql
	 * @param bindArgs
	 * @throws SQLException
	 */
	public void add(String sql, Object[] bindArgs) throws SQLException {
		executeSQL(sql, bindArgs);
	}

	/**
	 * 该方法为删除方法
	 * 
	 * @param sql
	 * @param bindArgs
	 * @throws SQLException
	 */
	public void delete(String sql, Object[] bindArgs) throws SQLException {
		executeSQL(sql, bindArgs);
	}

	/**
	 * 该方法为修改方法
	 * 
	 * @param sql
	 * @param bindArgs
	 * @throws SQLException
	 */
	public void update(String sql, Object[] bindArgs) throws SQLException {
		executeSQL(sql, bindArgs);
	}

	/**
	 * 该方法为查询方法
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @param mappingCursor
	 * @return
	 */
	public <T> List<T> select(String sql, String[] selectionArgs, MappingCursor<T> mappingCursor) {
		Cursor c = null;
		List<T> list;
		initDataBase();
		try {
			c = db.rawQuery(sql, selectionArgs);
			// The mapper builds the list from the open cursor, so it has to read every row before
			// the cursor is closed.
			list = mappingCursor.mappingCursorToList(c);
			c.close();
			db.close();
		} catch (Exception e) {
			// 吃掉异常,不把异常抛到结束
			list = new ArrayList<T>();
			// On failure the empty list stands in for the result, and the database is closed only
			// if it is still open.
			if (db.isOpen()) {
				db.close();
			}
		}
		// The lock is freed after both the success and the failure path.
		mOperationLock.compareAndSet(true, false);
		return list;

	}

	public int getCount(String sql, String[] selectionArgs) {
		 initDataBase();
		 
		Cursor cur = null;
		int count = 0;
		try {
			cur = db.rawQuery(sql, selectionArgs);
			cur.moveToFirst();
			// For a query such as "select count(*) ...", the single value is read from column 0 of
			// the first row.
			count = cur.getInt(0);
		} finally {
			if(cur!=null){
				cur.close();
			}
			db.close();
			mOperationLock.compareAndSet(true, false);
		}

		return count;
	}

	public interface MappingCursor<T> {
		List<T> mappingCursorToList(Cursor cursor);
	}
}
