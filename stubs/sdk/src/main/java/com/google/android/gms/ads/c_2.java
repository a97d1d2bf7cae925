// Stand-in for the ads SDK's ad request and its builder (a_2: b(device) adds a test device, a() builds).
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class c_2 {
	public static final String a = "B3EEABB8EE11C2BE770B684D95219ECB";

	final Set<String> testDevices;

	c_2(Set<String> testDevices) {
		this.testDevices = testDevices;
	}

	public static class a_2 {
		private final Set<String> testDevices = new HashSet<String>();

		public a_2 b(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public c_2 a() {
			return new c_2(new HashSet<String>(testDevices));
		}
	}
}
