package tordalix.app.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tordalix.app.libs.R;

/**
 * Message with an OK button, and a Cancel button only when asked for; isConfirmed tells whether OK
 * closed it.
 */
public final class MessageDialog extends Dialog {
    private boolean confirmed;

    public MessageDialog(Context context, String message, boolean withCancel) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.handa_dialog_alert);
        ((TextView) findViewById(R.id.txtMsg)).setText(message);
        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setVisibility(withCancel ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set before dismiss(), whose listeners read it
                confirmed = true;
                dismiss();
            }
        });
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
