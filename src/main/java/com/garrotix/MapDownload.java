/*
 * A screen that lists fixed entries as single-choice rows and computes a download ID from the row
 * the user taps. It starts from an ID passed in by the caller. It also builds two alert dialogs: a
 * download prompt whose title shows the computed ID, and a communication-error notice.
 */
package com.garrotix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MapDownload extends ListActivity {
	/**
	 * Base ID read from the launching intent's "DownID" extra; it is 0 when the extra is absent.
	 */
	int m_DownID = 0;
	/**
	 * Set by each row tap; it stays 0 until the first tap.
	 */
	int m_NewDownID = 0;
	
	private static final String[] GENRES = new String[] {
		"Action",
		"Adventure",
		"Animation",
		"Children",
		"Comedy",
		"Documentary",
		"Drama",
		"Foreign",
		"History",
		"Independent",
		"Romance",
		"Sci-Fi",
		"Television",
		"Thriller"		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Row positions follow array order, and that order feeds the ID arithmetic in
		// onListItemClick.
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, GENRES));
		
		ListView listView = getListView();
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		m_DownID = getIntent().getIntExtra("DownID", 0);
		Log.v("==mi==","m_DownID="+m_DownID);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position is zero-based, so the first row maps to base + 1. For example, base 100 and
		// position 2 give 103.
		m_NewDownID = m_DownID + position + 1;
		Log.v("==mi==","position="+position);
		Log.v("==mi==","m_NewDownID="+m_NewDownID);
	}

	protected static final int DIALOG_MAP_DOWNLOAD = 0;
	protected static final int DIALOG_HTTP_ERROR   = 1;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// The managed-dialog API calls this once per id and reuses the result, so the download
		// title keeps the ID from when it was first built. Both buttons only log, and an unknown
		// id returns null.
		switch (id) {
			case DIALOG_MAP_DOWNLOAD:
				dialog = new AlertDialog.Builder(this).setIcon(
						R.drawable.alert_dialog_icon).setTitle("다운로드 하시겠습니까?"+Integer.toString(m_NewDownID))
						.setPositiveButton(R.string.alert_dialog_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Log.d("==mi==","User clicked OK so do=");
									}
								})
						.setNegativeButton(R.string.alert_dialog_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Log.d("==mi==","User clicked Cancel so do=");
									}
								}).create();
			break;
			
			case DIALOG_HTTP_ERROR:
				dialog = new AlertDialog.Builder(this).setIcon(
						R.drawable.alert_dialog_icon).setTitle("통신 오류입니다.")
						.setPositiveButton(R.string.alert_dialog_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Log.d("==mi==","User clicked OK so do=");
									}
								}).create();
			break;
			
			default:
			dialog = null;
		}
		return dialog;
	}
	
}
