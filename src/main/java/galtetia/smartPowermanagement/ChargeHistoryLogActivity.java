/*
 * Shows the battery charge history stored in a private SQLite file as two tabbed lists, plus six
 * summary counters. onCreate finds the views, applies the saved theme, adds a column header to
 * each list, opens the database, makes sure the table exists and loads the first tab; after that,
 * each tab switch calls loadChargeLog with that tab's tag. loadChargeLog fills the list for that
 * tab and refreshes the counters from the same cursor. The cursor and database opened here are
 * shared fields, and onDestroy closes them.
 */
package galtetia.smartPowermanagement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import common.ChargeLogDb;
import common.BaseActivity;

public class ChargeHistoryLogActivity extends BaseActivity
{
	// 충전 이력 정보
	TabHost tabHost = null;
	/**
	 * Holds only the most recent query result; each loadChargeLog call replaces it, and onDestroy
	 * closes only this last one.
	 */
	Cursor cursor = null;
	ListView tab1ListView = null;
	ListView tab2ListView = null;
	TextView fullCountView = null;
	TextView normalCountView = null;
	TextView overchargeCountView = null;
	TextView overheatCountView = null;
	TextView overVoltageCountView = null;
	TextView coldCountView = null;
	SQLiteDatabase chargeLogDatabase = null; //데이터 베이스

	private void closeActivity()
	{
		ChargeHistoryLogActivity.this.finish();
	}

	// 테마 적용 해야 하는 것 적용함
	private void applyTheme(int theme) {
		if (theme > 0) {
			((LinearLayout)findViewById(R.id.logLinearLayout)).setBackgroundColor(getResources().getColor(R.color.color_white_thema_2));
			((RelativeLayout)findViewById(R.id.historyLayout)).setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));

			((TextView)findViewById(R.id.textView38)).setTextColor(getResources().getColor(R.color.color_white_thema_2));
			((TextView)findViewById(R.id.textView39)).setTextColor(getResources().getColor(R.color.color_white_thema_2));
			((TextView)findViewById(R.id.textView40)).setTextColor(getResources().getColor(R.color.color_white_thema_2));
			((TextView)findViewById(R.id.textView42)).setTextColor(getResources().getColor(R.color.color_white_thema_2));
			((TextView)findViewById(R.id.textView41)).setTextColor(getResources().getColor(R.color.color_white_thema_2));
			((TextView)findViewById(R.id.textView48)).setTextColor(getResources().getColor(R.color.color_white_thema_2));

			// 리스트
			tab1ListView.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
			tab2ListView.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
		}
	}

	/**
	 * The tag chosen in onCreate ("tab1" or "tab2") is passed straight to ChargeLogDb.query, which
	 * decides what each tab lists. On a non-empty result the list is bound and the counters are
	 * read; on an empty or null result only the counters drop to 0, and the list keeps any adapter
	 * it already had.
	 */
	public void loadChargeLog(String tabTxt) {
		// Stops a late tab-change callback from querying and binding views while the activity is
		// being torn down.
		if (isFinishing())
		{
			return;
		}

		try
		{

			cursor = ChargeLogDb.query(chargeLogDatabase, tabTxt);
			if (cursor != null && cursor.getCount() > 0)
			{
				// Hands the cursor to the activity so it is deactivated and requeried with the
				// activity lifecycle.
				startManagingCursor(cursor);

				// SimpleCursorAdapter is a CursorAdapter, which needs a column named "_id"; the
				// five source columns map in order onto the five text views of each row.
				String from[] = new String[] { "_id", "_start_date", "_end_date", "_charge_time", "_etc" };
				int[] to = new int[] { R.id.logTextView1, R.id.logTextView2, R.id.logTextView3, R.id.logTextView4, R.id.logTextView5 };

				BaseAdapter adapter = new SimpleCursorAdapter(this, R.layout.charge_log_item_view, cursor, from, to);
				if ("tab1".equals(tabTxt))
				{
					tab1ListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();//새로고침 시 바뀐 데이터로 보여주기 위해 강제로 어댑터에 바뀌었다고 알려줌
				}
				else if ("tab2".equals(tabTxt))
				{
					tab2ListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				// Every row carries the same summary counts, so they are read from the first row.
				cursor.moveToFirst();

				// Counter columns are looked up by name, so the query must return them on every
				// row alongside the list columns.
				fullCountView.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("full_cnt"))));
				normalCountView.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("normal_cnt"))));
				overchargeCountView.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("overcharge_cnt"))));
				overheatCountView.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("overheat_cnt"))));
				overVoltageCountView.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("over_voltage_cnt"))));
				coldCountView.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("cold_cnt"))));

			}
			else
			{
				fullCountView.setText("0");
				normalCountView.setText("0");
				overchargeCountView.setText("0");
				overheatCountView.setText("0");
				overVoltageCountView.setText("0");
				coldCountView.setText("0");

			}
		}
		catch (Exception ex)
		{

		}

	}

	/**
	 * Back key and the on-screen back button both just finish the activity.
	 */
	@Override
	public void onBackPressed()
	{
		closeActivity();
	}

	/**
	 * Public with a View parameter so a layout onClick attribute can call it.
	 */
	public void onBtnBackClicked(View view) {
		closeActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_smart_old_history);

		try {
			tab1ListView = (ListView) findViewById(R.id.cLoglist);
			tab2ListView = (ListView) findViewById(R.id.cLoglist2);

			tabHost = (TabHost) findViewById(R.id.tabHost);
			fullCountView = (TextView) findViewById(R.id.textView43);
			normalCountView = (TextView) findViewById(R.id.textView44);
			overchargeCountView = (TextView) findViewById(R.id.textView45);
			overVoltageCountView = (TextView) findViewById(R.id.textView47);
			overheatCountView = (TextView) findViewById(R.id.textView46);
			coldCountView = (TextView) findViewById(R.id.textView49);

			// A missing "sTheme" value reads as 0, the default theme, in which no colours are
			// changed.
			SharedPreferences spf = getSharedPreferences("rendaVel", Activity.MODE_PRIVATE);
			int theme = spf.getInt("sTheme", 0);
			// Must come after the two list views are found, because applyTheme recolours their
			// backgrounds.
			applyTheme(theme);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			final TextView header1;
			final TextView header2;
			final TextView header3;
			final TextView header4;
			final TextView header5;

			LayoutInflater mInflater = this.getLayoutInflater();
			// Passing the list as parent with attachToRoot false gives the header the right layout
			// params without adding it twice; addHeaderView does the adding.
			final View headerView = mInflater.inflate(R.layout.charge_smart_log_item_header, tab1ListView, false);

			header1 = (TextView) headerView.findViewById(R.id.textViewHeader1);
			header2 = (TextView) headerView.findViewById(R.id.textViewHeader2);
			header3 = (TextView) headerView.findViewById(R.id.textViewHeader3);
			header4 = (TextView) headerView.findViewById(R.id.textViewHeader4);
			header5 = (TextView) headerView.findViewById(R.id.textViewHeader5);

			header1.setText(getResources().getString(R.string.content_txt_75));
			header2.setText(getResources().getString(R.string.content_txt_76));
			header3.setText(getResources().getString(R.string.content_txt_77));
			header4.setText(getResources().getString(R.string.content_txt_78));
			header5.setText(getResources().getString(R.string.content_txt_79));

			// Headers are added before loadChargeLog sets an adapter; older Android versions
			// reject addHeaderView once an adapter is set. Each list needs its own inflated header
			// because a view can have only one parent.
			tab1ListView.addHeaderView(headerView);

			final TextView header1_2;
			final TextView header2_2;
			final TextView header3_2;
			final TextView header4_2;
			final TextView header5_2;

			LayoutInflater mInflater2 = this.getLayoutInflater();
			final View headerView2 = mInflater2.inflate(R.layout.charge_smart_log_item_header, tab2ListView, false);

			header1_2 = (TextView) headerView2.findViewById(R.id.textViewHeader1);
			header2_2 = (TextView) headerView2.findViewById(R.id.textViewHeader2);
			header3_2 = (TextView) headerView2.findViewById(R.id.textViewHeader3);
			header4_2 = (TextView) headerView2.findViewById(R.id.textViewHeader4);
			header5_2 = (TextView) headerView2.findViewById(R.id.textViewHeader5);

			header1_2.setText(getResources().getString(R.string.content_txt_75));
			header2_2.setText(getResources().getString(R.string.content_txt_76));
			header3_2.setText(getResources().getString(R.string.content_txt_77));
			header4_2.setText(getResources().getString(R.string.content_txt_78));
			header5_2.setText(getResources().getString(R.string.content_txt_79));

			tab2ListView.addHeaderView(headerView2);

			// Header text is recoloured here rather than in applyTheme because the headers exist
			// only after inflation above.
			if (theme > 0) {
				header1.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				header2.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				header3.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				header4.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				header5.setTextColor(getResources().getColor(R.color.color_white_thema_2));

				header1_2.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				header2_2.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				header3_2.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				header4_2.setTextColor(getResources().getColor(R.color.color_white_thema_2));
				header5_2.setTextColor(getResources().getColor(R.color.color_white_thema_2));
			}

			// The database lives under the app's files directory; createTable runs before the
			// first query so that query never meets a missing table.
			chargeLogDatabase = openOrCreateDatabase(getFilesDir().getPath() + "/batteryChargeLog.db", Context.MODE_PRIVATE, null);
			ChargeLogDb.createTable(chargeLogDatabase);
			// The first tab is loaded before the tabs are set up, so it shows data even though
			// setCurrentTab(0) does not fire the change listener, which is registered later.
			loadChargeLog("tab1");

			tabHost.setup();

			// Each tab's tag is the same string loadChargeLog receives, and its content is the
			// matching list view.
			TabSpec spec1 = tabHost.newTabSpec("tab1");
			spec1.setContent(R.id.cLoglist);
			spec1.setIndicator(getResources().getString(R.string.content_txt_80));
			tabHost.addTab(spec1);

			TabSpec spec2 = tabHost.newTabSpec("tab2");
			spec2.setContent(R.id.cLoglist2);
			spec2.setIndicator(getResources().getString(R.string.content_txt_81));
			tabHost.addTab(spec2);

			tabHost.getTabWidget().setStripEnabled(false);
			tabHost.getTabWidget().setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(0);

			// Runs after both tabs are added, so the child count here is 2; each indicator's
			// built-in title text view gets the same colour.
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
			{
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				tv.setTextColor(getResources().getColor(R.color.colorxml_color_28));
			}

			tabHost.setOnTabChangedListener(new OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabTxt)
				{
					// Only the two known tags trigger a reload; any other tag is ignored.
					if ("tab1".equals(tabTxt) || "tab2".equals(tabTxt)){
						loadChargeLog(tabTxt);
					}
				}
			});
		}catch (Exception e){

		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Stops managing before closing so the activity does not try to handle a cursor that is
		// already closed.
		if (cursor != null && !cursor.isClosed())
		{
			stopManagingCursor(cursor);
			cursor.close();
		}

		// The database may be null if onCreate threw before opening it.
		if (chargeLogDatabase != null)
		{
			chargeLogDatabase.close();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
