/*
 * Drives the settings screen from its buttons and checks the results in shared preferences, in the
 * local database read through WebService, and in the screens it launches. Each test opens
 * SettingsActivity with start, clicks views, waits with waitLoaded where a sync runs in the
 * background, and then reads state back. Some tests open the screen a second time to show that
 * saved values are loaded again on start. The tests share the fixture from customerLoaded, the
 * USER and CUSTOMER constants and the preferences that prefs returns.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.activities.CustomerActivity;
import com.veltevia.activities.LoginActivity;
import com.veltevia.activities.PointsMapActivity;
import com.veltevia.activities.SettingsActivity;
import com.veltevia.model.Site;
import com.veltevia.utils.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Before
    public void setUp() throws Exception {
        // Runs the customerLoaded helper from TestSupport before each test; every test below
        // begins from that point.
        customerLoaded();
    }

    @Test
    public void syncNowStoresEverythingAndTheTimeOfTheUpdate() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // The version label is checked before any click, so it is filled in when the screen is
        // created.
        assertEquals("Version: 1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        settings.findViewById(R.id.syncData).performClick();
        // The toast and the stored records are only checked after waitLoaded, because the sync
        // started by the click finishes in the background.
        waitLoaded();
        assertEquals("Data synchronized!", ShadowToast.getTextOfLatestToast());
        // Sync must write a non-empty lastUpdateKey; the reopened screen below prints this same
        // value.
        assertNotEquals("", prefs().getString("lastUpdateKey", ""));

        WebService ws = new WebService(context());
        // Reads the records back through a new WebService rather than the activity: 3 alerts, 2
        // chart views and 3 customers. The first alert and the first site must also hold chart
        // bytes, so sync downloads images as well as rows.
        assertEquals(3, ws.getAlertsForCustomerFromDb(USER, CUSTOMER).size());
        assertNotNull(ws.getAlertsForCustomerFromDb(USER, CUSTOMER).get(0).chartImage);
        assertEquals(2, ws.getChartViewsFromDb(USER).size());
        assertEquals(3, ws.getCustomersFromDb(USER).size());
        // getCombinedClassesManuallyFromDb returns mixed items; this cast relies on the first one
        // being a Site.
        assertNotNull(((Site) ws.getCombinedClassesManuallyFromDb(CUSTOMER, USER).get(0)).readingChartImage);
        SettingsActivity again = start(SettingsActivity.class, new Intent());
        // A fresh SettingsActivity shows "Last Update: " followed by the stored string, so the
        // label is read from preferences when the screen starts.
        assertEquals("Last Update: " + prefs().getString("lastUpdateKey", ""),
                ((TextView) again.findViewById(R.id.lastUpdate)).getText().toString());
    }

    @Test
    public void aSyncWhoseChartsCannotBeFetchedKeepsWhatWasStored() throws Exception {
        WebService ws = new WebService(context());
        // Stores a first full set of data while the network is still up, and the point count is
        // taken from it.
        ws.updateAllCustomerAlerts(USER, CUSTOMER);
        int points = ws.getCombinedClassesManuallyFromDb(CUSTOMER, USER).size();
        // Clearing the active network info makes the connectivity service report no network, so
        // the sync below cannot fetch anything.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.syncData).performClick();
        waitLoaded();
        assertEquals("Sync Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A failed sync must leave the stored points unchanged rather than deleting them first.
        assertEquals(points, ws.getCombinedClassesManuallyFromDb(CUSTOMER, USER).size());
        // fail throws an AssertionError, which catch (Exception) does not catch, so the test fails
        // if updateAllCustomerAlertsFull returns normally.
        try {
            ws.updateAllCustomerAlertsFull(USER, CUSTOMER);
            fail("no chart can be fetched");
        } catch (Exception expected) {
        }
        // The 3 alerts stored before the failed full update are still there afterwards.
        assertEquals(3, ws.getAlertsForCustomerFromDb(USER, CUSTOMER).size());
    }

    @Test
    public void withNoCustomerChosenSyncSaysSo() {
        // A customerId of 0 stands for no customer chosen.
        prefs().edit().putInt("customerId", 0).commit();
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.syncData).performClick();
        // Checked straight after the click with no waitLoaded, so the dialog is shown before any
        // sync work starts.
        assertEquals("Please select a customer first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theIntervalAndTheOptionsAreSavedAndShownAgain() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // With nothing saved yet, the one-day interval is the default choice.
        assertTrue(((RadioButton) settings.findViewById(R.id.oneDayTimeRadio)).isChecked());
        settings.findViewById(R.id.fourHoursTimeRadio).performClick();
        settings.findViewById(R.id.offlinePrompts).performClick();
        settings.findViewById(R.id.gpsLocation).performClick();
        settings.findViewById(R.id.mapIrrigationSets).performClick();
        // Clicking mapIrrigationSets launches PointsMapActivity, and the extra
        // forceLocationRefresh must be true after gpsLocation has been clicked.
        Intent map = started(settings);
        assertEquals(PointsMapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("forceLocationRefresh", false));
        settings.findViewById(R.id.waterBankCheck).performClick();
        // The waterBankCheck box also opens the map.
        assertEquals(PointsMapActivity.class.getName(), started(settings).getComponent().getClassName());
        settings.findViewById(R.id.workOffline).performClick();
        // Checking workOffline opens a dialog titled "Synchronize". The test does not answer it,
        // and the box still counts as checked when the screen is opened again.
        assertEquals("Synchronize", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The back key, and not onDestroy, is what writes backFromSettings.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(prefs().getBoolean("backFromSettings", false));

        SettingsActivity again = start(SettingsActivity.class, new Intent());
        // The four-hour radio is stored as the number 4 under updateTimeKey.
        assertEquals(4, prefs().getInt("updateTimeKey", 0));
        assertTrue(((RadioButton) again.findViewById(R.id.fourHoursTimeRadio)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.oneDayTimeRadio)).isChecked());
        // All five boxes clicked above must come back checked on the new screen.
        for (int id : new int[] {R.id.workOffline, R.id.offlinePrompts, R.id.mapIrrigationSets, R.id.gpsLocation, R.id.waterBankCheck}) {
            assertTrue(((CheckBox) again.findViewById(id)).isChecked());
        }
    }

    @Test
    public void changeCustomerAndLogOutGoWhereTheySay() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.changeCustomer).performClick();
        // The Intent returned by started is the one each button launched; its component names the
        // target activity.
        assertEquals(CustomerActivity.class.getName(), started(settings).getComponent().getClassName());
        settings.findViewById(R.id.logOut).performClick();
        assertEquals(LoginActivity.class.getName(), started(settings).getComponent().getClassName());
        // Log out also sets forceLogin to true before LoginActivity opens.
        assertTrue(prefs().getBoolean("forceLogin", false));
    }
}
