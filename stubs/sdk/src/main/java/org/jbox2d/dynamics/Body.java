// Stand-in for jbox2d's Body forwarding to the relocated jbox2d: wraps a relocated body, whose user data points back here.
package org.jbox2d.dynamics;

import box2d.org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;

public class Body {
	public final box2d.org.jbox2d.dynamics.Body real;
	// m_linearVelocity: setting it sets the relocated body's velocity; World reads it back after each step.
	public final Vec2 f;
	private final Vec2 position = new Vec2();
	private Object userData;

	Body(box2d.org.jbox2d.dynamics.Body real) {
		this.real = real;
		f = new Vec2(real.m_linearVelocity);
		real.setUserData(this);
	}

	static Body of(box2d.org.jbox2d.dynamics.Body real) {
		return real == null ? null : (Body) real.getUserData();
	}

	public void setUserData(Object data) {
		userData = data;
	}

	// getUserData()
	public Object n() {
		return userData;
	}

	public void setType(BodyType type) {
		real.setType(type.real());
	}

	public Fixture createFixture(FixtureDef def) {
		return new Fixture(real.createFixture(def.real()), def.b);
	}

	public Fixture createFixture(Shape shape, float density) {
		return new Fixture(real.createFixture(shape, density), null);
	}

	// getPosition()
	public Vec2 b() {
		position.set(real.getPosition());
		return position;
	}

	// getAngle()
	public float c() {
		return real.getAngle();
	}

	// getMass()
	public float e() {
		return real.getMass();
	}

	// setAngularVelocity(omega)
	public void a(float omega) {
		real.setAngularVelocity(omega);
	}

	// getWorldPoint(localPoint)
	public Vec2 a(Vec2 localPoint) {
		Vec2 out = new Vec2();
		real.getWorldPointToOut(localPoint, out);
		return out;
	}

	// applyForce(force, worldPoint)
	public void a(Vec2 force, Vec2 point) {
		real.applyForce(force, point);
	}

	// setActive(flag)
	public void b(boolean active) {
		real.setActive(active);
	}

	// isActive()
	public boolean j() {
		return real.isActive();
	}

	// getFixtureList()
	public Fixture k() {
		return Fixture.of(real.getFixtureList());
	}

	// getNext()
	public Body m() {
		return of(real.getNext());
	}
}
