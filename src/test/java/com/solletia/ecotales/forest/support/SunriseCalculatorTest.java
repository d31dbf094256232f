/*
 * Checks that suSunriseCalculator.calculateTwilight turns a UTC instant, latitude and longitude
 * into sunrise and sunset epoch milliseconds in gnSunrise and gnSunset, matching London's solstice
 * times within five minutes and handling polar night and day.
 */
package com.solletia.ecotales.forest.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;

import org.junit.Test;

public class SunriseCalculatorTest {
    private static final double LONDON_LAT = 51.5074, LONDON_LONG = -0.1278;
    /**
     * Five minutes in milliseconds, the allowed delta for each time.
     */
    private static final long MINUTES_5 = 5 * 60 * 1000;

    private static long at(String isoUtc) {
        return Instant.parse(isoUtc).toEpochMilli();
    }

    @Test
    public void londonSummerAndWinterMatchTheAlmanac() {
        suSunriseCalculator lrCalculator = new suSunriseCalculator();

        // Reusing one calculator shows that each call overwrites both fields.
        lrCalculator.calculateTwilight(at("2024-06-21T10:00:00Z"), LONDON_LAT, LONDON_LONG);
        assertEquals(at("2024-06-21T03:43:00Z"), lrCalculator.gnSunrise, MINUTES_5);
        assertEquals(at("2024-06-21T20:21:00Z"), lrCalculator.gnSunset, MINUTES_5);

        // A 22:00 instant still yields that same date's sunrise and sunset.
        lrCalculator.calculateTwilight(at("2024-12-21T22:00:00Z"), LONDON_LAT, LONDON_LONG);
        assertEquals(at("2024-12-21T08:04:00Z"), lrCalculator.gnSunrise, MINUTES_5);
        assertEquals(at("2024-12-21T15:53:00Z"), lrCalculator.gnSunset, MINUTES_5);
    }

    @Test
    public void polarNightHasNoDaylightAndPolarDayNoNight() {
        suSunriseCalculator lrCalculator = new suSunriseCalculator();

        lrCalculator.calculateTwilight(at("2024-12-21T12:00:00Z"), 78.22, 15.65); // Svalbard
        // Polar night: equal times mean zero daylight.
        assertEquals(lrCalculator.gnSunrise, lrCalculator.gnSunset);

        lrCalculator.calculateTwilight(at("2024-06-21T12:00:00Z"), 78.22, 15.65);
        // Polar day: the gap is at least 24 hours, less one second of rounding.
        assertTrue(lrCalculator.gnSunset - lrCalculator.gnSunrise >= 24 * 60 * 60 * 1000 - 1000);
    }
}
