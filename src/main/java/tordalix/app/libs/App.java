/*
 * Base multidex application: on create it takes the AppSettings annotation from the concrete
 * subclass and serves it through getSettings. A static status color, white by default, is shared
 * process-wide.
 */
package tordalix.app.libs;

import android.graphics.Color;
import android.support.multidex.MultiDexApplication;

import tordalix.app.libs.settings.AppSettings;

public class App  extends MultiDexApplication {
		
	private static int nStatusColor = Color.WHITE;

	
	public static int getnStatusColor() {
		return nStatusColor;
	}
	public static void setnStatusColor(int nStatusColor) {
		App.nStatusColor = nStatusColor;
	}


	/**
	 * Null before onCreate runs or when the runtime class has no AppSettings annotation.
	 */
	public AppSettings getSettings() {
		return mSettings;
	}
	private AppSettings mSettings;


	
	@Override
	public void onCreate() {
		super.onCreate();
		// settings come from the annotation on the concrete application class
		mSettings = getClass().getAnnotation(AppSettings.class);
	}


}
