/*
 * Builds JSONObjects from string varargs for request bodies, either under generated single-letter
 * keys or from alternating key and value arguments.
 */
package com.privalor.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/** 参数依次放在键 a,b,c... 下 */
	public static JSONObject String2JsonABC(String... values) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < values.length; i++) {
				// Example: three values go under "a", "b", "c"; a 27th value would go under "{",
				// the character after "z".
				json.put(String.valueOf((char) ('a' + i)), values[i]);
			}
		} catch (JSONException e) {
			// On failure the object built so far is still returned.
			e.printStackTrace();
		}
		return json;
	}

	/** 参数为键值对：键1,值1,键2,值2... */
	public static JSONObject String2Json(String... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			// An odd count drops the last key, because the loop needs a value after each key:
			// ("k1","v1","k2") gives {"k1":"v1"}.
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				json.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
