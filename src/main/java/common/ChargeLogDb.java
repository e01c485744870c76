package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Locale;

import utils.DateUtil;

/**
 * The charge log (files/batteryChargeLog.db): a row at each unplug (type CHARGE, code FU full or
 * NO normal) and at each health caution (type CAUTION, code OH overheat, OV over-voltage, CO
 * cold). tab1 lists the charge rows, tab2 the caution rows, each row with the counts per code.
 */
public class ChargeLogDb {
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS charge_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_type TEXT, _code TEXT, _start_date TEXT, _end_date TEXT, _charge_time TEXT, "
                + "_etc TEXT, _note_column1 TEXT, _note_column2 TEXT)");
    }

    /**
     * An unplug: the charge ran from the start date and level saved at plug-in to now and level.
     */
    public static void insertNonPlug(SQLiteDatabase db, Context context, String level, String type, String code) {
        SharedPreferences prefs = context.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
        String startDate = prefs.getString("logStartDt", "");
        String endDate = DateUtil.formatNow(DATE_PATTERN);
        String note = prefs.getString("logStartRate", "") + "% → " + level + "%";
        insert(db, type, code, startDate, endDate, chargeTime(startDate, endDate), note);
    }

    /**
     * A health caution, with its message.
     */
    public static void insertCaution(SQLiteDatabase db, Context context, String text, String type, String code) {
        String now = DateUtil.formatNow(DATE_PATTERN);
        insert(db, type, code, now, now, "", text);
    }

    private static void insert(SQLiteDatabase db, String type, String code, String startDate, String endDate,
                               String chargeTime, String note) {
        db.execSQL("INSERT INTO charge_log (_type, _code, _start_date, _end_date, _charge_time, _etc, "
                        + "_note_column1, _note_column2) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{type, code, startDate, endDate, chargeTime, note, note, code});
    }

    /**
     * Hours and minutes between the two dates; "" when the start is unknown.
     */
    private static String chargeTime(String startDate, String endDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            long minutes = (format.parse(endDate).getTime() - format.parse(startDate).getTime()) / 60000;
            return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The rows of a tab, newest first, each with the counts of every code.
     */
    public static Cursor query(SQLiteDatabase db, String tab) {
        String count = "(SELECT COUNT(*) FROM charge_log WHERE _code = ?) AS ";
        return db.rawQuery("SELECT *, " + count + "full_cnt, " + count + "normal_cnt, " + count + "overcharge_cnt, "
                        + count + "overheat_cnt, " + count + "over_voltage_cnt, " + count + "cold_cnt "
                        + "FROM charge_log WHERE _type = ? ORDER BY _id DESC",
                new String[]{"FU", "NO", "OC", "OH", "OV", "CO", "tab2".equals(tab) ? "CAUTION" : "CHARGE"});
    }
}
