/*
 * Checks both pages of the irrigation set detail for siteId 1001, the summary and the next seven
 * days, and that each page's site button opens SiteDetailActivity with that id.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.veltevia.R;
import com.veltevia.activities.IrrigationSetDetailActivity;
import com.veltevia.activities.SiteDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IrrigationSetJobTest {

    @Before
    public void setUp() throws Exception {
        customerLoaded();
    }

    @Test
    public void showsBothPagesOfTheSetAndOpensItsSite() {
        // The values are read right after start without waitLoaded, so the screen must show them
        // as soon as it is created.
        IrrigationSetDetailActivity set = start(IrrigationSetDetailActivity.class, new Intent().putExtra("siteId", 1001));
        assertEquals("Block A Almonds", text(set, R.id.setName));
        assertEquals("Crop Type: Almonds", text(set, R.id.cropType));
        assertEquals("Heat Hours: 312", text(set, R.id.heatHours));
        assertEquals("Growing Degree Days: 1875.5", text(set, R.id.growingDegreeDays));
        assertEquals("Root Zone Available Water: 3.12", text(set, R.id.rootZoneWater));

        set.findViewById(R.id.nextSevenDaysDetailImage).performClick();
        assertEquals("Block A Almonds", text(set, R.id.setSevenDaysName));
        assertEquals("Kc: 0.9", text(set, R.id.kcSevenDays));
        assertEquals("ETc Less Applied Water: 0.27", text(set, R.id.etcLessSevenDays));
        // The seven-day page's site button also sets loadFromSet to true; for the first page's
        // button the test checks only the siteId.
        set.findViewById(R.id.siteSevenDaysButton).performClick();
        Intent site = started(set);
        assertEquals(SiteDetailActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(1001, site.getIntExtra("siteId", 0));
        assertTrue(site.getBooleanExtra("loadFromSet", false));

        // Going back to the first page shows its acres field again, and that page's own site
        // button is tested next.
        set.findViewById(R.id.prevSevenDaysDetailImage).performClick();
        assertEquals("Acres: 42.5", text(set, R.id.acres));
        set.findViewById(R.id.siteButton).performClick();
        assertEquals(1001, started(set).getIntExtra("siteId", 0));
    }
}
