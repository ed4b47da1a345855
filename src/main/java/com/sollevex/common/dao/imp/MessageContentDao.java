/*
 * Keeps message texts in a SQLite table with an integer type and a chosen flag. The flag is stored
 * as 1 or 0 because the table has no boolean column. Writes convert isSelect to that integer and
 * bind values by position. Reads pass text arguments to DBOperation and map the cursor back
 * through the mapping field, which turns any non-zero ischoose into true.
 */
package com.sollevex.common.dao.imp;

import android.content.Context;
import android.database.Cursor;

import com.sollevex.common.dao.interf.IMessageContentDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class MessageContentDao implements IMessageContentDao {
	public DBOperation dbOperation;

	public MessageContentDao(Context context) {
		dbOperation = DBOperation.getInstance(context);
	}

	// 创建表
	public static final String CREATE_TABLE_RECORD = "create table if not exists messageContent (id integer primary key autoincrement,"
			+ "type integer,content varchar(1000),ischoose integer)";
	public static final String SQL_INSERT = "insert into messageContent (type,content,ischoose) values(?,?,?)";
	public static final String SQL_DELETE = "delete from messageContent where id=?";
	public static final String SQL_UPDATE = "update messageContent set type=?,content=?,ischoose=? where id=?";
	/**
	 * There is no where clause, so this statement sets the flag on every row at once.
	 */
	public static final String SQL_UPDATE_IS_SELECT = "update messageContent set ischoose=?";
	public static final String SQL_SELECT_CONTENT = "select * from messageContent where content=?";
	public static final String SQL_SELECT_ALL = "select * from messageContent";
	public static final String SQL_SELECT_ISCHOOSE = "select * from messageContent where ischoose=?";
	public static final String SQL_SELECT_BY_TYPE = "select * from messageContent where type=?";
	public static final String SQL_SELECT_BY_ID = "select * from messageContent where id=?";

	public void add(MessageContent messageContent) {
		dbOperation.add(SQL_INSERT, new Object[] { messageContent.getType(), messageContent.getContent(),
				messageContent.isSelect() ? 1 : 0 });
	}

	public void delete(int id) {
		dbOperation.delete(SQL_DELETE, new Object[] { id });
	}

	/**
	 * Binds the values in the order of the set list, with the id last to match the where clause of
	 * SQL_UPDATE.
	 */
	public void updata(MessageContent messageContent) {
		dbOperation.update(SQL_UPDATE, new Object[] { messageContent.getType(), messageContent.getContent(),
				messageContent.isSelect() ? 1 : 0, messageContent.getId() });
	}

	/**
	 * Sets or clears the chosen flag on all rows; for example, false resets every row to 0.
	 */
	public void updata(boolean isSelect) {
		dbOperation.update(SQL_UPDATE_IS_SELECT, new Object[] { isSelect ? 1 : 0 });
	}

	@Override
	public List<MessageContent> selectAll() {
		return dbOperation.select(SQL_SELECT_ALL, null, mapping);
	}

	public List<MessageContent> selectByType(int type) {
		// The int is bound as text; for example, type 3 is sent as "3".
		return dbOperation.select(SQL_SELECT_BY_TYPE, new String[] { "" + type }, mapping);
	}

	public List<MessageContent> selectByIsSelect(boolean isSelect) {
		// Binds true as "1" and false as "0", the same values that add and updata store.
		return dbOperation.select(SQL_SELECT_ISCHOOSE, new String[] { "" + (isSelect ? 1 : 0) }, mapping);
	}

	public List<MessageContent> selectByContent(String content) {
		// Returns only rows whose content equals the argument exactly.
		return dbOperation.select(SQL_SELECT_CONTENT, new String[] { content }, mapping);
	}

	/**
	 * select * returns the columns in table order (id, type, content, ischoose), which is the
	 * index order read here.
	 */
	public DBOperation.MappingCursor<MessageContent> mapping = new DBOperation.MappingCursor<MessageContent>() {
		public List<MessageContent> mappingCursorToList(Cursor cursor) {
			List<MessageContent> list = new ArrayList<MessageContent>();
			while (cursor.moveToNext()) {
				MessageContent mc = new MessageContent();
				mc.setId(cursor.getInt(0));
				mc.setType(cursor.getInt(1));
				mc.setContent(cursor.getString(2));
				mc.setSelect(cursor.getInt(3) != 0);
				list.add(mc);
			}
			return list;
		}

	};

}
