/*
 * Shows one site's details, loaded from the local database by the siteId extra, together with its
 * reading chart. onCreate fills the text fields from the Site and wires the buttons to other
 * screens, passing siteId on. loadImage then shows a cached chart or, when not offline, downloads
 * one through run() on a worker thread. run stores the bytes in the database, builds a drawable
 * into image and posts SUCCESS or ERROR to handler, which dismisses pd and shows the chart or an
 * error. chartBitmap turns both cached and downloaded bytes into either the chart or one of two
 * placeholder bitmaps, chosen by byte count.
 */
package com.veltevia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.adapters.DatabaseAdapter;
import com.veltevia.enums.ChartType;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Site;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;

import java.io.InputStream;

public class SiteDetailActivity extends Activity implements Runnable {

	private Site site;
	private DatabaseAdapter dbAdapter;
	private ImageView chartView;
	private ImageView nextDetailImage;
	private ImageView prevDetailImage;
	private TextView siteName;
	private TextView pressureSwitch;
	private TextView latestReadaingMain;
	private TextView currentWaterBank;
	private Button irrigationSetButton;
	private SharedPreferences prefs;
	private ProgressDialog pd;
	/**
	 * Null until run sets it from a downloaded chart, or openSiteImageDetail wraps the cached
	 * bitmap into it.
	 */
	private Drawable image;
	private Bitmap chartFailedBitmap;
	private Bitmap chartNoMatchBitmap;
	/**
	 * The cached chart shown by loadImage; it stays null when the chart is downloaded instead.
	 */
	private Bitmap bitmapimage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_detail);
		prefs = getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);
		dbAdapter = new DatabaseAdapter(this);

		setTitle("Site Detail");
		irrigationSetButton = (Button) findViewById(R.id.irrigationSetButton);

		// getExtras() is used without a check, so the caller has to supply extras that include
		// siteId.
		int siteId = getIntent().getExtras().getInt("siteId");
		
		// A missing loadFromSet reads as false, which leaves the button visible.
		boolean loadedFromSet = getIntent().getExtras().getBoolean("loadFromSet");

		if (loadedFromSet) {
			// Opened from an irrigation set, the button also gives up its layout space.
			irrigationSetButton.setVisibility(View.GONE);
		}

		// The database is opened only for this lookup and closed right after; run reopens it on
		// its own thread to save the chart.
		dbAdapter.open();
		site = dbAdapter.findSiteById(siteId, getResources());
		dbAdapter.close();

		currentWaterBank = (TextView) findViewById(R.id.currentWaterBank);

		nextDetailImage = (ImageView) findViewById(R.id.nextDetailImage);
		prevDetailImage = (ImageView) findViewById(R.id.prevDetailImage);

		chartView = (ImageView) findViewById(R.id.siteChart);
		siteName = (TextView) findViewById(R.id.siteName);
		pressureSwitch = (TextView) findViewById(R.id.pressureSwitch);
		latestReadaingMain = (TextView) findViewById(R.id.latestReadaingMain);

		// The placeholders are decoded before loadImage runs, because chartBitmap returns them for
		// small payloads.
		chartFailedBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.chart_failed);
		chartNoMatchBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.chart_no_match);

		// Appends the reading time to the label text that is already set in the view.
		latestReadaingMain.setText(latestReadaingMain.getText()
				+ Tools.hourFormat.format(site.lastReading));

		if (site.pressureSwitch) {
			pressureSwitch.setText(pressureSwitch.getText() + "On");
		} else {
			pressureSwitch.setText(pressureSwitch.getText() + "Off");
		}

		currentWaterBank.setText(currentWaterBank.getText()
				+ site.currentWaterBankText);

		siteName.setText(site.name);

		ImageView imageView = (ImageView) findViewById(R.id.siteIcon);
		imageView.setImageBitmap(site.gaugeIcon);

		IrrigationSet irrigationSet = Tools.findIrrigationSetBySiteId(siteId);
		// A site with no irrigation set gets a disabled button, though the listener below is still
		// attached.
		if (irrigationSet == null) {
			irrigationSetButton.setEnabled(false);
		}

		irrigationSetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				triggerActivity(IrrigationSetDetailActivity.class);
			}
		});

		if (site.hasWeatherStation) {
			nextDetailImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					triggerActivity(SiteDetailReadingsActivity.class);
				}
			});
		} else {
			// INVISIBLE hides the arrow but keeps its space in the layout, unlike the GONE used
			// for the irrigation button.
			nextDetailImage.setVisibility(View.INVISIBLE);
		}

		prevDetailImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				triggerActivity(ChartActivity.class);
			}
		});

		loadImage();

	}

	/**
	 * A cached chart is shown at once. With no cached chart and offline mode on, no download
	 * starts and no dialog appears, so chartView keeps whatever it already shows.
	 */
	private void loadImage() {
		boolean offline = prefs.getBoolean("workOffline", false);
		if (site.readingChartImage != null) {
			bitmapimage = chartBitmap(site.readingChartImage);
			chartView.setImageBitmap(bitmapimage);
		} else if (!offline) {
			// pd is set before the thread starts, because handler dismisses it.
			pd = ProgressDialog.show(this, "", "Loading Chart...", true, false);
			Thread thread = new Thread(this);
			thread.start();
		}

	}

	/**
	 * The stored or downloaded chart's size decides what is shown: under 600 bytes gives "failed",
	 * 600 to 4999 gives "no match", and 5000 or more gives the decoded chart. For example, 3000
	 * bytes show "no match".
	 */
	private Bitmap chartBitmap(byte[] bytes) {
		if (bytes.length < 600) {
			return chartFailedBitmap;
		} else if (bytes.length < 5000) {
			return chartNoMatchBitmap;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A download may outlive the screen; its dialog goes with the screen.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread started by loadImage. The bytes are saved even when they will only
	 * show a placeholder. An exception from the download, the stream close or the database sends
	 * ERROR.
	 */
	@Override
	public void run() {

		try {
			int userId = prefs.getInt("userId", 0);
			InputStream is = Tools.getSiteRedingChartFromWebIS(site.id, 7,
					userId);
			// Bytes are cached before the size check.
			byte[] bytes = Tools.getBytes(is);
			is.close();
			dbAdapter.open();
			dbAdapter.updateSiteChartImage(site, bytes);
			dbAdapter.close();
			// A downloaded chart reaches the UI only through image.
			image = new BitmapDrawable(chartBitmap(bytes));
			handler.sendEmptyMessage(Constants.SUCCESS);
		} catch (Exception e) {
			handler.sendEmptyMessage(Constants.ERROR);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// SUCCESS shows the downloaded chart; anything else reports the failure. A screen that
			// is gone shows neither.
			if (isDestroyed()) {
				return;
			}
			// pd is non-null here, because only loadImage starts the thread, and it sets pd first.
			pd.dismiss();
			if (msg.what == Constants.SUCCESS) {
				chartView.setImageDrawable(image);
			} else {
				showMessage("Chart Download Failed",
						"Please check your internet connection and try again later.");
			}
		}
	};

	/**
	 * Opens the full chart view when image already holds a drawable; otherwise it first wraps the
	 * cached bitmap into image. The detail screen receives only siteId and the chart type, not the
	 * image itself.
	 */
	public void openSiteImageDetail(View view) {
		if (image != null) {
			Intent intent = new Intent(this, ChartImageDetailActivity.class);
			intent.putExtra("siteId", site.id);
			intent.putExtra("chartType", ChartType.DEFAULT_READING_CHARTS.toString());
			startActivityForResult(intent, 0);
		} else {
			image = new BitmapDrawable(bitmapimage);
			if (image != null) {
				Intent intent = new Intent(this, ChartImageDetailActivity.class);
				intent.putExtra("siteId", site.id);
				intent.putExtra("chartType", ChartType.DEFAULT_READING_CHARTS.toString());
				startActivityForResult(intent, 0);
			}
		}
	}

	private void triggerActivity(Class target) {
		// Every linked screen receives the site's id as siteId.
		Intent intent = new Intent(this, target);
		intent.putExtra("siteId", site.id);
		startActivityForResult(intent, 0);
	}

	private void showMessage(String subject, String body) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject).setMessage(body)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Tools.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Uses the same item ids as SettingsActivity's menu, but the map entries send no
	 * forceLocationRefresh and every screen is started for a result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		if (item.getItemId() == 0) {
			intent = new Intent(this, PointsMapActivity.class)
					.putExtra("mapType", "normal")
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (item.getItemId() == 1) {
			intent = new Intent(this, PointsMapActivity.class).putExtra(
					"mapType", "satellite").addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (item.getItemId() == 2) {
			intent = new Intent(this, PointsActivity.class);
		} else if (item.getItemId() == 3) {
			intent = new Intent(this, ChartActivity.class);
		} else if (item.getItemId() == 4) {
			intent = new Intent(this, AlertActivity.class);
		}

		if (item.getItemId() == 5) {
			intent = new Intent(this, SettingsActivity.class);
		}
		startActivityForResult(intent, 0);
		return super.onOptionsItemSelected(item);
	}

}
