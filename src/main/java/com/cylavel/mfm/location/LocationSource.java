package com.cylavel.mfm.location;

import android.location.Location;

/**
 * Source of the most recent device location and of updates to it.
 */
public interface LocationSource {

    Location getLastLocation();

    // The callback is called at once with the last location and then on every update.
    void addHandler(LocationCallback callback);
}
