/*
 * Static helpers for media content on external storage: they build and create content directories,
 * make time-stamped content names, decode downsampled images, grab video frames and delete files.
 * The directory methods all join the shared STORAGE_ROOT_DIR with subpaths read from the
 * Activity's string resources. Failures from mkdirs or a SecurityException come back as null or
 * false rather than as exceptions.
 */
package com.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.android.media.MediaMetadataRetriever;
import com.garrotix.R;

import java.io.File;

public class CommonUtil {
	
	/**
	 * Read once when the class loads; it is public and not final, so reassigning it changes every
	 * path built afterwards.
	 */
	public static String STORAGE_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public static  String getPicturePath(Activity context) {
		File file = new File(STORAGE_ROOT_DIR, context.getString(R.string.picture_contents_path));
		String picturePath = file.getAbsolutePath();
		
		try {
			boolean result = true; 
			
			if(file.exists() == false)
			{
				// Only a missing directory is created; when mkdirs fails the caller gets null
				// instead of a path that does not exist.
				result = file.mkdirs();
				
				Log.d("MyTag", "create picturePath" );
				Log.d("MyTag", " -  result : " +result+" / path : "+file.getAbsolutePath());
				
				if(result == false)
					picturePath = null;
			}
		} catch (SecurityException se) {
			picturePath = null;
			Log.e("MyTag", "fail initPicturePath", se);			
		} 

		return picturePath;
	}
	
	public static boolean IsExistSDCard(Activity context)
	{
		boolean bResult = true;
		File picturefile = new File(STORAGE_ROOT_DIR, context.getString(R.string.picture_contents_path));
		File memofile = new File(STORAGE_ROOT_DIR, context.getString(R.string.memo_contents_path));
		File mapfile = new File(STORAGE_ROOT_DIR, context.getString(R.string.map_contents_path));
		File mapgooglefile = new File(STORAGE_ROOT_DIR, context.getString(R.string.map_google_contents_path));
		
		try{
			// Only missing directories are created. Any mkdirs that fails makes the result false.
			if(picturefile.exists() == false)
			{
				// The non-short-circuit &= still runs each later mkdirs after an earlier one
				// fails, so every directory is attempted.
				bResult &= picturefile.mkdirs();
			}
			if(memofile.exists() == false)
			{
				bResult &= memofile.mkdirs();
			}
			if(mapfile.exists() == false)
			{
				bResult &= mapfile.mkdirs();
			}
			if(mapgooglefile.exists() == false)
			{
				bResult &= mapgooglefile.mkdirs();
			}
		}catch (SecurityException se) {
			bResult = false;			
		} 
		
		return bResult;
	}
	
	public static  String getVedioPath(Activity context) {
		String vedioPath = null;

		return vedioPath;
	}

	public static String getContentsName(String themeName)
	{
		// String.valueOf turns a null theme into "null"; the name is the theme, an underscore,
		// then DateTime.getCurrentDate's result for the pattern yyyyMMddHHmmss.
		String contentsName = new StringBuilder(String.valueOf(themeName)).append("_").append(DateTime.getCurrentDate("yyyyMMddHHmmss")).toString();

		return contentsName;
	}
	
	public static Bitmap getBitamp(String imagepath){
		 
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one eighth of each side, so a 4000x3000 image becomes 500x375.
		options.inSampleSize = 8;		
		Bitmap bitmap = BitmapFactory.decodeFile(imagepath, options);
		
		return bitmap;
	}
	
        //Media Thumbnail
	public static Bitmap createVideoThumbnail(String filePath) {
	
		Bitmap bitmap = null;
		com.android.media.MediaMetadataRetriever retriever = new com.android.media.MediaMetadataRetriever();
		try {
	
			retriever.setMode(2);
	
			retriever.setDataSource(filePath);
	
			// If setDataSource or captureFrame throws, bitmap stays null; release in finally runs
			// on every path.
			bitmap = retriever.captureFrame();
	
		} catch (IllegalArgumentException ex) {
	
		} catch (RuntimeException ex) {
	
		} finally {
	
			try {
	
				retriever.release();
	
			} catch (RuntimeException ex) {
	
			}
	
		}
	
		return bitmap;
	
		}
	
	public static boolean deleteContentsFile(String contentsPath)
	{
		boolean result = true;
		
		File file = new File(contentsPath);

		// A file that is already missing counts as success and returns true.
		if(file.exists())
		{
			result = file.delete();
		}
		

		return result;
	}
	
	
	
}
