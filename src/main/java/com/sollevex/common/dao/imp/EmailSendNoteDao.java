/*
 * Keeps e-mail send notes in a SQLite table; each row ties an fid to two one-character flags
 * (sent, needs sending) and a date string. Writes bind the note's getters in the column order of
 * the SQL strings. Reads run a query through DBOperation and convert the cursor with the mapping
 * field, reading columns by index 0 to 4 as id, fid, issend, isneedsend and cdate.
 */
package com.sollevex.common.dao.imp;

import android.content.Context;
import android.database.Cursor;

import com.sollevex.common.dao.interf.IEmailSendNoteDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.EmailSendNote;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件发送记录
 */
public class EmailSendNoteDao implements IEmailSendNoteDao {
	private DBOperation dbOpration;

	public EmailSendNoteDao(Context context) {
		dbOpration = DBOperation.getInstance(context);
	}

	public static final String CREATE_EMAILSENDNOTE_TABLE = "create table if not exists emailsendnote"
			+ "(id integer primary key autoincrement,"
			+ "fid integer,issend varchar(1),isneedsend varchar(1),cdate varchar(20))";// 创建表
	/**
	 * Placeholders bind in the order fid, issend, isneedsend, cdate; SQL_UPDATE adds the id last,
	 * for its where clause.
	 */
	public static final String SQL_ADD = "insert into emailsendnote (fid,issend,isneedsend,cdate) values(?,?,?,?)";
	public static final String SQL_DELETE = "delete from emailsendnote where id=?";
	public static final String SQL_DELETE_BY_FID = "delete from emailsendnote where fid=?";
	public static final String SQL_UPDATE = "update emailsendnote set fid=?,issend=?,isneedsend=?,cdate=? where id=?";
	public static final String SQL_SELECT_BY_FID = "select id,fid,issend,isneedsend,cdate from emailsendnote where fid=?";
	public static final String SQL_SELECT_BY_NEED_SEND = "select id,fid,issend,isneedsend,cdate from emailsendnote where isneedsend=?";

	public DBOperation.MappingCursor<EmailSendNote> mapping = new DBOperation.MappingCursor<EmailSendNote>() {

		@Override
		public List<EmailSendNote> mappingCursorToList(Cursor cursor) {
			List<EmailSendNote> list = new ArrayList<EmailSendNote>();
			// The null check makes an absent cursor yield an empty list instead of throwing.
			while (cursor != null && cursor.moveToNext()) {
				EmailSendNote emailSendNote = new EmailSendNote();
				emailSendNote.setId(cursor.getInt(0));
				emailSendNote.setfId(cursor.getInt(1));
				emailSendNote.setIsSend(cursor.getString(2));
				emailSendNote.setIsNeedSend(cursor.getString(3));
				emailSendNote.setDate(cursor.getString(4));
				list.add(emailSendNote);
			}
			return list;
		}

	};

	@Override
	public void add(EmailSendNote t) {
		dbOpration.add(SQL_ADD, new Object[] { t.getfId(), t.getIsSend(), t.getIsNeedSend(), t.getDate() });
	}

	@Override
	public void delete(int id) {
		dbOpration.delete(SQL_DELETE, new Object[] { id });
	}

	@Override
	public void update(EmailSendNote t) {
		dbOpration.update(SQL_UPDATE, new Object[] { t.getfId(), t.getIsSend(), t.getIsNeedSend(), t.getDate(),
				t.getId() });
	}

	/**
	 * The fid is bound as text. If several rows share the fid, only the first one returned is
	 * used, and null means no row has it.
	 */
	@Override
	public EmailSendNote selectByFId(int fid) {
		List<EmailSendNote> esn = dbOpration.select(SQL_SELECT_BY_FID, new String[] { fid + "" }, mapping);
		if (esn == null || esn.size() == 0) {
			return null;
		} else {
			return esn.get(0);
		}
	}

	@Override
	public List<EmailSendNote> selectByIsNeedSend(String isNeedSend) {
		return dbOpration.select(SQL_SELECT_BY_NEED_SEND, new String[] { isNeedSend }, mapping);
	}

	@Override
	public void deleteByFId(int fid) {
		dbOpration.delete(SQL_DELETE_BY_FID, new Object[] { fid });
	}

}
