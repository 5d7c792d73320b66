// Stand-in for se.emilsjolander.flipview's over-flip modes (FlipView), which no registry serves.
package se.emilsjolander.flipview;

public enum OverFlipMode {
	GLOW, RUBBER_BAND
}
