/*
 * Drives the chart screens under Robolectric with native graphics, so that chart images decode
 * into real bitmaps whose sizes and pixels can be compared. Each test starts from a loaded
 * customer, starts a screen with an intent and waits with waitLoaded() for its loading. It then
 * checks list rows, the extras of the intent the screen starts next, or the bitmap an ImageView
 * shows. The path runs from the chart list (ChartActivity) to the paged charts per site
 * (ChartDetailActivity) and on to one site's chart over a chosen day range
 * (ChartImageDetailActivity), with chartType, chartId and siteId extras carrying each choice.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.activities.ChartActivity;
import com.veltevia.activities.ChartDetailActivity;
import com.veltevia.activities.ChartImageDetailActivity;
import com.veltevia.model.ChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartJobTest {

    @Before
    public void setUp() throws Exception {
        // Every test here works on a customer loaded beforehand, whose sites and chart views the
        // assertions below name.
        customerLoaded();
    }

    /**
     * Casts the view's drawable to BitmapDrawable, so it throws ClassCastException for any other
     * drawable type, and NullPointerException if the view has no drawable at all.
     */
    private static Bitmap shown(android.app.Activity screen, int id) {
        Drawable drawable = ((ImageView) screen.findViewById(id)).getDrawable();
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void listsTheChartTypesAndTheUsersViews() throws Exception {
        ChartActivity charts = start(ChartActivity.class, new Intent());
        // The adapter is read only after waitLoaded returns, because the rows appear only once the
        // screen's load is done.
        waitLoaded();
        ListAdapter list = charts.getListAdapter();
        // Six rows: section captions as plain strings at positions 0 and 3, the two chart types at
        // 1 and 2, and two ChartView items at 4 and 5.
        assertEquals(6, list.getCount());
        assertEquals("Charts", list.getItem(0));
        assertEquals("Default Reading Charts", list.getItem(1));
        assertEquals("Water Balance Charts", list.getItem(2));
        assertEquals("Chart Views", list.getItem(3));
        assertEquals("Canopy Temperature", ((ChartView) list.getItem(4)).name);
        assertEquals("Soil Moisture", ((ChartView) list.getItem(5)).name);
        // Passing null as convertView makes the adapter inflate a fresh row, so the caption check
        // reads the layout used for a chart type row.
        View row = list.getView(2, null, charts.getListView());
        assertEquals("Water Balance Charts", ((TextView) row.findViewById(R.id.chartListText)).getText().toString());
        // Opened without a siteId extra, the return-to-site control stays INVISIBLE; the site test
        // below opens the list with siteId 1001 and clicks that control.
        assertEquals(View.INVISIBLE, charts.findViewById(R.id.returnToSiteDetail).getVisibility());

        // Tapping a chart type row starts ChartDetailActivity and passes the type in upper-case
        // underscore form as chartType.
        shadowOf(charts.getListView()).performItemClick(2);
        Intent all = started(charts);
        assertEquals(ChartDetailActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("WATER_BALANCE_CHARTS", all.getStringExtra("chartType"));
        // Tapping a chart view row passes that view's numeric id instead: row 5, Soil Moisture,
        // carries chartId 31.
        shadowOf(charts.getListView()).performItemClick(5);
        assertEquals(31, started(charts).getIntExtra("chartId", 0));
    }

    @Test
    public void fromASiteATapOpensThatSitesChart() throws Exception {
        // With a siteId extra, a tap goes straight to a single chart rather than to the paged
        // detail.
        ChartActivity charts = start(ChartActivity.class, new Intent().putExtra("siteId", 1001));
        waitLoaded();
        shadowOf(charts.getListView()).performItemClick(4);
        // The started intent carries the incoming siteId 1001 unchanged, together with chartId 32
        // for the tapped row 4.
        Intent single = started(charts);
        assertEquals(ChartImageDetailActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(1001, single.getIntExtra("siteId", 0));
        assertEquals(32, single.getIntExtra("chartId", 0));
        // The return control finishes the list instead of starting another screen, so the test
        // checks isFinishing.
        charts.findViewById(R.id.returnToSiteDetail).performClick();
        assertTrue(charts.isFinishing());
    }

    @Test
    public void aChartClosedAfterTheListWasRecreatedReturnsToIt() throws Exception {
        // A controller is used so that the same screen can be recreated partway through, as on a
        // configuration change; setup() takes it through create, start and resume.
        ActivityController<ChartActivity> charts = Robolectric.buildActivity(ChartActivity.class,
                new Intent(context(), ChartActivity.class)).setup();
        waitLoaded();
        // The tap opens a chart from the first instance, and recreate() then swaps in a new
        // ChartActivity before that chart is closed.
        shadowOf(charts.get().getListView()).performItemClick(2);
        charts.recreate();
        waitLoaded();
        // Delivers a cancelled result with request code 0 and no data to the recreated instance;
        // the list must still hold its six rows after it.
        shadowOf(charts.get()).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals(6, charts.get().getListAdapter().getCount());
    }

    @Test
    public void aCustomerWithoutSitesGetsTheFailedChartMessage() throws Exception {
        // Customer 102 has no sites, so asking for water balance charts ends in the failure dialog
        // instead of a chart.
        prefs().edit().putInt("customerId", 102).commit();
        start(ChartDetailActivity.class, new Intent().putExtra("chartType", "WATER_BALANCE_CHARTS"));
        waitLoaded();
        assertEquals("Chart Download Failed",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void leavingWhileChartsLoadCloseTheirDialogsAndShowNothingMore() throws Exception {
        // Each call gives the helper a screen class, its start intent and an action to run on the
        // screen; the chart screens get an empty action, whereas the login test passes one that
        // taps the login button.
        leaveWhileLoading(ChartActivity.class, new Intent(), screen -> { });
        leaveWhileLoading(ChartDetailActivity.class, new Intent().putExtra("chartType", "WATER_BALANCE_CHARTS"), screen -> { });
        // The single-chart screen gets both a siteId and a chartType, as in the range test below.
        leaveWhileLoading(ChartImageDetailActivity.class,
                new Intent().putExtra("siteId", 1001).putExtra("chartType", "WATER_BALANCE_CHARTS"), screen -> { });
    }

    @Test
    public void pagesThroughTheSitesCharts() throws Exception {
        // Opened without a siteId, the detail pages through one chart per site, three pages here.
        ChartDetailActivity pages = start(ChartDetailActivity.class, new Intent().putExtra("chartType", "DEFAULT_READING_CHARTS"));
        waitLoaded();
        // The title is the type's caption followed by the word Charts, which is why that word
        // appears twice for this type.
        assertEquals("Default Reading Charts Charts", pages.getTitle().toString());
        assertEquals("Chart 1 of 3", text(pages, R.id.positionCharts));
        assertEquals("River Field", text(pages, R.id.siteChartName));
        // A chart that loads decodes to a 480-pixel-wide bitmap, while the failure image on page 3
        // is 200 wide, so the width tells the two apart.
        assertEquals(480, shown(pages, R.id.actualChart).getWidth());
        // The previous arrow is hidden on the first page, and the next arrow is hidden on the last
        // page.
        assertEquals(View.INVISIBLE, pages.findViewById(R.id.prevChart).getVisibility());

        pages.findViewById(R.id.nextChart).performClick();
        assertEquals("Chart 2 of 3", text(pages, R.id.positionCharts));
        assertEquals("North Block", text(pages, R.id.siteChartName));
        assertEquals(View.VISIBLE, pages.findViewById(R.id.prevChart).getVisibility());
        pages.findViewById(R.id.nextChart).performClick();
        // South Pump has no readings: its small chart shows as failed
        assertEquals(200, shown(pages, R.id.actualChart).getWidth());
        assertEquals(View.INVISIBLE, pages.findViewById(R.id.nextChart).getVisibility());
        pages.findViewById(R.id.prevChart).performClick();
        assertEquals("North Block", text(pages, R.id.siteChartName));

        // Tapping the chart itself opens it alone, with the current page's site and the chart type
        // as extras.
        pages.findViewById(R.id.actualChart).performClick();
        Intent single = started(pages);
        assertEquals(1001, single.getIntExtra("siteId", 0));
        assertEquals("DEFAULT_READING_CHARTS", single.getStringExtra("chartType"));
    }

    @Test
    public void theDayRangesFetchTheirCharts() throws Exception {
        ChartImageDetailActivity single = start(ChartImageDetailActivity.class,
                new Intent().putExtra("siteId", 1001).putExtra("chartType", "WATER_BALANCE_CHARTS"));
        waitLoaded();
        // The default range's bitmap is kept as week, because the test later selects seven days
        // again and expects exactly this image.
        Bitmap week = shown(single, R.id.imageChart);
        // every range's caption is shown whole on the portrait screen, the longer ones by scrolling
        ViewGroup ranges = (ViewGroup) single.findViewById(R.id.radioGroup);
        // A button's width must cover its left compound padding plus the measured caption width; a
        // narrower button would clip the caption.
        for (int i = 0; i < ranges.getChildCount(); i++) {
            RadioButton range = (RadioButton) ranges.getChildAt(i);
            float caption = range.getPaint().measureText(range.getText().toString());
            assertTrue(range.getText() + " is cut", range.getWidth() >= range.getCompoundPaddingLeft() + caption);
        }
        // Child 5 is the sixth range button, and it must fetch an image different from the
        // seven-day one.
        ranges.getChildAt(5).performClick();
        waitLoaded();
        assertFalse(shown(single, R.id.imageChart).sameAs(week));
        // One day fetches a 480-wide chart that also differs from seven days; reselecting seven
        // days must give a bitmap that sameAs finds equal in size, configuration and pixels.
        single.findViewById(R.id.oneDayRadio).performClick();
        waitLoaded();
        Bitmap day = shown(single, R.id.imageChart);
        assertEquals(480, day.getWidth());
        assertFalse(day.sameAs(week));
        single.findViewById(R.id.sevenDaysRadioButton).performClick();
        waitLoaded();
        assertTrue(shown(single, R.id.imageChart).sameAs(week));
    }
}
