/*
 * Stand-in for T store's payment SDK helper (not served by any registry): turns the plugin's JSON
 * answer into a Response with org.json. Text that is not JSON, or has no result code, gives null.
 */
package com.skplanet.dev.guide.helper;

import com.skplanet.dev.guide.pdu.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConverterFactory {
	private ConverterFactory() {
	}

	public static Converter getConverter() {
		return new Converter();
	}

	public static final class Converter {
		private Converter() {
		}

		public Response fromJson(String json) {
			if (json == null) {
				return null;
			}
			try {
				JSONObject r = new JSONObject(json).getJSONObject("result");
				Response response = new Response();
				response.result = new Response.Result();
				response.result.code = r.getString("code");
				response.result.message = r.optString("message", null);
				response.result.txid = r.optString("txid", null);
				response.result.receipt = r.optString("receipt", null);
				return response;
			} catch (JSONException e) {
				return null;
			}
		}
	}
}
