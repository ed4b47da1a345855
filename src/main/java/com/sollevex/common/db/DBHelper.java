/*
 * Creates the SQLite database "VR" at version 12 and keeps its tables up to date. onCreate issues
 * a "create table if not exists" for each table, so onUpgrade can rerun it or repeat single
 * statements on a database that already has some of them. onUpgrade picks one branch by the exact
 * old version, and each branch creates what that version lacks. Both callbacks write a version to
 * the preference key PKEY_INT_OLD_DATABASE_VERSION: onCreate writes the current version and
 * onUpgrade writes the version that was upgraded from.
 */
package com.sollevex.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollevex.common.dao.imp.MessageDao;
import com.sollevex.common.util.LogManager;
import com.sollevex.common.util.PreferenceUtil;

/**
 * 该类是一个数据库帮助类，用于创建数据库，管理数据库版本
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * 数据库名称
	 */
	private static String mName = "VR";
	/**
	 * 版本号
	 */
	private static int mVersion = 12;
	/**
	 * Context
	 */
	private Context mContext = null;

	/**
	 * Receives the database version number that the onCreate and onUpgrade callbacks record.
	 */
	private PreferenceUtil mPreferenceUtil;

	public DBHelper(Context context) {
		// The name and version go to SQLiteOpenHelper, which calls onCreate for a new file and
		// onUpgrade when the stored version is lower than mVersion.
		super(context, mName, null, mVersion);
		mContext = context;
		mPreferenceUtil = new PreferenceUtil(context);
	}

	/**
	 * Each statement creates its table only if it is missing, so calling this again on an existing
	 * database leaves its tables and rows unchanged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogManager.d("DBHelper", "onCreate");
		db.execSQL("create table if not exists remind" + " (" + "id integer primary key autoincrement,"
				+ "title varchar(20)," + "content varchar(200)," + "remindTime varchar(20),"
				+ "setTime varchar(20)," + "state varchar(1)," + "remindTimes integer," + "filepath varchar (200)" + ")");
		// New record rows default to isRecordCompleted '1' and isRecordHeard '0' when an insert
		// leaves those columns out.
		db.execSQL("create table if not exists record" + " (" + "id integer primary key autoincrement,"
				+ "title vachar(20)," + "content varchar(200)," + "recordTime integer," + "filepath varchar(200),"
				+ "filelength integer," + "setTime varchar(20)," + "type varchar(1),"
				+ "phonenumber varchar(20)," + "isRecordCompleted varchar(1) DEFAULT ('1'),"
				+ "isRecordHeard varchar(1) DEFAULT ('0')" + ")");
		db.execSQL("create table if not exists emailsendnote" + "(" + "id integer primary key autoincrement,"
				+ "fid integer," + "issend varchar(1)," + "isneedsend varchar(1)," + "cdate varchar(20)" + ")");
		// The call-message table definition comes from MessageDao rather than being written inline
		// here.
		db.execSQL(MessageDao.CREATE_CALL_MSGTAB);
		// One INTEGER column per weekday, from sun_on to sat_on, beside a begin and end time of up
		// to five characters each.
		db.execSQL("create table if not exists time_field_info" + "(" + "id integer primary key autoincrement,"
				+ "is_open INTEGER," + "begin_time varchar(5)," + "end_time varchar(5)," + "sun_on INTEGER,"
				+ "mon_on INTEGER," + "tue_on INTEGER," + "wed_on INTEGER," + "thu_on INTEGER," + "fri_on INTEGER,"
				+ "sat_on INTEGER" + ")");
		// 拒接
		db.execSQL("create table if not exists refuse " + "(" + "id integer primary key autoincrement,"
				+ "phoneNumber vachar(20)," + "callTime vachar(20)," + "reflex integer" + ")");

		db.execSQL("create table if not exists blacklist " + "(" + "id integer primary key autoincrement,"
				+ "phoneNumber vachar(20)," + "type integer," + "data1 varchar(20)," + "data2 varchar(20)" + ")");

		db.execSQL("create table if not exists messageContent " + "(" + "id integer primary key autoincrement,"
				+ "type integer," + "content varchar(1000)," + "ischoose integer" + ")");

		db.execSQL("create table if not exists recordLocation" + " (" + "id integer primary key autoincrement,"
				+ "recordTime vachar(20)," + "location vachar(100),"

				+ "data1 vachar(50)," + "data2 vachar(50)" + ")");

		// 将当前的数据库版本保存下来
		mPreferenceUtil.setPrefrence("PKEY_INT_OLD_DATABASE_VERSION", mVersion);
	}

	/**
	 * Each branch tests for one exact version, so only one branch runs and it must create
	 * everything that version lacks up to 12. For example, an old version of 10 runs only the
	 * branch that creates refuse, blacklist, messageContent and recordLocation.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Below 9, missing tables are created, and a record table that already exists gains
		// isRecordHeard (one created just now has it).
		if (oldVersion < 9) {
			onCreate(db);
			// With "limit 0" the query returns the column layout and no rows, which is enough for
			// getColumnIndex to test whether the column exists.
			Cursor record = db.rawQuery("select * from record limit 0", null);
			if (record.getColumnIndex("isRecordHeard") < 0) {
				db.execSQL("ALTER TABLE record ADD isRecordHeard varchar(1) DEFAULT('0')");
			}
			record.close();
		}
		// This branch adds isRecordHeard without checking first, and also creates the four tables
		// that were added after version 9.
		if (oldVersion == 9) {

			db.execSQL("ALTER TABLE record ADD isRecordHeard varchar(1) DEFAULT('0')");
			db.execSQL("create table if not exists refuse " + "(" + "id integer primary key autoincrement,"
					+ "phoneNumber vachar(20)," + "callTime vachar(20)," + "reflex integer" + ")");

			db.execSQL("create table if not exists blacklist " + "(" + "id integer primary key autoincrement,"
					+ "phoneNumber vachar(20)," + "type integer," + "data1 varchar(20)," + "data2 varchar(20)" + ")");

			db.execSQL("create table if not exists messageContent " + "(" + "id integer primary key autoincrement,"
					+ "type integer," + "content varchar(1000)," + "ischoose integer" + ")");

			db.execSQL("create table if not exists recordLocation" + " (" + "id integer primary key autoincrement,"
					+ "recordTime vachar(20)," + "location vachar(100),"

					+ "data1 vachar(50)," + "data2 vachar(50)" + ")");

		}

		if (oldVersion == 10) {
			db.execSQL("create table if not exists refuse " + "(" + "id integer primary key autoincrement,"
					+ "phoneNumber vachar(20)," + "callTime vachar(20)," + "reflex integer" + ")");

			db.execSQL("create table if not exists blacklist " + "(" + "id integer primary key autoincrement,"
					+ "phoneNumber vachar(20)," + "type integer," + "data1 varchar(20)," + "data2 varchar(20)" + ")");

			db.execSQL("create table if not exists messageContent " + "(" + "id integer primary key autoincrement,"
					+ "type integer," + "content varchar(1000)," + "ischoose integer" + ")");

			db.execSQL("create table if not exists recordLocation" + " (" + "id integer primary key autoincrement,"
					+ "recordTime vachar(20)," + "location vachar(100),"

					+ "data1 vachar(50)," + "data2 vachar(50)" + ")");
		}

		// A version 11 database only needs the recordLocation table.
		if (oldVersion == 11) {

			db.execSQL("create table if not exists recordLocation" + " (" + "id integer primary key autoincrement,"
					+ "recordTime vachar(20)," + "location vachar(100),"

					+ "data1 vachar(50)," + "data2 vachar(50)" + ")");
		}

		// The old version is saved after the schema changes, so the preference shows which version
		// the data came from.
		LogManager.d("DBHelper", "onUpgrade");
		// 将升级前的数据库版本保存下来
		mPreferenceUtil.setPrefrence("PKEY_INT_OLD_DATABASE_VERSION", oldVersion);
	}
}
