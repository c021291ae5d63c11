package com.garrotix;

import android.graphics.Bitmap;

/**
 * One image: a map tile of the view or a pin's picture, with its bytes and decoded bitmap.
 */
public class CImg {
	public int imageidx;
	public int imgsize;
	public byte[] imgdata;
	public Bitmap bmpImg;
}
