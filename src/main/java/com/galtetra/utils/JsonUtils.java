package com.galtetra.utils;

import com.android.util.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One Gson for the server's JSON and the local files. Dates are written as
 * "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; Gson also reads other ISO 8601 dates that carry a zone.
 */
public class JsonUtils {
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * Returns null for null, empty or malformed input, e.g. a missing file or a failed request.
	 */
	public static <T> T fromJson(Class<T> clazz, String json) {
		return parse(clazz, json);
	}

	public static <T> List<T> fromJsonList(Class<T[]> clazz, String json) {
		T[] items = fromJson(clazz, json);
		return items == null ? null : Arrays.asList(items);
	}

	/**
	 * A deep copy through JSON: the copy shares no lists, dates or objects with the original.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T object) {
		return (T) gson.fromJson(gson.toJson(object), object.getClass());
	}

	/**
	 * Reads back the prices map that toJson wrote, keyed by SKU.
	 */
	public static Map<String, SkuDetails> convertSkuDetails(String json) {
		return parse(new TypeToken<Map<String, SkuDetails>>() {}.getType(), json);
	}

	private static <T> T parse(Type type, String json) {
		if (json == null || json.isEmpty()) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
