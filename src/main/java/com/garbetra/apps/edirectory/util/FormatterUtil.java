package com.garbetra.apps.edirectory.util;

import android.text.Html;
import android.text.Spanned;

import com.garbetra.apps.edirectory.Session;

import java.util.Locale;

public class FormatterUtil {
	/**
	 * Read once when the class loads. The currency and distance label are read from it again on
	 * each call.
	 */
	private static Session SESSION = Session.getInstace();

	/**
	 * Format a amount in the configured currency
	 * @param value
	 * @param emptyIfZero return empty text when the value is zero
	 * @return Text formated
	 */
	public static Spanned formatCurrency(double value, boolean emptyIfZero) {
		// Example: 12.5 with currency "$" gives "$ 12.50", with the decimal mark of the default
		// locale. 0 with emptyIfZero gives empty text. The result goes through Html.fromHtml, so
		// the currency text may hold HTML.
		String formated = (value == 0 && emptyIfZero) 
				? "" : String.format(Locale.getDefault(), "%1$s %2$.2f", SESSION.getGeneralConf().getCurrency(), value);
		return Html.fromHtml(formated);
	}
	
	/**
	 * Format distance in meters
	 * @param meters
	 * @return Text formated
	 */
	public static String formatDistance(double meters) {
		String unit = SESSION.getGeneralConf().getDistanceLabel();
		double value = meters;
		
        // Only "km" and "mile" are converted, ignoring case. Any other label prints the raw meters
        // with that label. "mile" always becomes "miles", even for 1.0.
        if(unit.equalsIgnoreCase("km")){
            value = Metrics.metersInKm(meters);
        } else if(unit.equalsIgnoreCase("mile")){
            value = Metrics.metersInMiles(meters);
            unit += "s";
        }
		
		// Always one decimal place with a dot as the decimal mark.
		return String.format(Locale.ENGLISH, "%1$.1f %2$s", value, unit);
	}

}
