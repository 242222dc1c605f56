/*
 * Runs the alert screens against the service that TestSupport starts, with a customer logged in
 * and loaded before each test. The tests check that the list is ordered newest first and opens the
 * tapped alert, and that a customer without alerts gets a message. They check that the detail
 * screen downloads its chart once and later reads it from the database, and that tapping the chart
 * requests landscape, where the chart is shown alone. A last test leaves the detail screen during
 * a chart download and checks that its dialog closes and nothing more is shown.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.activities.AlertActivity;
import com.veltevia.activities.AlertDetailActivity;
import com.veltevia.adapters.DatabaseAdapter;
import com.veltevia.model.Alert;
import com.veltevia.utils.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

/**
 * Each test gets a fresh application from Robolectric's runner, and setUp resets the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertJobTest {

    @Before
    public void setUp() throws Exception {
        // Clears preferences, database and session, then logs in as USER with CUSTOMER's sites and
        // sets loaded.
        customerLoaded();
    }

    @Test
    public void listsTheAlertsNewestFirstAndOpensOne() throws Exception {
        AlertActivity alerts = start(AlertActivity.class, new Intent());
        // The list is filled on the main looper after the worker finishes, so the test waits for
        // the loading dialog to close before reading it.
        waitLoaded();
        ListAdapter list = alerts.getListAdapter();
        // Three alerts are expected for this customer, listed newest first.
        assertEquals(3, list.getCount());
        assertEquals("Heat stress", ((Alert) list.getItem(0)).text);
        assertEquals("Frost warning", ((Alert) list.getItem(1)).text);
        assertEquals("Wilting point reached", ((Alert) list.getItem(2)).text);
        for (int i = 0; i < 3; i++) {
            assertNotNull(((Alert) list.getItem(i)).icon);
        }
        TextView when = (TextView) list.getView(0, null, alerts.getListView()).findViewById(R.id.alertExtraText);
        // The row's time text has two spaces between the date and the time.
        assertEquals("Alert Time: Dec 15, 2026  02:20 PM", when.getText().toString());

        // Tapping the second row should open the detail screen with that alert's id as the alertId
        // extra.
        shadowOf(alerts.getListView()).performItemClick(1);
        Intent detail = started(alerts);
        assertEquals(AlertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(9001, detail.getIntExtra("alertId", 0));
    }

    @Test
    public void noAlertsSaysSo() throws Exception {
        // Switches the chosen customer to one that should have no alerts, so the screen reports it
        // in an alert dialog.
        prefs().edit().putInt("customerId", 102).commit();
        start(AlertActivity.class, new Intent());
        waitLoaded();
        assertEquals("No Alerts Found For The Last 7 Days",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theDetailShowsTheAlertAndStoresItsChart() throws Exception {
        // The alerts are downloaded into the database first, because the detail screen looks the
        // alert up by id there.
        new WebService(context()).updateAllCustomerAlerts(USER, CUSTOMER);
        AlertDetailActivity detail = start(AlertDetailActivity.class, new Intent().putExtra("alertId", 9001));
        assertEquals("Alert: Frost warning", ((TextView) detail.findViewById(R.id.alertName)).getText().toString());
        assertEquals("Site: North Block", ((TextView) detail.findViewById(R.id.alertSite)).getText().toString());
        waitLoaded();
        ImageView chart = (ImageView) detail.findViewById(R.id.alertChart);
        // The chart's width checks that the downloaded image reached the view.
        assertEquals(480, ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth());

        // the second time it comes from the database, with the service gone
        WebService.URL = "http://127.0.0.1:1/";
        // Nothing answers at that address, so a chart shown now must have come from the database.
        AlertDetailActivity again = start(AlertDetailActivity.class, new Intent().putExtra("alertId", 9001));
        ImageView stored = (ImageView) again.findViewById(R.id.alertChart);
        assertEquals(480, ((BitmapDrawable) stored.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tappedTheChartTurnsToLandscapeAndShowsItAlone() throws Exception {
        new WebService(context()).updateAllCustomerAlerts(USER, CUSTOMER);
        AlertDetailActivity detail = start(AlertDetailActivity.class, new Intent().putExtra("alertId", 9002));
        waitLoaded();
        detail.findViewById(R.id.alertChart).performClick();
        // Tapping only requests landscape and the screen is not recreated here, so the test sets
        // the land qualifier and opens a new screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        AlertDetailActivity landscape = start(AlertDetailActivity.class, new Intent().putExtra("alertId", 9002));
        // The landscape layout has no alert type label, which shows that the chart-only layout is
        // in use.
        assertNull(landscape.findViewById(R.id.alertType));
        ImageView chart = (ImageView) landscape.findViewById(R.id.alertChart);
        assertEquals(480, ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void inLandscapeAStoredChartIsShownAfterAnotherAlertsDownload() throws Exception {
        new WebService(context()).updateAllCustomerAlerts(USER, CUSTOMER);
        start(AlertDetailActivity.class, new Intent().putExtra("alertId", 9001));
        waitLoaded();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 image is stored for alert 9002 straight into the database, so a width of 40
        // later proves that the stored chart was shown.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        DatabaseAdapter db = new DatabaseAdapter(context()).open();
        db.updateAlertChartImage(db.findAlertById(9002, context().getResources()), png.toByteArray());
        db.close();
        // Tapping 9002's chart in portrait requests landscape before the landscape screen is
        // built.
        start(AlertDetailActivity.class, new Intent().putExtra("alertId", 9002)).findViewById(R.id.alertChart).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        AlertDetailActivity landscape = start(AlertDetailActivity.class, new Intent().putExtra("alertId", 9002));
        ImageView chart = (ImageView) landscape.findViewById(R.id.alertChart);
        assertEquals(40, ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void leavingWhileTheChartDownloadsClosesItsDialogAndShowsNothingMore() throws Exception {
        new WebService(context()).updateAllCustomerAlerts(USER, CUSTOMER);
        // The load callback is empty because the detail screen starts its chart download on its
        // own when it is created.
        leaveWhileLoading(AlertDetailActivity.class, new Intent().putExtra("alertId", 9001), screen -> { });
    }
}
