/*
 * Writes one charge-log entry to a private SQLite database on a background thread. The action
 * given at construction picks which ChargeLogDb insert runs, and the execute arguments are passed
 * on to it. The result is "" on success and "Unknown" if any step throws. The database handle is
 * kept in a field, so onCancelled and the post-execute path can also close it.
 */
package app.rendavel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import common.ChargeLogDb;

public class BatteryLogTask extends AsyncTask {
    private Context context;
    SQLiteDatabase database;
    String action;
    
    public BatteryLogTask(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    protected String logCharge(String... strings) {
        try {
            String filePath = this.context.getFilesDir().getPath();
            // The database file lives in the app files directory.
            database = this.context.openOrCreateDatabase(filePath + "/" + "batteryChargeLog.db", Context.MODE_PRIVATE, null);
            // If openOrCreateDatabase returns null, it is retried with the bare file name, which
            // Context places in its own database directory.
            if (database == null) {
                database = this.context.openOrCreateDatabase("batteryChargeLog.db", Context.MODE_PRIVATE, null);
            }

            // The table is set up before every insert, so a freshly created database file can take
            // the row.
            ChargeLogDb.createTable(database);
            // The two handled actions need at least three arguments; fewer throw and the method
            // returns "Unknown". Any other action writes nothing and still returns "".
            switch (action) {
                case "NONPLUG":
                    ChargeLogDb.insertNonPlug(database, context, strings[0], strings[1], strings[2]);
                    break;
                case "CAUTION":
                    ChargeLogDb.insertCaution(database, context, strings[0], strings[1], strings[2]);
                    break;
            }
            return "";
        } catch(Exception e) {
            return "Unknown";
        } finally {
            // This close runs on both the success and failure paths, before the result reaches
            // onPostExecute.
            if (database != null) {
                database.close();
            }
        }
    }

    protected void handleResult(String str) {
        super.onPostExecute(str);
        try {
            if (database != null) {
                database.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return logCharge((String[]) objArr);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (database != null) {
            database.close();
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        handleResult((String) obj);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
