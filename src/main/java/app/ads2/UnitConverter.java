/*
 * Converts metric values (Celsius, centimetres, metres, hPa) into the units chosen in the app's
 * preferences and formats them for display. One shared instance caches the length and temperature
 * choices as 0/1 flags and keeps three DecimalFormat objects whose patterns carry the unit label.
 * After a unit change, the load or set methods must run so that flags and patterns stay in step.
 * Pressure works differently: each pressure call rereads the preference, so it follows changes
 * with no reload. formatNumber is a static helper that fixes a space as the grouping separator and
 * a comma as the decimal separator.
 */
package app.ads2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import app.utils.AdUtils;

public class UnitConverter {
	
	/**
	 * Built once by getInstance and kept until clearInstance sets it back to null.
	 */
	private static UnitConverter instance = null;
	/**
	 * 1 means inches and feet, 0 means centimetres and metres; only the load and set length
	 * methods change it.
	 */
	private int imperial = 0;
	/**
	 * 1 means Fahrenheit, 0 means Celsius; it decides both the converted number and the label in
	 * temperatureFormat's pattern.
	 */
	private int fahrenheit = 0;
	private Context context;
	private DecimalFormat temperatureFormat;
	private DecimalFormat lengthFormat;
	private DecimalFormat heightFormat;
	
	private UnitConverter(final Context context) {
		this.context = context;
		this.temperatureFormat = (DecimalFormat) DecimalFormat.getInstance();
		this.lengthFormat = (DecimalFormat) DecimalFormat.getInstance();
		this.heightFormat = (DecimalFormat) DecimalFormat.getInstance();
		// The formats must exist before these calls, because both load methods call applyPattern
		// on them.
		this.loadTemperatureUnit();
		this.loadLengthUnit();
	}
	
	/**
	 * For example, 20 °C gives 20 * 1.8 + 32 = 68 °F.
	 */
	private float toFahrenheit(final float celsius) {
		return celsius * 1.8f + 32.0f;
	}
	
	/**
	 * The next getInstance then builds a new converter, which rereads the unit preferences and
	 * takes the new context.
	 */
	public static void clearInstance() {
		UnitConverter.instance = null;
	}
	
	/**
	 * For example, 10 cm gives 10 / 2.54 ≈ 3.94 in.
	 */
	private float toInches(final float centimeters) {
		return centimeters / 2.54f;
	}
	
	/**
	 * Minimum and maximum fraction digits are both decimalNumber, so rounding and zero padding
	 * give exactly that many decimals. In a locale that groups by thousands, 1234.5 with two
	 * decimals becomes "1 234,50".
	 */
	public static String formatNumber(final double number, final int decimalNumber) {
		final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		final DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getNumberInstance();
			final DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
			symbols.setGroupingSeparator(' ');
			symbols.setDecimalSeparator(',');
			decimalFormat.setDecimalFormatSymbols(symbols);
			decimalFormat.setMinimumFractionDigits(decimalNumber);
			decimalFormat.setMaximumFractionDigits(decimalNumber);
		spannableStringBuilder.append(decimalFormat.format(number));
		return spannableStringBuilder.toString();
	}
	
	/**
	 * The context from the first call is kept; contexts passed in later calls are ignored until
	 * clearInstance runs.
	 */
	public static UnitConverter getInstance(final Context context) {
		UnitConverter instance = UnitConverter.instance;
		if (instance == null) {
			instance = new UnitConverter(context);
			UnitConverter.instance = instance;
		}
		return instance;
	}
	
	// Format patterns whose suffix is the unit label
	private String getZeroHeightLabel() {
		if (this.imperial == 1) {
			return "0.0 ft";
		}
		return "0.0 m";
	}
	
	private String getZeroLengthLabel() {
		if (this.imperial == 1) {
			return "0.0 in";
		}
		return "0.0 cm";
	}
	
	private String getZeroTemperatureLabel() {
		if (this.fahrenheit == 0) {
			return "0.0 °C";
		}
		return "0.0 °F";
	}
	
	/**
	 * For example, 2 m gives 2 * 3.28084 ≈ 6.56 ft.
	 */
	private float toFeet(final float meters) {
		return meters * 3.28084f;
	}
	
	public Spannable formatPressure(final float pressureHpa) {
		int numberDecimalDigits = 0;
		String unitText = "";
		String numberText = "";
		// Read on every call, so a changed pressure unit takes effect without reloading the
		// converter.
		final String pressureUnits = AdUtils.getPreferences(this.context).getString("pressure_units_prefs", "0");
		switch (pressureUnits) {
			case "0": {
				numberDecimalDigits = 1;
				unitText = this.context.getString(R.string.pressure_unit_hpa);
				numberText = UnitConverter.formatNumber(pressureHpa, numberDecimalDigits);
				break;
			}
			case "1": {
				numberDecimalDigits = 1;
				unitText = this.context.getString(R.string.pressure_unit_kpa);
				numberText = UnitConverter.formatNumber(pressureHpa / 10.0f, numberDecimalDigits);
				break;
			}
			case "2": {
				numberDecimalDigits = 1;
				unitText = this.context.getString(R.string.pressure_unit_mmhg);
				// For example, 1013.25 hPa / 1.3332239 ≈ 760.0 mmHg; the torr case uses the same
				// divisor.
				numberText = UnitConverter.formatNumber(pressureHpa / 1.3332239, numberDecimalDigits);
				break;
			}
			case "3": {
				numberDecimalDigits = 1;
				unitText = this.context.getString(R.string.pressure_unit_torr);
				numberText = UnitConverter.formatNumber(pressureHpa / 1.3332239, numberDecimalDigits);
				break;
			}
			case "4": {
				numberDecimalDigits = 2;
				unitText = this.context.getString(R.string.pressure_unit_psi);
				numberText = UnitConverter.formatNumber(pressureHpa / 68.9475728, numberDecimalDigits);
				break;
			}
			case "5": {
				numberDecimalDigits = 2;
				unitText = this.context.getString(R.string.pressure_unit_inhg);
				numberText = UnitConverter.formatNumber(pressureHpa / 33.8638866667, numberDecimalDigits);
				break;
			}
			case "6": {
				numberDecimalDigits = 2;
				unitText = this.context.getString(R.string.pressure_unit_cmhg);
				numberText = UnitConverter.formatNumber(pressureHpa / 13.332239, numberDecimalDigits);
				break;
			}
		}
		// If the preference holds a value no case matches, both texts stay empty and the result is
		// a single space.
		final SpannableString unitSpannable = new SpannableString(numberText + " " + unitText);
		// The half-size span runs from the end of the number to the end of the text, so it covers
		// the space and the unit label. With SPAN_EXCLUSIVE_INCLUSIVE, text appended later also
		// gets the span.
		unitSpannable.setSpan(new RelativeSizeSpan(0.5f), numberText.length(), unitSpannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return unitSpannable;
	}
	
	/**
	 * Returns the value unchanged for Celsius, so callers may pass any float through.
	 */
	public float toDisplayTemperature(final float celsiusTemperature) {
		if (this.fahrenheit == 0) {
			return celsiusTemperature;
		}
		return this.toFahrenheit(celsiusTemperature);
	}
	
	public float toDisplayLength(final float centimeters) {
		if (this.imperial == 0) {
			return centimeters;
		}
		return this.toInches(centimeters);
	}
	
	public float toDisplayHeight(final float meters) {
		if (this.imperial == 0) {
			return meters;
		}
		return this.toFeet(meters);
	}
	
	public double toGForce(final float acceleration) {
		// For example, 9.80665 m/s² gives about 1.0 g.
		return acceleration * 0.10197162129779283;
	}
	
	/**
	 * With the metric pattern "0.0 m", 1.234 prints as "1.2 m" where the locale's decimal
	 * separator is a dot; with imperial, the value is first changed to feet.
	 */
	public String formatHeight(final float meters) {
		return this.heightFormat.format(this.toDisplayHeight(meters));
	}
	
	/**
	 * No unit conversion happens here: the input is formatted as given, with no decimals for units
	 * "0" to "3" and one decimal for "4" to "6". An unmatched preference returns "".
	 */
	public String formatPressureValue(final float pressureHpa) {
		int numberDecimalDigits = 0;
		String numberText = "";
		final String pressureUnits = AdUtils.getPreferences(this.context).getString("pressure_units_prefs", "0");
		switch (pressureUnits) {
			case "0": {
				numberDecimalDigits = 0;
				numberText = UnitConverter.formatNumber(pressureHpa, numberDecimalDigits);
				break;
			}
			case "1": {
				numberDecimalDigits = 0;
				numberText = UnitConverter.formatNumber(pressureHpa, numberDecimalDigits);
				break;
			}
			case "2": {
				numberDecimalDigits = 0;
				numberText = UnitConverter.formatNumber(pressureHpa, numberDecimalDigits);
				break;
			}
			case "3": {
				numberDecimalDigits = 0;
				numberText = UnitConverter.formatNumber(pressureHpa, numberDecimalDigits);
				break;
			}
			case "4": {
				numberDecimalDigits = 1;
				numberText = UnitConverter.formatNumber(pressureHpa, numberDecimalDigits);
				break;
			}
			case "5": {
				numberDecimalDigits = 1;
				numberText = UnitConverter.formatNumber(pressureHpa, numberDecimalDigits);
				break;
			}
			case "6": {
				numberDecimalDigits = 1;
				numberText = UnitConverter.formatNumber(pressureHpa, numberDecimalDigits);
				break;
			}
		}
		return numberText;
	}
	
	// Converts an hPa value into the unit selected in the preferences
	public float toPressureUnit(final float fromHPa) {
		final String pressureUnits = AdUtils.getPreferences(this.context).getString("pressure_units_prefs", "0");
		switch (pressureUnits) {
			case "2":
			case "3": {
				return (float) (fromHPa / 1.3332239);
			}
			case "4": {
				return (float) (fromHPa / 68.9475728);
			}
			case "5": {
				return (float) (fromHPa / 33.8638866667);
			}
			case "1": {
				return fromHPa / 10.0f;
			}
			case "6": {
				return (float) (fromHPa / 13.332239);
			}
			// This also covers "0" and any unknown value, which return the input unchanged.
			default: {
				return fromHPa;
			}
		}
	}
	
	public String formatLength(final float centimeters) {
		return this.lengthFormat.format(this.toDisplayLength(centimeters));
	}
	
	/**
	 * With Fahrenheit, 20 becomes 68 and is printed as "68.0 °F" in a dot-decimal locale.
	 */
	public String formatTemperature(final float celsiusTemperature) {
		return this.temperatureFormat.format(this.toDisplayTemperature(celsiusTemperature));
	}
	
	public String getLengthUnit() {
		if (this.imperial == 1) {
			return "in";
		}
		return "cm";
	}
	
	public String getTemperatureUnit() {
		if (this.fahrenheit == 0) {
			return "°C";
		}
		return "°F";
	}
	
	/**
	 * Only "1" selects imperial; any other string selects metric. The argument must not be null
	 * because equals is called on it.
	 */
	public void setLengthUnit(final String lengthUnit) {
		this.imperial = ((lengthUnit.equals("1")) ? 1 : 0);
		this.lengthFormat.applyPattern(this.getZeroLengthLabel());
		this.heightFormat.applyPattern(this.getZeroHeightLabel());
	}
	
	/**
	 * Any value except "0" selects Fahrenheit, which differs from loadTemperatureUnit, where only
	 * "1" does.
	 */
	public void setTemperatureUnit(final String temperatureUnit) {
		this.fahrenheit = (temperatureUnit.equals("0") ? 0 : 1);
		this.temperatureFormat.applyPattern(this.getZeroTemperatureLabel());
	}
	
	public void loadLengthUnit() {
		// The stored value "1" under "metric_system" means imperial; a missing key falls back to
		// "0", which means metric.
		this.imperial = ((AdUtils.getPreferences(this.context).getString("metric_system", "0").equals("1")) ? 1 : 0);
		this.lengthFormat.applyPattern(this.getZeroLengthLabel());
		this.heightFormat.applyPattern(this.getZeroHeightLabel());
	}
	
	public void loadTemperatureUnit() {
		// A missing "temp_unit" key falls back to "0", which means Celsius.
		this.fahrenheit = (AdUtils.getPreferences(this.context).getString("temp_unit", "0").equals("1") ? 1 : 0);
		this.temperatureFormat.applyPattern(this.getZeroTemperatureLabel());
	}
}
