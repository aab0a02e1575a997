/*
 * Stand-in for the Baidu map SDK's GeoCodeResult: the answer to an address-to-point request.
 * The app only registers for it; the stand-in GeoCoder never sends one.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
