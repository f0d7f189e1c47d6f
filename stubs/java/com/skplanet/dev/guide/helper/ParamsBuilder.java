/*
 * Stand-in for T store's payment SDK helper (not served by any registry): builds the payment
 * request's parameter string "k=v&k=v", in the order the keys were put. Values are not encoded.
 */
package com.skplanet.dev.guide.helper;

public final class ParamsBuilder {
	private final StringBuilder params = new StringBuilder();

	public ParamsBuilder put(String key, String value) {
		if (this.params.length() > 0) {
			this.params.append('&');
		}
		this.params.append(key).append('=').append(value);
		return this;
	}

	public String build() {
		return this.params.toString();
	}
}
