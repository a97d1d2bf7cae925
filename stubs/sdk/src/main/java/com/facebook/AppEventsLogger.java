// Stand-in for the social sign-in SDK's app events logger: app activation is not reported anywhere (no network).
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context) {}

	public static void deactivateApp(Context context) {}
}
