/*
 * Runs the screens under Robolectric with workOffline set and checks that they fill from what the
 * database got in the last sync. setUp first syncs alerts and chart views through WebService. It
 * then points WebService.URL at loopback port 1, so that a later download would not reach the
 * service, and only then turns offline mode on. Done in another order, nothing would be stored to
 * read. Each test starts one activity and checks its list count, its chart image or the dialog it
 * raises.
 */
package com.veltevia.rules;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.veltevia.R;
import com.veltevia.activities.AlertActivity;
import com.veltevia.activities.ChartActivity;
import com.veltevia.activities.ChartImageDetailActivity;
import com.veltevia.activities.SiteDetailActivity;
import com.veltevia.utils.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Working offline: the screens read what the last sync stored and make no download. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRulesTest {

    @Before
    public void setUp() throws Exception {
        customerLoaded();
        WebService ws = new WebService(context());
        ws.updateAllCustomerAlerts(USER, CUSTOMER);
        ws.updateAllChartViews(USER);
        WebService.URL = "http://127.0.0.1:1/";
        prefs().edit().putBoolean("workOffline", true).commit();
    }

    @Test
    public void alertsAndChartViewsComeFromTheDatabase() throws Exception {
        AlertActivity alerts = start(AlertActivity.class, new Intent());
        waitLoaded();
        assertEquals(3, alerts.getListAdapter().getCount());
        ChartActivity charts = start(ChartActivity.class, new Intent());
        waitLoaded();
        assertEquals(6, charts.getListAdapter().getCount());
    }

    @Test
    public void aSiteWithoutAStoredChartIsShownWithoutDownload() {
        SiteDetailActivity detail = start(SiteDetailActivity.class, new Intent().putExtra("siteId", 1001));
        // Site 1001 has no stored chart. With offline on, its chart view stays empty and no dialog
        // is raised, which shows that nothing was downloaded or asked for.
        assertNull(((ImageView) detail.findViewById(R.id.siteChart)).getDrawable());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherChartsAskToConnectWhenPromptsAreOn() {
        prefs().edit().putBoolean("offlinePrompts", true).commit();
        start(ChartImageDetailActivity.class, new Intent().putExtra("siteId", 1001).putExtra("chartType", "WATER_BALANCE_CHARTS"));
        assertEquals("A connection is needed for Chart Views.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
