/*
 * Sets the calendar's pixel sizes from the screen width. The constructor only keeps a Context;
 * select() reads the default display's metrics and writes cell, header, font and popup sizes into
 * static fields of CalendarValue.
 */
package com.sollevex.view.calendar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class SelectDip {
	private Context context;
	
	public SelectDip(Context ctx){
		this.context = ctx;
	}
	
	public void select(){
	
		DisplayMetrics dm = new DisplayMetrics();

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Matches exact pixel widths only; a width not listed, such as 768, leaves every
		// CalendarValue field as it was.
		switch(dm.widthPixels){
		// Only the 240 case sets topPoint and bottomPoint.
		case 240:
			CalendarValue.iDayCellWidth=32;
			CalendarValue.iDayCellHeight=26;
			CalendarValue.fTextSize=12;
			CalendarValue.iDayHeaderHeight=16;
			CalendarValue.iDayHeaderFontSize=10;
			CalendarValue.popWindowHeight=170;
			CalendarValue.topPoint=25;
			CalendarValue.bottomPoint=2;
			break;
		// The 480 and 540 cases leave dateTextViewWidth untouched, so it keeps any earlier value.
		case 480:
			CalendarValue.iDayCellWidth=64;
			CalendarValue.iDayCellHeight=67;
			CalendarValue.fTextSize=24;
			CalendarValue.iDayHeaderHeight=32;
			CalendarValue.iDayHeaderFontSize=21;
			CalendarValue.popWindowHeight=480;
			break;
		case 540:
			CalendarValue.iDayCellWidth=72;
			CalendarValue.iDayCellHeight=76;
			CalendarValue.fTextSize=27;
			CalendarValue.iDayHeaderHeight=36;
			CalendarValue.iDayHeaderFontSize=24;
			CalendarValue.popWindowHeight=540;
			break;
		case 600:
			CalendarValue.iDayCellWidth=80;
			CalendarValue.iDayCellHeight=84;
			CalendarValue.fTextSize=30;
			CalendarValue.iDayHeaderHeight=40;			
			CalendarValue.iDayHeaderFontSize=26;
			CalendarValue.popWindowHeight=600;
			CalendarValue.dateTextViewWidth=300;
			break;
		// Here the cell height of 67 is smaller than at 600 pixels, and the popup height is 453
		// rather than the width.
		case 640:
			CalendarValue.iDayCellWidth=85;
			CalendarValue.iDayCellHeight=67;		
			CalendarValue.fTextSize=32;
			CalendarValue.iDayHeaderHeight=43;			
			CalendarValue.iDayHeaderFontSize=28;
			CalendarValue.popWindowHeight=453;
			CalendarValue.dateTextViewWidth=320;
			break;
		// For example, a 720-pixel display gets 97 by 87 cells, a 55-pixel header and a 543-pixel
		// popup.
		case 720:
			CalendarValue.iDayCellWidth=97;
			CalendarValue.iDayCellHeight=87;
			CalendarValue.fTextSize=32;
			CalendarValue.iDayHeaderHeight=55;
			CalendarValue.iDayHeaderFontSize=33;
			CalendarValue.popWindowHeight=543;
			CalendarValue.dateTextViewWidth=220;
			break;
		case 1080:
			CalendarValue.iDayCellWidth=148;
			CalendarValue.iDayCellHeight=117;
			CalendarValue.fTextSize=48;
			CalendarValue.iDayHeaderHeight=75;		
			CalendarValue.iDayHeaderFontSize=49;
			CalendarValue.popWindowHeight=792;
			CalendarValue.dateTextViewWidth=385;
			break;
		}		

	}

}
