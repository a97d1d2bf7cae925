// Stand-in for the ads SDK's ad listener: a(int) failed to load, a() closed, b() left app, c() opened, d() loaded.
package com.google.android.gms.ads;

public abstract class a_2 {
	public void a(int errorCode) {}

	public void a() {}

	public void b() {}

	public void c() {}

	public void d() {}
}
