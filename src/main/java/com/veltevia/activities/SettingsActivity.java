/*
 * Shows and edits the app settings kept in the "PREFS_PURE_SENSE" shared preferences, and runs a
 * manual data sync. onCreate reads each stored value into its widget, and the public methods that
 * take a View write each change back at once with commit. A sync first checks that a customer is
 * chosen, then shows a progress dialog and runs this activity's run() on a new thread. run() calls
 * the web service and posts SUCCESS or ERROR to handler on the UI thread, where the dialog is
 * dismissed. The GPS checkbox's starting value is kept so the back key can flag a change.
 */
package com.veltevia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevia.R;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;
import com.veltevia.utils.UserSession;
import com.veltevia.utils.WebService;

import java.util.Date;

/**
 * Implements Runnable so that a plain Thread can use this activity as the body of the sync.
 */
public class SettingsActivity extends Activity implements Runnable {

	private Button syncData;
	private Button changeCustomer;
	private Button logOut;
	private TextView lastUpdateView;
	private RadioButton oneDayTimeRadio;
	private RadioButton eightHoursTimeRadio;
	private RadioButton fourHoursTimeRadio;
	private RadioButton twoHoursTimeRadio;
	private RadioButton oneHourTimeRadio;
	private RadioButton neverTimeRadio;
	private WebService ws;
	private SharedPreferences prefs;
	/**
	 * Null until the first sync; syncData assigns it before the worker thread starts, and handler
	 * dismisses it.
	 */
	private ProgressDialog pd;
	/**
	 * The GPS checkbox state as loaded in onCreate; onKeyDown compares the current state against
	 * it when back is pressed.
	 */
	private boolean originalValue;
	private CheckBox gpsLoc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle("Sync / Settings");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		ws = new WebService(this);
		// SiteDetailActivity opens the same preferences file, and reads the workOffline key
		// written here.
		prefs = getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);

		TextView version = (TextView) findViewById(R.id.version);
		syncData = (Button) findViewById(R.id.syncData);
		changeCustomer = (Button) findViewById(R.id.changeCustomer);
		logOut = (Button) findViewById(R.id.logOut);

		oneDayTimeRadio = (RadioButton) findViewById(R.id.oneDayTimeRadio);
		eightHoursTimeRadio = (RadioButton) findViewById(R.id.eightHoursTimeRadio);
		fourHoursTimeRadio = (RadioButton) findViewById(R.id.fourHoursTimeRadio);
		twoHoursTimeRadio = (RadioButton) findViewById(R.id.twoHoursTimeRadio);
		oneHourTimeRadio = (RadioButton) findViewById(R.id.oneHourTimeRadio);
		neverTimeRadio = (RadioButton) findViewById(R.id.neverTimeRadio);

		// Hours between automatic updates, 24 when unset. Any value other than 24, 8, 4, 2 or 1
		// checks the Never radio, including the -1 that setNeverTime stores.
		int time = prefs.getInt("updateTimeKey", 24);
		// Set proper update time
		if (time == 24) {
			oneDayTimeRadio.setChecked(true);
		} else if (time == 8) {
			eightHoursTimeRadio.setChecked(true);
		} else if (time == 4) {
			fourHoursTimeRadio.setChecked(true);
		} else if (time == 2) {
			twoHoursTimeRadio.setChecked(true);
		} else if (time == 1) {
			oneHourTimeRadio.setChecked(true);
		} else {
			neverTimeRadio.setChecked(true);
		}

		String lastUpdate = prefs.getString("lastUpdateKey", "");
		// The label is filled only here, so it shows the value stored when the screen was created,
		// even if a sync finishes while the screen is open.
		lastUpdateView = (TextView) findViewById(R.id.lastUpdate);
		lastUpdateView.setText("Last Update: " + lastUpdate);

		// gray out if one customer only
		if (UserSession.customers != null && UserSession.customers.size() == 1) {
			changeCustomer.setEnabled(false);
		}

		String versionName = "";
		// Set version
		try {
			// Looks up this package's version name; if the lookup fails, the label shows the
			// prefix with nothing after it.
			versionName = getPackageManager().getPackageInfo(
					"com.veltevia",
					PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		version.setText("Version: " + versionName);

		setupButtons();

		// Work Offline setting
		CheckBox workOffline = (CheckBox) findViewById(R.id.workOffline);
		boolean offline = prefs.getBoolean("workOffline", false);
		if (offline) {
			workOffline.setChecked(true);
		}

		// Offline prompts
		CheckBox promptOffline = (CheckBox) findViewById(R.id.offlinePrompts);
		boolean prompt = prefs.getBoolean("offlinePrompts", false);
		if (prompt) {
			promptOffline.setChecked(true);
		}

		// Map irrigation sets
		CheckBox irrSetsCheck = (CheckBox) findViewById(R.id.mapIrrigationSets);
		boolean mapIrrSets = prefs.getBoolean("mapIrrigationSets", false);
		if (mapIrrSets) {
			irrSetsCheck.setChecked(true);
		}

		// User Location
		gpsLoc = (CheckBox) findViewById(R.id.gpsLocation);
		boolean showGPS = prefs.getBoolean("gpsLocation", false);
		if (showGPS) {
			gpsLoc.setChecked(true);
		}
		
		// Water Bank
		CheckBox waterBankCheck = (CheckBox) findViewById(R.id.waterBankCheck);
		boolean watweBank = prefs.getBoolean("waterBankCheckKey", false);
		if (watweBank) {
			waterBankCheck.setChecked(true);
		}

		// stores original GPS value to compare on going back
		originalValue = gpsLoc.isChecked();
	}

	/**
	 * Each set*Time method stores its hour count under updateTimeKey and checks only its own
	 * radio, unchecking the other five by hand. Here -1 marks never, and onCreate also reads any
	 * unknown value as never.
	 */
	public void setNeverTime(View v) {
		// commit writes synchronously, so the new interval is stored before the radios change.
		prefs.edit().putInt("updateTimeKey", -1).commit();
		oneDayTimeRadio.setChecked(false);
		eightHoursTimeRadio.setChecked(false);
		fourHoursTimeRadio.setChecked(false);
		twoHoursTimeRadio.setChecked(false);
		oneHourTimeRadio.setChecked(false);
		neverTimeRadio.setChecked(true);
	}

	public void setOneHourTime(View v) {
		prefs.edit().putInt("updateTimeKey", 1).commit();
		oneDayTimeRadio.setChecked(false);
		eightHoursTimeRadio.setChecked(false);
		fourHoursTimeRadio.setChecked(false);
		twoHoursTimeRadio.setChecked(false);
		oneHourTimeRadio.setChecked(true);
		neverTimeRadio.setChecked(false);
	}

	public void setTwoHoursTime(View v) {
		prefs.edit().putInt("updateTimeKey", 2).commit();
		oneDayTimeRadio.setChecked(false);
		eightHoursTimeRadio.setChecked(false);
		fourHoursTimeRadio.setChecked(false);
		twoHoursTimeRadio.setChecked(true);
		oneHourTimeRadio.setChecked(false);
		neverTimeRadio.setChecked(false);
	}

	public void setFourHoursTime(View v) {
		prefs.edit().putInt("updateTimeKey", 4).commit();
		oneDayTimeRadio.setChecked(false);
		eightHoursTimeRadio.setChecked(false);
		fourHoursTimeRadio.setChecked(true);
		twoHoursTimeRadio.setChecked(false);
		oneHourTimeRadio.setChecked(false);
		neverTimeRadio.setChecked(false);
	}

	public void setEightHoursTime(View v) {
		prefs.edit().putInt("updateTimeKey", 8).commit();
		oneDayTimeRadio.setChecked(false);
		eightHoursTimeRadio.setChecked(true);
		fourHoursTimeRadio.setChecked(false);
		twoHoursTimeRadio.setChecked(false);
		oneHourTimeRadio.setChecked(false);
		neverTimeRadio.setChecked(false);
	}

	public void setOneDayTime(View v) {
		prefs.edit().putInt("updateTimeKey", 24).commit();
		oneDayTimeRadio.setChecked(true);
		eightHoursTimeRadio.setChecked(false);
		fourHoursTimeRadio.setChecked(false);
		twoHoursTimeRadio.setChecked(false);
		oneHourTimeRadio.setChecked(false);
		neverTimeRadio.setChecked(false);
	}

	/**
	 * Saves the Work Offline flag. Turning it on also offers a sync first, while turning it off
	 * only saves.
	 */
	public void saveOfflineCheckboxValue(View v) {
		CheckBox check = (CheckBox) v;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("workOffline", check.isChecked());
		editor.commit();
		if (check.isChecked()) {
			showSyncMessage();
		}
	}

	public void savePromptCheckboxValue(View v) {
		CheckBox check = (CheckBox) v;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("offlinePrompts", check.isChecked());
		editor.commit();
	}

	public void saveUserLocationValue(View v) {
		CheckBox check = (CheckBox) v;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("gpsLocation", check.isChecked());
		editor.commit();
	}
	
	/**
	 * Saves the flag, then opens the normal map with CLEAR_TOP: if a map activity is already in
	 * the task, the activities above it are closed, this one included.
	 */
	public void saveShowWaterBankValue(View v) {
		CheckBox check = (CheckBox) v;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("waterBankCheckKey", check.isChecked());
		editor.commit();
		
		Intent i = new Intent(SettingsActivity.this, PointsMapActivity.class)
		.putExtra("mapType", "normal")
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, 0);
	}

	/**
	 * Works like saveShowWaterBankValue, but also asks the map to refresh its location through
	 * forceLocationRefresh.
	 */
	public void saveIrrSetsCheckboxValue(View v) {
		CheckBox check = (CheckBox) v;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("mapIrrigationSets", check.isChecked());
		editor.commit();

		Intent i = new Intent(SettingsActivity.this, PointsMapActivity.class)
				.putExtra("mapType", "normal")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("forceLocationRefresh", true);
		startActivityForResult(i, 0);
	}

	/**
	 * SUCCESS means the sync succeeded and ERROR that it failed. Both dismiss pd, which syncData
	 * assigns before starting the thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == Constants.ERROR) {
				showMessage(
						"Sync Error",
						"One or more errors occurred during sync. Check your internet connection and try again. Cached data will be used for items that were unable to sync.");
			} else if (msg.what == Constants.SUCCESS) {
				Toast.makeText(SettingsActivity.this, "Data synchronized!",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Runs on the worker thread that syncData starts. lastUpdateKey is written only if
	 * updateAllData returns without throwing. Any exception, including one from the date write,
	 * sends ERROR in place of SUCCESS.
	 */
	@Override
	public void run() {
		try {
			// Both ids default to 0 when unset. syncData refuses a zero customer id, but a zero
			// user id is passed through.
			int userId = prefs.getInt("userId", 0);
			int customerId = prefs.getInt("customerId", 0);
			ws.updateAllData(customerId, userId);
			prefs.edit()
					.putString("lastUpdateKey", Tools.parseDateToString(new Date()))
					.commit();
		} catch (Exception e) {
			handler.sendEmptyMessage(Constants.ERROR);
			return;
		}
		handler.sendEmptyMessage(Constants.SUCCESS);
	}

	/**
	 * A customerId of 0, the unset default, shows an error and starts no thread.
	 */
	private void syncData() {
		int customerId = prefs.getInt("customerId", 0);
		if (customerId == 0) {
			showMessage("Error", "Please select a customer first.");
		} else {
			// The dialog is indeterminate and not cancelable, so it stays up until handler
			// dismisses it.
			pd = ProgressDialog.show(SettingsActivity.this, "", "Synchronizing...",
					true, false);
			// The thread body is run() above, because the activity itself is the Runnable.
			Thread t = new Thread(SettingsActivity.this);
			t.start();
		}
	}

	private void setupButtons() {
		syncData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				syncData();
			}
		});

		changeCustomer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActivity.this,
						CustomerActivity.class);
				startActivity(intent);
			}
		});

		logOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActivity.this,
						LoginActivity.class);
				SharedPreferences.Editor editor = prefs.edit();
				// The flag is committed before the login screen is started.
				editor.putBoolean("forceLogin", true);
				editor.commit();
				startActivity(intent);
			}
		});

	}

	/**
	 * On back, backFromSettings is set only when the GPS checkbox differs from its state at
	 * creation. For example, off at open and on at back sets it, while toggling it twice leaves it
	 * unset. Every key is passed on to super, so the default back handling still runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (originalValue != gpsLoc.isChecked()) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("backFromSettings", true);
				editor.commit();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Tools.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Item ids 0 to 5 choose the target screen. Ids 0 and 1 open the map in normal or satellite
	 * mode with a location refresh, 2 to 4 open other screens, and 5 reopens this one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		if (item.getItemId() == 0) {
			i = new Intent(SettingsActivity.this, PointsMapActivity.class)
					.putExtra("mapType", "normal")
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("forceLocationRefresh", true);
		} else if (item.getItemId() == 1) {
			i = new Intent(SettingsActivity.this, PointsMapActivity.class)
					.putExtra("mapType", "satellite")
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("forceLocationRefresh", true);
		} else if (item.getItemId() == 2) {
			i = new Intent(SettingsActivity.this, PointsActivity.class);
		} else if (item.getItemId() == 3) {
			i = new Intent(SettingsActivity.this, ChartActivity.class);
		} else if (item.getItemId() == 4) {
			i = new Intent(SettingsActivity.this, AlertActivity.class);
		}

		// current activity
		if (item.getItemId() == 5) {
			i = new Intent(SettingsActivity.this, SettingsActivity.class);
		}
		startActivity(i);
		return super.onOptionsItemSelected(item);
	}

	private void showMessage(String subject, String body) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A null listener on OK just closes the dialog.
		builder.setTitle(subject).setMessage(body)
				.setNeutralButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Yes runs the same syncData as the Sync button, so with no customer chosen it shows the
	 * select-customer error instead of syncing.
	 */
	private void showSyncMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Synchronize").setMessage(
				"Would you like to sync data before going offline?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				syncData();
			}
		});
		builder.setNegativeButton("No", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
