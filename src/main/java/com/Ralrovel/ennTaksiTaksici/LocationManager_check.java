/*
 * Checks once, in the constructor, whether the GPS and network location providers are enabled and
 * keeps the result as a flag and a provider type. The getters only return those stored values, so
 * a later change in the device settings is seen only by a new instance. createLocationServiceError
 * shows a dialog that offers to open the system location settings.
 */
package com.Ralrovel.ennTaksiTaksici;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;

/**
 * 1 => NETWORK (GPS may also be on)
 * 2 => GPS only
 **/
public class LocationManager_check {

    /**
     * Boolean to check if either network based or gps based service is available
     */
    Boolean locationServiceBoolean = false;
    /**
     * Stays 0, with locationServiceBoolean staying false, when both providers are off.
     */
    int providerType = 0;

    /**
     * Kept as a field so the button listeners, built before the dialog exists, can dismiss it. It
     * is assigned in create() before any click can happen.
     */
    AlertDialog alert;

    LocationManager locationManager;

    public LocationManager_check(Context context) {

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The network provider takes priority whenever it is on: both on gives 1, only network
        // gives 1, only GPS gives 2. With both off, no branch runs.
        if (network_enabled && gps_enabled) {
            locationServiceBoolean = true;
            providerType = 1;
        } else if (!network_enabled && gps_enabled) {
            locationServiceBoolean = true;
            providerType = 2;
        } else if (network_enabled && !gps_enabled) {
            locationServiceBoolean = true;
            providerType = 1;
        }
    }

    public Boolean isLocationServiceAvailable() {
        return locationServiceBoolean;
    }

    public int getProviderType() {
        return providerType;
    }

    /**
     * Creates pop-up window if network based or gps based
     * service is not found.
     */
    public void createLocationServiceError(final Activity activityObj) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activityObj);
        // setCancelable(false) means back presses and outside taps do not close the dialog; only
        // its two buttons do.
        builder.setMessage(
                "Konumu Açmak İster Misiniz?")
                .setTitle("Konum Kapalı")
                .setCancelable(false)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings from the given activity. The
                                // providers are not checked again when the user returns.
                                activityObj.startActivity(callGPSSettingIntent);
                                alert.dismiss();
                            }
                        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        alert.dismiss();
                    }
                });
        alert = builder.create();
        alert.show();
    }

}
