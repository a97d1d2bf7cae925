// Stand-in for jbox2d's BodyDef forwarding to the relocated jbox2d: the fields the project sets, copied into a relocated BodyDef.
package org.jbox2d.dynamics;

import org.jbox2d.common.Vec2;

public class BodyDef {
	public Vec2 c = new Vec2(); // position
	public float d; // angle
	public boolean k; // fixedRotation

	box2d.org.jbox2d.dynamics.BodyDef real() {
		box2d.org.jbox2d.dynamics.BodyDef def = new box2d.org.jbox2d.dynamics.BodyDef();
		def.position.set(c);
		def.angle = d;
		def.fixedRotation = k;
		return def;
	}
}
