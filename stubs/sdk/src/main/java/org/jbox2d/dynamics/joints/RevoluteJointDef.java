// Stand-in for jbox2d's RevoluteJointDef forwarding to the relocated jbox2d: fills a relocated RevoluteJointDef.
package org.jbox2d.dynamics.joints;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class RevoluteJointDef extends JointDef {
	public boolean d; // enableLimit
	public float e; // lowerAngle
	public float k; // upperAngle
	public boolean l; // enableMotor
	private final box2d.org.jbox2d.dynamics.joints.RevoluteJointDef def = new box2d.org.jbox2d.dynamics.joints.RevoluteJointDef();

	public void initialize(Body bodyA, Body bodyB, Vec2 anchor) {
		def.initialize(bodyA.real, bodyB.real, anchor);
	}

	public Joint create(box2d.org.jbox2d.dynamics.World world) {
		def.collideConnected = j;
		def.enableLimit = d;
		def.lowerAngle = e;
		def.upperAngle = k;
		def.enableMotor = l;
		return new RevoluteJoint((box2d.org.jbox2d.dynamics.joints.RevoluteJoint) world.createJoint(def));
	}
}
