package com.sollevex.common.dao.interf;

import com.sollevex.common.domain.ContactsFiltration;

import java.util.ArrayList;

/**
 * 联系人过滤网的操作接口
 * 
 */
public interface IContactsFiltrationDao {
	/**
	 * 添加
	 * 
	 * @param contactsFiltration
	 */
	public void add(ContactsFiltration contactsFiltration);

	/**
	 * 删除
	 */
	public void delete();

	/**
	 * 更新
	 * 
	 * @param contactsFiltration
	 */
	public void update(ContactsFiltration contactsFiltration);

	/**
	 * 查询
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public ContactsFiltration selectByNumber(String phoneNumber);

	/**
	 * 查询
	 * 
	 * @return
	 */
	public ArrayList<ContactsFiltration> selectAll();
}
