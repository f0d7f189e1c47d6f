/*
 * Stand-in for T store's payment SDK (not served by any registry): the raw answer to a payment
 * request, a JSON text. Only the members the app calls.
 */
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public final class IapResponse {
	private final String content;

	IapResponse(String content) {
		this.content = content;
	}

	public long getContentLength() {
		return this.content == null ? 0L : this.content.getBytes(StandardCharsets.UTF_8).length;
	}

	public String getContentToString() {
		return this.content;
	}
}
