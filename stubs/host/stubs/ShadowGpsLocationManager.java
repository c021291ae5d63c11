// A stand-in for a device's GpsStatus listener support (a Robolectric shadow of LocationManager),
// so the project's GPS code runs here: at SDK 35 Robolectric throws from add/removeGpsStatusListener,
// while a device honours them for this app's targetSdk 8.
package stubs;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/**
 * Keeps GpsStatus listeners in the parent's set, so getGpsStatusListeners() sees them. No
 * GpsStatus event is ever sent. Registered in robolectric.properties (shadows=); shadowOf(lm)
 * then returns this class.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        Set<GpsStatus.Listener> set = listeners();
        synchronized (set) {
            set.add(listener);
        }
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        Set<GpsStatus.Listener> set = listeners();
        synchronized (set) {
            set.remove(listener);
        }
    }

    private Set<GpsStatus.Listener> listeners() {
        return ReflectionHelpers.getField(this, "gpsStatusListeners");
    }
}
