package ar.com.syvalix.teddybearmachine2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TweenSpriteTest {

	@Test
	public void aTweenReversedMidwayGoesBackFromWhereItIs() throws Exception {
		for (boolean smooth : new boolean[] {true, false}) {
			BasicEntity sprite = new BasicEntity();
			sprite.smoothEasing = smooth;
			sprite.setKeyframeA(0, 0, 1, 1, 0);
			sprite.setKeyframeB(0, 100, 1, 1, 0);
			sprite.tweenToA();
			sprite.scheduleTweenToB(System.currentTimeMillis(), 1000);
			while (sprite.posY < 15) {
				Thread.sleep(5);
				sprite.update();
			}
			float reached = sprite.posY;
			sprite.scheduleTweenToA(System.currentTimeMillis(), 1000);
			sprite.update();
			assertEquals(TweenSprite.GOING_UP, sprite.state);
			assertEquals("smoothEasing " + smooth, reached, sprite.posY, 5);
		}
	}

	@Test
	public void aClearedSpriteLeavesItsParentAndAnOverlayAloneIsShown() {
		org.andengine.entity.a_2 parent = new org.andengine.entity.a_2();
		BasicEntity sprite = new BasicEntity();
		sprite.setParentEntity(parent);
		sprite.clearSprite();
		sprite.clearSprite();
		new EntityManager().a(0);
		assertEquals(1, parent.r());

		BasicEntity label = new BasicEntity();
		label.setSize(10, 10);
		label.setKeyframeB(0, 0, 1, 1, 0);
		label.tweenToB();
		label.overlayEntity = new org.andengine.entity.a_2();
		label.overlayShown = true;
		label.applyVisuals();
		assertEquals(1, label.overlayEntity.p(), 0);
	}
}
