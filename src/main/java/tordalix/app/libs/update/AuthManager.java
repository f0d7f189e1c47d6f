/*
 * Chooses and shows one authentication dialog based on the key, the store code and the phone
 * number, and stores the manager that ran the choice in a static instance for getInstance. With no
 * key, or with any store code other than 3, it shows no dialog and posts an empty what-0 message
 * to its AuthHandler. Each dialog gets a dismiss listener built with this manager: PasswordDialog
 * gets AuthDismissListener, MemberAuthDialog gets KeyDismissListener and EmailPhoneAuthDialog gets
 * PolicyDismissListener. A PaymentListener and an authorized flag are kept here for other code to
 * set and read.
 */
package tordalix.app.libs.update;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import tordalix.app.libs.memberauth.EmailPhoneAuthDialog;
import tordalix.app.libs.memberauth.MemberAuthDialog;
import tordalix.app.libs.passwd.PasswordDialog;

public class AuthManager {
	
    /**
     * Overwritten by each constructor run and each showAuthDialog call, so it always points at the
     * latest one. It stays null until the first such call.
     */
    private static AuthManager instance;
    /**
     * authorized only ever becomes true, through setAuthorized; nothing here resets it.
     */
    private boolean authorized;
    private PaymentListener callback;
    private Handler handler;
    
    /**
     * These keys are compared with authKey to pick the dialog. Only the two password keys and
     * policyKeyName take part in that choice.
     */
    private static String protectKey = "protect";
    private static String policyKey = "policy";
    
    private static String policyKeyName = "policy_key";
    private static String protectPasswordKey = "protect_passwd";
    private static String policyPasswordKey = "policy_passwd";

	public static final int iconResFirst = 2130837576;
    public static final int iconResSecond = 2130837577;
	public static final int iconResThird = 2130837579;
	public static final int iconResFourth = 2130837580;

    private static int iconResA = 2130837578;
    private static int iconResB = 2130837581;
    private static int iconResC = 2130837582;
    private static int iconResD = 2130837583;
    private static int iconResE = 2130837584;
    private static int iconResF = 2130837585;
    private static int iconResG = 2130837586;
    private static int iconResH = 2130837587;
    private static int iconResI = 2130837588;
	private static int iconResJ = 2130837589;
    private static int iconResK = 2130837590;
    private static int iconResL = 2130837591;
    private static int iconResM = 2130837592;
    private static int iconResN = 2130837593;
    private static int iconResO = 2130837594;
    private static int iconResP = 2130837595;
    private static int iconResQ = 2130837596;
    private static int iconResR = 2130837597;
	private static int iconResS = 2130837598;
    private static int iconResT = 2130837599;
    private static int iconResU = 2130837600;
    private static int iconResV = 2130837601;
    private static int iconResW = 2130837602;

    private static int menuIconN = 2130837563;
    private static int menuIconO = 2130837564;
    private static int menuIconP = 2130837565;
    private static int menuIconQ = 2130837566;
    private static int menuIconR = 2130837567;
    private static int menuIconS = 2130837568;
    private static int menuIconT = 2130837569;
    private static int menuIconU = 2130837570;
    private static int menuIconV = 2130837571;
    private static int menuIconW = 2130837572;
	private static int menuIconX = 2130837573;
	private static int menuIconY = 2130837574;
	private static int menuIconZ = 2130837575;
    
    /**
     * The no-argument form sets nothing: handler stays null and instance is left as it was.
     */
    public AuthManager() {
    	
    }
    
    public AuthManager( final Context context, final int whatStore, final String authKey, final String name, final String phoneNum, final int authType ) {
        // The handler is created first so that the early-exit branches below have somewhere to
        // post their message.
        handler = new AuthHandler(this);
        instance = this;
        
        if( authKey == null ){
        	handler.sendEmptyMessage( 0);
        } else {
            // The selection below only runs for store code 3. For example, a store code of 1 with
            // a valid key still takes the what-0 path.
            if( whatStore != 3 ){
            	handler.sendEmptyMessage( 0);
            } else {
	        	try {
            		// The password keys are checked first, so authKey "protect_passwd" opens
            		// PasswordDialog whatever phoneNum holds. equals is safe here because authKey
            		// is known to be non-null.
            		if(authKey.equals(protectPasswordKey) || authKey.equals(policyPasswordKey) ){
	            		PasswordDialog dialog = new PasswordDialog( context, authKey, authType);
	            		dialog.setOnDismissListener( new AuthDismissListener(this));
			      		dialog.show();
            		}
            		else if(authKey.equals(policyKeyName) || phoneNum == null || phoneNum.equals("") ){
	            		MemberAuthDialog dialog = new MemberAuthDialog( context, authKey, name, authType);
	            		dialog.setOnDismissListener( new KeyDismissListener(this));
			      		dialog.show();            		
            		} else {
            			EmailPhoneAuthDialog dialog = new EmailPhoneAuthDialog( context, authKey, name, phoneNum, authType);
	            		dialog.setOnDismissListener( new PolicyDismissListener(this));
			      		dialog.show(); 
            		}    			
	        	} catch(Exception e){ 
		        		Log.e("trace", "AuthMember Exception:" + e);
		        }
            }
        }
    }

    /**
     * Returns null until a manager has run the dialog selection.
     */
    public static AuthManager getInstance() {
        return instance;
    }
    
    /**
     * Makes the same choice as the constructor but reuses this.handler, so it relies on a handler
     * set by the constructor.
     */
    private void showAuthDialog( final Context context, final int whatStore, final String authKey, final String name, final String phoneNum, final int authType ) {

		instance = this;
    
		if( authKey == null ){
			handler.sendEmptyMessage( 0);
        } else {
            if( whatStore != 3 ){
	            handler.sendEmptyMessage( 0);
            } else {
	        	try {
           		if(authKey.equals(protectPasswordKey) || authKey.equals(policyPasswordKey) ){
	           		PasswordDialog dialog = new PasswordDialog( context, authKey, authType);
	           		dialog.setOnDismissListener( new AuthDismissListener(this));
			     		dialog.show();
           		}
           		else if(authKey.equals(policyKeyName) || phoneNum == null || phoneNum.equals("") ){
	           		MemberAuthDialog dialog = new MemberAuthDialog( context, authKey, name, authType);
	           		dialog.setOnDismissListener( new KeyDismissListener(this));
			     		dialog.show();            		
           		} else {
           			EmailPhoneAuthDialog dialog = new EmailPhoneAuthDialog( context, authKey, name, phoneNum, authType);
	           		dialog.setOnDismissListener( new PolicyDismissListener(this));
			     		dialog.show(); 
           		}  			
	        	} catch(Exception e){ 
		        		Log.e("trace", "AuthMember Exception:" + e);
		        }
           }
        }
    }

    private void setCallback( PaymentListener callback ) {
		this.callback = callback;
	}
    
	/**
	 * Returns null unless a callback has been stored.
	 */
	public final PaymentListener getCallback() {
		return callback;
	}

	public final void setAuthorized() {
		this.authorized = true;
	}
}
