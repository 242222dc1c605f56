package com.veltevia.model;

import java.util.Date;

/**
 * Class that represents an alert.
 */
public class Alert extends Point implements Comparable<Alert> {
	
	/**
     * ID of the associated monitoring station
     */
    public int monitoringStationId;
    
    /**
     * ID of the associated type
     */
    public String typeId;
    
    /**
     * Text describing the alert
     */
    public String text;
    
    /**
     * Date of the alert
     */
    public Date date;
    
    /**
     * Array with bytes representing the chart image for this alert
     */
    public byte[] chartImage;
    
    /**
     * Flag whether this alert has been sent via a push notification
     */
    public boolean notified;
    
    /**
     * Zone name
     */
    public String zoneName;
     
    /**
     * Sub zone name
     */
    public String subZoneName;
     
    /**
     * Site name
     */
    public String siteName;
    
    /**
     * Display type for alert
     */
    public String displayType;
 
 
	/**
	 * Compares this alert with the specified alert. The alerts are 
	 * sorted by date field whereby new alerts come first.
	 *  
	 * @param another the alert to be compared. 
	 * @return a negative integer, zero, or a positive integer as this object 
	 * 		is less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compareTo(Alert another) {		
		// The arguments are reversed so newer dates sort first; an alert dated later compares as
		// less than an earlier one. Both dates must be non-null, or Date.compareTo throws
		// NullPointerException.
		return another.date.compareTo(this.date);
	}
}
