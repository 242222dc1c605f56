/*
 * Checks screens that need no loading: the legend list, with its three section headers and icon
 * rows, and the six-item options menu that the site readings and irrigation set screens share. It
 * also checks that the map's own menu switches it to the satellite type.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.activities.AlertActivity;
import com.veltevia.activities.ChartActivity;
import com.veltevia.activities.IrrigationSetDetailActivity;
import com.veltevia.activities.LegendActivity;
import com.veltevia.activities.PointsActivity;
import com.veltevia.activities.PointsMapActivity;
import com.veltevia.activities.SettingsActivity;
import com.veltevia.activities.SiteDetailReadingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegendAndMenuJobTest {

    @Test
    public void theLegendShowsItsThreeSectionsWithIconsAndNames() throws Exception {
        freshApp();
        LegendActivity legend = start(LegendActivity.class, new Intent());
        ListAdapter list = legend.getListAdapter();
        // Three headers plus 13, 8 and 5 entries, which fixes the header positions: Sites at 0,
        // Irrigation Sets at 0+1+13 = 14, Alerts at 14+1+8 = 23, and the last alert at 23+5 = 28.
        assertEquals(3 + 13 + 8 + 5, list.getCount());
        // Header rows are bare TextViews and are cast whole, whereas entry rows such as the frost
        // row hold separate text and image views.
        assertEquals("Sites", ((TextView) list.getView(0, null, legend.getListView())).getText().toString());
        assertEquals("Irrigation Sets", ((TextView) list.getView(14, null, legend.getListView())).getText().toString());
        assertEquals("Alerts", ((TextView) list.getView(23, null, legend.getListView())).getText().toString());
        View frost = list.getView(28, null, legend.getListView());
        assertEquals("Frost Alert", ((TextView) frost.findViewById(R.id.legendText)).getText().toString());
        assertNotNull(((ImageView) frost.findViewById(R.id.legendImage)).getDrawable());
        // Headers report isEnabled false, so the ListView treats them as not selectable.
        assertFalse(list.isEnabled(14));
    }

    /**
     * Clicks menu items 0 to 5 in turn and matches each started screen against targets by index;
     * items 0 and 1 both open PointsMapActivity.
     */
    private static void assertMenuOpensItsScreens(Activity screen) {
        Class<?>[] targets = {PointsMapActivity.class, PointsMapActivity.class, PointsActivity.class, ChartActivity.class,
                AlertActivity.class, SettingsActivity.class};
        for (int item = 0; item < 6; item++) {
            shadowOf(screen).clickMenuItem(item);
            Intent next = started(screen);
            assertEquals(targets[item].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void theOptionsMenuOpensItsSixScreens() throws Exception {
        customerLoaded();
        assertMenuOpensItsScreens(start(SiteDetailReadingsActivity.class, new Intent().putExtra("siteId", 1001)));
        assertMenuOpensItsScreens(start(IrrigationSetDetailActivity.class, new Intent().putExtra("siteId", 1001)));
        PointsMapActivity map = start(PointsMapActivity.class, new Intent().putExtra("mapType", "normal"));
        // On the map itself, item 1 starts the map again with mapType satellite.
        shadowOf(map).clickMenuItem(1);
        assertEquals("satellite", started(map).getStringExtra("mapType"));
    }
}
