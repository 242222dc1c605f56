package com.veltevia.rules;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;

import com.veltevia.adapters.DatabaseAdapter;
import com.veltevia.model.Alert;
import com.veltevia.model.Customer;
import com.veltevia.model.IrrigationSet;
import com.veltevia.utils.WebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.standin.service.IrrigationService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** How WebService reads the service's replies, against the stand-in serving altered data. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceRulesTest {

    private IrrigationService altered;
    private WebService ws;

    @Before
    public void setUp() throws Exception {
        freshApp();
        String data = new String(Files.readAllBytes(new File(IrrigationService.DATA).toPath()), StandardCharsets.UTF_8);
        // replaceFirst alters only the first record holding each exact field; later records keep
        // their values.
        data = data.replaceFirst("<Acres>42.5</Acres>", "")
                .replaceFirst("<kc>0.9</kc>", "<kc>NaN</kc>")
                .replaceFirst("<HeatHours>312</HeatHours>", "<HeatHours>3.0</HeatHours>")
                .replaceFirst("<AlertDate>2026-12-14T05:10:00</AlertDate>", "")
                .replaceFirst("<SiteName>North Block</SiteName>", "")
                .replaceFirst("<HumidityBelowCanopy>61.75</HumidityBelowCanopy>", "");
        File file = File.createTempFile("altered", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        altered = IrrigationService.start(0, file);
        WebService.URL = altered.url();
        ws = new WebService(context());
    }

    @After
    public void tearDown() {
        altered.stop();
    }

    @Test
    public void aMissingOrUnreadableFieldGivesItsDefault() throws Exception {
        IrrigationSet set = ws.getIrrigationSetsForCustomer(CUSTOMER).get(0);
        // The removed Acres, the NaN kc and the HeatHours of 3.0, which is not a whole number,
        // must each come back as -1, while the untouched etc keeps 1.62.
        assertEquals(-1, set.acres, 0);
        assertEquals(-1, set.kc, 0);
        assertEquals(-1, set.heatHours);
        assertEquals(1.62, set.etc, 0);

        Alert alert = ws.getAlertsForCustomer(USER, CUSTOMER).get(0);
        assertNull(alert.date);
        assertEquals("", alert.siteName);
        assertEquals("2", alert.typeId);
    }

    @Test(expected = RuntimeException.class)
    public void aSiteWithoutHumidityBelowCanopyFailsTheWholeList() throws Exception {
        // A single site without HumidityBelowCanopy makes the call for this customer throw, so
        // none of its sites are returned.
        ws.getSitesForCustomer(CUSTOMER, USER);
    }

    @Test
    public void theOtherCustomersSitesStillLoad() throws Exception {
        // The other customer's call still returns its one site, so the failure stays with the list
        // that holds the altered site.
        assertEquals(1, ws.getSitesForCustomer(102, USER).size());
    }

    @Test
    public void loginTellsAWrongPasswordFromAFailure() {
        // login gives the user's id for a matching name and password, 0 for a wrong password, and
        // -1 once the service can't be reached.
        assertEquals(USER, ws.login("grower", "secret"));
        assertEquals(0, ws.login("grower", "nope"));
        WebService.URL = "http://127.0.0.1:1/";
        assertEquals(-1, ws.login("grower", "secret"));
    }

    @Test
    public void anEmptyCustomerListKeepsTheStoredCustomers() throws Exception {
        DatabaseAdapter db = new DatabaseAdapter(context()).open();
        Customer kept = new Customer();
        kept.id = 5;
        kept.name = "Kept";
        kept.userId = 55;
        db.insertCustomer(kept);
        db.close();
        // The reply for user 55 is expected to list no customers, and the customer stored above
        // must still be there afterwards.
        ws.updateAllCustomers(55);
        assertEquals(1, ws.getCustomersFromDb(55).size());

        ws.updateAllCustomers(USER);
        assertEquals(3, ws.getCustomersFromDb(USER).size());
    }
}
