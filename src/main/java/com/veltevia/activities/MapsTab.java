/*
 * Tab screen that loads the customer's point data before showing its Map, Satellite and List tabs.
 * triggerLoading shows a blocking progress dialog and runs run() on a worker thread. Unless
 * offline mode is on, run() first refreshes sites and sets from the server. It then reads the
 * combined points from the local database into UserSession.points. The handler adds the tabs on
 * success. On a server failure it offers to switch to offline mode and load again. When no points
 * are found it shows a message and closes the screen.
 */
package com.veltevia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TabHost;

import com.veltevia.R;
import com.veltevia.utils.Constants;
import com.veltevia.utils.UserSession;
import com.veltevia.utils.WebService;

public class MapsTab extends TabActivity implements Runnable {
	private Activity tabActivity;
	private TabHost tabHost;
	private WebService ws;
	private ProgressDialog pd;
	private SharedPreferences prefs;
	private String versionName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ws = new WebService(this);
		prefs = getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);
		setContentView(R.layout.maps_tab);
		versionName = "";
		try {
			// Used only as the version text in the loading dialog. It stays empty if the package
			// is not found.
			versionName = getPackageManager().getPackageInfo("com.veltevia", PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		tabHost = getTabHost();
		tabActivity = this;

		// Called after tabHost is obtained, because a successful load adds tabs to it.
		triggerLoading();

	}

	/**
	 * Called only from the handler after a successful load. Map and Satellite open the same
	 * activity and differ only by the mapType extra.
	 */
	public void addTabs() {

		// Map Tab
		tabHost.addTab(tabHost.newTabSpec("map").setIndicator("Map").setContent(new Intent(tabActivity, PointsMapActivity.class).putExtra("mapType", "normal").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		// Satellite Tab
		tabHost.addTab(tabHost.newTabSpec("satellite").setIndicator("Satellite").setContent(new Intent(tabActivity, PointsMapActivity.class).putExtra("mapType", "satellite").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		// List Tab
		tabHost.addTab(tabHost.newTabSpec("list").setIndicator("List").setContent(new Intent(tabActivity, PointsActivity.class)));
		tabHost.setCurrentTab(0);

	}

	@Override
	public void run() {
		// When offline mode is on, the server refresh is skipped and only the local database is
		// read.
		boolean offline = prefs.getBoolean("workOffline", false);
		int userId = prefs.getInt("userId", 0);
		int customerId = prefs.getInt("customerId", 0);

		if (!offline) {
			try {

				// Sites are refreshed before sets. An exception from either sends ERROR and
				// returns before any points are read.
				ws.updateAllCustomerSites(customerId, userId);
				ws.updateAllCustomerSets(customerId);
			} catch (Exception e) {
				handler.sendEmptyMessage(Constants.ERROR);
				return;
			}
		}

		// Runs both online and offline. An empty result ends the load with ERROR_NO_DATA.
		UserSession.points = ws.getCombinedClassesManuallyFromDb(customerId, userId);

		if (UserSession.points.isEmpty()) {
			handler.sendEmptyMessage(Constants.ERROR_NO_DATA);
			return;
		}
		handler.sendEmptyMessage(Constants.SUCCESS);

	}

	public void triggerLoading() {
		// Not cancelable, so the screen stays blocked until the handler dismisses the dialog.
		pd = ProgressDialog.show(this, "Loading VelteVia...", "Irrigation Manager \nVersion " + versionName, true, false);

		Thread thread = new Thread(this);
		thread.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.SUCCESS) {

				addTabs();

				pd.dismiss();
			} else if (msg.what == Constants.ERROR) {
				pd.dismiss();
				showConnectionMessage("Error processing data", "There was a problem with the connection to the server. \nSwitching to offline mode...");

			} else {
				pd.dismiss();

				showMessage("Error retrieving data", "No data found for this customer. Please switch to online mode or select a different customer.");

			}

		}
	};

	private void showConnectionMessage(String subject, String body) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject).setMessage(body).setNeutralButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				SharedPreferences.Editor editor = prefs.edit();

				// Saves offline mode before reloading. The second run skips the server, so it ends
				// either with the tabs or with the no-data message.
				editor.putBoolean("workOffline", true);
				editor.commit();
				triggerLoading();
				dialog.cancel();
			}

		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void showMessage(String subject, String body) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject).setMessage(body).setNeutralButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Closing the dialog also closes the tab screen.
				finish();
			}

		});
		AlertDialog alert = builder.create();
		alert.show();

	}

}
