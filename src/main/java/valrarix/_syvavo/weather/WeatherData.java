package valrarix._syvavo.weather;

import valrarix._engine30.RandomUtil;

/**
 * The weather a phrase speaks: condition name (sunny, rain, overcast, partly cloudy, cloudy, snow,
 * icy, storm, thunderstorm, mist, none), whether to use the alternate wording, and the temperature.
 */
public class WeatherData {
	public String condition;
	public boolean alternate;
	public int tempFahrenheit;
	public int tempCelsius;

	/** The widget's current weather as a phrase speaks it, with the wording picked at random; null for null. */
	public static WeatherData from(WeatherInfo info) {
		if (info == null) {
			return null;
		}
		WeatherData data = new WeatherData();
		data.condition = info.conditionText;
		data.alternate = RandomUtil.randomBoolean();
		data.tempFahrenheit = info.temperatureFahrenheit;
		data.tempCelsius = info.temperatureCelsius;
		return data;
	}
}
