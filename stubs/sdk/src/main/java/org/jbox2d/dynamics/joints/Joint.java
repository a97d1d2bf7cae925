// Stand-in for jbox2d's Joint forwarding to the relocated jbox2d: the type World.createJoint returns.
package org.jbox2d.dynamics.joints;

public abstract class Joint {
}
