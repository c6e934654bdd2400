/*
 * Builds spoken announcements as ordered lists of phrase keys and passes each list to the
 * inherited play method, whose boolean result the public check methods return. The add methods
 * only append keys. Weather chooses a condition or temperature phrase or spells out the degrees;
 * clock speaks a wake-up line in the early morning or else the time; quotes pick a line for a
 * named character; holidays append a greeting on fixed or computed dates. Holiday greetings are
 * rate-limited through per-day counters that persist in fields between calls. Three notice checks
 * set a flag when play succeeds, and reset clears all six flags.
 */
package syvavo.guardians;

import android.content.Context;
import android.text.TextUtils;

import valrarix._engine30.RandomUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PhraseGenerator extends valrarix._syvavo.PhrasePlayer {
	/**
	 * Every table here is indexed with RandomUtil.randomInt(0, table.length), so the pick range
	 * follows the array size when keys are added or removed.
	 */
	protected final static String[] sunnyPhrases = {
		"weather_condition_sunny_1",
		"weather_condition_sunny_2",
		"weather_condition_sunny_3",
	};
	protected final static String[] rainPhrases = {
		"weather_condition_rain_1",
		"weather_condition_rain_2",
		"weather_condition_rain_3",
	};
	/**
	 * Used when weather.alternate is set; with a single entry, the alternate rain, storm and
	 * thunderstorm cases always yield this one key.
	 */
	protected final static String[] rainLightPhrases = {
		"weather_condition_rain_2"
	};
	protected final static String[] snowPhrases = {
		"weather_condition_snow_1",
		"weather_condition_snow_2",
		"weather_condition_snow_3",
	};
	protected final static String[] snowLightPhrases = {
		"weather_condition_snow_2"
	};
	/**
	 * Non-alternate pick for 60 F and below, a subset of coldTempPhrases, which serves the
	 * alternate case.
	 */
	protected final static String[] coldTempPhrasesSome = {
		"weather_temperature_cold_1",
		"weather_temperature_cold_3",
	};
	protected final static String[] coldTempPhrases = {
		"weather_temperature_cold_1",
		"weather_temperature_cold_2",
		"weather_temperature_cold_3",
	};
	/**
	 * Non-alternate pick for above 60 F up to 80 F; warmTempPhrasesEarly covers the alternate
	 * case.
	 */
	protected final static String[] warmTempPhrasesLate = {
		"weather_temperature_warm_2",
	};
	protected final static String[] warmTempPhrasesEarly = {
		"weather_temperature_warm_1",
	};
	/**
	 * Non-alternate pick above 80 F; the alternate case draws from hotTempPhrases, which also
	 * holds this key.
	 */
	protected final static String[] hotTempPhrasesLate = {
		"weather_temperature_hot_2",
	};
	protected final static String[] hotTempPhrases = {
		"weather_temperature_hot_1",
		"weather_temperature_hot_2",
	};
	
	/**
	 * Spoken by addClockPhrases instead of the time when the hour of day is 5 through 9.
	 */
	protected final static String[] alarmPhrases = {
		"alarm_attention_idiot_get_movin",
		"alarm_attention_idiot_you_should_be_awake",
		"alarm_galaxy_isnt_gonna_save_itself",
		"alarm_this_plan_isnt_gonna_work",
		"alarm_unless_you_wanna_get_bit",
	};
	
	/**
	 * Picked by addQuotePhrases for the matching name; checkRandomPhrase weights each table by its
	 * length.
	 */
	protected final static String[] draxQuotes = {
		"quote_drax_behold",
		"quote_drax_goraths_bones",
		"quote_drax_liberation",
		"quote_drax_meet_my_foe",
		"quote_drax_sanity",
		"quote_drax_spirit",
		"quote_drax_who_i_am",
		"quote_drax_words",
	};
	protected final static String[] gamoraQuotes = {
		"quote_gamora_got_it_covered",
		"quote_gamora_honor",
		"quote_gamora_improvise",
		"quote_gamora_joking",
		"quote_gamora_let_you_live",
		"quote_gamora_nightmares",
		"quote_gamora_wasnt_the_plan",
	};
	protected final static String[] grootQuotes = {
		"quote_groot_angry",
		"quote_groot_friendly",
		"quote_groot_triumphant",
	};
	protected final static String[] starlordQuotes = {
		"quote_starlord_come_on",
		"quote_starlord_dude_a",
		"quote_starlord_dude_b",
		"quote_starlord_dude_c",
		"quote_starlord_ship",
		"quote_starlord_brought_down",
		"quote_starlord_dont_learn",
		"quote_starlord_with_them",
		"quote_starlord_legendary_outlaw",
		"quote_starlord_rock_this",
		"quote_starlord_little_dude",
		"quote_starlord_starlord",
		"quote_starlord_outlaws",
		"quote_starlord_ridiculous",
		"quote_starlord_groot",
		"quote_starlord_big_guns",
		"quote_starlord_handle_it",
	};
	protected final static String[] rocketQuotes = {
		"quote_rocket_attention_idiots",
		"quote_rocket_bite_and_bark",
		"quote_rocket_fur_and_bark",
		"quote_rocket_tough",
		"quote_rocket_heads_up",
		"quote_rocket_i_bite",
		"quote_rocket_plan",
		"quote_rocket_weapon",
		"quote_rocket_partnered",
		"quote_rocket_raccoon",
	};
	
	/**
	 * Set by checkEmailCap, checkSmsCap and checkMissedCallCap only when play returns true; reset
	 * clears all six.
	 */
	protected boolean capPhoneSent = false;
	protected boolean capEmailSent = false;
	protected boolean capSmsSent = false;
	protected boolean capMissedCallSent = false;
	protected boolean capCalendarSent = false;
	protected boolean capAlarmSent = false;	
	
	/**
	 * Holiday budget state kept across calls. holidayDay starts at 0, which no DAY_OF_YEAR value
	 * (1 to 366) matches, so the first call that finds a holiday resets the counters.
	 */
	protected int    holidayDay = 0;
	protected long   lastHolidayTime = 0;
	protected int    holidayPlayCount = 0;
	
	public PhraseGenerator(Context context) {
		super(context);
	}
	
	protected void addEmailCap(List<String> list) {
		list.add("cap_email");
	}
	
	/**
	 * Appends either one condition or temperature phrase, or the spoken degree sequence, chosen
	 * from the condition, the alternate flag and the temperature.
	 */
	protected void addWeatherPhrases(List<String> list, valrarix._syvavo.weather.WeatherData weather, boolean celsius) {
		// A null condition stays empty, which matches no branch below and leaves condPhrase empty.
		String condition = "";
		if (weather.condition != null)
			condition = weather.condition.toLowerCase(java.util.Locale.ENGLISH);
		
		String condPhrase = "";
		// Only the listed conditions produce a phrase: icy reuses snow, and storm or thunderstorm
		// reuse rain. Others, such as cloudy or mist, leave condPhrase empty.
		if (!weather.alternate) {
			if (TextUtils.equals(condition, "sunny"))
				condPhrase = sunnyPhrases[RandomUtil.randomInt(0, sunnyPhrases.length)];
			else if (TextUtils.equals(condition, "rain"))
				condPhrase = rainPhrases[RandomUtil.randomInt(0, rainPhrases.length)];
			else if (TextUtils.equals(condition, "snow"))
				condPhrase = snowPhrases[RandomUtil.randomInt(0, snowPhrases.length)];
			else if (TextUtils.equals(condition, "icy"))
				condPhrase = snowPhrases[RandomUtil.randomInt(0, snowPhrases.length)];
			else if (TextUtils.equals(condition, "storm"))
				condPhrase = rainPhrases[RandomUtil.randomInt(0, rainPhrases.length)];
			else if (TextUtils.equals(condition, "thunderstorm"))
				condPhrase = rainPhrases[RandomUtil.randomInt(0, rainPhrases.length)];
		} else {
			// The alternate branch has no sunny case, so sunny yields no condition phrase here.
			if (TextUtils.equals(condition, "rain"))
				condPhrase = rainLightPhrases[RandomUtil.randomInt(0, rainLightPhrases.length)];
			else if (TextUtils.equals(condition, "snow"))
				condPhrase = snowLightPhrases[RandomUtil.randomInt(0, snowLightPhrases.length)];
			else if (TextUtils.equals(condition, "icy"))
				condPhrase = snowLightPhrases[RandomUtil.randomInt(0, snowLightPhrases.length)];
			else if (TextUtils.equals(condition, "storm"))
				condPhrase = rainLightPhrases[RandomUtil.randomInt(0, rainLightPhrases.length)];
			else if (TextUtils.equals(condition, "thunderstorm"))
				condPhrase = rainLightPhrases[RandomUtil.randomInt(0, rainLightPhrases.length)];
		}
		
		String tempPhrase;
		// Bands always use Fahrenheit, even when celsius is set: above 80 is hot, above 60 up to
		// 80 is warm, and everything else is cold, including out-of-range values.
		if (weather.tempFahrenheit > 80) {
			if (weather.alternate)
				tempPhrase = hotTempPhrases[RandomUtil.randomInt(0, hotTempPhrases.length)];
			else
				tempPhrase = hotTempPhrasesLate[RandomUtil.randomInt(0, hotTempPhrasesLate.length)];
		} else if (weather.tempFahrenheit > 60) {
			if (weather.alternate)
				tempPhrase = warmTempPhrasesEarly[RandomUtil.randomInt(0, warmTempPhrasesEarly.length)];
			else
				tempPhrase = warmTempPhrasesLate[RandomUtil.randomInt(0, warmTempPhrasesLate.length)];
		} else {
			if (weather.alternate)
				tempPhrase = coldTempPhrases[RandomUtil.randomInt(0, coldTempPhrases.length)];
			else
				tempPhrase = coldTempPhrasesSome[RandomUtil.randomInt(0, coldTempPhrasesSome.length)];
		}
		
		// Only the unit that would be spoken is checked, against -120 to 120 inclusive.
		boolean validTemp = false;
		if (celsius) {
			if ((weather.tempCelsius >= -120) && (weather.tempCelsius <= 120))
				validTemp = true;
		} else {
			if ((weather.tempFahrenheit >= -120) && (weather.tempFahrenheit <= 120))
				validTemp = true;
		}
		
		// When true, the exact temperature in degrees is spoken
		boolean sayDegrees = true;
		// Example: with a condition phrase and a valid temperature, a draw of 1 says only the
		// condition and 2 only the temperature phrase. Any other value leaves sayDegrees true, so
		// the exact degrees are spoken.
		if (!TextUtils.isEmpty(condPhrase) && validTemp) {
			switch(RandomUtil.randomInt(0, 3)) {
			case 1:
				list.add(condPhrase);
				sayDegrees = false;
				break;
			case 2:
				list.add(tempPhrase);
				sayDegrees = false;
				break;
			}
		} else if (!TextUtils.isEmpty(condPhrase)) {
			// A condition with an unusable temperature never speaks degrees; one of the two
			// phrases is picked.
			if (RandomUtil.randomBoolean())
				list.add(tempPhrase);
			else
				list.add(condPhrase);
			sayDegrees = false;
		} else if (validTemp) {
			// With no condition phrase, a valid temperature gives either the band phrase or the
			// degrees.
			if (RandomUtil.randomBoolean()) {
				list.add(tempPhrase);
				sayDegrees = false;
			}
		} else {
			// Neither is usable, so the band phrase is spoken alone.
			list.add(tempPhrase);
			sayDegrees = false;
		}
		
		if (sayDegrees) {
			// Example: celsius with -5 gives weather_temperature_is, then weather_minus or
			// weather_negative, then weather_degrees_5, then weather_celsius only when the last
			// coin flip is true.
			list.add("weather_temperature_is");
			
			if (celsius) {
				if (weather.tempCelsius < 0) {
					if (RandomUtil.randomBoolean())
						list.add("weather_minus");
					else
						list.add("weather_negative");
				}
			} else {
				if (weather.tempFahrenheit < 0) {
					if (RandomUtil.randomBoolean())
						list.add("weather_minus");
					else
						list.add("weather_negative");
				}
			}
			
			// The sign is spoken separately above, so only the absolute value goes into the key;
			// Locale.US keeps its digits ASCII.
			list.add(
				String.format(
					Locale.US,
					"weather_degrees_%d",
					(celsius) ? Math.abs(weather.tempCelsius) : Math.abs(weather.tempFahrenheit)
				)
			);
			
			if (RandomUtil.randomBoolean()) {
				if (celsius)
					list.add("weather_celsius");
				else
					list.add("weather_fahrenheit");
			}
		}
	}
	
	/**
	 * A name matching none of the five, including null, appends nothing.
	 */
	protected void addQuotePhrases(List<String> list, String name) {
		if (TextUtils.equals(name, "drax"))
			list.add(draxQuotes[RandomUtil.randomInt(0, draxQuotes.length)]);
		else if (TextUtils.equals(name, "gamora"))
			list.add(gamoraQuotes[RandomUtil.randomInt(0, gamoraQuotes.length)]);
		else if (TextUtils.equals(name, "groot"))
			list.add(grootQuotes[RandomUtil.randomInt(0, grootQuotes.length)]);
		else if (TextUtils.equals(name, "starlord"))
			list.add(starlordQuotes[RandomUtil.randomInt(0, starlordQuotes.length)]);
		else if (TextUtils.equals(name, "rocket"))
			list.add(rocketQuotes[RandomUtil.randomInt(0, rocketQuotes.length)]);
	}
	
	/**
	 * Calendar months are zero-based: 0 is January, 1 February, 3 April, 9 October and 11
	 * December. Each matching holiday adds a one-key option, and one option is drawn when several
	 * match.
	 */
	protected void addHolidayPhrases(List<String> list, java.util.Calendar now, boolean rateLimited) {
		List<List<String>> options = new ArrayList<List<String>>();
		
		final int    year = now.get(Calendar.YEAR);
		final int    month = now.get(Calendar.MONTH);
		final int    day = now.get(Calendar.DAY_OF_MONTH);
		final int    dow = now.get(Calendar.DAY_OF_WEEK);
		final long   currentTime = now.getTimeInMillis();
		
		if ((month == 1) && (day == 14)) {
			ArrayList<String> option = new ArrayList<String>();
			option.add("clock_holiday_valentines_day");
			options.add(option);
		}
		
		if ((month == 3) && (day == 1)) {
			ArrayList<String> option = new ArrayList<String>();
			option.add("clock_holiday_aprilfools");
			options.add(option);
		}
		
		if ((month == 9) && (day == 31)) {
			ArrayList<String> option = new ArrayList<String>();
			option.add("clock_holiday_halloween");
			options.add(option);
		}
		
		if ((month == 11) && (day == 25)) {
			ArrayList<String> option = new ArrayList<String>();
			option.add("clock_holiday_holidays");
			options.add(option);
		}
		
		if ((month == 0) && (day == 1)) {
			ArrayList<String> option = new ArrayList<String>();
			option.add("clock_holiday_new_year");
			options.add(option);
		}
		
		if (isThanksgiving(day, dow, month)) {
			ArrayList<String> option = new ArrayList<String>();
			option.add("clock_holiday_thanksgiving");
			options.add(option);
		}
		
		if (isMothersDay(day, dow, month)) {
			ArrayList<String> option = new ArrayList<String>();
			option.add("clock_holiday_mothers_day");
			options.add(option);
		}
		
		if (isFathersDay(day, dow, month)) {
			ArrayList<String> option = new ArrayList<String>();
			option.add("clock_holiday_fathers_day");
			options.add(option);
		}
		
		if (isEaster(day, dow, month, year)) {
			ArrayList<String> option = new ArrayList<String>();
			option.add("clock_holiday_easter");
			options.add(option);
		}
		
		// On days with no matching holiday nothing is appended and the counters keep their values.
		if (options.size() > 0) {
			// Counters reset when the day of the year changes, so a new holiday day starts with a
			// fresh budget.
			if (now.get(Calendar.DAY_OF_YEAR) != holidayDay) {
				holidayDay = now.get(Calendar.DAY_OF_YEAR);
				holidayPlayCount = 0;
				lastHolidayTime = 0;
			}
			
			if (rateLimited) {
				// At most 10 greetings a day, each one waiting a minute longer than the last
				if (
					(holidayPlayCount < 10) &&
					((currentTime - lastHolidayTime) > (60000 * holidayPlayCount)) &&
					RandomUtil.randomBoolean()
				) {
					// Example: after three plays today, a fourth needs more than 180000 ms since
					// lastHolidayTime plus a true coin flip. The first play passes because
					// lastHolidayTime was reset to 0.
					holidayPlayCount++;
					lastHolidayTime = currentTime;
					
					// Every key of the chosen option is appended, so an option may hold a
					// multi-key greeting.
					List<String> option = options.get(RandomUtil.randomInt(0, options.size()));
					for (String phrase : option)
						list.add(phrase);
				}
			} else {
				// Without the rate limit the greeting always plays and holidayPlayCount is left
				// unchanged.
				lastHolidayTime = currentTime;
				
				List<String> option = options.get(RandomUtil.randomInt(0, options.size()));
				for (String phrase : option)
					list.add(phrase);
			}
		}
	}
	
	/**
	 * Hours 5 through 9 of the 24-hour clock play an alarm line and ignore timeFormat and
	 * withHolidays; other hours delegate to addTimePhrases.
	 */
	protected void addClockPhrases(List<String> list, java.util.Calendar now, boolean timeFormat, boolean withHolidays) {
		int hour = now.get(Calendar.HOUR_OF_DAY);
		if ((hour >= 5) && (hour < 10))
			list.add(alarmPhrases[RandomUtil.randomInt(0, alarmPhrases.length)]);
		else
			addTimePhrases(list, now, timeFormat, withHolidays);
	}
	
	/**
	 * capEmailSent turns true only when play reports success, and the same result is returned.
	 */
	public boolean checkEmailCap() {
		boolean played = false;
		
		List<String> list = new ArrayList<String>();
		addEmailCap(list);
		
		if (play(list)) {
			capEmailSent = true;
			played = true;
		}
		
		return played;
	}
	
	/**
	 * Month 10 is November and dow 5 is Thursday; days 22 to 28 hold exactly the fourth Thursday.
	 */
	protected boolean isThanksgiving(int day, int dow, int month) {
		if ((month == 10) && (dow == 5)) {
			if ((day >= 22) && (day <= 28))
				return true;
		}
		return false;
	}
	
	// Computes the Easter Sunday date for the given year and compares it with the given day
	protected boolean isEaster(int day, int dow, int month, int year) {
		boolean isEaster = false;
		// Only Sundays (dow 1) in March or April (months 2 and 3) reach the calculation; every
		// other day returns false.
		if ((dow == 1) && ((month == 2) || (month == 3))) {
			// year / 100 is already integer division, so the floor changes nothing; 2024 gives 20.
			int century = (int)Math.floor(year / 100);
			int golden = year % 19;
			// The epact is computed in float and floored before the century table adjusts it by
			// one or two.
			int epact = (int)Math.floor((century - 15.0f) / 2.0f + 202.0f - 11.0f * golden);
			switch(century) {
			case 21:
			case 24:
			case 25:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 34:
			case 35:
			case 38:
				epact--;
				break;
			case 33:
			case 36:
			case 37:
			case 39:
			case 40:
				epact -= 2;
				break;
			default:
				break;
			}
			int epactMod = epact % 30;
			int fullMoon = epactMod + 21;
			if ((epactMod == 29) || ((epactMod == 28) && (golden > 10)))
				fullMoon--;
			int fullMoonWeekday = (fullMoon - 19) % 7;
			// Maps (40 - century) % 4 to a correction: 0 stays 0, 1 stays 1, 2 becomes 3, and 3
			// becomes 4 then 5.
			int centuryOffset = (40 - century) % 4;
			if (centuryOffset == 3)
				centuryOffset++;
			int centuryCorrection = (centuryOffset > 1) ? centuryOffset + 1 : centuryOffset;
			int yearOfCentury = year % 100;
			// The cast binds before % 7, so the floored quarter-year sum is reduced mod 7. Example
			// for 2024: century 20, golden 10, epact 94, epactMod 4, fullMoon 25, fullMoonWeekday
			// 6, correction 0 and (24 / 4 + 24) % 7 = 2, so Easter = 25 + (12 % 7 + 1) = 31 in
			// month 2.
			int Easter = fullMoon + ((20 - fullMoonWeekday - centuryCorrection - (int)Math.floor(yearOfCentury / 4.0f + yearOfCentury) % 7) % 7 + 1);
			int EasterMonth;
			// Values past 31 spill into April; for example, 35 becomes day 4 of month 3.
			if (Easter > 31) {
				Easter -= 31;
				EasterMonth = 3;
			} else {
				EasterMonth = 2;
			}
			if ((month == EasterMonth) && (day == Easter))
				isEaster = true;
		}
		return isEaster;
	}
	
	/**
	 * A null weather returns false without calling play.
	 */
	public boolean checkWeather(valrarix._syvavo.weather.WeatherData weather, boolean celsius) {
		boolean played = false;
		if (weather == null)
			return played;
		
		List<String> list = new ArrayList<String>();
		addWeatherPhrases(list, weather, celsius);
		
		played = play(list);
		return played;
	}
	
	/**
	 * An unrecognised name leaves the list empty, and that empty list is still passed to play.
	 */
	public boolean checkQuote(String name) {
		boolean played = false;
		
		List<String> list = new ArrayList<String>();
		addQuotePhrases(list, name);
		
		played = play(list);
		return played;
	}
	
	/**
	 * Two coin flips pick one of four announcements: the 12-hour time without holidays, made-up
	 * weather, the clock line, or a quote.
	 */
	public boolean checkRandomPhrase(java.util.Calendar now) {
		boolean played = false;
		
		List<String> list = new ArrayList<String>();
		
		if (RandomUtil.randomBoolean()) {
			if (RandomUtil.randomBoolean())
				addTimePhrases(list, now, false, false);
			else {
				valrarix._syvavo.weather.WeatherData weather = new valrarix._syvavo.weather.WeatherData();
				// Draws other than 1 to 10 give "none", which matches no condition branch, so only
				// the temperature is used.
				switch(RandomUtil.randomInt(0, 11)) {
				case 1:
					weather.condition = "cloudy";
					break;
				case 2:
					weather.condition = "partly cloudy";
					break;
				case 3:
					weather.condition = "overcast";
					break;
				case 4:
					weather.condition = "rain";
					break;
				case 5:
					weather.condition = "sunny";
					break;
				case 6:
					weather.condition = "icy";
					break;
				case 7:
					weather.condition = "snow";
					break;
				case 8:
					weather.condition = "mist";
					break;
				case 9:
					weather.condition = "thunderstorm";
					break;
				case 10:
					weather.condition = "storm";
					break;
				default:
					weather.condition = "none";
					break;
				}
				weather.alternate = RandomUtil.randomBoolean();
				weather.tempFahrenheit = RandomUtil.randomInt(-121, 121);
				// Celsius is derived with truncation toward zero: 50 F gives 10 and 0 F gives -17.
				// With celsius false below, only Fahrenheit is spoken.
				weather.tempCelsius = (int)((weather.tempFahrenheit - 32) * 5.0f / 9.0f);
				addWeatherPhrases(list, weather, false);
			}
		} else {
			if (RandomUtil.randomBoolean())
				addClockPhrases(list, now, false, false);
			else {
				// Picks a character in proportion to table size, 45 keys in all: indexes 0-16 go
				// to starlord, 17-26 to rocket, 27-33 to gamora, 34-41 to drax, and anything
				// higher to groot.
				final int max = (
					draxQuotes.length +
					gamoraQuotes.length +
					grootQuotes.length +
					starlordQuotes.length +
					rocketQuotes.length
				);
				
				int index = RandomUtil.randomInt(0, max);
				if (index < starlordQuotes.length)
					addQuotePhrases(list, "starlord");
				else {
					index -= starlordQuotes.length;
					if (index < rocketQuotes.length)
						addQuotePhrases(list, "rocket");
					else {
						index -= rocketQuotes.length;
						if (index < gamoraQuotes.length)
							addQuotePhrases(list, "gamora");
						else {
							index -= gamoraQuotes.length;
							if (index < draxQuotes.length)
								addQuotePhrases(list, "drax");
							else
								addQuotePhrases(list, "groot");
						}
					}
				}
			}
		}
		
		played = play(list);
		return played;
	}
	
	/**
	 * forceTime always speaks the time; otherwise a coin flip may route to addClockPhrases, which
	 * gives an alarm line during hours 5 to 9.
	 */
	public boolean checkTime(java.util.Calendar now, boolean is24HourFormat, boolean withHolidays, boolean forceTime) {
		boolean played = false;
		
		List<String> list = new ArrayList<String>();
		
		if (forceTime) {
			addTimePhrases(list, now, is24HourFormat, withHolidays);
		} else {
			if (RandomUtil.randomBoolean())
				addTimePhrases(list, now, is24HourFormat, withHolidays);
			else
				addClockPhrases(list, now, is24HourFormat, withHolidays);
		}
		
		played = play(list);
		return played;
	}
	
	protected void addSmsCap(List<String> list) {
		list.add("cap_sms");
	}
	
	/**
	 * 24-hour example: at 00:00, hour 0 maps to 24 and gives clock_time_24_hours_24; 13:05 gives
	 * clock_time_hour_13 then clock_time_min_5.
	 */
	protected void addTimePhrases(List<String> list, java.util.Calendar now, boolean is24HourFormat, boolean withHolidays) {
		list.add("clock_time_now");
		
		if (is24HourFormat) {
			int hour = now.get(Calendar.HOUR_OF_DAY);
			final int minute = now.get(Calendar.MINUTE);
			
			if (hour == 0)
				hour = 24;
			
			if (minute == 0)
				list.add(String.format(java.util.Locale.ENGLISH, "clock_time_24_hours_%d", hour));
			else {
				list.add(String.format(java.util.Locale.ENGLISH, "clock_time_hour_%d", hour));
				list.add(String.format(java.util.Locale.ENGLISH, "clock_time_min_%d", minute));
			}
		} else {
			int hour = now.get(Calendar.HOUR);
			final int minute = now.get(Calendar.MINUTE);
			final int ampm = now.get(Calendar.AM_PM);
			
			boolean isAM = false;
			if (ampm == Calendar.AM)
				isAM = true;
			
			// Calendar.HOUR is 0 at noon and midnight, so both are spoken as 12.
			if (hour == 0)
				hour = 12;
			
			switch(minute) {
			case 0:
				list.add(String.format(java.util.Locale.ENGLISH, "clock_time_hour_%d", hour));
				list.add("clock_time_oclock");
				if (isAM)
					list.add("clock_time_am");
				else
					list.add("clock_time_pm");
				break;
			case 15:
				// The quarter and half phrasings end without an am or pm key, unlike the numeric
				// form.
				if (RandomUtil.randomBoolean()) {
					list.add("clock_time_quarter_after");
					list.add(String.format(java.util.Locale.ENGLISH, "clock_time_hour_%d", hour));
				} else {
					list.add(String.format(java.util.Locale.ENGLISH, "clock_time_hour_%d", hour));
					list.add(String.format(java.util.Locale.ENGLISH, "clock_time_min_%d", minute));
					if (isAM)
						list.add("clock_time_am");
					else
						list.add("clock_time_pm");
				}
				break;
			case 30:
				if (RandomUtil.randomBoolean()) {
					list.add("clock_time_half_past");
					list.add(String.format(java.util.Locale.ENGLISH, "clock_time_hour_%d", hour));
				} else {
					list.add(String.format(java.util.Locale.ENGLISH, "clock_time_hour_%d", hour));
					list.add(String.format(java.util.Locale.ENGLISH, "clock_time_min_%d", minute));
					if (isAM)
						list.add("clock_time_am");
					else
						list.add("clock_time_pm");
				}
				break;
			case 45:
				if (RandomUtil.randomBoolean()) {
					// Quarter to names the next hour, wrapping 12 to 1: 11:45 becomes quarter to
					// 12, and 12:45 becomes quarter to 1.
					hour += 1;
					if (hour > 12)
						hour = 1;
					list.add("clock_time_quarter_to");
					list.add(String.format(java.util.Locale.ENGLISH, "clock_time_hour_%d", hour));
				} else {
					list.add(String.format(java.util.Locale.ENGLISH, "clock_time_hour_%d", hour));
					list.add(String.format(java.util.Locale.ENGLISH, "clock_time_min_%d", minute));
					if (isAM)
						list.add("clock_time_am");
					else
						list.add("clock_time_pm");
				}
				break;
			default:
				list.add(String.format(java.util.Locale.ENGLISH, "clock_time_hour_%d", hour));
				list.add(String.format(java.util.Locale.ENGLISH, "clock_time_min_%d", minute));
				if (isAM)
					list.add("clock_time_am");
				else
					list.add("clock_time_pm");
				break;
			}
		}
		
		// Holiday greetings follow the time only when withHolidays is set and are rate-limited there.
		if (withHolidays)
			addHolidayPhrases(list, now, true);
	}
	
	public boolean checkSmsCap() {
		boolean played = false;
		
		List<String> list = new ArrayList<String>();
		addSmsCap(list);
		
		if (play(list)) {
			capSmsSent = true;
			played = true;
		}
		
		return played;
	}
	
	/**
	 * Month 4 is May and dow 1 is Sunday; days 8 to 14 hold the second Sunday.
	 */
	protected boolean isMothersDay(int day, int dow, int month) {
		if ((month == 4) && (dow == 1)) {
			if ((day >= 8) && (day <= 14))
				return true;
		}
		return false;
	}
	
	protected void addMissedCallCap(List<String> list) {
		list.add("cap_missedcall");
	}
	
	public boolean checkMissedCallCap() {
		boolean played = false;
		
		List<String> list = new ArrayList<String>();
		addMissedCallCap(list);
		
		if (play(list)) {
			capMissedCallSent = true;
			played = true;
		}
		
		return played;
	}
	
	/**
	 * Month 5 is June; its third Sunday always falls on days 15 to 21.
	 */
	protected boolean isFathersDay(int day, int dow, int month) {
		if ((month == 5) && (dow == 1)) {
			if ((day >= 15) && (day <= 21))
				return true;
		}
		return false;
	}
	
	/**
	 * Clears the six cap flags after the inherited reset; the holiday counters are left as they
	 * are.
	 */
	@Override
	public void reset() {
		super.reset();
		capPhoneSent = false;
		capEmailSent = false;
		capSmsSent = false;
		capMissedCallSent = false;
		capCalendarSent = false;
		capAlarmSent = false;
	}
}
