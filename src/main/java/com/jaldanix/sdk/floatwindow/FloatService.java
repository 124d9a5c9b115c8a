/*
 * Android service that hosts one floating view. It builds the view once from the start intent's
 * extras and refreshes screen parameters on configuration broadcasts. It stops itself when a menu
 * item is clicked, and onDestroy tears the view down.
 */
package com.jaldanix.sdk.floatwindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class FloatService extends Service implements AbstractFloatView.Callback{
	
	public static final String USE_SMALL_FLOAT_VIEW = "use_small_float_view";
	private static final String CONFIGURATION_CHANGED_ACTION = "android.intent.action.CONFIGURATION_CHANGED";
	
	private String url;
    private AbstractFloatView floatView;


    /**
     * Registered in onCreate and unregistered in onDestroy, so it is live for the service's whole
     * lifetime. Each configuration change forwards the receiving context to updateScreenParams.
     */
    public BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent myIntent) {
            if (myIntent.getAction().equals(CONFIGURATION_CHANGED_ACTION)) {
                floatView.updateScreenParams(context);
            }
        }
    };
	
	@Override
	public void onCreate() {
		super.onCreate();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(CONFIGURATION_CHANGED_ACTION);
	    registerReceiver(configReceiver, filter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startFloatView(intent);
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so startFloatView gets its extras again.
		return START_REDELIVER_INTENT;		
	}

	private void startFloatView(Intent intent) {
		// Later start commands reuse the existing view and ignore their extras, including URL.
		if (floatView != null) {
			return;
		}
		// The vertical position defaults to 0.2 of the screen height, and adsorbing movement
		// defaults to on.
		floatView = new FloatView(getApplication(), (AbstractFloatView.Direction)intent.getSerializableExtra("DIRECTION"),
				intent.getFloatExtra("DIRECTION_Y", 0.2f), intent.getBooleanExtra("CAN_ADSORB_MOVE", true), this);
		url = intent.getStringExtra("URL");
		floatView.showFloatView();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (floatView != null)
			floatView.destroyView();
	    unregisterReceiver(configReceiver);
	}

	@Override
	public void onItemClick(int itemId) {
		// Any item click ends the service, which leads to onDestroy and removal of the view.
		stopSelf();
	}
}
