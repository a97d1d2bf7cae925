// Stand-in for jbox2d's PolygonShape forwarding to the relocated jbox2d (setAsBox, set are the relocated ones).
package org.jbox2d.collision.shapes;

public class PolygonShape extends box2d.org.jbox2d.collision.shapes.PolygonShape {
}
