/*
 * Holds shared constants: a seven-entry ARGB colour table for ball plots and four broadcast keys,
 * each prefixed with this class's full name so the keys stay distinct.
 */
package timo.home.soccerKick.utils;

import android.graphics.Color;

public final class Constants {
	// Ball plot constants
	public static final int[] colours = { Color.BLACK, Color.WHITE, 0xFFFF3232, 0xFFFF9632, 0xFFFFFF46,
		0xFF32FF32, 0xFF3232FF };
	
	// Broadcast message constants
	public static final String ODE_X = "timo.home.soccerKick.utils.Constants.ODE_X";
	public static final String ODE_Y = "timo.home.soccerKick.utils.Constants.ODE_Y";
	public static final String ODE_Z = "timo.home.soccerKick.utils.Constants.ODE_Z";
	public static final String ODE_DONE = "timo.home.soccerKick.utils.Constants.ODE_DONE";
}
