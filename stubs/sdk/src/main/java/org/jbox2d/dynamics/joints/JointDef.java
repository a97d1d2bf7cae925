// Stand-in for jbox2d's JointDef forwarding to the relocated jbox2d: builds the relocated joint for World.createJoint.
package org.jbox2d.dynamics.joints;

public abstract class JointDef {
	public boolean j; // collideConnected

	public abstract Joint create(box2d.org.jbox2d.dynamics.World world);
}
