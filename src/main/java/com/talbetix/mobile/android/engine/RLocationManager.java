/*
 * Tells whether the device's last known location lies in a given country by reverse-geocoding the
 * first cached fix any location provider has. No new fix is requested, so the answer rests only on
 * what the system already holds.
 */
package com.talbetix.mobile.android.engine;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class RLocationManager {

    /**
     * Public and assigned by callers; this class never sets it.
     */
    public static RLocationManager instance;

    private final Context context;

    public RLocationManager(Context context) {
        this.context = context;
    }

    /**
     * "YES" when the device's last known location is in the given country, "NO" when it is
     * elsewhere, "ERROR" when there is no location, no permission or no geocoder answer.
     */
    public String isDeviceInContry(String countryCode) {
        Location location = getLastKnownLocation();
        if (location == null || !Geocoder.isPresent()) {
            return "ERROR";
        }
        try {
            // Only one address is requested, and only its country code is compared, ignoring case,
            // so "lt" matches "LT".
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return "ERROR";
            }
            return countryCode.equalsIgnoreCase(addresses.get(0).getCountryCode()) ? "YES" : "NO";
        } catch (IOException e) {
            Log.w(RLocationManager.class.getSimpleName(), "Geocoder failed", e);
            return "ERROR";
        }
    }

    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Providers are tried in getAllProviders order and the first non-null cached fix wins,
            // whatever its age or accuracy; a SecurityException for missing permission ends the
            // search with null.
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            Log.w(RLocationManager.class.getSimpleName(), "No location permission", e);
        }
        return null;
    }

}
