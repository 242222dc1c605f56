package com.veltevia.model;

/**
 * Class that represents an irrigation set.
 */
public class IrrigationSet extends Point implements Comparable<IrrigationSet> {
	
    /////////////////////////////////////////////////////////////////////////////////////////
    //                            Irrigation set meta data                                 //
    /////////////////////////////////////////////////////////////////////////////////////////
	    
	/**
     * Crop type
     */
    public String cropType;
    
    /**
     * Accumulated ETc
     */
    public double etc;
    
    /**
     * The current water bank
     */
    public double dwbAvailWater;
    
    /**
     * Accumulated growth degree days (GDD)
     */
    public double gdd;
    
    /**
     * Eto value for the location and time period
     */
    public double eto;
    
    /**
     * Crop coefficient (Kc)
     */
    public double kc;
    
    /**
     * The latest applied water from the Water Balance sheet (WBS) report
     */
    public double appliedWater;
    
    /**
     * Total acres
     */
    public double acres;
    
    /**
     * Hours from weather station used for chill hours calculation
     */
    public String chillHours;
    
	/**
     * Hours from weather station used for heat hours calculation
     */
    public int heatHours;
    
    /**
     * Difference between the depth of applied water and the depth of evapotranspired water
     */
    public double etcLessAw;
    
    /**
     * Value of applied hours
     */
    public double actualHours;
    
    /**
     * Value of scheduled hours
     */
    public double scheduledHours;
    
    /**
     * Value of applied water approved status
     */
    public boolean appliedWaterApproved;
    
    /**
     * Dynamic Water Balance Root Zone Water
     */
    public double rzAvailableWater;
    
    /**
     * Int ID used to get the primary monitoring station for this irrigation set
     */
    public int primaryMonitoringStationId;
    
    @Override
	public int compareTo(IrrigationSet another) {
		// Sorts by the name inherited from Point, ignoring case, so names that differ only in case
		// compare as equal and their order stays unspecified. A null name on either side throws
		// NullPointerException, so every set in a sorted list needs a name.
		return name.compareToIgnoreCase(another.name);
	}
	
    
    @Override
    public String toString() {
    	// Lists and spinners that render the object as text show the name, which may be null.
    	return name;
    }
   
    
}
