/*
 * Supplies the calendar's fixed ARGB colours and a one-character label per weekday. The colour
 * getters choose among constants using the today and holiday flags, and getWeekDay turns a column
 * index into the weekday number that getWeekDayName looks up.
 */
package com.sollevex.view.calendar;

public class DayStyle {

    public static final int iColorFrameHeader = 0xffcfdce6;

    public static final int iColorFrameHeaderHoliday = 0xffcfdce6;

    public static final int iColorBkgSelectedLight = 0xffef7d27;

    /**
     * The selected background uses the same colour for its light and dark forms.
     */
    public static final int iColorBkgSelectedDark = iColorBkgSelectedLight;

    public static final int iColorBkgToday = 0xff389bd3;

    public static final int iColorTextSelected = 0xff000000;

    public static final int iColorTextHeader = 0xff484d53;

    public static final int iColorText = 0xff156eb5;

    public static final int iColorVery = 0xff999999;

    public static final int iColorTextToday = 0xff002200;
    public static final int iColorReminder = 0xffef7d27;
    public static final int iColorRecorder = 0xff9c9c9c;

    /**
     * Built once when the class loads; only slots 1 to 7 are filled, so indexes 0, 8 and 9 return
     * null and any index outside 0 to 9 throws.
     */
    private static final String[] vecStrWeekDayNames = getWeekDayNames();

    public static String getWeekDayName(int iPos) {
        return vecStrWeekDayNames[iPos];
    }

    // Indexed by weekday: 1 = Sunday ... 7 = Saturday
    private static String[] getWeekDayNames() {
        String strWeekDayNames[] = new String[10];

        strWeekDayNames[1] = "\u65e5";
        strWeekDayNames[2] = "\u4e00";
        strWeekDayNames[3] = "\u4e8c";
        strWeekDayNames[4] = "\u4e09";
        strWeekDayNames[5] = "\u56db";
        strWeekDayNames[6] = "\u4e94";
        strWeekDayNames[7] = "\u516d";
        return strWeekDayNames;
    }

    /**
     * Today wins; otherwise a fixed light background is returned, and the holiday flag does not
     * change the result.
     */
    public static int getColorBkg(boolean bHoliday, boolean bToday) {
        if (bToday) {
            return iColorBkgToday;
        }
        return 0xffe5edf4;
    }

    public static int getColorFrameHeader(boolean bHoliday) {
        return iColorFrameHeader;
    }

    public static int getColorVery() {
        return iColorVery;
    }

    public static int getColorTextHeader(boolean bHoliday, int iWeekDay) {
        return iColorTextHeader;
    }

    public static int getColorText(boolean bHoliday, boolean bToday, int iWeekDay) {
        // Today's text colour takes precedence over the holiday colour.
        if (bToday) {
            return iColorTextToday;
        }
        return bHoliday ? 0xffff9900 : iColorText;
    }

    // Weekday start from 1, 1~7 (1 = Sunday, 2 = Monday, 7 = Saturday)
    public static int getWeekDay(int iDay, int iWeekDayFirst) {
        int iWeekDay = -1;
        // With Sunday first, day 0 maps to 1 and day 6 to 7; with Monday first, day 0 maps to 2
        // and day 5 to 7, while day 6 gives 8 and wraps to 1. Any other first-day value returns
        // -1.
        switch (iWeekDayFirst) {
            case 1:
                iWeekDay = (iDay + 1);
                break;
            case 2:
                iWeekDay = (iDay + 2);
                if (iWeekDay > 7)
                    iWeekDay = 1;
                break;
            default:
                break;
        }
        return iWeekDay;
    }
    
    public static int getReminderColor(){
    	return iColorReminder;
    }
    
    public static int getRecorderColor(){
    	return iColorRecorder;
    }
}
