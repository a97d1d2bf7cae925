// Stand-in for jbox2d's AABB forwarding to the relocated jbox2d: a relocated AABB whose bounds are fields a and b.
package org.jbox2d.collision;

import org.jbox2d.common.Vec2;

public class AABB extends box2d.org.jbox2d.collision.AABB {
	// lowerBound and upperBound: setting them sets the relocated bounds.
	public final Vec2 a = new Vec2(lowerBound);
	public final Vec2 b = new Vec2(upperBound);
}
