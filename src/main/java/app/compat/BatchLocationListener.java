/*
 * Re-declares the LocationListener callbacks as abstract, including the list-based
 * onLocationChanged and onFlushComplete, so every implementer must define all five.
 */
package app.compat;

import android.location.LocationListener;
import android.os.Bundle;

import java.util.List;

public interface BatchLocationListener extends LocationListener {


    @Override
    void onProviderEnabled(String provider);

    @Override
    void onProviderDisabled(String provider);

    @Override
    void onStatusChanged(String provider, int status, Bundle extras);

    @Override
    void onLocationChanged(List locations);

    @Override
    void onFlushComplete(int requestCode);
}
