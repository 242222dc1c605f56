/*
 * Shows the alerts stored for the saved user and customer as a list. onCreate shows a progress
 * dialog and starts run on a worker thread. Unless offline mode is set, run first refreshes the
 * alerts through the web service, then reads them from the local store, sorts them and publishes
 * them in UserSession before signalling the handler. The handler runs on the UI thread and either
 * builds the list adapter or shows a message whose OK button opens the points map. Tapping a row
 * highlights it and opens the detail screen for that alert id, and the highlight is undone when
 * that screen returns.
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
import com.veltevia.model.Alert;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;
import com.veltevia.utils.UserSession;
import com.veltevia.utils.WebService;

import java.util.ArrayList;
import java.util.Collections;

public class AlertActivity extends ListActivity implements Runnable{

	private ProgressDialog pd;
	private SharedPreferences prefs;
	private ArrayAdapter<Alert> adapter = null;
	/**
	 * Filled by run on the worker thread before SUCCESS is sent, and read only after that by the
	 * handler and the adapter.
	 */
	private ArrayList<Alert> alerts;
	private WebService ws;
	/**
	 * Row highlighted by the last tap, kept so onActivityResult can restore its colour.
	 */
	private View row = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setTitle("Alerts");
		ws = new WebService(this);
		prefs = getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);
		setContentView(R.layout.alerts_list);
		// Indeterminate and not cancelable, so the user waits until the handler dismisses it on
		// either outcome.
		pd = ProgressDialog.show(this, "", "Loading Alerts...", true, false);
		Thread thread = new Thread(this);
		thread.start();
	}
	
	private void prepareList(){
		
		 // Backs the list with the sorted alerts. A recycled row is reused, otherwise alert_row is
		 // inflated.
		 this.adapter = new ArrayAdapter<Alert>(this,android.R.layout.simple_list_item_1,alerts){

			public View getView(int position, View convertView, ViewGroup parent) {

	            View v = convertView;

	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.alert_row, null);
	            }
	            
	            // Set on every bind because a recycled view may still carry SELECTED_COLOR from a
	            // tap.
	            v.setBackgroundColor(Constants.GREEN_BACKGROUND);

	            Alert a = getItem(position);

	            TextView alertText = (TextView) v.findViewById(R.id.alertText);
	            TextView alertExtraText = (TextView) v.findViewById(R.id.alertExtraText);

	            alertText.setText(a.text);
	            alertExtraText.setText("Alert Time: " + Tools.hourFormat.format(a.date));

	            ImageView imageView = (ImageView)v.findViewById(R.id.alertImage);
	            imageView.setImageBitmap(a.icon);

	            return v;

	        }	
		};
		this.setListAdapter(adapter);
		
	}
	private void showMessage(String subject, String body){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject)
			   .setMessage(body)
		       .setNeutralButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing map
						// screen in the task instead of stacking a new one.
						Intent intent = new Intent(AlertActivity.this,PointsMapActivity.class).putExtra("mapType", "normal").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);	
					}
					
				});
				AlertDialog alert = builder.create();
				alert.show();
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		v.setBackgroundColor(Constants.SELECTED_COLOR);
		row = v;
		// The alert is taken from the list's adapter by position, and only its id goes to the
		// detail screen.
		Alert a = (Alert) l.getAdapter().getItem(position);
		Intent intent = new Intent(this, AlertDetailActivity.class);
		intent.putExtra("alertId", a.id);
		// Request code 0. The result is not inspected, and returning only triggers the colour
		// reset in onActivityResult.
		startActivityForResult(intent, 0);
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		row.setBackgroundColor(Constants.GREEN_BACKGROUND);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	/**
	 * Created during construction on the UI thread, so handleMessage runs there. SUCCESS means
	 * loaded; any other value means the refresh failed.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == Constants.SUCCESS){
				// An empty result gets a background drawable and a message instead of an adapter,
				// so prepareList is not called.
				if(alerts.isEmpty()){
					pd.dismiss();
					AlertActivity.this.getListView().setBackgroundDrawable(
		            		getResources().getDrawable(R.drawable.background_drops));
					showMessage("","No Alerts Found For The Last 7 Days");
				}else{
					prepareList();
					pd.dismiss();
				}
				
			}else{
				pd.dismiss();
				showMessage("Could not download alerts","Please check your internet connection and try again later.");
			}
			
		}

	};

	public void run() {
		
		// Defaults when nothing is stored: online, user 0, customer 0.
		boolean offlineMode = prefs.getBoolean("workOffline", false);
		int userId = prefs.getInt("userId", 0);
		int customerId = prefs.getInt("customerId", 0);
		if(!offlineMode){
			try{
				// A thrown refresh sends ERROR and returns, so the local store is not read at all.
				ws.updateAllCustomerAlerts(userId,customerId);
			}catch(Exception ex){
				handler.sendEmptyMessage(Constants.ERROR);
				return;
			}
			
		}
		alerts = ws.getAlertsForCustomerFromDb(userId,customerId);
		// Collections.sort uses Alert's natural ordering, so Alert must implement Comparable.
		Collections.sort(alerts);
		UserSession.alerts = alerts;
		handler.sendEmptyMessage(Constants.SUCCESS);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		Tools.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		Intent intent = null;
		// Ids 0 and 1 open the map in normal or satellite mode, and 2 to 5 open the points,
		// charts, alerts and settings screens.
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


	
	
}
