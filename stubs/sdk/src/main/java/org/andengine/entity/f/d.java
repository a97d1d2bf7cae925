// Stand-in for the game engine's texture-manager update handler (nothing to do without GL).
package org.andengine.entity.f;

public class d implements org.andengine.engine.handler.b_2 {
	public d(org.andengine.opengl.texture.e textureManager) {
	}

	public void a(float secondsElapsed) {
	}

	public void a() {
	}
}
