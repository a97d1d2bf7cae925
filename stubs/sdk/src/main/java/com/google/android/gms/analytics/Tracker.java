// Stand-in for the analytics SDK's tracker under its readable name (the same type as g).
package com.google.android.gms.analytics;

public class Tracker extends g {
	Tracker() {}
}
