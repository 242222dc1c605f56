/*
 * Shows one site's latest readings. onCreate reads an int "siteId" extra, loads the Site through
 * DatabaseAdapter, then appends each formatted value to the text each TextView already holds from
 * the layout. Tapping the image closes the screen. The options menu is built by Tools.createMenu,
 * and selecting an item starts another activity chosen by its id.
 */
package com.veltevia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevia.R;
import com.veltevia.adapters.DatabaseAdapter;
import com.veltevia.model.Site;
import com.veltevia.utils.Tools;

/**
 * This activity contains latest site readings and navigation to previous page.
 */
public class SiteDetailReadingsActivity extends Activity {
        
       
    private TextView lastReading;

    private ImageView prevReadingsImage;
    

    private TextView tempMain;
    private TextView tempCanopy;
    private TextView humMain;
    private TextView humCanopy;
    private TextView dayEto;
    private TextView monthEto;
    private TextView windSpeed;
    private TextView windDirection;
    private TextView dayRain;
    private TextView monthRain;
    private TextView yearRain;
    

    /**
     * Set once in onCreate from the database; every label value below is read from it.
     */
    private Site site;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {    	   
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.site_detail_readings);        

        setTitle ("Site Detail");     

        
        // Decide which site needs to be shown
        int siteId = this.getIntent().getExtras().getInt("siteId");
          
        
        // The adapter is opened only for this lookup and closed right after, so findSiteById must
        // run between open and close.
        DatabaseAdapter dbAdapter = new DatabaseAdapter(SiteDetailReadingsActivity.this);
        dbAdapter.open();
        site = dbAdapter.findSiteById(siteId, getResources());
        dbAdapter.close();
        
        // Update GUI controls
        lastReading = (TextView)findViewById(R.id.lastSiteReading);              
        tempMain = (TextView)findViewById(R.id.tempMain);
        tempCanopy = (TextView)findViewById(R.id.tempCanopy);
        humMain = (TextView)findViewById(R.id.humMain);
        humCanopy = (TextView)findViewById(R.id.humCanopy);
        dayEto = (TextView)findViewById(R.id.dayEto);
        monthEto = (TextView)findViewById(R.id.monthEto);
        windSpeed = (TextView)findViewById(R.id.windSpeed);
        windDirection = (TextView)findViewById(R.id.windDirection);
        dayRain = (TextView)findViewById(R.id.dayRain);
        monthRain = (TextView)findViewById(R.id.monthRain);
        yearRain = (TextView)findViewById(R.id.yearRain);
      
        
        // Each label keeps its layout text as a prefix and gets the value appended, so running
        // this twice on the same views would repeat the value; lastReading is formatted with
        // Tools.hourFormat and doubles with Tools.doubleToString.
        lastReading.setText(lastReading.getText() + Tools.hourFormat.format(site.lastReading));
        tempMain.setText(tempMain.getText() + Tools.doubleToString(site.temperature));
        tempCanopy.setText(tempCanopy.getText() + Tools.doubleToString(site.tempBelowCanopy));
        humMain.setText(humMain.getText() +  Tools.doubleToString(site.humidity));
        humCanopy.setText(humCanopy.getText() + Tools.doubleToString(site.humidityBelowCanopy));
        dayEto.setText(dayEto.getText() + Tools.doubleToString(site.dayEto));
        monthEto.setText(monthEto.getText() +  Tools.doubleToString(site.monthEto));
        // Wind speed is a double but goes through String.valueOf instead of Tools.doubleToString,
        // so it shows Java's default form, e.g. 3.0.
        windSpeed.setText(windSpeed.getText() + String.valueOf(site.windSpeed));
        windDirection.setText(windDirection.getText() + site.windDirection);
        dayRain.setText(dayRain.getText() +  Tools.doubleToString(site.dayRain));
        monthRain.setText(monthRain.getText() + Tools.doubleToString(site.monthlyRain));
        yearRain.setText(yearRain.getText() +  Tools.doubleToString(site.yearRain));
        
        
        // Map Home ImageViews to image controls
        prevReadingsImage = (ImageView)findViewById(R.id.prevReadingsButton);

        
        
        
        
        // Set OnClick Listeners
        prevReadingsImage.setOnClickListener(new OnClickListener(){
			// finish closes this screen and returns to the activity below it on the back stack.
			public void onClick(View v) {
				finish();
			}
		});
        
        
        
  
       
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    	
    	// Items are added by Tools.createMenu; onOptionsItemSelected expects their ids to be 0
    	// through 5.
    	Tools.createMenu(menu);    	    	
    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for any item id not handled below.
        Intent i = null;
    	
    	// Ids 0 and 1 both open the map, passing mapType normal or satellite; CLEAR_TOP brings an
    	// existing map activity forward and drops any activities above it.
    	if (item.getItemId() == 0)
    		i = new Intent(this, PointsMapActivity.class).putExtra("mapType", "normal").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	else if (item.getItemId() == 1)
    		i = new Intent(this, PointsMapActivity.class).putExtra("mapType", "satellite").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	else if (item.getItemId() == 2)
    		i = new Intent(this, PointsActivity.class);
    	else if (item.getItemId() == 3)
    		i =  new Intent(this, ChartActivity.class);
    	else if (item.getItemId() == 4)
    		i = new Intent(this, AlertActivity.class);
    	
    	// This is a separate if rather than else-if, but ids 0 to 5 are distinct, so the result is
    	// the same.
    	if (item.getItemId() == 5)
    		i = new Intent(this, SettingsActivity.class);
    	
    	startActivity(i);
    	
    	return super.onOptionsItemSelected(item);
    }
    
   
    
   
    

 
    
    
    
}
