package com.garbetra.apps.edirectory.arcaKit.model;

import com.garbetra.apps.edirectory.arcaKit.annotation.AKElement;
import com.garbetra.apps.edirectory.arcaKit.annotation.AKEntity;
import com.garbetra.apps.edirectory.arcaKit.constants.AKResource;
import com.google.android.gms.maps.model.LatLng;

/**
 * The days of one year that have events, month by month. It is the single "results" object of an
 * event request searched by calendar: {"year": 2014, "01": [3, 15], "02": [], ..., "12": [24]},
 * each month an array of day numbers (1 to 31). A month left out has no events; a new instance
 * has none in any month.
 */
@AKEntity(resource = AKResource.Event)
public class AKEventCalendar extends AKObject {

    private static final long serialVersionUID = -1262573386574451893L;

    private int year;
    /**
     * Keys are two digits with a leading zero, so a key "1" would not fill January. Each array
     * starts empty, so a month the JSON leaves out has no days.
     */
    @AKElement(name = "01")
    private int[] january = new int[0];
    @AKElement(name = "02")
    private int[] february = new int[0];
    @AKElement(name = "03")
    private int[] march = new int[0];
    @AKElement(name = "04")
    private int[] april = new int[0];
    @AKElement(name = "05")
    private int[] may = new int[0];
    @AKElement(name = "06")
    private int[] june = new int[0];
    @AKElement(name = "07")
    private int[] july = new int[0];
    @AKElement(name = "08")
    private int[] august = new int[0];
    @AKElement(name = "09")
    private int[] september = new int[0];
    @AKElement(name = "10")
    private int[] october = new int[0];
    @AKElement(name = "11")
    private int[] november = new int[0];
    @AKElement(name = "12")
    private int[] december = new int[0];

    /**
     * The year these days belong to; 0 for an empty calendar.
     */
    public int getYear() {
        return year;
    }

    /**
     * The days with events in a month.
     *
     * @param month zero-based as Calendar.MONTH: 0 is January, 11 is December
     * @return day numbers of the month (1 to 31); empty, never null, for a month without events or
     *         a month out of range
     */
    public int[] getDays(int month) {
        int[] days;
        // Zero-based: 1 returns February, not January.
        switch (month) {
            case 0: days = january; break;
            case 1: days = february; break;
            case 2: days = march; break;
            case 3: days = april; break;
            case 4: days = may; break;
            case 5: days = june; break;
            case 6: days = july; break;
            case 7: days = august; break;
            case 8: days = september; break;
            case 9: days = october; break;
            case 10: days = november; break;
            case 11: days = december; break;
            default: days = null; break;
        }
        // A month set to null comes back as a fresh empty array. Any other array is the stored
        // one, not a copy, so writing into it changes this calendar.
        return days != null ? days : new int[0];
    }

    /**
     * Like the configuration, the calendar has no id, title or point.
     */
    @Override
    public long getId() {
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public LatLng getPoint() {
        return null;
    }
}
