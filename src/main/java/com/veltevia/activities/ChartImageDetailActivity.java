/*
 * Shows one site's chart over a chosen number of days, loaded on a worker thread. onCreate reads
 * the site from the database and takes the chartType or chartId extra. It checks the seven-day
 * radio button and passes control to analyseOfflinePrompts, which either asks to connect or calls
 * launchDialog to show a progress dialog and start run. run fills drawable through getImage, and
 * the handler either shows it or offers the connect prompt on failure. Each span button sets days
 * and reloads, prompting first when working offline with prompts on.
 */
package com.veltevia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.veltevia.R;
import com.veltevia.adapters.DatabaseAdapter;
import com.veltevia.enums.ChartType;
import com.veltevia.model.Site;
import com.veltevia.utils.Constants;
import com.veltevia.utils.Tools;

public class ChartImageDetailActivity extends Activity implements
		Runnable {

	/**
	 * The starting span, and the only span at which a stored reading chart image is used.
	 */
	private static int DEFAULT_DAYS = 7;

	private Drawable drawable;
	private Site site;
	private int siteId;
	private int chartId;
	/**
	 * Span passed to every Tools chart call; the span buttons set it before launchDialog, so run
	 * reads the new value.
	 */
	private int days;
	private SharedPreferences prefs;
	private ProgressDialog pd;
	private DatabaseAdapter dbAdapter;
	private ImageView chartView;
	private ChartType chartType;
	private boolean workingOffline;
	private boolean promptsOffline;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A screen that is gone shows neither the chart nor the prompt.
			if (isDestroyed()) {
				return;
			}
			pd.dismiss();
			if (msg.what == Constants.SUCCESS) {
				chartView.setImageDrawable(drawable);
			} else {
				showPromptMessage("A connection is needed for Chart Views.",
						"This prompt can be turned off on the settings page. Would you like to connect for chart now?");
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_chart_image_detail);

		// The site is looked up once by id; getImage uses its stored reading chart bytes.
		siteId = getIntent().getExtras().getInt("siteId");
		dbAdapter = new DatabaseAdapter(this);
		dbAdapter.open();
		site = dbAdapter.findSiteById(siteId, this.getResources());
		dbAdapter.close();

		prefs = this.getSharedPreferences("PREFS_PURE_SENSE", MODE_PRIVATE);

		if (getIntent().getExtras().getString("chartType") != null) {
			chartType = ChartType.valueOf(getIntent().getExtras().getString(
					"chartType"));
		} else {
			chartId = getIntent().getExtras().getInt("chartId");
		}

		chartView = (ImageView) findViewById(R.id.imageChart);
		RadioButton radio = (RadioButton) findViewById(R.id.sevenDaysRadioButton);
		radio.setChecked(true);
		days = DEFAULT_DAYS;
		analyseOfflinePrompts();
	}

	private void analyseOfflinePrompts() {
		workingOffline = prefs.getBoolean("workOffline", false);
		promptsOffline = prefs.getBoolean("offlinePrompts", false);

		// As on the chart list screen, only non-reading charts prompt when working offline, but
		// here connectivity is not checked, so the prompt appears whenever prompts are on.
		if (!ChartType.DEFAULT_READING_CHARTS.equals(chartType)
				&& workingOffline) {
			if (promptsOffline) {
				// for now only otherCharts
				showPromptMessage("A connection is needed for Chart Views.",
						"This prompt can be turned off on the settings page. Would you like to connect for chart now?");
			} else {
				launchDialog();
			}
		} else {
			launchDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// A download may outlive the screen; its dialog goes with the screen.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	public void launchDialog() {
		// The dialog is indeterminate and cannot be cancelled, so it stays up until the handler
		// dismisses it or the screen goes.
		pd = ProgressDialog.show(this, "", "Loading Chart...", true, false);
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		try {
			drawable = getImage();
			handler.sendEmptyMessage(Constants.SUCCESS);
		} catch (Exception e) {
			// Any exception from getImage becomes ERROR, and the handler answers it with the
			// connect prompt rather than an error message.
			handler.sendEmptyMessage(Constants.ERROR);
		}
	}

	/**
	 * Every span button has this shape: days is set before the prompt, so Yes loads the new span,
	 * while No closes the screen.
	 */
	public void setOneDayChart(View v) {
		days = 1;
		if (workingOffline && promptsOffline) {
			showPromptMessage(
					"The app needs to connect to the internet to update chart dates.",
					"Would you like to connect and update the chart? This message can be disabled on the Settings Tab.");
		} else {
			launchDialog();
		}
	}

	public void setTwoDaysChart(View v) {
		days = 2;
		if (workingOffline && promptsOffline) {
			showPromptMessage(
					"The app needs to connect to the internet to update chart dates.",
					"Would you like to connect and update the chart? This message can be disabled on the Settings Tab.");
		} else {
			launchDialog();
		}
	}

	public void setSevenDaysChart(View v) {
		days = DEFAULT_DAYS;
		if (workingOffline && promptsOffline) {
			showPromptMessage(
					"The app needs to connect to the internet to update chart dates.",
					"Would you like to connect and update the chart? This message can be disabled on the Settings Tab.");
		} else {
			launchDialog();
		}
	}

	public void setOneMonthChart(View v) {
		days = 31;
		if (workingOffline && promptsOffline) {
			showPromptMessage(
					"The app needs to connect to the internet to update chart dates.",
					"Would you like to connect and update the chart? This message can be disabled on the Settings Tab.");
		} else {
			launchDialog();
		}
	}

	public void setThreeMonthsChart(View v) {
		days = 90;
		if (workingOffline && promptsOffline) {
			showPromptMessage(
					"The app needs to connect to the internet to update chart dates.",
					"Would you like to connect and update the chart? This message can be disabled on the Settings Tab.");
		} else {
			launchDialog();
		}
	}

	public void setOneYearChart(View v) {
		days = 365;
		if (workingOffline && promptsOffline) {
			showPromptMessage(
					"The app needs to connect to the internet to update chart dates.",
					"Would you like to connect and update the chart? This message can be disabled on the Settings Tab.");
		} else {
			launchDialog();
		}
	}

	/**
	 * A reading chart uses the stored bytes only at 7 days when they exist; any other span
	 * downloads with the saved userId. With no chartType, chartId picks the web chart, and any
	 * other type gives null.
	 */
	private Drawable getImage() throws Exception {
		Drawable siteViewChartFromWeb = null;
		if (chartType == null) {
			siteViewChartFromWeb = Tools.getSiteViewChartFromWeb(siteId, days,
					chartId);
		} else {
			switch (chartType) {
			case DEFAULT_READING_CHARTS:
				if (days == DEFAULT_DAYS && site.readingChartImage != null) {
					Bitmap bitmapimage = BitmapFactory.decodeByteArray(
							site.readingChartImage, 0,
							site.readingChartImage.length);
					siteViewChartFromWeb = new BitmapDrawable(bitmapimage);
				} else {
					int userId = prefs.getInt("userId", 0);
					siteViewChartFromWeb = Tools
							.getSiteRedingChartFromWeb(siteId, days, userId);
				}
				break;
			case WATER_BALANCE_CHARTS:
				siteViewChartFromWeb = Tools.getSiteWaterBalanceChartFromWeb(
						siteId, days);
				break;
			default:
				siteViewChartFromWeb = null;
			}
		}
		return siteViewChartFromWeb;
	}

	/**
	 * Yes starts a load with the current days but leaves workOffline and promptsOffline as they
	 * were, so later span buttons prompt again; No finishes the activity.
	 */
	private void showPromptMessage(String subject, String body) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject)
				.setMessage(body)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						launchDialog();
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				ChartImageDetailActivity.this.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
