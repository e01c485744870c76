/*
 * Shows charge-log records from a local SQLite database in two tabs, with an adaptive banner ad
 * below them. onCreate applies the saved theme, starts ad setup, opens the database and fills the
 * first tab, then builds the tab host, whose change listener reloads the selected tab through
 * loadLog. The latest cursor is kept in a field and closed, along with the database and ad view,
 * in onDestroy. Any exception in onCreate is swallowed, so a failure partway leaves the screen
 * partly built.
 */
package galtetia.smartPowermanagement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import common.ChargeLogDb;
import common.BaseActivity;

public class NewHistoryChargeActivity extends BaseActivity {
    SQLiteDatabase database;
    /**
     * Points at the cursor from the latest loadLog call, even if that cursor was empty and already
     * closed; onDestroy checks isClosed before closing it.
     */
    Cursor cursor = null;
    TabHost tabHost;
    ListView logList1;
    ListView logList2;

    /**
     * 광고 관련 선언-[Start]
     */
    private com.google.android.gms.ads.AdView adView;
    private FrameLayout adContainer;

    /**
     * 광고 관련 선언-[End]
     */

    /**
     * 액티비티 창닫기
     *
     * @return void
     */
    private void closeActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_history);
        try {
            logList1 = (ListView) findViewById(R.id.cLoglist);
            logList2 = (ListView) findViewById(R.id.cLoglist2);
            tabHost = (TabHost) findViewById(R.id.tabHost);

            // The theme comes from the shared "rendaVel" preferences; the default 0 keeps the
            // layout's own colors.
            SharedPreferences sharedPref = this.getSharedPreferences("rendaVel", MODE_PRIVATE);
            int themaValue = sharedPref.getInt("sTheme", 0);
            // applyTheme colors logList1 and logList2, so it must run after the findViewById calls
            // above.
            applyTheme(themaValue);

            /**
             * 광고 추가-[Start]
             */
            setupAds();
            /**
             * 광고 추가-[End]
             */

            database = openOrCreateDatabase(getFilesDir().getPath() + "/batteryChargeLog.db", MODE_PRIVATE, null);
            ChargeLogDb.createTable(database);

            // The first tab is filled here because the change listener is registered only after
            // setCurrentTab(0) below, so selecting tab 0 does not load it.
            loadLog("tab1");

            /**
             * 탭호스트 적용
             */
            tabHost.setup();
            TabHost.TabSpec spec = tabHost.newTabSpec("tab1");
            spec.setContent(R.id.cLoglist);
            spec.setIndicator(getResources().getString(R.string.content_txt_80));

            tabHost.addTab(spec);

            TabHost.TabSpec spec2 = tabHost.newTabSpec("tab2");

            spec2.setContent(R.id.cLoglist2);
            spec2.setIndicator(getResources().getString(R.string.content_txt_81));

            tabHost.addTab(spec2);

            tabHost.getTabWidget().setStripEnabled(false);
            tabHost.getTabWidget().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            tabHost.setCurrentTab(0);

            // Each tab indicator is expected to hold a TextView with android.R.id.title; if one is
            // missing, the exception lands in the catch below.
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(getResources().getColor(R.color.colorxml_color_28));
            }

            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String s) {
                    // Only the two tags added above trigger a reload.
                    if ("tab1".equals(s) || "tab2".equals(s)) {
                        loadLog(s);
                    }
                }
            });
            /**
             * 탭호스트 적용
             */
        } catch (Exception e) {

        }
    }

    /**
     * 뒤로가기 버튼실행
     *
     * @return void
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Activity 종료
     *
     * @return void
     * @param view components
     */
    public void onBtnBackClicked(View view) {

        closeActivity();
    }


    /**
     * Theme 적용
     *
     * @return void
     * @param thema thema value
     */
    private void applyTheme(int thema) {
        // Only a positive theme value changes colors; 0 or a negative value leaves the layout
        // defaults.
        if (thema > 0) {
            LinearLayout layLayout = (LinearLayout) findViewById(R.id.logLinearLayout);
            layLayout.setBackgroundColor(getResources().getColor(R.color.color_white_thema_2));

            RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.historyLayout);
            rLayout.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));

            logList1.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
            logList2.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
        }
    }

    /**
     * history logCat load
     *
     * @return void
     * @param type logtype
     */
    public void loadLog(String type) {
        // No query runs once the activity is finishing, for example when a tab change arrives
        // after finish().
        if (!isFinishing()) {
            try {

                // The tab tag ("tab1" or "tab2") is passed straight to ChargeLogDb.query as the
                // log type.
                Cursor ca = ChargeLogDb.query(this.database, type);

                cursor = ca;
                // A null or empty result leaves the list's current adapter in place; an empty
                // cursor is closed.
                if (ca != null && ca.getCount() > 0) {
                    startManagingCursor(cursor);

                    // Each column is bound to the view at the same index in "to", so both arrays
                    // must stay the same length and order.
                    String[] columns = new String[]{
                            "_charge_time",
                            "_end_date",
                            "_note_column1",
                            "_note_column2"
                    };
                    int[] to = new int[]{
                            R.id.logTextView1,
                            R.id.logTextView2,
                            R.id.logTextView3,
                            R.id.logTextView4
                    };
                    SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.charge_log_view_item_new, cursor, columns, to);
                    // An unknown type returns before notifyDataSetChanged, leaving the new cursor
                    // managed and stored in the field but shown nowhere.
                    if ("tab1".equals(type)) {
                        logList1.setAdapter(simpleCursorAdapter);
                    } else if ("tab2".equals(type)) {
                        logList2.setAdapter(simpleCursorAdapter);
                    } else {
                        return;
                    }
                    simpleCursorAdapter.notifyDataSetChanged();

                } else if (ca != null) {
                    ca.close();
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and resumed only after it resumes.
        if (adView != null) {
             adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {

        // The ad view is destroyed first; the cursor and database are closed after
        // super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
        // Only the last cursor is closed here; stopManagingCursor comes first so the activity
        // stops tracking it before it is closed.
        if (cursor != null && !cursor.isClosed()) {
            stopManagingCursor(cursor);
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
    }

    /**
     * 로그 상세 확인
     *
     * @return void
     * @param view components
     */
    public void onLandscapeClicked(View view) {
        Intent intent = new Intent(NewHistoryChargeActivity.this, ChargeHistoryLogActivity.class);
        startActivity(intent);
    }

    /**
     * 광고 초기화 및 배너 로드
     *
     * @return void
     * @param none
     */
    public void setupAds() {

        // The SDK is initialized on a new thread, and the banner load below does not wait for it
        // to finish.
        new Thread(() -> {
            // Initialize the Google Mobile Ads SDK on a background thread.
            initMobileAds();
        }).start();

        adContainer = findViewById(R.id.ad_view_container);

        // post defers loadBannerAd until the container has had a layout pass, so getAdSize can
        // read its real width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    /**
     * The AdInitializationListener passed here receives the completion callback but does nothing
     * with it.
     */
    private void initMobileAds() {
        MobileAds.initialize(
                this,
                new AdInitializationListener(this));
    }

    /**
     * Load and display the banner ad.
     */
    private void loadBannerAd() {
        // Create an ad and set the ad unit id.  Set the ad size and add the ad to
        // the container.
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        // The container is cleared first, so repeated calls leave only one ad view in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize(adContainer);
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // Determine the screen width (less decorations) to use for the ad width.
    private AdSize getAdSize(FrameLayout frameLayout) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // The width is in pixels; it is 0 if the container has not been laid out yet.
        float adWidthPixels = frameLayout.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp, truncating; for example, 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

}
