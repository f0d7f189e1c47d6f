/*
 * Stand-in for the push service's (GCM client library's) broadcast receiver, which no registry
 * serves: the manifest names it, and this plain receiver ignores every broadcast.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
