/*
 * Drives SongSettingActivity under Robolectric against an in-test media provider that holds two
 * songs. The tests cover the listing, playback, search, choosing the alarm song, the system
 * ringtone picker and closing. Setup runs AsyncTask work inline and gives every media source a
 * 200000 ms duration. It also records each MediaPlayer as it is created, so a test takes the last
 * one as the player the activity just made. Tests read the "rendaVel" preferences to see what the
 * activity saved.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import music.SongInfo;

@RunWith(RobolectricTestRunner.class)
public class SongSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened under the same name and mode the assertions expect the activity's saved choices to
     * appear in.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("rendaVel", Context.MODE_PRIVATE);
    /**
     * Filled by the create listener in creation order, so the last element is always the newest
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private SongSettingActivity activity;
    private ListView list;

    @Before
    public void openWithSongs() {
        // Runs AsyncTask work on the calling thread, so the song list is loaded before setup()
        // returns and getListView is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every source reports 200000 ms, which is why the playback test idles 201 seconds to
        // reach the end of a track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Robolectric.setupContentProvider(Media.class, "media");

        activity = Robolectric.buildActivity(SongSettingActivity.class,
                new Intent(app, SongSettingActivity.class).putExtra("parentview", "SETTING")).setup().get();
        // Drains work the activity posted while starting, so the list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.getListView();
    }

    /** Closes the notices whose timers would otherwise close them during a later test. */
    @After
    public void closeNotices() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store, holding two songs. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor songs = new MatrixCursor(new String[]{"_id", "_data", "title", "artist", "album_id"});
            // A path ending "/6" yields only song 6, one ending "/5" only song 5, and any other
            // path both rows in the order 5 then 6; for example, .../media/5 returns just the
            // long-titled row.
            if (!uri.getPath().endsWith("/6")) {
                songs.addRow(new Object[]{5, "/music/a.mp3", "A Song With A Very Long Title", "Alice", 1});
            }
            if (!uri.getPath().endsWith("/5")) {
                songs.addRow(new Object[]{6, "/music/b.mp3", "Blue", "Bob", 2});
            }
            return songs;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Builds a fresh row view for the position and returns its TextView with the given id; list
     * must already be set by setup.
     */
    private TextView row(int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void opensWithTheDeviceSongsTitleAboveArtist() {
        // Row 1 is "Blue" because the provider returns song 5 first and song 6 second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Blue", row(1, R.id.row_title).getText().toString());
        assertEquals("Bob", row(1, R.id.row_artist).getText().toString());
    }

    @Test
    public void tappingARowPlaysThatSongAndShowsItsShortenedTitle() {
        // Row 0 is song 5, so the player's source must be media URI 5.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(activity, Uri.parse("content://media/external/audio/media/5")),
                shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The 29-character title is cut to its first 15 characters, "A Song With A V", followed by
        // "...".
        assertEquals("A Song With A V...", ((TextView) activity.findViewById(R.id.playGok)).getText().toString());

        // After btnPlayClicked the same player must no longer be playing.
        activity.btnPlayClicked(null);
        assertFalse(player.isPlaying());

        activity.onsssClick(null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // After onsssClick and another tap on row 0, the clock runs 201 seconds past the
        // 200-second track, and playGok must then name "Blue", the following row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
        assertEquals("Blue", ((TextView) activity.findViewById(R.id.playGok)).getText().toString());
    }

    @Test
    public void searchKeepsMatchingSongsAndSaysWhenNothingMatches() {
        // "bob" in lower case must still keep the row whose artist is "Bob".
        search("bob");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Blue", row(0, R.id.row_title).getText().toString());

        search("zzz");
        // A search with no match shows a notice whose text is content_txt_99.
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.txtContent);
        assertEquals(app.getString(R.string.content_txt_99), notice.getText().toString());
    }

    /**
     * Opens the search dialog, types the text and presses btnClose, idling after each step so the
     * dialog and the filtered list are in place.
     */
    private void search(String text) {
        activity.onBtnSearch(null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchText)).setText(text);
        dialog.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songChosenInItsDialogBecomesTheAlarmSoundThatResetClears() {
        ((SongInfo) list.getAdapter().getItem(0)).setArtist(null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.musicOptionBtn).performClick();
        assertEquals("A Song With A Very Long Ti...",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.subjectTextView)).getText().toString());

        list.getAdapter().getView(1, null, list).findViewById(R.id.musicOptionBtn).performClick();
        // Pressing btnLayout in song 6's dialog stores it as the alarm song.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLayout).performClick();

        // The stored values are the media URI path of song 6, "artist - title", the album-art path
        // built from album_id 2, and isRingTone false.
        assertEquals("/external/audio/media/6", prefs.getString("asp", ""));
        assertEquals("Bob - Blue", prefs.getString("asn", ""));
        assertEquals("/external/audio/albumart/2", prefs.getString("aiu", ""));
        assertFalse(prefs.getBoolean("isRingTone", true));

        // Resetting and then confirming must leave asp as the empty string.
        activity.btnInitClicked(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonConfirm).performClick();
        assertEquals("", prefs.getString("asp", "x"));
    }

    @Test
    public void chosenSongIsWhatTheFullChargeAlertPlays() {
        list.getAdapter().getView(1, null, list).findViewById(R.id.musicOptionBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLayout).performClick();

        // Starts the service, then broadcasts a battery at level 100, charging on AC power.
        Robolectric.buildService(SmartBatteryManageService.class).create().startCommand(0, 1);
        app.sendBroadcast(SmartBatteryManageServiceTest.battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();

        MediaPlayer player = players.get(players.size() - 1);
        // The newest player must be playing song 6, the one chosen above.
        assertEquals(DataSource.toDataSource(app, Uri.parse("content://media/external/audio/media/6")), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void ringtonePickedInTheSystemPickerIsSaved() {
        activity.onBtnRingTone(null);
        // onBtnRingTone must launch the system ringtone picker for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

        Uri tone = Uri.parse("content://media/internal/audio/media/9");
        // Returning RESULT_OK with a picked URI must save that URI and set isRingTone to true.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs.getString("ringToneUri", ""));
        assertTrue(prefs.getBoolean("isRingTone", false));
    }

    @Test
    public void closeReturnsToSettings() {
        // Closing must finish the activity with RESULT_OK.
        activity.onCloseBtnClicked(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
