// Stand-in for com.amap.api.services.geocoder.GeocodeResult of the AMap search SDK (servers not reachable
// here): the answer to a forward geocode, which the app never asks for; its listeners only name the type.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
