/*
 * Environment codes choose the recording subfolder and, for ENVIROMENT_NORMAL, the microphone;
 * BASE_DIRECOTRY sits under the external storage root.
 */
package com.sollevex.record;

public class RecordProperties {
	public static final int ENVIROMENT_NORMAL = 0x00;
	public static final int ENVIROMENT_OUT_GOING_CALL = 0x01;
	public static final int ENVIROMENT_IN_COMING_CALL = 0x02;
	public static final int ENVIROMENT_IN_CALL_AUTO_ANSWER = 0x03;//自动接听
	public static final int ENVIROMENT_REMINDER = 0x04;//念记录音

	public static final String BASE_DIRECOTRY = "/Voice360/";

}
