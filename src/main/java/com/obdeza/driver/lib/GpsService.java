package com.obdeza.driver.lib;

/**
 * The driver's location tracker. OrderBaru keeps a field of this type but never uses it; the
 * screens read the last known location themselves.
 */
public class GpsService {
}
