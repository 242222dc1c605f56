package com.veltevia.model;

import android.graphics.Bitmap;

/**
 * Class that represents a point.
 */
public class Point {
    /**
     * Point coordinates
     */
    public double longCoord;
    /**
     * Latitude and longitude are stored as separate plain doubles.
     */
    public double latCoord;
    public String displayName;

    /**
     * Alert status
     */
    public int alertStatus;
    /**
     * Holds the enum form of alertStatus; AlertStatus.getById turns a raw id into it, with unknown
     * ids becoming Default.
     */
    public AlertStatus alertStatusEnum;
    
    /**
     * ID
     */
    public int id;
    
    /**
     * Customer ID
     */
    public int customerId;
  
    /**
     * Name
     */
    public String name;
    
    /**
     * Icon
     */
    public Bitmap icon;
    
    /**
     * Gauge Icon
     */
    public Bitmap gaugeIcon;
    
    /**
     * Current value of water bank
     */
    public double currentWaterBank;
    
    /**
     * Current text of water bank
     */
    public String currentWaterBankText;
    

}
