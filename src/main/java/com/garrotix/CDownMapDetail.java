package com.garrotix;

/**
 * One map file of a city's download: file name, web path, size and whether it is finished.
 */
public class CDownMapDetail {
	private String m_StrFileName;
	private String m_StrWebPath;
	private int m_mapsize;
	private boolean m_bDownFinishChk = false;

	public String getM_StrFileName() { return m_StrFileName; }
	public void setM_StrFileName(String strFileName) { m_StrFileName = strFileName; }

	public String getM_StrWebPath() { return m_StrWebPath; }
	public void setM_StrWebPath(String strWebPath) { m_StrWebPath = strWebPath; }

	public int getM_mapsize() { return m_mapsize; }
	public void setM_mapsize(int mapsize) { m_mapsize = mapsize; }

	public boolean isM_bDownFinishChk() { return m_bDownFinishChk; }
	public void setM_bDownFinishChk(boolean bDownFinishChk) { m_bDownFinishChk = bDownFinishChk; }
}
