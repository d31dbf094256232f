package com.solletia.ecotales.forest.support;

/**
 * Sunrise and sunset of a day at a place, from the sun's position (the sunrise equation).
 */
public class suSunriseCalculator {
	private static final double cJulianDayOfEpoch = 2440587.5;	// Julian day of 1970-01-01 00:00 UTC
	private static final double cJulianDay2000 = 2451545.0;		// Julian day of 2000-01-01 12:00 UTC
	private static final double cMilisecPerDay = 86400000.0;

	public long gnSunrise;	// epoch milliseconds
	public long gnSunset;	// epoch milliseconds

	/**
	 * Fill gnSunrise and gnSunset for the solar day of inTime at the given place (degrees, east and north positive).
	 * In a polar night both are the solar noon; in a polar day they lie half a day before and after it.
	 */
	public void calculateTwilight (long inTime, double inLatitude, double inLongitude) {
		double lnJulianDate = inTime / cMilisecPerDay + cJulianDayOfEpoch;
		double lnDay = Math.round (lnJulianDate - cJulianDay2000 + inLongitude / 360.0);
		double lnMeanNoon = lnDay - inLongitude / 360.0;

		double lnAnomaly = Math.toRadians ((357.5291 + 0.98560028 * lnMeanNoon) % 360.0);
		double lnCenter = 1.9148 * Math.sin (lnAnomaly) + 0.0200 * Math.sin (2 * lnAnomaly) + 0.0003 * Math.sin (3 * lnAnomaly);
		double lnEclipticLong = Math.toRadians ((Math.toDegrees (lnAnomaly) + lnCenter + 180.0 + 102.9372) % 360.0);
		double lnTransit = cJulianDay2000 + lnMeanNoon + 0.0053 * Math.sin (lnAnomaly) - 0.0069 * Math.sin (2 * lnEclipticLong);

		double lnSinDeclination = Math.sin (lnEclipticLong) * Math.sin (Math.toRadians (23.4397));
		double lnCosDeclination = Math.cos (Math.asin (lnSinDeclination));
		double lnLat = Math.toRadians (inLatitude);
		double lnCosHourAngle = (Math.sin (Math.toRadians (-0.833)) - Math.sin (lnLat) * lnSinDeclination)
				/ (Math.cos (lnLat) * lnCosDeclination);
		lnCosHourAngle = Math.max (-1.0, Math.min (1.0, lnCosHourAngle));	// polar day or night
		double lnHourAngle = Math.toDegrees (Math.acos (lnCosHourAngle)) / 360.0;

		gnSunrise = Math.round ((lnTransit - lnHourAngle - cJulianDayOfEpoch) * cMilisecPerDay);
		gnSunset = Math.round ((lnTransit + lnHourAngle - cJulianDayOfEpoch) * cMilisecPerDay);
	}
}
