package valrarix.solar;

import java.util.Calendar;

/**
 * Sunrise, sunset and how dark it is for a place and day, from the standard solar equations
 * (fractional year, equation of time, declination; the sun's centre 0.833 degrees below the
 * horizon at sunrise and sunset). Minutes are minutes of the local day in the date's time zone.
 */
public class SolarCalculator {
	/** The day calculated for; calculate(minute, true) moves it to today. */
	protected final Calendar date = Calendar.getInstance();

	private float latitude = 0f;
	private float longitude = 0f;
	private int sunriseMinute = 0;
	private int sunsetMinute = 0;
	private float nightFactor = 0f;

	public void setLocation(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Works out sunrise and sunset for the day and the night factor at minuteOfDay. A day with no
	 * sunrise or no sunset (polar day or night) gives 0 for it.
	 */
	public void calculate(int minuteOfDay, boolean today) {
		if (today) {
			date.setTimeInMillis(System.currentTimeMillis());
		}
		double gamma = 2.0 * Math.PI / 365.0 * (date.get(Calendar.DAY_OF_YEAR) - 1 + (minuteOfDay / 60.0 - 12.0) / 24.0);
		double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
				- 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
		double decl = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
				- 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
				- 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
		double lat = Math.toRadians(latitude);
		int offset = (date.get(Calendar.ZONE_OFFSET) + date.get(Calendar.DST_OFFSET)) / 60000;

		double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(decl)) - Math.tan(lat) * Math.tan(decl);
		if (cosHa < -1 || cosHa > 1) {
			sunriseMinute = 0;
			sunsetMinute = 0;
		} else {
			double ha = Math.toDegrees(Math.acos(cosHa));
			sunriseMinute = toLocalMinute(720 - 4 * (longitude + ha) - eqTime + offset);
			sunsetMinute = toLocalMinute(720 - 4 * (longitude - ha) - eqTime + offset);
		}

		// Elevation of the sun at minuteOfDay: 0 while it is up, 1 once it is 6 degrees below the
		// horizon (the end of civil twilight), linear in between.
		double hourAngle = Math.toRadians(((minuteOfDay - offset) + eqTime + 4 * longitude) / 4.0 - 180.0);
		double sinElevation = Math.sin(lat) * Math.sin(decl) + Math.cos(lat) * Math.cos(decl) * Math.cos(hourAngle);
		double elevation = Math.toDegrees(Math.asin(sinElevation));
		nightFactor = (float) Math.max(0.0, Math.min(1.0, (-0.833 - elevation) / (6.0 - 0.833)));
	}

	private static int toLocalMinute(double minute) {
		int result = (int) Math.round(minute) % 1440;
		return result < 0 ? result + 1440 : result;
	}

	public int getSunriseMinute() {
		return sunriseMinute;
	}

	public int getSunsetMinute() {
		return sunsetMinute;
	}

	public float getNightFactor() {
		return nightFactor;
	}
}
