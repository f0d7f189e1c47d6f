/*
 * Modal confirmation dialog with a caller-given title and message and OK and Cancel buttons.
 * Either button waits 300 ms, stores its choice in a flag and then cancels the dialog. Callers
 * read the choice through isOk once the dialog is gone.
 */
package com.global.videochat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.global.videochat.R;

public class CommonAlertDialog extends Dialog
{

    public CommonAlertDialog(Context context, String title, String message)
    {
        // The translucent no-title theme draws the layout without a title bar over a see-through
        // window.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        try
        {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.softInputMode = 16;
            window.setAttributes(params);
            setContentView(R.layout.commondialog);
            TextView txtMsg = (TextView)findViewById(R.id.txtMsg);
            TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
            txtMsg.setText(message);
            txtTitle.setText(title);
            btnCancel = (Button)findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // The Handler binds to the looper of the thread running the click, the main
                    // thread, so the runnable runs there as well.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {

                        @Override
                        public void run()
                        {
                            // Set before cancel, because cancel also dismisses and any dismiss
                            // listener reads isOk at that moment.
                            _isOk = false;
                            cancel();
                        }
                    };
                    handler.postDelayed(r, 300L);
                }
            });
            Button btnOk = (Button)findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {

                        @Override
                        public void run()
                        {
                            _isOk = true;
                            cancel();
                        }
                    };
                    // Each tap posts its own runnable, so quick repeated taps queue several; they
                    // run in post order and the last decides the flag.
                    handler.postDelayed(r, 300L);
                }
            });
        }
        catch(Throwable e)
        {
            // Any failure during setup, such as a missing view ID, is logged and the dialog
            // cancelled, leaving the flag false.
            e.printStackTrace();
            cancel();
        }
    }

    /**
     * False by default, so it stays false until the OK runnable has run, including during the 300
     * ms delay.
     */
    public boolean isOk()
    {
        return _isOk;
    }

    Button btnCancel;
    boolean _isOk;
}
