// Stand-in for the game engine's bitmap texture: an asset image, sized by decoding its bounds.
package org.andengine.opengl.texture.bitmap;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class a_2 extends org.andengine.opengl.texture.b_2 {
	public a_2(org.andengine.opengl.texture.e textureManager, AssetManager assets, String path, org.andengine.opengl.texture.f options) throws IOException {
		this(bounds(assets, path));
	}

	private a_2(BitmapFactory.Options bounds) {
		super(bounds.outWidth, bounds.outHeight);
	}

	public static BitmapFactory.Options bounds(AssetManager assets, String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = assets.open(path)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		return options;
	}
}
