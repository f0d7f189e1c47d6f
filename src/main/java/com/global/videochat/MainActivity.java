/*
 * Main screen whose random-call button opens a RandomCallAlertDialog; if that dialog closes with
 * OK chosen, a direct call to a fixed tel: number starts.
 */
package com.global.videochat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.global.videochat.dialog.RandomCallAlertDialog;

public class MainActivity extends Activity
{

    public MainActivity()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ctxThis = this;
        setContentView(R.layout.main);
        TextView btn = (TextView)findViewById(R.id.btnRandom);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // A new dialog is built on each tap, so each dismiss listener reads its own
                // dialog's flag.
                final RandomCallAlertDialog dialog = new RandomCallAlertDialog(ctxThis);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        // Both buttons close through cancel, which also dismisses, so this runs
                        // for either choice; Back leaves the flag false and skips the call.
                        if(dialog.isOk())
                        {
                            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:1234-5678"));
                            startActivity(intent);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Gives the inner listener the activity as dialog context, since this there is the listener.
     */
    Context ctxThis;
}
