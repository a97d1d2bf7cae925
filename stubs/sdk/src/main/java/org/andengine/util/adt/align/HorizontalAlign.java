// Stand-in for the game engine's horizontal text alignment.
package org.andengine.util.adt.align;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
