// Stand-in for the game engine's bitmap atlas region factory: regions sized from the asset image or the source.
package org.andengine.opengl.texture.a.a;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.andengine.opengl.texture.b.d;
import org.andengine.opengl.texture.b.f;

public class b {
	public static f a(a_2 atlas, Context context, String assetPath, int x, int y, int columns, int rows) {
		BitmapFactory.Options bounds;
		try {
			bounds = org.andengine.opengl.texture.bitmap.a_2.bounds(context.getAssets(), assetPath);
		} catch (IOException e) {
			e.printStackTrace();
			bounds = new BitmapFactory.Options();
		}
		return new f(atlas, bounds.outWidth, bounds.outHeight, columns, rows);
	}

	public static d a(a_2 atlas, org.andengine.opengl.texture.a.a.a.a.a_2 source, int x, int y) {
		return new d(atlas, source.getWidth(), source.getHeight());
	}
}
