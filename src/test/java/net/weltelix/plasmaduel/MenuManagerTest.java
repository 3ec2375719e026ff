/*
 * Tests MenuManager's hit testing. touchdown records a press, and touched returns the code of the
 * control for the release, or 0. A map tile counts only when the release stays on that tile, while
 * a button keeps its code wherever the release lands.
 */
package net.weltelix.plasmaduel;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuManagerTest {
	@Test
	public void mapTilesAreCancelledByAReleaseOutsideButButtonsAreNot() {
		TestGame.backend();
		MenuManager menu = new MenuManager(720, 1080);
		menu.openMenu(MenuManager.MAINMENU);
		menu.touchdown(226, 372);
		assertEquals(1, menu.touched(230, 380));
		menu.touchdown(226, 372);
		assertEquals(0, menu.touched(300, 380));
		menu.touchdown(510, 372);
		assertEquals(0, menu.touched(510, 300));
		menu.touchdown(417, 245);
		assertEquals(9, menu.touched(100, 600));
		menu.touchdown(642, 882);
		assertEquals(16, menu.touched(642, 700));
		menu.touchdown(10, 10);
		assertEquals(0, menu.touched(10, 10));
	}

	@Test
	public void optionSwitchPositions() {
		TestGame t = TestGame.started(true);
		t.tap(642, 882);
		t.frames(40);
		MenuManager menu = t.game.menuMan;
		// On the options screen the demo is 10, volume 20 to 22, vibration 30 and 31, and credits
		// 40. The switch boundaries lie between x 407 and 409, and between 467 and 469.
		assertEquals(10, menu.touched(360, 300));
		assertEquals(20, menu.touched(407, 478));
		assertEquals(21, menu.touched(409, 478));
		assertEquals(21, menu.touched(467, 478));
		assertEquals(22, menu.touched(469, 478));
		assertEquals(30, menu.touched(467, 658));
		assertEquals(31, menu.touched(469, 658));
		assertEquals(40, menu.touched(360, 830));
		assertEquals(0, menu.touched(360, 560));
	}
}
