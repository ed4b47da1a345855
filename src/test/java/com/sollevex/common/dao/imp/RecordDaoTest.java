/*
 * Robolectric tests for RecordDao over the database file named VR. One test writes a record, reads
 * it back by file path, and deletes it. The other builds a version 8 record table by hand without
 * the isRecordHeard column and checks that opening it through the DAO adds the column. Existing
 * rows read "0" there, while new rows keep the value they were given. setUp clears DBOperation's
 * static instance so each test opens the database of its own application.
 */
package com.sollevex.common.dao.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDaoTest {

    @Before
    public void setUp() {
        // DBOperation keeps its first helper; each test has a new application.
        ReflectionHelpers.setStaticField(DBOperation.class, "dbOperation", null);
    }

    @Test
    public void savedRecordReadsBackThroughDBHelperAndDBOperation() {
        // A fresh application and a cleared DBOperation give an empty table, so selectAll returns
        // exactly the one added record.
        RecordDao dao = new RecordDao(RuntimeEnvironment.getApplication());
        Record record = new Record();
        record.setTitle("note");
        record.setContent("buy milk");
        record.setRecordTime(12);
        record.setFilePath("/sdcard/voice/20261217101500.amr");
        record.setFileLength(2048);
        record.setSetTime("20261217101500");
        record.setType(0);
        record.setIsRecordCompleted("1");
        record.setIsRecordHeard("1");
        dao.add(record);

        List<Record> all = dao.selectAll();
        assertEquals(1, all.size());
        // Records are looked up by the exact file path they were saved with.
        Record read = dao.selectByFileName("/sdcard/voice/20261217101500.amr");
        assertEquals("buy milk", read.getContent());
        assertEquals(12, read.getRecordTime());
        assertEquals(0, read.getType());

        dao.delete(read.getId());
        // After the delete the lookup by path returns null rather than throwing.
        assertNull(dao.selectByFileName("/sdcard/voice/20261217101500.amr"));
    }

    @Test
    public void recordTableOfAVersionBelow9GainsTheHeardFlagOnUpgrade() {
        // An installed database of version 8: its record table has every column but isRecordHeard.
        Application app = RuntimeEnvironment.getApplication();
        // The file is created before any DAO exists, so the DAO opens this existing database
        // instead of creating a new one.
        File path = app.getDatabasePath("VR");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("create table record (id integer primary key autoincrement, title vachar(20), content varchar(200),"
                + " recordTime integer, filepath varchar(200), filelength integer, setTime varchar(20), type varchar(1),"
                + " phonenumber varchar(20), isRecordCompleted varchar(1) DEFAULT ('1'))");
        // The values are bound as arguments; the columns not named keep their defaults or stay
        // null.
        db.execSQL("insert into record (title, filepath, setTime, type) values (?, ?, ?, ?)",
                new Object[] {"in--Anna", "/sdcard/Voice360/in/20120101/101500.amr", "20120101101500", "2"});
        // Marking the file as version 8 makes the helper run its upgrade when the DAO opens it at
        // a higher version.
        db.setVersion(8);
        db.close();

        RecordDao dao = new RecordDao(app);
        Record old = dao.selectByFileName("/sdcard/Voice360/in/20120101/101500.amr");
        assertEquals("in--Anna", old.getTitle());
        // After the upgrade the row written without the column reads "0" for the heard flag.
        assertEquals("0", old.getIsRecordHeard());
        Record record = new Record();
        record.setTitle("note");
        record.setFilePath("/sdcard/Voice360/20261217/101500.amr");
        record.setSetTime("20261217101500");
        record.setIsRecordHeard("1");
        dao.add(record);
        // A record added after the upgrade keeps the heard flag it was given.
        assertEquals("1", dao.selectByFileName("/sdcard/Voice360/20261217/101500.amr").getIsRecordHeard());
    }
}
