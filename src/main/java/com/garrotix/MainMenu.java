/*
 * Main menu screen of a map app. Its three image buttons open the map view, the map download
 * screen and the instruction screen, but only once an SD card is present. On create it reads the
 * saved download list from a pipe-separated file into the application object's shared list
 * (appGps._alDownData), then offers to resume if any entry is unfinished. On destroy it stops GPS
 * and writes the unfinished entries back to the same file, then asks for the process to be ended.
 * Get_DownDataFile and DownDataFileSave must agree on that file's field order.
 */
package com.garrotix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.util.CommonUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MainMenu extends Activity{	
	/**
	 * Application object, cast in onCreate. It owns the download list and m_data array that both
	 * the file reader and writer walk, and the GPS manager stopped on exit.
	 */
	SmapsAppManager appGps;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    protected static final int DIALOG_PROGRAM_EXIT = 0;
    protected static final int DIALOG_DOWNLOAD_CONTINUE = 1;	
    /**
     * Values for the "imageviewType" extra; only OSM_VIEW is sent from this class.
     */
    public static final int OSM_VIEW = 1;
	public static final int GOOGLE_VIEW = 2;
	/**
	 * Values for the "DownLoadContinue" extra; only DownLoadContinue is sent from this class.
	 */
	public static final int DownLoadContinieNo = 0;
	public static final int DownLoadContinue = 1;
	
	ImageButton btOpenStreet;	
    ImageButton btMapDownload;
    ImageButton btInstruction;    
    
    /**
     * One listener is shared by all three buttons and chooses the target screen by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {	

			// The SD card check comes first, so no screen opens without a card; the dialog's
			// button only dismisses it.
			if (!CommonUtil.IsExistSDCard(MainMenu.this)){
				AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
				builder.setTitle("경고");
				builder.setMessage("SMAPS는 SD카드를 사용합니다.\n" + "SD카드를 넣어주세요.");
				builder.setNeutralButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {							
					}
				});
				builder.show();   
				
			}
			else {
				Intent intent = new Intent();

				switch(v.getId()) {
				case R.id.OpenStreetBtn:
					intent.setClass(MainMenu.this, Smaps.class);
					intent.putExtra("imageviewType",OSM_VIEW);		
					startActivity(intent);
					break;

				case R.id.MapDownload:
					Log.d("MyTag","MapDownload");				

					// The resume flag is added only when DownLoadChk finds an unfinished entry;
					// otherwise MapDown gets an intent without the extra.
					if(DownLoadChk() == true){
						intent.putExtra("DownLoadContinue", DownLoadContinue);
					}
					
					intent.setClass(MainMenu.this, MapDown.class);
					startActivity(intent);
					break;
					
				case R.id.Instruction:
					Log.d("MyTag","Instruction");
					intent.setClass(MainMenu.this, Instruction.class);
					startActivity(intent);
					break;
				
				}
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainmenu);    
        
        btOpenStreet = (ImageButton)findViewById(R.id.OpenStreetBtn);
		btOpenStreet.setOnClickListener(onClickListener);
		
		btMapDownload = (ImageButton)findViewById(R.id.MapDownload);
		btMapDownload.setOnClickListener(onClickListener);
		
		btInstruction= (ImageButton)findViewById(R.id.Instruction);
		btInstruction.setOnClickListener(onClickListener);    
		

		// Must be assigned before Get_DownDataFile and DownLoadChk, which both dereference appGps.
		appGps = (SmapsAppManager)getApplicationContext();
		
		// Loading runs before the check so DownLoadChk sees the entries restored from the file.
		Get_DownDataFile();
		 
		if(DownLoadChk()){
			Log.v("MyTag","DownLoadChk true-----------------------");
			showDialog(DIALOG_DOWNLOAD_CONTINUE);
		}
    }
    
    /**
     * Returns true at the first entry that is resumable: state 0 (listed but not started), or
     * state 1 with at least one map detail not marked finished. Other states, such as 3, are
     * passed over, and an empty list gives false. Example: entries [state 3; state 1 with details
     * TRUE, FALSE] give true when j reaches 1 in the second entry.
     */
    boolean DownLoadChk(){
    	boolean breturn = false;
    	CDownData m_downdatatmp;
    	int istatus;
    	
    	for(int i = 0; i< appGps._alDownData.size(); i++){
			m_downdatatmp = appGps._alDownData.get(i);
			istatus = m_downdatatmp.getM_State();
			
			// arraylist에 저장만 하고 다운로드는 받지 않았다면(istatus = 0) 이어받을 항목이 있음
			if(istatus == 0){
				breturn = true;
			}
			// 다운로드를 받고 있는 중이 라면(istatus = 1)
			else if(istatus == 1){
				// 아직 다운로드가 끝나지 않은 지도가 하나라도 있으면 이어받을 항목이 있음
				for(int j = 0; j < m_downdatatmp.getM_MapCnt(); j++){
					// Reads _cDetailData indices 0 to MapCnt-1, so the array must hold at least
					// MapCnt details.
					if(m_downdatatmp._cDetailData[j].isM_bDownFinishChk() == false){
						breturn = true;
						break;
					}
				}
			}
			
			// The inner break only leaves the detail loop; this one stops scanning further
			// entries.
			if(breturn == true)	break;
		}
    	
    	return breturn;
    }
    
    // 어플리케이션을 종료했을 때 정보를 저장하기 위한 함수
    void DownDataFileSave(){
    	// Writes the header "count|", then for each entry whose state is not 3 nine fields, each
    	// followed by "|": state, city code, map count, x, y, city name size, total size as int,
    	// city name, total size as text. After those come map-count groups of file name, web path,
    	// map size and TRUE/FALSE. Example: one state-1 entry with two maps yields
    	// "1|1|code|2|x|y|n|t|name|size|" followed by two four-field groups.
    	Log.v("MyTag","DownDataFileSave-----------------------");
    	CDownData m_downdatatmp;
    	
    	FileOutputStream fileout;
    	
    	int iTotcnt = 0;
    	
    	String strGubun = new String("|");
		String StrFileName;
		String StrWebPath;
		String Strmapsize;
		String StrDownFinishChk;
		String strListTotCnt;
		
		String stristate;
		String stricitycode;
		String strmapcnt;
		String strx; 
		String stry; 
		String strcitynamesize;
		String stritotsize;
		String strCityname; 
		String strTotSize;
    	
	    try {
			// FileOutputStream without append truncates any previous file, so each save replaces
			// the whole list.
			fileout = new FileOutputStream(CommonUtil.STORAGE_ROOT_DIR + "/smaps/download.dat");
			
			try {
				int i,n,j;
				
				// 다운로드가 완료된 항목은 빼고 나머지 정보를 파일에 write시키기 위해 완료 되지 않은 항목 갯수를 count한다.
				for(n = 0; n < appGps._alDownData.size(); n++){
					m_downdatatmp = appGps._alDownData.get(n);
					
					// 3(완료된 상태)이면 count하지 않음
					if(m_downdatatmp.getM_State() != 3){
						
						iTotcnt = iTotcnt + 1;
					}
				}
				
				strListTotCnt = Integer.toString(iTotcnt);
				// 다운로드리스트의 항목 갯수를 write
				fileout.write(strListTotCnt.getBytes(), 0, strListTotCnt.getBytes("EUC_KR").length);
				fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length);                              
				
				for(i = 0; i < appGps._alDownData.size(); i++){
					// 3(완료된 상태)이면 write하지 않음
					m_downdatatmp = appGps._alDownData.get(i);	
					stristate = Integer.toString(m_downdatatmp.getM_State());
					
					// Same state-3 filter as the counting loop, keeping header and body
					// consistent.
					if(m_downdatatmp.getM_State() != 3){
						stricitycode = Integer.toString(m_downdatatmp.getM_CityCode());
						int imapcnt = m_downdatatmp.getM_MapCnt();
						
						strmapcnt = Integer.toString(imapcnt);
						strx = Integer.toString(m_downdatatmp.getM_X());
						stry = Integer.toString(m_downdatatmp.getM_Y());
						strcitynamesize = Integer.toString(m_downdatatmp.getM_CityNameSize());
						stritotsize = Integer.toString(m_downdatatmp.getM_iTotSize());
						strCityname = m_downdatatmp.getM_CityName();
						strTotSize = m_downdatatmp.getM_strTotSize();
						
						fileout.write(stristate.getBytes(), 0, stristate.getBytes("EUC_KR").length);
						fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length); 
						
						fileout.write(stricitycode.getBytes(), 0, stricitycode.getBytes("EUC_KR").length);
						fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length); 
						
						fileout.write(strmapcnt.getBytes(), 0, strmapcnt.getBytes("EUC_KR").length);
						fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length);                                                
						
						fileout.write(strx.getBytes(), 0, strx.getBytes("EUC_KR").length);
						fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length);
						
						fileout.write(stry.getBytes(), 0, stry.getBytes("EUC_KR").length);
						fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length);

						fileout.write(strcitynamesize.getBytes(), 0, strcitynamesize.getBytes("EUC_KR").length);
						fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length); 
						
						fileout.write(stritotsize.getBytes(), 0, stritotsize.getBytes("EUC_KR").length);
						fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length); 

						// The city name, file names and web paths are encoded explicitly as EUC-KR
						// here. The reader decodes the whole file as euc-kr, so both sides must
						// change together.
						fileout.write(strCityname.getBytes("EUC_KR"), 0, strCityname.getBytes("EUC_KR").length);
						fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length);

						fileout.write(strTotSize.getBytes(), 0, strTotSize.getBytes("EUC_KR").length);
						fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length);                                                                                                                                                                              
						
						// Writes exactly imapcnt detail groups; the reader uses the stored map
						// count to know how many to expect.
						for(j = 0; j < imapcnt; j++){
							
							StrFileName = m_downdatatmp._cDetailData[j].getM_StrFileName();
							StrWebPath = m_downdatatmp._cDetailData[j].getM_StrWebPath();
							Strmapsize = Integer.toString(m_downdatatmp._cDetailData[j].getM_mapsize());
							
							if(m_downdatatmp._cDetailData[j].isM_bDownFinishChk() == true){
								StrDownFinishChk = "TRUE";
							}
							else
								StrDownFinishChk = "FALSE";
							
							fileout.write(StrFileName.getBytes("EUC_KR"), 0, StrFileName.getBytes("EUC_KR").length);
							fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length);                                
							
							fileout.write(StrWebPath.getBytes("EUC_KR"), 0, StrWebPath.getBytes("EUC_KR").length);
							fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length);
							
							fileout.write(Strmapsize.getBytes(), 0, Strmapsize.getBytes("EUC_KR").length);
							fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length);
							
							fileout.write(StrDownFinishChk.getBytes(), 0, StrDownFinishChk.getBytes("EUC_KR").length);	
							fileout.write(strGubun.getBytes(), 0, strGubun.getBytes().length);								
						}	
					}					
				}				
				
				// IOException and FileNotFoundException are caught with empty handlers, so a
				// failed save leaves only the END log line.
				fileout.flush();
				     
				fileout.close();
			   } catch (IOException e) {}

	       } catch (FileNotFoundException e) {}
	    
	    Log.v("MyTag","DownDataFileSave END-----------------------");
    }
    
    // 어플리케이션을 새롭게 시작할 때 저장된 모든 파일의 정보를 arraylist에 add시켜주는 함수
    void Get_DownDataFile(){
    	// Reads the whole file, decodes it as euc-kr and peels fields off the front by finding the
    	// next "|" and taking the substring before it. Each record is built in appGps.m_data[idx],
    	// a fresh CDownData each pass, then appended to _alDownData. idx stays 0, so every record
    	// passes through m_data[0] before being added.
    	Log.v("MyTag","Get_DownDataFile-----------------------");
    	
    	 FileInputStream filein;
    	 
    	 try {
    		 
    		 //// SD 카드에 있는 파일에서 읽어오게끔 설정했음. 
    		 //// <STORAGE_ROOT_DIR>/smaps/download.dat 파일에서 읽어옴.
 			 filein = new FileInputStream(CommonUtil.STORAGE_ROOT_DIR + "/smaps/download.dat");
 	
 			try {
 				int i,j;
 				int ibufsize;
 	    	 	int iTotSize;
 				
 				int iListTotCnt;	// 어레이 리스트 항목 갯수
 				
 				String StrBuff;
 				String strtmp;
 				
 				byte bBuff[];
 				int ibutsize;
 				
 				int idx;
 				idx = 0;
 				
 	    		// available() is taken as the file size; an empty file returns at once and leaves
 	    		// the list unchanged.
 	    		iTotSize = filein.available();
 				Log.v("MyTag","FileInputStream filein iTotSize "+iTotSize);
   			
 				// 파일이 비어 있을 때 
 	    		if(iTotSize == 0){
 	    			filein.close();
 	    			return;
 	    		}
 	    		
 	    		// A single read fills the buffer; ibufsize is only logged.
 	    		bBuff = new byte[iTotSize];
 	    		ibufsize = filein.read(bBuff);
 				// 스트림을 닫고        
 				filein.close();
 				Log.v("MyTag","FileInputStream filein ibufsize "+ibufsize);
 				// euc-kr decoding matches the EUC-KR bytes the saver writes for names and paths.
 				StrBuff = new String(bBuff, "euc-kr");
 			
 				// 항목갯수 읽기
 				ibutsize = StrBuff.indexOf("|");
 				strtmp = StrBuff.substring(0, ibutsize);		
 				iListTotCnt = Integer.parseInt(strtmp);  
 				
 				StrBuff = StrBuff.substring(ibutsize + 1);
 				Log.v("==MI==","iListTotCnt " +iListTotCnt);

 				for(i = 0;i < iListTotCnt;i++){
 					Log.v("==MI==","appGps._alDownData.size() " + appGps._alDownData.size());
 					appGps.m_data[idx] = new CDownData();
	 				
	 				//	Status
	 				ibutsize = StrBuff.indexOf("|");
	 				try {
	 					strtmp = StrBuff.substring(0, ibutsize);
	 				}
	 				catch(IndexOutOfBoundsException e){
	 					return;
	 				}
	 				appGps.m_data[idx].setM_State(Integer.parseInt(strtmp));
	 				try {
	 					StrBuff = StrBuff.substring(ibutsize + 1);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				
	 				Log.v("==MI==","Status " + strtmp);
	 				
	 				//	CityCode
	 				ibutsize = StrBuff.indexOf("|");
	 				try {
		 				strtmp = StrBuff.substring(0, ibutsize);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				appGps.m_data[idx].setM_CityCode(Integer.parseInt(strtmp));
	 				try {
	 					StrBuff = StrBuff.substring(ibutsize + 1);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				
	 				Log.v("==MI==","CityCode " + strtmp);
	 				
	 				//	MapCnt
	 				ibutsize = StrBuff.indexOf("|");
	 				try {
		 				strtmp = StrBuff.substring(0, ibutsize);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				// Kept in a local because it also bounds the detail loop below.
	 				int imapcnt = Integer.parseInt(strtmp);
	 				appGps.m_data[idx].setM_MapCnt(imapcnt);
	 				try {
	 					StrBuff = StrBuff.substring(ibutsize + 1);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				Log.v("==MI==","MapCnt " + imapcnt);
	 				
	 				//	X
	 				ibutsize = StrBuff.indexOf("|");
	 				try {
		 				strtmp = StrBuff.substring(0, ibutsize);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				appGps.m_data[idx].setM_X(Integer.parseInt(strtmp));
	 				try {
	 					StrBuff = StrBuff.substring(ibutsize + 1);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				Log.v("==MI==","X " + strtmp);
	 				
	 				//	Y
	 				ibutsize = StrBuff.indexOf("|");
	 				try {
		 				strtmp = StrBuff.substring(0, ibutsize);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				appGps.m_data[idx].setM_Y(Integer.parseInt(strtmp));
	 				try {
	 					StrBuff = StrBuff.substring(ibutsize + 1);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				Log.v("==MI==","Y " + strtmp);
	 				
	 				//CityNameSize
	 				ibutsize = StrBuff.indexOf("|");
	 				try {
		 				strtmp = StrBuff.substring(0, ibutsize);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				appGps.m_data[idx].setM_CityNameSize(Integer.parseInt(strtmp));
	 				try {
	 					StrBuff = StrBuff.substring(ibutsize + 1);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				Log.v("==MI==","CityNameSize " + strtmp);
	 				
	 				//	iTotSize
	 				ibutsize = StrBuff.indexOf("|");
	 				try {
		 				strtmp = StrBuff.substring(0, ibutsize);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				appGps.m_data[idx].setM_iTotSize(Integer.parseInt(strtmp));
	 				try {
	 					StrBuff = StrBuff.substring(ibutsize + 1);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				Log.v("==MI==","iTotSize " + strtmp);
	 				
	 				//	CityName
	 				ibutsize = StrBuff.indexOf("|");
	 				try {
		 				strtmp = StrBuff.substring(0, ibutsize);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				// The city name is taken as text up to the next "|", so a name containing "|"
	 				// would shift every later field.
	 				appGps.m_data[idx].setM_CityName(strtmp);
	 				try {
	 					StrBuff = StrBuff.substring(ibutsize + 1);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				Log.v("==MI==","strCityname " + strtmp);
	 				
	 				//	strTotSize
 					ibutsize = StrBuff.indexOf("|");
	 				try {
		 				strtmp = StrBuff.substring(0, ibutsize);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				appGps.m_data[idx].setM_strTotSize(strtmp);
	 				try {
	 					StrBuff = StrBuff.substring(ibutsize + 1);
	 				}
	 				catch(IndexOutOfBoundsException e){
		 				return;
	 				}
	 				Log.v("==MI==","strTotSize " + strtmp);
	 				
	 				// Each detail is stored both in _cDetailData[j] and appended to _alDetailData.
	 				for(j=0;j<imapcnt;j++){
						appGps.m_data[idx]._cDetailData[j] = new CDownMapDetail();						
						
						//	strFileName
	 					ibutsize = StrBuff.indexOf("|");
						try {
							strtmp = StrBuff.substring(0, ibutsize);
						}
						catch(IndexOutOfBoundsException e){
			 				return;
						}
						appGps.m_data[idx]._cDetailData[j].setM_StrFileName(strtmp);
						try {
	 						StrBuff = StrBuff.substring(ibutsize + 1);
	 					}
	 					catch(IndexOutOfBoundsException e){
			 				return;
	 					}
	 					Log.v("==MI==","StrFileName " + strtmp);
						
	 					// strWebPath
						ibutsize = StrBuff.indexOf("|");
						try {
							strtmp = StrBuff.substring(0, ibutsize);
						}
						catch(IndexOutOfBoundsException e){
			 				return;
						}
						appGps.m_data[idx]._cDetailData[j].setM_StrWebPath(strtmp);
						try {
	 						StrBuff = StrBuff.substring(ibutsize + 1);
	 					}
	 					catch(IndexOutOfBoundsException e){
			 				return;
	 					}
	 					Log.v("==MI==","StrWebPath " + strtmp);
						
						// strMapSize
						ibutsize = StrBuff.indexOf("|");
						try {
							strtmp = StrBuff.substring(0, ibutsize);
						}
						catch(IndexOutOfBoundsException e){
			 				return;
						}
						appGps.m_data[idx]._cDetailData[j].setM_mapsize(Integer.parseInt(strtmp));
						try {	
	 						StrBuff = StrBuff.substring(ibutsize + 1);
	 					}
	 					catch(IndexOutOfBoundsException e){
			 				return;
	 					}
	 					Log.v("==MI==","Strmapsize " + strtmp);
						
	 					//	DownFinishChk
	 					ibutsize = StrBuff.indexOf("|");
	 					try{
	 						strtmp = StrBuff.substring(0, ibutsize);
	 					}
	 					catch(IndexOutOfBoundsException e){
			 				return;
	 					}
	 					
	 					// Only the exact text "TRUE" marks a map finished; any other value reads
	 					// as false.
	 					if(strtmp.compareTo("TRUE")==0){
	 						appGps.m_data[idx]._cDetailData[j].setM_bDownFinishChk(true);
							Log.v("==MI==","setM_bDownFinishChk true");
						}
						else{
							appGps.m_data[idx]._cDetailData[j].setM_bDownFinishChk(false);
							Log.v("==MI==","setM_bDownFinishChk false");
						}
	 					try{
	 						StrBuff = StrBuff.substring(ibutsize + 1);
	 					}
	 					catch(IndexOutOfBoundsException e){
			 				return;
	 					}
	 				
	 					appGps.m_data[idx]._alDetailData.add(appGps.m_data[idx]._cDetailData[j]);
 	    			}     
	 				
	 				// 파일로 부터 정보를 읽어서 m_data[idx]에 setting 했으면 array에 add
	 				appGps._alDownData.add(appGps.m_data[idx]);
	 			}
 			} catch (IOException e) {}
 		} catch (FileNotFoundException e) {}   
    	Log.v("MyTag","Get_DownDataFile END-----------------------");
    }        

    @Override
    protected void onDestroy() {    	
    	// GPS is stopped and bRun cleared before saving, then the save runs before the kill
    	// request, which may end the process.
    	appGps.GPS_StopGpsManager();
    	appGps.bRun = false;
    	Log.v("MyTag","appGps.bRun = false");
    	
    	DownDataFileSave();
    	Log.v("MyTag","11111111111");
    	
    	requestKillProcess(this);
    	Log.v("MyTag","22222222222");
    	
    	super.onDestroy();
    }

    @Override
    public void onBackPressed() {    	
		// Back opens the exit confirmation instead of finishing; choosing yes calls finish, which
		// leads to onDestroy and the save.
		showDialog(DIALOG_PROGRAM_EXIT);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
       return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Android calls this the first time showDialog gets an id and reuses the created dialog
     * afterwards.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_PROGRAM_EXIT:
        	dialog = new AlertDialog.Builder(MainMenu.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(R.string.alert_dialog_exit_title)
            .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {                	
                	// finish triggers onDestroy, which saves the list and requests the process
                	// kill.
                	finish();
                	}
            })
            .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
            break;

        case DIALOG_DOWNLOAD_CONTINUE: 
            dialog = new AlertDialog.Builder(MainMenu.this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setMessage(R.string.alert_dialog_download_continue)
            .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Opens MapDown with the resume extra, as the Map Download button does when
                	// DownLoadChk is true.
                	Intent intent = new Intent();
                	intent.setClass(MainMenu.this, MapDown.class);
                	intent.putExtra("DownLoadContinue", DownLoadContinue);
					startActivity(intent);
                	}
            })
            .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
            break;

        default:
            // Unknown ids yield null, so showDialog shows nothing.
            dialog = null;
        }
        return dialog;	        
    }
    
    @Override
	public void onNewIntent(Intent newIntent){
		super.onNewIntent(newIntent);
		
		// An intent carrying KILL_APP=true stops GPS and finishes this activity; the local appGps
		// is the same application object as the field.
		boolean kill_app = newIntent.getBooleanExtra("KILL_APP", false);
		if(kill_app){
			SmapsAppManager appGps = (SmapsAppManager)getApplicationContext();
			appGps.GPS_StopGpsManager();
	
			this.finish();
		}
	}
    
 /**
  * Below API 8 the package restart is requested at once. Otherwise a background thread polls the
  * running processes until this app's process reaches background importance, then calls
  * restartPackage and killBackgroundProcesses.
  */
 public void requestKillProcess(Context context)
 {
	 // Build.VERSION.SDK is a string, so it is parsed before comparing with FROYO.
	 int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	 Log.v("MyTag","sdkVersion: "+sdkVersion);
		
	 if(sdkVersion < Build.VERSION_CODES.FROYO){
		 
		final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());		
	 }
	 else{
         // 앱 프로세스가 백그라운드로 내려갈 때까지 기다렸다가 종료한다
         new Thread(new Runnable()
         {
             public void run()
             {
                 final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                 
                 String name = getApplicationInfo().processName;                

                 // The outer loop has no exit of its own; the thread keeps polling until the
                 // process ends.
                 while (true)
                 {
                     List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

                     for (ActivityManager.RunningAppProcessInfo i : list)
                     {  
                         // Once this app's process is found the inner loop breaks; if it is still
                         // foreground, the thread yields and polls the list again.
                         if (i.processName.equals(name))
                         {
                             if (i.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) //400
                             {
                                 am.restartPackage(getPackageName());  
                                 am.killBackgroundProcesses(i.processName);
                             }
                             else
                             {
                                 Thread.yield();
                             }
                             break;
                         }
                     
                     }   
                 }
             }
         }, "Process Killer").start();
         
     }
 }
 
    
}
