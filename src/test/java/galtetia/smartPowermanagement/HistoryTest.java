/*
 * Drives the charge history screens under Robolectric against a log that is seeded before each
 * test. The setup stores a start time and a start rate in the shared preferences. It then writes
 * three rows through BatteryLogTask, two charge rows and one caution row, waiting on each so the
 * rows exist before any screen opens. The first test goes from the main screen to the tabbed
 * history list and on to the detail screen. The second test opens the detail screen directly and
 * checks its header row and its per-kind counters.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.rendavel.BatteryLogTask;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logChargesAndACaution() throws Exception {
        // The charge rows are expected to start from these committed values: a start rate of 30
        // and a logged level of 70 read back below as "30% → 70%".
        app.getSharedPreferences("rendaVel", Context.MODE_PRIVATE).edit()
                .putString("logStartDt", "2026-01-01 10:00:00").putString("logStartRate", "30").commit();
        // get() blocks until each task finishes, so the three rows are written in this order
        // before any test body runs.
        new BatteryLogTask(app, "NONPLUG").execute(new String[]{"100", "CHARGE", "FU"}).get();
        new BatteryLogTask(app, "NONPLUG").execute(new String[]{"70", "CHARGE", "NO"}).get();
        new BatteryLogTask(app, "CAUTION").execute(new String[]{app.getString(R.string.content_txt_66), "CAUTION", "CO"}).get();
    }

    /**
     * Asks the list adapter to build the row view at the given position and returns the text of
     * one TextView in it; passing null as the recycled view forces a fresh view.
     */
    private static String cell(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsChargeAndCautionTabsAndOpensTheDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onHistoryClicked(null);
        NewHistoryChargeActivity history = Robolectric.buildActivity(NewHistoryChargeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ListView charges = history.findViewById(R.id.cLoglist);
        assertEquals(2, charges.getAdapter().getCount());
        // Position 0 holds the row written second (level 70), so the list is expected to show the
        // newest charge first.
        assertEquals("30% → 70%", cell(charges, 0, R.id.logTextView3));

        ((TabHost) history.findViewById(R.id.tabHost)).setCurrentTab(1);
        // The caution list sits on the second tab, so the tab is switched before it is read.
        ListView cautions = history.findViewById(R.id.cLoglist2);
        assertEquals(app.getString(R.string.content_txt_66), cell(cautions, 0, R.id.logTextView3));

        history.onLandscapeClicked(null);
        // The landscape button is expected to open the detail screen.
        assertEquals(ChargeHistoryLogActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsShowTheRowsUnderAHeaderAndTheCountsPerKind() {
        Activity details = Robolectric.buildActivity(ChargeHistoryLogActivity.class).setup().get();

        ListView charges = details.findViewById(R.id.cLoglist);
        // Three entries for two charge rows: position 0 is a header, and the rows follow it, with
        // the first carrying the seeded start time.
        assertEquals(3, charges.getAdapter().getCount());
        assertEquals(app.getString(R.string.content_txt_76), cell(charges, 0, R.id.textViewHeader2));
        assertEquals("2026-01-01 10:00:00", cell(charges, 1, R.id.logTextView2));
        // Three of the per-kind counters show 1 and the fourth shows 0, matching three seeded rows
        // that each end in a different kind field.
        assertEquals("1", ((TextView) details.findViewById(R.id.textView43)).getText().toString());
        assertEquals("1", ((TextView) details.findViewById(R.id.textView44)).getText().toString());
        assertEquals("1", ((TextView) details.findViewById(R.id.textView49)).getText().toString());
        assertEquals("0", ((TextView) details.findViewById(R.id.textView46)).getText().toString());
    }
}
