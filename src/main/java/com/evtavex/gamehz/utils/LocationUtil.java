package com.evtavex.gamehz.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location. Without the location permission or a known location, both
 * values are "".
 */
public class LocationUtil {

    public static String getLng() {
        Location location = getLastLocation();
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    public static String getLat() {
        Location location = getLastLocation();
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    private static Location getLastLocation() {
        try {
            // The callers pass no context, so the running application's one is used.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (Exception e) {
            // SecurityException without the permission
            e.printStackTrace();
        }
        return null;
    }
}
