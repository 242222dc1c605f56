package com.veltevia.model;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.Date;

/**
 * Class that represents a site
 */
public class Site extends Point implements Comparable<Site> {
    
	/**
     * Input stream containing the water chart image.
     */
    public InputStream waterChartImage;

    /**
     * Drawable of the chart image.
     */
    public Drawable chart;

    /**
     * If site is active field is set true.
     */
    public boolean isActive;
    
    /**
     * Flag whether current site is configured with SMP probe
     */
    public boolean hasSMPProbe;
    
    public boolean pressureSwitch;
    public boolean pressureSwitchState;

    /**
     * Date of last reading field.
     */
    public Date lastReading;
    
    /**
     * Flag whether current site is configured with mobile alerts
     */
    public boolean hasMobileAlert;
	
	/**
     * Flag whether current site is configured with temperature sensors
     */
    public boolean hasTempSensors;
	
	/**
     * Flag whether current site is configured with weather station
     */
    public boolean hasWeatherStation;

    /**
     * Temperature field. In weather station.
     */
    public double temperature;

    /**
     * Temperature below canopy field. In weather station.
     */
    public double tempBelowCanopy;

    /**
     * Humidity field. In weather station.
     */
    public double humidity;

    /**
     * Humidity below canopy field. In weather station.
     */
    public double humidityBelowCanopy;

    /**
     * Daily evapotranspiration.
     */
    public double dayEto;
    
    /**
     * Monthly evapotranspiration.
     */
    public double monthEto;

    /**
     * Wind speed field. In weather station.
     */
    public double windSpeed;

    /**
     * Wind direction field. In weather station.
     */
    public String windDirection;

    /**
     * Day rain field.
     */
    public double dayRain;

    /**
     * Monthly rain field.
     */
    public double monthlyRain;

    /**
     * Year rain field.
     */
    public double yearRain;
    
    /**
     * Web Service returned stream array.
     */
    public byte[] readingChartImage;

    /**
     * Site sort order
     */
    public int siteSortOrder;
    
    /**
     * Zone sort order
     */
    public int zoneSort;
    
    /**
     * SubZone sort order
     */
    public int subZoneSort;
    
    /**
     * Reading chart Url    
     */
    public String readingChart;
    
    /**
     * Orders by zone, then sub-zone, then site sort order. For example, zoneSort 1 comes before
     * zoneSort 2 whatever the site order. Sites equal on all three compare as 0 even when they are
     * different sites. Integer.compareTo avoids the overflow that subtracting the values could
     * cause.
     */
    @Override
	public int compareTo(Site another) {
    	// Sort order 1: Zone sort order
		if (zoneSort != another.zoneSort)
			return Integer.valueOf(zoneSort).compareTo(Integer.valueOf(another.zoneSort));
    	
		// Sort order 2: Sub zone sort order
    	if (subZoneSort != another.subZoneSort)
    		return Integer.valueOf(subZoneSort).compareTo(Integer.valueOf(another.subZoneSort));
    		    	
    	// Sort order 3: Site sort order
    	return Integer.valueOf(siteSortOrder).compareTo(Integer.valueOf(another.siteSortOrder));
	}
    
    @Override
    public String toString() {
    	// Text displays of a site show its name.
    	return name;
    }
}
