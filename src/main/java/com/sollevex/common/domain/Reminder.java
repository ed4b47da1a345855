/*
 * Holds one reminder's data and converts it to and from a flat byte layout: toByte() emits the
 * pieces in a fixed order and the byte[] constructor reads them back in that order through a
 * RandomAccessFile over a temp file, so the two must change together. compareTo orders reminders
 * by numeric setTime, latest first, and equals and hashCode use id, remindTime, setTime, state and
 * remindTimes only.
 */
package com.sollevex.common.domain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 日程信息实体类
 *
 */
public class Reminder implements Comparable<Reminder>,Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Written first by toByte() but skipped unchecked by the byte[] constructor, so any value
	 * there decodes the same.
	 */
	private static final int SERILIABLE_ID = 1;
	private int id;
	private String title;
	private String content;
	private String remindTime;
	private String setTime;
	private String state;
	private String filePath;
	
	/**
	 * Serialized as the third int, right after id; toString does not print it.
	 */
	private int remindTimes;
	
	
	
	@Override
	public boolean equals(Object other) {
		// Two reminders are equal when each field that hashCode sums is equal.
		if (!(other instanceof Reminder)) {
			return false;
		}
		Reminder reminder = (Reminder) other;
		// title, content and filePath are left out, so two reminders that differ only there are
		// equal.
		return id == reminder.id && Objects.equals(remindTime, reminder.remindTime)
				&& Objects.equals(setTime, reminder.setTime) && Objects.equals(state, reminder.state)
				&& remindTimes == reminder.remindTimes;
	}
	@Override
	public int hashCode() {
		// A null remindTime (reminders set from a voice note have none), setTime or state counts as 0.
		return id + Objects.hashCode(remindTime) + Objects.hashCode(setTime) + Objects.hashCode(state) + remindTimes;
	}
	
	//生成byte
	public List<byte[]> toByte() throws Exception{
		// Chunks must be joined in list order: serial id, id and remindTimes as 4-byte big-endian
		// ints, then title, content, remindTime, setTime, state and filePath, each as a lone 0 int
		// or as 1, its UTF-8 byte length and the bytes. With title "hi" and no content this gives
		// {0,0,0,1}, {0,0,0,2}, two bytes, then {0,0,0,0}.
		List<byte[]> resultList = new ArrayList<byte[]>();
		
		//serialID 占4个字节
		resultList.add(intToByteArray(SERILIABLE_ID));
		
		resultList.add(intToByteArray(id));
		resultList.add(intToByteArray(remindTimes));
		
		// An empty title writes flag 1 and length 0 and decodes back to "", not null.
		if(title != null){
			byte[] titleArr = title.getBytes("utf-8");
			int len = titleArr.length; 
			resultList.add(intToByteArray(1));
			resultList.add(intToByteArray(len));
			resultList.add(titleArr);
		} else{
			resultList.add(intToByteArray(0));
		}
		
		if(content != null){
			byte[] contentArr = content.getBytes("utf-8");
			int len = contentArr.length; 
			resultList.add(intToByteArray(1));
			resultList.add(intToByteArray(len));
			resultList.add(contentArr);
		} else{
			resultList.add(intToByteArray(0));
		}
		
		if(remindTime != null){
			byte[] remindTimeArr = remindTime.getBytes("utf-8");
			int len = remindTimeArr.length; 
			resultList.add(intToByteArray(1));
			resultList.add(intToByteArray(len));
			resultList.add(remindTimeArr);
		} else{
			resultList.add(intToByteArray(0));
		}
		
		if(setTime != null){
			byte[] setTimeArr = setTime.getBytes("utf-8");
			int len = setTimeArr.length; 
			resultList.add(intToByteArray(1));
			resultList.add(intToByteArray(len));
			resultList.add(setTimeArr);
		} else{
			resultList.add(intToByteArray(0));
		}
		
		if(state != null){
			byte[] stateArr = state.getBytes("utf-8");
			int len = stateArr.length; 
			resultList.add(intToByteArray(1));
			resultList.add(intToByteArray(len));
			resultList.add(stateArr);
		} else{
			resultList.add(intToByteArray(0));
		}
		
		if(filePath != null){
			byte[] filePathArr = filePath.getBytes("utf-8");
			int len = filePathArr.length; 
			resultList.add(intToByteArray(1));
			resultList.add(intToByteArray(len));
			resultList.add(filePathArr);
		} else{
			resultList.add(intToByteArray(0));
		}
		
		return resultList;
		
	}
	
	
	public Reminder(byte[] by) throws Exception{
		// Decodes toByte() output through a new temp file in the app's own temp folder, deleted
		// after reading.
		String tempPath = File.createTempFile("reminder", ".temp").getAbsolutePath();
		File f = new File(tempPath);
		if(f.exists())
			f.delete();
		f.createNewFile();
		OutputStream os = new FileOutputStream(f);
		os.write(by);
		os.flush();
		os.close();
		
		// Reading must follow toByte() field for field; a field reordered or added on only one
		// side shifts every later read.
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		//serialID 暂未使用，直接跳过
		raf.readInt();
		id = raf.readInt();
		remindTimes = raf.readInt();
		//特别注意这里，使用UTF-8的编码格式
		int isTitleNull = raf.readInt();
		if(isTitleNull != 0){
			byte[] tempArr = new byte[raf.readInt()];
			raf.read(tempArr);
			title = new String(tempArr,"utf-8");
		}
		int isContentNUll = raf.readInt();
		if(isContentNUll != 0){
			byte[] tempArr = new byte[raf.readInt()];
			raf.read(tempArr);
			content = new String(tempArr,"utf-8");
		}
		int isRemindTimeNull = raf.readInt();
		if(isRemindTimeNull != 0){
			byte[] tempArr = new byte[raf.readInt()];
			raf.read(tempArr);
			remindTime = new String(tempArr,"utf-8");
		}
		int isSetTimeNull = raf.readInt();
		if(isSetTimeNull != 0){
			byte[] tempArr = new byte[raf.readInt()];
			raf.read(tempArr);
			setTime = new String(tempArr,"utf-8");
		}
		int isStateNull = raf.readInt();
		if(isStateNull != 0){
			byte[] tempArr = new byte[raf.readInt()];
			raf.read(tempArr);
			state = new String(tempArr,"utf-8");
		}
		
		int isFilePathNull = raf.readInt();
		if(isFilePathNull != 0){
			byte[] tempArr = new byte[raf.readInt()];
			raf.read(tempArr);
			filePath = new String(tempArr,"utf-8");
		}
		
		raf.close();
		f.delete();
		
	}
	
	public Reminder() {
		super();
	}
	
	
	@Override
	public String toString() {
		return "Reminder [id=" + id + ", title=" + title + ", content="
				+ content + ", remindTime=" + remindTime + ", setTime="
				+ setTime + ", state=" + state + ", filePath=" + filePath + "]";
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getContent() {
		return content;
	}
	public int getId() {
		return id;
	}
	public String getRemindTime() {
		return remindTime;
	}
	public String getSetTime() {
		return setTime;
	}
	public String getState() {
		return state;
	}
	public String getTitle() {
		return title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}
	public void setSetTime(String setTime) {
		this.setTime = setTime;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	

	public int getRemindTimes() {
		return remindTimes;
	}
	public void setRemindTimes(int remindTimes) {
		this.remindTimes = remindTimes;
	}
	
	@Override
	public int compareTo(Reminder another) {
		// A null argument sorts after this reminder.
		if(another == null)
			return -1;
		
		String temp = another.getSetTime();
		String thisTemp = setTime;
		try {
			long otherTime = Long.parseLong(temp);
			long thisTime = Long.parseLong(thisTemp);
			// A larger setTime sorts first: this at 500 against another at 900 returns 1, placing
			// the other first.
			if(otherTime > thisTime)
				return 1;
			else if(otherTime < thisTime)
				return -1;
			else
				return 0;
		} catch (Exception e) {
			// A null or non-numeric setTime on either side throws inside parseLong, and the pair
			// compares as equal.
			return 0;
		}
		
	}
	
//////////////////////////工具方法　，int与byte[]的转换///////////////////////
public byte[] intToByteArray(int value) { 
	// Splits the int most significant byte first, the order readInt expects: 65536 gives
	// {0,1,0,0}.
	byte[] src = new byte[4];
	src[0] =  (byte) (value >> 24 & 0xFF);
	src[1] =  (byte) (value >> 16 & 0xFF);
	src[2] =  (byte) (value >> 8 & 0xFF);	
	src[3] =  (byte) (value & 0xFF);		
	return src; 
}
}
