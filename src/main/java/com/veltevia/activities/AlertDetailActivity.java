/*
 * Shows one alert, looked up in the local database by the "alertId" extra. When the layout has the
 * text fields, it also shows the alert's type, time, name, site and icon. The chart comes from one
 * of three sources, tried in order. The first is the static drawable, used only in the layout
 * without those fields and only for the same alert. The second is the bytes already stored on the
 * alert. The third, when online, is a download on a worker thread that saves the bytes to the
 * database, builds the static drawable and signals the handler.
 */
package com.veltevia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.adapters.DatabaseAdapter;
import com.veltevia.model.Alert;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;

import java.io.InputStream;

public class AlertDetailActivity extends Activity implements Runnable {
	
	/**
	 * Static, so the drawable outlives the activity recreated by chartTapped's orientation change.
	 * It is reused only in the chart-only layout, and only for the alert it was downloaded for.
	 */
	private static Drawable image;
	/**
	 * Id of the alert whose chart is held in image. Both are written together in run.
	 */
	private static int imageAlertId;
	private Bitmap bitmapimage;
	private Alert alert;
	private ProgressDialog pd;
	private ImageView chartView;
	private SharedPreferences prefs;
	private DatabaseAdapter dbAdapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
		// Portrait keeps the title, and landscape drops the title bar. requestFeature has to run
		// before setContentView.
		if (display.getWidth() < display.getHeight()){
			setTitle("Alert Detail");
		}
		else{
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		
		setContentView(R.layout.alert_detail);
		dbAdapter = new DatabaseAdapter(this);
		
		int alertId = getIntent().getExtras().getInt("alertId");
		// The database is opened only around the lookup. run reopens it for its update.
		dbAdapter.open();
		
		alert = dbAdapter.findAlertById(alertId,this.getResources());
		dbAdapter.close();
		prefs = getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);
		
		TextView alertType = (TextView)findViewById(R.id.alertType);
		TextView alertTime = (TextView)findViewById(R.id.alertTime);
		TextView alertName = (TextView)findViewById(R.id.alertName);
		TextView alertSite = (TextView)findViewById(R.id.alertSite);
		chartView = (ImageView)findViewById(R.id.alertChart);
		
		// A null alertType marks the layout without the detail fields, where only the chart is
		// filled.
		if(alertType != null){
			// Each value is appended to the label text already in the layout.
			alertType.setText(alertType.getText() + alert.displayType);
			alertTime.setText(alertTime.getText() + Tools.hourFormat.format(alert.date));
			alertName.setText(alertName.getText() + alert.text);
			alertSite.setText(alertSite.getText() + alert.siteName);
			ImageView imageView = (ImageView)findViewById(R.id.alertIcon);
			imageView.setImageBitmap(alert.icon);
		}
		
		// Chart-only layout with a drawable from an earlier download of this alert: it is shown
		// without decoding or downloading.
		if(image != null && imageAlertId == alertId && alertType == null){
			chartView.setImageDrawable(image);
		}else{
			boolean offline = prefs.getBoolean("workOffline", false);
			// Offline with no stored bytes, neither branch runs, so the chart stays empty and no
			// dialog appears.
			if(!offline && alert.chartImage == null){
				pd = ProgressDialog.show(this, "", "Loading Chart...", true, false);
				Thread thread = new Thread(this);
				thread.start();
			}else if(alert.chartImage != null){
				// Stored bytes are decoded on the UI thread without any download.
				bitmapimage = BitmapFactory.decodeByteArray(alert.chartImage, 0, alert.chartImage.length);
				chartView.setImageBitmap(bitmapimage);
			}
			
		}

	}
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			// A screen that is gone shows neither the chart nor the failure.
			if (isDestroyed()){
				return;
			}
			if (msg.what == Constants.SUCCESS){
				
				chartView.setImageDrawable(image);
				pd.dismiss();
				
			}else{
				pd.dismiss();
				showMessage("Chart Download Failed","Please check your internet connection and try another date range");
			}
			
		}
			
	};
	public void run() {
		
		try{
			int userId = prefs.getInt("userId", 0);
			// User 0 is sent when no id is stored.
			InputStream is = Tools.getAlertISFromWeb(alert,userId);
			byte[] bytes = Tools.getBytes(is);
			// The stream is fully read into bytes before it is closed.
			is.close();
			dbAdapter.open();
			// Saving the bytes lets a later visit to this alert take the decode branch instead of
			// downloading again.
			dbAdapter.updateAlertChartImage(alert,bytes);
			dbAdapter.close();
			bitmapimage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// Assigned before the message is sent, so the handler's SUCCESS branch finds it set.
			image = new BitmapDrawable(bitmapimage);
			imageAlertId = alert.id;
			handler.sendEmptyMessage(Constants.SUCCESS);
		}catch(Exception ex){
			// Any exception, from the download, database or decode, ends as ERROR.
			handler.sendEmptyMessage(Constants.ERROR);
		}
		
		
	}
	
	@Override
	protected void onDestroy(){
		// A download may outlive the screen; its dialog goes with the screen.
		if(pd != null){
			pd.dismiss();
		}
		super.onDestroy();
	}
	
	public void chartTapped(View v){
		
		// Locks this activity to landscape. The lock stays for the rest of its use.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
	}
	
	private void showMessage(String subject, String body){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject)
			   .setMessage(body)
			   .setNeutralButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		Tools.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		Intent intent = null;
		// Same id-to-screen mapping as the other screens' menus.
		if(item.getItemId() == 0){
			intent = new Intent(this,PointsMapActivity.class).putExtra("mapType", "normal").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else if(item.getItemId() == 1){
			intent = new Intent(this,PointsMapActivity.class).putExtra("mapType", "satellite").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
