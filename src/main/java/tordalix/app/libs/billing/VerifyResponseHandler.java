/*
 * Receives the server's reply to a store receipt verification, keeping the originating callback
 * and the parsed store response it was created with.
 */
package tordalix.app.libs.billing;

import android.os.Handler;
import android.os.Message;

import com.skplanet.dev.guide.pdu.Response;

final class VerifyResponseHandler extends Handler {
	private TStoreRequestCallback owner;
    private Response response;

    VerifyResponseHandler(TStoreRequestCallback callback, Response resultData) {
        super();
        this.owner = callback;
        this.response = resultData;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
