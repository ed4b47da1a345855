package com.sollevex.common.dao.interf;

import com.sollevex.common.domain.MessageContent;

import java.util.List;

/**
 * 快捷回复内容的数据库的操作接口
 * 
 */
public interface IMessageContentDao {
	/**
	 * 添加
	 * 
	 * @param fastReply
	 */
	public void add(MessageContent fastReply);

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void delete(int id);

	/**
	 * 修改
	 * 
	 * @param fastReply
	 */
	public void updata(MessageContent fastReply);

	/**
	 * 将快捷回复的所有内容都查询出来
	 * 
	 * @return
	 */
	public List<MessageContent> selectAll();

	/**
	 * 根据回复类型查找回复
	 * 
	 * @param type
	 * @return
	 */
	public List<MessageContent> selectByType(int type);

	/**
	 * 根据已选来查询回复内容
	 * 
	 * @param isSelect
	 * @return
	 */
	public List<MessageContent> selectByIsSelect(boolean isSelect);

	/**
	 * 将所有回复都更新
	 * 
	 * @param isSelect
	 */
	public void updata(boolean isSelect);

	/**
	 * 根据内容来查询
	 * 
	 * @param content
	 * @return
	 */

	public List<MessageContent> selectByContent(String content);

}
