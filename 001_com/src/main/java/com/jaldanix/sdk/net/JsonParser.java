/*
 * Turns a JSON string into the type named by a TypeToken, using a Gson built on each call that
 * fills only fields annotated @Expose.
 */
package com.jaldanix.sdk.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;

public class JsonParser {

	public static <T> T parse(String value, TypeToken<T> token)
			throws JSONException {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();

		return gson.fromJson(value, token.getType());
	}
}
