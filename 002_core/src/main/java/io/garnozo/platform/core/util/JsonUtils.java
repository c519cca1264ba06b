/*
 * Converts between JSON text and objects with Gson, turning blank input and malformed JSON into
 * null or a caller default.
 */
package io.garnozo.platform.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public interface JsonUtils {

	static <T> T fromJsonStringOrNull(String json, Class<T> classOfT) {
		return fromJsonStringOr(json, classOfT, null);
	}

	static <T> T fromJsonStringOr(String json, Class<T> classOfT, T defaultValue) {
		T returnValue;
		try {
			returnValue = fromJsonString(json, classOfT);
		} catch (JsonSyntaxException jse) {
			returnValue = null;
		}
		// A parsed null also falls back to the default, as with the literal null or empty input.
		return returnValue == null ? defaultValue : returnValue;
	}

	static <T> T fromJsonString(String json, Class<T> classOfT) {
		return !Utils.isNullOrEmpty(json) ? new Gson().fromJson(json, classOfT) : null;
	}

	static String toJsonString(Object obj) {
		// serializeNulls writes null fields as explicit null entries instead of dropping them.
		return obj != null ? new GsonBuilder().serializeNulls().create().toJson(obj) : null;
	}
}
