/*
 * Opens the site detail and site readings screens for the stored sites 1001 and 1003 and checks
 * their text, chart image and navigation buttons. The chart download runs in the background, so
 * tests call waitLoaded before they read the image, and they use stored to read from the database
 * what the screen cached. Site 1001 has a weather station and an irrigation set; site 1003 has
 * neither and gets a small chart reply. The helpers start, started, text, prefs and
 * leaveWhileLoading come from TestSupport.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.veltevia.R;
import com.veltevia.activities.ChartActivity;
import com.veltevia.activities.ChartImageDetailActivity;
import com.veltevia.activities.IrrigationSetDetailActivity;
import com.veltevia.activities.SiteDetailActivity;
import com.veltevia.activities.SiteDetailReadingsActivity;
import com.veltevia.adapters.DatabaseAdapter;
import com.veltevia.model.Site;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteJobTest {

    @Before
    public void setUp() throws Exception {
        // Runs the customerLoaded helper from TestSupport before each test; sites 1001 and 1003
        // are read from the state it leaves.
        customerLoaded();
    }

    /**
     * Reads a site straight from the database so a test can check what the screen cached. The
     * finally block closes the adapter even when findSiteById throws.
     */
    private static Site stored(int siteId) {
        DatabaseAdapter db = new DatabaseAdapter(context());
        db.open();
        try {
            return db.findSiteById(siteId, context().getResources());
        } finally {
            db.close();
        }
    }

    @Test
    public void showsTheSiteAndDownloadsItsChartOnce() throws Exception {
        SiteDetailActivity detail = start(SiteDetailActivity.class, new Intent().putExtra("siteId", 1001));
        assertEquals("North Block", text(detail, R.id.siteName));
        // Only the start of the line is compared, so the time part of the last reading is left
        // free.
        assertTrue(text(detail, R.id.latestReadaingMain).startsWith("Last Reading: Dec 15, 2026"));
        assertEquals("Pressure Switch: On", text(detail, R.id.pressureSwitch));
        // The water bank text joins the status word and the alert note with a comma.
        assertEquals("Water Bank Status: Good, Generic Alert", text(detail, R.id.currentWaterBank));
        waitLoaded();
        Bitmap chart = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.siteChart)).getDrawable()).getBitmap();
        // A chart that downloaded in full is 480 pixels wide; the fallback image in
        // aSmallReplyIsShownAsNoChart is 200 wide.
        assertEquals(480, chart.getWidth());
        byte[] cached = stored(1001).readingChartImage;
        // The downloaded chart bytes are saved on the site row, and a real chart here is at least
        // 5000 bytes.
        assertTrue(cached.length >= 5000);

        // the next visit shows the cached chart without a download
        SiteDetailActivity again = start(SiteDetailActivity.class, new Intent().putExtra("siteId", 1001));
        assertEquals(480, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.siteChart)).getDrawable()).getBitmap().getWidth());
        again.findViewById(R.id.siteChart).performClick();
        Intent single = started(again);
        assertEquals(ChartImageDetailActivity.class.getName(), single.getComponent().getClassName());
        // The chart click passes the chart kind as the string "DEFAULT_READING_CHARTS" under
        // chartType.
        assertEquals("DEFAULT_READING_CHARTS", single.getStringExtra("chartType"));
    }

    @Test
    public void leavingWhileTheChartDownloadsClosesItsDialogAndShowsNothingMore() throws Exception {
        // The lambda is empty, so this test adds no checks beyond those the leaveWhileLoading
        // helper makes itself.
        leaveWhileLoading(SiteDetailActivity.class, new Intent().putExtra("siteId", 1001), screen -> { });
    }

    @Test
    public void aSmallReplyIsShownAsNoChart() throws Exception {
        SiteDetailActivity detail = start(SiteDetailActivity.class, new Intent().putExtra("siteId", 1003));
        waitLoaded();
        Bitmap shown = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.siteChart)).getDrawable()).getBitmap();
        // The reply for site 1003 is stored as it came, under 600 bytes, but the screen shows the
        // 200-pixel-wide no-chart image in its place.
        assertEquals(200, shown.getWidth());
        assertTrue(stored(1003).readingChartImage.length < 600);
    }

    @Test
    public void itsButtonsLeadToReadingsChartsAndItsSet() throws Exception {
        // Sets workOffline before the screen opens; this test never calls waitLoaded.
        prefs().edit().putBoolean("workOffline", true).commit();
        SiteDetailActivity detail = start(SiteDetailActivity.class, new Intent().putExtra("siteId", 1001));
        detail.findViewById(R.id.nextDetailImage).performClick();
        assertEquals(SiteDetailReadingsActivity.class.getName(), started(detail).getComponent().getClassName());
        // The button named prevDetailImage leads to ChartActivity, and the site id goes along as
        // the siteId extra.
        detail.findViewById(R.id.prevDetailImage).performClick();
        Intent charts = started(detail);
        assertEquals(ChartActivity.class.getName(), charts.getComponent().getClassName());
        assertEquals(1001, charts.getIntExtra("siteId", 0));
        detail.findViewById(R.id.irrigationSetButton).performClick();
        assertEquals(IrrigationSetDetailActivity.class.getName(), started(detail).getComponent().getClassName());
    }

    @Test
    public void aSiteWithoutStationOrSetHidesThoseButtons() throws Exception {
        prefs().edit().putBoolean("workOffline", true).commit();
        SiteDetailActivity detail = start(SiteDetailActivity.class, new Intent().putExtra("siteId", 1003));
        // Site 1003 hides the readings arrow with INVISIBLE and disables the set button without
        // hiding it.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.nextDetailImage).getVisibility());
        assertFalse(((Button) detail.findViewById(R.id.irrigationSetButton)).isEnabled());
        // With loadFromSet the set button is GONE even for site 1001, which does have a set.
        SiteDetailActivity fromSet = start(SiteDetailActivity.class, new Intent().putExtra("siteId", 1001).putExtra("loadFromSet", true));
        assertEquals(View.GONE, fromSet.findViewById(R.id.irrigationSetButton).getVisibility());
    }

    @Test
    public void showsTheSiteReadings() {
        SiteDetailReadingsActivity readings = start(SiteDetailReadingsActivity.class, new Intent().putExtra("siteId", 1001));
        // Values are printed through the number formatting, so 61.75 keeps both decimals and 18.4
        // keeps one.
        assertEquals("Temperature: 18.4", text(readings, R.id.tempMain));
        assertEquals("Humidity Below Canopy: 61.75", text(readings, R.id.humCanopy));
        assertEquals("Wind Speed: 5.5", text(readings, R.id.windSpeed));
        assertEquals("Wind Direction: NW", text(readings, R.id.windDirection));
        assertEquals("Year Rain: 9.87", text(readings, R.id.yearRain));
        readings.findViewById(R.id.prevReadingsButton).performClick();
        // The back button on the readings screen finishes it, so control returns to the caller
        // instead of starting a new activity.
        assertTrue(readings.isFinishing());
    }
}
