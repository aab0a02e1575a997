/*
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the city and address of a point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String city;
    }

    private final AddressComponent addressDetail = new AddressComponent();
    private String address;

    ReverseGeoCodeResult(ERRORNO error, String city, String address) {
        this.error = error;
        this.addressDetail.city = city;
        this.address = address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public String getAddress() {
        return address;
    }
}
