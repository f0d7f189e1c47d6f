package tordalix.app.libs.http;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0: the screen that owns the request was destroyed, so its loading dialog is closed.
 */
final class ErrorCallback extends Handler {
    private MultipartRequest request;

    ErrorCallback(MultipartRequest request) {
        this.request = request;
    }

    @Override
    public final void handleMessage(Message msg) {
        request.dismissDialog();
    }
}
