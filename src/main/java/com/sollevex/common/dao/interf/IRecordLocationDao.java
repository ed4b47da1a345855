package com.sollevex.common.dao.interf;

import com.sollevex.common.domain.RecordLocation;

import java.util.List;

/**
 * 录音的地址的数据库的操作接口
 * 
 */
public interface IRecordLocationDao {
	/**
	 * 添加
	 * 
	 * @param addRecordLocation
	 */
	public void add(RecordLocation addRecordLocation);

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void delete(int id);

	/**
	 * 修改
	 * 
	 * @param recordLocation
	 */
	public void update(RecordLocation recordLocation);

	/**
	 * 查询所有录音地址
	 * 
	 * @return
	 */
	public List<RecordLocation> selectByAll();

	/**
	 * 根据录音时间来查录音地址的对象
	 * 
	 * @param recordTime 录音的时间
	 */
	public RecordLocation selectByRecordTime(String recordTime);
}
