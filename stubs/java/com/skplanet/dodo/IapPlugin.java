/*
 * Stand-in for T store's payment SDK (not served by any registry): the payment plugin. Only the
 * members the app calls. A payment request returns a Bundle with "req.id" at once and answers
 * the callback later on the main looper with a JSON text whose "result" has code and message
 * (and, when paid, txid and receipt). It answers unpaid (code "9999"); only a test's own
 * answerPaid(...) makes the next request answer "0000" with a txid and receipt. exit() drops
 * answers not yet delivered.
 *
 * Test hooks (static, process-wide; call reset() between cases):
 *   answerPaid(String txid, String receipt)  the next payment request only answers "0000"
 *   lastMode()    the mode of the last getPlugin ("development" or "release"), null if none
 *   lastParams()  the parameter string of the last payment request, null if none
 *   reset()       back to unpaid, and forgets the last mode and parameters
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse response);

		void onError(String identifier, String code, String msg);
	}

	private static String[] nextPaid;
	private static String lastMode;
	private static String lastParams;
	private static int requestCount;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean exited;

	private IapPlugin() {
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		synchronized (IapPlugin.class) {
			lastMode = mode;
		}
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(String params, final RequestCallback callback) {
		final String requestId;
		String[] paid;
		synchronized (IapPlugin.class) {
			requestId = "REQ" + (++requestCount);
			lastParams = params;
			paid = nextPaid;
			nextPaid = null;
		}
		JSONObject result = new JSONObject();
		JSONObject answer = new JSONObject();
		try {
			if (paid != null) {
				result.put("code", "0000");
				result.put("message", "결제가 완료되었습니다.");
				result.put("txid", paid[0]);
				result.put("receipt", paid[1]);
			} else {
				result.put("code", "9999");
				result.put("message", "결제가 완료되지 않았습니다.");
			}
			answer.put("identifier", requestId);
			answer.put("result", result);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		final String content = answer.toString();
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				if (!exited) {
					callback.onResponse(new IapResponse(content));
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("req.id", requestId);
		return bundle;
	}

	public void exit() {
		this.exited = true;
		this.handler.removeCallbacksAndMessages(null);
	}

	public static synchronized void answerPaid(String txid, String receipt) {
		nextPaid = new String[] {txid, receipt};
	}

	public static synchronized String lastMode() {
		return lastMode;
	}

	public static synchronized String lastParams() {
		return lastParams;
	}

	public static synchronized void reset() {
		nextPaid = null;
		lastMode = null;
		lastParams = null;
	}
}
