/*
 * Loads pins from the native Natives class into PinData objects. MemoInit fetches the pin count
 * for a type. InitPinData then builds each pin's header and title, and GetPinAllData also adds
 * each pin's detail lengths and contents. Pin_GetOneDataByUniqueid fills one shared object,
 * m_CureentPinData, with contents and images. Each call overwrites it and returns the same
 * instance.
 */
package com.garrotix;

import android.util.Log;

import com.jni.Natives;

public class PinDataManager {
	
	public final int NATIVE_PININFO_COUNT = 8; // 지우지 말것...
	public final int NATIVE_PININFO_DETAIL_COUNT = 2;
	
	int[] iPinDataInfo;
	/**
	 * -1 until MemoInit runs; afterwards it holds the native count, which bounds every loop over
	 * m_PinData.
	 */
	private int m_iPinCnt;
	public PinData [] m_PinData;
	public PinData m_CureentPinData;
	public PinDataManager()
	{
		m_CureentPinData = new PinData();
		m_iPinCnt = -1;
		iPinDataInfo = new int[NATIVE_PININFO_COUNT];
	}
	public int InitPinData(Natives natives,int iGetType)
	{
		
		m_natives = natives;
		Log.d("==MI=InitPinData","MemoInit before");
		MemoInit(iGetType);
		Log.v("==MI=InitPinData","m_iPinCnt "+m_iPinCnt);
		// On a zero or negative count the array is not reallocated, so m_PinData keeps its earlier
		// contents, or stays null on the first call.
		if(m_iPinCnt <= 0)
			return m_iPinCnt;
		m_PinData = new PinData[m_iPinCnt];
		Log.d("==MI=GetPinCnt","memory Set");
		
		GetPinDatas();
		
		return m_iPinCnt;
	}
	public int GetPinAllData(Natives natives,int iGetType)
	{
		
		m_natives = natives;
		Log.d("==MI=GetPinAllData","MemoInit before");
		MemoInit(iGetType);
		Log.v("==MI=GetPinAllData","m_iPinCnt "+m_iPinCnt);
		if(m_iPinCnt <= 0)
			return m_iPinCnt;
		m_PinData = new PinData[m_iPinCnt];
		Log.d("==MI=GetPinCnt","memory Set");
		
		GetPinAllDatas();
		
		return m_iPinCnt;
	}
	
	private void GetPinAllDatas()
	{
		for(int i=0;i<m_iPinCnt;i++)
		{
			m_PinData[i] = new PinData();
			iPinDataInfo = Natives.GetMemoOther(i);
			m_PinData[i].SetOtherData(iPinDataInfo);
			m_PinData[i].SetTitle(Natives.GetMemoTitleStr(i));
			// Details are looked up by the unique ID just read from the header, then stored at the
			// same index.
			GetAllDataByUniqueid(m_PinData[i].GetUniqueID(),i);
		}
	}
	
	private void GetPinDatas()
	{
		for(int i=0;i<m_iPinCnt;i++)
		{
			m_PinData[i] = new PinData();
			iPinDataInfo = Natives.GetMemoOther(i);
			m_PinData[i].SetOtherData(iPinDataInfo);
			m_PinData[i].SetTitle(Natives.GetMemoTitleStr(i));
		}
	}
	
	
	public void GetAllDataByUniqueid(int iUnique, int idx)
	{
		int[] iPinDataDetailInfo = Natives.GetPinDataLen(iUnique);
		
		m_PinData[idx].SetDetailData(iPinDataDetailInfo);
		m_PinData[idx].SetContents(Natives.GetPinContentStr(iUnique));
	}
	
	
	
	public PinData Pin_GetOneDataByUniqueid(int iUnique)
	{
		
		int[] iPinDataDetailInfo = Natives.GetPinDataLen(iUnique);
		Log.d("==MI=Pin_GetOneDataByUniqueid","SetDetailData");
		// Detail data must come before contents and images, because it sets the length and image
		// count they check.
		m_CureentPinData.SetDetailData(iPinDataDetailInfo);
		
		Log.d("==MI=Pin_GetOneDataByUniqueid","SetContents iUnique "+iUnique);
		
		
		m_CureentPinData.SetContents(Natives.GetPinContentStr(iUnique));
		
		
		Log.d("==MI=Pin_GetOneDataByUniqueid","SetContents 2");
		
		for(int i = 0; i < m_CureentPinData.GetImageCnt(); i++)
		{
			
			int[] iPinImageInfo = Natives.GetPinImageSizeType(iUnique,i);
			byte[] imagebuff = Natives.GetPinImage(iUnique,i);
			
			// Only the first value of the image info, the size, is used. Images with a size of
			// zero or less leave their slot empty.
			m_CureentPinData.SetImageData(i,iPinImageInfo[0],imagebuff);
		}
		
		return m_CureentPinData;
		
	}
	
	public PinData Pin_GetCurrentPinData()
	{
		return m_CureentPinData;
	}

	public PinData Pin_GetOneData(int idx)
	{
		// Valid only after a load with a positive count and for idx below that count.
		return m_PinData[idx];
	}
	
	public int GetPinCnt()
	{
		return m_iPinCnt;
	}
	
	Natives m_natives;
	
	public void MemoInit(int iGetType){
		
		Log.d("==MI=MemoInit ","before iGetType"+iGetType);
		// Calls the static native method directly and ignores the m_natives field.
		m_iPinCnt = Natives.GetMemoCnt(iGetType);
		Log.v("==MI=MemoInit","m_iPinCnt"+m_iPinCnt);
	}
	
	public String GetPin_Title(int uniqueID)
	{
		int idx=-1;
		// Linear search over the loaded pins; the first match wins. None found gives null.
		for( int i=0; i<m_iPinCnt;i++)
		{
			if(uniqueID == m_PinData[i].GetUniqueID())
			{
				idx=i;
				break;
			}
		}
		// The loop is skipped when no pins are loaded, so the result is null then too.
		if(idx < 0)
			return null;
		return m_PinData[idx].GetTitle();
	}
	
}
