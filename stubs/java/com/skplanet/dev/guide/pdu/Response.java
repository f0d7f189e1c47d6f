/*
 * Stand-in for T store's payment SDK (not served by any registry): the parsed answer to a payment
 * request. Only the fields the app reads, and the message for toString.
 */
package com.skplanet.dev.guide.pdu;

public final class Response {
	public Result result;

	public static final class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;

		@Override
		public String toString() {
			return "code=" + code + ", message=" + message + ", txid=" + txid + ", receipt=" + receipt;
		}
	}

	@Override
	public String toString() {
		return "Response [result=" + result + "]";
	}
}
