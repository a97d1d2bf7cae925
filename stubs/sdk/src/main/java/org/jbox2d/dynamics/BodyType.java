// Stand-in for jbox2d's BodyType forwarding to the relocated jbox2d's BodyType of the same name.
package org.jbox2d.dynamics;

public enum BodyType {
	STATIC, DYNAMIC;

	box2d.org.jbox2d.dynamics.BodyType real() {
		return box2d.org.jbox2d.dynamics.BodyType.valueOf(name());
	}
}
