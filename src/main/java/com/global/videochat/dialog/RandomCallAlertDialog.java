/*
 * Fixed-content confirmation dialog with OK and Cancel buttons and no caller text. A tap waits 300
 * ms, records the choice in _isOk and cancels, and MainActivity reads that choice with isOk in its
 * dismiss listener.
 */
package com.global.videochat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.global.videochat.R;

public class RandomCallAlertDialog extends Dialog
{

    public RandomCallAlertDialog(Context context)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        try
        {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.softInputMode = 16;
            window.setAttributes(params);
            setContentView(R.layout.randomcalldialog);
            btnCancel = (Button)findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Runs on the main thread's looper, as click listeners do, so the delayed
                    // runnable touches the dialog from that thread.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {

                        @Override
                        public void run()
                        {
                            // Written before cancel so the dismiss listener that cancel triggers
                            // already sees false.
                            _isOk = false;
                            cancel();
                        }
                    };
                    handler.postDelayed(r, 300L);
                }
            });
            btnOk = (Button)findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {

                        @Override
                        public void run()
                        {
                            // MainActivity starts its call only when this true is stored before
                            // cancel runs.
                            _isOk = true;
                            cancel();
                        }
                    };
                    handler.postDelayed(r, 300L);
                }
            });
        }
        catch(Throwable e)
        {
            // Setup failures are logged and the dialog cancelled; _isOk keeps its default false.
            e.printStackTrace();
            cancel();
        }
    }

    public boolean isOk()
    {
        return _isOk;
    }

    /**
     * Kept as a field here, unlike the local button in the common dialog.
     */
    Button btnOk;
    Button btnCancel;
    boolean _isOk;
}
