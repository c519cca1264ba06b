/*
 * Parses any object's string form as a boolean, which is true only for "true" in any letter case;
 * a null object gives the supplied fallback instead.
 */
package io.garnozo.platform.core.util;

public interface Booleans {
	
	static Boolean parseBooleanOrFalse(Object obj) {
		return parseBooleanOrElse(obj, false);
	}
	
	static Boolean parseBooleanOrTrue(Object obj) {
		return parseBooleanOrElse(obj, true);
	}
	
	static Boolean parseBooleanOrNull(Object obj) {
		return parseBooleanOrElse(obj, null);
	}
	
	static Boolean parseBooleanOrElse(Object obj, Boolean other) {
		return obj != null ? Boolean.valueOf(Boolean.parseBoolean(obj.toString())) : other;
	}
}
