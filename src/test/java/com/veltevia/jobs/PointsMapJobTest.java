/*
 * Checks the points map of a loaded customer. open() starts PointsMapActivity with a map type, and
 * layOut() measures the map view at a fixed 480 by 800 so that marker positions can be compared.
 * Markers are the map view's children, added in the order of UserSession.points, and marker()
 * finds one by walking that order. Tests cover marker placement and the tap dialog leading to site
 * detail, the satellite background, the extra markers the settings add, and the info image that
 * opens the legend.
 */
package com.veltevia.jobs;

import static com.veltevia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.activities.LegendActivity;
import com.veltevia.activities.PointsMapActivity;
import com.veltevia.activities.SiteDetailActivity;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Point;
import com.veltevia.utils.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.standin.map.PlainMapView;

@RunWith(RobolectricTestRunner.class)
public class PointsMapJobTest {

    private PointsMapActivity map;
    private PlainMapView view;

    @Before
    public void setUp() throws Exception {
        customerLoaded();
    }

    private void open(String mapType) {
        Intent intent = new Intent().putExtra("mapType", mapType).putExtra("forceMapRefresh", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        map = start(PointsMapActivity.class, intent);
        layOut();
    }

    @Test
    public void showsTheSitesAtTheirPlacesAndATapLeadsToTheDetail() throws Exception {
        open("normal");
        assertEquals(PlainMapView.NORMAL_COLOR, ((ColorDrawable) view.getBackground()).getColor());
        // Three children, one per site; sets get no marker while mapIrrigationSets is unset.
        assertEquals(3, view.getChildCount());
        // North Block (1001) lies north-west of River Field (1002), South Pump (1003) farthest south-west
        View north = marker("North Block"), river = marker("River Field"), south = marker("South Pump");
        // Markers run top to bottom by falling latitude and left to right by rising longitude, and
        // the outermost ones touch the view's left and top edges, so the points' bounds are fitted
        // to the view.
        assertTrue(north.getTop() < river.getTop() && river.getTop() < south.getTop());
        assertTrue(south.getLeft() < north.getLeft() && north.getLeft() < river.getLeft());
        assertEquals(0, south.getLeft());
        assertEquals(0, north.getTop());

        // A marker tap opens a dialog titled with the point's name; its positive button starts
        // SiteDetailActivity with that site's id.
        river.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("River Field", shadowOf(dialog).getTitle().toString());
        assertEquals(map.getString(R.string.overlay_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = started(map);
        assertEquals(SiteDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, next.getIntExtra("siteId", 0));
    }

    /** Lays the map out at 480 by 800 pixels. */
    private void layOut() {
        view = (PlainMapView) map.findViewById(R.id.mapview);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The marker of a point: the map adds them in the order of the loaded points. */
    private View marker(String name) {
        // Irrigation sets add no marker while mapIrrigationSets is false, so they do not advance
        // index; with the setting on, every point advances it by one.
        int index = 0;
        for (Point point : UserSession.points) {
            if (point.name.equals(name)) {
                return view.getChildAt(index);
            }
            index += point instanceof IrrigationSet && !prefs().getBoolean("mapIrrigationSets", false) ? 0 : 1;
        }
        // A name not among the loaded points fails the test, with the name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void theSatelliteMapHasItsOwnBackground() {
        open("satellite");
        assertEquals(PlainMapView.SATELLITE_COLOR, ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void theSettingsAddTheSetsTheWaterBanksAndThePosition() {
        prefs().edit().putBoolean("mapIrrigationSets", true).putBoolean("waterBankCheckKey", true)
                .putBoolean("gpsLocation", true).commit();
        // Fine-location permission and a simulated GPS fix let the map add a marker for the
        // current position.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.80);
        here.setLongitude(-119.70);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Intent intent = new Intent().putExtra("mapType", "normal").putExtra("forceLocationRefresh", true);
        map = start(PointsMapActivity.class, intent);
        layOut();

        // 3 site markers, 2 set markers and 1 position marker; the position marker is added last,
        // at child 5.
        assertEquals(3 + 2 + 1, view.getChildCount());
        ViewGroup northBlock = (ViewGroup) marker("North Block");
        // With waterBankCheckKey on, a site marker is a group whose second child shows a value,
        // 1.85 for North Block.
        assertEquals("1.85", ((TextView) northBlock.getChildAt(1)).getText().toString());
        View position = view.getChildAt(5);
        // the position lies north-east of every point
        assertEquals(0, position.getTop());
        assertEquals(480 - position.getWidth(), position.getLeft());
    }

    @Test
    public void theInfoImageStandsAboveTheMapAndOpensTheLegend() {
        open("normal");
        View screen = map.findViewById(R.id.mainlayout);
        // The whole screen is laid out at 320 by 400, so the info image's bottom can be compared
        // with the map's top.
        screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 320, 400);
        // the info image stands above the map, so that no marker lies under it
        assertTrue(map.findViewById(R.id.mapInfo).getBottom() <= view.getTop());
        map.findViewById(R.id.mapInfo).performClick();
        assertEquals(LegendActivity.class.getName(), started(map).getComponent().getClassName());
    }
}
