/*
 * Stores one setting in the "rendaVel" SharedPreferences file on a background thread. The key
 * given at construction picks the preference and its type, and the first execute argument is the
 * value. Boolean and int flags become true or 1 only when the value is exactly "1", so "0", "true"
 * or any other text stores false or 0, and a null argument array also stores false or 0. String
 * settings store the value as given. The result is "" on success or for an unknown key, and
 * "Unknown" if anything throws.
 */
package app.rendavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class SettingSaveTask extends AsyncTask {
    private Context context;

    String key;
    public SettingSaveTask(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    // Most settings are applied asynchronously; nIsTa, nIsTh and poff are committed
    protected String saveSetting(String... strings) {
        try {
            SharedPreferences.Editor edit = this.context.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).edit();
            // Cases that end in break fall through to the single commit after the switch; every
            // other case returns straight after its own apply().
            switch (key) {
                case "nIsTa":
                    // For example, "1" stores true, while "01" or " 1" stores false, because
                    // equals compares the exact text.
                    edit.putBoolean("nIsTa", strings != null && strings[0].equals("1"));
                    break;
                case "nIsTh":
                    edit.putBoolean("nIsTh", strings != null && strings[0].equals("1"));
                    break;
                case "sBSAIR":
                    edit.putBoolean("sBSAIR", strings != null && strings[0].equals("1") ? true : false);
                    edit.apply();
                    return "";
                case "fullStartDt":
                    // String settings read strings[0] with no null check, so a null or empty
                    // argument list throws here and the method returns "Unknown" without saving
                    // anything.
                    edit.putString("fullStartDt", strings[0]);
                    edit.apply();
                    return "";
                case "logStartRate":
                    edit.putString("logStartRate", strings[0]);
                    edit.apply();
                    return "";
                case "action":
                    edit.putString("action", strings[0]);
                    edit.apply();
                    return "";
                case "logStartDt":
                    edit.putString("logStartDt", strings[0]);
                    edit.apply();
                    return "";
                case "bFastChargingMode":
                    edit.putBoolean("bFastChargingMode", strings != null && strings[0].equals("1") ? true : false);
                    edit.apply();
                    return "";
                case "nIsAlarm":
                    edit.putBoolean("nIsAlarm", strings != null && strings[0].equals("1"));
                    edit.apply();
                    return "";
                case "nHeadSetPlug":
                    edit.putBoolean("nHeadSetPlug", strings != null && strings[0].equals("1") ? true : false);
                    edit.apply();
                    return "";
                case "nTtsModeInt8":
                    // Int flags store 1 for "1" and 0 for anything else, so a value of "2" stores
                    // 0.
                    edit.putInt("nTtsModeInt8", strings != null && strings[0].equals("1") ? 1 : 0);
                    edit.apply();
                    return "";
                case "nTtsModeInt7":
                    edit.putInt("nTtsModeInt7", strings != null && strings[0].equals("1") ? 1 : 0);
                    edit.apply();
                    return "";
                case "nTtsModeInt4":
                    edit.putInt("nTtsModeInt4", strings != null && strings[0].equals("1") ? 1 : 0);
                    edit.apply();
                    return "";
                case "nTtsModeInt3":
                    edit.putInt("nTtsModeInt3", strings != null && strings[0].equals("1") ? 1 : 0);
                    edit.apply();
                    return "";
                case "nTtsModeInt2":
                    edit.putInt("nTtsModeInt2", strings != null && strings[0].equals("1") ? 1 : 0);
                    edit.apply();
                    return "";
                case "nTtsModeInt1":
                    edit.putInt("nTtsModeInt1", strings != null && strings[0].equals("1") ? 1 : 0);
                    edit.apply();
                    return "";
                case "nTtsModeInt5":
                    edit.putInt("nTtsModeInt5", strings != null && strings[0].equals("1") ? 1 : 0);
                    edit.apply();
                    return "";
                case "nTtsModeInt6":
                    edit.putInt("nTtsModeInt6", strings != null && strings[0].equals("1") ? 1 : 0);
                    edit.apply();
                    return "";
                case "nct":
                    edit.putInt("nct", strings != null && strings[0].equals("1") ? 1 : 0);
                    edit.apply();
                    return "";
                case "poff":
                    edit.putBoolean("poff", strings != null && strings[0].equals("1") ? true : false);
                    break;
                // An unknown key saves nothing: the editor is dropped without apply or commit, and
                // the caller still gets "".
                default:
                    return "";
            }
            // commit() writes synchronously and returns a success flag; that flag is not read
            // here, so the method returns "" whatever it reports.
            edit.commit();
        } catch(Exception e) {
            return "Unknown";
        }
        return "";

    }

    /**
     * Only forwards to the base onPostExecute, so the result string is not acted on.
     */
    protected void handleResult(final String str) {
        super.onPostExecute(str);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return saveSetting((String[]) params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(final Object obj) {
        handleResult((String) obj);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
