package com.sollario.parent.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON to beans and back, with Gson.
 */
public class JsonParser {

	private static final Gson gson = new Gson();

	/** The bean of the given class, or null when the text is not such JSON. */
	public static <T> T fromJsonObject(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJsonObject(Object object) {
		return gson.toJson(object);
	}
}
