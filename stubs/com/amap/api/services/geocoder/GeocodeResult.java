// Stand-in for Amap search SDK's GeocodeResult (Amap's search servers): only named by the listener; no forward geocoding is asked for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
