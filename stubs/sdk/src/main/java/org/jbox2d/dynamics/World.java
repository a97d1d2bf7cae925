// Stand-in for jbox2d's World forwarding to the relocated jbox2d: wraps a relocated world.
package org.jbox2d.dynamics;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.JointDef;

public class World {
	private final box2d.org.jbox2d.dynamics.World real;

	public World(Vec2 gravity) {
		real = new box2d.org.jbox2d.dynamics.World(gravity);
	}

	// setAllowSleep(flag)
	public void a(boolean allowSleep) {
		real.setAllowSleep(allowSleep);
	}

	// step(timeStep, velocityIterations, positionIterations)
	public void a(float timeStep, int velocityIterations, int positionIterations) {
		step(timeStep, velocityIterations, positionIterations);
	}

	public void step(float timeStep, int velocityIterations, int positionIterations) {
		real.step(timeStep, velocityIterations, positionIterations);
		for (Body body = c(); body != null; body = body.m())
			body.f.set(body.real.m_linearVelocity);
	}

	public Body createBody(BodyDef def) {
		return new Body(real.createBody(def.real()));
	}

	// destroyBody(body)
	public void a(Body body) {
		real.destroyBody(body.real);
	}

	public Joint createJoint(JointDef def) {
		return def.create(real);
	}

	// getBodyList()
	public Body c() {
		return Body.of(real.getBodyList());
	}
}
