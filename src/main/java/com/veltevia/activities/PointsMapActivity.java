/*
 * Draws the chosen customer's points as marker views on a map, with the user's GPS position when
 * that setting is on. onCreate loads UserSession.points from the local database only when the
 * session has none or the intent asks for a refresh. It reads the location when none is held or a
 * refresh is asked, then calls showPoints, which rebuilds every marker from the current
 * preferences. onResume and the permission callback read the location again and redraw. The two
 * static helpers map a point or a menu item to the screen it opens, and the list and detail
 * screens share them.
 */
package com.veltevia.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Point;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;
import com.veltevia.utils.UserSession;
import com.veltevia.utils.WebService;

import org.standin.map.PlainMapView;

/**
 * The home screen: the customer's sites, and with that setting its irrigation sets, at their
 * places on the map. A tap on a point offers its detail screen; the info image opens the legend.
 */
public class PointsMapActivity extends Activity {

	/**
	 * The user's position as last read; read again when the map is asked to refresh it.
	 */
	private static Location location;

	private PlainMapView mapView;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("VelteVia");
		setContentView(R.layout.maps);
		prefs = getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);
		// Stored on Tools before showPoints calls Tools.dipToPixel.
		Tools.density = getResources().getDisplayMetrics().density;

		mapView = (PlainMapView) findViewById(R.id.mapview);
		// Any mapType other than "normal", including none, gives the satellite view.
		mapView.setSatellite(!"normal".equals(getIntent().getStringExtra("mapType")));
		findViewById(R.id.mapInfo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PointsMapActivity.this, LegendActivity.class));
			}
		});

		// Points stay in the session across screens, so the database is read only the first time
		// or when forceMapRefresh is set.
		if (UserSession.points == null || getIntent().getBooleanExtra("forceMapRefresh", false)) {
			UserSession.points = new WebService(this).getCombinedClassesManuallyFromDb(
					prefs.getInt("customerId", 0), prefs.getInt("userId", 0));
		}
		// location is static, so a position read by an earlier instance is reused unless
		// forceLocationRefresh is set.
		if (location == null || getIntent().getBooleanExtra("forceLocationRefresh", false)) {
			readLocation();
		}
		showPoints();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings leaves this when the GPS option changed: the position is read again once.
		if (prefs.getBoolean("backFromSettings", false)) {
			// The flag is cleared first, so a later resume does not read the location again.
			prefs.edit().putBoolean("backFromSettings", false).commit();
			readLocation();
			showPoints();
		}
	}

	private void readLocation() {
		// With gpsLocation off, the last position is kept, but showPoints does not draw it.
		if (!prefs.getBoolean("gpsLocation", false)) {
			return;
		}
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Without permission this only asks and returns; onRequestPermissionsResult reads the
			// position once the user grants it.
			requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider's last fix may be null, and showPoints then skips the position marker.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked, since only one permission is requested; a denial
		// leaves the map as it is.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			readLocation();
			showPoints();
		}
	}

	private void showPoints() {
		// All markers are removed first, so each call redraws from scratch with the current
		// preferences.
		mapView.removeAllViews();
		boolean showSets = prefs.getBoolean("mapIrrigationSets", false);
		boolean showWaterBanks = prefs.getBoolean("waterBankCheckKey", false);
		for (final Point point : UserSession.points) {
			// Sites are always drawn; irrigation sets only with the mapIrrigationSets setting.
			if (point instanceof IrrigationSet && !showSets) {
				continue;
			}
			LinearLayout marker = new LinearLayout(this);
			marker.setGravity(Gravity.CENTER_VERTICAL);
			ImageView icon = new ImageView(this);
			icon.setImageBitmap(point.icon);
			marker.addView(icon);
			// With the water-bank setting, the marker is the icon followed by the value on a
			// colored label, padded by 3 dip on each side.
			if (showWaterBanks) {
				TextView waterBank = new TextView(this);
				waterBank.setText(Tools.doubleToString(point.currentWaterBank));
				waterBank.setTextColor(Constants.WHITE_COLOR);
				waterBank.setBackgroundColor(Constants.SELECTED_COLOR);
				waterBank.setPadding(Tools.dipToPixel(3), 0, Tools.dipToPixel(3), 0);
				marker.addView(waterBank);
			}
			marker.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each listener captures its own point, which is why the loop variable is
					// final.
					showPointDialog(point);
				}
			});
			mapView.addMarker(marker, point.latCoord, point.longCoord);
		}
		if (prefs.getBoolean("gpsLocation", false) && location != null) {
			ImageView myLocation = new ImageView(this);
			myLocation.setImageResource(R.drawable.mylocation);
			mapView.addMarker(myLocation, location.getLatitude(), location.getLongitude());
		}
	}

	private void showPointDialog(final Point point) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Asks before leaving the map; Yes opens the point's detail screen and No just closes the
		// dialog.
		builder.setTitle(point.name).setMessage(R.string.overlay_dialog_message);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(detailIntent(PointsMapActivity.this, point));
			}
		});
		builder.setNegativeButton("No", null);
		builder.create().show();
	}

	/**
	 * The detail screen of a site, or of an irrigation set through its primary station.
	 */
	static Intent detailIntent(Context context, Point point) {
		if (point instanceof IrrigationSet) {
			// A set is opened by its primary station id, which IrrigationSetDetailActivity uses to
			// find the set again.
			return new Intent(context, IrrigationSetDetailActivity.class)
					.putExtra("siteId", ((IrrigationSet) point).primaryMonitoringStationId);
		}
		return new Intent(context, SiteDetailActivity.class).putExtra("siteId", point.id);
	}

	/**
	 * The screen that an item of Tools.createMenu's options menu opens.
	 */
	static Intent menuIntent(Context context, MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// FLAG_ACTIVITY_CLEAR_TOP closes any screens above an existing map screen in the task,
			// and the mapType extra chooses satellite or normal.
			return new Intent(context, PointsMapActivity.class).putExtra("mapType", "normal").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		case 1:
			return new Intent(context, PointsMapActivity.class).putExtra("mapType", "satellite").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		case 2:
			return new Intent(context, PointsActivity.class);
		case 3:
			return new Intent(context, ChartActivity.class);
		case 4:
			return new Intent(context, AlertActivity.class);
		// Ids 0 to 4 are taken to follow the order of Tools.createMenu's items; any other id opens
		// the settings screen.
		default:
			return new Intent(context, SettingsActivity.class);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Tools.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(menuIntent(this, item));
		return super.onOptionsItemSelected(item);
	}
}
