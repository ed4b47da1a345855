/*
 * Holds process-wide mutable state in public static fields that any class can read and write;
 * strings start empty, flags start false and duration starts at 1.
 */
package com.sollevex.view.calendar;

import android.widget.TextView;

import java.util.Timer;

public class ValueUtil {
	public static Timer timer;
	public static int sMax;
	public static String state = "";
	public static boolean flagThread = false;
	public static int duration = 1;
	public static String initDay = "";
	public static String reminderDay = "";
	public static String initTime = "";
	public static String exactTime = "";
	public static String exactDay = "";
	public static String fullName = "";
	public static String reminderTime = "";
	public static String timeLength = "";
	public static String realTimeLength = "";
	/**
	 * These static fields keep the assigned views reachable until they are replaced or set to
	 * null.
	 */
	public static TextView dynamicTime;
	public static TextView countdowntime;
	public static boolean isFling = false;
	public static boolean pauseFlag = false;
	
}
