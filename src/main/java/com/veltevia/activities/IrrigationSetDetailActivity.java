/*
 * Shows one irrigation set on two layouts that replace each other within the same activity.
 * onCreate finds the set once by its primary monitoring station id. Each show method calls
 * setContentView, which inflates the layout anew, so the captions it appends to start fresh every
 * time. Both pages share the openSite listener, which opens that station's site detail with
 * loadFromSet set.
 */
package com.veltevia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.model.IrrigationSet;
import com.veltevia.utils.Tools;

/**
 * The irrigation set whose primary monitoring station is the "siteId" extra, on two pages: its
 * summary and its last seven days. The arrows move between the pages.
 */
public class IrrigationSetDetailActivity extends Activity {

	/**
	 * Looked up once in onCreate; both pages read it.
	 */
	private IrrigationSet set;

	private final View.OnClickListener openSite = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(IrrigationSetDetailActivity.this, SiteDetailActivity.class);
			// The station id passed here is the same value that found the set in onCreate.
			intent.putExtra("siteId", set.primaryMonitoringStationId);
			intent.putExtra("loadFromSet", true);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Irrigation Set Detail");
		// getExtras() is null when the intent has no extras, so a caller must pass siteId, as
		// PointsMapActivity.detailIntent does.
		set = Tools.findIrrigationSetBySiteId(getIntent().getExtras().getInt("siteId"));
		showSummary();
	}

	private void showSummary() {
		// Replacing the content view drops the other page's views, so each switch fills freshly
		// inflated labels.
		setContentView(R.layout.irrigation_set_detail);
		((ImageView) findViewById(R.id.setIcon)).setImageBitmap(set.gaugeIcon);
		((TextView) findViewById(R.id.setName)).setText(set.name);
		append(R.id.cropType, set.cropType);
		append(R.id.acres, Tools.doubleToString(set.acres));
		// chillHours is appended as it stands, while the other numbers go through doubleToString.
		append(R.id.chillHours, set.chillHours);
		append(R.id.heatHours, Tools.doubleToString(set.heatHours));
		append(R.id.growingDegreeDays, Tools.doubleToString(set.gdd));
		append(R.id.rootZoneWater, Tools.doubleToString(set.rzAvailableWater));
		append(R.id.dwbWater, Tools.doubleToString(set.dwbAvailWater));
		findViewById(R.id.siteButton).setOnClickListener(openSite);
		// The right arrow switches to the seven-day page within this activity; no new screen
		// starts, so Back leaves the activity rather than returning to the summary.
		findViewById(R.id.nextSevenDaysDetailImage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSevenDays();
			}
		});
	}

	private void showSevenDays() {
		setContentView(R.layout.irrigation_set_seven_days_detail);
		((ImageView) findViewById(R.id.setSevenDaysIcon)).setImageBitmap(set.gaugeIcon);
		((TextView) findViewById(R.id.setSevenDaysName)).setText(set.name);
		append(R.id.cropTypeSevenDays, set.cropType);
		append(R.id.acresSevenDays, Tools.doubleToString(set.acres));
		append(R.id.etoSevenDays, Tools.doubleToString(set.eto));
		append(R.id.kcSevenDays, Tools.doubleToString(set.kc));
		append(R.id.etcSevenDays, Tools.doubleToString(set.etc));
		append(R.id.appliedWaterSevenDays, Tools.doubleToString(set.appliedWater));
		append(R.id.etcLessSevenDays, Tools.doubleToString(set.etcLessAw));
		append(R.id.scheduledHoursSevenDays, Tools.doubleToString(set.scheduledHours));
		append(R.id.actualHoursSevenDays, Tools.doubleToString(set.actualHours));
		findViewById(R.id.siteSevenDaysButton).setOnClickListener(openSite);
		// The left arrow goes back to the summary page in the same way.
		findViewById(R.id.prevSevenDaysDetailImage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSummary();
			}
		});
	}

	/**
	 * Appends the value to the caption that the layout gives the label.
	 */
	private void append(int labelId, String value) {
		// The layout's own text serves as the caption: a label reading "Acres: " with value "12.5"
		// ends as "Acres: 12.5". A second call on the same views would append the value again,
		// which the re-inflation in each show method avoids.
		TextView label = (TextView) findViewById(labelId);
		label.setText(label.getText() + value);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Tools.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(PointsMapActivity.menuIntent(this, item));
		return super.onOptionsItemSelected(item);
	}
}
