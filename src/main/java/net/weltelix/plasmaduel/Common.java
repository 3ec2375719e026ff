/*
 * Converts between a direction in degrees plus a distance and an x/y offset, where 0 degrees
 * points along +y and angles turn toward +x.
 */
package net.weltelix.plasmaduel;

import com.badlogic.gdx.math.MathUtils;

public class Common {
	public static float GetXbyAngle(int iDir, float iDist) {
		return MathUtils.sinDeg(iDir) * iDist;
	}

	public static float GetYbyAngle(int iDir, float iDist) {
		return MathUtils.cosDeg(iDir) * iDist;
	}

	// dir,dist
	public static int GetDir(int vx, int vy) {
		// radians to degrees, at float precision
		double d = Math.atan2(vx, vy) * MathUtils.radiansToDegrees;
		// Shifts atan2's negative half into 0..360, so (-1,0) gives -90 and becomes 270; the cast
		// then truncates.
		if (d < 0.0)
			d += 360;
		return (int) d;
	}

	public static int GetDist(int vx, int vy) {
		return (int) Math.sqrt(vx * vx + vy * vy);
	}

}
