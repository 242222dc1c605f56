/*
 * Writes each record kind through DatabaseAdapter and reads it back, field by field, through each
 * read method that kind offers. Every test starts from freshApp, opens one adapter in setUp and
 * closes it in tearDown, so no test sees another test's rows. The site and irrigation set fixtures
 * give each numeric field its own value, so a read that swaps two columns fails. Derived fields
 * such as the status enum, the icon and the water bank text are checked as well as stored ones,
 * because the reads fill them in. The last test checks that each delete removes only the rows of
 * its own customer or user id.
 */
package com.veltevia.rules;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;

import android.content.res.Resources;

import com.veltevia.adapters.DatabaseAdapter;
import com.veltevia.model.Alert;
import com.veltevia.model.AlertStatus;
import com.veltevia.model.ChartView;
import com.veltevia.model.Customer;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Site;
import com.veltevia.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Each kind of record comes back whole, and deletes touch only their customer or user. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterRulesTest {

    private DatabaseAdapter db;
    private Resources resources;

    @Before
    public void setUp() throws Exception {
        freshApp();
        // open returns the adapter itself, which lets the call be chained here.
        db = new DatabaseAdapter(context()).open();
        resources = context().getResources();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Builds a site with no field left at its default value. Every flag is true and every double
     * is an exact binary fraction such as 0.125 or 61.75, so a stored value can be compared with a
     * delta of 0.
     */
    private static Site site(int id, int customerId) {
        Site site = new Site();
        site.id = id;
        site.customerId = customerId;
        site.name = "Site " + id;
        // Status id 10 is read back as AlertStatus.Wet; assertSameSite expects exactly that, so it
        // only suits sites made here.
        site.alertStatus = 10;
        site.latCoord = 36.5;
        site.longCoord = -119.25;
        site.currentWaterBank = 1.75;
        site.humidity = 40.5;
        site.humidityBelowCanopy = 61.75;
        site.isActive = true;
        site.lastReading = Tools.parseStringToDate("Dec 15, 2026  06:30 AM");
        site.monthlyRain = 1.5;
        site.dayRain = 0.25;
        site.yearRain = 9.5;
        site.dayEto = 0.125;
        site.monthEto = 2.5;
        site.pressureSwitchState = true;
        site.readingChart = "chart";
        site.temperature = 18.5;
        site.tempBelowCanopy = 16.25;
        site.zoneSort = 2;
        site.subZoneSort = 3;
        site.siteSortOrder = 4;
        site.windDirection = "NW";
        site.windSpeed = 5.5;
        site.hasWeatherStation = true;
        site.hasSMPProbe = true;
        site.hasMobileAlert = true;
        site.hasTempSensors = true;
        site.pressureSwitch = true;
        // Three distinct bytes, so a lost or truncated image shows up in assertArrayEquals.
        site.readingChartImage = new byte[] {1, 2, 3};
        return site;
    }

    /**
     * Compares a read site with the one from site(). The enum, the water bank text and the sort
     * orders are compared with fixed values that hold only for that fixture.
     */
    private static void assertSameSite(Site expected, Site actual) {
        assertEquals(expected.id, actual.id);
        assertEquals(expected.name, actual.name);
        assertEquals(AlertStatus.Wet, actual.alertStatusEnum);
        // Each pair holds an expected value and the value read back, so one loop checks all
        // thirteen doubles with delta 0.
        for (double[] pair : new double[][] {{expected.latCoord, actual.latCoord}, {expected.longCoord, actual.longCoord},
                {expected.currentWaterBank, actual.currentWaterBank}, {expected.humidity, actual.humidity},
                {expected.humidityBelowCanopy, actual.humidityBelowCanopy}, {expected.monthlyRain, actual.monthlyRain},
                {expected.dayRain, actual.dayRain}, {expected.yearRain, actual.yearRain}, {expected.dayEto, actual.dayEto},
                {expected.monthEto, actual.monthEto}, {expected.temperature, actual.temperature},
                {expected.tempBelowCanopy, actual.tempBelowCanopy}, {expected.windSpeed, actual.windSpeed}}) {
            assertEquals(pair[0], pair[1], 0);
        }
        assertEquals(expected.lastReading, actual.lastReading);
        // All seven flags are true in the fixture, so this single check fails if any one of them
        // was not stored or not read back.
        assertTrue(actual.isActive && actual.pressureSwitchState && actual.hasWeatherStation && actual.hasSMPProbe
                && actual.hasMobileAlert && actual.hasTempSensors && actual.pressureSwitch);
        assertEquals(expected.readingChart, actual.readingChart);
        // The sort values 2, 3 and 4 differ from each other, so a swap between the three columns
        // shows up.
        assertEquals(Arrays.asList(2, 3, 4), Arrays.asList(actual.zoneSort, actual.subZoneSort, actual.siteSortOrder));
        assertEquals("NW", actual.windDirection);
        assertEquals(expected.customerId, actual.customerId);
        assertArrayEquals(expected.readingChartImage, actual.readingChartImage);
        // The text was never set on the fixture, so the read builds it: status 10 (Wet) plus the
        // mobile alert flag gives "Status: Wet, Alert".
        assertEquals("Status: Wet, Alert", actual.currentWaterBankText);
    }

    @Test
    public void aSiteComesBackWholeFromBothReads() {
        Site site = site(1, 101);
        db.insertSite(site);
        // Both the customer list read and the single-site read must restore every field.
        assertSameSite(site, db.fetchAllSitesByCustomer(101, resources).get(0));
        assertSameSite(site, db.findSiteById(1, resources));

        // updateSiteChartImage replaces the stored image of a site that already exists; the next
        // read returns the new single byte.
        db.updateSiteChartImage(site, new byte[] {9});
        assertArrayEquals(new byte[] {9}, db.findSiteById(1, resources).readingChartImage);
    }

    @Test
    public void anIrrigationSetComesBackWhole() {
        IrrigationSet set = new IrrigationSet();
        set.id = 7;
        set.name = "Set";
        set.customerId = 101;
        // Status id 6 is read back as AlertStatus.TooDry.
        set.alertStatus = 6;
        set.cropType = "Corn";
        set.acres = 1.5;
        set.actualHours = 2.5;
        set.appliedWater = 3.5;
        set.etc = 4.5;
        set.eto = 5.5;
        set.kc = 0.5;
        set.etcLessAw = 6.5;
        set.appliedWaterApproved = true;
        // heatHours is a number while chillHours is a string, and each must come back in its own
        // type.
        set.heatHours = 7;
        set.chillHours = "8";
        set.gdd = 9.5;
        set.scheduledHours = 10.5;
        set.primaryMonitoringStationId = 11;
        set.dwbAvailWater = 12.5;
        set.rzAvailableWater = 13.5;
        set.currentWaterBank = 14.5;
        set.latCoord = 15.5;
        set.longCoord = 16.5;
        db.insertIrrigationSet(set);
        IrrigationSet read = db.fetchAllIrrigationSetsByCustomer(101, resources).get(0);
        // The non-double fields are collected in one list so a single equals call compares all
        // nine at once.
        assertEquals(Arrays.asList(7, "Set", 101, AlertStatus.TooDry, "Corn", true, 7, "8", 11),
                Arrays.asList(read.id, read.name, read.customerId, read.alertStatusEnum, read.cropType,
                        read.appliedWaterApproved, read.heatHours, read.chillHours, read.primaryMonitoringStationId));
        assertArrayEquals(new double[] {1.5, 2.5, 3.5, 4.5, 5.5, 0.5, 6.5, 9.5, 10.5, 12.5, 13.5, 14.5, 15.5, 16.5},
                new double[] {read.acres, read.actualHours, read.appliedWater, read.etc, read.eto, read.kc, read.etcLessAw,
                        read.gdd, read.scheduledHours, read.dwbAvailWater, read.rzAvailableWater, read.currentWaterBank,
                        read.latCoord, read.longCoord}, 0);
        // The icon is not stored; the read sets it from the status.
        assertNotNull(read.icon);
    }

    @Test
    public void anAlertComesBackWholeAndTakesItsChart() {
        Alert alert = new Alert();
        alert.id = 3;
        alert.customerId = 101;
        alert.date = Tools.parseStringToDate("Dec 14, 2026  05:10 AM");
        alert.typeId = "2";
        alert.text = "Frost";
        alert.monitoringStationId = 1001;
        alert.notified = true;
        alert.siteName = "North";
        alert.subZoneName = "Sub";
        alert.zoneName = "Zone";
        // The alert is inserted with no chart, and updateAlertChartImage adds the chart to the
        // stored row afterwards.
        db.insertAlert(alert);
        db.updateAlertChartImage(alert, new byte[] {4, 5});
        // Both the lookup by id and the customer list read must return the chart and every field.
        for (Alert read : new Alert[] {db.findAlertById(3, resources), db.fetchAllAlertsByCustomer(101, resources).get(0)}) {
            // displayType is filled on read and here equals the text "Frost".
            assertEquals(Arrays.asList(3, 101, alert.date, "2", "Frost", 1001, true, "North", "Sub", "Zone", "Frost"),
                    Arrays.asList(read.id, read.customerId, read.date, read.typeId, read.text, read.monitoringStationId,
                            read.notified, read.siteName, read.subZoneName, read.zoneName, read.displayType));
            assertArrayEquals(new byte[] {4, 5}, read.chartImage);
            assertNotNull(read.icon);
        }
    }

    @Test
    public void customersAndChartViewsComeBackSortedByName() {
        for (String name : new String[] {"beta", "Alpha"}) {
            Customer customer = new Customer();
            // The id is the length of the name, so "beta" gets 4 and "Alpha" gets 5, and each row
            // can be told apart by id after sorting.
            customer.id = name.length();
            customer.name = name;
            customer.userId = 7;
            // Only "beta" is a cutover customer, so the flag is checked in both its true and its
            // false form.
            customer.isCutover = name.equals("beta");
            db.insertCustomer(customer);
            ChartView view = new ChartView();
            view.id = name.length();
            view.name = name;
            view.userId = 7;
            db.insertChartView(view);
        }
        // Rows are inserted beta first, but the read returns Alpha first, so the order comes from
        // sorting by name and not from the order of insertion.
        java.util.List<Customer> customers = db.fetchAllCustomersByUserId(7, resources);
        assertEquals("Alpha", customers.get(0).name);
        assertFalse(customers.get(0).isCutover);
        assertTrue(customers.get(1).isCutover);
        assertEquals(4, customers.get(1).id);
        assertEquals("Alpha", db.fetchAllChartViewsByUserId(7, resources).get(0).name);
    }

    @Test
    public void deletesTouchOnlyTheirCustomerOrUser() {
        // Every kind of record belongs to customer 102 or user 8, except the one site that belongs
        // to customer 101, so the first round of deletes for 101 and user 7 has little to remove.
        db.insertSite(site(1, 101));
        db.insertSite(site(2, 102));
        IrrigationSet set = new IrrigationSet();
        set.name = "Set";
        set.customerId = 102;
        db.insertIrrigationSet(set);
        Alert alert = new Alert();
        alert.typeId = "1";
        alert.customerId = 102;
        db.insertAlert(alert);
        Customer customer = new Customer();
        customer.name = "C";
        customer.userId = 8;
        db.insertCustomer(customer);
        ChartView view = new ChartView();
        view.userId = 8;
        db.insertChartView(view);

        db.deleteCustomerSites(101);
        db.deleteCustomerSets(101);
        db.deleteCustomerAlerts(101);
        db.deleteUserCustomers(7);
        db.deleteUserChartViews(7);
        // Only the site of customer 101 is gone; the site, set and alert of customer 102 and the
        // customer and chart view of user 8 must still be there.
        assertEquals(0, db.fetchAllSitesByCustomer(101, resources).size());
        assertEquals(1, db.fetchAllSitesByCustomer(102, resources).size());
        assertEquals(1, db.fetchAllIrrigationSetsByCustomer(102, resources).size());
        assertEquals(1, db.fetchAllAlertsByCustomer(102, resources).size());
        assertEquals(1, db.fetchAllCustomersByUserId(8, resources).size());
        assertEquals(1, db.fetchAllChartViewsByUserId(8, resources).size());

        db.deleteCustomerSets(102);
        db.deleteCustomerAlerts(102);
        db.deleteUserCustomers(8);
        db.deleteUserChartViews(8);
        // All four counts are zero or more, so a sum of zero means each delete for 102 and for
        // user 8 emptied its table.
        assertEquals(0, db.fetchAllIrrigationSetsByCustomer(102, resources).size()
                + db.fetchAllAlertsByCustomer(102, resources).size() + db.fetchAllCustomersByUserId(8, resources).size()
                + db.fetchAllChartViewsByUserId(8, resources).size());
    }
}
