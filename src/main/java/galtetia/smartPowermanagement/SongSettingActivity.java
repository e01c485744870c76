/*
 * Shows a song list with a small player, a ringtone picker, help and reset dialogs for the stored
 * song, and a banner ad. SongLoadTask fills the list at start and SongListTask refills it from a
 * search. Row taps, the next and previous buttons, and the completion listener (through playNext)
 * all play a song through playSong, which reuses or rebuilds the one MediaPlayer. The fields
 * selectedIndex, currentPosition, playing and loopMode are state shared by these handlers.
 * progressUpdater reposts itself every 800 ms to move the seek bar while a player exists. Choices
 * are saved in the "rendaVel" preferences, which the help and reset dialogs read and clear.
 */
package galtetia.smartPowermanagement;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import common.MediaUriUtil;

import task.SongLoadTask;
import app.rendavel.SongListTask;

import music.SongInfo;

/**
 * @description 노래 설정하는 화면
 */
public class SongSettingActivity extends ListActivity {
    /**
     * The single player used by all playback methods. releasePlayer sets it to null, which ends
     * the progressUpdater loop and makes playSong build a new one.
     */
    MediaPlayer mediaPlayer;
    MediaPlayer.OnCompletionListener completionListener;
    /**
     * -1 means no row has been chosen yet. btnPlayClicked does nothing until this is 0 or more,
     * and playNext turns -1 into 0.
     */
    int selectedIndex = -1;  //노래 인덱스 넘버
    /**
     * Passed to both SongLoadTask and SongListTask together with the list view.
     */
    private ArrayList songs = new ArrayList();
    TextView timeText, singerText, titleText;
    /**
     * Read by updatePlayButton to choose the button image. playSong, btnPlayClicked and the seek
     * bar release set it.
     */
    private Boolean playing = false;
    SeekBar positionSeekBar, volumeSeekBar;
    private boolean shuffle = false; //랜덤 플레이 여부
    /**
     * Only the value "SETTING" makes onBackPressed and onCloseBtnClicked return RESULT_OK.
     */
    private String parentView = "MAIN"; //받은 화면(DetailSetting or Mainview)
    /**
     * 1 while the loop toggle is checked. The completion listener then restarts the same song
     * instead of calling playNext.
     */
    private int loopMode; //반복모드
    private ListView listView;
    Button playButton, prevButton;
    private AdView adView;
    private FrameLayout adContainer;
    ToggleButton loopToggle;
    /**
     * Milliseconds. It is saved on pause and by the seek bar, then used as the seek target on
     * resume or after a drag.
     */
    int currentPosition = 0; //현재 진행 위치
    /**
     * Song length as "mm:ss". It is computed once per song in playSong and appended by
     * progressUpdater.
     */
    String totalTime = ""; //최종 진행 시간
    /**
     * Created with the activity on the UI thread, so progressUpdater runs there and may change
     * views.
     */
    Handler handler = new Handler();

    /**
     * Integer division splits milliseconds into whole minutes and leftover seconds, and each part
     * is zero-padded to two digits. For example, 125000 gives 2 and 5, so "02:05". Minutes above
     * 99 take more digits: 6000000 gives "100:00".
     */
    private String formatTime(int millis) {
        int mins = (int) Math.floor(millis / 60000);
        int secs = (int) Math.floor((millis - (mins * 60000)) / 1000);
        String minStr = mins < 10 ? "0" + mins : mins + "";
        String secStr = secs < 10 ? "0" + secs : secs + "";
        return minStr + ":" + secStr;
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop once the player has been released.
            if(mediaPlayer == null) return;
            // While the player is paused the position is left alone, but polling goes on so
            // updates resume with playback.
            if (mediaPlayer.isPlaying()) {
                currentPosition = mediaPlayer.getCurrentPosition();
                positionSeekBar.setProgress(currentPosition);
                timeText.setText(formatTime(currentPosition) + " / " + totalTime);
            }
            handler.postDelayed(this, 800);
        }
    };

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The stored row lets playNext and playPrevious continue from it. The fade from 30% to
        // full opacity over 4 s marks the tapped row.
        selectedIndex = position;
        Animation fadeIn = new AlphaAnimation(0.3f, 1f);
        fadeIn.setDuration(4000);
        view.startAnimation(fadeIn);
        playSong(position);
    }

    //setup banner ad
    private AdSize computeAdSize(FrameLayout adContainer) {
        // The container is 0 wide before layout, so the screen width is used then. Pixels divided
        // by density give dp: 1080 px at density 2.75 is 392 dp for the adaptive banner.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        // Removing the callbacks stops a pending progressUpdater run from firing after
        // destruction.
        if (adView != null) adView.destroy();
        releasePlayer();
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    public void onsssClick(View v) {
        // Cancels pending progress runs and frees the player. A later row tap builds a new player
        // in playSong.
        handler.removeCallbacks(progressUpdater);
        releasePlayer();
    }

    private void releasePlayer() {
        // The field is reset to null, so a second call, such as onBackPressed followed by
        // onDestroy, skips the release.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initAds() {
        // The listener ignores the completion, so banner loading does not wait for initialization.
        MobileAds.initialize(this, new AdInitListener(this));
    }

    private void loadBannerAd() {
        // Any earlier banner is removed from the container before the new one is added. The size
        // is computed after adding, from the container's width.
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = computeAdSize(adContainer);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    //다음 곡 플레이
    private void playNext() {
        // Without shuffle the index steps forward and stays at the last row. With 5 rows, 1
        // becomes 2 and 4 stays 4, so the last song plays again; -1 becomes 0. With shuffle any
        // row from 0 to max-1 may be chosen, including the current one.
        if (listView != null) {
            int max = listView.getCount();
            if (shuffle == false) selectedIndex = (selectedIndex < max - 1) ? selectedIndex + 1 : max - 1;
            else {
                Random rand = new Random();
                selectedIndex = rand.nextInt(max);
            }
            // Nothing is played or scrolled when the list is empty.
            if (max > 0) {
                playSong(selectedIndex);
                listView.smoothScrollToPosition(selectedIndex);
            }
        }
    }

    //search
    private void search(String type) {
        if (type.isEmpty()) type = "";
        // SongListTask gets the typed text as its only argument, with the same list view and list
        // used at load time.
        new SongListTask(SongSettingActivity.this, listView, songs).execute(new String[]{type});
    }

    private void updatePlayButton(boolean isPlaying) {
        // The image follows the playing field, so callers set that field before calling.
        if (playing) {
            playButton.setBackgroundResource(R.drawable.pause_btn_selector2);
        } else {
            playButton.setBackgroundResource(R.drawable.play_btn_selector2);
        }
    }

    //pick ringtone
    private void pickRingtone() {
        // The stored ringtone URI is passed as the preselected entry, and request code 777 is the
        // one onActivityResult checks. Silent is hidden, default is offered, and only ringtones
        // are listed.
        SharedPreferences prefs = getSharedPreferences("rendaVel", MODE_PRIVATE);
        try {
            Uri uri = Uri.parse(prefs.getString("ringToneUri", ""));
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.cont_22));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false); //무음 여부
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true); //기본음 여부
            //사용자에게 보여줄 음악인 Type지정
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
            startActivityForResult(intent, 777);
        } catch (Exception e) {
            // Any exception while building or starting the picker shows a timed guide dialog
            // instead.
            showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.cont_24));
        }
    }

    //play old song
    public void playPrevious() {
        if (listView != null) {
            // At row 0, or with nothing chosen, nothing happens. Otherwise the index steps back
            // one: with 10 rows, 3 becomes 2.
            if (selectedIndex > 0) {
                int max = listView.getCount();
                if (selectedIndex > max) selectedIndex = -1;
                selectedIndex = (selectedIndex > 0 && selectedIndex < max) ? selectedIndex - 1 : selectedIndex;
                if (max > 0) {
                    playSong(selectedIndex);
                    listView.smoothScrollToPosition(selectedIndex);
                }
            }
        }
    }

    //setup Ads
    public void setupAds() {
        // SDK initialization runs on a separate thread. The banner load is posted to the container
        // so it runs after layout, when computeAdSize can read a real width.
        new Thread(() -> initAds()).start();
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    public void showConfirmDialog(String message){
        try {
            // Skipped while the activity is finishing. Any exception while building or showing the
            // dialog is swallowed.
            if (!SongSettingActivity.this.isFinishing()) {
                final Dialog dialog = new Dialog(SongSettingActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_view_confirm);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                        (Color.TRANSPARENT));
                TextView contentText =  dialog.findViewById(R.id.txtContent);
                contentText.setText(message);
                ((Button)dialog.findViewById(R.id.buttonConfirm)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses only if the dialog is still showing and the activity is not
                        // finishing.
                        if ((v.getId() == R.id.buttonConfirm) && !isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                });
                dialog.show();
            }
        } catch (Exception e) { //nothing
        }
    }

    public void showResetDialog(String message){
        try {
            if (!SongSettingActivity.this.isFinishing()) {
                final Dialog dialog = new Dialog(SongSettingActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_smart_question_dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                        (Color.TRANSPARENT));
                TextView contentText =  dialog.findViewById(R.id.txtContent);
                contentText.setText(message);
                ((Button)dialog.findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((v.getId() == R.id.buttonCancel) && !isFinishing() && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

                ((Button)dialog.findViewById(R.id.buttonConfirm)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.buttonConfirm) {
                            if ((!isFinishing()) && dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            //저장된 노래 설정을 초기화합니다.
                            SharedPreferences.Editor editor = getSharedPreferences("rendaVel", MODE_PRIVATE).edit();
                            // Clears the stored song keys and turns off the ringtone flag, so
                            // btnHelpClicked no longer reports a picked ringtone. apply writes in
                            // the background.
                            editor.putBoolean("isRingTone", false);
                            editor.putString("asp", "");
                            editor.putString("asn", "");
                            editor.putString("aiu", "");
                            editor.apply();
                            showGuideDialog(getResources().getString(R.string.info_info_text), getResources().getString(R.string.content_txt_48));
                        }
                    }

                });
                dialog.show();
            }
        } catch (Exception e) { //nothing
        }
    }

    //noti dialog
    public void showGuideDialog(String title, String message) {
        try {
            if (!SongSettingActivity.this.isFinishing()) {
                final Dialog dialog = new Dialog(SongSettingActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_smart_guide);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                        (Color.TRANSPARENT));
                TextView contentText =  dialog.findViewById(R.id.txtContent);
                TextView titleText =  dialog.findViewById(R.id.txtTitle);
                titleText.setText(title);
                contentText.setText(message);
                dialog.show();

                // A Timer thread closes the dialog after 3000 ms if it is still showing and the
                // activity is not finishing.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if ((!isFinishing()) && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, 3000);
            }
        } catch (Exception e) { //nothing
        }
    }

    //노래 정보 가져오기, 재생
    public void playSong(int i) {
        // reset() returns the player to its idle state so a new data source can be set whatever
        // the previous state was. A failure is logged and the button shows play again.
        try {
            // getItem throws for an index outside the adapter, and the outer catch turns that into
            // the stopped state.
            SongInfo sd = (SongInfo) listView.getAdapter().getItem(i);
            // A released player is rebuilt here and given the completion listener stored in
            // onCreate.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(completionListener);
            }
            mediaPlayer.reset();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mediaPlayer.setDataSource(this, Uri.parse("content://media"+ sd.getPathUri().getPath()));
                } else {
                    mediaPlayer.setDataSource(sd.getDataPath());
                }
            } catch (Exception e) {
                mediaPlayer.setDataSource(this, Uri.parse("content://media"+ sd.getPathUri().getPath()));}
                // prepare blocks until the source is ready. An error here also goes to the outer
                // catch.
                mediaPlayer.prepare();
            mediaPlayer.start();
            playing = true;
            playButton.setBackgroundResource(R.drawable.pause_btn_selector2);

            String txt = sd.getTitle();
            // Texts longer than 16 characters are cut to 15 plus "...". A 20-character title shows
            // as 18 characters, while one of exactly 16 stays whole.
            if (txt.length() > 16)
                txt = txt.substring(0, 15) + "...";
            titleText.setText(txt); //tv에 현재 재생곡 출력

            txt = sd.getArtist();
            if (txt.length() > 16)
                txt = txt.substring(0, 15) + "...";
            singerText.setText(txt);

            // The duration in ms is both the seek bar maximum and the shown total, so progress and
            // position share one unit.
            totalTime = formatTime(mediaPlayer.getDuration());
            positionSeekBar.setMax(mediaPlayer.getDuration());
            // Starts the 800 ms update loop for this song.
            handler.postDelayed(progressUpdater, 800);
        } catch (Exception e) {
            e.printStackTrace();
            playing = false;
            updatePlayButton(playing);
        }
    }

    public void NextClicked(View view) {
        playNext();
    }

    public void btnHelpClicked(View view) {
        if (!SongSettingActivity.this.isFinishing()) {
            try {
                String message;
                SharedPreferences sp = getSharedPreferences("rendaVel", Activity.MODE_PRIVATE);
                // With no ringtone picked, the stored song is described. Otherwise the picked
                // ringtone's title is shown under the same heading text. Any failure falls back to
                // the song description.
                if (!sp.getBoolean("isRingTone", false)) message=buildHelpText();
                else {
                    String ringTonePath = sp.getString("ringToneUri", "");
                    Uri uri = Uri.parse(ringTonePath);
                    Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                    message= getResources().getString(R.string.content_txt_49) + "\n" + ringtone.getTitle(this);
                }
                showConfirmDialog(message);
            } catch (Exception e) {
                showConfirmDialog(buildHelpText());
            }
        }
    }

    //build help text
    private String buildHelpText() {
        // Starts from the default two-line text. The second line is swapped for the stored song
        // name "asn" only when MediaUriUtil.exists finds the content URI built from "asp". Errors
        // keep the default.
        String helpText = getResources().getString(R.string.content_txt_49) + "\n" + getResources().getString(R.string.content_txt_50);
        SharedPreferences sharedPreferences = getSharedPreferences("rendaVel", Activity.MODE_PRIVATE);
        String uriPath = "";
        String pathName = "";
        try {
            pathName = sharedPreferences.getString("asn", "");
            uriPath = "content://media" + sharedPreferences.getString("asp", "");
            Uri uri = Uri.parse(uriPath);
            Context context = getApplicationContext();
            if (MediaUriUtil.exists(context, uri)) {
                helpText = getResources().getString(R.string.content_txt_49) + "\n" + pathName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return helpText;
    }

    public void btnInitClicked(View view) {
            showResetDialog(getResources().getString(R.string.content_txt_47));
    }

    public void btnPlayClicked(View view) {
        try {
            // Ignored until a player exists and a row has been chosen. Pausing saves the position,
            // and resuming starts playback and then seeks back to it.
            if (mediaPlayer != null && selectedIndex >= 0) {
                if (playing) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    playing = false;
                } else {
                    mediaPlayer.start();
                    mediaPlayer.seekTo(currentPosition);
                    playing = true;
                }
                updatePlayButton(playing);
            }
        }
        catch(NullPointerException npe) {
            currentPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playing = false;
            updatePlayButton(playing);
        } catch (Exception e) { //nothing
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with RESULT_OK and code 777 are handled. A null picked URI leaves
        // the stored choice as it was.
        if ((resultCode == RESULT_OK) && (requestCode == 777)) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                String path = uri.toString();
                SharedPreferences.Editor editor = getSharedPreferences("rendaVel", MODE_PRIVATE).edit();
                // isRingTone makes btnHelpClicked report this ringtone. commit writes before
                // returning.
                editor.putString("ringToneUri", path);
                editor.putBoolean("isRingTone", true);
                //데이터를 커밋합니다.
                editor.commit();
                final Dialog dialog = new Dialog(SongSettingActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_smart_guide);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                        (Color.TRANSPARENT));
                TextView contentText =  dialog.findViewById(R.id.txtContent);
                TextView titleText =  dialog.findViewById(R.id.txtTitle);
                titleText.setText(R.string.info_info_text);
                contentText.setText(R.string.info_song_complete_text);
                dialog.show();

                // The Timer closes this dialog after 2000 ms, sooner than the 3000 ms of
                // showGuideDialog.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if ((!isFinishing()) && dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        releasePlayer();
        // Comparing from the constant also handles a null parentView; any caller other than
        // "SETTING" gets the default result.
        if ("SETTING".equals(parentView)) {
            setResult(RESULT_OK);
        }
        finish();
    }

    public void onBtn2Clicked(View view) {
        // Ends the screen directly; the player is released later in onDestroy.
        finish();
    }

    public void onBtnRingTone(View view) {
        pickRingtone();
    }

    public void onBtnSearch(View view) {
        // The close button both closes the dialog and runs search with the typed text, so an empty
        // field also starts a search.
        final Dialog dialog = new Dialog(SongSettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_search);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (Color.TRANSPARENT));
        ((Button) dialog.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnClose) {
                    EditText et = (EditText) dialog.findViewById(R.id.searchText);
                    if ((!isFinishing()) && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    search(et.getText().toString());
                }
            }
        });
        dialog.show();
    }

    public void onCloseBtnClicked(View view) {
        releasePlayer();
        if ("SETTING".equals(parentView)) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_song_view);
        Intent i = getIntent();
        // A missing extra sets parentView to null, so the close paths then finish without
        // RESULT_OK.
        if (i != null) parentView = i.getStringExtra("parentview");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume bar spans 0 to the music stream maximum and starts at the current level. Each
        // move sets the stream volume with flags 0, so no system volume panel is shown.
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        playButton = (Button) findViewById(R.id.button3);
        prevButton = (Button) findViewById(R.id.prevSong);
        listView = getListView();
        positionSeekBar = (SeekBar) findViewById(R.id.seekBar);
        positionSeekBar.setThumb(null);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekVolumn);
        timeText = findViewById(R.id.totTime);
        timeText.getBackground().setAlpha(0);
        titleText = findViewById(R.id.playGok);
        singerText = findViewById(R.id.playSinger);
        try {
            positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Records progress from user drags and from progressUpdater alike, so
                    // currentPosition follows the bar.
                    currentPosition = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (mediaPlayer != null) mediaPlayer.pause();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release, a paused player jumps to the last recorded progress, restarts,
                    // and is marked as playing.
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(currentPosition);
                        mediaPlayer.start();
                        playing = true;
                        updatePlayButton(playing);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        volumeSeekBar.setMax(max);
        volumeSeekBar.setProgress(current);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        loopToggle = findViewById(R.id.toggleButton);
        loopToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 1 repeats the current song; 0 moves on through playNext when a song ends.
                loopMode = isChecked ? 1 : 0;
            }
        });
        if (listView != null) listView.smoothScrollToPosition(0);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });
        setupAds();
        // The completion listener is kept so that a player created later in playSong, after a
        // release, gets it too.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // In loop mode the finished song restarts from the beginning; otherwise the next
                // row plays.
                if (loopMode == 1) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } else {
                    playNext();
                }
            }
        });
         // SongLoadTask gets the list view and song list to fill, and is started after all
         // listeners are set.
         new SongLoadTask(SongSettingActivity.this, listView, songs).execute();
    }

    @Override
    public void onPause() {
        // The banner follows the activity lifecycle: it is paused before the superclass call here
        // and resumed after it in onResume.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
