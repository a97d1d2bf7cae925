// Stand-in for jbox2d's CircleShape forwarding to the relocated jbox2d: a relocated circle whose centre is field a.
package org.jbox2d.collision.shapes;

import org.jbox2d.common.Vec2;

public class CircleShape extends box2d.org.jbox2d.collision.shapes.CircleShape {
	// m_p, the centre in body coordinates: setting it sets the relocated circle's centre.
	public final Vec2 a = new Vec2(m_p);

	// getRadius()
	public float d() {
		return getRadius();
	}
}
