package valrarix.solar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class SolarCalculatorTest {

    private static SolarCalculator at(float lat, float lon, String zone, int year, int month, int day) {
        SolarCalculator calculator = new SolarCalculator();
        calculator.setLocation(lat, lon);
        // The zone is set before the fields, so the date means local noon there; months count from
        // 0, as Calendar.JUNE does.
        calculator.date.setTimeZone(TimeZone.getTimeZone(zone));
        calculator.date.set(year, month, day, 12, 0);
        return calculator;
    }

    @Test
    public void sunriseSunsetAndNightForKnownPlacesAndDays() {
        // London at midsummer 2014: sunrise 04:43, sunset 21:21 (BST).
        SolarCalculator london = at(51.5074f, -0.1278f, "Europe/London", 2014, Calendar.JUNE, 21);
        // The argument is the minute of the day: noon here and 01:00 below, giving night factors 0
        // and 1.
        london.calculate(12 * 60, false);
        assertEquals(4 * 60 + 43, london.getSunriseMinute(), 2);
        assertEquals(21 * 60 + 21, london.getSunsetMinute(), 2);
        assertEquals(0f, london.getNightFactor(), 0f);
        london.calculate(60, false);
        assertEquals(1f, london.getNightFactor(), 0f);

        // Sydney at midwinter 2014: sunrise 07:00, sunset 16:54 (AEST).
        SolarCalculator sydney = at(-33.8688f, 151.2093f, "Australia/Sydney", 2014, Calendar.JUNE, 21);
        sydney.calculate(12 * 60, false);
        assertEquals(7 * 60, sydney.getSunriseMinute(), 2);
        assertEquals(16 * 60 + 54, sydney.getSunsetMinute(), 2);

        // Tromsø at midsummer: the sun never sets, so neither time exists.
        SolarCalculator tromso = at(69.6492f, 18.9553f, "Europe/Oslo", 2014, Calendar.JUNE, 21);
        // At polar day both times read 0, and midnight still counts as no night.
        tromso.calculate(0, false);
        assertEquals(0, tromso.getSunriseMinute());
        assertEquals(0, tromso.getSunsetMinute());
        assertEquals(0f, tromso.getNightFactor(), 0f);
    }
}
