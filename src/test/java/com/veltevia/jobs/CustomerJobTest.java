/*
 * Exercises the customer list shown after login. setUp clears app state and stores only a user id,
 * and open() starts CustomerActivity with extraParam true and waits for the load. names() reads
 * the rows back as the user sees them. The tests cover sorting and search, opening a customer's
 * maps, the cutover dialog, the offline fallback and a failed download.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.activities.CustomerActivity;
import com.veltevia.activities.MapsTab;
import com.veltevia.utils.UserSession;
import com.veltevia.utils.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomerJobTest {

    private CustomerActivity screen;

    @Before
    public void setUp() throws Exception {
        freshApp();
        // Only userId is stored, so no customer is chosen yet and customerId reads as 0 until one
        // is saved.
        prefs().edit().putInt("userId", USER).commit();
    }

    private void open() throws Exception {
        screen = start(CustomerActivity.class, new Intent().putExtra("extraParam", true));
        waitLoaded();
    }

    /**
     * Joins each row's customerText in adapter order with ", ", for example Delta Farms, Old
     * Orchard, Sunny Acres; an empty adapter gives an empty string.
     */
    private String names() {
        ListAdapter adapter = screen.getListAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = (TextView) adapter.getView(i, null, screen.getListView()).findViewById(R.id.customerText);
            names.append(names.length() == 0 ? "" : ", ").append(row.getText());
        }
        return names.toString();
    }

    @Test
    public void listsTheUsersCustomersSortedAndSearchesThem() throws Exception {
        open();
        assertEquals("Delta Farms, Old Orchard, Sunny Acres", names());
        // The load also fills the shared UserSession.customers list with all three customers.
        assertEquals(3, UserSession.customers.size());

        ((EditText) screen.findViewById(R.id.search_box)).setText("acres");
        // The search runs when the button is clicked and ignores case: the lower-case word acres
        // matches only Sunny Acres.
        screen.findViewById(R.id.searchCustomers).performClick();
        assertEquals("Sunny Acres", names());
    }

    @Test
    public void aCustomerOpensItsMapsWithItsIdSaved() throws Exception {
        open();
        ListView list = screen.getListView();
        // Row 2 of the sorted list is Sunny Acres; choosing it saves its id as customerId, keeps
        // userId and opens MapsTab.
        shadowOf(list).performItemClick(2);
        Intent next = started(screen);
        assertEquals(MapsTab.class.getName(), next.getComponent().getClassName());
        assertEquals(CUSTOMER, prefs().getInt("customerId", 0));
        assertEquals(USER, prefs().getInt("userId", 0));
        assertEquals(3, UserSession.customers.size());
    }

    @Test
    public void aCutoverCustomerGetsItsDialog() throws Exception {
        open();
        // Row 1, Old Orchard, is a cutover customer: tapping it starts nothing, shows the dialog
        // and leaves customerId at 0.
        shadowOf(screen.getListView()).performItemClick(1);
        assertNull(started(screen));
        assertEquals("Cutover Customer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, prefs().getInt("customerId", 0));
    }

    @Test
    public void offlineTheStoredCustomersAreShown() throws Exception {
        // The customers are stored first, and the service address is then pointed at a local port
        // the load cannot reach, so in offline mode the list can come only from the stored copy.
        new WebService(context()).updateAllCustomers(USER);
        WebService.URL = "http://127.0.0.1:1/";
        prefs().edit().putBoolean("workOffline", true).commit();
        open();
        assertEquals("Delta Farms, Old Orchard, Sunny Acres", names());
    }

    @Test
    public void aFailedLoadSaysSo() throws Exception {
        // With no offline mode set, the unreachable address makes the download fail and the screen
        // shows its error dialog.
        WebService.URL = "http://127.0.0.1:1/";
        open();
        assertEquals("Could not download customers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
