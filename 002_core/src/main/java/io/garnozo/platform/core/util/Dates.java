/*
 * Formats and parses dates with SimpleDateFormat patterns and returns null instead of failing on
 * null or unparseable input; PatternTransformer wraps one pattern as a two-way Date and String
 * transformer.
 */
package io.garnozo.platform.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public interface Dates {
	
	static class PatternTransformer implements Transformer<Date, String> {

		private final String pattern;

		public PatternTransformer(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}

		@Override
		public String leftToRight(Date date) {
			return formatOrNull(pattern, date);
		}

		@Override
		public Date rightToLeft(String s) {
			return parseOrNull(pattern, s);
		}
	}

	static Date parseOrNull(String pattern, String dateString) {
		try {
			// A new formatter is built for each call, so no SimpleDateFormat instance, which is
			// not thread-safe, is ever shared.
			return new SimpleDateFormat(pattern).parse(dateString);

		} catch (ParseException | NullPointerException e) {
			return null;

		}
	}

	static String formatOrNull(String pattern, Date date) {
		try {
			return new SimpleDateFormat(pattern).format(date);
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Timestamp with milliseconds and a numeric zone offset such as +0000.
	 */
	PatternTransformer TO_STRING_DTZ1 = new PatternTransformer("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	
	PatternTransformer TO_STRING_yyyy_MM_dd = new PatternTransformer("yyyy-MM-dd");

}
