// Stand-in for jbox2d's PrismaticJointDef forwarding to the relocated jbox2d: fills a relocated PrismaticJointDef.
package org.jbox2d.dynamics.joints;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class PrismaticJointDef extends JointDef {
	public boolean e; // enableLimit
	public float k; // lowerTranslation
	public float l; // upperTranslation
	public boolean m; // enableMotor
	private final box2d.org.jbox2d.dynamics.joints.PrismaticJointDef def = new box2d.org.jbox2d.dynamics.joints.PrismaticJointDef();

	public void initialize(Body bodyA, Body bodyB, Vec2 anchor, Vec2 axis) {
		def.initialize(bodyA.real, bodyB.real, anchor, axis);
	}

	public Joint create(box2d.org.jbox2d.dynamics.World world) {
		def.collideConnected = j;
		def.enableLimit = e;
		def.lowerTranslation = k;
		def.upperTranslation = l;
		def.enableMotor = m;
		return new PrismaticJoint((box2d.org.jbox2d.dynamics.joints.PrismaticJoint) world.createJoint(def));
	}
}
