/*
 * Ties each alert status to a numeric id and looks a status up by that id.
 */
package com.veltevia.model;

/**
 * Enum of alert status. Each status has its own WebService value.
 */
public enum AlertStatus {
	Default(0),
	TooDry(6), 
	Dry(7), 
	Good(8), 
	VeryGood(9), 
	Wet(10), 
	TooWet(11), 
	NoBounds(12), 
	NoRecentData(13), 
	Inactive(14),
	WeatherStationOnly(15);
    
    public int  id;
    
    private AlertStatus(int i){
    	this.id = i;
    }
    
    /**
     * Linear scan; unmatched ids such as 5 or -1 fall back to Default.
     */
    public static AlertStatus getById(int i){
    	AlertStatus status = AlertStatus.Default;
    	
    	for(AlertStatus myStatus : AlertStatus.values())
    		if (myStatus.id == i) {
    			status = myStatus; break;
    		}
    				
    	return status;
    }
}
