/*
 * Checks the point list of a loaded customer. setUp loads the customer and opens PointsActivity,
 * and rows() turns every adapter row into text so that one string comparison covers order, headers
 * and row content. The list holds a Sites section and then an Irrigation Sets section; the search
 * box filters both, and a tap opens the matching detail screen.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.activities.IrrigationSetDetailActivity;
import com.veltevia.activities.PointsActivity;
import com.veltevia.activities.SiteDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointsJobTest {

    private PointsActivity list;

    @Before
    public void setUp() throws Exception {
        customerLoaded();
        // The rows are read right after start, with no waitLoaded.
        list = start(PointsActivity.class, new Intent());
    }

    /** Each row as the user reads it: a header's caption, or a point's name and extra text. */
    private String rows() {
        ListAdapter adapter = list.getListAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getListView());
            // Headers are bare TextViews shown by their text; point rows show pointText with
            // extraText in parentheses, such as River Field (Status: Dry), and rows are joined
            // with " | ".
            rows.append(rows.length() == 0 ? "" : " | ").append(row instanceof TextView ? ((TextView) row).getText()
                    : ((TextView) row.findViewById(R.id.pointText)).getText() + " (" + ((TextView) row.findViewById(R.id.extraText)).getText() + ")");
        }
        return rows.toString();
    }

    @Test
    public void showsTheTwoSectionsInTheirOrder() {
        assertEquals("Sites | River Field (Status: Dry) | North Block (Status: Good, Generic Alert) | South Pump (Status: Wet)"
                + " | Irrigation Sets | Block A Almonds (Almonds) | Block B Walnuts (Walnuts)", rows());
        // Position 0 is the disabled Sites header, and position 1 is the first site.
        assertFalse(list.getListAdapter().isEnabled(0));
        assertTrue(list.getListAdapter().isEnabled(1));
    }

    @Test
    public void theSearchNarrowsBothSections() {
        ((EditText) list.findViewById(R.id.search_points_box)).setText("BLOCK");
        assertEquals("Sites | North Block (Status: Good, Generic Alert) | Irrigation Sets | Block A Almonds (Almonds)"
                + " | Block B Walnuts (Walnuts)", rows());
    }

    @Test
    public void aTapOpensTheDetailOfASiteOrASet() {
        // Positions count the headers: row 2 is North Block (siteId 1001), and row 6 is Block B
        // Walnuts, whose id also travels as siteId.
        shadowOf(list.getListView()).performItemClick(2);
        Intent site = started(list);
        assertEquals(SiteDetailActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(1001, site.getIntExtra("siteId", 0));

        shadowOf(list.getListView()).performItemClick(6);
        Intent set = started(list);
        assertEquals(IrrigationSetDetailActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(1002, set.getIntExtra("siteId", 0));
    }
}
