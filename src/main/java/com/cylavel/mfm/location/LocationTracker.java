/*
 * Tracks the device location and passes the best fix so far to registered callbacks.
 * startListening reads a last known fix at once. It then registers this object on the best enabled
 * provider that meets the fine-accuracy criteria, plus a one-shot network listener when the
 * network is a different provider. Every fix, whether from either listener or from the last-known
 * lookup, goes through chooseBetterLocation, which keeps lastLocation and calls every handler with
 * it. The first non-null fix reaching this object's own callback unregisters both listeners, so
 * each startListening call yields at most one fix from the best provider.
 */
package com.cylavel.mfm.location;

import android.Manifest;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.Logger2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocationTracker implements LocationListener, LocationSource {
    private static final long minUpdateIntervalMs = 1000;
    private static final long minDistanceM = 0;
    /**
     * Five minutes; a fix older than this counts as stale in chooseBetterLocation.
     */
    private static final long maxLocationAgeMs = 300_000;

    private static final Logger2 log = Logger2.LogFactory.getLogger();
    private static final Criteria criteria = new Criteria();

    static {
        // Used with getBestProvider, which, with enabledOnly true, picks only among enabled
        // providers; no power limit is set.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
    }

    /**
     * The current best fix, shared by both listeners and every handler; it is null until a fix or
     * a last-known location has been seen.
     */
    private Location lastLocation;

    // Takes a single fix from the network provider, then unregisters itself
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Unlike the main callback, this listener removes only itself, so the best-provider
            // registration stays active.
            if (location == null)
                return;

            LocationManager locationManager = AndroidUtils.getLocationManager();
            if (locationManager != null)
                locationManager.removeUpdates(this);

            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String providerName, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String providerName) {}

        @Override
        public void onProviderDisabled(String providerName) {}
    };

    /**
     * Handlers are called in the order they were added.
     */
    private List<LocationCallback> handlers = new LinkedList<>();

    @Inject
    private LocationTracker() {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (log.isDebugEnabled()) {
            log.debug("onLocationChanged: {}", location);
        }

        if (location == null)
            return;

        // Unregistering first makes this a one-shot listener: both this object and the network
        // listener are removed before the fix is applied.
        stopListening();

        updateLocation(location);
    }

    /**
     * Start listening for location updates according to the criteria set in {@link #criteria}.
     *
     * @return True if a location is known once listening has started. False otherwise.
     */
    public synchronized boolean startListening() {
        LocationManager locationManager = AndroidUtils.getLocationManager();
        if (locationManager == null) {
            log.debug("LocationManager was not detected on this device.");
            return false;
        }

        String locationProviderName = locationManager.getBestProvider(criteria, true);
        if (locationProviderName == null) {
            log.debug("Location provider was not found on this device.");
            return false;
        }

        boolean allowed = AndroidUtils.hasAnyPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        if (!allowed) {
            log.debug("User hasn't grant location permissions");
            return false;
        }

        // Obtain last known location immediately
        Location lastKnownLocation = locationManager.getLastKnownLocation(locationProviderName);
        // Falls back to the passive provider's cached fix when the chosen provider has none.
        if (lastKnownLocation == null) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        // Called even with null. If no fix was known before, handlers are told null; otherwise the
        // old fix is kept and sent again.
        updateLocation(lastKnownLocation);

        if (!LocationManager.NETWORK_PROVIDER.equals(locationProviderName)
            && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            // Also ask the network provider when it is not the best provider itself
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minUpdateIntervalMs, 0/* meters*/, listener);
        }

        // Register location listener
        if (log.isDebugEnabled()) {
            log.debug("Registering this location listener: {}", this);
        }
        locationManager.requestLocationUpdates(locationProviderName, minUpdateIntervalMs, minDistanceM, this);

        // This can be true because of a fix kept from an earlier call, even when no location is
        // known now.
        return lastLocation != null;
    }

    /**
     * Stops listening for location updates.
     */
    public void stopListening() {
        LocationManager locationManager = AndroidUtils.getLocationManager();
        if (locationManager == null)
            return;

        if (log.isDebugEnabled()) {
            log.debug("Unregistering this location listener: {}", this);
        }
        locationManager.removeUpdates(this);
        locationManager.removeUpdates(listener);
    }

    @Override
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void addHandler(LocationCallback callback) {
        // No comparison happens here, and the value passed may be null if nothing is known yet.
        callback.handle(lastLocation);
        handlers.add(callback);
    }

    private void updateLocation(Location location) {
        // Handlers hear the chosen fix, which may be the unchanged old one, so they can be called
        // repeatedly with the same value.
        lastLocation = chooseBetterLocation(location);

        Iterator<LocationCallback> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            LocationCallback callback = iterator.next();
            callback.handle(lastLocation);
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix.
     *
     * @param location The new Location that you want to evaluate
     * @return The better Location object based on recency and accuracy.
     */
    private Location chooseBetterLocation(Location location) {
        if (log.isDebugEnabled()) {
            log.debug("getBetterLocation: Old: {}", lastLocation);
            log.debug("getBetterLocation: New: {}", location);
        }

        if (lastLocation == null) {
            if (log.isDebugEnabled()) {
                log.debug("unknown last location, using new location");
            }
            return location;
        }

        if (location == null) {
            if (log.isDebugEnabled()) {
                log.debug("updated location is unknown, returning old location.");
            }
            return lastLocation;
        }

        // Ages are measured from the current wall-clock time, so a smaller delta means a newer
        // fix.
        long currentTime = System.currentTimeMillis();
        long locationUpdateDelta = currentTime - location.getTime();
        long lastLocationUpdateDelta = currentTime - lastLocation.getTime();


        // Check whether the new location fix is newer or older
        boolean locationIsMostRecent = locationUpdateDelta < lastLocationUpdateDelta;

        boolean accuracyComparable = location.hasAccuracy() && lastLocation.hasAccuracy();
        // Smaller accuracy means a tighter radius. This value is computed even when accuracy is
        // missing, and the fifth rule uses it without checking accuracyComparable.
        boolean locationIsMoreAccurate = location.getAccuracy() < lastLocation.getAccuracy();


        // Example: the old fix is 60 s old with 20 m accuracy and the new fix is 10 s old with 50
        // m. The two are comparable but the new one is not more accurate, and the old one is
        // within 300 s, so the old fix is kept. Had the old fix been 400 s old, the third rule
        // would fail and the fourth would pick the newer fix.
        boolean locationIsInTimeThreshold = locationUpdateDelta <= maxLocationAgeMs;
        boolean lastLocationIsInTimeThreshold = lastLocationUpdateDelta <= maxLocationAgeMs;

        if (log.isDebugEnabled()) {
            log.debug("locationUpdateDelta:\t\t\t{}", locationUpdateDelta);
            log.debug("lastLocationUpdateDelta:\t\t{}", lastLocationUpdateDelta);
            log.debug("locationIsMostRecent:\t\t\t{}", locationIsMostRecent);
            log.debug("accuracyComparable:\t\t\t{}", accuracyComparable);
            log.debug("locationIsMoreAccurate:\t\t{}", locationIsMoreAccurate);
            log.debug("locationIsInTimeThreshold:\t\t{}", locationIsInTimeThreshold);
            log.debug("lastLocationIsInTimeThreshold:\t{}", lastLocationIsInTimeThreshold);
        }

        // Comparable accuracy, new fix is more accurate and more recent
        if (accuracyComparable && locationIsMoreAccurate && locationIsMostRecent) {
            if (log.isDebugEnabled()) {
                log.debug("+Accuracy, +Time, using new: {}", location);
            }
            return location;
        }
        // Comparable accuracy, new fix is more accurate but outside the time threshold
        else if (accuracyComparable && locationIsMoreAccurate && !locationIsInTimeThreshold) {
            if (log.isDebugEnabled()) {
                log.debug("+Accuracy, -Time. Using old: {}", lastLocation);
            }
            // A more accurate but stale fix is rejected only when it is not newer, since newer
            // ones were already taken by the first rule.
            return lastLocation;
        }
        // Comparable accuracy, new fix is not more accurate and the old fix is within the time threshold
        else if (accuracyComparable && !locationIsMoreAccurate && lastLocationIsInTimeThreshold) {
            if (log.isDebugEnabled()) {
                log.debug("-Accuracy -Time. Using old: {}", lastLocation);
            }
            // Within five minutes, a comparable fix that is no more accurate does not displace the
            // current one, even if it is newer.
            return lastLocation;
        }
        // New fix is more recent
        else if (locationIsMostRecent) {
            if (log.isDebugEnabled())
                log.debug("?Accuracy, +Time. Using new: {}", location);
            // A newer fix reaches this rule only when accuracy is not comparable or the current
            // fix is stale.
            return location;
        }
        // New fix is more accurate
        else if (locationIsMoreAccurate) {
            if (log.isDebugEnabled())
                log.debug("+Accuracy, ?Time. Using new: {}", location);
            // With comparable accuracy, this takes an older but more accurate fix that is within
            // five minutes.
            return location;
        }
        // Old fix is outside the time threshold
        else if (!lastLocationIsInTimeThreshold) {
            if (log.isDebugEnabled())
                log.debug("Old location too old. Using new: {}", location);
            // The new fix wins here even though it is neither newer nor more accurate.
            return location;
        }

        // Keep old location
        if (log.isDebugEnabled())
            log.debug("Poor comparitive data. Using old: {}", lastLocation);

        return lastLocation;
    }

    public static boolean isLocationEnabled() {
        try {
            // Any location mode other than off counts as enabled; the check reads the system
            // setting and ignores this tracker's state.
            return Settings.Secure.getInt(AppContextHolder.context.getContentResolver(), Settings.Secure.LOCATION_MODE) !=
                   Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException ex) {
            // A missing setting is treated as disabled.
            return false;
        }
    }

    /**
     * Provider and status events are not used; these empty methods only satisfy LocationListener.
     */
    @Override
    public void onProviderDisabled(String providerName) {}

    @Override
    public void onProviderEnabled(String providerName) {}

    @Override
    public void onStatusChanged(String providerName, int status, Bundle extras) {}
}
