package com.sollevex.common.dao.interf;

import com.sollevex.common.domain.Blacklist;

import java.util.List;

/**
 * 黑名单的数据库的操作接口
 * 
 */
public interface IBlacklistDao {
	/**
	 * 添加
	 * 
	 * @param blacklist
	 */
	public void add(Blacklist blacklist);

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void delete(int id);

	/**
	 * 修改
	 * 
	 * @param blacklist
	 */
	public void update(Blacklist blacklist);

	/**
	 * 将数据表中所有数据查出来
	 * 
	 * @return
	 */
	public List<Blacklist> selectAll();

	/**
	 * 根据拒绝类型拒绝电话黑名单
	 * 
	 * @param type
	 * @return
	 */
	public List<Blacklist> selectByType(String type);

	/**
	 * 根据电话号码查询该电话在黑名单里的拒绝类型
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public Blacklist selectByPhoneNumber(String phoneNumber);

}
