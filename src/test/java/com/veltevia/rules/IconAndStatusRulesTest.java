/*
 * Runs each AlertStatus through the WebService icon setters for sites, irrigation sets and alerts,
 * and checks that an icon, a gauge icon and a status text come out. Robolectric's shadowOf gives
 * the resource id a drawable was created from, so the tests compare chosen drawables with
 * R.drawable ids. The site helper sets the status and the two flags that pick the icon table, then
 * calls setIconForSite. Alerts pick their icon from typeId, which is read as a number.
 */
package com.veltevia.rules;

import static com.veltevia.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;

import com.veltevia.R;
import com.veltevia.model.Alert;
import com.veltevia.model.AlertStatus;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Site;
import com.veltevia.utils.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The icon and status tables: every status has drawables that exist, and the names match. */
@RunWith(RobolectricTestRunner.class)
public class IconAndStatusRulesTest {

    /**
     * Each test reads drawables from the resources of the Robolectric app context.
     */
    private final Resources resources = context().getResources();

    /**
     * Returns a site whose icon, gaugeIcon and currentWaterBankText have been filled by
     * setIconForSite from the status and the two flags.
     */
    private Site site(AlertStatus status, boolean weatherStation, boolean mobileAlert) {
        Site site = new Site();
        site.alertStatusEnum = status;
        site.hasWeatherStation = weatherStation;
        site.hasMobileAlert = mobileAlert;
        WebService.setIconForSite(site, resources);
        return site;
    }

    @Test
    public void everySiteStatusInEveryTableHasBothIcons() {
        for (AlertStatus status : AlertStatus.values()) {
            // The four table numbers give each mix of flags: 0 gives neither flag, 1 gives only
            // the mobile alert, 2 gives only the weather station, 3 gives both.
            for (int table = 0; table < 4; table++) {
                Site site = site(status, table / 2 == 1, table % 2 == 1);
                assertNotNull(status + " " + table, site.icon);
                assertNotNull(status + " " + table, site.gaugeIcon);
                assertTrue(site.currentWaterBankText.startsWith("Status: "));
            }
            // Irrigation sets have a single table, so each status is checked once for them.
            IrrigationSet set = new IrrigationSet();
            set.alertStatusEnum = status;
            WebService.setIconForIrrigationSet(set, resources);
            assertNotNull(status.toString(), set.icon);
            assertNotNull(status.toString(), set.gaugeIcon);
        }
    }

    @Test
    public void theStatusesMapToTheirIconsAndTexts() {
        Site good = site(AlertStatus.Good, false, false);
        // A Good site with neither flag gets the site_dry_no_alert drawable.
        assertEquals(R.drawable.site_dry_no_alert, shadowOf(good.icon).getCreatedFromResId());
        assertEquals("Status: Good", good.currentWaterBankText);
        Site dryWithAlert = site(AlertStatus.TooDry, true, true);
        assertEquals(R.drawable.ws_site_too_dry_generic_alert, shadowOf(dryWithAlert.icon).getCreatedFromResId());
        // TooDry is shown as "Dry", and a mobile alert adds ", Alert" to it.
        assertEquals("Status: Dry, Alert", dryWithAlert.currentWaterBankText);
        assertEquals("Status: Low", site(AlertStatus.Dry, true, false).currentWaterBankText);
        // For the Default status the mobile alert adds nothing: the text stays "Status: No Bounds
        // Set".
        assertEquals("Status: No Bounds Set", site(AlertStatus.Default, false, true).currentWaterBankText);
        assertEquals(AlertStatus.Default, AlertStatus.getById(3));
        assertEquals(AlertStatus.WeatherStationOnly, AlertStatus.getById(15));
    }

    @Test
    public void alertTypesPickTheirIcons() {
        // Each row pairs a typeId with the drawable it must select: types 1 and 3 share the wilt
        // icon, and 4 is checked for the generic icon.
        int[][] expected = {{1, R.drawable.large_alert_wilt_icon}, {2, R.drawable.large_alert_frost_icon},
                {3, R.drawable.large_alert_wilt_icon}, {7, R.drawable.alert_sun}, {8, R.drawable.alert_frost},
                {4, R.drawable.alert_generic}};
        for (int[] pair : expected) {
            Alert alert = new Alert();
            alert.typeId = String.valueOf(pair[0]);
            alert.text = "text";
            WebService.setIconForAlert(alert, resources);
            assertEquals(pair[1], shadowOf(alert.icon).getCreatedFromResId());
            // displayType is copied from the alert's text for every type.
            assertEquals("text", alert.displayType);
        }
    }

    @Test(expected = NumberFormatException.class)
    public void anAlertWithoutATypeFails() {
        Alert alert = new Alert();
        // typeId is read as a number, and an empty string fails that parse with
        // NumberFormatException.
        alert.typeId = "";
        WebService.setIconForAlert(alert, resources);
    }
}
