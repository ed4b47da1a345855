package com.sollevex.common.dao.interf;

import com.sollevex.common.domain.TimeFieldNote;

import java.util.List;

/**
 * 时间段的数据库的操作接口
 * 
 */
public interface ITimeFieldNoteDao {
	/**
	 * 添加
	 * 
	 * @param timeFieldNote
	 */
	public void add(TimeFieldNote timeFieldNote);

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void delete(int id);

	/**
	 * 更新
	 * 
	 * @param timeFieldNote
	 */
	public void update(TimeFieldNote timeFieldNote);

	/**
	 * 查询所有
	 * 
	 * @return
	 */
	public List<TimeFieldNote> selectAll();

	/**
	 * 根据星期查询
	 * 
	 * @param dayOfWeek
	 * @return
	 */
	
	public List<TimeFieldNote> selectByWeekDay(int dayOfWeek);
	
	/**
	 * 更新开启状态
	 * 
	 * @param isOpen
	 */
	public void updateISOpen(int isOpen);
}
