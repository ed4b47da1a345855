package com.sollevex.common.dao.interf;

import com.sollevex.common.domain.Message;

import java.util.List;

/**
 * 短信草稿数据库的操作接口
 * 
 */
public interface IMessageDao {
	/**
	 * 添加
	 * 
	 * @param callMsg
	 */
	public void add(Message callMsg);

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void delete(int id);

	/**
	 * 修改
	 * 
	 * @param callMsg
	 */
	public void update(Message callMsg);

	/**
	 * 查询所有短信
	 * 
	 * @return
	 */
	public List<Message> selectAll();

	/**
	 * 根据拒接类型查询
	 * 
	 * @param type
	 * @return
	 */
	public List<Message> selectByType(int type);

	/**
	 * 根据内容查询
	 * 
	 * @param content
	 * @return
	 */
	public List<Message> selectByContent(String content);

	/**
	 * 根据类型和内容查询数目
	 * 
	 * @param type
	 * @param content
	 * @return
	 */
	public int selectByTypeAndContent(int type, String content);

}
