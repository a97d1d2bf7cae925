// Stand-in for jbox2d's Vec2 forwarding to the relocated jbox2d: a relocated Vec2 with the project's setters.
package org.jbox2d.common;

public class Vec2 extends box2d.org.jbox2d.common.Vec2 {
	// A vector inside the relocated library that every set also writes (a body's velocity, a circle's centre), or null.
	private final box2d.org.jbox2d.common.Vec2 target;

	public Vec2() {
		this(0, 0);
	}

	public Vec2(float x, float y) {
		super(x, y);
		target = null;
	}

	public Vec2(box2d.org.jbox2d.common.Vec2 target) {
		super(target);
		this.target = target;
	}

	// set(x, y)
	public Vec2 a(float x, float y) {
		set(x, y);
		if (target != null) target.set(x, y);
		return this;
	}

	// set(v)
	public Vec2 a(Vec2 v) {
		return a(v.x, v.y);
	}
}
