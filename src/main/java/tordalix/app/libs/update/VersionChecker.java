/*
 * Runs the startup checks in order: read the installed version code, confirm the manifest requests
 * READ_PHONE_STATE, confirm the push broadcast receiver is declared, reject restricted devices,
 * and flag a development host. The first check that fails shows a MessageDialog, and most of those
 * dialogs have no dismiss listener, so the chain stops there. When every check passes,
 * requestVersionCheck sends device details to "chk.app.ver", and the reply goes to VersionHandler,
 * which decides whether to pass, offer an update or force one. The callback is read only when a
 * result or dismissal arrives, so setCallback must be called before then.
 */
package tordalix.app.libs.update;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import tordalix.app.libs.App;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.DeviceChecker;
import tordalix.app.libs.http.MultipartRequest;

import java.util.ArrayList;
import java.util.List;

public class VersionChecker {

    private int retryCount;
    private int retryLimit;
    
    /**
     * These package-private fields are shared with VersionHandler and UpdateDialogListener, which
     * read the context, the version code and the package name, and write appNameOverride.
     */
    Context context;
    String packageName;
    int currentVersionCode;
    String appNameOverride;

    VersionCallback callback;
	private Handler versionHandler;
    
    public VersionChecker() {
		
	}
    
    public VersionChecker( final Context context ) {
    	
    	versionHandler = new VersionHandler(this);
        this.context = context;
        
    	PackageManager packageManager = context.getPackageManager();
        packageName = context.getApplicationInfo().packageName;
		
		try {
			// If the package info cannot be read, a failure dialog with
			// VersionCheckFailDismissListener is shown and the constructor returns before any
			// other check runs.
			currentVersionCode = packageManager.getPackageInfo( packageName, 0 ).versionCode;
		}
		catch ( NameNotFoundException e ) {
			MessageDialog dialog = new MessageDialog( this.context, "버전 확인에 실패하였습니다.", false );
			dialog.setOnDismissListener(new VersionCheckFailDismissListener(this));
			dialog.show();			
			return;
		}

   		String[] reqPermissionsString = null;
   		try {
   			// requestedPermissions comes back null when the manifest requests no permissions. That
   			// case leads to the "get permission is fail" dialog below.
   			reqPermissionsString = context.getPackageManager() .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
   		
   		if( reqPermissionsString != null ){
   			String permissions[] = { 
   							Manifest.permission.READ_PHONE_STATE
   					};

   	        ArrayList<String> lackOfPermissions = new ArrayList<String>();
   	        boolean isPermission = false;
   	        // For each required permission, it scans the manifest's requested list and records the
   	        // ones not found. For example, if the manifest requests {INTERNET, READ_PHONE_STATE},
   	        // READ_PHONE_STATE is matched and nothing is recorded.
   	        for(int i=0; i<=0; i++)
   	        {
   	            isPermission = false;
   	            String permissionName = permissions[i];
   	            for( int j=0, jLength = reqPermissionsString.length; j<jLength; j++ ){
   	            	if( permissionName.equals( reqPermissionsString[j]))
   	            		isPermission = true;
   	            }
   	            if(!isPermission)
   	            	lackOfPermissions.add(permissionName);
   	        }
		
   	        if( lackOfPermissions.size() > 0 ){
   	        	String tempString = "";
   	        	for(String permission : lackOfPermissions)
   	        	{
   	        		// Each missing name is wrapped in angle brackets, giving a message such as
   	        		// "need permission : <android.permission.READ_PHONE_STATE>".
   	        		tempString += "<" + permission + ">";
   	        	}
   	        	
            	MessageDialog dialog = new MessageDialog(context, "need permission : " + tempString, false);
            	dialog.show();			
   	        } else {
   	        	boolean isInstalled = false;
   	            String receiverName = "com.google.android.gcm.GCMBroadcastReceiver";

   	        	Intent intentToResolve = new Intent("com.google.android.c2dm.intent.RECEIVE");
   	            final List<ResolveInfo> receivers =
   	                    context.getPackageManager().queryBroadcastReceivers(intentToResolve, PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);
   	            
   	            for (ResolveInfo resolveInfo : receivers) {
   	            	// A receiver counts only if it belongs to this package and has exactly the
   	            	// named class. A receiver from another app with the same class name does not
   	            	// count.
   	            	if (packageName.equals(resolveInfo.activityInfo.packageName) &&
   	                        resolveInfo.activityInfo.name.equals(receiverName)) {
   	                    isInstalled = true;
   	                }
   	            }
   	            
   	            if( isInstalled == false ){
   	            	MessageDialog dialog = new MessageDialog(context, "Must add " + receiverName + " to manifest!", false);
   	            	dialog.show();
   	            } else if( DeviceChecker.isRestricted() ){
   	            	MessageDialog dialog = new MessageDialog(context, "루팅된 단말기에서는 앱을 이용하실 수 없습니다.", false);
   	            	dialog.show();
            	} else {
            		String serverUrl = ((App) context.getApplicationContext()).getSettings().host();
                	// The host must contain a '.', because substring(0, -1) throws otherwise. Only
                	// the part before the first dot is tested, so a host whose first label is
                	// "devapi" counts as development, and DevServerDismissListener takes over
                	// after the dialog closes.
                	String devServer = serverUrl.substring(0, serverUrl.indexOf(".")); 
                	if(devServer.indexOf("dev") != -1){
                		MessageDialog dialog = new MessageDialog(context, "개발서버 입니다.", false);
                		dialog.setOnDismissListener( new DevServerDismissListener(this) );
                		dialog.show();            		
                	} else {
						requestVersionCheck();
            		}
               	}
            }
   		} else {
       		MessageDialog dialog = new MessageDialog(context, "get permission is fail", false);
      	 	dialog.show();
   		}
   	}

    final void requestVersionCheck() {
        MultipartRequest request = new MultipartRequest( context );
        // The "device" parameter is sent only for the two known market values. Any other market
        // sends the request without it.
        if( ((App)context.getApplicationContext()).getSettings().market().equals("google") )
        	request.addParam( "device", "android" );
        else
        if( ((App)context.getApplicationContext()).getSettings().market().equals("tstore") )
        	request.addParam( "device", "tstore" );
        request.addParam( "app_name", packageName );
        request.addParam( "device_id", MultipartRequest.getDeviceUuid(this.context) );
        
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this.context );
		String deviceName = pref.getString( "device_name", null);
		// The model name is cached in the default preferences on first use. A stored value of the
		// string "null" is treated as missing and replaced.
		if (deviceName == null || deviceName.equals("null")) {
			deviceName = "" + android.os.Build.MODEL;
			SharedPreferences.Editor editor = pref.edit();
			editor.putString( "device_name", deviceName);
			editor.commit();
        }
        request.addParam( "device_name", deviceName );

		pref = PreferenceManager.getDefaultSharedPreferences( this.context );
		String deviceOsVer = pref.getString( "device_os_version", null);
		if (deviceOsVer == null || "null".equals("null")) {
			// The stored OS version is rewritten with Build.VERSION.RELEASE and sent as
			// device_os_ver.
			deviceOsVer = "" + android.os.Build.VERSION.RELEASE;
			SharedPreferences.Editor editor = pref.edit();
			editor.putString( "device_os_version", deviceOsVer);
			editor.commit();
        }
        request.addParam( "device_os_ver", deviceOsVer );
        
        // VersionHandler expects the reply as a JSONObject in msg.obj.
        request.setSuccessHandler( this.versionHandler );
        request.invoke( "chk.app.ver" );
    }

    private void notifyPass() {
    	callback.onPass();
	}
    
    /**
     * Calls the callback directly, so a callback must have been set first.
     */
    final void notifyStop() {
    	callback.onStop();
	}
    
    /**
     * Applies the server-supplied override to packageName for good, then launches either a market
     * details URI or an explicit store intent carrying "PRODUCT_VIEW/<package>/0" as bytes. It
     * reports onStop even when neither market value matches.
     */
    void openStore() {
    	if( appNameOverride != null ){
    		packageName = appNameOverride;
    	}
    	
        if( ((App)context.getApplicationContext()).getSettings().market().equals("google") )
        {
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.addCategory(Intent.CATEGORY_DEFAULT);
			marketLaunch.setData(Uri.parse("market://details?id=" + packageName));
			context.startActivity(marketLaunch);
        }
        else
        if( ((App)context.getApplicationContext()).getSettings().market().equals("tstore") )
        {
        	Intent intent = new Intent();
	        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
	        intent.setClassName( "com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040" );
	        intent.setAction( "COLLAB_ACTION" );
	        intent.putExtra( "com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + packageName + "/0").getBytes() );
	        intent.putExtra( "com.skt.skaf.COL.REQUESTER", "A000Z00040" );
	        context.startActivity( intent );
        }

        notifyStop();
    }

	public final void setCallback( VersionCallback callback ) {
		this.callback = callback;
	}
}
