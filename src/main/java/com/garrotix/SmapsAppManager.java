/*
 * Holds app-wide state shared across screens: map position and zoom level, display size, picture
 * and camera-return indices, pin memo settings with an image buffer, and download-list data. Pin
 * queries are forwarded to a PinDataManager along with the single Natives object created in the
 * constructor. GPS handling gets the LocationManager in onCreate, registers a
 * GeneralLocationListener built with this object when the GPS provider is on, and unregisters it
 * on terminate. Location data comes back through UpdateLocationInfo, which stores the optional fix
 * values and passes coordinates to a registered callback.
 */
package com.garrotix;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.gps.GeneralLocationListener;
import com.jni.Natives;

import java.util.ArrayList;

public class SmapsAppManager extends Application
{
	public final int MEMO_GET_ALL = 1;
	public final int MEMO_GET_PART = 2;
	public final int MAP_GOOGLE = 1;
	public final int MAP_GOOGLE_SATELLITE = 2;
	public final int MAP_REALGOOGLE = 3;
	public final int MAP_OSM = 4; //OSM.
		
	
	public int[] m_mymapxy;
	public Runnable returnRes;
	public String strmsg = "";
	
	public BackThread mThread;
	boolean bRun; 
	public Network m_http;
	Network m_httpdownload;
	public Handler m_downmHandler;
	MapDown.EfficientAdapter m_adapter;
	
	protected static final int  MAX_DOWNMANAGER_LIST = 30;
	/**
	 * Fixed at MAX_DOWNMANAGER_LIST slots; every element starts null until something assigns it.
	 */
	public CDownData[] m_data = new CDownData[MAX_DOWNMANAGER_LIST];
	
	/**
	 * GetXY returns this array itself, not a copy, so a caller writing into it changes the stored
	 * position.
	 */
	private int m_ptXY[] = new int[2];
	/**
	 * Stays -1 until SetLevel is called.
	 */
	private int m_Level = -1;
	private boolean m_bIsUpdateMap = false;
	private boolean m_PinDeleteChk = false;
	
	public int m_displayWidth = 0;
	public int m_displayHeight = 0;

	Natives m_natives;
	private int m_iMemoType;
	private int m_iPinUnique;
	private byte[] imagebuff;
	private int isize;
	
	private int m_iPicIdx;
	private int m_iCamBackActivity;
	
	//5. PinData Set and Get Class
	PinData					pin;
	PinDataManager				PinDM;
	private int 			m_PinClickIdx;
	
	public final int GPSMODETIME = 1000*30; //30 seconds.
	//6. Download List Para
	public ArrayList<CDownData> _alDownData = new ArrayList<CDownData>();
	public boolean		m_bDownFirstChk = false;
	public int			m_DownDataCnt = 0;
	
	MapDown		Cmapdown = new MapDown();
	public int m_ichk = 0;
	
	int m_downloadlistidx = 0; 
	public int m_mapcntDown = 0;
	public String m_strCityNameDown = "";
	
	/**
	 * gpsLocationManager is still null here and is only set in onCreate, so nothing in the
	 * constructor touches location services; memo type starts as MEMO_GET_ALL.
	 */
	public SmapsAppManager()
	{
		m_natives = new Natives();
		m_iMemoType= MEMO_GET_ALL;
		
		PinDM = new PinDataManager();
		pin = new PinData();
		
	}

	public Natives GetNativeObj()
	{
		return m_natives;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// GPS_CheckTowerAndGpsStatus and StopGpsManager read this field, so calling them before
		// onCreate would throw a NullPointerException.
		gpsLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onTerminate()
	{
		// Listeners are removed before the superclass shuts down, so no registration outlives the
		// application object.
		GPS_StopGpsManager();
		super.onTerminate();
	}
	
	public int[] GetXY() {
		return m_ptXY;		
	}
	
	public void SetXY(int X, int Y) {
		m_ptXY[0] = X;
		m_ptXY[1] = Y;		
	}
	
	public void SetLevel(int level) { m_Level = level; }
	
	public int GetLevel() { return m_Level; }
	
	
	public void SetDisplayWidthHeight(int width, int height)
	{
		m_displayWidth = width;
		m_displayHeight = height;
	}
	
	public void Pic_SetPicIdx(int iidx)
	{
		m_iPicIdx = iidx;
	}
	public int Pic_GetPicIdx()
	{
		return m_iPicIdx;
	}
	
	public void Pic_SetCamBackActivity(int iCamBackActivity)
	{
		m_iCamBackActivity = iCamBackActivity;
	}
	public int Pic_GetCamBackActivity()
	{
		return m_iCamBackActivity;
	}
	
	
	//Data Class 
	public int InitPinData(int iType)
	{
		// Both pin loaders get the same Natives instance, so the manager always works against this
		// object's native state.
		return PinDM.InitPinData(m_natives, iType);
	}
	
	public int GetPinAllData(int iType)
	{
		return PinDM.GetPinAllData(m_natives, iType);
	}
	
	public void Pin_SetMemoType(int iType)
	{
		m_iMemoType = iType;
	}
	
	public int Pin_GetMemoType()
	{
		return m_iMemoType;
	}
	
	public void Pin_SetPinUnique(int iPinUnique)
	{
		m_iPinUnique = iPinUnique;
	}
	
	public void Pin_SetImageBuff(byte[] iImage, int size)
	{
		// Keeps the caller's array reference and size as given; later changes to that array show
		// through Pin_GetImageBuff.
		imagebuff = iImage;
		isize = size;
	}
	
	public byte[] Pin_GetImageBuff()
	{
		return imagebuff;
	}
	
	public int Pin_GetPinUnique()
	{
		return m_iPinUnique;
	}
	
	public PinData Pin_GetOneDataByUniqueid(int iUnique)
	{			
		return PinDM.Pin_GetOneDataByUniqueid(iUnique); 
	}
	
	public PinData Pin_GetCurrentPinData()
	{
		return PinDM.Pin_GetCurrentPinData();
	}
	
	public PinData Pin_GetOneData(int idx)
	{
		return PinDM.Pin_GetOneData(idx);
	}
	
	public String GetTitleInputUniqueID() //Title Click Show Pin
	{	
		// Reads the id stored by Pin_SetPinUnique, so that setter has to run first for the right
		// title.
		return PinDM.GetPin_Title(m_iPinUnique);
	}
	
	public void SetUpdateMap(boolean  bIsUpdateMap)
	{
		m_bIsUpdateMap = bIsUpdateMap;
	}
	
	public boolean IsUpdateMap()
	{
		return m_bIsUpdateMap;
	}
	
	public void SetDeletePinSuccess(boolean chk)
	{
		m_PinDeleteChk = chk;
	}
	
	public boolean GetPinStatusChk()
	{
		return m_PinDeleteChk;
	}


	//-------------------------------------------------------------------
	//Gps Manager.
	interface OnGetGpsDataCb
	{
		void OnGetGpsData(double lat, double lon);
	}
	/**
	 * Null until setOnGetGpsDataCb is called; UpdateLocationInfo checks for null, so fields are
	 * still updated when no one listens.
	 */
	private OnGetGpsDataCb gpsCallback;
	public void setOnGetGpsDataCb(OnGetGpsDataCb callback)
	{
		this.gpsCallback = callback;
	}
	
	
	
	GeneralLocationListener gpsLocationListener = null;
	public LocationManager gpsLocationManager = null;
		
	public double currentLatitude;
	public double currentLongitude;
	public int satellites;
	
	boolean gpsEnabled;
	boolean isUsingGps;
	boolean IsWorkingGps;
	
	double altitude;
	float speed;
	float bearingDegrees;
	float accuracy;
	
	boolean isStarted = false;
	
	public boolean GPS_StartGpsManager()
	{
		return StartGpsManager();		
	}
	
	public void GPS_RestartGpsManagers()
	{
		RestartGpsManagers();		
	}
	
	public void GPS_StopGpsManager()
	{
		StopGpsManager();
	}
	
	public int GPS_GetSatelliteInfo()
	{
		return satellites;
	}
	
	public boolean GPS_IsWorking()
	{
		return IsWorkingGps;
	}
	
	public double GPS_GetLatitude()
	{
		return currentLatitude;
	}
	
	public double GPS_GetLongitude()
	{
		return currentLongitude;
	}
	
	public void GPS_SetWorkingGPS(boolean bWorking)
	{
		IsWorkingGps = bWorking;
	}
	
	
	public boolean GPS_IsGpsEnable()
	{
		return gpsEnabled;
	}
	
	/**
	 * Uses the location manager that onCreate obtains. Unlike CheckTowerAndGpsStatus, it does not
	 * update gpsEnabled.
	 */
	public boolean GPS_CheckTowerAndGpsStatus()
    {
    	// Returns the provider state directly without storing it, so gpsEnabled can differ from
    	// this result.
    	if(gpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
       	 return true;
        else
       	 return false;
          	               
    }
	
	private void SetSatelliteInfo(int number)
	{
		satellites = number;				     
		GpsStatusCheck("\uc704\uc131 \uac2f\uc218: " + String.valueOf(satellites));		
	}
	
	public void GpsStatusCheck(String message)
	{
		// status messages are currently discarded
	}
	
	/**
	 * Stop runs first because StartGpsManager replaces gpsLocationListener with a new one; without
	 * the stop, the old listener would stay registered and StopGpsManager could no longer reach
	 * it.
	 */
	public void RestartGpsManagers()
	{
		GpsStatusCheck("Restarting GPS Managers");
		StopGpsManager();
		StartGpsManager();
	}
	
	public LocationManager GetLocationManager()
	{
		return gpsLocationManager;
	}
	
	private boolean StartGpsManager() 
	{		   
		GpsStatusCheck("Starting GPS Manager");
		
		// A new listener on every start; StopGpsManager only removes the one held here.
		gpsLocationListener = new GeneralLocationListener(this);
		gpsLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Refreshes gpsEnabled, which alone decides the branch below: provider off means nothing
		// is registered, isUsingGps becomes false and the method returns false.
		CheckTowerAndGpsStatus();
		
		// getting GPS status					
 		if (gpsEnabled)
 		{								
 			GpsStatusCheck("Requesting GPS location updates");
 			
 			// 1000 ms is the time-based trigger value, 10 m the distance-based trigger value
 			gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10,gpsLocationListener);
		
 			// The same listener object receives both location fixes and GPS status events.
 			gpsLocationManager.addGpsStatusListener(gpsLocationListener);
		
 			isUsingGps = true;	
 			return true;
 		}
 		else 
 		{
 			GpsStatusCheck("No provider available");
 			isUsingGps = false;
 		}
		
		return false;
	}

	public void StopGpsManager()
	{		
		GpsStatusCheck("Stopping GPS managers");
		
		// The listener is assigned only in StartGpsManager. So a stop before any start does
		// nothing. The listener is never cleared, so repeated stops
		// just remove it again.
		if (gpsLocationListener != null)
		{
			gpsLocationManager.removeUpdates(gpsLocationListener);
			gpsLocationManager.removeGpsStatusListener(gpsLocationListener);
		}		
	}
	
	private void CheckTowerAndGpsStatus()
	{
		gpsEnabled = gpsLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);			
	}	
	
	/**
	 * When bStatusUpdate is true, loc is never read and the callback gets (0, 0), so loc may be
	 * null there; when false, loc must be non-null. For example, a fix at 37.5, 127.0 reaches the
	 * callback as (37.5, 127.0).
	 */
	public void UpdateLocationInfo(Location loc,boolean bStatusUpdate) 
	{		
		String str;
		
		if(bStatusUpdate == true) // GPS Status Update
		{
			if(gpsCallback != null)
				gpsCallback.OnGetGpsData(0, 0);
			
		}
		else
		{
			// Latitude and longitude are joined with no separator, e.g. "37.5127.0"; the string
			// only goes to GpsStatusCheck.
			str = String.valueOf(loc.getLatitude());
			str += String.valueOf(loc.getLongitude());
			GpsStatusCheck(str);	
			
			// Each optional value is only stored when the fix carries it, so a fix without
			// altitude, speed, bearing or accuracy leaves the previous value in place.
			if (loc.hasAltitude()) 
			{
				altitude = loc.getAltitude();
				str = "\uace0\ub3c4: " + String.valueOf(altitude);
				GpsStatusCheck(str);	
			}
			
			// Every fix's coordinates reach the callback, with or without an altitude.
			if(gpsCallback != null)
			gpsCallback.OnGetGpsData(loc.getLatitude(), loc.getLongitude()); // pass the received coordinates on
				

			if(loc.hasSpeed()){
				speed = loc.getSpeed();
				str = "\uace0\ub3c4: " + String.valueOf(speed);
				GpsStatusCheck(str);	
			}

			if(loc.hasBearing()){
				bearingDegrees = loc.getBearing();
				str = "Bearing: " + String.valueOf(bearingDegrees);
				GpsStatusCheck(str);	
			}

			if(loc.hasAccuracy()){
				accuracy = loc.getAccuracy();
				str = "accuracy: " + String.valueOf(accuracy);
				GpsStatusCheck(str);
			}
		}

	}	
	
}
