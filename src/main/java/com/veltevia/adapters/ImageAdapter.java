package com.veltevia.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltevia.R;
import com.veltevia.model.Site;

import java.util.ArrayList;

/**
 * This class is used to create a image gallery.
 * In this adapter the pictures of the scrolling gallery are initialized.
 * 
 */
public class ImageAdapter extends BaseAdapter {
	
	
	  ///////////////////////////////////////////////////////////////////////
	  //                      Fields                                       //
	  ///////////////////////////////////////////////////////////////////////
	
	
	  private Context mContext;	  
	  int mGalleryItemBackground;
	  private ArrayList<Site> mImageDrawables;
	  
	  ///////////////////////////////////////////////////////////////////////
	  //                      Constructors                                 //
	  ///////////////////////////////////////////////////////////////////////
	  	
	  /**
	   * Constructor
	   * 
	   * @param c
	   * @param images
	   */
	  public ImageAdapter(Context c, ArrayList<Site> images) {
		  
		  // Set image array list
		  mImageDrawables = images;
		  
	      // Set the activity context
	      mContext = c;
	      
	      // Set the background for the gallery images
	      TypedArray ta = mContext.obtainStyledAttributes(R.styleable.Gallery);
	      // Reads the item background as a resource id, with 0 when the theme leaves it unset. The
	      // TypedArray is recycled at once so it can be reused.
	      mGalleryItemBackground = ta.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
	      ta.recycle();
	}
	
	  ///////////////////////////////////////////////////////////////////////
	  //                      Public Methods                               //
	  ///////////////////////////////////////////////////////////////////////
	  
	  /**
	   * Get array list size
	   * 
	   * @return int
	   */
	  public int getCount() {
		  
	      // The list is held by reference, not copied here, so the count follows any later changes
	      // the caller makes to it.
	      return mImageDrawables.size();
	  }
	  
	  /**
	   * Get value of array list for particular item.
	   * 
	   * @return Site
	   */
	  public Object getItem(int position) {
		  
	      // Returns the Site itself, not its drawable. The position must lie in 0 to getCount()-1,
	      // or ArrayList throws IndexOutOfBoundsException.
	      return mImageDrawables.get(position);
	  }

	  /**
	   * Returns item position.
	   * 
	   * @return long
	   */
	  public long getItemId(int position) {
		  
	      // The position doubles as the id, so ids change whenever the list is reordered.
	      return position;
	  }

	  /**
	   * Overriden method. This method is responsible for initializing all single pictures.
	   * 
	   * @param {int}
	   * @param {View}
	   * @param {ViewGroup}
	   * @return View
	   */
	  public View getView(int position, View convertView, ViewGroup parent) {
		  
		// Create new image view
	    ImageView imageView = new ImageView(mContext);
	    
	    // Set drawable
	    imageView.setImageDrawable(mImageDrawables.get(position).chart);
	    
	    // Set the background color
	    imageView.setBackgroundColor(Color.WHITE);
	    
	    // Set scale type (this allows to change aspect ratio -> scaling in both directions)
	    imageView.setScaleType(ImageView.ScaleType.FIT_XY);    
	    

	    // Set the background
	    imageView.setBackgroundResource(mGalleryItemBackground);
	    
	    
	    // convertView is not reused, so every call builds a new ImageView. The background resource
	    // is set after the white colour and replaces it.
	    return imageView;
	  }
}
