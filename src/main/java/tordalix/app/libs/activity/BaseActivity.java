/*
 * Keeps every live activity in a shared static list so finishAll can close them together. On API
 * 21 and later it tints the status bar from a color resource id that App supplies.
 */
package tordalix.app.libs.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import tordalix.app.libs.App;

import java.util.ArrayList;

public final class BaseActivity extends FragmentActivity {

    private static ArrayList<FragmentActivity> activities = new ArrayList<FragmentActivity>();
    public Handler finishHandler = null;

    /**
     * Finishes each registered activity, logging any failure so the rest still get finished, and
     * then empties the list.
     */
    public static void finishAll() {
        for (int i = 0; i < activities.size(); i++) {
            try {
                activities.get(i).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activities.clear();
    }

    @Override	
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        
	    // The status bar color can only be set from API 21. A color id of -1 means no tint is
	    // configured, and the flag lets the window draw the bar background that the color is
	    // applied to.
	    if (Build.VERSION.SDK_INT >= 21) {
	    	if( App.getnStatusColor() != -1){
			    Window window = getWindow();
			    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			    int nStatusBarColor = this.getResources().getColor(App.getnStatusColor());
			   
			    window.setStatusBarColor(nStatusBarColor);
	    	}
	    }
    }

    @Override	
    protected final void onDestroy() {
        activities.remove(this);
        // finishHandler is optional. When it is set, it gets an empty what-0 message after this
        // activity is unregistered.
        if (finishHandler != null) {
            finishHandler.sendEmptyMessage(0);
        }
        super.onDestroy();
    }
}
