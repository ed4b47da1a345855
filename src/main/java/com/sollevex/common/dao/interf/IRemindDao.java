package com.sollevex.common.dao.interf;

import com.sollevex.common.domain.Reminder;

import java.util.List;

/**
 * 提醒记录数据库操作接口
 */
public interface IRemindDao {
	// 添加
	public void add(Reminder reminder);

	// 根据id删除
	public void delete(int id);

	// 更新
	public void update(Reminder reminder);

	// 获取所有的提醒
	public List<Reminder> seleteAll();

	/**
	 * 按月分页查询提醒（月份，偏移量，每页条数）
	 * 
	 * @param month     月份
	 * @param startPage 偏移量
	 * @param size      每页条数
	 * @return
	 */
	public List<Reminder> selectMonthAndPage(String month, int startPage, int size);

	/**
	 * 按天分页查询所有提醒
	 * 
	 * @param day       日期
	 * @param offset    偏移量
	 * @param maxResult 每页条数
	 */
	public List<Reminder> selectDayAndPage(String day, int offset, int maxResult);

	/**
	 * 提醒分页
	 * 
	 * @param startPage
	 * @param size
	 * @return
	 */
	public List<Reminder> selectAllByPage(int startPage, int size);

	/**
	 * 查询所有提醒数目
	 * 
	 * @return
	 */
	public int getReminderCount();

	/**
	 * 根据月份获取提醒总数目
	 * 
	 * @param month
	 * @return
	 */
	public int getReminderByMonthCount(String month);

	/**
	 * 根据天获取提醒总数目
	 * 
	 * @param day
	 * @return
	 */
	public int getReminderByDayCount(String day);

	/**
	 * 根据提醒状态查出提醒记录
	 * 
	 * @param state
	 * @return
	 */
	public List<Reminder> selectByState(String state);

	/**
	 * 根据文件名称获取提醒的对象
	 * 
	 * @param fileName 文件名称
	 * @return
	 */
	public Reminder selectByFileName(String fileName);

	/**
	 * 根据月份查询该月的会议记录
	 * 
	 * @param month
	 * @return
	 */
	public List<Reminder> selectByMonth(String month);

	/**
	 * 根据日期查询该日的会议记录
	 * 
	 * @param day
	 * @return
	 */
	public List<Reminder> selectByDay(String day);

	/**
	 * 根据id获取会议提醒的对象
	 * 
	 * @param id
	 * @return
	 */
	public Reminder seleteById(int id);

	/**
	 * 按日期和时间搜索会议
	 * 
	 * @param dateAndTime
	 * @return
	 */
	public List<Reminder> seleteByDateAndTime(String dateAndTime);
}
