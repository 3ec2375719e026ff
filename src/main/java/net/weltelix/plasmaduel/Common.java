package net.weltelix.plasmaduel;

import com.badlogic.gdx.math.MathUtils;

public class Common {
	/**
	 * Angle 0 lies along +y, 90 along +x.
	 */
	public static float GetXbyAngle(int iDir, float iDist) {
		float x;
		x = MathUtils.sinDeg(iDir) * iDist;
		return x;
	}

	public static float GetYbyAngle(int iDir, float iDist) {
		float y;
		y = MathUtils.cosDeg(iDir) * iDist;
		return y;
	}

	// dir,dist
	public static int GetDir(int vx, int vy) {
		// radians to degrees, at float precision
		double d = Math.atan2(vx, vy) * 57.2957763671875;
		// Negative atan2 results shift into 0..360; the cast then truncates.
		if (d < 0.0)
			d += 360;
		return (int) d;
	}

	public static int GetDist(int vx, int vy) {
		double dist;
		double n = vx * vx + vy * vy;
		dist = Math.sqrt(n);
		return (int) dist;
	}

}
