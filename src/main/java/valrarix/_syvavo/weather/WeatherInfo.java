package valrarix._syvavo.weather;

/**
 * The current weather the clock widget shows: condition text (as in WeatherData), temperatures
 * and whether it is night at the place.
 */
public class WeatherInfo {
	public String conditionText;
	public int temperatureCelsius;
	public int temperatureFahrenheit;
	public boolean isNight;
}
