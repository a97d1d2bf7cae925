// Stand-in for jbox2d's Fixture forwarding to the relocated jbox2d: wraps a relocated fixture, whose user data points back here.
package org.jbox2d.dynamics;

public class Fixture {
	private final box2d.org.jbox2d.dynamics.Fixture real;
	private Object userData;

	Fixture(box2d.org.jbox2d.dynamics.Fixture real, Object userData) {
		this.real = real;
		this.userData = userData;
		real.setUserData(this);
	}

	static Fixture of(box2d.org.jbox2d.dynamics.Fixture real) {
		return real == null ? null : (Fixture) real.getUserData();
	}

	public void setSensor(boolean sensor) {
		real.setSensor(sensor);
	}

	public void setUserData(Object data) {
		userData = data;
	}

	// getUserData()
	public Object g() {
		return userData;
	}

	// getNext()
	public Fixture f() {
		return of(real.getNext());
	}

	// setFriction(friction)
	public void a(float friction) {
		real.setFriction(friction);
	}
}
