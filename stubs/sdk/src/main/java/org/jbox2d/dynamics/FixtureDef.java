// Stand-in for jbox2d's FixtureDef forwarding to the relocated jbox2d: the fields the project sets, copied into a relocated FixtureDef.
package org.jbox2d.dynamics;

import box2d.org.jbox2d.collision.shapes.Shape;

public class FixtureDef {
	public Shape a; // shape
	public Object b; // userData
	public float c = 0.2f; // friction
	public float d; // restitution
	public float e; // density

	box2d.org.jbox2d.dynamics.FixtureDef real() {
		box2d.org.jbox2d.dynamics.FixtureDef def = new box2d.org.jbox2d.dynamics.FixtureDef();
		def.shape = a;
		def.friction = c;
		def.restitution = d;
		def.density = e;
		return def;
	}
}
