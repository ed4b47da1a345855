/*
 * Describes one stored recording by title, day, time and a duration string, and turns it into a
 * Record when a matching audio file exists on external storage. getRecord creates a fresh Record,
 * then lets initFile fill in the recording type, file path and size. It returns the Record only if
 * a non-empty file was found and the parsed duration is non-zero. Call recordings are looked up in
 * a folder named after the title's direction prefix. All other types use the day folder directly
 * under the base directory.
 */
package com.sollevex.move;

import android.content.Context;
import android.os.Environment;

import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.common.util.LogManager;
import com.sollevex.contacts.GetNameList;
import com.sollevex.record.RecordProperties;

import java.io.File;

public class Domain {
    /**
     * Types 1 and 3 are handled as call recordings and need a direction prefix in the title; type
     * 2, or any other value, is treated as a normal recording.
     */
    public static final int TYPE_RECORD = 2;
    public static final int TYPE_TELMESSAGE = 3;
    public static final int TYPE_TALK_RECORDER = 1;
    private int type;
    private int id;
    private String title;
    private String content;
    private String timeLength;
    private String exactDay;
    private String fileLength;
    private String exactTime;
    private Record record;
    private Context mContext;

    public Domain(Context context, String title, String content,
                  String timeLength, String exactDay, String exacttime, int type) {
        super();
        this.setTitle(title);
        this.setContent(content);
        this.setTimeLength(timeLength);
        this.setExactDay(exactDay);
        this.setExactTime(exacttime);
        this.setType(type);
        mContext = context;
    }

    /**
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type 要设置的 type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Each call replaces the record field. A duration that fails to parse is logged and left at 0,
     * so that case also returns null.
     */
    public Record getRecord() {
        record = new Record();
        boolean hasFile = initFile();
        int timelength = 0;
        try {
            timelength = getTimeLength(timeLength);
        } catch (Exception e) {
            LogManager.printStackTrace(e);
        }
        if (hasFile && timelength != 0) {
            record.setTitle(title);
            record.setContent(content);
            record.setSetTime(this.exactDay + this.exactTime);
            record.setRecordTime(timelength);
            return record;
        } else {
            return null;
        }

    }

    /**
     * Expects "HH:MM:SS" with two-digit fields at fixed positions, e.g. "01:02:03" gives 1*3600 +
     * 2*60 + 3 = 3723. A shorter string or non-digit field throws, which getRecord catches.
     */
    public int getTimeLength(String time) throws Exception {
        int result = 0;
        String H = time.substring(0, 2);
        String M = time.substring(3, 5);
        String S = time.substring(6, 8);
        if (H.startsWith("0")) {
            H = H.substring(1, 2);
        }
        if (M.startsWith("0")) {
            M = M.substring(1, 2);
        }
        if (S.startsWith("0")) {
            S = S.substring(1, 2);
        }
        result = Integer.parseInt(H) * 3600 + Integer.parseInt(M) * 60
                + Integer.parseInt(S);

        return result;
    }

    public String getExactTime() {
        return exactTime;
    }

    public void setExactTime(String exactTime) {
        this.exactTime = exactTime;
    }

    /**
     * Writes into the record field, so it expects getRecord to have created it first. It returns
     * false at the first missing folder, unknown prefix or absent file.
     */
    public boolean initFile() {
        File file = null;
        File secfile = null;
        String path = "";
        String directory = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Voice360/";
        if (type == TYPE_TALK_RECORDER || type == TYPE_TELMESSAGE) {
            if (title.length() > 0) {
                // Titles are read as "prefix--name". The local String type declared next shadows
                // the int field, which is why the field is written as this.type below.
                String[] s = title.split("--");
                String type = s[0];
                if (type.equals("呼入") || type.equals("in")) {
                    record.setType(RecordProperties.ENVIROMENT_IN_COMING_CALL);
                } else if (type.equals("呼出") || type.equals("out")) {
                    record.setType(RecordProperties.ENVIROMENT_OUT_GOING_CALL);
                } else {
                    return false;
                }
                // Type 3 still requires a valid direction prefix, but its record type is then
                // overridden to auto-answer.
                if (this.type == TYPE_TELMESSAGE) {
                    record.setType(RecordProperties.ENVIROMENT_IN_CALL_AUTO_ANSWER);
                }
                // This default is kept when the title has no "--" part, or more than one, i.e.
                // when the split does not yield exactly two pieces.
                String phonename = "\u03b4\u05aa";
                if (s.length == 2) {
                    phonename = s[1];
                }

                LogManager.d("Domain", "phonename is " + phonename);
                try {
                    // The looked-up number is only logged; a failure is caught, so it never stops
                    // the file search.
                    String number = GetNameList.getNumber(phonename, mContext);
                    LogManager.d("Domain", "phone number is " + number);
                } catch (Exception e) {
                    LogManager.e("Domain", "getPhonenumber error");
                    LogManager.printStackTrace(e);
                }
                // Call files are expected at Voice360/<prefix>/<exactDay>/<exactTime><phonename>
                // under external storage. Both folder levels must exist before any extension is
                // tried.
                file = new File(directory + type);
                if (file.exists()) {
                    secfile = new File(directory + type + "/" + exactDay + "/");
                    if (secfile.exists()) {
                        path = directory + type + "/" + exactDay + "/"
                                + exactTime + phonename;
                    } else {
                        LogManager.d("Domain",
                                "secoundBaseDirectory is not exist-"
                                        + secfile.getAbsolutePath());
                        return false;
                    }
                } else {
                    LogManager.d("Domain", "baseDirectory is not exist-"
                            + file.getAbsolutePath());
                    return false;
                }

            } else {
                return false;
            }
        } else {
            // Normal recordings use Voice360/<exactDay>/<exactTime> with no category folder.
            file = new File(directory + "/" + exactDay + "/");
            if (file.exists()) {
                record.setType(RecordProperties.ENVIROMENT_NORMAL);
                path = directory + "/" + exactDay + "/" + exactTime;
            } else {
                return false;
            }
        }

        // Extensions are tried in the order amr, 3gp, mpg4, and the first existing non-empty file
        // wins. Existence is checked on the name passed through Encryption.formatName, while the
        // record stores the unformatted path, and the size is cast to int.
        File amr = new File(Encryption.formatName(path + ".amr"));
        File three = new File(Encryption.formatName(path + ".3gp"));
        File mpeg4 = new File(Encryption.formatName(path + ".mpg4"));
        if (amr.exists() && amr.length() != 0) {
            record.setFileLength((int) amr.length());
            record.setFilePath(path + ".amr");
            return true;
        } else if (three.exists() && three.length() != 0) {
            record.setFileLength((int) three.length());
            record.setFilePath(path + ".3gp");
            return true;
        } else if (mpeg4.exists() && mpeg4.length() != 0) {
            record.setFileLength((int) mpeg4.length());
            record.setFilePath(path + ".mpg4");
            return true;
        } else {
            LogManager.d("Domain", "mpeg4File is not exist-" + mpeg4.getAbsolutePath());
            return false;
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTimeLength() {
        return timeLength;
    }

    public void setExactDay(String exactDay) {
        this.exactDay = exactDay;
    }

    public void setFileLength(String fileLength) {
        this.fileLength = fileLength;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimeLength(String timeLength) {
        this.timeLength = timeLength;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String typeString;

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    @Override
    public String toString() {
        return "Domain [title=" + title + ", content=" + content
                + ", timeLength=" + timeLength + ", exactDay=" + exactDay
                + ", exactTime=" + exactTime + ", type=" + type + "]";
    }

}
