// Stand-in for the game engine's font under its short name (the font factory makes these).
package org.andengine.opengl.font;

import android.graphics.Typeface;

public class a_2 extends Font {
	public a_2(Typeface typeface, float size, int color) {
		super(typeface, size, color);
	}
}
