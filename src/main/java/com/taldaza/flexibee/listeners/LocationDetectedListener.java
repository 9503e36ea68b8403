/*
 * Callback that receives a detected Location, or null when no location provider is enabled.
 */
package com.taldaza.flexibee.listeners;

import android.location.Location;

public interface LocationDetectedListener {

    public void OnLocationDetected(Location detectedLocation);
}
