/*
 * Stand-in for a map view: no map library or map tiles can be had here. It places each marker
 * view at its latitude and longitude scaled into its own box (the bounding box of its markers,
 * north up), over a plain background whose colour tells the normal and the satellite map apart.
 */
package org.standin.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PlainMapView extends ViewGroup {

    public static final int NORMAL_COLOR = 0xFFE8E4D8;
    public static final int SATELLITE_COLOR = 0xFF3E4A2F;

    public PlainMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSatellite(false);
    }

    public void setSatellite(boolean satellite) {
        setBackgroundColor(satellite ? SATELLITE_COLOR : NORMAL_COLOR);
    }

    public void addMarker(View marker, double latitude, double longitude) {
        marker.setTag(new double[] {latitude, longitude});
        addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        double north = -Double.MAX_VALUE, south = Double.MAX_VALUE, east = -Double.MAX_VALUE, west = Double.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            double[] place = (double[]) getChildAt(i).getTag();
            north = Math.max(north, place[0]);
            south = Math.min(south, place[0]);
            east = Math.max(east, place[1]);
            west = Math.min(west, place[1]);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View marker = getChildAt(i);
            double[] place = (double[]) marker.getTag();
            int freeWidth = Math.max(0, right - left - marker.getMeasuredWidth());
            int freeHeight = Math.max(0, bottom - top - marker.getMeasuredHeight());
            int x = (int) (freeWidth * (east > west ? (place[1] - west) / (east - west) : 0.5));
            int y = (int) (freeHeight * (north > south ? (north - place[0]) / (north - south) : 0.5));
            marker.layout(x, y, x + marker.getMeasuredWidth(), y + marker.getMeasuredHeight());
        }
    }
}
