/*
 * Shows a fixed legend of map icons as a sectioned list with three sections: Sites, Irrigation
 * Sets and Alerts. onCreate sets the layout and then calls initSections. initSections builds one
 * ArrayAdapter per section from the get* methods and registers each with the shared
 * SectionedAdapter. Each section adapter sends row drawing to setupView, which fills a legend_row
 * with a Point's icon and displayName. The SectionedAdapter only adds a caption header above each
 * section. Every Point is built in code with a bitmap decoded from resources, so nothing is loaded
 * from the network or a database.
 */
package com.veltevia.activities;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.adapters.SectionedAdapter;
import com.veltevia.model.Alert;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Point;
import com.veltevia.model.Site;
import com.veltevia.utils.Constants;

import java.util.ArrayList;

public class LegendActivity extends ListActivity {

	/**
	 * Shared by every section. The rows come from the section adapters that initSections adds to
	 * it. This subclass only supplies the header view that shows each section's caption.
	 */
	SectionedAdapter adapter = new SectionedAdapter() {

		@Override
		protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
			// A recycled header is reused as it is. The cast requires the root of the header
			// layout to be a TextView, or a ClassCastException is thrown.
			TextView result = (TextView) convertView;
			if (convertView == null) {
				result = (TextView) getLayoutInflater().inflate(R.layout.header, null);
			}

			result.setText(caption);

			return (result);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initSections calls setListAdapter. Otherwise ListActivity
		// installs its own default list layout.
		setContentView(R.layout.legend_list);
		initSections();
	}

	private void initSections() {

		// Sections appear in the order they are added. Each anonymous adapter passes itself to
		// setupView, so getItem reads from this section's own list.
		adapter.addSection("Sites", new ArrayAdapter<Point>(this, android.R.layout.simple_list_item_1, getSites()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return LegendActivity.this.setupView(position, convertView, this);
			}
		});

		adapter.addSection("Irrigation Sets", new ArrayAdapter<Point>(this, android.R.layout.simple_list_item_1, getIrrigationSets()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return LegendActivity.this.setupView(position, convertView, this);
			}
		});

		adapter.addSection("Alerts", new ArrayAdapter<Point>(this, android.R.layout.simple_list_item_1, getAlerts()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return LegendActivity.this.setupView(position, convertView, this);
			}

		});

		// Set only after all three sections are added, so the list is built from the full set of
		// sections.
		setListAdapter(adapter);

	}

	/**
	 * Reuses convertView when one is given and inflates legend_row only when none is. Background,
	 * icon, text and text colour are set on every call, because a recycled row may still show
	 * another item's values.
	 */
	private View setupView(int position, View convertView, ArrayAdapter<Point> adapter) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.legend_row, null);
		}
		v.setBackgroundColor(Constants.GREEN_BACKGROUND);
		// Position is looked up in the adapter that was passed in, not in the sectioned adapter.
		Point point = adapter.getItem(position);
		TextView pointText = (TextView) v.findViewById(R.id.legendText);
		ImageView imageView = (ImageView) v.findViewById(R.id.legendImage);

		imageView.setImageBitmap(point.icon);
		pointText.setText(point.displayName);
		pointText.setTextColor(Constants.WHITE_COLOR);

		return v;
	}

	/**
	 * Builds the 13 site entries in display order. Only the icon and displayName are set on each
	 * Site. Each call decodes all 13 bitmaps again.
	 */
	public ArrayList<Point> getSites() {

		ArrayList<Point> points = new ArrayList<Point>();

		// Each entry follows the same three steps: create the Point, decode its icon from a
		// drawable resource, and set the label shown in the row.
		Site siteTooWet = new Site();

		siteTooWet.icon = BitmapFactory.decodeResource(getResources(), R.drawable.site_too_wet_no_alert);
		siteTooWet.displayName = "Too Wet";
		points.add(siteTooWet);

		Site siteWet = new Site();

		siteWet.icon = BitmapFactory.decodeResource(getResources(), R.drawable.site_wet_no_alert);
		siteWet.displayName = "Wet";
		points.add(siteWet);

		Site siteVeryGood = new Site();

		siteVeryGood.icon = BitmapFactory.decodeResource(getResources(), R.drawable.site_good_no_alert);
		siteVeryGood.displayName = "Very Good";
		points.add(siteVeryGood);

		Site siteGood = new Site();

		siteGood.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_site_dry);
		siteGood.displayName = "Good";
		points.add(siteGood);

		Site siteLow = new Site();

		siteLow.icon = BitmapFactory.decodeResource(getResources(), R.drawable.site_very_dry_no_alert);
		siteLow.displayName = "Low";
		points.add(siteLow);

		Site siteDry = new Site();

		siteDry.icon = BitmapFactory.decodeResource(getResources(), R.drawable.site_too_dry_no_alert);
		siteDry.displayName = "Dry";
		points.add(siteDry);

		Site siteNoData = new Site();

		siteNoData.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_site_no_data);
		siteNoData.displayName = "No Recent Data";
		points.add(siteNoData);

		Site siteInsData = new Site();

		siteInsData.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_site_insufficent_data);
		siteInsData.displayName = "No Bounds Set";
		points.add(siteInsData);

		Site siteNotInstalled = new Site();

		siteNotInstalled.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_site_not_installed);
		siteNotInstalled.displayName = "Not Installed";
		points.add(siteNotInstalled);

		Site siteInactive = new Site();

		siteInactive.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_site_inactive);
		siteInactive.displayName = "Inactive";
		points.add(siteInactive);

		Site siteWeatherSt = new Site();

		siteWeatherSt.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ws_site_good_no_alert);
		siteWeatherSt.displayName = "Weather Station Attached";
		points.add(siteWeatherSt);

		Site siteAlert = new Site();

		siteAlert.icon = BitmapFactory.decodeResource(getResources(), R.drawable.site_good_generic_alert);
		siteAlert.displayName = "Alert";
		points.add(siteAlert);

		Site siteWeathOnly = new Site();

		siteWeathOnly.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ws_only_no_alert);
		siteWeathOnly.displayName = "Weather Station Only";
		points.add(siteWeathOnly);

		return points;
	}

	/**
	 * Builds the 8 irrigation-set entries in display order, the same way as getSites. Each call
	 * decodes every bitmap again.
	 */
	public ArrayList<Point> getIrrigationSets() {

		ArrayList<Point> points = new ArrayList<Point>();

		IrrigationSet setTooWet = new IrrigationSet();

		setTooWet.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_set_too_wet);
		setTooWet.displayName = "Too Wet";
		points.add(setTooWet);

		IrrigationSet setWet = new IrrigationSet();

		setWet.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_set_wet);
		setWet.displayName = "Wet";
		points.add(setWet);

		IrrigationSet setVeryGood = new IrrigationSet();

		setVeryGood.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_set_good);
		setVeryGood.displayName = "Very Good";
		points.add(setVeryGood);

		IrrigationSet setGood = new IrrigationSet();

		setGood.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_set_dry);
		setGood.displayName = "Good";
		points.add(setGood);

		IrrigationSet setLow = new IrrigationSet();

		setLow.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_set_very_dry);
		setLow.displayName = "Low";
		points.add(setLow);

		IrrigationSet setDry = new IrrigationSet();

		setDry.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_set_too_dry);
		setDry.displayName = "Dry";
		points.add(setDry);

		IrrigationSet setNoMonit = new IrrigationSet();

		setNoMonit.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_set_no_monitoring);
		setNoMonit.displayName = "No Monitoring";
		points.add(setNoMonit);

		IrrigationSet setInactive = new IrrigationSet();

		setInactive.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_set_inactive);
		setInactive.displayName = "Inactive";
		points.add(setInactive);

		return points;
	}

	/**
	 * Builds the 5 alert entries in display order. Each one is an Alert with only an icon and a
	 * displayName set.
	 */
	private ArrayList<Point> getAlerts() {
		ArrayList<Point> points = new ArrayList<Point>();

		Alert rainAlert = new Alert();

		rainAlert.icon = BitmapFactory.decodeResource(getResources(), R.drawable.alert_rain);
		rainAlert.displayName = "Rain Alert";
		points.add(rainAlert);

		Alert heatAlert = new Alert();

		heatAlert.icon = BitmapFactory.decodeResource(getResources(), R.drawable.alert_heat);
		heatAlert.displayName = "Heat Alert";
		points.add(heatAlert);

		Alert coldAlert = new Alert();

		coldAlert.icon = BitmapFactory.decodeResource(getResources(), R.drawable.alert_cold);
		coldAlert.displayName = "Cold Alert";
		points.add(coldAlert);

		Alert wiltAlert = new Alert();

		wiltAlert.icon = BitmapFactory.decodeResource(getResources(), R.drawable.alert_wilt);
		wiltAlert.displayName = "Wilt Alert";
		points.add(wiltAlert);

		Alert frostAlert = new Alert();

		frostAlert.icon = BitmapFactory.decodeResource(getResources(), R.drawable.alert_frost);
		frostAlert.displayName = "Frost Alert";
		points.add(frostAlert);

		return points;
	}

}
