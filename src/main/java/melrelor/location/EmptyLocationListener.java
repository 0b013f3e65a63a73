package melrelor.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Registered only to wake the network location provider; the position is read from the last known
 * location afterwards, so updates are not used.
 */
public class EmptyLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
        // updates are not used
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // updates are not used
    }

    @Override
    public void onProviderEnabled(String provider) {
        // updates are not used
    }

    @Override
    public void onProviderDisabled(String provider) {
        // updates are not used
    }
}
