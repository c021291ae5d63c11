// A stand-in for Google's map add-on MapActivity, so the project's code runs here.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
