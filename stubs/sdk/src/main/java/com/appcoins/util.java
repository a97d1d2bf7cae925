// Stand-in for the wallet SDK's proof-of-attention starter: there is no wallet service to notify.
package com.appcoins;

import android.app.Application;
import android.content.Context;

public class util {
	public static void startPOA(Application application, Context context) {
	}
}
