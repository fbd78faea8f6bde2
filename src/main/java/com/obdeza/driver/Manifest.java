/*
 * Holds this app's MAPS_RECEIVE permission name as a string constant.
 */
package com.obdeza.driver;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.obdeza.driver.permission.MAPS_RECEIVE";
  }
}
