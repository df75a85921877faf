/*
 * Declares the custom MAPS_RECEIVE permission name as a string constant.
 */
package net.dalmevia.Playas;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="net.dalmevia.Playas.permission.MAPS_RECEIVE";
    }
}
