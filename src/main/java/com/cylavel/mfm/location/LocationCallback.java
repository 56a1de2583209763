package com.cylavel.mfm.location;

import android.location.Location;

/**
 * Receives each location chosen by a LocationSource; the location may be null when none is known
 * yet.
 */
public interface LocationCallback {

    /**
     * Callback for handling an updated location.
     *
     * @param location updated location
     */
    void handle(Location location);
}
