/*
 * Holds one recording's metadata and converts it to and from a flat byte layout: toByte() emits
 * the pieces in a fixed order and the byte[] constructor reads them back in that same order, so
 * the two must change together. Helpers pull a number, a name and a file suffix out of filePath
 * with regular expressions, the first two only for types 1, 2 and 3. compareTo orders records by
 * numeric setTime, latest first, while equals and hashCode use their own subset of fields.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 录音实体类
 *
 */
public class Record implements  Comparable<Record>, Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Written as the first 4 bytes by toByte(); the byte[] constructor reads past it without
	 * checking, so any value there decodes the same.
	 */
	private static final int SERILIABLE_ID = 1;
	//录音是否听过，"0"表示没听过，"1"表示听过
	private String isRecordHeard = "0";
	
	/**
	 * isRecordHeard is neither written by toByte() nor read by the byte[] constructor, so a
	 * decoded record always has its default "0".
	 */
	public String getIsRecordHeard() {
		return isRecordHeard;
	}
	public void setIsRecordHeard(String isRecordHeard) {
		this.isRecordHeard = isRecordHeard;
	}

	private int id;
	private String title;
	private String content;
	private int fileLength;
	private int recordTime;
	private String filePath;
	private String setTime;
	private int type;
	private String phoneNumber;
	/**
	 * Defaults to "1"; toByte() writes a null here as a 0 flag and the constructor then leaves the
	 * field untouched, so a null comes back as "1" after a round trip.
	 */
	private String isRecordCompleted = "1";
	
	
	
	public Record() {
		super();
	}
	
	/**
	 * Decodes the layout written by toByte(). The bytes go to a new temp file in the app's own temp
	 * folder, deleted after reading, so RandomAccessFile can read them back. Fields must be read in
	 * exactly the order toByte() writes them.
	 */
	public Record(byte[] by) throws Exception{
		String tempPath = File.createTempFile("record", ".temp").getAbsolutePath();
		File f = new File(tempPath);
		if(f.exists())
			f.delete();
		f.createNewFile();
		OutputStream os = new FileOutputStream(f);
		os.write(by);
		os.flush();
		os.close();
		
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		//serialID 暂未使用，直接跳过
		raf.readInt();
		// readInt takes 4 bytes, most significant first, which is the order intToByteArray writes.
		id = raf.readInt();
		fileLength = raf.readInt();
		recordTime = raf.readInt();
		type = raf.readInt();
		
		//特别注意这里，使用UTF-8的编码格式
		int isTitleNull = raf.readInt();
		// Any non-zero flag means the string is present and is followed by its byte length and
		// UTF-8 bytes; a flag of 0 leaves the field at its initial value.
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
		int isFilePathNull = raf.readInt();
		if(isFilePathNull != 0){
			byte[] tempArr = new byte[raf.readInt()];
			raf.read(tempArr);
			filePath = new String(tempArr,"utf-8");
		}
		int isSetTimeNull = raf.readInt();
		if(isSetTimeNull != 0){
			byte[] tempArr = new byte[raf.readInt()];
			raf.read(tempArr);
			setTime = new String(tempArr,"utf-8");
		}
		//phonenumber
		int isPhoneNumberNull = raf.readInt();
		if(isPhoneNumberNull != 0){
			byte[] tempArr = new byte[raf.readInt()];
			raf.read(tempArr);
			phoneNumber = new String(tempArr,"utf-8");
		}
		int isRecordCompletedNull = raf.readInt();
		if(isRecordCompletedNull != 0){
			byte[] tempArr = new byte[raf.readInt()];
			raf.read(tempArr);
			isRecordCompleted = new String(tempArr,"utf-8");
		}
		
		raf.close();
		f.delete();
		
	}
	
	/**
	 * Returns chunks the caller must join in list order: five 4-byte ints (serial id, id,
	 * fileLength, recordTime, type), then title, content, filePath, setTime, phoneNumber and
	 * isRecordCompleted, each as a lone 0 int or as 1, its UTF-8 length and its bytes. Example:
	 * title "ab" adds {0,0,0,1}, {0,0,0,2} and two bytes.
	 */
	public List<byte[]> toByte() throws Exception{
		List<byte[]> resultList = new ArrayList<byte[]>();
		//serialID 占4个字节
		resultList.add(intToByteArray(SERILIABLE_ID));
		
		resultList.add(intToByteArray(id));
		resultList.add(intToByteArray(fileLength));
		resultList.add(intToByteArray(recordTime));
		resultList.add(intToByteArray(type));
		// An empty string still writes flag 1 with length 0 and decodes to "", so it stays
		// distinct from null.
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
		
		if(filePath != null){
			byte[] filePathArr = filePath.getBytes("utf-8");
			int len = filePathArr.length; 
			resultList.add(intToByteArray(1));
			resultList.add(intToByteArray(len));
			resultList.add(filePathArr);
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
		//phoneNumber
		if(phoneNumber != null){
			byte[] phoneNumberArr = phoneNumber.getBytes("utf-8");
			int len = phoneNumberArr.length; 
			resultList.add(intToByteArray(1));
			resultList.add(intToByteArray(len));
			resultList.add(phoneNumberArr);
		} else{
			resultList.add(intToByteArray(0));
		}
		if(isRecordCompleted != null){
			byte[] isRecordCompletedArr = isRecordCompleted.getBytes("utf-8");
			int len = isRecordCompletedArr.length; 
			resultList.add(intToByteArray(1));
			resultList.add(intToByteArray(len));
			resultList.add(isRecordCompletedArr);
		} else{
			resultList.add(intToByteArray(0));
		}
		
		return resultList;
		
	}
	
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public int getFileLength() {
		return fileLength;
	}
	public String getFilePath() {
		return filePath;
	}
	public int getId() {
		return id;
	}
	public int getRecordTime() {
		return recordTime;
	}
	public String getSetTime() {
		return setTime;
	}
	public String getTitle() {
		return title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRecordTime(int recordTime) {
		this.recordTime = recordTime;
	}
	public void setSetTime(String setTime) {
		this.setTime = setTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	

	public String getIsRecordCompleted() {
		return isRecordCompleted;
	}
	public void setIsRecordCompleted(String isRecordCompleted) {
		this.isRecordCompleted = isRecordCompleted;
	}
	@Override
	public String toString() {
		return "Record [id=" + id + ", title=" + title + ", content="
				+ content + ", fileLength=" + fileLength + ", recordTime="
				+ recordTime + ", filePath=" + filePath + ", setTime="
				+ setTime + ", type=" + type + ", phoneNumber=" + phoneNumber
				+ ", isRecordCompleted=" + isRecordCompleted + "]";
	}
	
	/**
	 *	根据文件路径filePath生成号码
	 */
	public String generatePhoneNumber(){
		String number = null;
		//只有通话录音类型(2、1、3)才从文件名中解析
		if(type == 2
				|| type == 1
				|| type == 3){
			//java中正则表达式的反斜杠\要写成 \\
			Pattern p = Pattern.compile(".*/\\d{6}(\\d+)\\.(.*)");
			Matcher m = p.matcher(filePath);
			// The break makes this loop run at most once, so it acts as a single check on a full
			// match.
			while(m.matches()){
				number = m.group(1);
				break;
			}		
		}
		return number;
	}
	/**
	 *	根据文件路径获取录音的名称
	 */
	public String getName() {
		String name = null;
		if(type == 2
				|| type == 1
				|| type == 3){
			//java中正则表达式的反斜杠\要写成 \\
			Pattern p = Pattern.compile(".*/\\d{6}(.*?)\\.(.*)");
			Matcher m = p.matcher(filePath);
			while(m.matches()){
				name = m.group(1);
				break;
			}		
		}
		return name;
	}
	
	/**
	 *	根据文件路径获取录音文件的后缀
	 */
	public String getRecordFileSuffix(){
		String suffix = null;
		//java中正则表达式的反斜杠\要写成 \\
		Pattern p = Pattern.compile(".*\\.(.*)");
		Matcher m = p.matcher(filePath);
		while(m.matches()){
			suffix = m.group(1);
			break;
		}		
		return suffix;
	}
	
	

	@Override
	public int compareTo(Record another) {
		// A null argument sorts after this record.
		if(another == null)
			return -1;
		
		String temp = another.getSetTime();
		String thisTemp = setTime;
		try {
			long otherTime = Long.parseLong(temp);
			long thisTime = Long.parseLong(thisTemp);
			// A larger setTime sorts first: this at 200 against another at 100 returns -1, so this
			// comes first.
			if(otherTime > thisTime)
				return 1;
			else if(otherTime < thisTime)
				return -1;
			else
				return 0;
		} catch (Exception e) {
			// A null or non-numeric setTime on either side makes parseLong throw, and such a pair
			// compares as equal.
			return 0;
		}
		
	}
	
	@Override
	public boolean equals(Object other) {
		// Two records are equal when each field that hashCode sums is equal.
		if (!(other instanceof Record)) {
			return false;
		}
		Record record = (Record) other;
		// title, content, phoneNumber, isRecordCompleted and isRecordHeard play no part in
		// equality.
		return id == record.id && fileLength == record.fileLength && recordTime == record.recordTime
				&& Objects.equals(filePath, record.filePath) && Objects.equals(setTime, record.setTime)
				&& type == record.type;
	}
	@Override
	public int hashCode() {
		// A null filePath or setTime (a record just built has neither) counts as 0.
		return id + fileLength + recordTime + Objects.hashCode(filePath) + Objects.hashCode(setTime) + type;
	}
	
	///////////////////工具方法　，　int与byte[]的转换///////////////////
	public byte[] intToByteArray(int value) { 
		   // Splits the int most significant byte first: 258 gives {0,0,1,2} and -1 gives four
		   // 0xFF bytes.
		   byte[] src = new byte[4];
		   src[0] =  (byte) (value >> 24 & 0xFF);
		   src[1] =  (byte) (value >> 16 & 0xFF);
		   src[2] =  (byte) (value >> 8 & 0xFF);	
		   src[3] =  (byte) (value & 0xFF);		
		   return src; 
	}
}
