/*
 * Holds the pins as map items, draws a red crosshair over the screen centre, and reacts to taps
 * and drags. SmapsGoogle fills it through addOverlay and RemoveAll, which call populate so the
 * superclass rereads size and createItem. A first tap on a pin shows its title, and a repeated tap
 * on the same index opens PinInfoList for the pin id kept in the snippet. A touch that ends with
 * the map centre moved sets the activity's mStartTime, which stops GPS fixes from recentering the
 * map.
 */
package com.garrotix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class TravelItemizedOverlay extends ItemizedOverlay { 
    
    private GestureDetector gestureScanner;
    
    int iNewPinUnique = 0;
     
    Bitmap m_bmpCenter;
    int[] m_xy = new int[2];
    
    boolean bcameraPress = false;  

    public GeoPoint m_pt = new GeoPoint(0 , 0);
    
    int markerchk = 0;
    int markidx = -1;
    
    int m_oldxy[] = new int[2];
    
	private Context mContext ;
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	
	public TravelItemizedOverlay(Drawable defaultMarker, SmapsGoogle smapsGoogle, int displayWidth, int displayHeight) {
		super(boundCenterBottom(defaultMarker));
		marker = defaultMarker;
		mContext = smapsGoogle;
		m_displayWidth = displayWidth;
		m_displayHeight = displayHeight;
		m_onlineGoogle = smapsGoogle;
		
	}

	public final int CameraSizeLeft = 260;
	public final int CameraSizeTop = 0;
	public final int CameraSizeSizeX = 53;
	public final int CameraSizeSizeY = 43;
	
	Drawable marker;
	SmapsGoogle m_onlineGoogle;
	
	/**
	 * Index of the last tapped item; -1 means no tap yet.
	 */
	int m_oldTapIdx = -1;
	
	protected OverlayItem createItem(int i) { 
		return mOverlays.get(i);  
	}  
	public int size() {  
	    return mOverlays.size();  
	}
	public void RemoveAll() {
		mOverlays.clear();
		populate();
	}
	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
	    // ItemizedOverlay needs populate() after items change. Here it runs after every single
	    // add, and after RemoveAll.
	    populate();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = mOverlays.get(index);	

		Log.v("==MI==Google onTap", "onTap index" + index);		
		// Only a second tap in a row on the same index opens the pin details; LoadPin set the
		// snippet from the pin's unique id, so it parses as an integer.
		if (index == m_oldTapIdx) {
			Log.d("==MI==Google onTap","index == m_oldTapIdx");
			int uniqueID = Integer.parseInt(item.getSnippet());
			Log.v("==MI==Google onTap", "item.getSnippet() " + uniqueID);
			m_onlineGoogle.appGps.Pin_SetPinUnique(uniqueID);
			
			Intent intent = new Intent();
			
			intent.setClass(mContext, PinInfoList.class);
			mContext.startActivity(intent);

		} else {
			Toast.makeText(mContext, item.getTitle(), Toast.LENGTH_SHORT).show();
		}

		m_oldTapIdx = index;				
		
		return true;
	}

			
	int m_displayWidth = 0;
	int m_displayHeight = 0;

	Paint paint = new Paint();
	
	@Override
	public void draw(Canvas canvas, MapView mapView , boolean shadow) {
		// The superclass holds this same drawable, so re-bounding it on each draw centres the pin
		// image on its point instead of anchoring its bottom.
		boundCenter(marker);


		// The crosshair is drawn on the shadow pass only, so once per frame. On a 480 by 800
		// display the vertical line runs at x 240 from 0 to 774 and the horizontal one at y 387.
		if (shadow) {
			paint.setColor(Color.RED);
			// Just set the style to STROKE.
			paint.setStyle(Paint.Style.STROKE);

			canvas.drawLine(m_displayWidth/2, 0, m_displayWidth/2, m_displayHeight-26, paint);
			canvas.drawLine(0, (m_displayHeight-26)/2, m_displayWidth, (m_displayHeight-26)/2, paint);
		}	
				
		super.draw(canvas, mapView, shadow);
		
		
	}
  
	private void drawMapLocations(Canvas _canvas, MapView _mapView, boolean shadow) {
	}

	private void drawInfoWindow(Canvas _canvas, MapView _mapView,
			boolean shadow) {

	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event, MapView mapView) 
	{ 
	
		float x  = event.getX();
		float y  = event.getY();
		
	    switch (event.getAction()) {
	    
	  case MotionEvent.ACTION_MOVE:
		  
		  Log.d("==MI==Google","ACTION_MOVE");
		  
	     break;
	    case MotionEvent.ACTION_DOWN:
		// Keeps the map centre at the press, so the release can tell a drag from a tap.
		m_pt = mapView.getMapCenter();
		m_oldxy[0] = m_pt.getLongitudeE6();
		m_oldxy[1] = m_pt.getLatitudeE6();
		break;
	    case MotionEvent.ACTION_UP: 
		
		// Only a map centre moved since the press counts as a drag.
		m_pt = mapView.getMapCenter();	
		
		if (!(m_oldxy[0] == m_pt.getLongitudeE6() && m_oldxy[1] == m_pt.getLatitudeE6())) {
			Log.v("==mi==", "ACTION_UP x" + x);
			Log.v("==mi==", "ACTION_UP y" + y);
			m_oldxy[0] = m_pt.getLongitudeE6();
			m_oldxy[1] = m_pt.getLatitudeE6();
			m_onlineGoogle.mStartTime = System.currentTimeMillis();
		   }
	   }	
	    // Returning false leaves the event to the map, so panning and item taps still work.
	    return false;
	}
	
	
}
