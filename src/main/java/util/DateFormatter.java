package util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formats today plus a day offset; a blank pattern means yyyyMMdd, the form the push strategies
 * parse as an integer and store as the update date.
 */
public class DateFormatter {

	public String getDate(int dayOffset, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, dayOffset);
		if (pattern == null || pattern.trim().isEmpty()) {
			pattern = "yyyyMMdd";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}
}
