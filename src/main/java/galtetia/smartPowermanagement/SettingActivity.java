/*
 * A settings screen for battery alerts that shows values stored in the "rendaVel" preferences and
 * hands changes to SmartBatteryManageService and to several sub-screens. onCreate binds the views,
 * reads the current stream volumes, attaches the volume listener, calls loadSettings, and only
 * then attaches the other listeners. Sub-screens are opened with startActivityForResult, and
 * onActivityResult uses the request code to refresh the matching summary text. A single shared
 * MediaPlayer plays a preview while the volume bar is dragged; touches, closing and destruction
 * release it, and restoreVolume writes back the volume captured at startup. Notification and
 * status changes stop and restart the service so that it runs with the new preferences.
 */
package galtetia.smartPowermanagement;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import common.BaseActivity;
import common.MediaUriUtil;
import common.TextUtil;

/**
 * Settings screen. Every option is kept in the private SharedPreferences file "rendaVel" and is
 * written as soon as its control changes, so there is no separate save step.
 */
public class SettingActivity extends BaseActivity {
	
	Button startButton,endButton;
	TextView startTimeText,endTimeText,onOffText,chargeArmText,startLabel,endLabel,songText;
	TextView volumeText,titleText,alertModeText,batteryLevelText,batteryGuideText,trickleText;
	TextView lowTempText,highTempText,lowTempFText,highTempFText;
	CheckBox silentModeCheck,notificationCheck,pickupCheck,cableOffCheck,notiCheck,repeatCheck,batteryOptiCheck,tempCheck;
	SeekBar volumeSeek,trickleSeek,highTempSeek,lowTempSeek;
	RadioGroup cautionGroup,statusGroup,tempGroup;
	/**
	 * Assigned from motionImage's background each time playRingtone runs, so it stays null until
	 * the first preview.
	 */
	AnimationDrawable motionAnimation;
	/**
	 * At most one preview player exists at a time: playRingtone only builds one while this is
	 * null, and releaseMediaPlayer releases it and sets it back to null.
	 */
	protected MediaPlayer mediaPlayer = null;
	private RingtoneManager ringtoneManager;
	private Ringtone ringtone;
	/**
	 * Can be null if the audio service lookup fails; onCreate and restoreVolume check for that
	 * before using it.
	 */
	AudioManager audioManager = null;
	SharedPreferences prefs;
	ScrollView scrollView;
	ImageView motionImage;
	/**
	 * Stays null until loadBannerAd runs after layout, which is why onPause, onResume and
	 * onDestroy check it first.
	 */
	private AdView adView;
	private FrameLayout adContainer;
	/**
	 * Stream volumes read in onCreate before the volume bar changes anything; restoreVolume writes
	 * them back. For example, if music was at 7 on entry and the user drags the bar to 3, leaving
	 * the screen sets it back to 7.
	 */
	int musicVolume = 0, maxMusicVolume = 0;
	int ringVolume=0,maxRingVolume=0;
	
	// List 표시 드로어블 애니메이션 해제
	public void stopMotionAnimation(){
		
		// The animation only exists after a preview has started, but scroll touches call this
		// method at any time.
		if(motionAnimation != null)
			motionAnimation.stop();
		
		// The motion image is hidden even when no animation was created, so the indicator never
		// stays on screen.
		motionImage.setVisibility(View.GONE);

	}

	/**
	 * Called once at the end of onCreate. SDK initialization runs on a worker thread so it does
	 * not block the UI thread. The banner is posted to the container so that it loads after
	 * layout, when the container's width is known.
	 */
	public void setupAds(){

		// 📥  Mobile Ads SDK 초기화
		new Thread(
				() -> initAds()).start();

		// Gather the view.
		adContainer = findViewById(R.id.ad_view_container);
		// Load the banner once the container has been laid out.
		adContainer.post(new Runnable() {
			@Override
			public void run() {
				loadBannerAd();
			}
		});

	}

	// 📥  Mobile Ads SDK 초기화
	private void initAds(){
		// InitListener's completion callback is empty, so banner loading does not wait for
		// initialization; the two steps run independently.
		MobileAds.initialize(this, new InitListener(this));
	}
	
	private void loadBannerAd() {
		// Create the adView.
		adView = new AdView(getApplicationContext());
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		// Clearing the container first ensures that a repeated call leaves only one banner in it.
		adContainer.removeAllViews();
		adContainer.addView(adView);

		// The size is computed after the view is added, so it comes from the container as laid
		// out.
		AdSize adSize = getAdSize(adContainer);
		// Set the adaptive ad size to the ad view.
		adView.setAdSize(adSize);

		// Start loading the ad in the background.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Determine the adaptive ad size for the given ad container.
	 */
	private AdSize getAdSize(FrameLayout adContainer) {

		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// The width is in pixels and is 0 if the container has not been measured yet.
		float adWidthPixels = adContainer.getWidth();

		// If the ad hasn't been laid out, default to the full screen width.
		if (adWidthPixels == 0) {
			adWidthPixels = widthPixels;
		}

		// Converts pixels to density-independent units, which the adaptive size expects. For
		// example, 1080 px at density 2.75 gives 392.7, and the cast truncates it to 392.
		int adWidth = (int) (adWidthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(SettingActivity.this, adWidth);
	}

	/**
	 * Chooses which storage or audio permission to request from the API level, then opens the song
	 * picker once access exists. Below 23, runtime permissions are not requested. From 33 it uses
	 * READ_MEDIA_AUDIO, from 29 to 32 READ_EXTERNAL_STORAGE, and from 23 to 28 both read and write
	 * storage. Each request has its own code, which onRequestPermissionsResult matches.
	 */
	public void btnUpdateClicked(View view){


		if(Build.VERSION.SDK_INT < 23){
			openSongSettings();
		}else if(Build.VERSION.SDK_INT >= 33){


			try {

				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
				){

					// Request code 3096 is the only one whose denial leads to
					// checkStoragePermission rather than straight to a guide dialog.
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_MEDIA_AUDIO}, 3096);


				} else {
					// 음악접근 권한 있는 경우
					openSongSettings();
				}

			}catch (ActivityNotFoundException e){
				// If the check throws ActivityNotFoundException, the song screen is opened anyway.
				openSongSettings();
			}

		}else if(Build.VERSION.SDK_INT > 28 ){
			// api 29 이상부터는 READ_EXTERNAL_STORAGE 권한만 있다면 된다

			try {

				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				){

					// Answered under request code 2048.
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2048);


				} else {
					// 음악접근 권한 있는 경우
					openSongSettings();
				}

			}catch (ActivityNotFoundException e){
				openSongSettings();
			}

		}else{

			try {

				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED
						||
						ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
								PackageManager.PERMISSION_GRANTED
				) {

					// Both permissions go in one request. Case 1004 reads their results by index
					// in this same order.
					ActivityCompat.requestPermissions(this,
							new String[]{
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);

				} else {
					// 음악접근 권한 있는 경우
					openSongSettings();
				}

			}catch (ActivityNotFoundException e){
				openSongSettings();
			}

		}

	}

	/**
	 * Routes each permission answer by request code. A result array of length 0, which happens
	 * when the request is interrupted, is treated as a denial. Handled codes return without
	 * calling super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
											  int[] grantResults) {

		switch (requestCode) {

			// 음악 읽기 권한 부여
			// 권한을 부여했습니다.
			// 권한이 부여된 것을 확인한 후 읽기를 시도합니다.
			case 3096 :{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Access was granted, so the song picker opens at once.
					openSongSettings();

				} else {
					// 권한 거부됨
					checkStoragePermission();
				}
				return;

			}


			case 2048:{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					openSongSettings();

				} else {
					// The guide dialog dismisses itself after 7000 ms.
					showGuideDialog(getResources().getString(R.string.info_info_text),getResources().getString(R.string.info_auth_text),7000);
				}
				return;
			}

			case 1004 :{
				// 권한을 부여했습니다.
				// 권한이 부여된 것을 확인한 후 읽기를 시도합니다.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED &&
						grantResults[1] == PackageManager.PERMISSION_GRANTED) {

					openSongSettings();

				} else {
					// 권한 거부됨
					showGuideDialog(getResources().getString(R.string.info_info_text),getResources().getString(R.string.info_auth_text),7000);
				}
				return;
			}
			// Code -1 is swallowed without reaching super.
			case -1 :{
				return;
			}

		}


		// Only request codes not listed above are passed on to the base class.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}





	/**
	 * Reached after a READ_MEDIA_AUDIO denial, so on 33+ any denied state shows the question
	 * dialog, which links to the app's settings. On older levels the rationale flag splits the
	 * cases. If it is true, a timed guide dialog explains the permission; if it is false, the
	 * denied dialog offers the app details screen. If the permission turns out to be granted, the
	 * song picker opens.
	 */
	private void checkStoragePermission(){


		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){

			boolean bPermissionCheck = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO);

			// 권한을 체크
			int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);


			// The rationale flag is not used on this level; any denial goes to the same dialog.
			if (permissionResult == PackageManager.PERMISSION_DENIED) {
				showPermissionQuestionDialog();
			} else if(permissionResult == PackageManager.PERMISSION_GRANTED) {
				// 음악접근 권한 있는 경우
				openSongSettings();
			}


		}else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P ){


			// 권한의 필요한 이유를 설명해야 하는지 여부
			boolean bPermissionCheck = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

			// 권한을 체크
			int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);


			// The rationale flag is true when the user has denied the permission before but can
			// still be asked again.
			if (permissionResult == PackageManager.PERMISSION_DENIED && (bPermissionCheck)) {
				showGuideDialog(getResources().getString(R.string.info_info_text),getResources().getString(R.string.info_auth_text),7000);
			}
			else if(permissionResult == PackageManager.PERMISSION_DENIED && (!bPermissionCheck)) {
				// 권한이미 거절된 경우
				showPermissionDeniedDialog();
			} else if(permissionResult == PackageManager.PERMISSION_GRANTED) {
				// 음악접근 권한 있는 경우
				openSongSettings();
			}

		}else{



			// 권한의 필요한 이유를 설명해야 하는지 여부
			boolean bPermissionCheck = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// 권한을 체크
			int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);


			if (permissionResult == PackageManager.PERMISSION_DENIED && (bPermissionCheck)) {
				showGuideDialog(getResources().getString(R.string.info_info_text),getResources().getString(R.string.info_auth_text),7000);
			}
			else if(permissionResult == PackageManager.PERMISSION_DENIED && (!bPermissionCheck)) {
				// 권한이미 거절된 경우
				showPermissionDeniedDialog();
			} else if(permissionResult == PackageManager.PERMISSION_GRANTED) {
				// 음악접근 권한 있는 경우
				openSongSettings();
			}

		}

	}




	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.activity_smart_setting);
		startTimeText = findViewById(R.id.textView8);
		endTimeText = findViewById(R.id.textView10);
		silentModeCheck = findViewById(R.id.checkBox);
		notificationCheck = findViewById(R.id.checkBox2);
		pickupCheck = findViewById(R.id.pickupchkBox);
		repeatCheck = findViewById(R.id.checkRepeat);
		startButton = findViewById(R.id.button10);
		endButton = findViewById(R.id.button11);
		startLabel = findViewById(R.id.textView7);
		endLabel = findViewById(R.id.textView9);
		alertModeText = findViewById(R.id.textView30);
		onOffText = findViewById(R.id.textOnOff2);
		chargeArmText = findViewById(R.id.textChgArm);
		scrollView = findViewById(R.id.scrollView3);
		batteryOptiCheck = findViewById(R.id.checkBox_bo);
		tempCheck = findViewById(R.id.checkBox_temp);
		batteryGuideText = findViewById(R.id.battery_guide_text);
		volumeText = findViewById(R.id.textView5);
		songText = findViewById(R.id.textSong);
		batteryLevelText = findViewById(R.id.txtBL);
		volumeSeek = findViewById(R.id.seekBar2);
		cableOffCheck = findViewById(R.id.ccCheckBox);
		notiCheck = findViewById(R.id.checkBox7);
		statusGroup = findViewById(R.id.statusRadioGroup);
		trickleSeek = findViewById(R.id.triLvlSeekBar);
		trickleText = findViewById(R.id.textlvl);
		cautionGroup = findViewById(R.id.radioCautionGroup);
		tempGroup = findViewById(R.id.radioTempGroup);
		RelativeLayout pushNoView = findViewById(R.id.pushNolayout);
		// From API 26 the row under pushNolayout and its divider are removed; notification
		// settings go through the channel button set up further down instead.
		if ( (Build.VERSION.SDK_INT >= 26) ){
			pushNoView.setVisibility(View.GONE);
			findViewById(R.id.dash_layout3).setVisibility(View.GONE);
		}else{
			pushNoView.setVisibility(View.VISIBLE);
		}
		RelativeLayout pickupView = findViewById(R.id.pickupLayout);
		// On 33+ the pickup row is removed entirely. The repeat box is made INVISIBLE rather than
		// GONE, so it keeps its space in the layout.
		if ( (Build.VERSION.SDK_INT >= 33) ){

			pickupView.setVisibility(View.GONE);
			findViewById(R.id.dash_layout2).setVisibility(View.GONE);

			repeatCheck.setVisibility(View.INVISIBLE);
		}
		highTempSeek = findViewById(R.id.high_temp_seek);
		lowTempSeek = findViewById(R.id.low_temp_seek);
		lowTempText = findViewById(R.id.text_view_low);
		highTempText = findViewById(R.id.text_view_high);
		lowTempFText = findViewById(R.id.text_view_low2);
		highTempFText = findViewById(R.id.text_view_high2);

		// The low threshold bar spans 0 to 19 ℃. The high bar spans 0 to 100, but its listener and
		// buttons keep it at 30 or above.
		lowTempSeek.setMax(19);
		highTempSeek.setMax(100);
		// The volumes are captured here, before loadSettings moves the bar and the bar's listener
		// changes the stream, so restoreVolume gets the user's real values.
		audioManager =(AudioManager) SettingActivity.this.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null){
			maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		}

		titleText = findViewById(R.id.textView17);
		motionImage = findViewById(R.id.imgViewMotion);
		// prefs must be set before updateRingtoneText and loadSettings, which both read it.
		prefs =getSharedPreferences("rendaVel",MODE_PRIVATE);
		updateRingtoneText();
		// The bar's maximum follows the stream chosen by isRingTone, so progress maps directly to
		// that stream's volume index.
		if (!prefs.getBoolean("isRingTone", false)) {
	       volumeSeek.setMax(maxMusicVolume);
        }else{
		   volumeSeek.setMax(maxRingVolume);
		}
		// 볼륨 조절바에 리스너를 설정한다
		volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The preview starts when a drag begins, so the user hears the level while
				// dragging.
				playRingtone();
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
			    volumeText.setText(String.valueOf(seekBar.getProgress()));
				if (!prefs.getBoolean("isRingTone", false) ) {
					// Flag 0 changes the volume with no system volume UI or sound.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}else{
					audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
				}

                    saveVolume(seekBar.getProgress());

				}catch(Exception e){
					// Any failure while setting the volume opens the Do Not Disturb access
					// settings if that access is missing.
					requestPolicyAccess();
				}
			}
		});
		// Runs after the volume listener is attached but before the other listeners, so restoring
		// those controls does not fire their save handlers. For the same reason, loadSettings sets
		// the unit label visibility itself.
		loadSettings();

		lowTempSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


				if(progress<=19){
					lowTempSeek.setProgress(seekBar.getProgress());
				}else{
					lowTempSeek.setProgress(19);
				}

				lowTempText.setText(String.valueOf(lowTempSeek.getProgress()) + "℃");
				// Converts Celsius to Fahrenheit with one decimal: multiply by 10, round, then
				// divide by 10.0. For example, 17 ℃ gives 30.6 + 32 = 62.6 ℉, and 15 ℃ gives 59.0
				// ℉.
				lowTempFText.setText(String.valueOf(Math.round((((lowTempSeek.getProgress() * 1.8 )+32) *10))/10.0) + "℉");
				// Each change to the low threshold also resets the nIsTa flag to false.
				savePreference("ntl",lowTempSeek.getProgress());
				savePreference("nIsTa",false);

			}
		});
		highTempSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


				// A value below 30 is pushed back to 30. For example, dragging to 12 sets 30,
				// which fires this listener again with 30, so the stored "ntm" stays between 30
				// and 100.
				if(progress>=30){
					highTempSeek.setProgress(seekBar.getProgress());
				}else{
					highTempSeek.setProgress(30);
				}

				highTempText.setText(String.valueOf(highTempSeek.getProgress()) + "℃");
				highTempFText.setText(String.valueOf(Math.round((((highTempSeek.getProgress() * 1.8 )+32) *10))/10.0) + "℉");
				savePreference("ntm",highTempSeek.getProgress());
				// Each change to the high threshold also resets the nIsTh flag to false.
				savePreference("nIsTh",false);
			}
		});


		// 주의 레벨 선택
		cautionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The saved value is the checked button's position among the group's
						// children, which loadSettings later uses with getChildAt to restore the
						// selection.
						RadioButton rb = group.findViewById(checkedId);
						int i = group.indexOfChild(rb);
						saveCautionAlert(i);

					}

				});

		tempCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Besides the enable flag, saveTempEnabled also resets both the nIsTh and nIsTa
				// flags.
				saveTempEnabled(b);
			}
		});

		// 온도 단위 라디오 그룹

		tempGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = group.findViewById(checkedId);
				int checkedRadioButtonIndex = group.indexOfChild(rb);

				// Both label pairs are always kept current by the seek handlers, so changing the
				// unit only switches which pair is visible.
				if (checkedRadioButtonIndex == 0) {

					highTempText.setVisibility(View.VISIBLE);
					lowTempText.setVisibility(View.VISIBLE);

					highTempFText.setVisibility(View.GONE);
					lowTempFText.setVisibility(View.GONE);

				} else {
					highTempText.setVisibility(View.GONE);
					lowTempText.setVisibility(View.GONE);

					highTempFText.setVisibility(View.VISIBLE);
					lowTempFText.setVisibility(View.VISIBLE);
				}
				saveTempUnit(checkedRadioButtonIndex);

			}

		});

		// Toggling the box either way opens a system screen. If the app is already exempt, the
		// general battery optimization list opens; otherwise this package is asked for directly.
		// The box is then corrected from the real state when result 119 arrives.
		batteryOptiCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				try {

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){

						Intent intent = new Intent();
						String packageName = getPackageName();
						PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
						if (pm.isIgnoringBatteryOptimizations(packageName))
							intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
						else {
							intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
							intent.setData(Uri.parse("package:" + packageName));
						}
						// Result code 119 leads to updateBatteryOptiUi and
						// startServiceIfNotRunning in onActivityResult.
						startActivityForResult(intent, 119);
					}

				}catch (Exception e) {
					// Any failure to open the screen, for example a device without it, only shows
					// a toast.
					Toast.makeText(SettingActivity.this, getResources().getString(R.string.cont_24), Toast.LENGTH_LONG).show();
				}

			}
		});

		// 트리클 충전 횟수 조절바 리스너
		trickleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// The label shows the count followed by a unit string; the plus and minus buttons
				// keep this value between 1 and 10.
				trickleText.setText(String.valueOf(progress) + " " + getResources().getString(R.string.cont_txt_16));
				savePreference("nTrickleTimes",progress);
			}
		});

		// 배터리 상태
		statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = group.findViewById(checkedId);
				int index = group.indexOfChild(rb);
				// saveBatteryStatus also restarts the service so it picks up the new status
				// choice.
				saveBatteryStatus(index);
			}
		});
		// Below API 26 the in-app toggle is shown. From 26 a button opens the system settings for
		// the "smt_ch_bar" channel, and result 1111 then re-checks whether notifications are
		// allowed.
		if ( Build.VERSION.SDK_INT < 26 ) {
			findViewById(R.id.togleLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_layout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.setting_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.togleLayout).setVisibility(View.GONE);

			findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent settingsIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
					settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
					settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, "smt_ch_bar");
					startActivityForResult(settingsIntent,1111);
				}
			});
		}

		silentModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Checking the box shows the time controls and saves the current times; unchecking
				// dims them and clears nSilentMode.
				onSilentModeChanged(isChecked);

			}
		});

		notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				saveNotificationMode(arg1);

			}
		});

		// Any press or release on the scroll area stops the preview and hides its animation.
		// Returning false leaves the touch to the ScrollView, so scrolling still works.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {

				case MotionEvent.ACTION_DOWN: {

					releaseMediaPlayer();
					stopMotionAnimation();

				}
					break;
				case MotionEvent.ACTION_UP: {
					releaseMediaPlayer();
					stopMotionAnimation();
				}
				}
				return false;
			}

		});

		pickupCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				savePickupMode(arg1);
			}

		});

		notiCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Setting the box to false from inside this handler, when notifications are
				// blocked, re-enters this listener on the disable path.
				setNotificationEnabled(isChecked);
			}
		});

		repeatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				saveRepeat(arg1);

			}

		});

		cableOffCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

				saveCableOff(isChecked);

			}

		});

		// The underline spans the whole title, including the appended " >".
		SpannableString spanTemp = new SpannableString(getResources().getString(R.string.music_top_title_text) + " >");
		spanTemp.setSpan(new UnderlineSpan(), 0, spanTemp.length(), 0);
		chargeArmText.setText(spanTemp);

		// Ads are set up last, after all views and listeners exist.
		setupAds();

		if(silentModeCheck.isChecked()){
			boolean isWhite =getSharedPreferences("rendaVel",MODE_PRIVATE).getInt("sTheme",0)>0?true:false;
			if (isWhite){

				startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_29 ));
				endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_29));
				startLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white_thema_2 ));
				endLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white_thema_2 ));
			}

		}

	}
	
	@Override
	public void onBackPressed() {
		
		// Back goes through closeActivity, so the preview stops and the volume is restored before
		// the screen finishes.
		closeActivity();
		
	}

	/**
	 * The picker opens only while silent mode is checked, starting at the current time in 24-hour
	 * form. stime is "S" or "E" and is passed through to onTimeChosen to pick which label is
	 * updated.
	 */
	private void showTimePicker(final String stime){
		if(!silentModeCheck.isChecked()){
			return;
		}
		
		Calendar kalendar = Calendar.getInstance();
	 	int   currentHour = kalendar.get(Calendar.HOUR_OF_DAY);
	 	int   currentMinute = kalendar.get(Calendar.MINUTE);
		TimePickerDialog.OnTimeSetListener TimePicker = new TimePickerDialog.OnTimeSetListener(){
	    @Override
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    onTimeChosen(hourOfDay, minute,stime);
	    }
	};


		TimePickerDialog timePickerDialog;
		// The last argument selects the 24-hour view.
		timePickerDialog = new TimePickerDialog(this, TimePicker, currentHour, currentMinute,  true);

	
		timePickerDialog.show();
	}

	// 볼륨 조절 시 선택된 곡이나 벨소리를 재생한다.
	private void playRingtone() {

		// isRingTone decides the source. When false, the saved song path "asp" is used, with a
		// bundled sound as fallback; when true, the saved "ringToneUri" is used.
		boolean isRingTone = prefs.getBoolean("isRingTone", false);
		try {
			if (!isRingTone) {
				Uri songUri = Uri.parse("content://media" + getSharedPreferences("rendaVel", MODE_PRIVATE).getString("asp", ""));
				if (MediaUriUtil.exists(getApplicationContext(), songUri)) {
					// A new player is built only when none exists, so repeated drags do not stack
					// players and a running preview just keeps playing.
					if (mediaPlayer == null) {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(this, songUri);
						mediaPlayer.prepare();
						mediaPlayer.start();
					}
				} else if (mediaPlayer == null) {
					// If the saved song no longer exists, the bundled raw sound plays instead.
					mediaPlayer = MediaPlayer.create(this, R.raw.frog_hongnanpa);
					mediaPlayer.start();
				}
			} else {
				Uri ringtoneUri = Uri.parse(prefs.getString("ringToneUri", ""));
				ringtoneManager = new RingtoneManager(this);
				ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(this, ringtoneUri);
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					// The player plays on the ring stream and starts only when that stream's
					// volume is not zero. Otherwise the player is created but not started, and it
					// stays set until it is released.
					if (am != null && am.getStreamVolume(AudioManager.STREAM_RING) != 0) {
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
						mediaPlayer.prepare();
						mediaPlayer.start();
					}
				}
			}
		} catch (Exception e) {
			// Errors are only logged; the animation and the toast below still appear.
			e.printStackTrace();
		}

		motionImage.setVisibility(View.VISIBLE);
		motionImage.setBackgroundResource(R.drawable.music_motion_list);
		// The drawable set as the background is an animation list, so the cast gives the object
		// that start and stop control.
		motionAnimation = (AnimationDrawable) motionImage.getBackground();
		motionAnimation.start();
		Toast.makeText(this, getResources().getString(R.string.content_txt_24), Toast.LENGTH_SHORT).show();

		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When playback ends, the player is freed and the indicator hidden, so the
					// next drag can build a fresh player.
					releaseMediaPlayer();
					stopMotionAnimation();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false from the error listener makes MediaPlayer call the
					// completion listener as well, which cleans up the same way.
					return false;
				}
			});
		}
	}


	public void onStartClicked(View v) {
		// "S" makes onTimeChosen write to the start label; onEndClicked passes "E" for the end
		// label.
		showTimePicker("S");
	}
	
	public void onEndClicked(View v){
		showTimePicker("E");
	}
	
	@Override
	protected void onDestroy() {
		// The ad is released before the player and the volume restore.
		if (adView != null) {
			adView.destroy();
		}
		
		releaseMediaPlayer();
		
		// Volumes the preview or the bar changed are set back before the activity goes away.
		restoreVolume(); // 벨소리 복원

		super.onDestroy();
	}

	/**
	 * Steps the low threshold up by one, stopping at 19; at 19, a press leaves it at 19. The
	 * labels and preferences are written here as well as by the bar's listener.
	 */
	public void onMinPlusBtnClicked(View view){

		int progress = lowTempSeek.getProgress() + 1;

		if(progress > 19)
			progress = 19;

		lowTempSeek.setProgress(progress);

		lowTempText.setText(String.valueOf(lowTempSeek.getProgress()) + "℃");
		lowTempFText.setText(String.valueOf(Math.round((((lowTempSeek.getProgress() * 1.8 )+32) *10))/10.0) + "℉");
		savePreference("ntl", lowTempSeek.getProgress());
		savePreference("nIsTa",false);
	}

	public void onMinMinusBtnClicked(View view){

		// Steps down, stopping at 0.
		int progress = lowTempSeek.getProgress() - 1;

		if(progress < 0)
			progress = 0;

		lowTempSeek.setProgress(progress);

		lowTempText.setText(String.valueOf(lowTempSeek.getProgress()) + "℃");
		lowTempFText.setText(String.valueOf(Math.round((((lowTempSeek.getProgress() * 1.8 )+32) *10))/10.0) + "℉");
		savePreference("ntl", progress);
		savePreference("nIsTa",false);
	}

	public void onMaxMinuBtnClicked(View view){

		// Steps the high threshold down, stopping at 30. For example, 30 - 1 = 29 is raised back
		// to 30.
		int progress = highTempSeek.getProgress() - 1;

		if(progress < 30)
			progress = 30;

		highTempSeek.setProgress(progress);

		highTempText.setText(String.valueOf(highTempSeek.getProgress()) + "℃");
		highTempFText.setText(String.valueOf(Math.round((((highTempSeek.getProgress() * 1.8 )+32) *10))/10.0) + "℉");
		savePreference("ntm", progress);
		savePreference("nIsTh",false);
	}

	public void onMaxPlusBtnClicked(View view){

		// Steps up, stopping at 100.
		int progress = highTempSeek.getProgress() + 1;

		if(progress > 100)
			progress = 100;

		highTempSeek.setProgress(progress);

		highTempText.setText(String.valueOf(highTempSeek.getProgress()) + "℃");
		highTempFText.setText(String.valueOf(Math.round((((highTempSeek.getProgress() * 1.8 )+32) *10))/10.0) + "℉");
		savePreference("ntm", highTempSeek.getProgress());
		savePreference("nIsTh",false);
	}

	public void onMinusBtnClicked(View view){

		// Keeps the trickle count between 1 and 10; at 1, a minus press leaves it at 1.
		int progress = trickleSeek.getProgress() - 1;

		if(progress < 1)
			progress = 1;

		trickleSeek.setProgress(progress);

		trickleText.setText(String.valueOf(trickleSeek.getProgress()) + " " + getResources().getString(R.string.cont_txt_16));
		savePreference("nTrickleTimes", trickleSeek.getProgress());
	}

	public void onPlusBtnClicked(View view){

		int progress = trickleSeek.getProgress() + 1;

		if(progress > 10)
			progress = 10;

		trickleSeek.setProgress(progress);

		trickleText.setText(String.valueOf(trickleSeek.getProgress()) + " " + getResources().getString(R.string.cont_txt_16));
		savePreference("nTrickleTimes", trickleSeek.getProgress());
	}



	
	@Override
	public void onPause() {
		
		// The banner is paused before the activity pauses; in onResume it resumes after super.
		if(adView != null)
			adView.pause();
		
		super.onPause();

	}
 
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
        	adView.resume();
    }

	/**
	 * Writes back the volume captured in onCreate, to the stream chosen by the current isRingTone
	 * value. FLAG_PLAY_SOUND plays the system feedback tone. A failure, such as a volume change
	 * blocked by Do Not Disturb, opens the policy access settings.
	 */
	private void restoreVolume(){
	
        // 벨소리 원상복구
		try{
		if(audioManager != null){
			if(!prefs.getBoolean("isRingTone", false)){
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, AudioManager.FLAG_PLAY_SOUND);
			}else{
				audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, AudioManager.FLAG_PLAY_SOUND);
			}
		}
		}catch (Exception e){
			requestPolicyAccess();
		}
	}

	private void saveCableOff(boolean isChecked) {

		SharedPreferences.Editor ed = getSharedPreferences("rendaVel", MODE_PRIVATE).edit();
		ed.putBoolean("cableOff", isChecked);
		// commit writes synchronously on the UI thread, so the value is on disk before the service
		// reads it.
		ed.commit();
	}

	private void saveNotificationMode(boolean isChecked) {
		try{
			SharedPreferences.Editor ed = getSharedPreferences("rendaVel", MODE_PRIVATE).edit();
			ed.putBoolean("nNotificationMode", isChecked);
			ed.commit();
		}catch(StringIndexOutOfBoundsException e){
			Toast.makeText(getApplicationContext(), "You didn't enter a valid input!", Toast.LENGTH_SHORT).show();
		}
	}

	private void savePickupMode(boolean isChecked) {

		SharedPreferences.Editor ed = getSharedPreferences("rendaVel",MODE_PRIVATE).edit();
		ed.putBoolean("nPickupMode",isChecked);
		ed.commit();
	}

	private void saveRepeat(boolean isChecked) {

		SharedPreferences.Editor ed = getSharedPreferences("rendaVel",MODE_PRIVATE).edit();
		ed.putBoolean("nIsRepeat",isChecked);
		ed.commit();

	}

	/**
	 * Called when silent mode is checked and after each time is picked, so it always saves
	 * nSilentMode as true along with both label texts.
	 */
	private void saveSilentTimes() {

		SharedPreferences.Editor ed = getSharedPreferences("rendaVel",MODE_PRIVATE).edit();
		ed.putBoolean("nSilentMode", true);
		ed.putString("nStartTime", startTimeText.getText().toString());
		ed.putString("nEndTime", endTimeText.getText().toString());
		ed.commit();

	}

	private void saveTempEnabled(final boolean isChecked) {

		SharedPreferences.Editor ed = getSharedPreferences("rendaVel", MODE_PRIVATE).edit();
		ed.putBoolean("nIsTm", isChecked);
		// apply writes in the background. The two flag resets that follow use savePreference on
		// the same file.
		ed.apply();

		savePreference("nIsTh",false);
		savePreference("nIsTa",false);
	}

	/**
	 * Enabling on API 24+ needs app notifications allowed. If they are not, the box is cleared
	 * again, the dialog is shown and the flag stays off. In both directions the service ends up
	 * (re)started, and only "enableNoti" differs.
	 */
	private void setNotificationEnabled(boolean isChecked) {
		if (isChecked) {
			if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ) {
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Returns false when the user has blocked this app's notifications in system
				// settings.
				boolean isEnabled = nm.areNotificationsEnabled();
				if(!isEnabled){
					// Unchecking here re-enters the box's listener with false, which saves
					// enableNoti as false and restarts the service before the dialog is shown.
					notiCheck.setChecked(false);
					showNotificationPermissionDialog();
					return;
				}
				savePreference("enableNoti",true);
				if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ){
					startForegroundService(new Intent(SettingActivity.this, SmartBatteryManageService.class));
				}else{
					startService(new Intent(SettingActivity.this, SmartBatteryManageService.class));
				}
			} else {
				savePreference("enableNoti",true);
				startService(new Intent(SettingActivity.this, SmartBatteryManageService.class));
			}
		} else {
			savePreference("enableNoti", false);
			// The service is stopped and started again rather than left stopped, so it keeps
			// running with enableNoti false.
			stopService(new Intent(SettingActivity.this, SmartBatteryManageService.class));
			if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ){
				startForegroundService(new Intent(SettingActivity.this, SmartBatteryManageService.class));
			}else{
				startService(new Intent(SettingActivity.this, SmartBatteryManageService.class));
			}
		}
	}


	/**
	 * Shows a confirm dialog only when notifications are blocked and the activity is not
	 * finishing. Confirm opens the app's notification settings. Any exception while building the
	 * dialog is swallowed.
	 */
	private void showNotificationPermissionDialog(){
		NotificationManagerCompat nfm = NotificationManagerCompat.from(this);
		boolean isEnabled = nfm.areNotificationsEnabled();
		if (!isEnabled && !isFinishing()) {

			try {

				final Dialog dialog = new Dialog(SettingActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_view_confirm);
				if(dialog.getWindow() != null){
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				}

				TextView txtContent = dialog.findViewById(R.id.txtContent);
				txtContent.setText(getResources().getString(R.string.cont_45));
				Button buttonConfirm = dialog.findViewById(R.id.buttonConfirm);

				buttonConfirm.setOnClickListener((v) -> {

					int id = v.getId();

					if (id == R.id.buttonConfirm) {

						if(isFinishing())
							return;

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();

							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
							// From API 26 the documented package extra is used; older levels get
							// the "app_package" and "app_uid" extras instead.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
							} else {
								intent.putExtra("app_package", getPackageName());
								intent.putExtra("app_uid", getApplicationInfo().uid);
							}
							startActivity(intent);
						}
					}

				});

				if(!isFinishing() && !dialog.isShowing())
					dialog.show();

			}catch (Exception e){


			}


		}
	}
	/**
	 * Colors the time labels for the current theme and shows the buttons that open the time
	 * picker. A positive sTheme selects the white theme colors.
	 */
	private void enableSilentUi() {
		if(getSharedPreferences("rendaVel",MODE_PRIVATE).getInt("sTheme",0)>0) {
			// 화이트 모드
			startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_29 ));
			endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_29));
			startLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white_thema_2 ));
			endLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white_thema_2 ));
		}else{
			startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_40 ));
			endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_40));
			startLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_11 ));
			endLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_11 ));
		}
		startButton.setVisibility(View.VISIBLE);
		endButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Unchecking dims the labels and hides the buttons with INVISIBLE, so the layout does not
	 * shift. Only nSilentMode is cleared; the stored times stay for the next time the box is
	 * checked.
	 */
	private void onSilentModeChanged(boolean isChecked) {
		if( isChecked ) {
			enableSilentUi();
			saveSilentTimes();
		} else {
			SharedPreferences sp = getSharedPreferences("rendaVel",MODE_PRIVATE);
			if(sp.getInt("sTheme",0)>0){
				// 화이트 모드
				startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_24 ));
				endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_24));
				startLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_24 ));
				endLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_24 ));
			}else{
				startTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_42 ));
				endTimeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_42));
				startLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_42 ));
				endLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorxml_color_42 ));
			}

			startButton.setVisibility(View.INVISIBLE);
			endButton.setVisibility(View.INVISIBLE);

			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("nSilentMode", false);
			ed.commit();
		}
	}

	/**
	 * Sets the checkbox and guide text from the system's actual exemption state rather than from a
	 * stored value. Below API 23 it does nothing.
	 */
	private void updateBatteryOptiUi() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
			/* 배터리 최적화 예외처리 */
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			if(pm != null){
				String packageName = getPackageName();
				boolean bIsWhiteListing = pm.isIgnoringBatteryOptimizations(packageName);
				if (bIsWhiteListing) {
					batteryOptiCheck.setChecked(true);
					batteryGuideText.setText(getResources().getString(R.string.c_13));
				} else {
					batteryOptiCheck.setChecked(false);
					batteryGuideText.setText(getResources().getString(R.string.c_12));
				}
			}


		}
	}

	/**
	 * Pads each part to two digits. For example, 7 and 5 become "07:05" and 23 and 0 become
	 * "23:00". Both labels are then saved together.
	 */
	private void onTimeChosen(int hourOfDay, int minute,String stime) {
		// 한 자리 시/분 앞에 0을 붙인다
		String shour= Integer.toString(hourOfDay);
 		String sminute= Integer.toString(minute);
 		if(hourOfDay<10)
 		{
 			shour="0"+shour;
 		}
 		if(minute<10)
 		{
 			sminute="0"+sminute;
 		}

 		if (stime.equals("S")){
 			startTimeText.setText(shour+":"+sminute);
 		}else{
 			endTimeText.setText(shour+":"+sminute);
 		}
 		saveSilentTimes();
	}

	private void openSongSettings(){
		// The preview is stopped and the volume restored before leaving, since this screen loses
		// focus.
		releaseMediaPlayer();
		restoreVolume();
		Intent intent = new Intent(getApplicationContext(), SongSettingActivity.class);
		intent.putExtra("parentview", "SETTING");
		// Request code 999 makes onActivityResult refresh the song text.
		startActivityForResult(intent, 999);
		overridePendingTransition( R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_from_left );

	}
	private void closeActivity(){
		releaseMediaPlayer();
		restoreVolume();
		finish();
		//액티비티 이동 모양
		overridePendingTransition( R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_from_right );
	}

	private void releaseMediaPlayer() {

		// Setting the field back to null lets playRingtone build a new player next time.
		if( mediaPlayer != null ) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}


	
	/**
	 * The summary rows open the screens whose results onActivityResult refreshes.
	 */
	public void onSummaryRowClicked(View v) {
		// Each row's view id maps to a sub-screen and a request code that onActivityResult uses to
		// refresh that row. The language row starts without a result.
		int id = v.getId();
		if (id == R.id.textOnOff2) {
			startActivityForResult(new Intent(this, VoiceActivity.class), 555);
		} else if (id == R.id.noti_row) {
			startActivityForResult(new Intent(this, NotificationActivity.class), 222);
		} else if (id == R.id.alert_mode_row) {
			startActivityForResult(new Intent(this, SoundVibrateActivity.class), 888);
		} else if (id == R.id.textlvl) {
			startActivityForResult(new Intent(this, SmartSettingActivity.class), 111);
		} else if (id == R.id.txtView2) {
			startActivity(new Intent(this, LngActivity.class));
		}
	}

	public void onBtnClose(View v) {
		
		closeActivity();

	}
	/**
	 * Refreshes only the part of the screen tied to the returning request code; the result code
	 * and data are not used.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        if( requestCode == 555 ) {
            updateTtsText();
        } else if( requestCode == 222 ) {
			loadNotiCheck();
		} else if( requestCode == 888 ) {
		updateAlertModeText();
		} else if( requestCode == 999 ) {
            updateRingtoneText();
        } else if( requestCode == 111 ) {
            updateTrickleText();
        } else if( requestCode == 1111 ) {

			// Below API 24 the notification state is not re-checked after the channel settings
			// screen.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				boolean isEnabled = nm.areNotificationsEnabled();
				// If notifications are now allowed, enableNoti is saved as true and the service is
				// started; otherwise the dialog is shown again.
				if (isEnabled) {
					savePreference("enableNoti", true);
					if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ){
						startForegroundService(new Intent(SettingActivity.this, SmartBatteryManageService.class));
					}else{
						startService(new Intent(SettingActivity.this, SmartBatteryManageService.class));
					}
				}else{
					showNotificationPermissionDialog();
				}

			}

		} else if( requestCode == 119 ) {
			updateBatteryOptiUi();
			startServiceIfNotRunning();
		}
	}


	/**
	 * Starts the service only if the running-services list does not already contain it. From API
	 * 26 it must use startForegroundService. Failures are only logged.
	 */
	private void startServiceIfNotRunning() {
		try{

			Intent serviceIntent = new Intent(SettingActivity.this, SmartBatteryManageService.class);
			if(!isServiceRunning()) {
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
					startForegroundService(serviceIntent);
				} else {
					startService(serviceIntent);
				}
			}


		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Alert modes 0, 1 and 2 each have their own text; any other value leaves the text unchanged.
	 * The battery level line defaults to 100% when nothing is stored.
	 */
	private void updateAlertModeText() {
		int mode = prefs.getInt("nAlertMode", 0);
		if(mode ==0){
			alertModeText.setText(getResources().getString(R.string.content_txt_58));
		}
		else if(mode ==1){
			alertModeText.setText(getResources().getString(R.string.content_txt_59));
		}else if (mode ==2){
			alertModeText.setText(getResources().getString(R.string.cont_1));
		}

		String levelStr = getResources().getString(R.string.content_txt_94) + " : " +
				String.valueOf(prefs.getInt("nBatteryLevel", 100)) + "%";
		batteryLevelText.setText(levelStr);
	}

	private void updateRingtoneText() {
		try {
			final SharedPreferences prfs =getSharedPreferences("rendaVel",MODE_PRIVATE);
			// When isRingTone is false, the label comes from the saved song; when true, it comes
			// from the title of the stored ringtone.
			if(!prfs.getBoolean("isRingTone", false)){
				songText.setText(getRingtoneLabel());
			}else{

				Uri ringtoneUri =Uri.parse(prfs.getString("ringToneUri", ""));
				new RingtoneManager(this);
				Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
				songText.setText(getResources().getString(R.string.content_txt_49) + "\n" + ringtone.getTitle(this));
			}
		}catch(Exception e){
			// Any exception while resolving the ringtone title falls back to the song label.
			songText.setText(getRingtoneLabel());
		}
    }

	/**
	 * Starts with a default label and replaces it with the saved song name "asn" only when the
	 * "asp" path resolves to existing media. Errors while checking keep the default.
	 */
	private String getRingtoneLabel() {
		String lblText =getResources().getString(R.string.content_txt_49)+ "\n" +
				getResources().getString(R.string.content_txt_50);
		SharedPreferences sp =getSharedPreferences("rendaVel",MODE_PRIVATE);
		String spath = sp.getString("asp", "");
		if(!TextUtil.isEmpty(spath)){
			try{
				String stemp = "content://media" + spath;
				Uri contentUri = Uri.parse(stemp);
				boolean bOk = MediaUriUtil.exists(getApplicationContext(),contentUri);
				if(bOk){
					String songTitle = sp.getString("asn", "");
					lblText =getResources().getString(R.string.content_txt_49)+ "\n" + songTitle;
				}
			}catch (Exception e){}
		}
		return lblText;
	}

	private void loadNotiCheck() {
		boolean isSet = prefs.getBoolean("enableNoti", false);
		notiCheck.setChecked(isSet);
	}

	private void updateTtsText() {

		boolean isLowMode = prefs.getBoolean("nTTSModeLowBattery", false);
		boolean isVeryLowMode = prefs.getBoolean("nTTSModeVeryLowBattery", false);
		boolean isVeryVeryLowMode = prefs.getBoolean("nTTSModeVeryVeryLowBattery", false);
		boolean isFinalChargeMode = prefs.getBoolean("nTTSModeFirstBattery", false);
		int nct = prefs.getInt("lowsel", 0);
		// When all four voice flags are off and lowsel is not above 0, the row shows the off text
		// and resets nct and nTtsModeInt1 to nTtsModeInt8 to 0.
		if (isLowMode == false && isVeryLowMode == false && isVeryVeryLowMode == false && isFinalChargeMode == false && nct <=0) {
			// 정지

			onOffText.setText(getResources().getString(R.string.content_txt_33));

			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("nct", 0);
			ed.putInt("nTtsModeInt8", 0);
			ed.putInt("nTtsModeInt7", 0);
			ed.putInt("nTtsModeInt6", 0);
			ed.putInt("nTtsModeInt5", 0);
			ed.putInt("nTtsModeInt4", 0);
			ed.putInt("nTtsModeInt3", 0);
			ed.putInt("nTtsModeInt2", 0);
			ed.putInt("nTtsModeInt1", 0);
			ed.apply();

		} else {
			onOffText.setText(getResources().getString(R.string.content_txt_73));
		}
	}

	private void updateTrickleText() {
		// With no stored value, the bar and label show 10.
		int trickleTimes = prefs.getInt("nTrickleTimes", 10);
		trickleSeek.setProgress(trickleTimes);
		trickleText.setText(String.valueOf(trickleTimes) + " "
				+ getResources().getString(R.string.cont_txt_16));
	}




	// 볼륨을 저장해둔다.
	public void saveVolume(int volume) {

		SharedPreferences.Editor ed = getSharedPreferences("rendaVel", MODE_PRIVATE).edit();
        ed.putInt("nVolume", volume);
		ed.commit();

	}

	// 주의 레벨 설정

	public void saveCautionAlert(int alert) {

		SharedPreferences.Editor ed = getSharedPreferences("rendaVel", MODE_PRIVATE).edit();
        ed.putInt("nBatteryStatusCautionAlert", alert);
		ed.commit();
		
	}

 

	// 화면에 표시될 배터리 상태를 저장한다.
	public void saveBatteryStatus(int status) {

		SharedPreferences.Editor ed = getSharedPreferences("rendaVel", MODE_PRIVATE).edit();
        ed.putInt("sBatteryStatus", status);
		ed.commit();
		// The status choice takes effect through a service restart.
		restartService();
	}

	/**
	 * Below API 26 with notifications disabled, nothing happens. From API 26 the service is always
	 * stopped and started again, whatever the enableNoti value.
	 */
	private void restartService(){
		SharedPreferences prfs = getSharedPreferences("rendaVel",MODE_PRIVATE);
		boolean isSet = prfs.getBoolean("enableNoti", false);


		if(!isSet && (Build.VERSION.SDK_INT < 26)){
			return;
		}
		stopService(new Intent(SettingActivity.this, SmartBatteryManageService.class));

		if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ){
			startForegroundService(new Intent(SettingActivity.this, SmartBatteryManageService.class));
		}else{
			startService(new Intent(SettingActivity.this, SmartBatteryManageService.class));
		}
	}
	// 온도 단위 설정정보를 저장한다.
	// 섭씨 : 0, 화씨 : 1
	public void saveTempUnit(int tempUnit) {

		SharedPreferences.Editor ed = getSharedPreferences("rendaVel", MODE_PRIVATE).edit();
        ed.putInt("tu", tempUnit);
		ed.commit();
		
	}


	// 저장된 정보를 화면에 로딩한다.
	public void loadSettings() {
		
		// Restores every control from the stored values and applies the defaults used elsewhere in
		// this screen. Only the volume listener is attached at this point, so only the volume
		// restore writes anything back.
		SharedPreferences prfs = getSharedPreferences("rendaVel", MODE_PRIVATE);
		
		// 배터리 최적화 예외처리
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){

			// 배터리 최적화 설정 영역 표시
			View batteryOptiLayout = findViewById(R.id.battery_opti_layout);
			batteryOptiLayout.setVisibility(View.VISIBLE);

			// The battery section is visible only on API 23 and above, and its checkbox comes from
			// the live exemption state.
			updateBatteryOptiUi();

		}else{
			View batteryOptiLayout = findViewById(R.id.battery_opti_layout);
			batteryOptiLayout.setVisibility(View.GONE);
		}

		int nVolume = prfs.getInt("nVolume", 5);
		// This fires the volume listener, which sets the stream to the saved level and saves it
		// again; 5 is used when nothing is stored.
		volumeSeek.setProgress(nVolume);

		boolean isSet = prfs.getBoolean("nSilentMode", false);
		silentModeCheck.setChecked(isSet);

		if( isSet ) {
			// The colors and buttons are set before the times are loaded, since the time text does
			// not affect them.
			enableSilentUi();
		}

		startTimeText.setText(prfs.getString("nStartTime", "23:00"));
		endTimeText.setText(prfs.getString("nEndTime", "08:00"));

		isSet = prfs.getBoolean("nNotificationMode", false);
		notificationCheck.setChecked(isSet);

		isSet = prfs.getBoolean("nPickupMode", false);
		pickupCheck.setChecked(isSet);

		updateAlertModeText();

		int register = prfs.getInt("sBatteryStatus", 0);
		// The stored index is used directly as a child position in each radio group.
		RadioButton rb = (RadioButton) statusGroup.getChildAt(register);
		rb.setChecked(true);

		loadNotiCheck();

		register = prfs.getInt("nBatteryStatusCautionAlert", 0);
		RadioButton rb1 = (RadioButton) cautionGroup.getChildAt(register);
		rb1.setChecked(true);

		isSet = prfs.getBoolean("nIsTm", true);
		tempCheck.setChecked(isSet);

		// When nothing is stored, the thresholds default to 15 ℃ and 35 ℃.
		int lt = prefs.getInt("ntl",15);
		lowTempSeek.setProgress(lt);
		lowTempText.setText(String.valueOf(lt) + "℃");
		lowTempFText.setText(String.valueOf(Math.round((((lt * 1.8 )+32) *10))/10.0) + "℉");

		int ht = prefs.getInt("ntm",35);
		highTempSeek.setProgress(ht);
		highTempText.setText(String.valueOf(ht) + "℃");
		highTempFText.setText(String.valueOf(Math.round((((ht * 1.8 )+32) *10))/10.0) + "℉");

		register = prfs.getInt("tu", 0);
		rb = (RadioButton) tempGroup.getChildAt(register);
		rb.setChecked(true);

		// Done by hand because the unit group's listener is not attached yet.
		if(prfs.getInt("tu", 0) == 0){

			highTempText.setVisibility(View.VISIBLE);
			lowTempText.setVisibility(View.VISIBLE);

			highTempFText.setVisibility(View.GONE);
			lowTempFText.setVisibility(View.GONE);

		}else{

			highTempText.setVisibility(View.GONE);
			lowTempText.setVisibility(View.GONE);

			highTempFText.setVisibility(View.VISIBLE);
			lowTempFText.setVisibility(View.VISIBLE);
		}

		// 음성 안내
		updateTtsText();

		updateTrickleText();

		isSet = prfs.getBoolean("nIsRepeat", false);
		repeatCheck.setChecked(isSet);

		// The cable-off option defaults to checked when nothing is stored.
		isSet = prfs.getBoolean("cableOff", true);
		cableOffCheck.setChecked(isSet);

		// Maps the stored language index to that language's own name; 0 uses a localized string
		// resource. Index 1 and any value outside 0 to 78 return early and leave the label as laid
		// out.
		int lng = prfs.getInt("sLangRdo",0);
		TextView lblLang = findViewById(R.id.txtView2);
		String sLang;
		if(lng == 0){
			sLang = getResources().getString(R.string.cont_txt_6);
		}else if(lng == 2){
			sLang = "English(US)";
		}else if(lng == 3){
			sLang = "한국어";
		}else if(lng == 4){
			sLang = "日本語";
		}else if(lng == 5){
			sLang = "Italiano";
		}else if(lng == 6){
			sLang = "Deutsch";
		}else if(lng == 7){
			sLang = "Français";
		}else if(lng == 8){
			sLang = "中文 (简体)";
		}else if(lng == 9){
			sLang = "中文 (繁體)";
		}else if(lng == 10){
			sLang = "Tiếng Việt";
		}else if(lng == 11){
			sLang = "ภาษาไทย";
		}else if(lng == 12){
			sLang = "Bahasa Indonesia";
		}else if(lng == 13){
			sLang = "Español";
		}else if(lng == 14){
			sLang = "Português (Brasil)";
		}else if(lng == 15){
			sLang = "Português (Portugal)";
		}else if(lng == 16){
			sLang = "ພາສາລາວ";
		}else if(lng == 17){
			sLang = "ភាសាខ្មែរ";
		}else if(lng == 18){
			sLang = "Af-Soomaali";
		}else if(lng == 19){
			sLang = "Afrikaans";
		}else if(lng == 20){
			sLang = "Azərbaycan dili";
		}else if(lng == 21){
			sLang = "Bahasa Melayu";
		}else if(lng == 22){
			sLang = "Basa Jawa";
		}else if(lng == 23){
			sLang = "Bosanski";
		}else if(lng == 24){
			sLang = "Català";
		}else if(lng == 25){
			sLang = "Čeština";
		}else if(lng == 26){
			sLang = "Dansk";
		}else if(lng == 27){
			sLang = "Eesti";
		}else if(lng == 28){
			sLang = "Euskara";
		}else if(lng == 29){
			sLang = "Frysk";
		}else if(lng == 30){
			sLang = "Gaeilge";
		}else if(lng == 31){
			sLang = "Galego";
		}else if(lng == 32){
			sLang = "Hausa";
		}else if(lng == 33){
			sLang = "Hrvatski";
		}else if(lng == 34){
			sLang = "Íslenska";
		}else if(lng == 35){
			sLang = "Kiswahili";
		}else if(lng == 36){
			sLang = "Kreyòl Ayisyen";
		}else if(lng == 37){
			sLang = "Latviešu";
		}else if(lng == 38){
			sLang = "Lietuvių";
		}else if(lng == 39){
			sLang = "Magyar";
		}else if(lng == 40){
			sLang = "Malagasy";
		}else if(lng == 41){
			sLang = "Malti";
		}else if(lng == 42){
			sLang = "Nederlands";
		}else if(lng == 43){
			sLang = "Norsk (bokmål)";
		}else if(lng == 44){
			sLang = "O'zbek";
		}else if(lng == 45){
			sLang = "Polski";
		}else if(lng == 46){
			sLang = "Română";
		}else if(lng == 47){
			sLang = "Shqip";
		}else if(lng == 48){
			sLang = "Slovenčina";
		}else if(lng == 49){
			sLang = "Slovenščina";
		}else if(lng == 50){
			sLang = "Suomi";
		}else if(lng == 51){
			sLang = "Svenska";
		}else if(lng == 52){
			sLang = "Türkçe";
		}else if(lng == 53){
			sLang = "Ελληνικά";
		}else if(lng == 54){
			sLang = "Беларуская";
		}else if(lng == 55){
			sLang = "Български";
		}else if(lng == 56){
			sLang = "кыргызча";
		}else if(lng == 57){
			sLang = "Қазақша";
		}else if(lng == 58){
			sLang = "Македонски";
		}else if(lng == 59){
			sLang = "Монгол";
		}else if(lng == 60){
			sLang = "Русский";
		}else if(lng == 61){
			sLang = "Српски";
		}else if(lng == 62){
			sLang = "Українська";
		}else if(lng == 63){
			sLang = "ქართული";
		}else if(lng == 64){
			sLang = "\u0540\u0561\u0575\u0565\u0580\u0565\u0576";
		}else if(lng == 65){
			sLang = "\u200f\u05e2\u05d1\u05e8\u05d9\u05ea\u200f";
		}else if(lng == 66){
			sLang = "\u200f\u0627\u0631\u062f\u0648\u200f";
		}else if(lng == 67){
			sLang = "\u200f\u0627\u0644\u0639\u0631\u0628\u064a\u0629\u200f";
		}else if(lng == 68){
			sLang = "\u200f\u067e\u069a\u062a\u0648\u200f";
		}else if(lng == 69){
			sLang = "\u200f\u0641\u0627\u0631\u0633\u06cc\u200f";
		}else if(lng == 70){
			sLang = "አማርኛ";
		}else if(lng == 71){
			sLang = "नेपाली";
		}else if(lng == 72){
			sLang = "मराठी";
		}else if(lng == 73){
			sLang = "हिन्दी";
		}else if(lng == 74){
			sLang = "বাংলা";
		}else if(lng == 75){
			sLang = "ગુજરાતી";
		}else if(lng == 76){
			sLang = "தமிழ்";
		}else if(lng == 77){
			sLang = "తెలుగు";
		}else if(lng == 78){
			sLang = "മലയാളം";
		}else{
			return;
		}
		lblLang.setText(sLang);
	}
	
	/**
	 * Compares the class name of each running service with SmartBatteryManageService. Any
	 * exception, such as a missing activity manager, yields false.
	 */
	public 	boolean  isServiceRunning(){ 
		
	boolean runstate = false; 
	try{ 
	ActivityManager manager = (ActivityManager) 
	getSystemService(ACTIVITY_SERVICE); 
	List< ActivityManager.RunningServiceInfo> services = 
	manager.getRunningServices(Integer.MAX_VALUE); 
	for (ActivityManager.RunningServiceInfo service : services) { 
	if ("galtetia.smartPowermanagement.SmartBatteryManageService"
	.equals(service.service.getClassName())) { 
	runstate = true; 
	break; 
	} 
	} 
	} 
	catch(Exception ex){ 
	} 
	return runstate; 
	} 


	// 화면 안내 메시지 표시
	public void showGuideDialog(String title,String content,int periodMils){
		
		// Shows a title and message dialog, and a Timer dismisses it after periodMils milliseconds
		// unless the activity is finishing. Exceptions while building it are swallowed.
		try{
		
		if(isFinishing())
			return;
		

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_smart_guide);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		final TextView txtContent = dialog.findViewById(R.id.txtContent);
		TextView txtTitle = dialog.findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		txtContent.setText(content);

		dialog.show();
		
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The timer cancels itself on the first run, so it fires only once and its thread
				// ends.
				timer.cancel();

				if(isFinishing())
					return;
				
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
					}
			}
		}, periodMils); 

			}catch (Exception e){

		}
	}
	
	/**
	 * Cancel only closes the dialog. Confirm closes it and opens this app's details screen in a
	 * new task, where the permission can be granted.
	 */
	public void  showPermissionQuestionDialog(){
		try{
			
			if(isFinishing())
				return;
			
			final Dialog dialog = new Dialog(SettingActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.activity_smart_question_dialog);
			if(dialog.getWindow() != null){
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			}
			
			TextView txtContent = dialog.findViewById(R.id.txtContent);
			txtContent.setText(getResources().getString(R.string.c_16));
			
			Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
			
			buttonCancel.setOnClickListener((v)->{
				
				int id = v.getId();
				
				if (id == R.id.buttonCancel) {
					
					if(isFinishing())
						return;
					
					if (dialog != null && dialog.isShowing()){
						dialog.dismiss();
						}
				}
				
				
				
			});
			
			Button buttonConfirm = dialog.findViewById(R.id.buttonConfirm);
			
			buttonConfirm.setOnClickListener((v)->{
				
				int id = v.getId();
				
				if (id == R.id.buttonConfirm) {
					
					if(!isFinishing()) {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
					
					// 권한설정을 위해 앱 정보 화면으로 이동
					try {
						// The package URI selects this app's page in system settings. A failure to
						// open it is ignored.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())) ;
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
						startActivity(intent) ;
					} catch (Exception e) {}

				}
				
			});
			
			if(!isFinishing() && !dialog.isShowing())
				dialog.show();
			
		}catch (Exception e){

			
		}
		
		
		
	}
	
	/**
	 * 권한을 거부한
	 */
	public void showPermissionDeniedDialog() {
		
		// Same layout and buttons as the question dialog, but with the permission text. Confirm
		// also adds the default category to the intent that opens the app details screen.
		try {
			
			if(isFinishing())
				return;
			
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.activity_smart_question_dialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			TextView txtContent = dialog.findViewById(R.id.txtContent);
			txtContent.setText(getResources().getString(R.string.info_auth_text));
			
			Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
			
			buttonCancel.setOnClickListener((v)->{
				
				int id = v.getId();
				
				if (id == R.id.buttonCancel) {
					
					if(isFinishing())
						return;
					
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				}
				
				
			});
			
			Button buttonConfirm = dialog.findViewById(R.id.buttonConfirm);
			

			buttonConfirm.setOnClickListener((v)->{
				
				int id = v.getId();
				
				if (id == R.id.buttonConfirm) {
					
					if(!isFinishing()) {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
					
					// 권한 거부 후 사용자에게 권한설정을 위해 앱 정보 화면으로 이동
					try {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())) ;
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
						startActivity(intent) ;
					} catch (Exception e) {}
					
					
				}
				
			});
			
			if(!isFinishing() && !dialog.isShowing())
				dialog.show();
			
			
		} catch (Exception e) {

			
		}

	}
	
	/**
	 * 알림 정책(방해 금지) 접근 권한 요청
	 */
	private void requestPolicyAccess(){
		
		// Opens the Do Not Disturb access settings only on API 23 and above, and only when access
		// has not been granted yet. It is reached from the volume changes that failed. Failures
		// are only logged.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && null != nm) {

		        if (!nm.isNotificationPolicyAccessGranted()) {
		        	
		        	Intent intent;
		        	
		          // Run the policy access (settings) activity
		          intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
		          startActivity(intent);
		        }
		    }	       
		      
			}catch(Exception exc){
				exc.printStackTrace();
			}
		
		
	}



}
