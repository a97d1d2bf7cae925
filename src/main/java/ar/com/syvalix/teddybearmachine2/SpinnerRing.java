package ar.com.syvalix.teddybearmachine2;

import android.content.Context;

/**
 * Cover that hides the layers while a level starts or ends: a gray screen with a turning ring.
 * It is fully shown (state DOWN) when the layers may be swapped.
 */
public class SpinnerRing extends ChildrenContainer {

	BasicEntity ring;

	public SpinnerRing(Context context, float width, float height) {
		managedAttach = true;
		setParentEntity(FrameworkMenu.levelsLayer2);
		setSize(width, height);
		setKeyframeA(width / 2f, height / 2f, 1, 0, 0);
		setKeyframeB(width / 2f, height / 2f, 1, 1, 0);
		setSprite("framework_gray_background.png");

		float ringSize = Math.min(width, height) * 0.15f;
		ring = new BasicEntity();
		ring.setParentEntity(spriteEntity);
		ring.setSize(ringSize, ringSize);
		ring.setKeyframeA(width / 2f, height / 2f, 1, 1, 0);
		ring.setKeyframeB(width / 2f, height / 2f, 1, 1, 0);
		ring.setSpriteSized("framework_loading_sprite.png", 0, 0, 1 / 18f, 1);
		ring.tweenToB();
		children.add(ring);

		tweenToA();
	}

	@Override
	public void update() {
		super.update();
		ring.rotation = (System.currentTimeMillis() % 1000) * 0.36f;
	}
}
