// Stand-in for the game engine's bitmap source decorator: sized like its source; a(Canvas) paints it when drawn (never, here).
package org.andengine.opengl.texture.a.a.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class a_2 {
	protected final Paint d = new Paint();
	private final org.andengine.opengl.texture.a.a.a.c source;

	public a_2(org.andengine.opengl.texture.a.a.a.c source) {
		this.source = source;
	}

	protected abstract void a(Canvas pCanvas);

	public int getWidth() {
		return source.getWidth();
	}

	public int getHeight() {
		return source.getHeight();
	}
}
