package valrarix._syvavo.weather;

/**
 * The weather a phrase speaks: condition name (sunny, rain, overcast, partly cloudy, cloudy, snow,
 * icy, storm, thunderstorm, mist, none), whether to use the alternate wording, and the temperature.
 */
public class WeatherData {
	public String condition;
	public boolean alternate;
	public int tempFahrenheit;
	public int tempCelsius;
}
