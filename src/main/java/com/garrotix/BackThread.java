package com.garrotix;

import android.os.Handler;

/**
 * Downloads the queued cities' map files in list order, one file at a time, until the list is done
 * or bRun is cleared.
 */
public class BackThread extends Thread {
	Handler m_handler;
	Network m_http;
	SmapsAppManager appGps;

	public BackThread(Handler handler, Network http, SmapsAppManager appGps) {
		m_handler = handler;
		m_http = http;
		this.appGps = appGps;
	}

	@Override
	public void run() {
		appGps.bRun = true;
		for (int i = 0; i < appGps._alDownData.size() && isRunning(); i++) {
			CDownData data = appGps._alDownData.get(i);
			if (data.getM_State() != 0 && data.getM_State() != 1)
				continue;
			data.setM_State(1);
			appGps.m_strCityNameDown = data.getM_CityName();
			appGps.m_mapcntDown = data.getM_MapCnt();

			// A city removed from the queue (state 3) stops after its current file.
			boolean bAllFinished = true;
			for (int j = 0; j < data.getM_MapCnt() && isRunning() && data.getM_State() == 1; j++) {
				CDownMapDetail detail = data._cDetailData[j];
				if (!detail.isM_bDownFinishChk() && m_http.SendURL(2, detail.getM_StrWebPath(), j, data.getM_MapCnt()))
					detail.setM_bDownFinishChk(true);
				bAllFinished &= detail.isM_bDownFinishChk();
			}
			if (bAllFinished && isRunning() && data.getM_State() == 1)
				data.setM_State(2);
		}
		// A restarted thread has taken over; only the current one marks the queue as idle.
		if (appGps.mThread == this)
			appGps.m_bDownFirstChk = false;
	}

	private boolean isRunning() {
		return appGps.bRun && appGps.mThread == this;
	}
}
