/*
 * Gathers static helpers shared across screens: dip-to-pixel scaling, id lookups over the lists
 * held in UserSession, number and date formatting, and chart image downloads. Chart downloads
 * build a URL on WebService.URL and pass it to fetch, which checks the static connectivityManager
 * first; the Drawable variants close the stream themselves, while the InputStream variants leave
 * closing to the caller. The batch chart methods walk UserSession.points, fetch one image per Site
 * and store it on that Site. The static density and connectivityManager must be assigned before
 * the scaling and fetch helpers are used.
 */
package com.veltevia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;

import com.veltevia.R;
import com.veltevia.enums.ChartType;
import com.veltevia.model.Alert;
import com.veltevia.model.ChartView;
import com.veltevia.model.Customer;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Point;
import com.veltevia.model.Site;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Utility class with static methods.
 * 
 */
public class Tools {
	/**
	 * Screen density factor; while it keeps its default 0, every dip conversion returns 0.
	 */
	public static float density;

	public static ConnectivityManager connectivityManager;
	
	public static Activity activity;
	
	/**
	 * Shared formatter instances; hourFormat is used for both formatting and parsing, so the two
	 * methods round-trip the same pattern.
	 */
	public static SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
	
	public static SimpleDateFormat hourFormat = new SimpleDateFormat("MMM dd, yyyy "
			+ " hh:mm aaa");
	
	public static float dipFloatToPixel(float dip){
		return dip*density;
	}
	
	/**
	 * Rounds rather than truncates: with density 1.5, 10 dip gives 15, and 7 dip gives 10.5, which
	 * rounds to 11.
	 */
	public static int dipToPixel(float dip){
		return Math.round(density*dip);
	}
	
	/**
	 * Linear scan that returns the first Point with a matching id, or null when none matches; it
	 * throws NullPointerException while UserSession.points is null, as after a session reset. The
	 * three lookups below follow the same pattern over their own lists.
	 */
	public static Point findPointById(int id){
		Point pointFound = null;
		
		for(Point p: UserSession.points){
			if(p.id == id){
				pointFound = p;
				break;
			}
		}
		
		return pointFound;
	}
	
	public static Alert findAlertById(int id){
		Alert alertFound = null;
		
		for(Alert p: UserSession.alerts){
			if(p.id == id){
				alertFound = p;
				break;
			}
		}
		
		return alertFound;
	}
	
	public static ChartView findChartViewById(int id){
		ChartView chartFound = null;
		
		for(ChartView chart: UserSession.chartViews){
			if(chart.id == id){
				chartFound = chart;
				break;
			}
		}
		
		return chartFound;
	}
	
	public static Customer findCustomerByID(int id){
		Customer customerFound = null;
		
		for(Customer c: UserSession.customers){
			if(c.id == id){
				customerFound = c;
				break;
			}
		}
		
		return customerFound;
	}
	
	/**
	 * Matches the given id against primaryMonitoringStationId rather than the set's own id,
	 * skipping points that are not IrrigationSets.
	 */
	public static IrrigationSet findIrrigationSetBySiteId(int siteId){
		IrrigationSet irrigationSetFound = null;

		for (Point p : UserSession.points) {
			if (p instanceof IrrigationSet) {
				IrrigationSet set = (IrrigationSet) p;
				if (set.primaryMonitoringStationId == siteId) {
					irrigationSetFound = set;
					break;
				}
			}
		}
		
		return irrigationSetFound;
	}
	
	public static String doubleToString(double input){
		String response="";
		
		// Exactly -999 is shown as "N/A".
		if(input==-999){
			response="N/A";
		}else if(input==-0.0){
			response="0";
		}else{
			// At most two decimals with trailing zeros dropped: 3.14159 gives "3.14" and 2.0 gives
			// "2".
			DecimalFormat decimalFormat = new DecimalFormat("#.##");
			response=decimalFormat.format(input);
		}
		
		return response;
	}
	
	public static String doubleToPercentage(double input){
		// A fraction is scaled to a percentage: 0.1234 becomes 12.34 and prints "12.34%".
		double percent = input*100;
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		
		return decimalFormat.format(percent) + "%";
	}
	
	public static Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight){
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Width and height scale separately, so the aspect ratio can change: 200x100 resized to
		// 100x100 gives factors 0.5 and 1.0.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		    
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		    
		// The final argument turns on filtering while the pixels are scaled.
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
	
	public static String parseDateToString(Date d){
		String dateStr="";
		
		try{
			// Any formatting failure, including a null date, is swallowed and yields "".
			dateStr=hourFormat.format(d);
		}catch(Exception e){
			
		}
		
		return dateStr;
	}
	
	public static Date parseStringToDate(String dateStr){
		Date date=null;
		
		try {
			// Returns null when the text does not match hourFormat's pattern.
			date = hourFormat.parse(dateStr);
		} catch (ParseException e) {
			//do nothing
		}
		
		return date;
	}
	
	public static Drawable getAlertDrawableFromWeb(Alert a, int userId) throws Exception{
		Drawable drawable=null;
		
		StringBuilder builder=new StringBuilder(WebService.URL)
			.append("IMMobileWebService/AlertReadingsChart.aspx?alertID=")
			.append(a.id)
			.append("&userID=")
			.append(userId);
		
		InputStream is = (InputStream) fetch(builder.toString());
		// The stream is closed right after decoding; if fetch or decoding throws, the exception
		// goes to the caller.
		drawable = Drawable.createFromStream(is, "src");
		is.close();
		
		return drawable;
	}
	
	public static InputStream getAlertISFromWeb(Alert a, int userId) throws Exception{
		StringBuilder builder=new StringBuilder(WebService.URL)
			.append("IMMobileWebService/AlertReadingsChart.aspx?alertID=")
			.append(a.id)
			.append("&userID=")
			.append(userId);
		
		// Unlike the Drawable variant, the caller owns and must close this stream.
		return (InputStream) fetch(builder.toString());
	}
	
	public static Drawable getSiteRedingChartFromWeb(int siteID, int dateRange, int userId) throws Exception{
		Drawable drawable=null;
		
		StringBuilder builder=new StringBuilder(WebService.URL)
			.append("IMMobileWebService/WebChartImage.aspx?siteID=")
			.append(siteID)
			.append("&userID=")
			.append(userId)
			.append("&dateRange=")
			.append(dateRange);
		
		InputStream is = (InputStream) fetch(builder.toString());
		drawable = Drawable.createFromStream(is, "src");
		is.close();
		
		return drawable;
	}
	
	public static InputStream getSiteRedingChartFromWebIS(int siteID, int dateRange, int userId) throws Exception{
		StringBuilder builder=new StringBuilder(WebService.URL)
			.append("IMMobileWebService/WebChartImage.aspx?siteID=")
			.append(siteID)
			.append("&userID=")
			.append(userId)
			.append("&dateRange=")
			.append(dateRange);
		
		return (InputStream) fetch(builder.toString());
	}
	
	public static Drawable getSiteWaterBalanceChartFromWeb(int siteID, int dateRange) throws Exception{
		Drawable drawable=null;
		
		StringBuilder builder=new StringBuilder(WebService.URL)
			.append("IMMobileWebService/WaterBalanceChart.aspx?dateRange=")
			.append(dateRange)
			.append("&commDeviceID=")
			.append(siteID);
		
		InputStream is = (InputStream) fetch(builder.toString());
		drawable = Drawable.createFromStream(is, "src");
		is.close();
		
		return drawable;
	}
	
	public static Drawable getSiteViewChartFromWeb(int siteID,
			int timeSpan, int chartViewId) throws Exception {
		Drawable drawable = null;

		StringBuilder builder = new StringBuilder(WebService.URL)
				.append("IMMobileWebService/ChartViewImage.aspx?siteID=")
				.append(siteID).append("&chartViewID=").append(chartViewId)
				.append("&timeSpan=").append(timeSpan);

		InputStream is = (InputStream) fetch(builder.toString());
		drawable = Drawable.createFromStream(is, "src");
		is.close();

		return drawable;
	}
	
	private static Object fetch(String address) throws Exception{
        // Throws before any request is made when there is no active network or it is not
        // connected.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                              activeNetwork.isConnected();

        if(!isConnected){
        	throw new Exception("No connection available");
        }
        
		URL url = new URL(address);
		// URL.getContent returns an Object; callers cast it to InputStream.
		return url.getContent();
	}
	
	public static ChartType getChartTypeFromString(String str){
		ChartType type=null;
		
        // Only the two exact labels are recognized; any other string, or null, gives null.
        if("Default Reading Charts".equals(str))
        {
        	type=ChartType.DEFAULT_READING_CHARTS;
        }else if("Water Balance Charts".equals(str))
        {
        	type=ChartType.WATER_BALANCE_CHARTS;
        }
        
        return type;
	}
	
	public static String getStringFromChartType(ChartType t){
		String str="";
		
		// Throws NullPointerException for a null type; an enum value not listed here gives "".
		switch(t){
		case DEFAULT_READING_CHARTS:
			str="Default Reading Charts";
			break;
		case WATER_BALANCE_CHARTS:
			str="Water Balance Charts";
			break;
		}
		
		return str;
	}
	
	public static ArrayList<Site> getAllReadingCharts(int userId){
		ArrayList<Site> chartsList = new ArrayList<Site>();
		
		for(Point o: UserSession.points){
			if(o instanceof Site){
				Site chart = (Site)o;
				
				try {
					// Uses a fixed range of 7; one blocking download runs per Site, in list order.
					Drawable d = Tools.getSiteRedingChartFromWeb(o.id, 7, userId);
					
					// The Site is changed in place, so the returned list holds the same objects as
					// UserSession.points.
					chart.chart = d;
					chartsList.add(chart);
				} catch (Exception e) {
					//do nothing
				}
			}
		}
		
		return chartsList;
	}
	
	public static void createMenu(Menu menu)
	{
        // Each item uses the same number for group, id and order (0 to 5), so a selected item can
        // be identified by its id.
        MenuItem mi = menu.add(0, 0, 0, "Map");
        mi.setIcon(R.drawable.maps);
        
        mi = menu.add(1, 1, 1, "Satellite");
        mi.setIcon(R.drawable.satelite);
        
        mi = menu.add(2, 2, 2, "List");
        mi.setIcon(R.drawable.list);
        
        mi = menu.add(3, 3, 3, "Charts");
        mi.setIcon(R.drawable.charticon);

        mi = menu.add(4, 4, 4, "Alerts");
        mi.setIcon(R.drawable.alert_generic_menu);
        
        mi = menu.add(5, 5, 5, "Settings");
        mi.setIcon(R.drawable.tab_icon_reports);
    }
	
	public static ArrayList<Site> getAllWaterBalanceCharts(){
		ArrayList<Site> chartsList = new ArrayList<Site>();
		
		for(Point o: UserSession.points){
			if(o instanceof Site){
				Site chart = (Site)o;
				
				try {
					Drawable d = Tools.getSiteWaterBalanceChartFromWeb(o.id, 7);
					
					chart.chart = d;
					chartsList.add(chart);
				} catch (Exception e) {
					//do nothing
				}
			}
		}
		
		return chartsList;
	}
	
	public static ArrayList<Site> getAllChartViewsById(int chartViewId){
		ArrayList<Site> chartsList = new ArrayList<Site>();
		for(Point o: UserSession.points){
		    if(o instanceof Site){
		        Site chart = (Site)o;
		            
		        try {
		            Drawable d = Tools.getSiteViewChartFromWeb(o.id, 7, chartViewId);
		            
		            chart.chart = d;
		            chartsList.add(chart);
		        } catch (Exception e) {
		           //do nothing
		        }
		    }
		}
		
		return chartsList;
	}
	
	/**
	 * Returns the stream's bytes, or null if any read throws; the stream is not closed here.
	 */
	public static byte[] getBytes(InputStream is) {

		byte[] buffer=null;
		
        try{ 
            int read = 0;

            if ( is instanceof ByteArrayInputStream ) {

                // For a ByteArrayInputStream, available() is the count of remaining bytes, so one
                // read fetches them all.
                read = is.available();
                buffer = new byte[read];
                is.read( buffer, 0, read );

            }
            else {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Other streams are copied in 1024-byte chunks until read returns -1.
                buffer = new byte[1024];

                while (( read = is.read( buffer, 0, buffer.length )) != -1 ) {
                    baos.write(buffer, 0, read);
                }

                buffer = baos.toByteArray();
            }
        } catch ( Exception ex ) {
        	buffer = null;
        } 

        return buffer;


    }
	
	public static String getTimeAsAtring(int time)
	{
		String timeString="";
		
		// Only 1, 2, 4, 8 and 24 have labels; any other value gives "".
		switch(time)
		{
			case 1:
				timeString="one hour";
				break;
			case 2:
				timeString="two hours";
				break;
			case 4:
				timeString="four hours";
				break;
			case 8:
				timeString="eight hours";
				break;
			case 24:
				timeString="one day";
				break;
		}
		
		return timeString;
	}
	
	public static boolean checkConnectivity(Activity a) {
		// Same test as fetch, but it looks the service up from the given Activity instead of the
		// static connectivityManager.
		ConnectivityManager conMgr = (ConnectivityManager)a
        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                              activeNetwork.isConnected();

        return isConnected;
	}
}
