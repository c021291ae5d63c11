package com.garrotix;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Holds one pin's data: its header values (title length, date, time, three coordinate pairs and a
 * unique ID), its title and contents as EUC-KR text, and an array of image slots. SetOtherData and
 * SetDetailData store the lengths and counts that SetTitle, SetContents and the image accessors
 * then check. Call them first.
 */
public class PinData {
	private int iTitleLen;
	private int iDate;
	private int iTime;
	private int ptXY[]=new int[2];
	private int ptViewXY[]=new int[2];
	private int ptImgViewXY[]=new int[2];
	private int iUiniqueID;
	
	private String strTitle;
	private int iContentLen;
	private String strContent;
	private int iImgCnt;
	private CImg[] CImageData;
	
	/**
	 * Expects at least ten values in a fixed order: title length, date, time, pin x/y, view x/y,
	 * image-view x/y, and unique ID.
	 */
	void SetOtherData(int[] OtherData)
	{
		
		this.iTitleLen = OtherData[0];
		this.iDate = OtherData[1];
		this.iTime = OtherData[2];
		this.ptXY[0] = OtherData[3];
		this.ptXY[1] = OtherData[4];
		this.ptViewXY[0] = OtherData[5];
		this.ptViewXY[1] = OtherData[6];
		this.ptImgViewXY[0] = OtherData[7];
		this.ptImgViewXY[1] = OtherData[8];
		this.iUiniqueID = OtherData[9];
	}
	
	/**
	 * Index 0 is the contents length and index 1 the image count. A new, empty slot array replaces
	 * any images stored before.
	 */
	void SetDetailData(int[] pinDetailData)
	{
		
		this.iContentLen = pinDetailData[0];
		this.iImgCnt = pinDetailData[1];
		this.CImageData = new CImg[this.iImgCnt];
		
		Log.v("==MI=iContentLen","iContentLen"+this.iContentLen);
		Log.v("==MI=iImageCnt","iImageCnt"+this.iImgCnt);
	}
	void SetImageData(int idx, int iImageSize, byte[] imagedata)
	{
		// A size of zero or less stores nothing, so that slot stays null and reads back as null
		// data and size 0. The index must be below the image count.
		if(iImageSize<=0)
			return;
		if(this.CImageData[idx]==null)
			this.CImageData[idx] = new CImg();
		this.CImageData[idx].imageidx = idx;
		this.CImageData[idx].imgsize = iImageSize;
		this.CImageData[idx].imgdata = imagedata;
	}
	
	byte[] GetImageData(int idx)
	{
		// Returns null for an index at or past the image count, or for a slot left empty.
		if(this.GetImageCnt()<=idx || this.CImageData[idx]==null)
			return null;
		return this.CImageData[idx].imgdata;
		
	}
	int GetImageSize(int idx)
	{
		if(this.GetImageCnt()<=idx || this.CImageData[idx]==null)
			return 0;
		return this.CImageData[idx].imgsize;
	}
	
	void SetContents(byte[] contents)
	{
		// Reads the length set by SetDetailData, so call that first. With zero or less the
		// contents are cleared.
		if(this.iContentLen <= 0)
		{
			this.strContent = null;
			return ;
		}
			
		try {
			this.strContent = new String(contents,"EUC-KR");
			Log.v("==mi==contents","contents:"+this.strContent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	void SetTitle(byte[] title)
	{
		// Unlike SetContents, a zero length keeps the previous title instead of clearing it.
		if(this.iTitleLen <= 0)
		{
			return ;
		}
			
		try {
			this.strTitle = new String(title,"EUC-KR");
			Log.v("==mi==PinData recvmsg","recvmsg:"+this.strTitle);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	

	
	public int GetImageCnt()
	{
		return this.iImgCnt;
	}
	public String GetTitle()
	{
		return strTitle;
	}
	
	public String GetContents()
	{
		return strContent;
	}

	

	
	
	////////////////////////////////////////////////////////////////////////////////////////
	public int[] GetPinViewXY()
	{
		// Returns the field's array itself, not a copy, so writes by the caller change this pin;
		// the same holds for the next two getters.
		return this.ptViewXY;
	}
	
	public int[] GetPinXY()
	{
		return this.ptXY;
	}
	
	public int[] GetPinImgXY()
	{
		return this.ptImgViewXY;
	}
	////////////////////////////////////////////////////////////////////////////////////////
	
	public int GetUniqueID()
	{
		return this.iUiniqueID;
	}
	
	public int GetDate()
	{
		return this.iDate;
	}
	public int GetTime()
	{
		return this.iTime;
	}
}
