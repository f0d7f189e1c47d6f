/*
 * Handles the dismissal of the optional-update dialog that VersionHandler shows. If the user
 * confirmed, it opens the store page for the package configured in App settings and then reports
 * onStop. If the user declined, it reports onPass so the app can carry on.
 */
package tordalix.app.libs.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tordalix.app.libs.App;
import tordalix.app.libs.dialog.MessageDialog;

final class UpdateDialogListener implements DialogInterface.OnDismissListener {

	private MessageDialog dialog;
	private VersionHandler versionHandler;
	
	UpdateDialogListener( VersionHandler versionHandler, MessageDialog dialog) {
		this.versionHandler = versionHandler;
		this.dialog = dialog;
	}
	
	@Override
	public final void onDismiss( DialogInterface dialog ) {
		// isConfirmed is read from the MessageDialog passed in, not from the DialogInterface
		// argument.
		if( this.dialog.isConfirmed() )
    	{
    		VersionChecker checker = versionHandler.checker;
    		
        	// The override is written into the checker itself, so any later store launch also uses
        	// the server-supplied name.
        	if( checker.appNameOverride != null ){
        		checker.packageName = checker.appNameOverride;
        	}
        	
            if( ((App)checker.context.getApplicationContext()).getSettings().market().equals("google") )
            {
    			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
    			marketLaunch.addCategory(Intent.CATEGORY_DEFAULT);
    			marketLaunch.setData(Uri.parse("market://details?id=" + checker.packageName));
    			checker.context.startActivity(marketLaunch);
            }
            else
            if( ((App)checker.context.getApplicationContext()).getSettings().market().equals("tstore") )
            {
            	Intent intent = new Intent();
    	        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
    	        intent.setClassName( "com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040" );
    	        intent.setAction( "COLLAB_ACTION" );
    	        intent.putExtra( "com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + checker.packageName + "/0").getBytes() );
    	        intent.putExtra( "com.skt.skaf.COL.REQUESTER", "A000Z00040" );
    	        checker.context.startActivity( intent );
            }

    		// onStop is reported after a confirm even when the market setting matches neither
    		// branch and no store is opened.
    		checker.notifyStop();
    	} 
    	
    	else versionHandler.checker.callback.onPass();	
	}
}
