// Stand-in for jbox2d's PrismaticJoint forwarding to the relocated jbox2d: wraps a relocated prismatic joint.
package org.jbox2d.dynamics.joints;

public class PrismaticJoint extends Joint {
	private final box2d.org.jbox2d.dynamics.joints.PrismaticJoint real;

	PrismaticJoint(box2d.org.jbox2d.dynamics.joints.PrismaticJoint real) {
		this.real = real;
	}

	// setMotorSpeed(speed)
	public void a(float speed) {
		real.setMotorSpeed(speed);
	}

	// setMaxMotorForce(force)
	public void b(float force) {
		real.setMaxMotorForce(force);
	}
}
