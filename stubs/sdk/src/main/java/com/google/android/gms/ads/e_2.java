// Stand-in for the ads SDK's banner view: a plain View; a(request) loads, c() destroys. No ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class e_2 extends View {
	// Set by tests only: when >= 0, loads fail with this error code instead of reporting loaded.
	public static volatile int failErrorCode = -1;
	// Loads asked of any ad view since the process started.
	public static volatile int loadCount;

	private d_2 adSize;
	private String adUnitId;
	private a_2 listener;
	private boolean destroyed;

	public e_2(Context context) {
		super(context);
	}

	public void setAdSize(d_2 adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(a_2 listener) {
		this.listener = listener;
	}

	public void a(c_2 request) {
		if (adSize == null || adUnitId == null) {
			throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
		}
		loadCount++;
		final int error = failErrorCode;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || listener == null) {
					return;
				}
				if (error >= 0) {
					listener.a(error);
				} else {
					listener.d();
				}
			}
		});
	}

	public void c() {
		destroyed = true;
		listener = null;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = adSize == null ? 0 : adSize.width == -1 ? MeasureSpec.getSize(widthSpec) : (int) (adSize.width * density);
		int height = adSize == null ? 0 : (int) ((adSize.height == -2 ? 50 : adSize.height) * density);
		setMeasuredDimension(width, height);
	}
}
