/*
 * Camera screen lifecycle: onResume opens the camera, surfaceChanged attaches the preview surface
 * and starts it, and onPause stops and releases it. The button asks for a JPEG, and jpegCallback
 * appends it to the pin named by Pin_GetPinUnique through Natives.SetPinImageSave, then opens the
 * next screen and finishes this one.
 */
package com.garrotix;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jni.Natives;

import java.io.IOException;

/**
 * Camera screen: shows the preview and stores the picture taken with the current pin, then opens
 * the gallery (when opened from the pin's pictures) or the pin's details.
 */
public class CameraPreview extends Activity implements SurfaceHolder.Callback {
	SmapsAppManager appGps;
	Camera mCamera;
	SurfaceHolder mHolder;

	/** Gets the JPEG of the button's shot. */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// A null shot gives size 0, which SetPinImageSave refuses with 0, so no photo is
			// stored; the next screen still opens.
			int size = (data == null) ? 0 : data.length;
			appGps.Pin_SetImageBuff(data, size);
			// The pin's file is rewritten at once; if no pin file has this id, readPin gives null
			// and nothing is saved.
			Natives.SetPinImageSave(appGps.Pin_GetPinUnique(), appGps.Pin_GetImageBuff(), size);

			Intent intent = new Intent();
			// A value of 1 returns to the gallery; any other value goes to the pin's details.
			if (appGps.Pic_GetCamBackActivity() == 1)
				intent.setClass(CameraPreview.this, GalleryView.class);
			else
				intent.setClass(CameraPreview.this, PinInfoList.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camerapreview);
		appGps = (SmapsAppManager) getApplicationContext();

		SurfaceView surface = (SurfaceView) findViewById(R.id.CameraPreview);
		mHolder = surface.getHolder();
		mHolder.addCallback(this);

		View menu = LayoutInflater.from(this).inflate(R.layout.cameramenu, null);
		// The button layout is laid over the preview, filling the screen.
		addContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		findViewById(R.id.takepicture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCamera.takePicture(null, null, jpegCallback);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A camera still held elsewhere makes Camera.open throw; pairing it with the release in
		// onPause lets the screen reopen it after each pause.
		mCamera = Camera.open();
	}

	@Override
	protected void onPause() {
		mCamera.stopPreview();
		mCamera.release();
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// The preview is not started when the surface cannot be attached.
			return;
		}
		mCamera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
