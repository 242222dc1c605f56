/*
 * Checks the natural orders of the model classes and the Tools helpers for number formatting,
 * dates, chart type names and stream reading. The class has no @RunWith, so these methods run
 * under the plain JUnit runner without Robolectric. Sorting goes through Collections.sort, so each
 * order checked is the class's compareTo, and toString is used to show the result by name.
 */
package com.veltevia.rules;

import static org.junit.Assert.*;

import com.veltevia.enums.ChartType;
import com.veltevia.model.Alert;
import com.veltevia.model.Customer;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Site;
import com.veltevia.utils.Tools;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The sort orders and Tools' formatting, parsing and conversions. */
public class ModelAndToolsRulesTest {

    /**
     * Builds a site that holds only a name and the three sort keys.
     */
    private static Site site(String name, int zone, int subZone, int order) {
        Site site = new Site();
        site.name = name;
        site.zoneSort = zone;
        site.subZoneSort = subZone;
        site.siteSortOrder = order;
        return site;
    }

    @Test
    public void sitesSortByZoneThenSubZoneThenOrder() {
        // Site d shares zone 1 and sub-zone 1 with a, and its order is Integer.MIN_VALUE; a
        // comparison by subtraction would overflow there (9 - MIN_VALUE), so the order is checked
        // at the int extreme. The expected result is d, a (both 1,1), then b (1,2), then c (2,1).
        List<Site> sites = new ArrayList<Site>(Arrays.asList(site("c", 2, 1, 1), site("b", 1, 2, 0), site("a", 1, 1, 9),
                site("d", 1, 1, Integer.MIN_VALUE)));
        Collections.sort(sites);
        assertEquals("[d, a, b, c]", sites.toString());
    }

    @Test
    public void namesSortIgnoringCaseAndAlertsNewestFirst() {
        Customer a = new Customer(), b = new Customer();
        a.name = "beta";
        b.name = "Alpha";
        List<Customer> customers = new ArrayList<Customer>(Arrays.asList(a, b));
        Collections.sort(customers);
        assertEquals("[Alpha, beta]", customers.toString());

        IrrigationSet x = new IrrigationSet(), y = new IrrigationSet();
        x.name = "walnuts";
        y.name = "Almonds";
        List<IrrigationSet> sets = new ArrayList<IrrigationSet>(Arrays.asList(x, y));
        Collections.sort(sets);
        assertEquals("[Almonds, walnuts]", sets.toString());

        Alert old = new Alert(), recent = new Alert();
        old.date = new Date(1000);
        recent.date = new Date(2000);
        List<Alert> alerts = new ArrayList<Alert>(Arrays.asList(old, recent));
        Collections.sort(alerts);
        // Alerts sort with the later date first: 2000 ms comes before 1000 ms.
        assertSame(recent, alerts.get(0));
    }

    @Test
    public void numbersAreFormattedForTheScreens() {
        // -999 is shown as N/A, while other negative numbers such as -1 are printed as they are.
        assertEquals("N/A", Tools.doubleToString(-999));
        // Negative zero is printed as "0" without a sign.
        assertEquals("0", Tools.doubleToString(-0.0));
        // Values are rounded to two decimals, and trailing zeros are dropped: 3.14159 gives "3.14"
        // and 2.5 stays "2.5".
        assertEquals("3.14", Tools.doubleToString(3.14159));
        assertEquals("2.5", Tools.doubleToString(2.5));
        assertEquals("-1", Tools.doubleToString(-1));
        // A fraction is multiplied by 100 and given a percent sign: 0.1234 gives "12.34%".
        assertEquals("12.34%", Tools.doubleToPercentage(0.1234));
    }

    @Test
    public void datesSurviveTheRoundTripToTextToTheMinute() {
        Date date = Tools.parseStringToDate("Dec 15, 2026  06:30 PM");
        // The text form has two spaces between the year and the hour.
        assertEquals("Dec 15, 2026  06:30 PM", Tools.parseDateToString(date));
        Date now = new Date();
        // Dividing by 60000 compares whole minutes, since the text form drops seconds and
        // milliseconds.
        assertEquals(now.getTime() / 60000, Tools.parseStringToDate(Tools.parseDateToString(now)).getTime() / 60000);
        // Text in any other layout is parsed to null rather than throwing.
        assertNull(Tools.parseStringToDate("2026-12-15 18:30"));
        assertEquals("", Tools.parseDateToString(null));
    }

    @Test
    public void chartTypesAndTheirNamesConvertBothWays() {
        // Every ChartType must survive the trip to its name and back.
        for (ChartType type : ChartType.values()) {
            assertEquals(type, Tools.getChartTypeFromString(Tools.getStringFromChartType(type)));
        }
        assertNull(Tools.getChartTypeFromString("Charts"));
        // Names that do not match a type return null, and a lowercase spelling is not accepted.
        assertNull(Tools.getChartTypeFromString("water balance charts"));
    }

    @Test
    public void bytesAreReadWholeFromAnyStream() {
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 7);
        assertArrayEquals(data, Tools.getBytes(new ByteArrayInputStream(data)));
        // This stream overrides only the single-byte read, so it hands out data one byte at a time
        // instead of in blocks.
        InputStream chunked = new InputStream() {
            private int left = 2500;

            @Override
            public int read() {
                // Returns 7 while left counts down from 2500 to 1, which gives 2500 bytes, and -1
                // after that.
                return left-- > 0 ? 7 : -1;
            }
        };
        assertEquals(2500, Tools.getBytes(chunked).length);
        assertEquals("", Tools.getTimeAsAtring(3));
        // getTimeAsAtring gives "" for 3 hours and spells out "eight hours" for 8.
        assertEquals("eight hours", Tools.getTimeAsAtring(8));
    }
}
