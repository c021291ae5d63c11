/*
 * Shows the pictures stored on one pin as a strip of thumbnails with an enlarged view of the
 * selected one, and lets the user open the camera screen or delete the selected picture. onCreate
 * takes the pin from the application object, choosing it by the code for the screen the camera
 * returns to. It decodes each image's bytes into a downsampled bitmap kept in a vector that the
 * adapter and the click listener both index by position. A zero-image flag keeps every reader away
 * from that vector when the pin has no pictures or no index is stored. Deletion goes from a yes/no
 * dialog to a native call whose result chooses the notice dialog that follows.
 */
package com.garrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jni.Natives;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GalleryView extends Activity {

	public PinData m_pindata;
	
	public SmapsAppManager appGps;
	
	protected static final int DIALOG_PIC_DEL_NOTICE = 1;
	protected static final int DIALOG_PICDELETE_YES_NO_MESSAGE = 0;
	protected static final int DIALOG_PIC_PROBLEMS_NOTICE = 2;
	
	String filename;
	ImageView imageView;
	private Menu mMenu;
	private int m_iPinUniqueID;
	private View view;
	
	private Natives m_natives;
	
	
	final GalleryView sgView = this;	
	List<String> pics = new ArrayList<String>();
	/**
	 * Each decoded bitmap is one eighth of the source width and height, so about 1/64 of its
	 * pixels, which keeps all of a pin's pictures in memory at once smaller.
	 */
	private static final int IN_SAMPLE_SIZE = 8;
	
	private int m_imgcnt = 0;
	private boolean m_bImageCntZero = false;
	/**
	 * Index passed to the native delete call; -1 means no picture is selected.
	 */
	private int m_iSelPicIdx = -1;
	
	/**
	 * Holds one bitmap per image index, so a gallery position equals the pin's image index.
	 */
	private Vector vector = new Vector();
	private String root = "/sdcard/smaps/picture/";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galleryview);
        
        appGps	= (SmapsAppManager) getApplicationContext();

        m_iPinUniqueID = appGps.Pin_GetPinUnique();
        
        // Code 1 (back from the camera) reloads the pin by its unique id and selects its newest
        // picture, e.g. 3 images give index 2; code 0 uses the current pin.
        switch(appGps.Pic_GetCamBackActivity())
        {
        case 0:
        	{
        		m_pindata = appGps.Pin_GetCurrentPinData();
        	}
        	break;
        case 1:
        	{
        		m_pindata = appGps.Pin_GetOneDataByUniqueid(m_iPinUniqueID);
        		appGps.Pic_SetPicIdx(m_pindata.GetImageCnt() - 1);
        	}
        	break;
        }
        
       	// Must run before the adapter is attached, because getCount and getView read the vector
       	// and the flag it fills.
       	GetPinPictureInfo();
       	
    	m_natives = appGps.GetNativeObj();
       	
        Gallery ga = (Gallery) findViewById(R.id.Gallery01);
        ga.setAdapter(new ImageAdapter(this));
        imageView = (ImageView) findViewById(R.id.ImageView01);
        
        int iPicIdx = appGps.Pic_GetPicIdx();
        m_iSelPicIdx = iPicIdx;
        // A stored index of -1 forces empty mode even when images were decoded, so nothing is
        // shown or selectable.
        if(m_iSelPicIdx == -1){
        	m_bImageCntZero = true;
        }
        if(!m_bImageCntZero){
            // The stored index must be below the vector's size here, since it is used directly as
            // a position.
            ga.setSelection(iPicIdx);
            imageView.setImageBitmap((Bitmap)vector.get(iPicIdx));
        }
        
        ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				
	        	if(!m_bImageCntZero){
	        		m_iSelPicIdx = position;
	        		imageView.setImageBitmap((Bitmap)vector.get(m_iSelPicIdx));
	        	}
			}
        });
    }
    /**
     * Either sets the empty flag when the count is below 1, or appends one bitmap per image; it
     * never clears the vector, so it is meant to run once per activity.
     */
    private void GetPinPictureInfo()
    {
    	m_imgcnt = m_pindata.GetImageCnt();
    	if(m_imgcnt < 1){
        	m_bImageCntZero = true;
    	}
    	else{
    		m_bImageCntZero = false;
            
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = IN_SAMPLE_SIZE;
            
            Bitmap bmTemp;
            
            for(int i = 0; i < m_imgcnt; i++)
            {
            	// decodeByteArray returns null for bytes it cannot decode; that null is still
            	// appended, so positions stay aligned with image indices.
            	bmTemp = BitmapFactory.decodeByteArray(m_pindata.GetImageData(i), 0, m_pindata.GetImageData(i).length, option);
    	        
    	        vector.add(bmTemp);
            }
    	}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu	= menu;
       	MenuInflater inflater = getMenuInflater();
  		inflater.inflate(R.menu.gallery_icon, menu);
  		return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
       switch(item.getItemId()) { 
       case R.id.gallaymenu01: 
    	   {
    		   // Code 1 makes the next onCreate, after the camera, reload this pin and select its
    		   // newest picture.
    		   appGps.Pic_SetCamBackActivity(1);
    		    Intent intent = new Intent();
    		    intent.setClass(this, CameraPreview.class);
    		    startActivity(intent);
     			finish();
    	   }
         break; 
       case R.id.gallaymenu02: 
    	   // The yes button of this dialog deletes the picture at m_iSelPicIdx.
    	   showDialog(DIALOG_PICDELETE_YES_NO_MESSAGE);
           break; 
       } 
       return true; 
	}
	
	/**
	 * Replaces pics with the paths of plain files directly inside dirPath, skipping
	 * subdirectories; dirPath must name an existing directory and end with a separator, since
	 * names are appended to it as text.
	 */
	private void getDir(String dirPath)
	{
		pics.clear();
		File f = new File(dirPath);
		File[] files = f.listFiles();
		
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			
			if (file.isDirectory())
			{
			}
			else
			{
				pics.add(dirPath + file.getName());
			}
		}
	}
	
	public class ImageAdapter extends BaseAdapter {
		private Context ctx;
		int imageBackground;
	
		public ImageAdapter(Context c) {
			ctx = c;
			TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
			// Falls back to 1 when the style does not define the attribute.
			imageBackground = ta.getResourceId(0, 1);
			ta.recycle();
		}
		public int getCount() {
			// A count of zero in empty mode means the gallery never asks getView for a view.
			return (m_bImageCntZero)?0:vector.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if(m_bImageCntZero) {
				iv = null;
			} else {
				iv = new ImageView(ctx);
				iv.setImageBitmap((Bitmap)vector.get(position));
			  	iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// Thumbnails are 150 by 120 pixels, and FIT_XY stretches each bitmap to that size
				// without keeping its aspect ratio.
				iv.setLayoutParams(new Gallery.LayoutParams(150,120));
				iv.setBackgroundResource(imageBackground);
			}
			return iv;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Always starts the pin list afterwards rather than relying on whatever activity lies
		// below in the back stack.
		Intent intent = new Intent(sgView, PinInfoList.class);	
		startActivity(intent);
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		
		switch(id) {
		case DIALOG_PIC_DEL_NOTICE:
			dialog = new AlertDialog.Builder(GalleryView.this)
										.setIcon(R.drawable.alert_dialog_icon)
										.setTitle(R.string.alert_dialog_del_notice_title)
										.setPositiveButton(R.string.alert_dialog_notive,
												new DialogInterface.OnClickListener() {
										            public void onClick(DialogInterface dialog, int whichButton) {
										            	// Reloads the pin after the delete, then leaves for
										            	// the pin list.
										            	m_pindata = appGps.Pin_GetOneDataByUniqueid(m_iPinUniqueID);
										                Intent intent = new Intent(sgView, PinInfoList.class);
										     	        startActivity(intent);
										     			finish();
										            }
										        }
												)
										.create();
			return dialog;
		case DIALOG_PIC_PROBLEMS_NOTICE:
			dialog = new AlertDialog.Builder(GalleryView.this)
										.setIcon(R.drawable.alert_dialog_icon)
										.setTitle(R.string.alert_dialog_problems_notice_title)
										.setPositiveButton(R.string.alert_dialog_notive,
												new DialogInterface.OnClickListener() {
										            public void onClick(DialogInterface dialog, int whichButton) {
										            	
										            }
										        }
												)
										.create();
			return dialog;
		case DIALOG_PICDELETE_YES_NO_MESSAGE:
			dialog = new AlertDialog.Builder(GalleryView.this)
											.setIcon(R.drawable.alert_dialog_icon)
											.setTitle(R.string.alert_dialog_pin_delete_title)
											.setPositiveButton(R.string.alert_dialog_yes,
													new DialogInterface.OnClickListener() {
											            public void onClick(DialogInterface dialog, int whichButton) {
											            	// A result of 1 shows the deleted notice, which
											            	// leads back to the pin list; 0 shows the problem
											            	// notice; any other value shows nothing.
											            	int res = Natives.SetPinImageDelete(m_iPinUniqueID, m_iSelPicIdx);
											            	if(res == 1)	showDialog(DIALOG_PIC_DEL_NOTICE);
											            	else if(res == 0)showDialog(DIALOG_PIC_PROBLEMS_NOTICE);
											            }
											        }
													)
											.setNegativeButton(R.string.alert_dialog_no,
													new DialogInterface.OnClickListener() {
											            public void onClick(DialogInterface dialog, int whichButton) {
											            	
											            }
											        }
													)
											.create();
			return dialog;
		}
		// Unknown dialog ids produce no dialog.
		return null;
	}
}
