/*
 * Handler tied to an AuthManager; messages it receives, including AuthManager's what-0 messages,
 * are ignored.
 */
package tordalix.app.libs.update;

import android.os.Handler;
import android.os.Message;

final class AuthHandler extends Handler {

	private AuthManager manager;
	
	AuthHandler( AuthManager manager ) {
		this.manager = manager;
    }	

	@Override
	public final void handleMessage( Message msg ) {
	}	
}
