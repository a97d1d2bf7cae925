// Stand-in for the game engine's font factory: loads the asset's TTF.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class b {
	public static a_2 a(c fontManager, org.andengine.opengl.texture.e textureManager, int textureWidth, int textureHeight,
			AssetManager assets, String path, float size, boolean antiAlias, int color) {
		return new a_2(Typeface.createFromAsset(assets, path), size, color);
	}
}
