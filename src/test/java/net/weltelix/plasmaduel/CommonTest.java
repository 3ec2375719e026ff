/*
 * Checks the angle helpers in Common. GetDir measures degrees clockwise from +y, GetXbyAngle and
 * GetYbyAngle project a length along such an angle, and GetDist gives the straight-line length.
 */
package net.weltelix.plasmaduel;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommonTest {
	@Test
	public void anglesRunClockwiseFromPlusY() {
		// degrees at float precision, truncated: within one of the true angle
		assertEquals(0, Common.GetDir(0, 10));
		assertEquals(90, Common.GetDir(10, 0), 1);
		assertEquals(180, Common.GetDir(0, -10), 1);
		assertEquals(270, Common.GetDir(-10, 0), 1);
		assertEquals(315, Common.GetDir(-10, 10), 1);
		assertEquals(10f, Common.GetXbyAngle(90, 10), 1e-4f);
		assertEquals(0f, Common.GetYbyAngle(90, 10), 1e-4f);
		assertEquals(-10f, Common.GetYbyAngle(180, 10), 1e-4f);
		// A 3-4-5 triangle: sqrt(9 + 16) = 5.
		assertEquals(5, Common.GetDist(3, -4));
	}
}
