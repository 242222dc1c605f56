/*
 * Lists the session's sites and irrigation sets under two headers and filters them again on every
 * change of the search text. showPoints reads both lists from UserSession, sorts them, filters
 * each by name and wraps each in a PointAdapter inside a SectionedAdapter, whose header rows are
 * not enabled. A tap becomes the same detail intent that the map screen uses.
 */
package com.veltevia.activities;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.adapters.SectionedAdapter;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Point;
import com.veltevia.model.Site;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;
import com.veltevia.utils.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The loaded sites and irrigation sets in two sections, each in its own order, filtered by the
 * search box. A tap opens the detail screen of the point.
 */
public class PointsActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Sites and Irrigation Sets");
		setContentView(R.layout.points_list);
		EditText searchBox = (EditText) findViewById(R.id.search_points_box);
		// The watcher filters after each edit, so there is no search button; TextWatcher requires
		// the two other callbacks, which do nothing here.
		searchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				showPoints(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// An empty filter shows every point at start.
		showPoints("");
	}

	private void showPoints(String text) {
		ArrayList<Site> sites = UserSession.getSites();
		ArrayList<IrrigationSet> sets = UserSession.getIrrigationSets();
		// Each list is sorted by its own natural order, so sites and sets are ordered
		// independently of each other.
		Collections.sort(sites);
		Collections.sort(sets);

		// The subclass only supplies header views. SectionedAdapter gives headers their own view
		// type, so a recycled header view is always one from the header layout and the TextView
		// cast holds.
		SectionedAdapter adapter = new SectionedAdapter() {
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				TextView result = (TextView) convertView;
				if (convertView == null) {
					result = (TextView) getLayoutInflater().inflate(R.layout.header, null);
				}
				result.setText(caption);
				return result;
			}
		};
		// Sections appear in the order added, Sites first, and each takes one extra row for its
		// header.
		adapter.addSection("Sites", new PointAdapter(matching(sites, text)));
		adapter.addSection("Irrigation Sets", new PointAdapter(matching(sets, text)));
		setListAdapter(adapter);
	}

	private ArrayList<Point> matching(List<? extends Point> points, String text) {
		ArrayList<Point> found = new ArrayList<Point>();
		for (Point p : points) {
			// This is the same case-insensitive substring test as the customer search, so an empty
			// or blank text matches every point.
			if (p.name.toLowerCase().contains(text.trim().toLowerCase())) {
				found.add(p);
			}
		}
		return found;
	}

	private class PointAdapter extends ArrayAdapter<Point> {

		PointAdapter(List<Point> points) {
			super(PointsActivity.this, android.R.layout.simple_list_item_1, points);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.points_row, null);
			}
			v.setBackgroundColor(Constants.GREEN_BACKGROUND);
			Point p = getItem(position);
			((ImageView) v.findViewById(R.id.pointImage)).setImageBitmap(p.icon);
			((TextView) v.findViewById(R.id.pointText)).setText(p.name);
			TextView extraText = (TextView) v.findViewById(R.id.extraText);
			// A Site shows its current water bank text; any other Point is cast to IrrigationSet
			// and shows its crop type.
			extraText.setText(p instanceof Site ? p.currentWaterBankText : ((IrrigationSet) p).cropType);
			return v;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// SectionedAdapter does not enable header rows, so a tapped position yields a Point rather
		// than a caption.
		startActivity(PointsMapActivity.detailIntent(this, (Point) l.getAdapter().getItem(position)));
		super.onListItemClick(l, v, position, id);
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
