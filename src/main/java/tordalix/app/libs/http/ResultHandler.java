package tordalix.app.libs.http;

import android.os.Handler;
import android.os.Message;

import tordalix.app.libs.dialog.MessageDialog;

/**
 * Message 0: the server gave no reply. Closes the loading dialog and tells of the network failure.
 */
final class ResultHandler extends Handler {
    private MultipartRequest request;

    ResultHandler(MultipartRequest request) {
        this.request = request;
    }

    @Override
    public final void handleMessage(Message msg) {
        request.dismissDialog();
        new MessageDialog(request.context, "네트워크 연결이 원활하지 않습니다.\n잠시 후 다시 시도해주세요.", false).show();
    }
}
