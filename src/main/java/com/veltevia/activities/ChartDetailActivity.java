/*
 * Shows one chart at a time for the sites of the stored customer, and the previous and next arrows
 * step through those sites. onCreate loads the site list from the database. It then either asks
 * the user to connect or calls triggerThread, whose worker thread runs run to fetch the chart at
 * actualChartPos. The handler then puts that chart on screen. sites, actualChartPos and
 * actualDrawable are shared by the UI thread and the worker, and the handler reads actualDrawable
 * only after a SUCCESS message. Reading charts that already have stored image bytes are decoded
 * directly on arrow taps with no thread, and tapping the chart opens ChartImageDetailActivity for
 * the current site.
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
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.adapters.DatabaseAdapter;
import com.veltevia.adapters.ImageAdapter;
import com.veltevia.enums.ChartType;
import com.veltevia.model.Site;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;
import com.veltevia.utils.WebService;

import java.io.InputStream;
import java.util.ArrayList;

public class ChartDetailActivity extends Activity implements Runnable {

	private ArrayList<Site> sites;
	private Bitmap bitmapimage;
	private Bitmap prevBitmap;

	private DatabaseAdapter dbAdapter;

	private ImageView actualChartView;
	private ImageView previous;
	private ImageView next;
	private Drawable actualDrawable;
	private ProgressDialog pd;
	/**
	 * Index into sites of the chart on screen; updateTexts shows it one-based, so index 0 reads
	 * "Chart 1 of N".
	 */
	private int actualChartPos;
	private SharedPreferences prefs;
	private int totalCharts;
	private TextView siteChartName;
	private TextView positionCharts;
	private Drawable noChartDrawable;
	private Drawable noChartMatchingDrawable;
	private int userId;
	private ChartType chartType;

	/**
	 * Used only when no chartType extra arrived; it then drives the Tools lookups and is passed on
	 * to the image detail screen.
	 */
	private int chartId = 0;
	private WebService webService;

	private Gallery chartsGallery;

	private ArrayList<Site> siteImageDrawables;

	/**
	 * Read once in onCreate; when true, reading charts skip the refresh of all site images in run.
	 */
	private boolean workingOffline;

	/**
	 * The handler is created with the activity on the UI thread, so handleMessage runs there. It
	 * dismisses the progress dialog first. SUCCESS means actualDrawable is ready; any other value
	 * shows an error that closes the activity. A screen that is gone shows neither.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			pd.dismiss();
			if (msg.what == Constants.SUCCESS) {
				updateImage();
			} else {
				showMessage("Chart Download Failed",
						"Please check your internet connection and try again later.");
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_detail_activity);
		prefs = getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);
		dbAdapter = new DatabaseAdapter(this);
		webService = new WebService(this);
		userId = prefs.getInt("userId", 0);

		// A chartType extra selects a chart family; without one chartType stays null, and getImage
		// and loadImageDetail both branch on that null.
		if (getIntent().getExtras().getString("chartType") != null) {
			chartType = ChartType.valueOf(getIntent().getExtras().getString(
					"chartType"));
			setTitle(Tools.getStringFromChartType(chartType) + " Charts");
		} else {
			chartId = getIntent().getExtras().getInt("chartId");
			setTitle(Tools.findChartViewById(chartId).name + " Charts");
		}
		noChartDrawable = getResources().getDrawable(R.drawable.chart_failed);
		noChartMatchingDrawable = getResources().getDrawable(
				R.drawable.chart_no_match);
		actualChartView = (ImageView) findViewById(R.id.actualChart);
		previous = (ImageView) findViewById(R.id.prevChart);
		next = (ImageView) findViewById(R.id.nextChart);
		siteChartName = (TextView) findViewById(R.id.siteChartName);
		positionCharts = (TextView) findViewById(R.id.positionCharts);

		previous.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);

		// Sites are read once here and totalCharts is fixed from this list, so the counter never
		// changes while the screen is open.
		int customerId = prefs.getInt("customerId", 0);
		dbAdapter.open();
		sites = dbAdapter.fetchAllSitesByCustomer(customerId, this.getResources());
		dbAdapter.close();
		totalCharts = sites.size();
		actualChartPos = 0;

		workingOffline = prefs.getBoolean("workOffline", false);
		boolean promptsOffline = prefs.getBoolean("offlinePrompts", false);
		// When working offline, only non-reading charts need a connection check. If prompts are on
		// and no connection exists, the thread starts only from the prompt's Yes button. In every
		// other case the thread starts at once.
		if(!ChartType.DEFAULT_READING_CHARTS.equals(chartType) && workingOffline){
			boolean connectionExists = Tools.checkConnectivity(this);
			if(promptsOffline && !connectionExists){
				showPromptMessage("A connection is needed for Chart Views.", "This prompt can be turned off on the settings page. Would you like to connect for chart now?");
			} else{
				triggerThread();
			}
		} else {
			triggerThread();
		}

		// This runs before any download finishes.
		updateTexts();
	}

	@Override
	protected void onDestroy() {
		// A download may outlive the screen; its dialog goes with the screen.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	private void triggerThread() {
		String loading = "Loading Chart...";
		// Online reading charts refresh every site's image in run, hence the plural text; offline,
		// or for any other type, it stays "Loading Chart...".
		if (ChartType.DEFAULT_READING_CHARTS.equals(chartType)
				&& !workingOffline) {
			loading = "Loading Charts...";
		}
		// Indeterminate and not cancelable, so it blocks input until the handler or onDestroy
		// dismisses it.
		pd = ProgressDialog.show(this, "", loading, true, false);
		Thread thread = new Thread(this);
		thread.start();
	}

	private void updateTexts() {
		// With no sites there is no chart to count or name.
		if (sites.isEmpty()) {
			return;
		}
		int pos = actualChartPos + 1;
		positionCharts.setText("Chart " + pos + " of " + totalCharts);
		siteChartName.setText(sites.get(actualChartPos).name);
	}

	/**
	 * Picks a site list source by chartType, mirroring how getImage picks one chart; any exception
	 * or unhandled type yields an empty list, never null.
	 */
	private ArrayList<Site> getImageDrawables() {
		ArrayList<Site> drawables = null;
		try {
			if (chartType == null) {
				drawables = Tools.getAllChartViewsById(chartId);
			} else {
				switch (chartType) {
				case DEFAULT_READING_CHARTS:
					drawables = Tools.getAllReadingCharts(userId);
					break;
				case WATER_BALANCE_CHARTS:
					drawables = Tools.getAllWaterBalanceCharts();
					break;
				default:
					drawables = new ArrayList<Site>();
					break;
				}
			}
		} catch (Exception e) {
			drawables = new ArrayList<Site>();
		}
		return drawables;
	}

	private void updateImage() {
		actualChartView.setImageDrawable(actualDrawable);
		// changeButtonsVisibility
		if (sites.size() == 1) {
			next.setVisibility(View.INVISIBLE);
			previous.setVisibility(View.INVISIBLE);
		} else if (actualChartPos == sites.size() - 1) {
			next.setVisibility(View.INVISIBLE);
			previous.setVisibility(View.VISIBLE);
		} else if (actualChartPos == 0) {
			previous.setVisibility(View.INVISIBLE);
			next.setVisibility(View.VISIBLE);
		} else {
			next.setVisibility(View.VISIBLE);
			previous.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void run() {
		// Runs on the worker thread. Any exception, including one from the web refresh, becomes
		// ERROR.
		try {
			// The stored images of all sites are refreshed before the current chart is fetched,
			// with the chart_failed bitmap passed along to that refresh.
			if (ChartType.DEFAULT_READING_CHARTS.equals(chartType)
					&& !workingOffline) {
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.chart_failed);
				webService.updateAllDefaultReadingImageSites(sites, bm, userId);
			}
			// Written on the worker thread and read by updateImage only after the SUCCESS message
			// reaches the UI thread.
			actualDrawable = getImage(actualChartPos);
			handler.sendEmptyMessage(Constants.SUCCESS);
		} catch (Exception e) {
			handler.sendEmptyMessage(Constants.ERROR);
		}
	}

	public void loadPreviousCharts(View v) {
		// The position moves before anything loads, so updateTexts and the worker both see the new
		// chart.
		actualChartPos--;
		if (ChartType.DEFAULT_READING_CHARTS.equals(chartType)
				&& sites.get(actualChartPos).readingChartImage != null) {
			// The bitmap decoded for the last stored chart is recycled before the next decode, so
			// only one bitmap decoded here is held at a time.
			prevBitmap = bitmapimage;
			if (prevBitmap != null) {
				prevBitmap.recycle();
				prevBitmap = null;

			}
			bitmapimage = BitmapFactory
					.decodeByteArray(sites.get(actualChartPos).readingChartImage, 0,
							sites.get(actualChartPos).readingChartImage.length);
			actualDrawable = new BitmapDrawable(bitmapimage);

			// The stored byte count picks a placeholder. Under 600 bytes shows chart_failed, 600
			// to 4999 shows chart_no_match, and 5000 or more keeps the decoded bitmap. For
			// example, 3000 bytes shows chart_no_match.
			int size = sites.get(actualChartPos).readingChartImage.length;
			if (size < 600) {
				actualDrawable = noChartDrawable;
			} else if (size < 5000) {
				actualDrawable = noChartMatchingDrawable;
			}
			updateImage();
		} else {
			// Without stored bytes, or for any other chart type, the chart is fetched on the
			// worker thread instead.
			triggerThread();
		}
		updateTexts();
	}

	/**
	 * Same steps as loadPreviousCharts, one site forward; updateImage shows next only below the
	 * last index.
	 */
	public void loadNextCharts(View v) {
		actualChartPos++;
		if (ChartType.DEFAULT_READING_CHARTS.equals(chartType)
				&& sites.get(actualChartPos).readingChartImage != null) {

			prevBitmap = bitmapimage;
			if (prevBitmap != null) {
				prevBitmap.recycle();
				prevBitmap = null;

			}

			bitmapimage = BitmapFactory
					.decodeByteArray(sites.get(actualChartPos).readingChartImage, 0,
							sites.get(actualChartPos).readingChartImage.length);
			actualDrawable = new BitmapDrawable(bitmapimage);

			int size = sites.get(actualChartPos).readingChartImage.length;
			if (size < 600) {
				actualDrawable = noChartDrawable;
			} else if (size < 5000) {
				actualDrawable = noChartMatchingDrawable;
			}
			updateImage();
		} else {
			triggerThread();
		}
		updateTexts();
	}

	/**
	 * Passes the current site with the same chartType or chartId this screen received, so the
	 * detail screen resolves the chart the same way.
	 */
	public void loadImageDetail(View v) {
		Intent intent = new Intent(this, ChartImageDetailActivity.class);
		intent.putExtra("siteId", sites.get(actualChartPos).id);
		if (chartType != null) {
			intent.putExtra("chartType", chartType.toString());
		} else {
			intent.putExtra("chartId", chartId);
		}
		startActivity(intent);
	}

	/**
	 * chartsGallery and siteImageDrawables must both be set before this runs. A tapped item opens
	 * the detail screen for that item's site, built the same way as in loadImageDetail.
	 */
	private void setupGallery() {
		chartsGallery.setAdapter(new ImageAdapter(this, siteImageDrawables));
		chartsGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						Site site = (Site) parent.getAdapter().getItem(position);
						Intent intent = new Intent(ChartDetailActivity.this,
								ChartImageDetailActivity.class);
						intent.putExtra("siteId", site.id);
						if (chartType != null) {
							intent.putExtra("chartType", chartType.toString());
						} else {
							intent.putExtra("chartId", chartId);
						}
						ChartDetailActivity.this.startActivity(intent);
					}
				});
		chartsGallery.setSelection(0);
		positionCharts.setText("Chart 1 of " + chartsGallery.getCount());
	}

	/**
	 * Runs on the worker thread. With no chartType the web chart is looked up by chartId. Reading
	 * charts decode their stored bytes, or download, store and decode them. Water balance charts
	 * come from the web, and any other type gives null. The 7 passed in matches the default span
	 * of the detail screen.
	 */
	private Drawable getImage(int pos) throws Exception {

		int siteId = sites.get(pos).id;
		Drawable siteViewChartFromWeb = null;
		if (chartType == null) {
			siteViewChartFromWeb = Tools.getSiteViewChartFromWeb(siteId,
					7, chartId);
		} else {
			switch (chartType) {
			case DEFAULT_READING_CHARTS:
				if (sites.get(actualChartPos).readingChartImage != null) {
					// the image stored in database!
					Bitmap bitmapimage = BitmapFactory
							.decodeByteArray(sites.get(actualChartPos).readingChartImage,
									0,
									sites.get(actualChartPos).readingChartImage.length);
					siteViewChartFromWeb = new BitmapDrawable(bitmapimage);
				} else {
					// trying to download:
					InputStream is = Tools.getSiteRedingChartFromWebIS(siteId,
							7, userId);
					// The stream is read fully and closed before the database write, so the same
					// bytes are stored and decoded, and later arrow taps on this site decode them
					// without a thread.
					byte[] bytes = Tools.getBytes(is);
					is.close();
					dbAdapter.open();
					dbAdapter.updateSiteChartImage(sites.get(pos), bytes);
					dbAdapter.close();
					Bitmap b = BitmapFactory.decodeByteArray(bytes, 0,
							bytes.length);
					siteViewChartFromWeb = new BitmapDrawable(b);
				}
				break;
			case WATER_BALANCE_CHARTS:
				siteViewChartFromWeb = Tools.getSiteWaterBalanceChartFromWeb(
						siteId, 7);
				break;
			default:
				siteViewChartFromWeb = null;
			}
		}
		return siteViewChartFromWeb;
	}

	/**
	 * OK both cancels the dialog and finishes the activity, so the screen closes after a failed
	 * download.
	 */
	private void showMessage(String subject, String body) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject).setMessage(body)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						ChartDetailActivity.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Yes stores workOffline as false and starts the download; No finishes the activity without
	 * loading anything.
	 */
	private void showPromptMessage(String subject, String body) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject).setMessage(body)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("workOffline", false);
						editor.commit();
						triggerThread();
						dialog.cancel();
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				ChartDetailActivity.this.finish();
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Keeps the counter and name in step with the gallery selection by reading the Site from the
	 * adapter; selecting position 0 of 5 shows "Chart 1 of 5".
	 */
	private class SelectionChangeListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			int pos = position + 1;
			positionCharts.setText("Chart " + pos + " of "
					+ chartsGallery.getCount());
			Adapter ad = parent.getAdapter();
			Site s = (Site) ad.getItem(position);
			siteChartName.setText(s.name);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
