// Stand-in for the game engine's base entity: position (anchor point in parent space, y up), size, anchor, scale, rotation, colour, alpha, visibility, tag, user data, parent, children; no drawing.
package org.andengine.entity;

import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 implements IEntity, org.andengine.entity.c.d {
	private final CopyOnWriteArrayList<a_2> children = new CopyOnWriteArrayList<a_2>();
	private volatile a_2 parent;
	private float x, y, width, height;
	private float anchorX = 0.5f, anchorY = 0.5f, rotationCenterX = 0.5f, rotationCenterY = 0.5f;
	private float scaleCenterX = 0.5f, scaleCenterY = 0.5f;
	private float scaleX = 1, scaleY = 1, rotation;
	private float red = 1, green = 1, blue = 1, alpha = 1;
	private boolean visible = true;
	private int tag;
	private Object userData;

	public a_2() {
	}

	public a_2(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	// children

	// Attach and detach share one lock, as the update thread and the main thread both do them.
	public void b(b_2 child) {
		a_2 entity = (a_2) child;
		synchronized (a_2.class) {
			if (entity.parent != null) {
				throw new IllegalStateException("entity already has a parent");
			}
			entity.parent = this;
			children.add(entity);
		}
	}

	public boolean s() {
		synchronized (a_2.class) {
			a_2 p = parent;
			if (p == null) {
				return false;
			}
			parent = null;
			return p.children.remove(this);
		}
	}

	public int r() {
		return children.size();
	}

	public IEntity d(int index) {
		try {
			return children.get(index);
		} catch (IndexOutOfBoundsException e) {
			return null; // a child detached by the other thread meanwhile
		}
	}

	public b_2 c(int tag) {
		for (a_2 child : children) {
			if (child.tag == tag) {
				return child;
			}
		}
		return null;
	}

	public boolean e() {
		return parent != null;
	}

	public a_2 f() {
		return parent;
	}

	// position, size, anchor

	public void b(float x) {
		this.x = x;
	}

	public void c(float y) {
		this.y = y;
	}

	public void b(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float i() {
		return x;
	}

	public float j() {
		return y;
	}

	public void c(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void d(float width) {
		this.width = width;
	}

	public float k() {
		return width;
	}

	public float m() {
		return height;
	}

	public float l() {
		return width * scaleX;
	}

	public float n() {
		return height * scaleY;
	}

	public void e(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public void p(float anchorX) {
		this.anchorX = anchorX;
	}

	public void i(float rotationCenterX, float rotationCenterY) {
		this.rotationCenterX = rotationCenterX;
		this.rotationCenterY = rotationCenterY;
	}

	// scale, rotation

	public void g(float scaleCenterX, float scaleCenterY) {
		this.scaleCenterX = scaleCenterX;
		this.scaleCenterY = scaleCenterY;
	}

	public void k(float scale) {
		scaleX = scale;
		scaleY = scale;
	}

	public void f(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public float o() {
		return scaleX;
	}

	public void h(float degrees) {
		rotation = degrees;
	}

	// colour, alpha, visibility

	public void b(int argb) {
		alpha = (argb >>> 24) / 255f;
		red = (argb >> 16 & 0xff) / 255f;
		green = (argb >> 8 & 0xff) / 255f;
		blue = (argb & 0xff) / 255f;
	}

	public void r(float alpha) {
		this.alpha = alpha;
	}

	public float p() {
		return alpha;
	}

	public void a(boolean visible) {
		this.visible = visible;
	}

	public boolean d() {
		return visible;
	}

	// tag, user data

	public void a(int tag) {
		this.tag = tag;
	}

	public void a(Object userData) {
		this.userData = userData;
	}

	public Object B() {
		return userData;
	}

	// hooks

	protected void a_(org.andengine.opengl.util.b gl, org.andengine.engine.a.a_2 camera) {
	}

	public boolean a(org.andengine.input.a.a_2 event, float localX, float localY) {
		return false;
	}

	public void onUpdate(float secondsElapsed) {
		for (a_2 child : children) {
			child.onUpdate(secondsElapsed);
		}
	}

	// Local point (origin at the area's bottom-left corner) of a point given in this root's space,
	// or null when the area is hidden, not attached under this root, or the point is outside it.
	// Scale is about the scale centre; rotation is not applied.
	protected final float[] localPoint(a_2 area, float rootX, float rootY) {
		float[] point = area.toLocal(this, rootX, rootY);
		if (point == null || point[0] < 0 || point[1] < 0 || point[0] > area.width || point[1] > area.height) {
			return null;
		}
		return point;
	}

	private float[] toLocal(a_2 root, float rootX, float rootY) {
		if (this == root) {
			return new float[] {rootX, rootY};
		}
		a_2 p = parent;
		float[] point = p == null || !visible ? null : p.toLocal(root, rootX, rootY);
		if (point != null) {
			point[0] = (point[0] - x + (anchorX - scaleCenterX) * width) / scaleX + scaleCenterX * width;
			point[1] = (point[1] - y + (anchorY - scaleCenterY) * height) / scaleY + scaleCenterY * height;
		}
		return point;
	}
}
