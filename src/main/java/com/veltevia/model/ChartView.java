package com.veltevia.model;

/**
 * Class that represents a chart view.
 */
public class ChartView {
	
	/**
     * ID
     */
    public int id;
    
    /**
     * User ID
     */
    public int userId;
    
    /**
     * Name
     */
    public String name;
}
