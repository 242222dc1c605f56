/*
 * Checks MapsTab, the screen opened after a customer is chosen. With userId and customerId stored,
 * it syncs the customer's sites and irrigation sets into UserSession and into storage, then builds
 * the map, satellite and list tabs. With the service down it offers offline mode and loads the
 * stored data. Offline with nothing stored, it reports the error and closes.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TabHost;

import com.veltevia.activities.MapsTab;
import com.veltevia.activities.PointsActivity;
import com.veltevia.activities.PointsMapActivity;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Site;
import com.veltevia.utils.UserSession;
import com.veltevia.utils.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapsTabJobTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
        // Both ids are stored, as the customer list leaves them after a choice.
        prefs().edit().putInt("userId", USER).putInt("customerId", CUSTOMER).commit();
    }

    @Test
    public void syncsTheCustomerAndOpensItsThreeTabs() throws Exception {
        MapsTab tabs = start(MapsTab.class, new Intent());
        waitLoaded();
        assertEquals(3, UserSession.getSites().size());
        assertEquals(2, UserSession.getIrrigationSets().size());
        // Every loaded point, whether a site or an irrigation set, must have its icon set.
        for (Object point : UserSession.points) {
            assertNotNull(point instanceof Site ? ((Site) point).icon : ((IrrigationSet) point).icon);
        }
        // stored too: the offline read gives the same points
        assertEquals(5, new WebService(tabs).getCombinedClassesManuallyFromDb(CUSTOMER, USER).size());

        // The list tab opens PointsActivity, and the two map tabs both open PointsMapActivity,
        // told apart only by the mapType extra.
        TabHost host = tabs.getTabHost();
        assertNotNull(shadowOf(host).getSpecByTag("list"));
        Intent map = tabIntent(host, "map");
        assertEquals(PointsMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("normal", map.getStringExtra("mapType"));
        assertEquals("satellite", tabIntent(host, "satellite").getStringExtra("mapType"));
        assertEquals(PointsActivity.class.getName(), tabIntent(host, "list").getComponent().getClassName());
    }

    /** The intent that a tab would start: Robolectric records the specs but starts none. */
    private static Intent tabIntent(TabHost host, String tag) {
        TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tag);
        return ((org.robolectric.shadows.ShadowTabHost.ShadowTabSpec) org.robolectric.shadow.api.Shadow.extract(spec)).getContentAsIntent();
    }

    @Test
    public void withTheServiceDownItOffersOfflineModeAndLoadsTheStoredData() throws Exception {
        WebService ws = new WebService(context());
        // The customer's sites are stored first, and the address is then made unreachable, so the
        // online sync fails but offline data exists.
        ws.updateAllCustomerSites(CUSTOMER, USER);
        WebService.URL = "http://127.0.0.1:1/";
        MapsTab tabs = start(MapsTab.class, new Intent());
        waitLoaded();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error processing data", shadowOf(dialog).getTitle().toString());
        // The neutral button switches to offline mode: workOffline is saved as true and the screen
        // then loads three stored points.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(prefs().getBoolean("workOffline", false));
        waitLoaded();
        assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag("map"));
        assertEquals(3, UserSession.points.size());
    }

    @Test
    public void noStoredDataOfflineSaysSoAndCloses() throws Exception {
        // Offline from the start with nothing stored, the error dialog's neutral button finishes
        // the screen.
        prefs().edit().putBoolean("workOffline", true).commit();
        MapsTab tabs = start(MapsTab.class, new Intent());
        waitLoaded();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error retrieving data", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(tabs.isFinishing());
    }
}
