/*
 * Shows a Google map with saved pins and the device position, and keeps zoom level and last
 * position in sync between the map, the shared SmapsAppManager and its native object. onCreate
 * registers a GPS callback, reads the stored level and loads pins into a TravelItemizedOverlay.
 * onResume reloads pins and may jump to a stored point, and onPause writes the map's zoom and
 * position back. The field mStartTime decides whether GPS fixes recenter the map. Positions pass
 * between classes as (longitude, latitude) in microdegrees, while GeoPoint takes latitude first.
 */
package com.garrotix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.jni.Natives;
import com.util.DateTime;

import java.util.List;

public class SmapsGoogle extends MapActivity  implements View.OnClickListener  {  
	
	MapView mapView;  
	ZoomControls mZoom;
	MapController m_mc;
	
	private ImageButton btGpsStat, btZoomIn, btZoomOut, btCube;
	private Menu mMenu;
	
	protected static final int DIALOG_PROGRAM_EXIT = 0;
	
	LinearLayout linearLayout;
	List<Overlay> mapOverlays;
	Drawable drawable;
	TravelItemizedOverlay itemizedOverlay;
	
	/**
	 * Inclusive bounds that the zoom buttons check m_Level against before stepping.
	 */
	private final int MIN_ZOOM_LEVEL = 1;		
	private final int MAX_ZOOM_LEVEL = 19;			
	
	GeoPoint m_pt;
	PinData m_PinData = new PinData();
	int m_memocnt = 0;
	int m_memoType;
	int m_ptPin[] = new int[2];
	int m_xy[] = new int[2];
	/**
	 * Map zoom level as the map controller and the app manager hold it; the native object is given
	 * this value minus one.
	 */
	public int m_Level = 0; 
	
	/**
	 * One icon per zoom level, indexed by level minus one, so level 1 shows level_01 and level 19
	 * (MAX_ZOOM_LEVEL) shows the last entry.
	 */
	public static final int LEVEL[] = {R.drawable.level_01, R.drawable.level_02, R.drawable.level_03,
		R.drawable.level_04, R.drawable.level_05, R.drawable.level_06, R.drawable.level_07,
		R.drawable.level_08, R.drawable.level_09, R.drawable.level_10, R.drawable.level_11, 
		R.drawable.level_12, R.drawable.level_13, R.drawable.level_14, R.drawable.level_15,
		R.drawable.level_16, R.drawable.level_17, R.drawable.level_18, R.drawable.level_19};
	public ImageView levelView;
	
	boolean m_CurrLoc = false;
	int m_SelectedMenu = 0;
	   
	GeoPoint m_GpsGeo = new GeoPoint(0,0);	
	
	int displayWidth = 0;
	int displayHeight = 0;
	
	/**
	 * Follow-mode flag: 0 lets GPS fixes recenter the map, onPause sets -1, and a drag in
	 * TravelItemizedOverlay stores the current time; only the GPS button and menu01 set it back to
	 * 0.
	 */
	long mStartTime = 0;
	
	public Handler mHandler = new Handler();
	

	public SmapsAppManager appGps;
	Natives m_natives;

	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		FrameLayout MainLayOut = new FrameLayout(this); 
		FrameLayout linear = (FrameLayout)inflater.inflate(R.layout.smapsgoogle , null );
		FrameLayout googleMenu = (FrameLayout)inflater.inflate(R.layout.googlemapmenu , null );
		
		MainLayOut.addView(linear);
		MainLayOut.addView(googleMenu);
		
		setContentView(MainLayOut); 
		
		// The cast throws ClassCastException unless the application object is a SmapsAppManager.
		appGps = (SmapsAppManager) getApplicationContext();
		
		SmapsAppManager.OnGetGpsDataCb callback = new SmapsAppManager.OnGetGpsDataCb() {
			@Override
			public void OnGetGpsData(double dLat, double dLon) {
				// Runs on each GPS update: with GPS working, the map recenters only in follow
				// mode, and the button image shows on or off either way.
				if(appGps.GPS_IsWorking())
				{
					if (mStartTime == 0) {
						MoveCurrGpsMode(1);
					} else 
						m_CurrLoc = false;
					btGpsStat.setBackgroundResource(R.drawable.gps_on_btn);
				}
				else
				{
					btGpsStat.setBackgroundResource(R.drawable.gps_off_btn);
				}
			}
		
		};
		
		// Starts the GPS manager only when GPS isn't already enabled and the tower/GPS status
		// check passes; the callback is registered in either case.
		if ( appGps.GPS_IsGpsEnable() == false )
		{
			if( appGps.GPS_CheckTowerAndGpsStatus() == true)
			{
				appGps.GPS_StartGpsManager();
			}
		}
		
		appGps.setOnGetGpsDataCb(callback);
		
		m_natives = appGps.GetNativeObj() ;
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
		displayWidth = display.getWidth(); 
		displayHeight = display.getHeight();
		
		appGps.SetDisplayWidthHeight(displayWidth, displayHeight);

		mapView = (MapView)findViewById(R.id.mapview);           
		btGpsStat = (ImageButton)findViewById(R.id.gpsBtn);
		
		if(appGps.GPS_IsWorking())
			btGpsStat.setBackgroundResource(R.drawable.gps_on_btn);
		else
			btGpsStat.setBackgroundResource(R.drawable.gps_off_btn);
		
		btZoomIn = (ImageButton)findViewById(R.id.ZoomInBtn);   
		btZoomOut = (ImageButton)findViewById(R.id.ZoomOutBtn);   
		
		m_mc = mapView.getController();  
		mapView.setBuiltInZoomControls(false); 
		Log.d("==mi==","SETPoint Google");
		m_natives.SetImgType(appGps.MAP_REALGOOGLE);	
		// mStartTime is still 0 here, so this centres the first view on the current fix or the
		// stored position and saves it as the shared XY.
		MoveCurrGpsMode(0);		
		m_Level = m_natives.GetLevel();
        
        // A native level of -1 sets the app manager level and zoom to 0; otherwise the app
        // manager's level wins and the native level is reset to it minus one, e.g. stored level 12
        // gives zoom 12 and native level 11.
        if(m_Level == -1) {
        	appGps.SetLevel(m_Level+1);  
        	m_mc.setZoom(m_Level+1);
        }
        else {
        	m_Level = appGps.GetLevel();
            m_natives.SetLevel(m_Level-1);    
        	m_mc.setZoom(m_Level);
        }
        
        levelView = (ImageView)findViewById(R.id.ZoomLevel);
        levelView.setImageResource(LEVEL[m_Level-1]);
        mapOverlays = mapView.getOverlays();         
        drawable = this.getResources().getDrawable(R.drawable.pin);         
        // The overlay gets this activity, so its touch handling can set mStartTime and its taps
        // can reach appGps.
        itemizedOverlay = new TravelItemizedOverlay(drawable, this, appGps.m_displayWidth, appGps.m_displayHeight);   
        btCube= (ImageButton)findViewById(R.id.google_cam_btn);
        
        btCube.setOnClickListener(this);
        btZoomIn.setOnClickListener(this);
        btZoomOut.setOnClickListener(this);
        btGpsStat.setOnClickListener(this);

        LoadPin(1);
        
        Toast.makeText(this, "해외 3G망 이용시 과다요금 발생주의", Toast.LENGTH_SHORT).show();
	}   
            
	/**
	 * Only DIALOG_PROGRAM_EXIT is built; any other id yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_PROGRAM_EXIT:
			dialog = new AlertDialog.Builder(SmapsGoogle.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_exit_title)
				.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {	
						Intent exit_intent=new Intent(SmapsGoogle.this, MainMenu.class);
						// CLEAR_TOP with SINGLE_TOP returns to the existing MainMenu and finishes
						// the activities above it, passing KILL_APP as true; finish() also ends
						// this screen.
						exit_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						exit_intent.putExtra("KILL_APP", true);        
						startActivity(exit_intent);
						finish(); 
						
					}
				})
				.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
				.create();
			break;
		default :
			dialog = null;
		break;
		}
		return dialog;  
	}  

	/**
	 * Finds the position to show and, in follow mode, centres the map on it and stores it as the
	 * shared position. With working GPS it redraws the "here" marker as a map child view at the
	 * fix; otherwise it falls back to the app manager's stored XY.
	 */
	void MoveCurrGpsMode(int bType)
	{
		Log.d("==mi==","Online Google..Gps Point Move");

		int iLong;
		int iLat;        
        ImageView mapGpsMarker = new ImageView(getApplicationContext());
        mapGpsMarker.setImageResource(R.drawable.here);
        {
        	if(appGps.GPS_IsWorking()) 
        	{            	
        		// GeoPoint takes (lat, lon), each times 1e6. For example, 37.5° becomes 37500000.
        		iLat    = (int)(appGps.GPS_GetLatitude()*1E6);
        		iLong   = (int)(appGps.GPS_GetLongitude()*1E6);
        		// Clears earlier markers so only one "here" image stays; the pins are an overlay,
        		// not child views, and stay.
        		mapView.removeAllViews();
        	
        		m_GpsGeo =  new GeoPoint(iLat, iLong);
        		MapView.LayoutParams mapGpsParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    m_GpsGeo, 
                    MapView.LayoutParams.CENTER); 
        		mapView.addView(mapGpsMarker, mapGpsParams);
        	}
        	else
        	{
        		m_xy = appGps.GetXY();  
        		Log.v("==mi==appGps.GetXY GOOGLE","xy[0]" + m_xy[0]);
        		Log.v("==mi==appGps.GetXY GOOGLE","xy[1]" + m_xy[1]);
        		// Stored XY is (lon, lat).
        		iLong = m_xy[0]; 
        		iLat = m_xy[1]; 
        		m_CurrLoc = false;
        	}
        }
        
        m_GpsGeo =  new GeoPoint(iLat, iLong);     
        // Only follow mode moves the map and overwrites the shared XY, so after a drag or a pause
        // the user's view is kept. E.g. a fix at 37.5, 127.0 is stored as SetXY(127000000,
        // 37500000).
        if (mStartTime == 0) {
        	m_pt = new GeoPoint(iLat, iLong);
        	m_mc.animateTo(m_pt);
        	appGps.SetXY(iLong, iLat);
        	Log.d("==mi==","Online Google..appGps.SetXY "+iLong);
        	Log.d("==mi==","Online Google..appGps.SetXY "+iLat);
        }

	}
	/**
	 * Drops a pin at the current map centre, not at the GPS fix: the native object stores it with
	 * date and time as integers and returns its unique id, which becomes the current pin.
	 * LoadPin(0) only refreshes the count; the marker appears when onResume reloads with type 1.
	 * Integer.parseInt throws NumberFormatException if DateTime returns anything but digits.
	 */
	private void SetNewPin() {
		GeoPoint centerpt = mapView.getMapCenter();
		Log.v("==mi==", "mapView.getMapCenter" + centerpt.getLongitudeE6());			
		Log.v("==mi==", "mapView.getMapCenter" + centerpt.getLatitudeE6());			
		int iNewPinUnique = m_natives.SetNewPin(centerpt.getLongitudeE6(), centerpt.getLatitudeE6(), Integer.parseInt(DateTime.getShortDateString()), Integer.parseInt(DateTime.getShortTimeString()));	
       	// The pin position also becomes the shared position, in (longitude, latitude) order.
       	appGps.SetXY(centerpt.getLongitudeE6(), centerpt.getLatitudeE6());	
		appGps.Pin_SetPinUnique(iNewPinUnique);
		Log.v("==mi==", "iNewPinUnique" + iNewPinUnique);			
		LoadPin(0);
	}
	   
	
	
	public void onClick(View v) {  
    	
    	if (v.getId() == R.id.google_cam_btn) {
    		Intent intent = new Intent();	
			SetNewPin();
			appGps.Pic_SetCamBackActivity(0);            
    		intent.setClass(SmapsGoogle.this, CameraPreview.class);  
    		startActivity(intent);
    	} else if (v.getId() == R.id.gpsBtn) {
    		// MoveCurrGpsMode runs before mStartTime is reset, so it moves the map now only if
    		// follow mode was already on; the reset makes later GPS fixes recenter it.
    		MoveCurrGpsMode(1);	
    		mStartTime = 0;
    		m_SelectedMenu = 1;    		    		
    	} else if (v.getId() == R.id.ZoomInBtn ||  v.getId() == R.id.ZoomOutBtn) {
    		if (v.getId() == R.id.ZoomInBtn) {
    			// The check uses the current map level before the native step, so presses at 19 or
    			// 1 return with nothing changed.
    			if(m_Level < MAX_ZOOM_LEVEL)
    				m_Level = m_natives.SetLevelInc();
    			else
    				return;
    		} else if (v.getId() == R.id.ZoomOutBtn) {
    			if(m_Level > MIN_ZOOM_LEVEL)
    				m_Level = m_natives.SetLevelDec();
    			else
    				return;
    		}
    		
    		 // The native step result plus one becomes the app manager level, map zoom and icon,
    		 // and the native level is set back to that minus one. E.g. if SetLevelInc returns 5,
    		 // zoom becomes 6, native level 5 and the icon LEVEL[5], which is level_06.
    		 appGps.SetLevel(m_Level+1);  
        	 if(m_Level == -1) {
             	appGps.SetLevel(m_Level+1);  
             	m_mc.setZoom(m_Level+1);
             }
             else {
             	m_Level = appGps.GetLevel();
                 
             	m_natives.SetLevel(m_Level-1);    
             	
             	m_mc.setZoom(m_Level);
             }	
        	 
             levelView.setImageResource(LEVEL[m_Level-1]);
    	} 
    	
    }
    
	
	/**
	 * Creates a pin at fixed coordinates with the current date and time and makes it the current
	 * pin.
	 */
	public void InitSaveNewPin() {
		int imsix = 120532702;
		int imsiy = 74181330;
		int iNewPinUnique = m_natives.SetNewPin(imsix, imsiy, Integer.parseInt(DateTime.getShortDateString()),
				Integer.parseInt(DateTime.getShortTimeString()));
		appGps.Pin_SetPinUnique(iNewPinUnique);
		
		Log.v("==mi==", "InitSaveNewPin iNewPinUnique" + iNewPinUnique);
		
	}
	
    /**
     * Sets the memo type to all and reloads the pin list in the app manager, keeping the count in
     * m_memocnt and returning 1 in every case. Type 1 also rebuilds the overlay; any other type
     * leaves the map unchanged.
     */
    int LoadPin(int iType){   
    	
    	appGps.Pin_SetMemoType(appGps.MEMO_GET_ALL);
    	m_memocnt = appGps.InitPinData(appGps.MEMO_GET_ALL);
    	Log.d("==mi==","Online Google..InitPinData m_memocnt"+m_memocnt);
		if (iType == 1) {
			if (itemizedOverlay.size() > 0)
				itemizedOverlay.RemoveAll();
			// Clears every overlay on the map, not only the pin overlay, before the pin overlay is
			// added back once.
			if (!mapOverlays.isEmpty())
				mapOverlays.clear();

			for (int i = 0; i < m_memocnt; i++) {
				m_PinData = appGps.Pin_GetOneData(i);
				m_ptPin = m_PinData.GetPinXY();

				String strTitle = m_PinData.GetTitle();
				// Pin XY is (longitude, latitude), so the indices swap for GeoPoint.
				GeoPoint ptxy = new GeoPoint(m_ptPin[1], m_ptPin[0]);

				// The snippet carries the pin's unique id as text; TravelItemizedOverlay.onTap
				// parses it back.
				OverlayItem overlayitem = new OverlayItem(ptxy, strTitle, Integer
						.toString(m_PinData.GetUniqueID()));
		        Log.d("==mi==","Online Google..LoadPin  strTitle"+strTitle);
   		        Log.d("==mi==","Online Google..LoadPin  PinData.GetUniqueID"+m_PinData.GetUniqueID());
		        
 
				itemizedOverlay.addOverlay(overlayitem);
				if (i == m_memocnt - 1) {
					Log.v("==mi==", "Online Google..overlayitem.size "+ itemizedOverlay.size());	
				}
			}
			// With zero pins the overlay isn't attached at all.
			if (m_memocnt > 0) {
				mapOverlays.add(itemizedOverlay);
			}
		}
    	
    	return 1;
    }  	
	
	protected boolean isRouteDisplayed(){   
	    return false;
	}  
	

	
	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	mMenu = menu;
        getMenuInflater().inflate(R.menu.title_icon, menu);
        MenuItem item = menu.findItem(R.id.exclusive_checkable_item_2);
        // Marks the second exclusive item as checked each time the menu is built; choosing the
        // first one switches to Smaps.
        item.setChecked(true);
        return true;
    }

	
    @Override
    protected void onResume() {
		super.onResume();
       	Log.d("Online Google","Online Google -> onResume" );
		// Another screen can request a jump by setting the update flag; the stored XY is
		// (longitude, latitude), and clearing the flag makes the jump happen once.
		if ( appGps.IsUpdateMap() ) {
			Log.d("Online Google","IsUpdateMap -> true" );
			int[] xy = appGps.GetXY();
			
			GeoPoint ptxy = new GeoPoint(xy[1], xy[0]);
			
			m_mc.animateTo(ptxy);  
			appGps.SetUpdateMap(false);
		}
		
		// Rebuilds the pins on every return, which is how a pin added by SetNewPin before leaving
		// for the camera or pin info shows up.
		LoadPin(1);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu01:
			MoveCurrGpsMode(1);	
			mStartTime = 0;
			handled = true;
			break;
		case R.id.menu02:   
			Log.d("==mi==Online Google","SetNewPin 1");
			SetNewPin();
			intent.setClass(SmapsGoogle.this, PinInfoList.class);
			startActivity(intent);
			handled = true;
			break;
		case R.id.menu03:
			appGps.Pin_SetMemoType(appGps.MEMO_GET_ALL);
			intent.setClass(SmapsGoogle.this, PinList.class);  
			startActivity(intent);
			m_SelectedMenu = 3;
			Log.v("==mi==", "m_SelectedMenu " + m_SelectedMenu);
			handled = true;
			break;
		case R.id.menu04:
			SetNewPin();
			appGps.Pic_SetCamBackActivity(0);            
    		intent.setClass(SmapsGoogle.this, CameraPreview.class);  
    		startActivity(intent);
			handled = true;
			break;
		case R.id.menu05:
			handled = true;
			break;
		case R.id.menu06:
			showDialog(DIALOG_PROGRAM_EXIT);
			handled = true;
			break;
		}
		
		// Any item not handled above and without a submenu counts as handled; only
		// exclusive_checkable_item_1 acts, opening Smaps and finishing this screen.
		if (!handled && !item.hasSubMenu()) {
			switch (item.getItemId()) {
			case R.id.exclusive_checkable_item_1:  
				item.setChecked(true);
				intent.setClass(SmapsGoogle.this, Smaps.class);  
				startActivity(intent);
				finish();
				break;
			}
			handled = true;
		}


		return handled;
	}

	public void  CameraClick() {
		
	}

	
	@Override
	protected void onStop() {
		Log.d("Online Google","Online Google -> onStop" );
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onPause()
	{
		Log.d("Online Google","Online Google -> onPause" );
		// The map's own zoom is read back, then written to the native object minus one and to the
		// app manager.
		m_Level = mapView.getZoomLevel(); 
		Log.v("==mi==Online Google ", "zoomlevel "+m_Level );
		
		m_natives.SetLevel(m_Level-1);  
		
		appGps.SetLevel(m_Level);    
		Log.v("==mi==Online Google ", "natives.GetLevel "+ m_natives.GetLevel() );
		
		m_xy = appGps.GetXY();	
		// Saves the native-scale level together with the shared position.
		m_natives.SetLastSave(m_Level-1, m_xy[0],m_xy[1]);	
		// Leaves follow mode, so GPS fixes after returning don't move the map until the GPS button
		// or menu01 is used.
		mStartTime = -1;
		super.onPause();
	}
}
