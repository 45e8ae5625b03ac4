/*
 * Holds the region DorriBexClient.initialize uses with its built-in settings.
 */
package com.dorribex.lib.aws;

import com.amazonaws.regions.Regions;

abstract class RegionDefaults {
    final static Regions defaultRegion = Regions.EU_CENTRAL_1;
}
