/*
 * Test fixtures that write voice notes the way the app saves them and reset the app's static
 * singletons between tests. addNote creates a 64-byte file under external storage, in a folder
 * named after the note's date. It then inserts a matching Record row, runs
 * Encryption.decryptionData on the file, and returns the row read back by file path, so the caller
 * holds the database id. idleUntil lets tests wait for work that finishes off the main thread.
 */
package com.sollevex.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.db.DBOperation;
import com.sollevex.common.domain.Record;
import com.sollevex.common.util.Encryption;
import com.sollevex.player.ExtMediaPlayer;
import com.sollevex.remind.control.MediaControl;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Saved voice notes for the tests, stored the way RecordEditActivity stores them. */
final class NoteFixtures {

    private NoteFixtures() {
    }

    /** The database and player are static singletons; each test starts with its own. */
    static void reset() {
        // Nulls the stored DBOperation instance so the one left by an earlier test is not reused.
        ReflectionHelpers.setStaticField(DBOperation.class, "dbOperation", null);
        ReflectionHelpers.setStaticField(ExtMediaPlayer.class, "extMediaPlayer", null);
        // MediaControl gets a newly constructed instance rather than null, built by calling its
        // constructor reflectively.
        ReflectionHelpers.setStaticField(MediaControl.class, "mediaControl", ReflectionHelpers.callConstructor(MediaControl.class));
    }

    /** setTime is yyyyMMddHHmmss; the file goes in Voice360/yyyyMMdd/HHmmss.amr. */
    static Record addNote(Context context, String title, String setTime, int type, String heard) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Voice360/" + setTime.substring(0, 8));
        dir.mkdirs();
        // For setTime 20261215080000 this gives Voice360/20261215/080000.amr.
        File file = new File(dir, setTime.substring(8) + ".amr");
        FileOutputStream out = new FileOutputStream(file);
        // 64 zero bytes, matching the file length stored in the row below.
        out.write(new byte[64]);
        out.close();
        Record record = new Record();
        record.setTitle(title);
        record.setContent(title + " content");
        record.setRecordTime(5);
        record.setFilePath(file.getAbsolutePath());
        record.setFileLength(64);
        record.setSetTime(setTime);
        record.setType(type);
        record.setIsRecordCompleted("1");
        record.setIsRecordHeard(heard);
        RecordDao dao = new RecordDao(context);
        dao.add(record);
        Encryption.decryptionData(file.getAbsolutePath(), context);
        // Reading back by file path returns the row with its generated id, which tests pass to
        // selectById.
        return dao.selectByFileName(file.getAbsolutePath());
    }

    /** Runs the main looper until the condition holds (work may be on a background thread). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with a 10 ms sleep each, about five seconds plus idle time, before
        // the assertion fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
