/*
 * Lists the chart types from the charts string-array resource and the user's saved chart views,
 * each in its own section. onCreate shows a progress dialog and starts run on a worker thread.
 * Unless offline mode is set, run refreshes the chart views from the web, then reads them from the
 * local store and keeps them in UserSession before signalling the handler. The handler builds the
 * two sections and sets the adapter. A failure message closes the screen. With a "siteId" extra, a
 * tap opens the site chart image screen for that site, and without one it opens the chart detail
 * screen.
 */
package com.veltevia.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.adapters.SectionedAdapter;
import com.veltevia.enums.ChartType;
import com.veltevia.model.ChartView;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;
import com.veltevia.utils.UserSession;
import com.veltevia.utils.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartActivity extends ListActivity implements Runnable{

	/**
	 * 0 means no site. Bundle.getInt also returns 0 when extras exist without "siteId". In that
	 * case the title reads "Site Detail", but taps still go to ChartDetailActivity.
	 */
	private int siteId = 0;
	private List<String> charts;
	/**
	 * Written by run before SUCCESS is sent, read by initSections afterwards.
	 */
	private List<ChartView> chartViews;
	private ProgressDialog pd;
	private SharedPreferences prefs;
	private WebService ws;
	private View row = null;

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.charts_list);
		ws = new WebService(this);
		ImageView returnImage = (ImageView)findViewById(R.id.returnToSiteDetail);
		if(getIntent().getExtras() != null){
			siteId = getIntent().getExtras().getInt("siteId");
			setTitle("Site Detail");
		}else{
			returnImage.setVisibility(View.INVISIBLE);
			setTitle("VelteVia Charts");
		}



		prefs = getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);
		String[] ch = getResources().getStringArray(R.array.charts);
		// Arrays.asList gives a fixed-size list view over the resource array.
		charts = Arrays.asList(ch);
		pd = ProgressDialog.show(this, "", "Loading Chart Views...", true, false);
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Built with the activity but set on the list only after the load succeeds. Header rows reuse
	 * convertView as a TextView caption.
	 */
	SectionedAdapter adapter = new SectionedAdapter() {
		protected View getHeaderView(String caption, int index,View convertView, ViewGroup parent) {
			TextView result = (TextView) convertView;
			if (convertView == null) {
				result = (TextView) getLayoutInflater().inflate(R.layout.header,
						null);
			}
			result.setText(caption);

			return (result);
		}
	};


	/**
	 * Called from the handler on the UI thread once chartViews is set. It adds the "Charts"
	 * section, then the "Chart Views" section.
	 */
	private void initSections(){


		adapter.addSection("Charts", new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, charts) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.charts_row, null);
				}

				TextView t = (TextView) v.findViewById(R.id.chartListText);
				String s = getItem(position);
				t.setText(s);

				// Reset on every bind because a recycled row may still show SELECTED_COLOR from a
				// tap.
				v.setBackgroundColor(Constants.GREEN_BACKGROUND);

				return v;
			}
		});

		adapter.addSection("Chart Views", new ArrayAdapter<ChartView>(this,
				android.R.layout.simple_list_item_1, chartViews) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.charts_row, null);
				}

				TextView t = (TextView) v.findViewById(R.id.chartListText);
				ChartView c = getItem(position);
				// A chart view row shows only its name, and onListItemClick reads its id.
				t.setText(c.name);

				v.setBackgroundColor(Constants.GREEN_BACKGROUND);

				return v;
			}

		});

	}

	@Override
	protected void onDestroy(){
		// The chart views may still be loading; their dialog goes with the screen.
		if(pd != null){
			pd.dismiss();
		}
		super.onDestroy();
	}

	public void backToSiteDetail(View view){
		// Finishing returns to the screen that opened this one.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Restores the row highlighted in onListItemClick, unless the screen was recreated since.
		if(row != null){
			row.setBackgroundColor(Constants.GREEN_BACKGROUND);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		v.setBackgroundColor(Constants.SELECTED_COLOR);
		row = v;
		// The item is a String for a chart type row or a ChartView for a saved view. Any other
		// item leaves type null and chartViewId 0.
		Object value = l.getAdapter().getItem(position);

		int chartViewId = 0;
		ChartType type = null;

		if(value instanceof String){
			// The chart type is derived from the row's display text.
			type = Tools.getChartTypeFromString((String)value);
		}else if(value instanceof ChartView){
			chartViewId = ((ChartView)value).id;
		}

		if(siteId == 0){
			Intent intent = new Intent(this, ChartDetailActivity.class);
			// A nonzero chartViewId sends "chartId", for example a view with id 7 sends chartId 7.
			// A chart type row sends the type's string as "chartType".
			if(chartViewId == 0){
				intent.putExtra("chartType", type.toString());
			}else{
				intent.putExtra("chartId", chartViewId);
			}
			startActivityForResult(intent,0);
		}else{
			Intent intent = new Intent(this, ChartImageDetailActivity.class);
			if(chartViewId == 0){
				intent.putExtra("chartType", type.toString());
			}else{
				intent.putExtra("chartId", chartViewId);
			}
			// The site screen additionally gets the site to chart.
			intent.putExtra("siteId", siteId);
			startActivityForResult(intent,0);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		Tools.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		Intent intent = null;
		if(item.getItemId() == 0){
			intent = new Intent(this,
					PointsMapActivity.class).putExtra("mapType", "normal").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else if(item.getItemId() == 1){
			intent = new Intent(this,
					PointsMapActivity.class).putExtra("mapType", "satellite").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else if(item.getItemId() == 2){
			intent = new Intent(this, PointsActivity.class);
		}else if(item.getItemId() == 3){
			intent = new Intent(this, ChartActivity.class);
		}else if(item.getItemId() == 4){ 
			intent = new Intent(this, AlertActivity.class);
		}					   

		if(item.getItemId() == 5){
			intent = new Intent(this, SettingsActivity.class);
		}

		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			// A screen that is gone shows neither the list nor the failure.
			if (isDestroyed()){
				return;
			}
			if (msg.what == Constants.SUCCESS){

				initSections();
				setListAdapter(adapter);
				pd.dismiss();

			}else{
				pd.dismiss();
				showMessage("Could not download chart views","Please check your internet connection and try again later.");
			}

		}

	};

	public void run() {

		boolean offline = prefs.getBoolean("workOffline", false);
		int userId = prefs.getInt("userId", 0);

		// Offline skips the refresh and lists whatever chart views were stored earlier.
		if(!offline){
			try{
				ws.updateAllChartViews(userId);
			}catch(Exception ex){
				handler.sendEmptyMessage(Constants.ERROR);
				return;
			}
		}
		chartViews = ws.getChartViewsFromDb(userId);
		// The cast requires getChartViewsFromDb to return an ArrayList.
		UserSession.chartViews = (ArrayList<ChartView>) chartViews;
		handler.sendEmptyMessage(Constants.SUCCESS);

	}

	private void showMessage(String subject, String body){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject)
		.setMessage(body)
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// OK also finishes the activity, so a failed load leaves this screen.
				dialog.cancel();
				ChartActivity.this.finish();
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
