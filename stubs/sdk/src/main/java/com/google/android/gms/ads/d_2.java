// Stand-in for the ads SDK's ad size (in dp; g is the smart banner: full width, automatic height).
package com.google.android.gms.ads;

public class d_2 {
	public static final d_2 g = new d_2(-1, -2);

	final int width;
	final int height;

	d_2(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
