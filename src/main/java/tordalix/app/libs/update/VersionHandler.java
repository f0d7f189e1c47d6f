/*
 * Reads the JSON reply to "chk.app.ver" and compares the server version with the installed one. A
 * newer type-0 version gets a forced-update dialog, a newer type-1 version gets a yes/no dialog
 * handled by UpdateDialogListener, and a version that is not newer reports onPass.
 */
package tordalix.app.libs.update;

import android.os.Handler;
import android.os.Message;

import tordalix.app.libs.dialog.MessageDialog;

import org.json.JSONObject;

final class VersionHandler extends Handler {

	final VersionChecker checker;
	
	VersionHandler( VersionChecker checker ) {
		this.checker = checker;
    }	

	@Override
	public final void handleMessage( Message msg ) {

		JSONObject obj = (JSONObject) msg.obj;
		
		try {
			// A false "result" ends processing with no callback at all.
			if( obj.getBoolean( "result" ) ) {
				obj = obj.getJSONObject( "info" ); 
				int newVersionCode = obj.getInt( "ver" );
				int type = obj.getInt( "type" );

                // A non-empty "app_name2" is kept as the package to open in the store.
                if( obj.has("app_name2") && obj.getString( "app_name2" ) != null && !obj.getString( "app_name2" ).equals("") )
	                    checker.appNameOverride = obj.getString( "app_name2" );
				
				// For example, installed version 5 with server version 6 and type 0 shows the
				// forced dialog. Server version 5 leads to onPass, and a type other than 0 or 1
				// shows nothing.
				if( checker.currentVersionCode < newVersionCode ) {
					if( type == 0 ) {
						MessageDialog dialog = new MessageDialog( checker.context, "현재 설치된 버전이 낮습니다.\n업데이트를 진행합니다.", false );
						dialog.setOnDismissListener( new ForceUpdateDismissListener(this) );
						dialog.show();
					} else
					if( type == 1 ) {
						MessageDialog dialog = new MessageDialog( checker.context, "새로운 버전이 등록되었습니다.\n업데이트를 진행하시겠습니까?", true );
						dialog.setOnDismissListener( new UpdateDialogListener(this, dialog) );
						dialog.show();
					}
				} else checker.callback.onPass();
			}
		}
		
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}	
}
