package tordalix.app.libs.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;

/**
 * Error handler for a false result when none was set: closes the loading dialog and shows the
 * reply's errmsg when present and non-empty.
 */
final class MainHandler extends Handler {
    private MultipartRequest request;

    MainHandler(MultipartRequest request, Looper looper) {
        super(looper);
        this.request = request;
    }

    @Override
    public final void handleMessage(Message msg) {
        request.dismissDialog();
        JSONObject response = (JSONObject) msg.obj;
        if (!response.isNull("errmsg") && !response.optString("errmsg").equals("")) {
            new MessageDialog(request.context, response.optString("errmsg"), false).show();
        }
    }
}
