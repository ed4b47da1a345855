/*
 * Static fields shared by every calendar screen; any value SelectDip writes holds for all
 * calendars built afterwards in the same process.
 */
package com.sollevex.view.calendar;

/**
 * 日历尺寸(像素), SelectDip按屏幕宽度改写; 默认值为480宽的尺寸.
 */
public class CalendarValue {
	public static int iDayCellWidth = 64;
	public static int iDayCellHeight = 67;
	public static float fTextSize = 24;
	public static int iDayHeaderHeight = 32;
	public static int iDayHeaderFontSize = 21;
	public static int popWindowHeight = 480;
	public static int topPoint = 25;
	public static int bottomPoint = 2;
	public static int dateTextViewWidth = 240;
}
