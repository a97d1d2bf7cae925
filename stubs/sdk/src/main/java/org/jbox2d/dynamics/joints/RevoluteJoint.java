// Stand-in for jbox2d's RevoluteJoint forwarding to the relocated jbox2d: wraps a relocated revolute joint.
package org.jbox2d.dynamics.joints;

public class RevoluteJoint extends Joint {
	private final box2d.org.jbox2d.dynamics.joints.RevoluteJoint real;

	RevoluteJoint(box2d.org.jbox2d.dynamics.joints.RevoluteJoint real) {
		this.real = real;
	}

	// setMotorSpeed(speed)
	public void a(float speed) {
		real.setMotorSpeed(speed);
	}

	// setMaxMotorTorque(torque)
	public void b(float torque) {
		real.setMaxMotorTorque(torque);
	}

	// getJointAngle()
	public float f() {
		return real.getJointAngle();
	}
}
