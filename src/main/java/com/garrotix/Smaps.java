/*
 * Shows a map as a 3 by 5 grid of 256-pixel tiles supplied by the native object, and lets the user
 * pan, pinch, zoom with buttons, and drop or drag pins. The native object holds the zoom level and
 * pixel centre. LoadImage pulls the tile bytes and the centre pixel from it, recomputes the screen
 * shift, and reloads the pin count through the application object. The inner BitmapView reads the
 * activity's fields to draw tiles, pins and the current-location marker. Its touch handler moves
 * the pixel centre and, on release, converts that centre to WGS84, feeds it back with SETPoint,
 * stores it in the application and reloads the tiles. In onCreate the display size, the native
 * object and the first centre are set before BitmapView is built, because the view's constructor
 * already calls LoadImage.
 */
package com.garrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jni.Natives;
import com.util.DateTime;

/**
 * Activity for the OSM map; it also acts as the click listener for the five overlay buttons.
 */
public class Smaps extends Activity implements View.OnClickListener  {

	/**
	 * Application object cast from getApplicationContext; it owns GPS status, the pin list, the
	 * shared map XY, the zoom level and the native object.
	 */
	public SmapsAppManager appGps;

	
	/**
	 * Shows LEVEL[iCurrentZoomLevel], so it must be updated whenever the level changes.
	 */
	public ImageView  levelView;
	private ImageButton btZoomIn,btZoomOut;
	private ImageButton btGpsStat;
	private ImageButton btGpsX;
	private ImageButton btCube;
	
	BitmapView bView;
	Natives m_natives;
	/**
	 * Tile cells indexed [column][row]; onDraw puts cell [i][j] at (i*256, j*256) before the shift
	 * and scale are applied.
	 */
	CImg CData[][] = new CImg[3][5];

	
	/**
	 * Either 1 or 2, toggled by the gpsXBtn. It scales the canvas in onDraw, and touch deltas are
	 * divided by it to get map pixels.
	 */
	int m_nFactor=1;
	/**
	 * Screen offset that puts ptPixelxy at the screen centre: displayWidth/2 -
	 * ptPixelxy[0]*m_nFactor. For example, width 480, ptPixelxy[0] 300 and factor 1 give 240-300 =
	 * -60.
	 */
	int m_ptShiftX=0;
	int m_ptShiftY=0;
	/**
	 * While 0, onDraw translates by the shift and resets userX/userY. The first ACTION_DOWN raises
	 * it, and LoadImage, the factor toggle, pinch steps and pin drags set it back to 0.
	 */
	int m_TransChk=0;
	int displayWidth=0;
	int displayHeight=0;
	public Context m_context;

	/**
	 * Last GPS fix in microdegrees, [0] longitude and [1] latitude; onDraw turns it into a pixel
	 * for the here marker.
	 */
	int m_ptCurrGps[]= new int[2];
	int m_ptWgs84[]= new int[2];
	/**
	 * Native pixel centre of the map. Drags add the finger delta to it, and ACTION_UP converts it
	 * back to WGS84.
	 */
	int m_ptPxlCenter[]= new int[2];
	private Menu mMenu;
	/**
	 * Previous touch position; each ACTION_MOVE measures its delta against it and then overwrites
	 * it.
	 */
	float m_fmousedownxy[] = new float[2];
	/**
	 * Pixel in the tile grid that should sit at the screen centre, read by LoadImage from
	 * GetpixelPointXY.
	 */
	int ptPixelxy[]= new int[2];
	/**
	 * When 1, the next onDraw schedules one further invalidate and clears it.
	 */
	int m_invalidchk=0;
	private final int MIN_ZOOM_LEVEL   = 1;	  
	private final int MAX_ZOOM_LEVEL   = 19; 
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private final int WP = ViewGroup.LayoutParams.WRAP_CONTENT;
	Paint paint = new Paint();
	/**
	 * Last menu or button action; onResume treats 3 (pin list) as a request to recentre and reload
	 * the tiles, and any other value as a pin reload only.
	 */
	int m_SelectedMenu=0;
	/**
	 * Pin count returned by InitPinData; it bounds the pin loops in onDraw and in the ACTION_DOWN
	 * hit test.
	 */
	int m_memocnt=0;
	/**
	 * Filter handed to InitPinData; the BitmapView constructor sets it to MEMO_GET_PART before its
	 * first LoadImage.
	 */
	int m_memoType=2;
	/**
	 * Indexed by the target level 0..18, with 19 entries. Each pinch-out step adds the entry to
	 * m_MapZoomInOut, so at level 12 a scale of 1.0 becomes 1.5.
	 */
	public static final float[] ZoomInRatio = { 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f , 0.5f,
		0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.8f, 0.8f};
	/**
	 * Each pinch-in step subtracts the entry for the target level, with a floor of 0.1. At level 5
	 * a scale of 1.0 becomes 0.6, and a second step would give 0.2.
	 */
	public static final float[] ZoomOutRatio = { 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f , 0.4f,
		0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.5f};


	//------------------ 핀
	int m_ptScreenPinTest[]= new int[2];
	int m_ptScreenPinTest2[]= new int[2];
	/**
	 * Drawn once per pin with its centre on the pin's view point.
	 */
	Bitmap m_bmppin;
	/**
	 * Current-location marker, drawn 14,18 pixels up and left of the GPS pixel, which is half of
	 * HereSizeX/HereSizeY.
	 */
	Bitmap m_bmphere;
	Bitmap m_bmpCenter;


	/**
	 * Scratch holder that is reassigned from Pin_GetOneData in every pin loop, so its content is
	 * only valid inside that loop.
	 */
	PinData m_PinData = new PinData();
	/**
	 * Hit rectangle, PinSizeX/PinSizeY on each side of the pin point, which makes it 76 by 96
	 * pixels.
	 */
	Rect m_rcPin= new Rect();
	/**
	 * 1 when the latest ACTION_DOWN landed inside a pin's hit rectangle.
	 */
	int m_PinPushChk=0;
	/**
	 * 1 when a press lands on the pin that is already selected. Moves then drag that pin, and
	 * onDraw uses beforeX/beforeY instead of userX/userY.
	 */
	int m_bMoveMemo=0; //pin move
	/**
	 * Index into the application's pin list, or -1 for no selection.
	 */
	int m_PinSelectedIdx=-1;
	/**
	 * Number of ACTION_MOVE events during a pin drag. On release, more than 3 saves the new
	 * position, and 3 or fewer opens PinInfoList.
	 */
	int m_nMoveMemoCnt=0;
	int ptMoveMemo[]= new int[2]; //pin rect
	/**
	 * Dragged pin's point in image pixels, shifted with the finger. When a drag is saved it
	 * becomes m_ptPxlCenter, so the conversion on release yields the pin's new WGS84 point.
	 */
	int m_ptPinImgXY[]= new int[2]; //pin xy in image
	/**
	 * Set on release when a drag should be written to the native pin store; cleared once
	 * SetPinPointSave runs.
	 */
	int m_PinMoveSave=0;
	/**
	 * When 1, onDraw writes the selected pin's title to its right.
	 */
	int m_PinTextShow=0;


	
	String StrSelectedTitle;

	
	/**
	 * 0 lets the GPS callback recentre on every fix. onPause and download mode set -1, a release
	 * with no pin selected stores the current time, and the GPS button and menu01 reset it to 0.
	 */
	long mStartTime=0;
	/**
	 * Whether onDraw paints the here marker. It is set by MoveCurrGpsMode(1) with working GPS and
	 * cleared on touch release or when a fix arrives outside follow mode.
	 */
	boolean m_CurrLoc=false;

	
    /**
     * One level image per internal level 0..18; the application is told level+1.
     */
    public static final int[] LEVEL = {
        R.drawable.level_01,
        R.drawable.level_02,
        R.drawable.level_03,
        R.drawable.level_04,
        R.drawable.level_05,
        R.drawable.level_06,
        R.drawable.level_07,
        R.drawable.level_08,
        R.drawable.level_09,
        R.drawable.level_10,
        R.drawable.level_11,
        R.drawable.level_12, 
        R.drawable.level_13,
        R.drawable.level_14,
        R.drawable.level_15,
        R.drawable.level_16,
        R.drawable.level_17,
        R.drawable.level_18,
        R.drawable.level_19    
    };
	
	
	/**
	 * Offset added to tiles and unselected pins while a pin drag is active, in place of
	 * userX/userY.
	 */
	float beforeX=0;              
	float beforeY=0;
	 

    private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("MyTag","ACTAC -> onCreate");
		super.onCreate(savedInstanceState);
		// All 15 cells must exist before BitmapView's constructor runs LoadImage, which writes
		// into each one.
		for (int a=0; a<3; a++)
		{
		  for (int b=0; b<5; b++)
		  {
			  this.CData[a][b] = new CImg();
		  }
		}
	



		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		appGps = (SmapsAppManager)getApplicationContext();
		// On each fix with working GPS, recentres with the marker only in follow mode (mStartTime
		// 0), otherwise it just drops the marker flag. The button image follows the GPS state
		// either way.
		SmapsAppManager.OnGetGpsDataCb callback = new SmapsAppManager.OnGetGpsDataCb() {
	
			@Override
			public void OnGetGpsData(double dLat, double dLon) {
				if (appGps.GPS_IsWorking())
				{
					if (mStartTime==0)
					{
						MoveCurrGpsMode(1);
					}	
					else
						m_CurrLoc=false;
					btGpsStat.setBackgroundResource(R.drawable.gps_on_btn);
				}
				else
				{
					btGpsStat.setBackgroundResource(R.drawable.gps_off_btn);
				}
				
			}};
			
			// Starts the GPS manager only when GPS is not already enabled and the tower/GPS status
			// check passes.
			if (!appGps.GPS_IsGpsEnable())
			{
				if (appGps.GPS_CheckTowerAndGpsStatus())
					appGps.GPS_StartGpsManager();
			}
			
			appGps.setOnGetGpsDataCb(callback);
		
		m_natives = appGps.GetNativeObj();
		
		// Screen size feeds every shift formula, so it has to be known before the first LoadImage.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		displayWidth= display.getWidth();
		displayHeight= display.getHeight();
	
		appGps.SetDisplayWidthHeight(displayWidth, displayHeight);
		Log.v("==mi==", "displayWidth=" + displayWidth);
		Log.v("==mi==", "displayHeight=" + displayHeight);
		Intent intent = getIntent();
		// viewtype is only logged here; the one branch that changes behaviour is DOWNLOAD_VIEW
		// below.
		int viewtype = intent.getIntExtra("imageviewType", 0);
		if(viewtype == MainMenu.OSM_VIEW)
		{
			Log.d("==MI==++++++","OSM_VIEW");
		}
		else if(viewtype == MainMenu.GOOGLE_VIEW)
			Log.d("==MI==","GOOGLE_VIEW");
		else if(viewtype == MapDown.DOWNLOAD_VIEW)
			Log.d("==MI==","DOWNLOAD_VIEW");
					
		// The tile source is set to OSM whichever view type was requested.
		Natives.SetImgType(appGps.MAP_OSM);		
		
		// Download view centres on the application's stored map point and turns off following.
		// Type 0 centres on GPS if it works, otherwise on (0,0), and does not load tiles itself.
		if (viewtype==MapDown.DOWNLOAD_VIEW)
		{
			MoveCurrGpsMode(3); 	
		}
		else
		{
			MoveCurrGpsMode(0); 	
		}
		
	
		// Internal levels run 0..18, while the application stores level+1.
		iCurrentZoomLevel=m_natives.GetLevel();	
		Log.v("==mi==", "natives.GetLevel" + iCurrentZoomLevel);
		appGps.SetLevel(iCurrentZoomLevel+1);

		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout with the buttons is added after the map container, so it sits on top
		// of the map in the FrameLayout.
		FrameLayout linear = (FrameLayout) inflater.inflate(R.layout.main, null);	
		FrameLayout linearMainLayOut= new FrameLayout(this);
	    FrameLayout MainLayOut = new FrameLayout(this);
		
	    bView = new BitmapView(this); 
	
		
	    linearMainLayOut.addView(bView, createParam(WP, WP));
	    MainLayOut.addView(linearMainLayOut); 
	    MainLayOut.addView(linear);
	    
	    setContentView(MainLayOut);

	    levelView = (ImageView)findViewById(R.id.ZoomLevel);
	    // Requires the native level to be within 0..18, the range of LEVEL.
	    levelView.setImageResource(LEVEL[iCurrentZoomLevel]);
	
		btZoomIn = (ImageButton) findViewById(R.id.ZoomInBtn);
		btZoomOut = (ImageButton) findViewById(R.id.ZoomOutBtn);
		btGpsStat = (ImageButton) findViewById(R.id.gpsBtn);	
		if (appGps.GPS_IsWorking())
			btGpsStat.setBackgroundResource(R.drawable.gps_on_btn);
		else
			btGpsStat.setBackgroundResource(R.drawable.gps_off_btn);
		btGpsX = (ImageButton) findViewById(R.id.gpsXBtn);
		btCube = (ImageButton) findViewById(R.id.cubeBtn);
		
		btZoomIn.setOnClickListener(this);
		btZoomOut.setOnClickListener(this);
		btGpsStat.setOnClickListener(this);
		btGpsX.setOnClickListener(this);
		btCube.setOnClickListener(this);
		
		m_bmppin = BitmapFactory.decodeResource(getResources(),  R.drawable.pin);
		m_bmphere= BitmapFactory.decodeResource(getResources(),  R.drawable.here);

    }
	
	/**
	 * Creates a pin at the two fixed coordinates below, stamped with the date and time parsed as
	 * ints, and makes it the application's current pin. parseInt throws NumberFormatException if
	 * either DateTime string is not numeric.
	 */
	public void InitSaveNewPin()
	{
		int imsi_x = 120532702;
		int imsi_y = 74181330;

	    int iNewPinUnique= m_natives.SetNewPin(imsi_x, imsi_y, Integer.parseInt(DateTime.getShortDateString()), Integer.parseInt(DateTime.getShortTimeString()));
		appGps.Pin_SetPinUnique(iNewPinUnique);
		Log.v("==mi==", "InitSaveNewPin iNewPinUnique" + iNewPinUnique);

	}

/**
 * Works only when another screen has flagged the map for update. With menu 3 (pin list) it
 * recentres on the application XY and reloads the tiles. In every other case it just reloads the
 * pin list.
 */
@Override
 protected void onResume()
 {
     super.onResume();
	  Log.d("MyTag","ACTAC -> onResume");
	  
	  m_PinSelectedIdx=-1;
	  // The flag is cleared below, so the reload runs once per request.
	  boolean bm= appGps.IsUpdateMap();
	  
	  if (bm==true)
	  {
		  Log.d("MyTag","IsUpdateMap -> true");
		  if (m_SelectedMenu==3)
		  {
			  m_ptWgs84 =appGps.GetXY ();
			  m_ptPxlCenter = m_natives.SETPoint(m_ptWgs84[0],
					  m_ptWgs84[1]);
			  
			  LoadImage ();
		  }
		  else
		  {
			  if (appGps.GetPinStatusChk())	  
				  m_PinSelectedIdx=-1;
			  LoadPin ();
		  }
		bView.invalidate();

		appGps.SetUpdateMap(false);

	  }

}
 
	/**
	 * Zoom buttons step the native level within 0..18 and reload, the GPS button recentres and
	 * resumes following, the gpsXBtn toggles 2x drawing, and the cube button makes a pin at the
	 * centre and opens the camera.
	 */
	@Override
	public void onClick(View v) {
		if ((v.getId() == R.id.ZoomInBtn) || (v.getId() == R.id.ZoomOutBtn)) { 
			// The bounds 18 and 0 keep the level a valid index into LEVEL.
			if ((v.getId() == R.id.ZoomInBtn) && (iCurrentZoomLevel < (18 ))) { 			
				iCurrentZoomLevel = m_natives.SetLevelInc();  
	        } else if ((v.getId() == R.id.ZoomOutBtn) && (iCurrentZoomLevel > 0)) { 
				iCurrentZoomLevel = m_natives.SetLevelDec();  
	        } 
			appGps.SetLevel(iCurrentZoomLevel+1);
			Log.v("==mi==", "iCurrentZoomLevel" + iCurrentZoomLevel);
			// LoadImage runs after the level change so the tiles and ptPixelxy match the new
			// level. The centre is read from the native object only afterwards.
			LoadImage ();

	    	levelView.setImageResource(LEVEL[iCurrentZoomLevel]);      	
			
			m_invalidchk=1;
            m_ptPxlCenter= m_natives.GetLevelPixelCenter();
            Log.v("==mi==Zoom", "m_ptPxlCenter x" + m_ptPxlCenter[0]);
            Log.v("==mi==Zoom", "m_ptPxlCenter y" + m_ptPxlCenter[1]);
        	m_PinSelectedIdx=-1;

		}
	    else if(v.getId() == R.id.gpsBtn){
	    	
				MoveCurrGpsMode(1); 
				// Resetting mStartTime to 0 lets later GPS fixes keep recentring the map.
				mStartTime=0;
				m_SelectedMenu=1;				
	   	
	    
		} else if(v.getId() == R.id.gpsXBtn){
			  if(m_nFactor == 1){
		          btGpsX.setBackgroundDrawable(getResources().getDrawable(R.drawable.gps_2x_btn));            
		          m_nFactor=2;
		          
		      }else
		      {
		    	  btGpsX.setBackgroundDrawable(getResources().getDrawable(R.drawable.gps_1x_btn));
		    	  m_nFactor=1;
		      } 
		      // The shift is recomputed with the new factor so ptPixelxy stays at the screen
		      // centre. With width 480, ptPixelxy[0] 300 and factor 2 it becomes 240-600 = -360.
		      m_ptShiftX=(displayWidth/2- ptPixelxy[0]*m_nFactor);
		      m_ptShiftY=(displayHeight/2- ptPixelxy[1]*m_nFactor);
		      Log.v("==MI==++++++", "m_nFactor click m_ptShiftX" +m_ptShiftX);
		      Log.v("==MI==++++++", "m_nFactor click m_ptShiftY" +m_ptShiftY);
		      // Forces the next onDraw to apply the new translation.
		      m_TransChk=0;
		      m_invalidchk=1;
	    
		} else if(v.getId() == R.id.cubeBtn) {
				m_ptWgs84 =appGps.GetXY ();
				Log.d("==mi==", "cubeBtn " + m_ptWgs84[0]);
				Log.d("==mi==", "cubeBtn " + m_ptWgs84[1]);
				// The pin is created at the application's current map point before the camera
				// starts, and it becomes the current pin for that screen.
				int iPinUnique= m_natives.SetNewPin(m_ptWgs84[0], m_ptWgs84[1], Integer.parseInt(DateTime.getShortDateString()), Integer.parseInt(DateTime.getShortTimeString()));
				Log.d("==mi==", "SetNewPin cube uniqueid " + iPinUnique);
				appGps.Pin_SetPinUnique(iPinUnique);
				
				appGps.Pic_SetCamBackActivity(0);
				Intent intent = new Intent();
				intent.setClass(Smaps.this, CameraPreview.class);
				startActivity(intent);
			// This runs straight after startActivity, before the camera screen returns.
			LoadPin ();
			bView.invalidate();

		}
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.title_icon, menu);
		MenuItem item = menu.findItem(R.id.exclusive_checkable_item_1);
		item.setChecked(true);
		
		return true;
	}

	/**
	 * menu01 acts like the GPS button, menu02 drops a pin at the centre and opens its info, menu03
	 * opens the full pin list, menu04 drops a pin and opens the camera, and menu06 asks to exit.
	 * Checkable items switch between this view and SmapsGoogle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
			case R.id.menu01: {
				Log.d("==mi==hhh", "SETPoint");
				
			    MoveCurrGpsMode(1);
			    mStartTime=0;
			    m_SelectedMenu=1;
				return true;
			}	
			case R.id.menu02: {
				Log.d("==mi==", "SetNewPin 1");
				m_ptWgs84 =appGps.GetXY ();
				Log.d("==mi==", "m_ptWgs84" + m_ptWgs84[0]);
				Log.d("==mi==", "m_ptWgs84" + m_ptWgs84[1]);
				int iNewPinUnique= m_natives.SetNewPin(m_ptWgs84[0], m_ptWgs84[1], Integer.parseInt(DateTime.getShortDateString()), Integer.parseInt(DateTime.getShortTimeString()));
				appGps.Pin_SetPinUnique(iNewPinUnique);
				Log.v("==mi==", "iNewPinUnique" + iNewPinUnique);
				intent.setClass(Smaps.this, PinInfoList.class);
				startActivity(intent);
				LoadPin ();
				bView.invalidate();
				m_SelectedMenu=2;
				return true;
			}	
			case R.id.menu03: {				
				appGps.Pin_SetMemoType(appGps.MEMO_GET_ALL); 
				intent.setClass(Smaps.this, PinList.class);
				startActivity(intent);
		
				// Value 3 makes onResume recentre on the point chosen in the list.
				m_SelectedMenu=3;
				Log.v("==mi==", "m_SelectedMenu " + m_SelectedMenu);
				return true;
			}	
			case R.id.menu04: {
				// Uses m_ptWgs84 as it was last stored in the field; unlike menu02, it does not
				// read GetXY first.
				int iNewPinUnique= m_natives.SetNewPin(m_ptWgs84[0], m_ptWgs84[1], Integer.parseInt(DateTime.getShortDateString()), Integer.parseInt(DateTime.getShortTimeString()));
				Log.v("==mi==", "SetNewPin iNewPinUnique " + iNewPinUnique);
				appGps.Pin_SetPinUnique(iNewPinUnique);
				
				appGps.Pic_SetCamBackActivity(0);
				intent.setClass(Smaps.this, CameraPreview.class);
				startActivity(intent);
				LoadPin ();
				bView.invalidate();
				m_SelectedMenu=4;
				return true;
			}	
			
			case R.id.menu05: {
				m_SelectedMenu=5;
				return true;
			}

			case R.id.menu06: {
				showDialog(DIALOG_PROGRAM_EXIT);
				return true;
			}
		}
		// Items without a submenu
		if (!item.hasSubMenu()) {
			Log.v("==mi==", "item.getItemId" + item.getItemId());
			switch (item.getItemId()) {
			case R.id.exclusive_checkable_item_1:
				item.setChecked(true);
				break;
			case R.id.exclusive_checkable_item_2:
				item.setChecked(true);
				intent.setClass(Smaps.this, SmapsGoogle.class);
				startActivity(intent);
				
				// The OSM activity finishes once the Google view is started.
				finish();
				break;
			}
			return true;
		}
		return false;
	}
	
	
		/**
	     * 프로그램 종료 안내 다이얼로그
	     */
	    protected static final int DIALOG_PROGRAM_EXIT = 0;

	    /**
	     * Builds the exit dialog. Yes brings the existing MainMenu to the front, since CLEAR_TOP
	     * removes the activities above it and SINGLE_TOP reuses its instance, passes it KILL_APP
	     * and finishes this activity. No does nothing beyond the dialog's own dismissal.
	     */
	    @Override
	    protected Dialog onCreateDialog(int id) {
	        Dialog dialog = null;

	        switch (id) {
	        case DIALOG_PROGRAM_EXIT:
	            dialog = new AlertDialog.Builder(Smaps.this)
	                    .setIcon(R.drawable.alert_dialog_icon)
	                    .setTitle(R.string.alert_dialog_exit_title)
	                    .setPositiveButton(R.string.alert_dialog_yes,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog,
	                                        int whichButton) {
	                                	Intent exit_intent = new Intent(Smaps.this, MainMenu.class);
	                                	exit_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                                	exit_intent.putExtra("KILL_APP", true);
	                                	startActivity(exit_intent);
	                                    finish();
	                                }
	                            })
	                    .setNegativeButton(R.string.alert_dialog_no,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog,
	                                        int whichButton) {
	                                }
	                            }).create();
	            break;
	        default:
	            break;
	        }
	        return dialog;
	    
	    }
		 private FrameLayout.LayoutParams createParam(int w, int h) {
		    	return new FrameLayout.LayoutParams(w, h);
		 }



		/**
		 * Pulls all 15 tiles for the current level and centre, recomputes the shift from the new
		 * centre pixel and reloads the pin count. It does not redraw, so callers invalidate
		 * afterwards.
		 */
		public void LoadImage ()
		{
     
				for (int i=0; i<3; i++)
				{	
					for (int j=0; j<5; j++)
					{
					    CData[i][j].imgsize = m_natives.GetViewImgDataSize(i,j);
					    Log.v("==mi==", "CData[ij]" + i +j);
					    Log.v("==mi==", "CData[i][j].imgsize" + CData[i][j].imgsize);
					    
					    CData[i][j].imgdata = m_natives.GetViewImgData(i,j);
					    
					    // An empty tile shows the 'none' drawable. If the bytes fail to decode,
					    // bmpImg is null and onDraw skips that cell.
					    if(CData[i][j].imgsize == 0)
					    {
					    	CData[i][j].bmpImg = BitmapFactory.decodeResource(getResources(), R.drawable.none);
					    }
					    else
					    {					        	
					    	
					    	CData[i][j].bmpImg = BitmapFactory.decodeByteArray(CData[i][j].imgdata, 0, CData[i][j].imgsize);
					    }


					}
				}
			
				
				          


                // The tiles have moved, so the next onDraw must translate again.
                m_TransChk=0;			

      			ptPixelxy = m_natives.GetpixelPointXY();       			
      			Log.v("==MI==++++++", "GetpixelPointXYab[0]" +ptPixelxy[0]);
      			Log.v("==MI==++++++", "GetpixelPointXYab[1]" +ptPixelxy[1]);

      			// With height 800 and ptPixelxy[1] 500, m_ptShiftY is 400-500 = -100 at factor 1.
      			m_ptShiftX=(displayWidth/2- ptPixelxy[0]*m_nFactor);
      			m_ptShiftY=(displayHeight/2- ptPixelxy[1]*m_nFactor);
      			Log.v("==MI==++++++", "m_ptShiftX" +m_ptShiftX);
      			Log.v("==MI==++++++", "m_ptShiftY" +m_ptShiftY);
      			Log.d("==MI============", "LoadImage m_nFactor" + m_nFactor);
                LoadPin ();
      			
		}		
		
		
		/**
		 * Takes effect at the next LoadPin.
		 */
		public void SetLoadPinType(int iType)
		{
			m_memoType=iType;
			Log.d("==MI=SetLoadPinType", "m_memoType" + m_memoType);
		}
		
		/**
		 * The application rebuilds its pin list for m_memoType, and the count it returns bounds
		 * every later pin loop.
		 */
		public void LoadPin ()
		{

			m_memocnt=appGps.InitPinData(m_memoType);				
		}	

		protected void onStart()
	    {
	        Log.d("MyTag","ACTAC -> onstart");
	        super.onStart();
	    }
		protected void onRestart()
	    {
			Log.d("MyTag","ACTAC -> onRestart");
	        super.onRestart();
	    }
		 
		/**
		 * Hands the current level and the application's map point to the native SetLastSave before
		 * the activity is torn down.
		 */
		protected void onDestroy()
	    {
	        Log.d("MyTag","ACTAC -> onDestory");
            
            m_ptWgs84 =appGps.GetXY ();
	        m_natives.SetLastSave(iCurrentZoomLevel,
	              m_ptWgs84[0],
	              m_ptWgs84[1]);
            
	        super.onDestroy();
	    }
		
		protected void onPause()
	    {
	        Log.d("MyTag","ACTAC -> onPause");
	        // -1 stops the GPS callback from recentring until the GPS button or menu01 resets it.
	        mStartTime=-1;
	        Log.v("MyTag","onPause....  mStartTime" + " " + mStartTime);
	        super.onPause();
	    }
		protected void onStop()
	    {
	        Log.d("MyTag","ACTAC -> onStop");
	        super.onStop();
	    }
	    
	    /**
	     * Internal zoom level 0..18, kept in step with the native level and the level image.
	     */
	    public int iCurrentZoomLevel=0;
	    
	    /**
	     * Centres the map. Type 3 uses the application's stored map point, and any other type uses
	     * the GPS fix when GPS works, else (0,0). Type 1 also shows the here marker (when GPS
	     * works) and loads and redraws the tiles. Types 0 and 3 leave loading to the caller.
	     */
	    void MoveCurrGpsMode(int iType)
		{
			  Log.v("==mi==", "Gps Point Move ..iType"+ iType);
			int iLong=0;
			int iLat=0;
			
			if (iType==3)
			{
				iLong = appGps.m_mymapxy[0];
				iLat = appGps.m_mymapxy[1];
				m_CurrLoc=false;
				mStartTime=-1;
			}
			else
			{
				if(appGps.GPS_IsWorking())
				{
					Log.d("==mi==", "appGps.GPS_IsWorking");
					// Both are taken times 1e6, and SETPoint and SetXY get (x = longitude,
					// y = latitude). For example, 127.0 degrees becomes 127000000. Microdegrees up
					// to 180e6 still fit in an int.
					iLat = (int) (appGps.GPS_GetLatitude() * 1E6);
					iLong = (int) (appGps.GPS_GetLongitude() * 1E6);	
					m_ptCurrGps[0]=iLong;
					m_ptCurrGps[1]=iLat;									
					if (iType==1)
					   m_CurrLoc=true;
				}
				else
				{
					Log.d("==mi==", "appGps.GPS_IsWorking XXXXX");
					m_CurrLoc=false;
				}
			}
			
			m_ptPxlCenter = m_natives.SETPoint(iLong ,iLat );
			Log.d("==mi==", "iLong" + iLong);
			Log.d("==mi==", "iLat" + iLat);
			// With no coordinates, the native pixel centre that SETPoint returned is converted
			// back, so the application stores the native's own centre instead of (0,0).
			if (iLong==0 && iLat==0)
			{
				m_ptWgs84=m_natives.GetWgs84putPixel(m_ptPxlCenter[0], m_ptPxlCenter[1]); 
				appGps.SetXY (m_ptWgs84[0], m_ptWgs84[1]);
			}
			else	
			{
				appGps.SetXY (iLong, iLat);
			}
			Log.d("==mi==", "appGps.SetXY " + iLong);
			Log.d("==mi==", "appGps.SetXY " + iLat);
			
			  Log.v("==mi==", "m_ptPxlCenter x" + m_ptPxlCenter[0]);
			  Log.v("==mi==", "m_ptPxlCenter y" + m_ptPxlCenter[1]); 
			if (iType==1)
			{
				LoadImage ();
				bView.invalidate();
			}
		}


		/**
		 * Paints the tile grid, the pins and the location marker from the activity's fields, and
		 * turns touches into panning, pinch zoom and pin selection and dragging.
		 */
		public class BitmapView extends View {
			Bitmap immutableBitmap;
			Bitmap mutableBitmap;
			Bitmap testbitmap;
			/**
			 * Last touch point in map pixels; processNavi measures movement against it.
			 */
			private float startX = 0;
			private float startY = 0;
			/**
			 * Accumulated pan offset added to tiles and pins; reset to 0 whenever onDraw applies
			 * the translation.
			 */
			private float userX = 0;
			private float userY	= 0;
			static final int TOUCH_TOLERANCE = 4;
			final int TOUCH_POINT = 2;
			/**
			 * Finger spacing, in pixels, must change by more than this for one pinch zoom step.
			 */
			final int MULTI_ZOOM_SENSITIVITY = 100;
			/**
			 * Finger positions when the current pinch step began; _cx/_cy hold the latest ones.
			 */
			int _ox[] = new int[TOUCH_POINT];
			int _oy[] = new int[TOUCH_POINT];
			int _cx[] = new int[TOUCH_POINT];
			int _cy[] = new int[TOUCH_POINT];
			/**
			 * Calls LoadImage immediately, so displayWidth and the native object must already be
			 * set.
			 */
			public BitmapView(Context context) {
				super(context);
				m_context=context;
				SetLoadPinType(appGps.MEMO_GET_PART);
				LoadImage ();
            }
			
			
			
  
						
			/**
			 * Transforms stack in this order: translate by the shift (only while m_TransChk is 0),
			 * scale 2 for the 2x factor, then the pinch scale. Tiles and pins are drawn in the
			 * same transformed space.
			 */
			protected void onDraw(Canvas canvas) {		
						
				
				 Log.d("==MI==++++++","onDraw");
				if(m_TransChk==0)
				{
					canvas.save();
					canvas.translate(m_ptShiftX, m_ptShiftY);
					Log.v("==MI==++++++", "translate m_ptShiftX" +m_ptShiftX);
				    Log.v("==MI==++++++", "translate m_ptShiftY" +m_ptShiftY);
					userX=0;
					userY=0;

				}				
               
				if(m_nFactor == 2)
				{
					
					canvas.scale(2, 2);

				}
                if (m_MapZoomCount != 0)
                {
                	 canvas.scale(m_MapZoomInOut, m_MapZoomInOut);
                }
				
		
				for (int i=0; i<3; i++)
				{
					
					for (int j=0; j<5; j++)
					{

						// During a pin drag the map is offset by beforeX/beforeY, so only the
						// dragged pin follows the finger.
						if(m_bMoveMemo==0)
						{
							if(CData[i][j].bmpImg != null)
								canvas.drawBitmap(CData[i][j].bmpImg, userX+i*256, userY+j*256, null);	
						}
						else if(m_bMoveMemo==1)
                        {
							if(CData[i][j].bmpImg != null)
							    canvas.drawBitmap(CData[i][j].bmpImg, beforeX+i*256, beforeY+j*256, null);	
					    }
						
						
						
					}								 	
				}

				 paint.setTextSize(20);
			     paint.setColor(Color.BLACK);
				  Log.v("==MI==+onDraw", "userX" + userX);
				  Log.v("==MI==+onDraw", "userY" + userY);
				  Log.v("==MI==+onDraw", "beforeX " + beforeX);
				  Log.d("==MI==+onDraw", "beforeY " + beforeY);
								
				// Pins are drawn after the tiles so they appear on top.
				for (int a=0; a<m_memocnt; a++)
				{
					 m_PinData = appGps.Pin_GetOneData(a);
					 m_ptScreenPinTest = m_PinData.GetPinViewXY();
					 if (m_PinTextShow==1)
					  {
						 // The title is drawn at ptMoveMemo, which is set only when a pin is
						 // pressed.
						 if (m_PinSelectedIdx==a)
						 {
							  StrSelectedTitle = m_PinData.GetTitle();
							  canvas.drawText(StrSelectedTitle,  ptMoveMemo[0]+PinBoundX, ptMoveMemo[1], paint);
						 }
					  }
					
					  if(m_bMoveMemo==1)
					  {
						  if (m_PinSelectedIdx==a)
						  {
							  // The pin image is drawn with its centre on the point. PinBoundX/Y are
							  // half of 38x48.
							  canvas.drawBitmap(m_bmppin,  ptMoveMemo[0]-PinBoundX, ptMoveMemo[1]-PinBoundY, null);
						  }
						  else
						  {
							  canvas.drawBitmap(m_bmppin,  beforeX+m_ptScreenPinTest[0]-PinBoundX, beforeY+m_ptScreenPinTest[1]-PinBoundY, null);
						  }


					  }
					  else
					  {
						  canvas.drawBitmap(m_bmppin,  userX+m_ptScreenPinTest[0]-PinBoundX, userY+m_ptScreenPinTest[1]-PinBoundY, null);

					  }
						 					 
				 }
                
                // The marker is converted from the stored fix at each draw, so it follows level
                // changes.
                if(m_CurrLoc)
                {
                    m_ptScreenPinTest = m_natives.GetPixelWgs84(m_ptCurrGps[0],m_ptCurrGps[1]);
                    canvas.drawBitmap(m_bmphere,  m_ptScreenPinTest[0]-14, m_ptScreenPinTest[1]-18, null);
                }
          	
				// restore pairs with the save above, and both run only when the translation was
				// applied.
				if(m_TransChk==0)
				{
				  canvas.restore();
				}
				
				
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.STROKE);
				
				// Schedules exactly one more frame and clears the flag, so the request does not
				// repeat.
				if(m_invalidchk ==1)
				{
					invalidate();
					m_invalidchk = 0;
					Log.d("==MI==++++++","invalidate");
				}


		    }
			
			
			/**
			 * Stores at most two pointer positions for pinch handling. Down hit-tests pins, move
			 * pinches or pans, and up commits the zoom and centre. Every action returns true.
			 */
			public boolean onTouchEvent(MotionEvent event) { 		
				
				int _count = 0;
			    if (event.getPointerCount() > TOUCH_POINT) {
			    	_count =  TOUCH_POINT;
			    } else {
			    	_count = event.getPointerCount();
			    }
			    for (int i = 0; i < _count; i++) {
			    	_cx[i] = (int) event.getX(i);
			    	_cy[i] = (int) event.getY(i);
			    }
 				
 			    
				int m,n;
				int nSelectedMemo=-1;
				float x = event.getX();
			    float y = event.getY();
				
			    switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						Log.d("==MI==++++++","ACTION_DOWN");						
						m_bMoveMemo=0;
						m_PinPushChk=0;
						
		
							// The touch is turned into map pixels by removing the shift and
							// dividing by the factor. With pin (100,200), touch (150,300), shift
							// (40,80) and factor 1 the point is (110,220), inside
							// [62,138]x[152,248]. The first pin hit wins.
							for (int a=0; a<m_memocnt; a++)
							{
								 m_PinData = appGps.Pin_GetOneData(a);
								 m_ptScreenPinTest = m_PinData.GetPinViewXY();
								 m_rcPin.left=m_ptScreenPinTest[0]- PinSizeX;
								 m_rcPin.top=m_ptScreenPinTest[1]- PinSizeY;
								 m_rcPin.right = m_ptScreenPinTest[0]+PinSizeX;
								 m_rcPin.bottom= m_ptScreenPinTest[1]+ PinSizeY;
								 m = (int)x-m_ptShiftX;
								 n = (int)y-m_ptShiftY;
								 m = m/m_nFactor;
								 n = n/m_nFactor;		
								 Log.v("==mi==", "contains x"+x);
								 Log.v("==mi==", "contains y"+y);
								 Log.v("==mi==", "contains m_ptShiftX"+m_ptShiftX);
								 Log.v("==mi==", "contains m_ptShiftY"+m_ptShiftY);
								 Log.v("==mi==", "contains m"+m);								 								 
								 Log.v("==mi==", "contains n"+n);
								 Log.v("==mi==", "m_ptScreenPinTest x"+m_ptScreenPinTest[0]);
								 Log.v("==mi==", "m_ptScreenPinTest y"+m_ptScreenPinTest[1]);
								 Log.v("==mi==", "m_rcPin.left"+m_rcPin.left);
								 Log.v("==mi==", "m_rcPin.top"+m_rcPin.top);
								 Log.v("==mi==", "m_rcPin.right"+m_rcPin.right);
								 Log.v("==mi==", "m_rcPin.bottom"+m_rcPin.bottom);
								 if (m_rcPin.contains(m, n))
								 {
									 Log.d("==mi==", "contains OK..uniqueID" + m_PinData.GetUniqueID());
									 appGps.Pin_SetPinUnique(m_PinData.GetUniqueID());
									 ptMoveMemo=m_ptScreenPinTest;
									 Log.v("==mi==", "ptMoveMemo[0]"+ptMoveMemo[0]);
									 Log.v("==mi==", "ptMoveMemo[1]"+ptMoveMemo[1]);
									 nSelectedMemo=a;
									 m_PinPushChk=1;

									 m_ptPinImgXY= m_PinData.GetPinImgXY();
									 Log.v("==mi==", "m_ptPinImgX" + m_ptPinImgXY[0]);
									 Log.v("==mi==", "m_ptPinImgY" + m_ptPinImgXY[1]);
									break;
								 }
								 else
								 {
									 Log.d("==mi==", "no contains");
								 }								
							}


						// Pressing the pin that is already selected starts a drag; a first press
						// only selects.
						if (m_PinSelectedIdx != -1)
						{
							if (m_PinSelectedIdx ==nSelectedMemo)
							{
							   m_bMoveMemo=1;
							   m_nMoveMemoCnt=0;                
							   Log.d("==mi==", "m_bMoveMemo = 1");
							}
						}
	
						// Any press replaces the selection, with -1 when no pin was hit.
						m_PinSelectedIdx=nSelectedMemo;

						m_fmousedownxy[0] = x;
						m_fmousedownxy[1] = y;

						// Only the first press after a translated draw subtracts the shift. The
						// first processNavi then folds the shift into userX/userY so the
						// untranslated draw stays in place. With shift -60, a press at 200 and a
						// move to 210, userX becomes 210-260 = -50.
						if(m_TransChk==0)
						{
							Log.v("==MI==++++++", "event.getX"+x);
							Log.v("==MI==++++++", "event.getY"+y);
				            x   = x - m_ptShiftX;
					    	y   = y - m_ptShiftY;
					    	Log.v("==MI==++++++", "event.getX + m_ptShiftX"+x);
							Log.v("==MI==++++++", "event.getY + m_ptShiftX"+y);
							m_TransChk++;
						}

				
						setUserNavi((x / m_nFactor), (y / m_nFactor));
						
						return true;
					}

					// Commits a pinch to the level, applies the pin outcome (save the drag, open
					// info, or show the title), converts the centre to WGS84, stores it, and
					// reloads the tiles.
					case MotionEvent.ACTION_UP: {
						m_MapZoomInOut=1.0f;
						m_CurrLoc=false;
			            Log.d("==MI==++++++","ACTION_UP");
			            // Pinch steps become a real level change only here, clamped to 0..18;
			            // level 10 with a count of -2 becomes 8.
			            if(m_MapZoomCount != 0)
			            {
			            	iCurrentZoomLevel += m_MapZoomCount;
			            	
			            	if(iCurrentZoomLevel > (18))
			            	{
			            		iCurrentZoomLevel = 18;
			            	}
			            	else if(iCurrentZoomLevel < 0)
			            	{
			            		iCurrentZoomLevel = 0;
			            	}
			            	Log.v("Drawing", "m_zoomcount : " + m_MapZoomCount);
			            	Log.v("Drawing", "iCurrentZoomLevel : " + iCurrentZoomLevel);
			            	m_natives.SetLevel(iCurrentZoomLevel);		
			            	m_ptWgs84 =appGps.GetXY ();
			            	m_ptPxlCenter = m_natives.SETPoint(m_ptWgs84[0],m_ptWgs84[1]);              
			            	Log.v("Drawing", "m_natives.SETPoint after");
			            	
			            	appGps.SetLevel(iCurrentZoomLevel+1);
			            	Log.v("Drawing", "LoadImage before");
			            	LoadImage ();
			            	Log.v("Drawing", "LoadImage after");
			            	levelView.setImageResource(LEVEL[iCurrentZoomLevel]);      	
                            m_invalidchk=1;
                            m_ptPxlCenter= m_natives.GetLevelPixelCenter();
            			    m_PinSelectedIdx=-1; 
                            processNavi(x, y);
    						setUserNavi(x, y);
    						invalidate();
			                
			            }
						
			            m_MapZoomCount = 0;
			            m_PinMoveSave=0;
			            
			            if (m_PinPushChk==1)
						{
			        	    m_PinTextShow=1;
						}
			                
					     // More than 3 drag moves saves the pin and centres on its new point, up
					     // to 3 opens PinInfoList, and a fresh selection just shows the title.
					     if (m_PinSelectedIdx != -1)
						 {
							if (m_PinPushChk==1)
							{

								if(m_bMoveMemo ==1 && m_nMoveMemoCnt >3)
								{
									Log.v("==MI==ACTION_UP", "pin save");
									m_PinMoveSave=1;
									m_ptPxlCenter = m_ptPinImgXY;
									m_PinSelectedIdx=-1;									
									m_PinPushChk=0;
									m_bMoveMemo =0;
									m_nMoveMemoCnt=0;
									m_PinTextShow=0;
								}
								else if (m_bMoveMemo ==1 && m_nMoveMemoCnt <=3)
								{
									Log.v("==MI==ACTION_UP", "Show PIN Display");		
									appGps.SetDeletePinSuccess(false);	
									Intent intent = new Intent();
							        intent.setClass(Smaps.this, PinInfoList.class);
							        startActivity(intent);
								}
								else
								{
									Log.v("==MI==ACTION_UP", "title show");
								}
								
							}
			    
							else
							{
								m_PinSelectedIdx=-1;
								Log.d("==MI==ACTION_UP", "pushpin NO");
						     }
						 }
					     else
					     {
					            // With no pin selected, a release marks the user's own
					            // positioning, which ends GPS follow mode.
					            mStartTime=System.currentTimeMillis(); // mStartTime에 현재시간 세팅
					     }

			            Log.v("==mi==", "m_ptPxlCenter x" + m_ptPxlCenter[0]);
			            Log.v("==mi==", "m_ptPxlCenter y" + m_ptPxlCenter[1]);
			            // The round trip from pixel to WGS84 and back through SETPoint makes the
			            // native centre match the stored application XY.
			            m_ptWgs84=m_natives.GetWgs84putPixel(m_ptPxlCenter[0], m_ptPxlCenter[1]); 
			            Log.v("==mi==", "SetXY m_ptWgs84 x" + m_ptWgs84[0]);
			            Log.v("==mi==", "SetXY m_ptWgs84 y" + m_ptWgs84[1]);
			            m_ptPxlCenter = m_natives.SETPoint(m_ptWgs84[0],m_ptWgs84[1]);            
			            appGps.SetXY (m_ptWgs84[0], m_ptWgs84[1]);

			            Log.v("==mi==", "m_ptPxlCenter x" + m_ptPxlCenter[0]);
			            Log.v("==mi==", "m_ptPxlCenter y" + m_ptPxlCenter[1]);

			            // m_ptWgs84 is the pin's dragged image point here, because the save branch
			            // replaced m_ptPxlCenter with it.
			            if (m_PinMoveSave==1)
			            {
			            	Log.v("==mi==m_PinMoveSave", "appGps.Pin_GetPinUnique()" + appGps.Pin_GetPinUnique());
			            	m_natives.SetPinPointSave(appGps.Pin_GetPinUnique(), m_ptWgs84[0], m_ptWgs84[1]);	

			            	m_PinMoveSave=0;
			            }

			            LoadImage ();
						// Clearing the start point makes the next gesture measure from its own
						// press.
						clearStartPoint();			
						invalidate();		
						
						Log.d("==MI==++++++","ACTION_UP");
						return true;
					}

					case MotionEvent.ACTION_MOVE: {
						Log.v("==mi==", " ACTION_MOVE m_fmousedownxy[0] x" + m_fmousedownxy[0]);
						Log.v("==mi==", "point x" + x);
						
	                    // A pinch at factor 1 changes only the drawing scale and the shift. At
	                    // factor 2, two fingers fall through to panning.
	                    if(_count > 1)
	                    {
	                    	
	                    	if(m_nFactor != 2)
	                    	{

		                		
	                    		int _ow = Math.abs(_ox[0] - _ox[1]);
	                    		int _oh = Math.abs(_oy[0] - _oy[1]);
	                    		
	                    		int _cw = Math.abs(_cx[0] - _cx[1]);
	                    		int _ch = Math.abs(_cy[0] - _cy[1]);
	                    		
	                    		int _ol = (int)Math.hypot(_ow, _oh);
	                    		int _cl = (int)Math.hypot(_cw, _ch);
	                    		
	                    		//Zoom out
	                    		if((_ol - _cl) > MULTI_ZOOM_SENSITIVITY)
	                    		{
	                    			
	                    			for (int i = 0; i < _count; i++) {
	                    		    	_ox[i] = _cx[i];
	                    		    	_oy[i] = _cy[i];
	                    		    }                    			
	                    			
	                    			// No zoom-out steps at level 0.
	                    			if(iCurrentZoomLevel != 0)
	                    			{
	                    				m_MapZoomCount--;
	                    				
	                                	int zoomlevel = iCurrentZoomLevel + m_MapZoomCount;
	                                	if(zoomlevel > (18))
	    		            	        {
	                    		            	zoomlevel = 18;
	    		            	        }
	    		            	        else if(zoomlevel < 0)
	    		            	        {
	    		            	        	zoomlevel = 0;                		            	        	
	    		            	        }	
	                    				
	                                	m_MapZoomInOut -= ZoomOutRatio[zoomlevel];
	                                	if(m_MapZoomInOut < 0.1f)
	                                	{
	                                		m_MapZoomInOut = 0.1f;
	                                	}           				        
	                                	// The shift uses the pinch scale instead of m_nFactor, so
	                                	// ptPixelxy stays centred as the drawing grows or shrinks.
	                                	m_ptShiftX=(displayWidth/2- (int)(ptPixelxy[0]*m_MapZoomInOut)); 
					      		      	m_ptShiftY=(displayHeight/2- (int)(ptPixelxy[1]*m_MapZoomInOut)); 
	                                	m_TransChk=0;
										processNavi(x, y);
										setUserNavi(x, y);                                	
						                invalidate();  	
	    		            	        }
	                    		}
	                    		//Zoom in
	                    		else if((_ol - _cl) < -MULTI_ZOOM_SENSITIVITY)
	                    		{                    		
	                    			for (int i = 0; i < _count; i++) {
	                    		    	_ox[i] = _cx[i];
	                    		    	_oy[i] = _cy[i];
	                    		    }
	                    			
	                    			// No zoom-in steps at level 18.
	                    			if(iCurrentZoomLevel != (18))
		            	        	{
	                    				m_MapZoomCount++;
	                    				
	                                	int zoomlevel = iCurrentZoomLevel + m_MapZoomCount;
	                                	if(zoomlevel > (18))
	    		            	        {
	                    		            	zoomlevel = 18;
	    		            	        }
	    		            	        else if(zoomlevel < 0)
	    		            	        {
	    		            	        	zoomlevel = 0;
	    		            	        }	
	
	                                	m_MapZoomInOut += ZoomInRatio[zoomlevel];                  				        
	                                	m_ptShiftX=(displayWidth/2- (int)(ptPixelxy[0]*m_MapZoomInOut)); 
					      		      	m_ptShiftY=(displayHeight/2- (int)(ptPixelxy[1]*m_MapZoomInOut));                                 	
	                                	m_TransChk=0;
										processNavi(x, y);
										setUserNavi(x, y);                                	
						                invalidate(); 
	    		            	        }
	                    		}
	                    		
	                    		// Ends the case after a pinch check, so the pan below does not
	                    		// run; onTouchEvent then returns true.
	                    		break;
	                    	}

	                    }
						
						// The pin moves with the finger in map pixels: moving right 10 at factor 2
						// moves it 5.
						if(m_PinPushChk==1 && m_bMoveMemo==1 )
						{
							m_TransChk=0;
							m_nMoveMemoCnt++;                    	
                            ptMoveMemo[0]   = ptMoveMemo[0] - (int) ((m_fmousedownxy[0] - x) / m_nFactor);
                            ptMoveMemo[1]   = ptMoveMemo[1] - (int) ((m_fmousedownxy[1] - y) / m_nFactor);
                            
                            m_ptPinImgXY[0]   = m_ptPinImgXY[0] - (int) ((m_fmousedownxy[0] - x) / m_nFactor);
                            m_ptPinImgXY[1]   = m_ptPinImgXY[1] - (int) ((m_fmousedownxy[1] - y) / m_nFactor);
                            
							Log.v("==mi==", "mousemove ptMoveMemo[0]" + ptMoveMemo[0]);	
							Log.v("==mi==", "mousemove ptMoveMemo[1]" + ptMoveMemo[1]);	
				                		
						}  						
  		
						
						// The centre moves against the finger, so dragging right 20 at factor 1
						// lowers the centre x by 20 and brings western map into view.
						m_ptPxlCenter[0] = m_ptPxlCenter[0] + (int) ((m_fmousedownxy[0] - x) / m_nFactor);
						m_ptPxlCenter[1] = m_ptPxlCenter[1] + (int) ((m_fmousedownxy[1] - y) / m_nFactor);										
						// Updating the last point keeps each move's delta incremental.
						m_fmousedownxy[0] = x;
						m_fmousedownxy[1] = y;

						processNavi((x / m_nFactor), (y / m_nFactor));
						setUserNavi((x / m_nFactor), (y / m_nFactor));

						invalidate();

						return true;
					}
					// A second finger going down records the starting spacing for the pinch.
					case MotionEvent.ACTION_POINTER_2_DOWN: {
						for (int i = 0; i < _count; i++) {
					    	_ox[i] = _cx[i];
					    	_oy[i] = _cy[i];
					    }

								return true;
					    }

				}

			    return true;
			}

			/**
			 * When either axis moved more than 4 pixels, adds x-startX and y-startY to the pan
			 * offset; both branches reduce to that sum. The caller updates startX/startY
			 * afterwards, so moves under the tolerance are dropped instead of accumulated.
			 */
			private void processNavi(float x, float y) {
				    if (Math.abs(startX - x) > TOUCH_TOLERANCE ||
				            Math.abs(startY - y) > TOUCH_TOLERANCE) {
				    	if (startX > x) {
				    		userX   = userX - (startX - x);
				        } else {
				        	userX   = userX + (x - startX);
				        }
				    	if (startY < y) {
				    		userY   = userY + (y - startY);
				        } else {
				        	userY   = userY - (startY - y);
				        }
				        

				    }
			}
 
			private void setUserNavi(float x, float y) {
				startX  = x;
				startY  = y;
			}

			private void clearStartPoint() {
				startX  = 0;
				startY  = 0;
			}

		}

		/**
		 * Half-extents of the hit rectangle, twice the pin bitmap's half-size in
		 * PinBoundX/PinBoundY.
		 */
		public final int PinSizeX=38;
		public final int PinSizeY=48;
		/**
		 * The location marker's size; onDraw's 14,18 offsets are half of these.
		 */
		public final int HereSizeX=28;
		public final int HereSizeY=36;
		public final int PinBoundX=19;
		public final int PinBoundY=24;
		/**
		 * Pinch drawing scale, applied while m_MapZoomCount is non-zero and reset to 1.0 on
		 * release.
		 */
		float m_MapZoomInOut=1.0f; 
		/**
		 * Net pinch steps in the current gesture, added to the level on release.
		 */
		int m_MapZoomCount=0;
	
}
