/*
 * An activity with three tabs for choosing a city's map set, downloading it, listing downloaded
 * maps and managing queued downloads. Three chained spinners set m_citycode and m_strCityName. The
 * Download button then asks the server for that city's file list, fills the next free
 * appGps.m_data slot and, once confirmed, queues it in appGps._alDownData for a BackThread. The
 * application object holds the download list, handler, shared Network, manager adapter, thread and
 * the m_bDownFirstChk running flag, so a recreated activity reuses them. Entry states 0 and 1 show
 * under Download Manager, 2 under My Map, and 3 marks a removed entry that can be queued again.
 */
package com.garrotix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.jni.Natives;
import com.util.CommonUtil;
import com.util.MemoryStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MapDown extends TabActivity
{
    /**
     * Sent as the "imageviewType" extra when a My Map row opens the Smaps activity.
     */
    public static final int DOWNLOAD_VIEW = 3;
    protected static final int MAX_MAPCNT = 30;

    SmapsAppManager appGps;
    Natives m_natives;

    Spinner spin1, spin2, spin3;
    /**
     * ispinpos1..3 hold the current position of each spinner, and each listener reads the ones
     * above it; m_citycode and m_mapcnt are set by the third spinner and the server reply, and the
     * Download button and its dialog read them.
     */
    int value = 0, ispinpos1 = 0, ispinpos2 = 0, ispinpos3 = 0, m_mapcnt = 0, m_citycode = 0, childPos, groupPos;
    /**
     * Position of the last tapped row in the My Map and Download Manager lists, -1 until a row is
     * tapped; the delete dialogs read these when confirmed.
     */
    int i_mymapListClickIdx = -1, i_DownManagerListClickIdx = -1;
    
    Button btnThreadStop, btnDownload;
    /**
     * Reassigned to elements of appGps._alDownData by the list builders and dialog handlers, so
     * setters called on it change the shared entry itself.
     */
    public CDownData m_downdatatmp = new CDownData();
    
    /**
     * The map root is relative: it is joined to the external storage directory, and a detail file
     * name is appended to it when files are deleted.
     */
    String m_strMapTotsize ="", m_msg, m_strCityName ="", m_strMapRootPath =  new String("/smaps/map/osm/");
    /**
     * Message for DIALOG_MYMAP, built on each long press in My Map before the dialog is shown.
     */
    String m_MyMapmsg;
    public int m_MyMapxy[];
    
    /**
     * http_maplist belongs to this activity and only fetches file lists; http is the
     * application-wide Network that BackThread also receives.
     */
    Network http_maplist, http; 

    Handler mHandler;

     /**
      * Ids passed to showDialog and switched on in onCreateDialog.
      */
     protected static final int DIALOG_MAP_DOWNLOAD = 0, DIALOG_HTTP_ERROR = 1, DIALOG_MYMAP = 2,
    		 DIALOG_MYMAP_DELETE = 3, DIALOG_DLMANAGER_LISTDELETE = 4, DIALOG_SAME_ERROR = 5;   
     
     ListView listView,  listMyMapView;
	
	/**
	 * adapter is the application's manager adapter, kept across activity instances; adapterMyMap
	 * is rebuilt per instance.
	 */
	EfficientAdapter adapter, adapterMyMap;	



	/**
	 * Rebuilds the My Map list from entries in state 2, adding name, total-size text and city code
	 * to the three parallel lists. A row's index is not the entry's index in _alDownData, so rows
	 * are mapped back by city code. For example, states [0, 2, 2] give rows 0 and 1 for entries 1
	 * and 2.
	 */
	void GetListMyMap(){
		int iidx = 0;
		
		adapterMyMap._algroups.clear(); // ArrayList<String>
		adapterMyMap._algroups2.clear();
		adapterMyMap._algroups3.clear();
		
        for (int i = 0; i < appGps._alDownData.size(); i++)
        {
        	Log.v("==mi==", "GetListMyMap ---appGps._alDownData.size() = " + appGps._alDownData.size());
        	m_downdatatmp =appGps._alDownData.get(i);
            if(m_downdatatmp.getM_State() == 2){
                Log.v("==mi==", "adapterMyMap m_downdatatmp.getM_CityName() " + m_downdatatmp.getM_CityName());

            	adapterMyMap._algroups.add(m_downdatatmp.getM_CityName());
            	adapterMyMap._algroups2.add(m_downdatatmp.getM_strTotSize());
                adapterMyMap._algroups3.add(m_downdatatmp.getM_CityCode());
            	iidx++;
            }
        }		
        adapterMyMap.notifyDataSetChanged();
	}

	/**
	 * The entry of a My Map row, found by the row's city code, since only state-2 entries are
	 * shown. Without a match the scratch reference is returned as it is.
	 */
	CDownData GetMyMapData(int row){
		for(int i = 0; i < appGps._alDownData.size(); i++)
			if(appGps._alDownData.get(i).getM_CityCode() == adapterMyMap._algroups3.get(row))
				return appGps._alDownData.get(i);
		return m_downdatatmp;
	}

	/**
	 * Rebuilds the Download Manager list from entries in state 0 or 1, with an empty second
	 * column. It also picks the progress target, meaning the row index and the city name and file
	 * count that the progress handler prints. With bdeletechk true, the first listed entry becomes
	 * the target. A running entry always wins. For example, states [2, 0, 1] give rows 0 and 1 and
	 * set m_downloadlistidx to 1.
	 */
	void GetListDownloadManage(boolean bdeletechk){
		int iidx = 0, istate;
		
		// Row 0 until a running entry is found, so a shorter list keeps no stale row.
		appGps.m_downloadlistidx = 0;
		adapter._algroups.clear(); // ArrayList<String>
		adapter._algroups2.clear();
		adapter._algroups3.clear();
        
        Log.v("==mi==", "appGps._alDownData.size() " + appGps._alDownData.size());
        
        for (int i = 0; i < appGps._alDownData.size(); i++)
        {
        	m_downdatatmp =appGps._alDownData.get(i);
        	istate = m_downdatatmp.getM_State();
        	
        	Log.v("==mi==", "istate " + istate);
        	Log.v("==mi==", "downdatatmp.getM_CityCode " + m_downdatatmp.getM_CityCode());
        	
        	if((istate == 0) || (istate == 1)){ // idle, running
                Log.v("==mi==", "adapter m_downdatatmp.getM_CityName() " + m_downdatatmp.getM_CityName());

                adapter._algroups.add(m_downdatatmp.getM_CityName());
                // The second column stays blank because progress text replaces the name in the
                // first column.
                adapter._algroups2.add("");
                adapter._algroups3.add(m_downdatatmp.getM_CityCode());

                if(bdeletechk){
                	appGps.m_downloadlistidx = 0;
                	appGps.m_mapcntDown = m_downdatatmp.getM_MapCnt();
                	appGps.m_strCityNameDown = m_downdatatmp.getM_CityName();
                	
                	bdeletechk = false;
                	
                	Log.v("==mi==", "bdeletechk    m_downloadlistidx " + appGps.m_downloadlistidx);
                	Log.v("==mi==", "m_mapcntDown " + appGps.m_mapcntDown);
                	Log.v("==mi==", "m_strCityNameDown " + appGps.m_strCityNameDown);
                }
                
            	iidx++;
            	Log.v("==mi==", "Download Manager iidx " + iidx);

            	// A running entry overrides the target with its own row.
            	if(istate == 1){  // 실행중
                	appGps.m_downloadlistidx = iidx - 1;
                	appGps.m_mapcntDown = m_downdatatmp.getM_MapCnt();
                	appGps.m_strCityNameDown = m_downdatatmp.getM_CityName();
                	
                	Log.v("==mi==", "m_downloadlistidx " + appGps.m_downloadlistidx);
                	Log.v("==mi==", "m_mapcntDown " + appGps.m_mapcntDown);
                	Log.v("==mi==", "m_strCityNameDown " + appGps.m_strCityNameDown);
            	}
            }
        }		
        adapter.notifyDataSetChanged();
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Shared state is kept on the application object so that it outlives this activity.
        super.onCreate(savedInstanceState);

        appGps	= (SmapsAppManager)this.getApplicationContext();

        m_natives = appGps.GetNativeObj();
        appGps.m_ichk++;
        
        // When no download thread is running, a new progress handler is made. Otherwise the one
        // the running thread was given is kept, so its messages still reach the shared adapter.
        if(appGps.m_bDownFirstChk == false){
        	appGps.m_downmHandler = new Handler() {
                public void handleMessage(Message msg) {
                	appGps.strmsg = appGps.m_strCityNameDown+" "+Integer.toString(msg.arg1)+"/"+
                		Integer.toString(appGps.m_mapcntDown)+"개  "+Integer.toString(msg.arg2)+"%";
                	// The text reaches the list through appGps.returnRes, which writes it into the
                	// target row.
                	runOnUiThread(appGps.returnRes);
                }
            };
        }
        
        mHandler = appGps.m_downmHandler;
        
        if(appGps.m_bDownFirstChk == false){
            // The shared Network is made with the same handler and is replaced only while no
            // thread runs, so a running thread keeps its instance.
            appGps.m_httpdownload = new Network(getApplicationContext(), mHandler);
        }
        http = appGps.m_httpdownload;
        // A fresh Network per activity for the file-list request, sharing the progress handler.
        http_maplist = new Network(getApplicationContext(), mHandler);
        setContentView(R.layout.download);
        
        TabHost mTab = getTabHost();

        mTab.addTab(mTab.newTabSpec("tag1")
        		.setIndicator("  Map Download   ", getResources().getDrawable(R.drawable.tab_map_icon01))
                .setContent(R.id.view1));
        mTab.addTab(mTab.newTabSpec("tag2")
        		.setIndicator("     My Map      ", getResources().getDrawable(R.drawable.tab_map_icon02))
                .setContent(R.id.view2));
        mTab.addTab(mTab.newTabSpec("tag3")
        		.setIndicator("Download Manager", getResources().getDrawable(R.drawable.tab_map_icon03))
                .setContent(R.id.view3));

        // Lists are rebuilt only on entering the My Map or Download Manager tab; the first tab has
        // nothing to refresh.
        mTab.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

        	public void onTabChanged(String arg0) {
            	int itabidx;
                	itabidx = mTab.getCurrentTab(); // 0, 1, ...
                	Log.i("******ANN CLICK TAB NUMBER", "------" + itabidx);

                	switch (itabidx) {
                	case 1: // my map
	                	GetListMyMap();
	                	break;
                	case 2: // download manager
	                	GetListDownloadManage(false);
	                	break;
                	default:
	                	break;
                	}
        	}
        });

        // 진행 중인 다운로드 항목의 진행 상태 갱신
        if(appGps.m_bDownFirstChk == false){
            // Writes the latest progress text over the name in row appGps.m_downloadlistidx. The
            // size check skips an empty list. The row index must exist, and GetListDownloadManage
            // keeps it within the rows it builds.
            appGps.returnRes  = new Runnable() {

                int i = 0;

                public void run() {

                	if(adapter._algroups.size() > 0){
                		adapter._algroups.set(appGps.m_downloadlistidx, appGps.strmsg);
                		adapter.notifyDataSetChanged();
                	}
               }
            };
        }
    	
        ///////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////// Spinner ///////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////

        spin1 = (Spinner) findViewById(R.id.spin1);
        // Only spin1 gets a fixed adapter here; spin2 and spin3 are filled by the selection
        // listeners as the choices above them change.
        spin2 = (Spinner) findViewById(R.id.spin2);
        spin3 = (Spinner) findViewById(R.id.spin3);

        ArrayAdapter<CharSequence> adapterspin1 = ArrayAdapter.createFromResource(
                this, R.array.spinner_array1, android.R.layout.simple_spinner_item);
        adapterspin1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spin1.setAdapter(adapterspin1);
        
        // Each listener depends on the one above it: continent fills spin2, region fills spin3,
        // and city sets m_citycode and m_strCityName.
        spin1.setOnItemSelectedListener(new MyOnItemSelectedListener());
        spin2.setOnItemSelectedListener(new MyOnItemSelectedListener2());
        spin3.setOnItemSelectedListener(new MyOnItemSelectedListener3());
        
        /// Download Manage
        
        listView = (ListView) findViewById(R.id.listview3);
        // The manager adapter is created once per running download, so a recreated activity shows
        // the same rows that returnRes updates.
        if(appGps.m_bDownFirstChk == false)  appGps.m_adapter = new EfficientAdapter(this);
        adapter = appGps.m_adapter;
        listView.setAdapter(adapter);
        
        // The My Map list is the view2 tab content itself.
        listMyMapView = (ListView) findViewById(R.id.view2);
        adapterMyMap = new EfficientAdapter(this);
        listMyMapView.setAdapter(adapterMyMap);

        // Button 및 ListView Event
        btnThreadStop = (Button) findViewById(R.id.DownloadSTOP);
        // Toggles the download thread. When it is running, bRun and the running flag are cleared.
        // Otherwise a new BackThread starts with the shared handler and Network and both flags are
        // set. The button label tracks the state.
        btnThreadStop.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("==MI==++++++", "btnThreadStop ");
				
				if(appGps.m_bDownFirstChk ){
					appGps.bRun = false;
					appGps.m_bDownFirstChk = false;
					btnThreadStop.setText(R.string.str_ThreadReStart);
				}else{
			    	appGps.mThread = new BackThread(mHandler, http, appGps);
			        appGps.mThread.start();
			        appGps.bRun = true;
					appGps.m_bDownFirstChk = true;
					btnThreadStop.setText(R.string.str_ThreadStop);
				}
			}
		});
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("==MI==++++++", "listView onItemClick position "+position);

			}
		});
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("==MI==++++++", "listView onItemLongClick position "+position);
				
				// The position is kept for the delete dialog, which maps it to a city code through
				// adapter._algroups3.
				i_DownManagerListClickIdx = position;
				showDialog(DIALOG_DLMANAGER_LISTDELETE);			
				
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
        
        listMyMapView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				String strFileName;
				int iposX, iposY;
				
				Log.d("==MI==++++++", "listMyMapView onItemClick position "+position);
				
				// The row position is mapped to its entry by city code through GetMyMapData.
				i_mymapListClickIdx = position;
				
				if(i_mymapListClickIdx > -1){
					if(appGps._alDownData.size() > 0){
						// The last detail file name, of the form <prefix>_<x>_<y>.<ext>, gives the
						// position. For "ab_123_456.png", x = 123 and y = 456. The loop body ends
						// with break, so it runs once and only when the entry has at least one
						// file.
						m_downdatatmp = GetMyMapData(i_mymapListClickIdx);
						
						// 마지막 맵 파일 이름(<prefix>_<x>_<y>.<ext>)에서 위치를 구함
						for(int i = 0; i < m_downdatatmp.getM_MapCnt(); i++){
							strFileName = m_downdatatmp._cDetailData[m_downdatatmp.getM_MapCnt() -1 ].getM_StrFileName();
							
		            		Log.d("==mi==", "strtmp= "+strFileName);
		            		
		            		int isize;

		            		isize = strFileName.indexOf("_");		            		

		            		strFileName = strFileName.substring(isize+1);
		               		isize = strFileName.indexOf("_");
		               		
		               		iposX = Integer.parseInt(strFileName.substring(0, isize));
		               		strFileName = strFileName.substring(isize+1);
		               		isize = strFileName.indexOf(".");
		               		iposY = Integer.parseInt(strFileName.substring(0, isize));
		               		
			            	// The native call converts the file's x and y into the map position
			            	// that Smaps reads from appGps.m_mymapxy.
			            	appGps.m_mymapxy = Natives.GetDownloadMapXY(iposX, iposY);
			            	
			            	Log.d("==mi==", "appGps.m_mymapxy[0] = "+appGps.m_mymapxy[0]);
			            	Log.d("==mi==", "appGps.m_mymapxy[1] = "+appGps.m_mymapxy[1]);
			            	
							intent = new Intent();
							intent.setClass(MapDown.this, Smaps.class);
					        intent.putExtra("imageviewType", DOWNLOAD_VIEW);
							startActivity(intent);
							break;
						}
					}
				}
			}
		});
        
        listMyMapView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// showDialog caches a dialog per id, so the old one is removed first; otherwise
				// the previous m_MyMapmsg would be shown.
				removeDialog(DIALOG_MYMAP);

				Log.d("==MI==++++++", "listMyMapView onItemLongClick position "+position);

				i_mymapListClickIdx = position;
				m_downdatatmp = GetMyMapData(i_mymapListClickIdx);
				
                String strName			= (m_downdatatmp.getM_CityName());
                String strSize 			= (m_downdatatmp.getM_strTotSize());
                String strMapCnt		= Integer.toString(m_downdatatmp.getM_MapCnt());
				
	            m_MyMapmsg = new String("지역 : "+strName+"\n사이즈 : "+strSize+"\n파일개수 : "+strMapCnt+"개\n맵을 삭제 하시겠습니까?");
                    
	            Log.v("==mi==", "m_MyMapmsg"+m_MyMapmsg);
				
				showDialog(DIALOG_MYMAP);
				
				// Returning true consumes the long press, so the row's click handler does not also
				// open the map.
				return true;
			}
		});
        
        int viewType;
        
        // MainMenu can ask to resume. The thread is then started if none is running, the manager
        // tab opens, and the list is built so that the progress target row is set.
        viewType = getIntent().getIntExtra("DownLoadContinue", MainMenu.DownLoadContinieNo);
        if(viewType == MainMenu.DownLoadContinue){
        	Log.d("==MI==++++++", "DownLoadContinue");
        	Log.d("==mi==", "appGps.m_bDownFirstChk ="+appGps.m_bDownFirstChk);
        	
        	if(appGps.m_bDownFirstChk == false){
    	    	appGps.mThread = new BackThread(mHandler, http, appGps);
    	        appGps.mThread.start();
    			appGps.m_bDownFirstChk = true;
    		}

    		mTab.setCurrentTab(2);
    		GetListDownloadManage(false);
			}
		else {
			mTab.setCurrentTab(0);
		}
		
		btnDownload = (Button) findViewById(R.id.DownBtn);
		btnDownload.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			     String Strbuff;
			     
			     // Request type 1 asks the server for the city's file count, total size and file
			     // list; the reply is read from the Network's byte buffer.
			     boolean returnVal = true;

			     // 1. smaps 서버에 접속 및 해당지역에 대한 파일 조사 후 개수와 용량 전송
                returnVal = http_maplist.SendURL(1, Integer.toString(m_citycode), 0, 0);
			     
			     if(returnVal){ // 에러 없음
				     
				     int idx = 0, mapsize;
				     
	                 // The next entry goes in the m_data slot whose index equals the current list
	                 // size. If the user cancels, the slot is filled again on the next press.
	                 idx = appGps._alDownData.size();

	                 appGps.m_data[idx]     = new CDownData();

	                 appGps.m_data[idx].setM_CityCode(m_citycode);
	                 appGps.m_data[idx].setM_State(0);         // state
	                 appGps.m_data[idx].setM_CityName(m_strCityName);
	                 appGps.m_data[idx].setM_CityNameSize(m_strCityName.length());
	                 
	                 Log.v("==mi==", "onclick m_citycode " + m_citycode);
                 
                 byte[] buff = http_maplist.getM_ByteBuff();
                 
                 // Decoded with the platform default charset.
                 Strbuff = new String(buff);
             
			        int isize;
			        // A reply without a newline gives -1 here, and the substring in the try then
			        // throws and is counted as an error.
			        isize = Strbuff.indexOf("\n");
          
			        // Expected reply layout: "SUCC\n<count>\n<total size>\n", then <count> lines
			        // of "<path>|<size>\n". Any first line other than SUCC, or a reply cut short,
			        // counts as an error.
			        try {
			        // Worked reply: "SUCC\n2\n3MB\nd/ab_1_2.png|100\nd/ab_1_3.png|200\n" gives
			        // m_mapcnt = 2, total size "3MB" and two details of 100 and 200.
			        if(Strbuff.substring(0, isize).compareTo("SUCC") == 0){

			            Strbuff = Strbuff.substring(isize+1);
			            isize = Strbuff.indexOf("\n");
			            m_mapcnt = Integer.parseInt(Strbuff.substring(0, isize));
			            Strbuff = Strbuff.substring(isize+1);
			            isize = Strbuff.indexOf("\n");
			            m_strMapTotsize = Strbuff.substring(0, isize);
			            
			            Log.v("==mi==", "m_mapcnt " + m_mapcnt);
			            Log.v("==mi==", "m_strMapTotsize " + m_strMapTotsize);
			            
			            appGps.m_data[idx].setM_MapCnt(m_mapcnt);
			            appGps.m_data[idx].setM_strTotSize(m_strMapTotsize);
			            
			            for(int i = 0; i < m_mapcnt; i++){
			            	String strmapPath, strmapName;
			                     
			                // isize still points at the newline that ends the previous line, so
			                // each pass starts at the next "<path>|<size>" line.
			                Strbuff = Strbuff.substring(isize+1);
			                isize = Strbuff.indexOf("|");
			                     
			                strmapPath = Strbuff.substring(0, isize);

			        		Log.v("==mi==", "strmapPath "+strmapPath);
			                     
			                strmapName = strmapPath;
			                     
			                Strbuff = Strbuff.substring(isize+1);
                        
			                isize = Strbuff.indexOf("\n");
			                     
			                mapsize = Integer.parseInt(Strbuff.substring(0, isize));

			                // 파일 이름은 첫 '_' 앞의 두 글자부터
			                strmapName = strmapName.substring(strmapName.indexOf("_") - 2);

			                // The name starts two characters before the first '_', so
			                // "d/ab_1_2.png" becomes "ab_1_2.png". A '_' closer than two
			                // characters to the start throws and is caught. A name that still has
			                // a directory part differs from its File.getName(), and that fails the
			                // whole reply.
			                if(!new File(strmapName).getName().equals(strmapName)){
			                	returnVal = false;
			                	break;
			                }
			                     
			                // Each detail is stored both in the fixed _cDetailData array and the
			                // _alDetailData list; the delete and open handlers read the array.
			                appGps.m_data[idx]._cDetailData[i] = new CDownMapDetail();

			                appGps.m_data[idx]._cDetailData[i].setM_mapsize(mapsize);
			                appGps.m_data[idx]._cDetailData[i].setM_StrWebPath(strmapPath);
			                appGps.m_data[idx]._cDetailData[i].setM_StrFileName(strmapName);
			                appGps.m_data[idx]._alDetailData.add(appGps.m_data[idx]._cDetailData[i]); // ArrayList<CDownMapDetail>
			                     
			                appGps.m_data[idx].setM_iTotSize(mapsize);
			            }
			        }
			        else {
	            		returnVal = false;
	            	}
			        } catch (IndexOutOfBoundsException e) {
			        	returnVal = false;
			        }
			}
		    
		    if(returnVal){ // 정상이면..
		    	// The cached confirmation dialog is dropped so that the new m_msg is shown.
		    	removeDialog(DIALOG_MAP_DOWNLOAD);
		    	
                Log.v("==mi==", "m_mapcnt " + m_mapcnt);
                Log.v("==mi==", "m_strMapTotsize " + m_strMapTotsize);
     
                // Available memory and the storage root are only logged; they do not affect the
                // flow.
                long AvailableInternalMemorySize = MemoryStatus.getAvailableInternalMemorySize();
                Log.v("==mi==", "AvailableInternalMemorySize: " + AvailableInternalMemorySize);
     
                Log.v("==mi==", "CommonUtil.STORAGE_ROOT_DIR: " + CommonUtil.STORAGE_ROOT_DIR);
                
				m_msg = new String("지역 : "+m_strCityName+"\n사이즈 : "+m_strMapTotsize+"\n파일개수 : "+m_mapcnt+"개\n다운로드 하시겠습니까?");
	                     
		        Log.v("==mi==", "m_msg"+m_msg);
		        showDialog(DIALOG_MAP_DOWNLOAD);
			} else {
				showDialog(DIALOG_HTTP_ERROR);
			}
		  }
		});
    } // end onCreate
    
    public int[] GetMyMapxy() {
    	return m_MyMapxy;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling such as "mapx" from matching "map". An IOException counts as outside, so the
     * caller skips the delete.
     */
    private static boolean isInsideDir(File dir, File file) {
    	try {
    		String base = dir.getCanonicalPath() + File.separator;
    		return file.getCanonicalPath().startsWith(base);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////// Dialog //////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each dialog is built once per id until removeDialog, so messages and listeners are read
        // at creation time.
        AlertDialog dialog1, dialog2, dialog3, dialog4, dialog5;
        switch(id) {
        case DIALOG_MAP_DOWNLOAD:
            dialog1 = new AlertDialog.Builder(MapDown.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setMessage(m_msg)
            .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d("==mi==", "User clicked OK so do=");
                    
                    boolean bsamechk = false, bsetchk = false;
                    int iidx = 0;
                    
                    // The first download goes straight in from m_data[0], and the thread starts if
                    // it is not running.
                    if(appGps._alDownData.size() == 0){
                        appGps._alDownData.add(appGps.m_data[appGps._alDownData.size()]);
                        
                    	Log.d("==mi==", "appGps.m_bDownFirstChk ="+appGps.m_bDownFirstChk);
                    	
                    	if(appGps.m_bDownFirstChk == false){
        	    	    	appGps.mThread = new BackThread(mHandler, http, appGps);
        	    	        appGps.mThread.start();
            			    appGps.m_bDownFirstChk = true;
                    	}
                    	
                    } else {
                    	Log.v("==mi==", "oncreatedialog --++ appGps._alDownData.size()="+appGps._alDownData.size());
                    	Log.v("==mi==", "m_citycode = "+m_citycode);
                    	// Only the first entry with the chosen city code decides. Any state but 3
                    	// means the city is already queued or downloaded, and the duplicate dialog
                    	// ends the handler. State 3 means that entry is reused.
                    	for(int i = 0; i < appGps._alDownData.size(); i++){
                    		Log.v("==mi==", "appGps._alDownData.get(i).m_CityCode = "+(appGps._alDownData.get(i)).m_CityCode);
                    		Log.v("==mi==", "appGps._alDownData.get(i).getM_State = "+(appGps._alDownData.get(i)).getM_State());
                    		if(m_citycode != (appGps._alDownData.get(i)).m_CityCode) continue;
                    		if((appGps._alDownData.get(i)).getM_State() != 3){
                        		Log.v("==mi==", "bsamechk = true");
                    			bsamechk = true;
                    		}else{
                    			bsetchk = true;
                    			iidx = i;
                    		}
                    		break;
                    	}
                    	if(bsamechk) {
                    		showDialog(DIALOG_SAME_ERROR);
                    		return;
                    	}
                    	if(bsetchk) {
                    		// A reused entry goes back to state 0 with its earlier detail data;
                    		// the reply just stored in m_data is not added.
                    		m_downdatatmp = appGps._alDownData.get(iidx);
                    		m_downdatatmp.setM_State(0);
                    		appGps._alDownData.set(iidx, m_downdatatmp);
                    	} else {
                        // Appends the slot the Download button filled, because the list size has
                        // not changed since then.
                        appGps._alDownData.add(appGps.m_data[appGps._alDownData.size()]);
                    	}
                    	Log.v("==mi==", "appGps._alDownData.size = "+appGps._alDownData.size());

                    	Log.d("==mi==", "2 appGps.m_bDownFirstChk ="+appGps.m_bDownFirstChk);
                    	
                    	if(appGps.m_bDownFirstChk == false){
        	    	    	appGps.mThread = new BackThread(mHandler, http, appGps);
        	    	        appGps.mThread.start();
            			    appGps.m_bDownFirstChk = true;
                    	}
                    }
                }
            })
            .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d("==mi==", "User clicked Cancel so do=");
                }
            })
            .create();
            return dialog1;
        case DIALOG_HTTP_ERROR:
            dialog2 = new AlertDialog.Builder(MapDown.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("통신 오류입니다.")
            .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d("==mi==", "User clicked OK so do=");
                }
            })
            .create();
            return dialog2;
        case DIALOG_MYMAP:
        	dialog3 = new AlertDialog.Builder(MapDown.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setMessage(m_MyMapmsg)
            .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d("==mi==", "User clicked mymap_delete=");
                    						
					if(i_mymapListClickIdx > -1){
						if(appGps._alDownData.size() > 0){
							File path;
							File file;
							String FileName;
							int citycode;
							
							// The row's city code finds the entry. Every listed file is deleted
							// under the map root and marked unfinished, then the entry is marked
							// removed (3) and the My Map list is rebuilt.
							citycode = adapterMyMap._algroups3.get(i_mymapListClickIdx);
			                
							// Only the first entry with the row's city code is changed.
							Log.d("==mi==", "DIALOG_MyMap_LISTDELETE :::i_DownManagerListClickIdx "+i_DownManagerListClickIdx);
							Log.d("==mi==", "DIALOG_MyMap_LISTDELETE :::citycode "+citycode);
							
			                for( int i = 0; i < appGps._alDownData.size(); i++ )
			                {
			                	m_downdatatmp = appGps._alDownData.get(i);
			                	if(citycode == m_downdatatmp.getM_CityCode()){
									Log.d("==mi==", "DIALOG_MyMap_LISTDELETE ::: ");
									
									for(int j = 0; j < m_downdatatmp.getM_MapCnt(); j++){	 

										String strtmp;

 										strtmp = m_downdatatmp._cDetailData[j].getM_StrFileName();
										
										Log.d("==mi==", "strtmp= "+strtmp);
										
									     // The relative root plus the stored file name is resolved
									     // under the external storage directory.
									     FileName = m_strMapRootPath + strtmp;
									     
										Log.d("==mi==", "m_strMapRootPath (j) = " + j + FileName);
									     
									     path = Environment.getExternalStorageDirectory();
									     file = new File(path, FileName);
									     // A file is deleted only if its canonical path lies under
									     // the map root. Only a deleted file has its finished flag
									     // cleared; a failed delete leaves the flag as it was.
									     if(isInsideDir(new File(path, m_strMapRootPath), file) && file.delete()){
												Log.d("==mi==", "deleteFile OK");
												m_downdatatmp._cDetailData[j].setM_bDownFinishChk(false);
									     }
									     else{
												Log.d("==mi==", "deleteFile fail");
									     }
									}
									
				                    // The entry is set to state 3 whatever the file results, which
				                    // hides it from My Map and lets the same city be queued again.
				                    m_downdatatmp.setM_State(3);
									appGps._alDownData.set(i, m_downdatatmp);
									break;
				                }
			                }
							
							GetListMyMap();
			            }
					}
                }
            })
            .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
            	}
            })
            .create();
            return dialog3;
        case DIALOG_DLMANAGER_LISTDELETE:
        	dialog4 = new AlertDialog.Builder(MapDown.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setMessage(R.string.alert_dialog_dlmanager_listdelete)
            .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
					if(i_DownManagerListClickIdx > -1){
						if(appGps._alDownData.size() > 0){
							int citycode;
							
							// The stored manager row gives the city code; the entry stays in
							// _alDownData but moves to state 3.
							citycode = adapter._algroups3.get(i_DownManagerListClickIdx);
			                
							Log.d("==mi==", "DIALOG_DLMANAGER_LISTDELETE :::i_DownManagerListClickIdx "+i_DownManagerListClickIdx);
							Log.d("==mi==", "DIALOG_DLMANAGER_LISTDELETE :::citycode "+citycode);
							
			                for( int i = 0; i < appGps._alDownData.size(); i++ )
			                {
			                	m_downdatatmp = appGps._alDownData.get(i);
			                	if(citycode == m_downdatatmp.getM_CityCode()){
									Log.d("==mi==", "DIALOG_DLMANAGER_LISTDELETE ::: ");
									
				                    m_downdatatmp.setM_State(3);
									appGps._alDownData.set(i, m_downdatatmp);
									break;
				                }
			                }
							
							// Passing true makes the first remaining idle entry the progress
							// target when no running entry is left in the list.
							GetListDownloadManage(true);
			            }
					}
                }
            })
            .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
            	}
            })
            .create();
            return dialog4;
        case DIALOG_SAME_ERROR:
            dialog5 = new AlertDialog.Builder(MapDown.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle("이미 다운로드 진행 중입니다.다른 지역을 선택해 주세요")
            .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d("==mi==", "User clicked OK so do=");
                }
            })
            .create();
            return dialog5;
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Maps the continent position to the region array for spin2. istrarray is a field, so a
     * position outside 0 to 4 reuses the last array chosen.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    	int istrarray = 0;

        public void onItemSelected(AdapterView<?> parent,
                View view, int pos, long id) {
        	Log.d("==mi==", "onItemSelected pos1 -> " + pos);
        	
        	ispinpos1 = pos;
        	
        	// Setting spin2's adapter selects its first item, which runs the region listener and
        	// refills spin3 in turn.
        	switch(pos){
        	case 0:
        		istrarray = R.array.spinner_array_asia;
        		break;
        	case 1:
        		istrarray = R.array.spinner_array_southeast_asia;
        		break;
        	case 2:
        		istrarray = R.array.spinner_array_southsea;
        		break;
        	case 3:
        		istrarray = R.array.spinner_array_europe;
        		break;
        	case 4:
        		istrarray = R.array.spinner_array_america;
        		break;
        	}
        	
        	 ArrayAdapter<CharSequence> adapterspin2 = ArrayAdapter.createFromResource(
        			 MapDown.this, istrarray, android.R.layout.simple_spinner_item);
        	 adapterspin2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	 spin2.setAdapter(adapterspin2);
        }

        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }

    /**
     * Picks the city array for spin3 from both the continent (ispinpos1) and the region. For
     * continents 2 and 4 the region position is ignored, and continent 1 reuses the southeast-asia
     * array as its city list.
     */
    public class MyOnItemSelectedListener2 implements AdapterView.OnItemSelectedListener {
    	int istrarray = 0;

        public void onItemSelected(AdapterView<?> parent,
                View view, int pos, long id) {
        	Log.d("==mi==", "onItemSelected pos2 ->" + pos);
        	
        	ispinpos2 = pos;
        	
        	switch(ispinpos1){
        	case 0:
            	switch(pos){
            	case 0:
            		istrarray = R.array.spinner_array_korea;
            		break;
            	case 1:
            		istrarray = R.array.spinner_array_china;
            		break;
            	}
        		break;
        		
        	case 1:
            	switch(pos){
            	case 0:
            		istrarray = R.array.spinner_array_southeast_asia;
            		break;
            	}
        		break;
        	case 2:
        		istrarray = R.array.spinner_array_sydney;
        		break;
        	case 3:
            	switch(pos){
            	case 0:
            		istrarray = R.array.spinner_array_uk;
            		break;
            	case 1:
            		istrarray = R.array.spinner_array_paris;
            		break;
            	case 2:
            		istrarray = R.array.spinner_array_barocelona;
            		break;
            	}
            	break;
        	case 4:
        		istrarray = R.array.spinner_array_la;
        		break;
        	}	            	
        	
        	 ArrayAdapter<CharSequence> adapterspin3 = ArrayAdapter.createFromResource(
        			 MapDown.this, istrarray, android.R.layout.simple_spinner_item);
        	 adapterspin3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	 spin3.setAdapter(adapterspin3);
        }

        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }

    /**
     * Sets the city name from the selected item's text and the city code from the code array at
     * the same index, so each code array must line up one to one with its name array. Continent
     * and region pairs with no case leave m_citycode unchanged.
     */
    public class MyOnItemSelectedListener3 implements AdapterView.OnItemSelectedListener {
    	
    	String[] strarray;
    	int istrarray = 0;
    	/**
    	 * Resources are fetched once, when the listener is created in onCreate.
    	 */
    	Resources myresouces = getResources();
    	
        public void onItemSelected(AdapterView<?> parent,
                View view, int pos, long id) {

        	Log.d("==mi==", "onItemSelected pos3 -> " + pos);
        	m_strCityName = parent.getItemAtPosition(pos).toString();
        	
        	ispinpos3 = pos;
        	
        	Log.d("==mi==", "m_strCityName " + m_strCityName);
        	
        	switch(ispinpos1){
        	case 0:
        		switch(ispinpos2){
        		case 0: // 한국
    	       		 strarray = myresouces.getStringArray(R.array.spinner_code_korea);
    	       		m_citycode = Integer.parseInt(strarray[ispinpos3]);
    	        	 Log.d("==mi==", "m_citycode -> " + m_citycode);
    	        	 break;
        		case 1: // 중국
	       		 	strarray = myresouces.getStringArray(R.array.spinner_code_china);
	       		 	m_citycode = Integer.parseInt(strarray[ispinpos3]);
	        	 	Log.d("==mi==", "m_citycode -> " + m_citycode);
	        	 	break;
        		}
        		break;
        		
        	case 1:
	       		 // For continent 1 the code array is chosen whatever region is selected.
	       		 strarray = myresouces.getStringArray(R.array.spinner_code_singapore);
	       		m_citycode = Integer.parseInt(strarray[ispinpos3]);
	        	 Log.d("==mi==", "m_citycode -> " + m_citycode);
        		break;
        		
        	case 2:
        		switch(ispinpos2){
	    		case 0: // 시드니
	       		 strarray = myresouces.getStringArray(R.array.spinner_code_sydney);
	       		 m_citycode = Integer.parseInt(strarray[ispinpos3]);
	        	 Log.d("==mi==", "m_citycode -> " + m_citycode);
	        	 break;
        		}
	        	 break;
        	case 3:
        		switch(ispinpos2){
	    		case 0: // UK
	       		 strarray = myresouces.getStringArray(R.array.spinner_code_uk);
	       		 m_citycode = Integer.parseInt(strarray[ispinpos3]);
	        	 Log.d("==mi==", "m_citycode -> " + m_citycode);
	        	 break;
        		case 1: // paris
	       		 strarray = myresouces.getStringArray(R.array.spinner_code_paris);
	       		 m_citycode = Integer.parseInt(strarray[ispinpos3]);
	        	 Log.d("==mi==", "m_citycode -> " + m_citycode);
	        	 break;
        		case 2: // 바로셀로나
	       		 strarray = myresouces.getStringArray(R.array.spinner_code_barocelona);
	       		 m_citycode = Integer.parseInt(strarray[ispinpos3]);
	        	 Log.d("==mi==", "m_citycode -> " + m_citycode);
	        	 break;
        		}
        		break;
        		
        	case 4:
        		switch(ispinpos2){
	    		case 0: // LA
	       		 strarray = myresouces.getStringArray(R.array.spinner_code_la);
	       		 m_citycode = Integer.parseInt(strarray[ispinpos3]);
	        	 Log.d("==mi==", "m_citycode -> " + m_citycode);
	        	 break;
        		}
        		break;
        	}
        }

        public void onNothingSelected(AdapterView parent) {
          // Do nothing.
        }
    }
	
	/**
	 * List adapter over three parallel lists: _algroups for the main text, _algroups2 for the
	 * second line and _algroups3 for the city codes that map rows back to entries. getView reads
	 * _algroups2 at the same position as _algroups, so the lists must always grow and clear
	 * together.
	 */
	public static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ArrayList<String> _algroups; // ArrayList<String>
        public ArrayList<String> _algroups2;
        public ArrayList<Integer> _algroups3;


        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            _algroups = new ArrayList<String>();
    		_algroups2 = new ArrayList<String>();
    		_algroups3 = new ArrayList<Integer>();
        }

		public int getCount() {
			return _algroups.size();
		}

		public Object getItem(int position) {
			return _algroups.get(position);
		}
		
		public void notifyDataSetChanged() {
	        super.notifyDataSetChanged();
	    }

		/**
		 * Row ids are positions, so an id is valid only until the lists are rebuilt.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated rows keep their TextViews in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.TextView01);
				holder.text2 = (TextView) convertView.findViewById(R.id.TextView02);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text sizes are set on every bind, so a recycled row always gets the same styling.
			holder.text.setTextSize(21);
			holder.text.setText(_algroups.get(position));
			
			holder.text2.setTextSize(18);
			holder.text2.setText(_algroups2.get(position));
			return convertView;
		}
		static class ViewHolder {
			TextView text;
			TextView text2;
		}
	}
	
}
