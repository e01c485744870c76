/*
 * Writes two unplug rows and one caution row through BatteryLogTask, then opens the database file
 * directly and checks both tabs with ChargeLogDb.query. The plug-in start date and level are
 * preset first because insertNonPlug reads them from preferences.
 */
package common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.rendavel.BatteryLogTask;

@RunWith(RobolectricTestRunner.class)
public class ChargeLogDbTest {

    @Test
    public void unplugAndCautionRowsReachBothHistoryQueriesWithCounts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).edit()
                .putString("logStartDt", "2026-01-01 10:00:00").putString("logStartRate", "40").commit();

        // get() waits for each task, so the rows are inserted in this order and their ids ascend.
        new BatteryLogTask(context, "NONPLUG").execute(new String[]{"100", "CHARGE", "FU"}).get();
        new BatteryLogTask(context, "NONPLUG").execute(new String[]{"80", "CHARGE", "NO"}).get();
        new BatteryLogTask(context, "CAUTION").execute(new String[]{"Overheat", "CAUTION", "OH"}).get();

        SQLiteDatabase db = context.openOrCreateDatabase(context.getFilesDir().getPath() + "/batteryChargeLog.db", 0, null);
        // tab1 returns only CHARGE rows, newest first, so the first row is the 80% unplug.
        Cursor charges = ChargeLogDb.query(db, "tab1");
        assertEquals(2, charges.getCount());
        charges.moveToFirst();
        // The note is logStartRate, then "% → ", then the level, then "%": 40 and 80 give "40% →
        // 80%".
        assertEquals("40% → 80%", charges.getString(charges.getColumnIndex("_note_column1")));
        assertEquals("2026-01-01 10:00:00", charges.getString(charges.getColumnIndex("_start_date")));
        charges.moveToNext();
        // The counts cover the whole table whatever the type, so the charge tab reports
        // overheat_cnt 1 from the caution row.
        assertEquals(1, charges.getInt(charges.getColumnIndex("full_cnt")));
        assertEquals(1, charges.getInt(charges.getColumnIndex("normal_cnt")));
        assertEquals(1, charges.getInt(charges.getColumnIndex("overheat_cnt")));
        assertEquals(0, charges.getInt(charges.getColumnIndex("cold_cnt")));

        Cursor cautions = ChargeLogDb.query(db, "tab2");
        assertEquals(1, cautions.getCount());
        cautions.moveToFirst();
        // insertCaution stores the message in _etc and puts the code in _note_column2.
        assertEquals("Overheat", cautions.getString(cautions.getColumnIndex("_etc")));
        assertEquals("OH", cautions.getString(cautions.getColumnIndex("_note_column2")));
        db.close();
    }
}
