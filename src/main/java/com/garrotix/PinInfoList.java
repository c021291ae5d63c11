/*
 * Shows one pin, chosen elsewhere, for editing. onCreate reads the pin's unique id from the shared
 * SmapsAppManager, fetches its PinData, fills the subject and contents fields, and decodes every
 * stored image into downsampled thumbnails for a grid. Grid clicks and the options menu lead
 * either to confirmation dialogs built in onCreateDialog or to GalleryView or CameraPreview, after
 * setting picture state on the app manager that those screens read. Save and delete call the
 * native Natives object with the same unique id, raise the map-update flag, and close the screen
 * from a notice dialog.
 */
package com.garrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.jni.Natives;

import java.io.UnsupportedEncodingException;

public class PinInfoList extends Activity {
	
	/**
	 * Kept so anonymous listener classes can pass this activity as the Context for intents, where
	 * a bare this would mean the listener itself.
	 */
	final PinInfoList sPinInfo = this;
	
	/**
	 * These ids are passed to showDialog and switched on in onCreateDialog, so each must be
	 * distinct; Activity builds each dialog once and reuses it on later showDialog calls with the
	 * same id.
	 */
	protected static final int DIALOG_PINSAVE_YES_NO_MESSAGE 		= 0;
	protected static final int DIALOG_PINDELETE_YES_NO_MESSAGE 		= 1;
	protected static final int DIALOG_PIN_SAVE_NOTICE 				= 2;
	protected static final int DIALOG_PIN_DEL_NOTICE 				= 3;
	protected static final int DIALOG_PIN_PROBLEMS_NOTICE 			= 4;
	protected static final int DIALOG_PICADD_YES_NO_MESSAGE 		= 5;
	protected static final int DIALOG_PIN_ERR_NOTICE 				= 6;
	
	/** Import Class */
	public SmapsAppManager appGps;
	private Natives m_natives;
	
	/** Global Variable */
	private int m_iPinUniqueID;
	/**
	 * Holds one thumbnail per stored image, in PinData image order, so a grid position is also the
	 * picture index handed to GalleryView; it stays null when the pin has no images.
	 */
	public Bitmap mThumbIds[];
	public PinData m_pindata;
	
	/**
	 * Starts true so the grid and menu treat the pin as imageless until GetPinPictureInfo finds at
	 * least one image.
	 */
	private boolean		m_bImageCntZero 	= true;
	private int			m_imgcnt 			= 0;
	
	private EditText contentsEdit;
	private EditText subjectEdit;

	/** image resize */
	private static final int IN_SAMPLE_SIZE = 8;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pininfolist);
        
        contentsEdit = (EditText)findViewById(R.id.contentedit);
        subjectEdit = (EditText)findViewById(R.id.subjectedit);
                
        appGps = (SmapsAppManager)getApplicationContext();
        m_natives = appGps.GetNativeObj();
        
        // The caller must store the unique id in the app manager before starting this activity, as
        // PinList's edit action does, because the pin lookup below depends on it.
        m_iPinUniqueID = appGps.Pin_GetPinUnique();
        m_pindata = appGps.Pin_GetOneDataByUniqueid(m_iPinUniqueID);
        
        // Both loaders need m_pindata, and GetPinPictureInfo must finish before the adapter is set
        // because getCount reads mThumbIds.
        GetPinContentsInfo();
        GetPinPictureInfo();
        
        GridView g = (GridView) findViewById(R.id.myGrid);
        g.setAdapter(new ImageAdapter(this));
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	
            	// With no images the grid has no cells, and this guard keeps any click from
            	// opening the gallery.
            	if(m_bImageCntZero == false)
            	{
	            	appGps.Pic_SetCamBackActivity(0);
	            	// The grid position equals the image index, so the gallery opens on the tapped
	            	// picture.
	            	appGps.Pic_SetPicIdx(position);
	            				
					Intent intent = new Intent();
	            	intent.setClass(sPinInfo, GalleryView.class);
	            	startActivity(intent); 		
	            	// Finishing removes this screen from the back stack, so leaving the gallery
	            	// does not come back here.
	            	finish();
            	}
            }

        });
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pin_edit_icon, menu);
		
		return true;
 	}
    
    /**
     * Returns true for the three handled items and false for any other, which leaves that item to
     * the framework.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = false;
    	switch (item.getItemId()) {
    	case R.id.pin_save_button:
        	String strSubject = subjectEdit.getText().toString();
        	String strContents = contentsEdit.getText().toString();
        	// Both fields must be non-empty; otherwise an error notice replaces the save prompt
        	// and no save is attempted.
        	if(strSubject.length() == 0 || strContents.length() == 0)
        	{
        		showDialog(DIALOG_PIN_ERR_NOTICE);
        	}
        	else
        	{
        		showDialog(DIALOG_PINSAVE_YES_NO_MESSAGE);
        	}
        	ret = true;
    		break;

		case R.id.pin_delete_button:
			showDialog(DIALOG_PINDELETE_YES_NO_MESSAGE);
			ret = true;
    		break;
		case R.id.photo_view_button_prev:
			
			// With no pictures this button offers to add one through the camera; otherwise it
			// opens the gallery at the first image.
			if(m_bImageCntZero)
        	{
				showDialog(DIALOG_PICADD_YES_NO_MESSAGE);
        	}
			else
			{
				appGps.Pic_SetCamBackActivity(0);
            	appGps.Pic_SetPicIdx(0);
            				
				Intent intent = new Intent();
            	intent.setClass(sPinInfo, GalleryView.class);
            	startActivity(intent); 		
            	finish();
			}
			ret = true;
    		break;
    	}
    	return ret;
    }	
    
    private void GetPinContentsInfo()
    {
    	Log.v("==MI==","GetTitleInputUniqueID()"+appGps.GetTitleInputUniqueID()); 
		// The subject field is filled from the app manager's GetTitleInputUniqueID value rather
		// than from m_pindata, while the contents come from the pin record.
		subjectEdit.setText(appGps.GetTitleInputUniqueID());
    	contentsEdit.setText(m_pindata.GetContents());
    }

    private void GetPinPictureInfo()
    {
		m_imgcnt = m_pindata.GetImageCnt();
		
    	// A count of zero or below means no image, and the flag then keeps mThumbIds unallocated.
    	if(m_imgcnt < 1) //No Image
    	{
    		m_bImageCntZero = true;
    	}
    	else
    	{
    		m_bImageCntZero = false;
    		
    		mThumbIds = new Bitmap[m_imgcnt];
    		
    		BitmapFactory.Options option = new BitmapFactory.Options();
			// With inSampleSize 8 the decoder keeps every eighth pixel in each direction, so a
			// 640x480 photo decodes to 80x60, one sixty-fourth of the pixels, which is enough for
			// 90-pixel grid cells.
			option.inSampleSize = IN_SAMPLE_SIZE;
    		for(int i = 0; i < m_imgcnt; i++)
    			mThumbIds[i] = BitmapFactory.decodeByteArray(m_pindata.GetImageData(i), 0, m_pindata.GetImageData(i).length,option);
    	}
    }
    
    
    
    /**
     * Reads the outer activity's flag and thumbnails directly, so it is usable only after
     * GetPinPictureInfo has run.
     */
    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context c) { mContext = c; }

        public int getCount() {
            // Returning 0 when the pin is imageless means the grid never asks getView for a cell
            // in that case.
            return m_bImageCntZero ? 0 : mThumbIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	if(m_bImageCntZero)
        	{
        		return null;
        	}
        	else
        	{
	            ImageView imageView;
	            if (convertView == null) {  // if it's not recycled, initialize some attributes
	                imageView = new ImageView(mContext);
	                // Each cell is 90 by 90 pixels with 8 pixels of padding, and CENTER_CROP fills
	                // it while keeping the aspect ratio, cropping whatever overflows.
	                imageView.setLayoutParams(new GridView.LayoutParams(90, 90));
	                imageView.setAdjustViewBounds(false);
	                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                imageView.setPadding(8, 8, 8, 8);
	            } else {
	                imageView = (ImageView) convertView;
	            }
	
	            imageView.setImageBitmap(mThumbIds[position]);
	            return imageView;
        	}
        }

        private Context mContext;
    }
    
    /**
     * Activity calls this the first time each id is shown; unknown ids return null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
		switch(id) {
		case DIALOG_PINSAVE_YES_NO_MESSAGE:
			builder = new AlertDialog.Builder(PinInfoList.this);
			dialog = builder
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_pin_save_title)
				.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						byte contents[], subject[];
						try
						{
							String strSubject = subjectEdit.getText().toString();
				        	String strContents = contentsEdit.getText().toString();
			   	 
				        	// Both strings go to native code as EUC-KR bytes, and the lengths
				        	// passed are byte counts, not character counts; a Korean syllable
				        	// takes two bytes, so a three-syllable subject passes length 6.
				        	subject = strSubject.getBytes("EUC-KR");
				        	contents = strContents.getBytes("EUC-KR");
				        	
				   	 		Log.v("==MI==+Pin_GetNewPinUnique","iNewPinNum"+m_iPinUniqueID);
				        	Log.v("==MI==+subject","subject"+strSubject);
				        	Log.v("==MI==+contents","contents"+strContents);
				        	Log.v("==MI==+subjectEdit.length()","length()"+strSubject.getBytes("EUC-KR").length);
				        	Log.v("==MI==+contentsEdit.length()","length()"+strContents.getBytes("EUC-KR").length);
			   	 
				   	 		// A result of 1 means saved and 0 means a problem; on success the
				   	 		// notice's button finishes this activity.
				   	 		int result =  m_natives.SetPinDataSave(m_iPinUniqueID, subject, contents, strSubject.getBytes("EUC-KR").length, strContents.getBytes("EUC-KR").length);
				   	 		
				   	 		if(result == 1)
				   	 		{
				   	 			showDialog(DIALOG_PIN_SAVE_NOTICE);
				   	 			// Marks the map for redraw because the pin's data changed.
				   	 			appGps.SetUpdateMap(true);
				   	 		}
				   	 		else if(result == 0)
				   	 			showDialog(DIALOG_PIN_PROBLEMS_NOTICE);
				   	 		
						}
						catch (UnsupportedEncodingException e) {
							// If the encoding is unavailable the save is skipped and no dialog
							// appears.
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked Cancel */
					}
				})
				.create();
			break;
		case DIALOG_PINDELETE_YES_NO_MESSAGE:
			builder = new AlertDialog.Builder(PinInfoList.this);
			dialog = builder
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_pin_delete_title)
				.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Delete uses the same unique id; on success it sets SetDeletePinSuccess
						// for other screens and marks the map for update before the notice closes
						// this screen.
						int result = m_natives.DeletePin(m_iPinUniqueID);
						if(result == 1)
						{
							appGps.SetDeletePinSuccess(true);
							showDialog(DIALOG_PIN_DEL_NOTICE);
							appGps.SetUpdateMap(true);
						}
						else if(result == 0)
				   	 	{
							showDialog(DIALOG_PIN_PROBLEMS_NOTICE);
				   	 	}
					}
				})
				.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					/* User clicked Cancel */

					}
				})
				.create();
			break;
		case DIALOG_PIN_SAVE_NOTICE:
			builder = new AlertDialog.Builder(PinInfoList.this);
			dialog = builder
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_save_notice_title)
				.setPositiveButton(R.string.alert_dialog_notive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					// Closing only after the notice is confirmed lets the user see the result
					// first.
					finish();
					}
				})
				.create();
			break;
		case DIALOG_PIN_DEL_NOTICE:
			builder = new AlertDialog.Builder(PinInfoList.this);
			dialog = builder
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_del_notice_title)
				.setPositiveButton(R.string.alert_dialog_notive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					finish();
					}
				})
				.create();
			break;
		case DIALOG_PIN_PROBLEMS_NOTICE:
			builder = new AlertDialog.Builder(PinInfoList.this);
			dialog = builder
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_problems_notice_title)
				.setPositiveButton(R.string.alert_dialog_notive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.create();
			break;
        case DIALOG_PICADD_YES_NO_MESSAGE:
        	builder = new AlertDialog.Builder(PinInfoList.this);
    		dialog = builder
    			.setIcon(R.drawable.alert_dialog_icon)
    			.setTitle(R.string.alert_dialog_pic_add_title)
    			.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					
    					// Sets the value to 1, unlike the 0 set before opening GalleryView, then
    					// replaces this screen with CameraPreview.
    					appGps.Pic_SetCamBackActivity(1);
    					Intent intent = new Intent(sPinInfo, CameraPreview.class);
	    	        	startActivity(intent);
	    	        	finish();
    				}
    			})
    			.setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    				/* User clicked Cancel */
    				}
    			})
    			.create();
    		break;
        case DIALOG_PIN_ERR_NOTICE:
			builder = new AlertDialog.Builder(PinInfoList.this);
			dialog = builder
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.alert_dialog_pin_err_title)
				.setPositiveButton(R.string.alert_dialog_notive, new DialogInterface.OnClickListener() {
					// Only acknowledges the message; the user stays on the form to fill the empty
					// field.
					public void onClick(DialogInterface dialog, int whichButton) 
					{	
					}
				})
				.create();
			break;
		default:
			dialog = null;
		}
        return dialog;
    }
}
