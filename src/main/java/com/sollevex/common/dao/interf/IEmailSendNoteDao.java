package com.sollevex.common.dao.interf;

import com.sollevex.common.domain.EmailSendNote;

import java.util.List;

/**
 * 邮件返回信息的数据库的操作接口
 * 
 */
public interface IEmailSendNoteDao {
	/**
	 * 添加
	 * 
	 * @param emailSendNote
	 */
	public void add(EmailSendNote emailSendNote);

	/**
	 * 删除
	 * 
	 * @param id
	 */
	public void delete(int id);

	/**
	 * 根据 fid 删除
	 * 
	 * @param fid
	 */
	public void deleteByFId(int fid);

	/**
	 * 更新
	 * 
	 * @param emailSendNote
	 */
	public void update(EmailSendNote emailSendNote);

	/**
	 * 根据 fid 查询
	 * 
	 * @param fid
	 * @return
	 */
	public EmailSendNote selectByFId(int fid);

	/**
	 * 根据是否需要发送查询邮件记录
	 * 
	 * @param isNeedSend
	 * @return
	 */
	public List<EmailSendNote> selectByIsNeedSend(String isNeedSend);
}
