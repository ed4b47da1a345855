/*
 * Holds one weekly time window: begin and end times kept as integer strings, an open switch, and
 * seven day switches stored twice, as the sunOn..satOn ints and as weekFlag, indexed 0 for Sunday
 * to 6 for Saturday. Each day setter updates both copies, so days should change through those
 * setters or setWeekFlag rather than by writing weekFlag directly, which leaves the ints
 * unchanged.
 */
package com.sollevex.common.domain;

import java.io.Serializable;
import java.util.Arrays;

public class TimeFieldNote implements Serializable{
	private int id;
	private String beginTime = "0";
	private String endTime = "0";
	private int sunOn;
	private int monOn;
	private int tueOn;
	private int wedOn;
	private int thuOn;
	private int friOn;
	private int satOn;
	
	private int isOpen;
	/**
	 * Defaults to Monday through Friday on; the constructor copies it into the int fields, giving
	 * sunOn and satOn 0 and the rest 1.
	 */
	public boolean[] weekFlag = {false,true,true,true,true,true,false};
	
	public boolean[] getWeekFlag() {
		return weekFlag;
	}
	
	public TimeFieldNote() {
		super();
		
		this.setWeekFlag(weekFlag);
	}
	
	/**
	 * @method 检测时间段是否有效
	 * @return boolean 
	 */
	public boolean checkAvailable(){
		// Both strings must parse as ints or this throws NumberFormatException; with the "0"
		// defaults the result is false, and "800" to "1730" gives true, since only a strictly
		// later end counts.
		int b_time = Integer.parseInt(beginTime);
		int e_time = Integer.parseInt(endTime);
		if(e_time > b_time)
			return true;
		else
			return false;
	}
	
	/**
	 * @method 是否星期中任意一天开启
	 * @return boolean
	 */
	public boolean isOpenOneDay(){
		for (int i = 0; i < weekFlag.length; i++) {
			if(weekFlag[i]){
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public String toString() {
		return "TimeFieldNote [id=" + id + ", beginTime=" + beginTime
				+ ", endTime=" + endTime + ", isOpen=" + isOpen + ", sunOn="
				+ sunOn + ", monOn=" + monOn + ", tueOn=" + tueOn + ", wedOn="
				+ wedOn + ", thuOn=" + thuOn + ", friOn=" + friOn + ", satOn="
				+ satOn + ", weekFlag=" + Arrays.toString(weekFlag) + "]";
	}

	/**
	 * Reads seven entries from the given array, so a shorter one throws; the array itself is not
	 * kept, and its values reach the fields and weekFlag through the day setters.
	 */
	public void setWeekFlag(boolean[] weekFlag) {
		//0代表星期天
		boolean sun = weekFlag[0] ? true : false;
		boolean mon = weekFlag[1] ? true : false; 
		boolean tue = weekFlag[2] ? true : false;
		boolean wed = weekFlag[3] ? true : false;
		boolean thu = weekFlag[4] ? true : false;
		boolean fri = weekFlag[5] ? true : false;
		boolean sat = weekFlag[6] ? true : false;
		
		this.setSunOn(sun ? 1 : 0);
		this.setMonOn(mon ? 1 : 0);
		this.setTueOn(tue ? 1 : 0);
		this.setWedOn(wed ? 1 : 0);
		this.setThuOn(thu ? 1 : 0);
		this.setFriOn(fri ? 1 : 0);
		this.setSatOn(sat ? 1 : 0);
		
	}
	
	
	public void setFlag(int pos, int code){
		// Only code 1 turns a day on; the int field still keeps the raw code, so setMonOn(2)
		// leaves monOn at 2 but weekFlag[1] false.
		weekFlag[pos] = code == 1 ? true : false;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	
	public int getSunOn() {
		return sunOn;
	}
	public void setSunOn(int sunOn) {
		this.sunOn = sunOn;
		setFlag(0, sunOn);
	}
	public int getMonOn() {
		return monOn;
	}
	public void setMonOn(int monOn) {
		this.monOn = monOn;
		setFlag(1, monOn);
	}
	public int getTueOn() {
		return tueOn;
	}
	public void setTueOn(int tueOn) {
		this.tueOn = tueOn;
		setFlag(2, tueOn);
	}
	public int getWedOn() {
		return wedOn;
	}
	public void setWedOn(int wedOn) {
		this.wedOn = wedOn;
		setFlag(3, wedOn);
	}
	public int getThuOn() {
		return thuOn;
	}
	public void setThuOn(int thuOn) {
		this.thuOn = thuOn;
		setFlag(4, thuOn);
	}
	public int getFriOn() {
		return friOn;
	}
	public void setFriOn(int friOn) {
		this.friOn = friOn;
		setFlag(5, friOn);
	}
	public int getSatOn() {
		return satOn;
	}
	public void setSatOn(int satOn) {
		this.satOn = satOn;
		setFlag(6, satOn);
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		// Stored as given; isOpenOneDay and checkAvailable do not read it.
		this.isOpen = isOpen;
	}
	
}
