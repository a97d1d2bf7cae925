package ar.com.syvalix.teddybearmachine2;

import android.app.Application;

import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.appcoins.util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application entry point; objects in the two static maps live as long as the process.
 */
public class FrameworkApplication extends Application {
	public static HashMap<String, Object> sharedObjects = new HashMap<String, Object>();
	public static HashMap<Integer, Object> sharedObjectsById = new HashMap<Integer, Object>();

	private Tracker tracker;

	/**
	 * Creates the tracker on first use only; synchronized so that concurrent first callers share
	 * one instance.
	 */
	public synchronized Tracker getTracker() {
		if(tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
		}
		return tracker;
	}
	
	/**
	 * Server addresses pass through here. The system property "servers" (for example
	 * http://127.0.0.1:8080), when set, takes the place of the scheme and host the code names.
	 */
	public static String serverUrl(String url) {
		String servers = System.getProperty("servers");
		return servers == null ? url : servers + url.replaceFirst("^https?://[^/]+", "");
	}
	
	public void launchPOA(){
		util.startPOA(this, this.getApplicationContext());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs on every process start, before any activity is created.
		launchPOA();
		setApplicationContextSDK();
	}
	
	public void setApplicationContextSDK(){
		WalletUtils.setContext(this.getApplicationContext());
	}
	
}
