package tordalix.app.libs.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends the request off the main thread, then closes its loading dialog on the main thread.
 */
final class ShowDialogTask implements Runnable {
    private MultipartRequest request;

    ShowDialogTask(MultipartRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        request.send();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.dismissDialog();
            }
        });
    }
}
