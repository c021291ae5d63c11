// A stand-in for the old platform class com.android.media.MediaMetadataRetriever, handing on to
// android.media.MediaMetadataRetriever, so the project's code runs here.
package com.android.media;

import android.graphics.Bitmap;

import java.io.IOException;

public class MediaMetadataRetriever {

    private final android.media.MediaMetadataRetriever retriever =
            new android.media.MediaMetadataRetriever();

    /** No counterpart today: nothing happens. */
    public void setMode(int mode) {
    }

    public void setDataSource(String path) throws IllegalArgumentException {
        retriever.setDataSource(path);
    }

    public Bitmap captureFrame() {
        return retriever.getFrameAtTime();
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
