/*
 * Lists the pins of the current memo type as an expandable list. onResume reloads every pin from
 * the shared SmapsAppManager into a group made of title and date, with two child rows: contents
 * and image count. A long press opens a context menu with two actions. Move stores the pin's map
 * coordinates and unique id, then closes the list so the map can go to it. Edit stores the unique
 * id and opens PinInfoList, which reads that id in its own onCreate.
 */
package com.garrotix;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.util.DateTime;

public class PinList extends ExpandableListActivity {
	
	/** Import Globale */
	public SmapsAppManager appGps;

	/** Global Variable */
	int groupPos;
	/**
	 * Starts at -1 until onResume loads the count, which then also sizes groups and children.
	 */
	int m_iPinCnt = -1;
	int m_iMemoType;
	PinData m_PinData = new PinData();
	/**
	 * Receives the x and y of the pin chosen for Move.
	 */
	int m_xy[] = new int[2];
	
	ExpandableListAdapter mAdapter;
	
	/**
	 * groups[i] and children[i] describe the same pin index i used by Pin_GetOneData, so a group
	 * position maps straight back to its pin.
	 */
	String[] groups;
	String[][] children;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    appGps = (SmapsAppManager) getApplicationContext();
			    
	    // Marks the map for redraw as soon as the list opens.
	    appGps.SetUpdateMap(true);
	}
	
	@Override
	protected void onResume() {
	    // Rebuilding the arrays here rather than in onCreate refreshes the list each time the user
	    // returns, such as after a pin is saved or deleted in PinInfoList.
	    super.onResume();

	    m_iMemoType = appGps.Pin_GetMemoType();
	    // GetPinAllData loads the pins of this memo type and returns their count, and
	    // Pin_GetOneData(i) below reads from that loaded set, so this call must come first.
	    m_iPinCnt = appGps.GetPinAllData(m_iMemoType);//Get All Pin Datas
	    
	    groups 		= new String[m_iPinCnt];
	    
	    // Every pin has exactly two children: index 0 holds the contents text and index 1 the
	    // picture-count label.
	    children 	= new String[m_iPinCnt][2];
	    
		for(int i = 0; i <  m_iPinCnt; i++) {//Input All Pin Datas
			m_PinData = appGps.Pin_GetOneData(i);
			
			// The date and time integers are joined as decimal text with no separator, then
			// reformatted with "/" for the group title.
			String strDateTime = Integer.toString(m_PinData.GetDate()) + Integer.toString(m_PinData.GetTime());
			
			groups[i] = m_PinData.GetTitle() + "   " + DateTime.getFormatedDateTime(strDateTime,"/");
			children[i][0] = m_PinData.GetContents();
			
			String strPic = "사진 : " + Integer.toString(m_PinData.GetImageCnt())+ "개";
			
			children[i][1] = strPic;
		}
	
	    mAdapter = new MyExpandableListAdapter();
	    setListAdapter(mAdapter);
	    
	    registerForContextMenu(getExpandableListView());
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pin_view_icon, menu);
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		// Reset so the item actions below run only when the long press hit a group or a child.
		groupPos = -1;

		Intent intent = new Intent();
		
		
		
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		// Group and child long presses both resolve to the owning group, so each action applies to
		// the whole pin.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);

		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);

		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
			groupPos = -1;
			return false;
		}

		
		if (!item.hasSubMenu()) {
			if (groupPos != -1) {
				switch (item.getItemId()) {

				case R.id.menu_pin_01: //Move
					
					m_PinData = appGps.Pin_GetOneData(groupPos);
					m_xy = m_PinData.GetPinXY();
					appGps.SetXY(m_xy[0], m_xy[1]);
					appGps.Pin_SetPinUnique(m_PinData.GetUniqueID());
										
					appGps.SetUpdateMap(true);
					// Finishing returns to the previous screen, which can then read the stored
					// coordinates and the update flag.
					finish();
					
					return true;

				case R.id.menu_pin_02: //Edit

					m_PinData = appGps.Pin_GetOneData(groupPos);
					// PinInfoList reads this id in its onCreate, so it must be set before that
					// activity starts.
					appGps.Pin_SetPinUnique(m_PinData.GetUniqueID());

					intent.setClass(this, PinInfoList.class);
			    	startActivity(intent);
					
					return true;
				}
			}
		}
		
		// Any other item is still reported as handled.
		return true;
	}
	
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        public Object getChild(int groupPosition, int childPosition) {
            return children[groupPosition][childPosition];
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return children[groupPosition].length;
        }

        /**
         * Builds a new row on each call without reusing convertView: full width, 64 pixels tall,
         * left-aligned, vertically centered, with 36 pixels of left padding.
         */
        public TextView getGenericView() {
        	// Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 64);

            TextView textView = new TextView(PinList.this);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Set the text starting position
            textView.setPadding(36, 0, 0, 0);
            return textView;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText(getChild(groupPosition, childPosition).toString());
            return textView;
        }

        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        public int getGroupCount() {
            return groups.length;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText(getGroup(groupPosition).toString());
            return textView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * The ids are the group and child positions themselves.
         */
        public boolean hasStableIds() {
            return true;
        }

    }   
}
