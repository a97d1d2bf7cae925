// Stand-in for the game engine's text auto-wrap mode.
package org.andengine.entity.text;

public enum AutoWrap {
	NONE, WORDS, LETTERS
}
