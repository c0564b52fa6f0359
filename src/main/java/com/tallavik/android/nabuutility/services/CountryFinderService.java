/*
 * A start creates a CountryClient and then runs a CountryFinderTask; client is assigned before the
 * task is started. connect takes the newest last-known location from the enabled providers and
 * reverse-geocodes it. If that gives no country, it falls back to NabuUtility.getCountryCode. It
 * stores the code in upper case and stops the service.
 */
package com.tallavik.android.nabuutility.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import java.util.List;
import java.util.Locale;

/**
 * Started from the splash screen: finds the phone's country from its last known location (else
 * the SIM or locale country) and keeps it in pref COUNTRY_CODE.
 */
public class CountryFinderService extends Service {

    static final String TAG = CountryFinderService.class.getSimpleName();

    CountryClient client;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces any previous client.
        client = new CountryClient(this);
        new CountryFinderTask(this).execute();
        return START_NOT_STICKY;
    }

    /**
     * Looks up the country on connect and stops the service.
     */
    static final class CountryClient {
        /**
         * Used for the system service, the Geocoder context, the prefs write and stopSelf.
         */
        final CountryFinderService service;

        CountryClient(CountryFinderService service) {
            this.service = service;
        }

        void connect() {
            String country = null;
            try {
                LocationManager manager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
                Location location = null;
                // Only enabled providers are asked. The newest fix by getTime wins: a fix at time
                // 1000 beats one at 900.
                for (String provider : manager.getProviders(true)) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
                // When no Geocoder backend is present, the location is ignored and the fallback is
                // used.
                if (location != null && Geocoder.isPresent()) {
                    // Asks for a single address. This call blocks while the lookup runs.
                    List<Address> addresses = new Geocoder(service, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        country = addresses.get(0).getCountryCode();
                    }
                }
            } catch (Exception e) {
                // Any failure here, for example a missing location permission or a geocoder I/O
                // error, is logged and the fallback is used.
                Logger2.logLongError(TAG, "Location lookup failed: " + e.getMessage());
            }
            // Covers both the case with no address and an address with an empty country code.
            if (TextUtils.isEmpty(country)) {
                country = NabuUtility.getCountryCode(service);
            }
            // Locale.US keeps the upper-casing independent of the phone's language.
            NabuPrefs.putString(service, "COUNTRY_CODE", country.toUpperCase(Locale.US));
            // Runs after every lookup, whether it succeeded or not.
            service.stopSelf();
        }
    }
}
