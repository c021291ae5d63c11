/*
 * Holds one city's entry in the download queue: its state, code, map-file count, position, sizes
 * and name, plus the per-file details. BackThread reads the state, name and count, then walks
 * _cDetailData from 0 to the count, so those slots must be filled before the thread reaches the
 * city.
 */
package com.garrotix;

import java.util.ArrayList;

/**
 * One city of the download list. State: 0 waiting, 1 downloading, 2 finished, 3 removed.
 */
public class CDownData {
	/**
	 * BackThread only takes up a city in state 0 or 1. It sets 1 while downloading, and sets 2
	 * only if every file finished and the state is still 1. A 3 set elsewhere stops it after the
	 * current file.
	 */
	private int m_State;
	public int m_CityCode;
	private int m_MapCnt;
	private int m_X;
	private int m_Y;
	private int m_CityNameSize;
	private int m_iTotSize;
	private String m_strTotSize;
	private String m_CityName;

	/**
	 * Entries start as null. BackThread reads index 0 up to m_MapCnt - 1 and calls methods on each
	 * one, so m_MapCnt must not exceed this length and every slot below it needs a CDownMapDetail.
	 */
	public CDownMapDetail[] _cDetailData = new CDownMapDetail[MapDown.MAX_MAPCNT];
	public ArrayList<CDownMapDetail> _alDetailData = new ArrayList<CDownMapDetail>();

	public int getM_State() { return m_State; }
	public void setM_State(int state) { m_State = state; }

	public int getM_CityCode() { return m_CityCode; }
	public void setM_CityCode(int cityCode) { m_CityCode = cityCode; }

	public int getM_MapCnt() { return m_MapCnt; }
	public void setM_MapCnt(int mapCnt) { m_MapCnt = mapCnt; }

	public int getM_X() { return m_X; }
	public void setM_X(int x) { m_X = x; }

	public int getM_Y() { return m_Y; }
	public void setM_Y(int y) { m_Y = y; }

	public int getM_CityNameSize() { return m_CityNameSize; }
	public void setM_CityNameSize(int cityNameSize) { m_CityNameSize = cityNameSize; }

	public int getM_iTotSize() { return m_iTotSize; }
	public void setM_iTotSize(int iTotSize) { m_iTotSize = iTotSize; }

	public String getM_strTotSize() { return m_strTotSize; }
	public void setM_strTotSize(String strTotSize) { m_strTotSize = strTotSize; }

	public String getM_CityName() { return m_CityName; }
	public void setM_CityName(String cityName) { m_CityName = cityName; }
}
