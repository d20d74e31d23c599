/*
 * Converts between miles, kilometers and meters using the international mile of 1.609344 km; for
 * example, metersInMiles(1609.344) gives 1.6093 km and then 1.0 mile.
 */
package com.garbetra.apps.edirectory.util;

public class Metrics {

    private static final double MILE_IN_KM = 1.609344;

    public static double mileInKms(double miles) {
        return MILE_IN_KM * miles;
    }

    public static double kmInMiles(double kms) {
        return kms / MILE_IN_KM;
    }

    public static double metersInMiles(double meters) {
        return kmInMiles(meters / 1000);
    }

    public static double metersInKm(double meters) {
        return meters / 1000;
    }

}
