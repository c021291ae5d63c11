/*
 * Fetches data over HTTP and saves it to files under the storage root. It handles two kinds of
 * request: a map list for a city code, and a map file download. SendURL opens the connection,
 * rejects responses without a content length, and streams the body to a file. For downloads it
 * sends progress messages to the handler given at construction and checks the application's bRun
 * flag so the download can be stopped. A list is read back into a byte buffer for getM_ByteBuff. A
 * download is written under a temporary name and renamed once all bytes have arrived.
 */
package com.garrotix;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.util.CommonUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class Network {
	
	Context m_context;
	/**
	 * Holds the decoded list after a successful type-1 call; type-2 calls leave it unchanged.
	 */
	byte[] m_ByteBuff;
	Handler m_handler;
	/**
	 * Final ".mcf" path of the file being downloaded; set on each type-2 call.
	 */
	String outputRenameStr;
	
	//application manager
	SmapsAppManager appGps;
	
	public byte[] getM_ByteBuff() {
		return m_ByteBuff;
	}
	
	//Construtors
	public Network(Context context, Handler handler) {
		m_context = context;
		m_handler = handler;
    	// The application object must be a SmapsAppManager, or this cast throws
    	// ClassCastException.
    	appGps = (SmapsAppManager) m_context.getApplicationContext();
	}
	
	/**
	 * 네트워크 함수
	 * @param iType 리스트(1), 다운(2)
	 * @param strInputData 리스트(도시코드), 다운(URL+파일명)
	 * @return  true/false
	 * 
	 */
	public boolean SendURL(int iType, String strInputData, int iIdx, int iTotIdx){
		int iContentLength;
				
		try {
			String strInputString = "";
			String strOutputString = strInputData;
		   
			// Any other type leaves the address empty, so constructing the URL throws, and the
			// catch below returns false.
			switch(iType){
			case 1://list
				strInputString 		= "http://www.download-host.example/mcf/mcf_list.jsp?citycode=";
				strInputString += strInputData;
				break;
			case 2://down
				strInputString = strInputData;//request
				break;
			}
		    Log.v("Net","iType "+iType);
		    Log.v("Net","inputString "+strInputString);
			URL inputURL 		= new URL(strInputString);
			URLConnection Connection = inputURL.openConnection();
		    HttpURLConnection http 	= (HttpURLConnection) Connection;
			
		    http.setRequestProperty("Content-type","application/x-www-form-urlencoded");
		    
		    // Asking for the length makes the connection send its request. A missing length (-1)
		    // ends the call, because the completeness check further down needs it.
		    iContentLength = http.getContentLength();		    
		    Log.i("Net", "length = "+ http.getContentLength());
		    if(iContentLength == -1){//컨텐츠 길이를 얻지 못할때 리턴
		    	Log.e("Net", "Error in network call : iContentLength = "+Integer.toString(iContentLength));
		    	http.disconnect();
		    	return false;
		    }
		    
		    Log.i("Net", "respCode = "+ http.getResponseCode());
            Log.i("Net", "contentType = "+ http.getContentType());
            Log.i("Net", "content = "+ http.getContent());
            
		    InputStream isText = http.getInputStream();
		    byte[] bText = new byte[8192];			//8k buffer
		    switch(iType){
		    case 1://list
		    	strOutputString = CommonUtil.STORAGE_ROOT_DIR+"/smaps/SaveQueryMapList.txt";
		    	break;
		    case 2://down
		    	int index1 = strOutputString.indexOf("_");
		    	int index2 = strOutputString.indexOf(".mcf");
		    	// The name runs from two characters before the first "_" up to ".mcf". For
		    	// example, ".../ab_12.mcf" gives "ab_12", which is saved as "ab_12.mcftmp" and
		    	// later renamed to "ab_12.mcf".
		    	String strFileName = strOutputString.substring(index1-2, index2);
		    	String	strRenameTmp = strFileName;
		    	strFileName = strFileName + ".mcftmp";
		    	strRenameTmp = strRenameTmp + ".mcf";
		    	Log.v("==MI==","filename "+strFileName);
		    	
		    	String strPathName = CommonUtil.STORAGE_ROOT_DIR + "/smaps/map/osm/";
		    	strOutputString = strFileName;
		    	strOutputString = strPathName+strOutputString;
		    	outputRenameStr = strPathName+strRenameTmp;
		    	
		    	Log.i("==smaps==++++++","strFileName = "+strOutputString);
		    	Log.i("==smaps==++++++","outputRenameStr = "+outputRenameStr);
		    	break;
		    default:
		    	return false;
		    }

		    Log.i("Net", "outputString = "+strOutputString);
			FileOutputStream fos = new FileOutputStream(strOutputString);
			
			int iSize = isText.available();
			int ReadSize = 0;
			int sumReadSize = 0;
			// Reads 8 KB chunks until the stream reports end (-1).
			while(ReadSize != -1)
			{
				// Clearing bRun stops a download early. The byte count then normally falls short,
				// so the call returns false and the temporary file is not renamed.
				if(iType==2 && appGps.bRun==false)//지도 다운로드 컨트롤..
				{
					break;
				}
				iSize = isText.available();
				ReadSize = isText.read(bText);
				
				try {
					
					if(ReadSize>0)
					{
						// Both types are saved as received. A list is decoded whole once it is read
						// back.
						fos.write(bText, 0, ReadSize);
						
						// Counts bytes received.
						sumReadSize += ReadSize;
			
						if(iType==2)//down
						{
							Message msg = Message.obtain();
							float fa = sumReadSize;
							float fb = iContentLength;
							msg.arg1 = iIdx+1;//int
							// Percent of the announced length. For example, 4096 of 16384 bytes
							// gives 25; arg1 is the one-based file index.
							msg.arg2 = (int)((fa/fb)*100);
							m_handler.sendMessage(msg);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return false;
				}
			}
			
			
			isText.close();
		    http.disconnect();
		    fos.close();
		    
		    // A short or long body counts as failure, so a partial download is never renamed and a
		    // partial list is never decoded.
		    if(iContentLength != sumReadSize){
		    	Log.v("Net","Error in network call : iContentLength = "+Integer.toString(iContentLength)+", sumReadSize = "+Integer.toString(sumReadSize));
		    	return false;
		    }
		    
		    if(iType==2)
			{
		    	File File_old_name = new File(strOutputString); 
		    	//해당 파일 이름 
		    	File File_new_name = new File(outputRenameStr); 
		    	//맨 뒤에가 바뀔 이름 

		    	//실제 rename을 실행하고 리턴 값을 받는다. 
		    	boolean re = File_old_name.renameTo(File_new_name); 

		    	Log.v("Net","rename re = "+re);
			}
		    
		    FileInputStream isInputText;
		    if(iType==1)
			{
		    	// The saved list is read whole, then URL-decoded at once and rewritten as EUC-KR, so
		    	// an escape or character split between reads stays whole.
		    	isInputText = new FileInputStream(strOutputString);
		    	m_ByteBuff = new byte[sumReadSize];
			    new DataInputStream(isInputText).readFully(m_ByteBuff);
			    isInputText.close();
			    m_ByteBuff = URLDecoder.decode(new String(m_ByteBuff, "UTF-8"), "UTF-8").getBytes("EUC-KR");
			}
		}
		catch (Exception e) {
			Log.e("Net", "Error in network call", e);
			return false;
		}
		Log.e("Net return ", "true");
		return true;

	}
}
