package com.tencent.map.geolocation;

/**
 * Stand-in for Tencent location's TencentLocation: where the device is.
 */
public interface TencentLocation {

    String getCity();

    String getDistrict();
}
