/*
 * Stores and queries rows of the record table, where a type column separates plain recordings from
 * call-related entries. Every read and write goes through one DBOperation handle with positional
 * arguments. Each select hands its cursor to the single mapping callback, which builds Record
 * objects and then re-sorts them by Record's natural ordering. Queries group the types as 1, 2 and
 * 3 for talk records, 3 alone for call messages, and 0 and 4 for recordings. Date filters are
 * prefix LIKE matches on setTime, phone filters match the number or the title, and paged variants
 * have count queries with the same filter. Deleting a record also deletes the email-send notes
 * linked to its id.
 */
package com.sollevex.common.dao.imp;

import android.content.Context;
import android.database.Cursor;

import com.sollevex.common.dao.interf.IEmailSendNoteDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.LogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps no row state of its own: only the DBOperation handle, the email note DAO and the mapping
 * callback, all set when the object is built.
 */
public class RecordDao implements IRecordDao {

    private static final String TAG = "RecordDao";

    //记录表
    public static final String CREATE_TABLE_RECORD = "create table if not exists record"
            + " (id integer primary key autoincrement,"
            + "title vachar(20),"
            + "content varchar(200),"
            + "recordTime integer," //时长
            + "filepath varchar(200)," //文件名
            + "filelength integer," //文件大小
            + "setTime varchar(20)," //创建时间
            + "type varchar(1),"//标记类型区分是录音还是电话信息
            + "phonenumber varchar(20),"//标记录音的电话号码
            + "isRecordCompleted varchar(1) DEFAULT ('1'),"//标记电话录音是否录音完整
            + "isRecordHeard varchar(1) DEFAULT ('0')"//标记录音文件是否已听
            + ")";

    /**
     * Lists every column except id, which the autoincrement key fills. The ten placeholders must
     * stay in the same order as the array built in add. Because add always supplies both flags, a
     * null isRecordCompleted or isRecordHeard is stored as NULL rather than the column DEFAULT.
     */
    public static final String SQL_INSERT = "insert into record (title,content,recordTime,filepath," +
            "filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard)" +
            " values(?,?,?,?,?,?,?,?,?,?)";

    /**
     * mapping reads columns by this order (0 is id, 10 is isRecordHeard), and every select
     * constant here repeats it, so a new column must be added to all of them and to mapping
     * together.
     */
    public static final String SQL_SELECT_ALL = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record order by setTime desc";

    /**
     * Used only by delete, to remove the email-send notes that refer to a record id.
     */
    private IEmailSendNoteDao emailSendNoteDao;

    public RecordDao(Context context) {
        // dbOperation must be set before any DAO method runs; mapping is already set by its field
        // initializer, which runs before this constructor body.
        dbOperation = DBOperation.getInstance(context);
        emailSendNoteDao = new EmailSendNoteDao(context);
    }

    @Override
    public void add(Record record) {
        // Arguments follow the column list in SQL_INSERT. The generated id is not read back, so
        // record.getId() keeps whatever value it had before the call.
        dbOperation.add(SQL_INSERT, new Object[]{
                record.getTitle(), record.getContent(), record.getRecordTime(),
                record.getFilePath(), record.getFileLength(), record.getSetTime(),
                record.getType(), record.getPhoneNumber(), record.getIsRecordCompleted(),
                record.getIsRecordHeard()});
        LogManager.i(TAG, "insert record to table record success!");
    }

    public static final String SQL_DELETE = "delete from record where id=?";

    @Override
    public void delete(int id) {
        // The record row goes first, then every note whose foreign id equals this id; if the id
        // has no notes, the second step deletes nothing.
        dbOperation.delete(SQL_DELETE, new Object[]{id});
        //删除对应的邮件记录
        emailSendNoteDao.deleteByFId(id);
    }

    public static final String SQL_UPDATE = "update record set title=?,content=?," +
            "recordTime=?,filepath=?,filelength=?,setTime=?,type=?,phonenumber=?," +
            "isRecordCompleted=?,isRecordHeard=? where id=?";

    @Override
    public void update(Record record) {
        // record.getId() comes last because it binds the trailing where id=?. All ten data columns
        // are overwritten with whatever the getters return.
        dbOperation.update(SQL_UPDATE, new Object[]{
                record.getTitle(), record.getContent(), record.getRecordTime(),
                record.getFilePath(), record.getFileLength(), record.getSetTime(),
                record.getType(), record.getPhoneNumber(), record.getIsRecordCompleted(),
                record.getIsRecordHeard(), record.getId()});
    }

    public static final String SQL_SELECT_BY_ID = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where id=?";

    @Override
    public Record selectById(int id) {
        // The int id is bound as a string. Both a null list and an empty list give null instead of
        // an exception.
        List<Record> list = dbOperation.select(SQL_SELECT_BY_ID, new String[]{id + ""}, mapping);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public List<Record> selectAll() {
        // No arguments are bound; the SQL sorts by setTime desc, but mapping sorts the rows again
        // afterwards.
        return dbOperation.select(SQL_SELECT_ALL, null, mapping);
    }

    public static final String SQL_SELECT_BY_FILENAME = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where filepath=?";
    @Override
    public Record selectByFileName(String fileName) {
        // Matches filepath exactly, with no wildcards, and returns only the first mapped row when
        // several rows share one path.
        List<Record> list = dbOperation.select(SQL_SELECT_BY_FILENAME, new String[]{fileName}, mapping);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }
    
    public static final String SQL_SELECT_BY_TYPE = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where type=? or type=? or type=?";
    @Override
    public List<Record> selectAllTalkRecord() {
        // Types 2, 1 and 3 form the talk-record group; every talk query and talk count in this
        // class binds these same three values.
        return dbOperation.select(SQL_SELECT_BY_TYPE, new String[]{"2", "1", "3"}, mapping);
    }

    public static final String SQL_SELECT_BY_TYPE_BY_MONTH_AND_DAY = "select id,title,content," +
            "recordTime,filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where (type=? or type=? or type=?) and setTime like ?";
    @Override
    public List<Record> selectTalkRecordByMonth(String month) {
        // The month becomes a prefix pattern: "X" turns into "X%", which matches every setTime
        // that begins with X. A null month gives the literal pattern "null%".
        return dbOperation.select(SQL_SELECT_BY_TYPE_BY_MONTH_AND_DAY,
                new String[]{"2", "1", "3", month + "%"}, mapping);
    }

    @Override
    public List<Record> selectTalkRecordByDay(String day) {
        // Same query as the month variant; a longer prefix narrows the match.
        return dbOperation.select(SQL_SELECT_BY_TYPE_BY_MONTH_AND_DAY,
                new String[]{"2", "1", "3", day + "%"}, mapping);
    }

    /**
     * Despite its name, this is the paged query for types 0 and 4 used by selectAllNormalByPage.
     * In LIMIT ?,? the offset comes first and the row count second.
     */
    public static final String SQL_SELECT_BY_NORMAL = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where (type=? or type=?) order by setTime desc LIMIT ?,?";
    /**
     * Unpaged date filter for the recording group (types 0 and 4), shared by selectRecordByDay and
     * selectRecordByMonth.
     */
    public static final String SQL_SELECT_BY_MONTH_AND_DAY = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where (type=? or type=?) and setTime like ?";
    @Override
    public List<Record> selectRecordByDay(String day) {
        return dbOperation.select(SQL_SELECT_BY_MONTH_AND_DAY,
                new String[]{"0", "4", day + "%"}, mapping);
    }

    @Override
    public List<Record> selectRecordByMonth(String month) {
        return dbOperation.select(SQL_SELECT_BY_MONTH_AND_DAY, 
                new String[]{"0", "4", month + "%"}, mapping);
    }

    /**
     * Despite its name, this query has no paging and no ORDER BY, so selectAllNormal gets its
     * final order from mapping alone.
     */
    public static final String SQL_SELECT_BY_NORMAL_BY_PAGE = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where (type=? or type=?)";
    public List<Record> selectAllNormal() {
        return dbOperation.select(SQL_SELECT_BY_NORMAL_BY_PAGE, new String[]{"0", "4"}, mapping);
    }

    public static final String SQL_SELECT_ALL_CALL_MSG = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where type=? order by setTime desc";
    @Override
    public List<Record> selectCallMsg() {
        // Call messages are type 3 alone.
        return dbOperation.select(SQL_SELECT_ALL_CALL_MSG, new String[]{"3"}, mapping);
    }

    @Override
    public List<Record> selectAllNormalByPage(int start, int pageSize) {
        // Example: start 20 and pageSize 10 skip the first 20 matching rows in setTime-descending
        // order and return up to the next 10. mapping then re-sorts only those 10.
        return dbOperation.select(SQL_SELECT_BY_NORMAL,
                new String[]{"0", "4", start + "", pageSize + ""}, mapping);
    }

    /**
     * Filters the same way as SQL_SELECT_BY_TYPE_BY_MONTH_AND_DAY_PAGE; the day lookup uses this
     * constant and the month lookup uses the other.
     */
    public static final String SQL_SELECT_BY_MONTH_AND_DAY_PAGE = "select id,title,content," +
            "recordTime,filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where (type=? or type=?)and setTime like ? order by setTime desc LIMIT ?,?";
    public static final String SQL_SELECT_BY_TYPE_BY_MONTH_AND_DAY_PAGE = "select id,title,content," +
            "recordTime,filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where (type=? or type=?) and setTime like ? order by setTime desc LIMIT ?,?";
    @Override
    public List<Record> selectRecordByDayPage(String day, int start, int pageSize) {
        // Five arguments in placeholder order: two types, the day prefix, the offset and the page
        // size.
        return dbOperation.select(SQL_SELECT_BY_MONTH_AND_DAY_PAGE,
                new String[]{"0", "4", day + "%", start + "", pageSize + ""}, mapping);
    }

    @Override
    public List<Record> selectRecordByMonthPage(String month, int start, int pageSize) {
        return dbOperation.select(SQL_SELECT_BY_TYPE_BY_MONTH_AND_DAY_PAGE,
                new String[]{"0", "4", month + "%", start + "", pageSize + ""}, mapping);
    }

    public static final String SQL_SELECT_BY_TYPE_PAGE = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where (type=? or type=? or type=?) order by setTime desc LIMIT ?,?";
    @Override
    public List<Record> selectAllTalkRecord(int start, int pageSize) {
        // Three types, then offset and page size; a pageSize of 0 returns an empty list.
        return dbOperation.select(SQL_SELECT_BY_TYPE_PAGE,
                new String[]{"2", "1", "3", start + "", pageSize + ""}, mapping);
    }

    /**
     * Paged date filter for the three talk types. The month and day variants share it and differ
     * only in the length of the prefix.
     */
    public static final String SQL_SELECT_CALL_BY_TYPE_BY_MONTH_AND_DAY_PAGE =
            "select id,title,content,recordTime," +
                    "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
                    "record where (type=? or type=? or type=?) and setTime like ? order by setTime desc LIMIT ?,?";
    @Override
    public List<Record> selectTalkRecordByMonth(String month, int start, int pageSize) {
        return dbOperation.select(SQL_SELECT_CALL_BY_TYPE_BY_MONTH_AND_DAY_PAGE,
                new String[]{"2", "1", "3", month + "%", start + "", pageSize + ""}, mapping);
    }

    @Override
    public List<Record> selectTalkRecordByDay(String day, int start, int pageSize) {
        return dbOperation.select(SQL_SELECT_CALL_BY_TYPE_BY_MONTH_AND_DAY_PAGE,
                new String[]{"2", "1", "3", day + "%", start + "", pageSize + ""}, mapping);
    }

    public static final String SQL_SELECT_ALL_CALL_MSG_PAGE = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where type=? order by setTime desc LIMIT ?,?";
    @Override
    public List<Record> selectCallMsg(int start, int pageSize) {
        // Binds type 3, then the offset and page size.
        return dbOperation.select(SQL_SELECT_ALL_CALL_MSG_PAGE,
                new String[]{"3", start + "", pageSize + ""}, mapping);
    }

    public static final String SQL_SELECT_ALL_CALL_MSG_BY_MONTH_AND_DAY_PAGE = "select id,title,content," +
            "recordTime,filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where type=? and setTime like ? order by setTime desc LIMIT ?,?";
    public static final String SQL_SELECT_ALL_CALL_MSG_BY_MONTH_AND_DAY = "select id,title,content," +
            "recordTime,filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where type=? and setTime like ? order by setTime desc";
    @Override
    public List<Record> selectCallMsgByMonth(String yearAndMonth) {
        // Call messages whose setTime starts with the given prefix; selectCallMsgByDay runs the
        // same SQL with a longer prefix.
        return dbOperation.select(SQL_SELECT_ALL_CALL_MSG_BY_MONTH_AND_DAY,
                new String[]{"3", yearAndMonth + "%"}, mapping);
    }

    @Override
    public List<Record> selectCallMsgByDay(String date) {
        return dbOperation.select(SQL_SELECT_ALL_CALL_MSG_BY_MONTH_AND_DAY,
                new String[]{"3", date + "%"}, mapping);
    }

    @Override
    public List<Record> selectCallMsgByMonth(String yearAndMonth, int start, int pageSize) {
        // Four arguments: type 3, the prefix, the offset and the page size.
        return dbOperation.select(SQL_SELECT_ALL_CALL_MSG_BY_MONTH_AND_DAY_PAGE,
                new String[]{"3", yearAndMonth + "%", start + "", pageSize + ""}, mapping);
    }

    @Override
    public List<Record> selectCallMsgByDay(String date, int start, int pageSize) {
        return dbOperation.select(SQL_SELECT_ALL_CALL_MSG_BY_MONTH_AND_DAY_PAGE,
                new String[]{"3", date + "%", start + "", pageSize + ""}, mapping);
    }

    /**
     * A row matches if phonenumber starts with the input, or if title contains "-" followed by the
     * input, with or without "+86" between the two.
     */
    public static final String SQL_SELECT_ALL_TALK_RECORD_BY_PHONE = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where (type=? or type=? or type=?) and (phonenumber like ? or title like ? or title like ?) order by setTime desc";
    public static final String SQL_SELECT_BY_TYPE_BY_PHONE_PAGE = "select id,title,content,recordTime," +
            "filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where (type=? or type=? or type=?) and (phonenumber like ? or title like ? or title like ?) order by setTime desc LIMIT ?,?";
    @Override
    public List<Record> selectTalkRecordByPhone(
            String phonenumber, int start, int pageSize) {
        // Example: input 138 gives the patterns "138%", "%-138%" and "%-+86138%". The input is not
        // escaped, so a % or _ in it also works as a wildcard.
        return dbOperation.select(SQL_SELECT_BY_TYPE_BY_PHONE_PAGE,
                new String[]{"2", "1", "3", phonenumber + "%", "%-" + phonenumber + "%",
                        "%-+86" + phonenumber + "%", start + "", pageSize + ""}, mapping);
    }

    public static final String SQL_SELECT_ALL_CALL_MSG_BY_TYPE_BY_PHONE_PAGE = "select id,title,content," +
            "recordTime,filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where type=? and (phonenumber like ? or title like ? or title like ?) order by setTime desc LIMIT ?,?";
    public static final String SQL_SELECT_ALL_CALL_MSG_BY_PHONE = "select id,title,content," +
            "recordTime,filepath,filelength,setTime,type,phonenumber,isRecordCompleted,isRecordHeard from " +
            "record where type=? and (phonenumber like ? or title like ? or title like ?) order by setTime desc";
    @Override
    public List<Record> selectCallMsgByPhone(
            String phonenumber, int start, int pageSize) {
        // Same three phone patterns as the talk search, restricted to type 3 and paged.
        return dbOperation.select(SQL_SELECT_ALL_CALL_MSG_BY_TYPE_BY_PHONE_PAGE,
                new String[]{"3", phonenumber + "%",
                        "%-" + phonenumber + "%", "%-+86" + phonenumber + "%", start + "",
                        pageSize + ""}, mapping);
    }

    public static final String SQL_GET_ALL_TALK_RECORD_COUNT = "select count(*) from record where " +
            "(type = ? or type = ? or type=?)";
    @Override
    public int getAllTalkRecordCount() {
        // Counts the rows that selectAllTalkRecord(start, pageSize) pages through, so 25 rows at
        // 10 per page give 3 pages.
        return dbOperation.getCount(SQL_GET_ALL_TALK_RECORD_COUNT, new String[]{"2", "1", "3"});
    }

    public static final String SQL_GET_ALL_TALK_RECORD_BY_MONTH_AND_DAY_COUNT = "select count(*) from record where " +
            "(type = ? or type = ? or type=?) and setTime like ?";
    @Override
    public int getTalkRecordByMonthCount(String yearAndMonth) {
        // Uses the same types and prefix as the paged talk date query, so the count covers exactly
        // the rows those pages return.
        return dbOperation.getCount(SQL_GET_ALL_TALK_RECORD_BY_MONTH_AND_DAY_COUNT,
                new String[]{"2", "1", "3", yearAndMonth + "%"});
    }

    @Override
    public int getTalkRecordByDayCount(String date) {
        return dbOperation.getCount(SQL_GET_ALL_TALK_RECORD_BY_MONTH_AND_DAY_COUNT,
                new String[]{"2", "1", "3", date + "%"});
    }

    public static final String SQL_GET_ALL_TALK_RECORD_BY_PHONE_COUNT = "select count(*) from record where " +
            "(type = ? or type = ? or type=?) and (phonenumber like ? or title like ? or title like ?)";
    @Override
    public int getTalkRecordByPhoneCount(String phonenumber) {
        // The patterns must be built the same way as in selectTalkRecordByPhone; otherwise the
        // count and the pages would disagree.
        return dbOperation.getCount(SQL_GET_ALL_TALK_RECORD_BY_PHONE_COUNT,
                new String[]{"2", "1", "3", phonenumber + "%", "%-" + phonenumber + "%",
                        "%-+86" + phonenumber + "%"});
    }

    @Override
    public List<Record> getTalkAllRecordByPhone(String phonenumber) {
        // Unpaged form of the talk phone search; the SQL sorts by setTime desc before mapping
        // sorts again.
        return dbOperation.select(SQL_SELECT_ALL_TALK_RECORD_BY_PHONE,
                new String[]{"2", "1", "3", phonenumber + "%", "%-" + phonenumber + "%",
                        "%-+86" + phonenumber + "%"}, mapping);
    }

    /**
     * Has two type placeholders; getRecordCount binds them to 0 and 4.
     */
    public static final String SQL_GET_ALL_CALL_MSG_COUNT = "select count(*) from record where (type = ? or type = ?)";
    @Override
    public int getCallMsgCount() {
        return dbOperation.getCount(SQL_GET_ALL_CALL_MSG_COUNT, new String[]{"3"});
    }

    /**
     * Shared by the call-message date counts, which bind 3 in both type slots, and the recording
     * date counts, which bind 0 and 4.
     */
    public static final String SQL_GET_ALL_CALL_MSG_BY_MONTH_AND_DAY_COUNT = "select count(*) from record where " +
            "(type = ? or type = ?) and setTime like ?";
    @Override
    public int getCallMsgByMonthCount(String yearAndMonth) {
        // 两个类型占位符都绑定为电话信息类型
        return dbOperation.getCount(SQL_GET_ALL_CALL_MSG_BY_MONTH_AND_DAY_COUNT,
                new String[]{"3", "3", yearAndMonth + "%"});
    }

    @Override
    public int getCallMsgByDayCount(String date) {
        // Same binding as the month count; a full-day prefix narrows the match to that day's rows.
        return dbOperation.getCount(SQL_GET_ALL_CALL_MSG_BY_MONTH_AND_DAY_COUNT,
                new String[]{"3", "3", date + "%"});
    }

    public static final String SQL_GET_ALL_CALL_MSG_BY_PHONE_COUNT = "select count(*) from record where type = ? and (phonenumber like ? or title like ? or title like ?)";
    @Override
    public int getCallMsgByPhoneCount(String phonenumber) {
        // Four arguments: type 3, then the three phone patterns, in the order the placeholders
        // appear.
        return dbOperation.getCount(SQL_GET_ALL_CALL_MSG_BY_PHONE_COUNT,
                new String[]{"3", phonenumber + "%", "%-" + phonenumber + "%", "%-+86" +
                        phonenumber + "%"});
    }

    @Override
    public List<Record> getAllCallMsgByPhone(String phonenumber) {
        // Unpaged call-message phone search with the same patterns as getCallMsgByPhoneCount.
        return dbOperation.select(SQL_SELECT_ALL_CALL_MSG_BY_PHONE,
                new String[]{"3", phonenumber + "%", "%-" + phonenumber + "%",
                        "%-+86" + phonenumber + "%"}, mapping);
    }

    @Override
    public int getRecordCount() {
        // Reuses the two-placeholder count query with the recording types 0 and 4.
        return dbOperation.getCount(SQL_GET_ALL_CALL_MSG_COUNT, new String[]{"0", "4"});
    }

    @Override
    public int getRecordByMonthCount(String yearAndMonth) {
        // Counts recordings whose setTime starts with the prefix, the same filter as
        // selectRecordByMonth and selectRecordByMonthPage.
        return dbOperation.getCount(SQL_GET_ALL_CALL_MSG_BY_MONTH_AND_DAY_COUNT,
                new String[]{"0", "4", yearAndMonth + "%"});
    }

    @Override
    public int getRecordByDayCount(String date) {
        // The day form of the recording count; only the prefix passed in changes.
        return dbOperation.getCount(SQL_GET_ALL_CALL_MSG_BY_MONTH_AND_DAY_COUNT,
                new String[]{"0", "4", date + "%"});
    }

    /**
     * 数据库操作
     */
    public DBOperation dbOperation;

    /**
     * 映射操作
     */
    public DBOperation.MappingCursor<Record> mapping = new DBOperation.MappingCursor<Record>() {

        @Override
        public List<Record> mappingCursorToList(Cursor cursor) {
            List<Record> list = new ArrayList<Record>();
            // The cursor starts before the first row, so moveToNext visits each row once and stops
            // after the last one.
            while (cursor.moveToNext()) {
                Record record = new Record();
                record.setId(cursor.getInt(0));
                record.setTitle(cursor.getString(1));
                record.setContent(cursor.getString(2));
                record.setRecordTime(cursor.getInt(3));
                record.setFilePath(cursor.getString(4));
                record.setFileLength(cursor.getInt(5));
                record.setSetTime(cursor.getString(6));
                record.setType(cursor.getInt(7));
                record.setPhoneNumber(cursor.getString(8));
                record.setIsRecordCompleted(cursor.getString(9));
                record.setIsRecordHeard(cursor.getString(10));
                list.add(record);
            }
            // An empty result is returned at once, skipping the array copy and the sort.
            if (list.size() == 0) {
                return list;
            }
            Object[] newArray = list.toArray();
            // Arrays.sort on an Object[] uses Record's compareTo, so the returned order is
            // whatever Record defines and replaces any ORDER BY in the SQL.
            Arrays.sort(newArray);
            list.clear();
            // The sorted elements are copied back into the same list, so the caller gets a single
            // list in sorted order.
            for (int i = 0; i < newArray.length; i++) {
                list.add((Record) newArray[i]);
            }
            return list;
        }
    };
}
