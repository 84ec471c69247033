/*
 * Declares the package's MAPS_RECEIVE permission name as a string constant.
 */
package net.brivaria.kash5astore;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="net.brivaria.kash5astore.permission.MAPS_RECEIVE";
  }
}
