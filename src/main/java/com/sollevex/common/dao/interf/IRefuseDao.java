package com.sollevex.common.dao.interf;

import com.sollevex.common.domain.Refuse;

import java.util.List;

/**
 * 拒接的数据库操作接口
 * 
 */
public interface IRefuseDao {
	/**
	 * 添加
	 * 
	 * @param addRefuse
	 */
	public void add(Refuse addRefuse);

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void delete(int id);

	/**
	 * 更新
	 * 
	 * @param refuse
	 */
	public void update(Refuse refuse);

	/**
	 * 查询 Refuse表 所有数据
	 * 
	 * @return
	 */
	public List<Refuse> selectAll();

	/**
	 * 根据电话号码查询被拒电话
	 * 
	 * @return
	 */
	public List<Refuse> selectByPhoneNumber(String phoneNumber);

	/**
	 * 根据电话号码查询被拒电话，并分页
	 * 
	 * @param phoneNumber 电话号码
	 * @param pageFoot    起始页
	 * @param pageSize    数量
	 * @return
	 */
	public List<Refuse> selectByPhoneNumber(String phoneNumber, int pageFoot, int pageSize);

	/**
	 * 根据日期查询拒接信息
	 * 
	 * @param callTime
	 * @return
	 */
	public List<Refuse> selectByCallTime(String callTime);

	/**
	 * 根据年月查询拒接信息
	 * 
	 * @param callTime
	 * @return
	 */
	public List<Refuse> selectByMonth(String callTime);

	/**
	 * 根据年月查询拒接信息，并分页
	 * 
	 * @param callTime 年月
	 * @param pageFoot 起始页
	 * @param pageSize 数量
	 * @return
	 */
	public List<Refuse> selectByMonth(String callTime, int pageFoot, int pageSize);

	/**
	 * 查询被拒总数
	 * 
	 * @return
	 */
	public int getCountAll();

	/**
	 * 根据电话号码，查询被拒数
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public int getCountByRefuse(String phoneNumber);

	/**
	 * 根据年月，查询被拒总数
	 * 
	 * @param callTime
	 * @return
	 */
	public int getCountByRefuseMonth(String callTime);

}
