/*
 * Reads and writes the callmsg table through the shared DBOperation instance using the fixed SQL
 * strings below. Every query result is turned into Message objects by the mapping field.
 */
package com.sollevex.common.dao.imp;

import android.content.Context;
import android.database.Cursor;

import com.sollevex.common.dao.interf.IMessageDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the callmsg table: the reply templates of the auto-answer messages.
 */
public class MessageDao implements IMessageDao {
	/**
	 * This is public, so other code can reach the same DBOperation directly.
	 */
	public DBOperation dbOperation;

	public MessageDao(Context context) {
		dbOperation = DBOperation.getInstance(context);
	}

	/**
	 * The column order id, type, content must match the indexes 0, 1 and 2 that mapping reads from
	 * the select * results.
	 */
	public static final String CREATE_CALL_MSGTAB = "create table if not exists callmsg (id integer primary key autoincrement,"
			+ "type integer,content varchar(1000))";
	public static final String SQL_INSERT = "insert into callmsg (type,content) values(?,?)";
	public static final String SQL_DELETE = "delete from callmsg where id=?";
	public static final String SQL_UPDATE = "update callmsg set type=?,content=? where id=?";
	public static final String SQL_SELECT_ALL = "select * from callmsg";
	public static final String SQL_SELECT_BY_TYPE = "select * from callmsg where type=?";
	public static final String SQL_SELECT_BY_CONTENT = "select * from callmsg where content=?";
	public static final String SQL_SELECT_BY_TYPE_AND_CONTENT = "select * from callmsg where type=? and content=?";

	public void add(Message callMsg) {
		dbOperation.add(SQL_INSERT, new Object[] { callMsg.getType(), callMsg.getContent() });
	}

	public void delete(int id) {
		dbOperation.delete(SQL_DELETE, new Object[] { id });
	}

	public void update(Message callMsg) {
		dbOperation.update(SQL_UPDATE, new Object[] { callMsg.getType(), callMsg.getContent(), callMsg.getId() });
	}

	public List<Message> selectAll() {
		return dbOperation.select(SQL_SELECT_ALL, null, mapping);
	}

	public List<Message> selectByType(int type) {
		// The type is passed as a string because the selection arguments of DBOperation.select are
		// a String array.
		return dbOperation.select(SQL_SELECT_BY_TYPE, new String[] { "" + type }, mapping);
	}

	public List<Message> selectByContent(String content) {
		return dbOperation.select(SQL_SELECT_BY_CONTENT, new String[] { content }, mapping);
	}

	/**
	 * The id of the newest row with this type and content, or 0 when there is none.
	 */
	public int selectByTypeAndContent(int type, String content) {
		List<Message> list = dbOperation.select(SQL_SELECT_BY_TYPE_AND_CONTENT, new String[] { "" + type, content }, mapping);
		// Takes the id of the last row returned, so a duplicate template gives the later row. The
		// value 0 is safe to mean "none" because SQLite autoincrement ids start at 1.
		return list.isEmpty() ? 0 : list.get(list.size() - 1).getId();
	}

	/**
	 * This field initialiser runs before the constructor body, so every select method can use it.
	 */
	public DBOperation.MappingCursor<Message> mapping = new DBOperation.MappingCursor<Message>() {
		public List<Message> mappingCursorToList(Cursor cursor) {
			List<Message> list = new ArrayList<Message>();
			// A fresh cursor sits before its first row, so moveToNext both advances and stops the
			// loop at the end; an empty result gives an empty list.
			while (cursor.moveToNext()) {
				Message message = new Message();
				message.setId(cursor.getInt(0));
				message.setType(cursor.getInt(1));
				message.setContent(cursor.getString(2));
				list.add(message);
			}
			return list;
		}
	};
}
