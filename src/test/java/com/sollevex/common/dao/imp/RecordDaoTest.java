package com.sollevex.common.dao.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sollevex.common.domain.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDaoTest {

    @Test
    public void savedRecordReadsBackThroughDBHelperAndDBOperation() {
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
        Record read = dao.selectByFileName("/sdcard/voice/20261217101500.amr");
        assertEquals("buy milk", read.getContent());
        assertEquals(12, read.getRecordTime());
        assertEquals(0, read.getType());

        dao.delete(read.getId());
        assertNull(dao.selectByFileName("/sdcard/voice/20261217101500.amr"));
    }
}
