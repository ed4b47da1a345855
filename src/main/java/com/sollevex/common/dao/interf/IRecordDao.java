package com.sollevex.common.dao.interf;

import com.sollevex.common.domain.Record;

import java.util.List;

/**
 * 录音的数据库的操作接口
 * 
 */
public interface IRecordDao {
	/**
	 * 添加
	 * 
	 * @param record
	 */
	public void add(Record record);

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void delete(int id);

	/**
	 * 修改
	 * 
	 * @param record
	 */
	public void update(Record record);

	/**
	 * 将数据表中所有数据查出来
	 * 
	 * @return
	 */
	public List<Record> selectAll();

	/**
	 * 根据id查询录音
	 * 
	 * @param id
	 * @return
	 */
	public Record selectById(int id);

	/**
	 * Counts all records with no date filter. getRecordByMonthCount and getRecordByDayCount below
	 * narrow the count by a month or day string.
	 */
	public int getRecordCount();

	/**
	 * 根据月份查询
	 * 
	 * @param month
	 * @return
	 */
	public int getRecordByMonthCount(String month);

	/**
	 * 根据天查询
	 * 
	 * @param day
	 * @return
	 */
	public int getRecordByDayCount(String day);

	/**
	 * 下面的是通话记录用的查询
	 */

	/**
	 * 根据文件名查询录音
	 * 
	 * @param fileName
	 * @return
	 */
	public Record selectByFileName(String fileName);

	/**
	 * 获取所有的通话录音
	 * 
	 * @return
	 */
	public List<Record> selectAllTalkRecord();

	/**
	 * offset is the number of rows skipped, not a page index. With maxResult 10, the third page
	 * starts at offset 20.
	 */
	public List<Record> selectAllNormalByPage(int offset, int maxResult);

	/**
	 * Paged overload of selectAllTalkRecord(), using the same offset rule. getAllTalkRecordCount
	 * gives the total to page against.
	 */
	public List<Record> selectAllTalkRecord(int offset, int maxResult);

	/**
	 * Total used to work out the page count for the paged talk query. For example, 25 rows at
	 * maxResult 10 make 3 pages, and the last page holds 5.
	 */
	public int getAllTalkRecordCount();

	/**
	 * 根据电话号码查询跟该联系人的所有通话记录
	 * 
	 * @param phone
	 * @return
	 */
	public List<Record> getTalkAllRecordByPhone(String phone);

	/**
	 * 根据电话号码查询跟该联系人的通话记录数
	 * 
	 * @param phone
	 * @return
	 */
	public int getTalkRecordByPhoneCount(String phone);

	/**
	 * 根据月份查询通话记录数
	 * 
	 * @param month
	 * @return
	 */
	public int getTalkRecordByMonthCount(String month);

	/**
	 * 根据天查询通话记录数
	 * 
	 * @param day
	 * @return
	 */
	public int getTalkRecordByDayCount(String day);

	/**
	 * 查询未接的通话记录
	 * 
	 * @return
	 */
	public List<Record> selectCallMsg();

	/**
	 * 分页查询未接的通话记录
	 * 
	 * @param offset
	 * @param maxResult
	 * @return
	 */
	public List<Record> selectCallMsg(int offset, int maxResult);

	/**
	 * 查询未接的通话记录的总行数
	 * 
	 * @return
	 */
	public int getCallMsgCount();

	/**
	 * 根据记录的电话号码分页查询未接的通话记录
	 * 
	 * @param phone
	 * @param offset
	 * @param maxResult
	 * @return
	 */
	public List<Record> selectCallMsgByPhone(String phone, int offset, int maxResult);

	/**
	 * 根据记录的日期分页查询未接的通话记录
	 * 
	 * @param day
	 * @param offset
	 * @param maxResult
	 * @return
	 */
	public List<Record> selectCallMsgByDay(String day, int offset, int maxResult);

	/**
	 * 根据记录的月分页查询未接的通话记录
	 * 
	 * @param month
	 * @param offset
	 * @param maxResult
	 * @return
	 */
	public List<Record> selectCallMsgByMonth(String month, int offset, int maxResult);

	/**
	 * 根据记录的电话号码查询未接的通话记录的总记录数
	 * 
	 * @param phone
	 * @return
	 */
	public int getCallMsgByPhoneCount(String phone);

	/**
	 * 根据记录的日期查询未接的通话记录的总记录数
	 * 
	 * @param day
	 * @return
	 */
	public int getCallMsgByDayCount(String day);

	/**
	 * 根据记录的月份查询未接的通话记录的总记录数
	 * 
	 * @param month
	 * @return
	 */
	public int getCallMsgByMonthCount(String month);

	/**
	 * 根据记录的天不分页，查询未接的通话记录
	 * 
	 * @param day
	 * @return
	 */
	public List<Record> selectCallMsgByDay(String day);

	/**
	 * 根据记录的月份不分页，查询未接的通话记录
	 * 
	 * @param month
	 * @return
	 */
	public List<Record> selectCallMsgByMonth(String month);

	/**
	 * 根据记录的电话查询该电话的所有未接通话记录,不分页
	 * 
	 * @param phone
	 * @return
	 */
	public List<Record> getAllCallMsgByPhone(String phone);

	/**
	 * 按天分页查询录音的方法
	 * 
	 * @param day
	 * @param offset
	 * @param maxResult
	 * @return
	 */
	public List<Record> selectRecordByDayPage(String day, int offset, int maxResult);

	/**
	 * 按月分页查询录音的方法
	 * 
	 * @param month
	 * @param offset
	 * @param maxResult
	 * @return
	 */
	public List<Record> selectRecordByMonthPage(String month, int offset, int maxResult);

	/**
	 * 根据月份不分页 查询
	 * 
	 * @param month
	 * @return
	 */
	public List<Record> selectRecordByMonth(String month);

	/**
	 * 根据天不分页查询
	 * 
	 * @param day
	 * @return
	 */
	public List<Record> selectRecordByDay(String day);

	/**
	 * 通话记录按电话分页
	 * 
	 * @param phone
	 * @param offset
	 * @param maxResult
	 * @return
	 */
	public List<Record> selectTalkRecordByPhone(String phone, int offset, int maxResult);

	/**
	 * 通话记录按日分页
	 * 
	 * @param date
	 * @param offset
	 * @param maxResult
	 * @return
	 */
	public List<Record> selectTalkRecordByDay(String date, int offset, int maxResult);

	/**
	 * 通话记录不分页按日查询
	 * 
	 * @param date
	 * @return
	 */
	public List<Record> selectTalkRecordByDay(String date);

	/**
	 * 通话记录按月分页
	 * 
	 * @param month
	 * @param offset
	 * @param maxResult
	 * @return
	 */
	public List<Record> selectTalkRecordByMonth(String month, int offset, int maxResult);

	/**
	 * 通话记录不分页按月查询
	 * 
	 * @param month
	 * @return
	 */
	public List<Record> selectTalkRecordByMonth(String month);

}
