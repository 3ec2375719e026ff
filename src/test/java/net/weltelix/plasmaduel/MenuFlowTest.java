/*
 * Drives the game through TestGame taps at 720x1080 coordinates and checks where each one leads.
 * It covers the chapter map, the chapter 9 and 10 buttons, level select paging by arrows and by
 * swipe, readiness on the pregame screen, options, and the score, achievement and upgrade popups.
 * Options are checked again after a restart that keeps the saved preferences.
 */
package net.weltelix.plasmaduel;

import static org.junit.Assert.*;

import org.junit.Test;

import net.weltelix.plasmaduel.PlasmaDuel.GameStates;

public class MenuFlowTest {
	@Test
	public void chapterMapOpensChaptersAndSetsPlayers() {
		TestGame t = TestGame.started(true);
		t.tap(368, 432);	// chapter 2 is locked
		assertEquals(GameStates.MAINMENU, t.game.m_gamestate);
		// The button at 523,245 sets two players and the one at 417,245 sets one. The tile at
		// 226,372 opens chapter 1.
		t.tap(523, 245);
		assertEquals(2, t.game.m_numplayers);
		t.tap(417, 245);
		assertEquals(1, t.game.m_numplayers);
		t.tap(226, 372);
		assertEquals(GameStates.LVLSELECT, t.game.m_gamestate);
		assertEquals(1, t.game.m_chapter);
	}

	@Test
	public void bonusEditorAndOptionsButtons() {
		TestGame t = TestGame.started(true);
		// 204,882 opens chapter 9, 532,882 opens chapter 10 and 642,882 opens options. 360,940 is
		// Back.
		t.tap(204, 882);
		assertEquals(GameStates.LVLSELECT, t.game.m_gamestate);
		assertEquals(9, t.game.m_chapter);
		t.tap(360, 940);
		assertEquals(GameStates.MAINMENU, t.game.m_gamestate);
		t.tap(532, 882);
		assertEquals(GameStates.LVLSELECT, t.game.m_gamestate);
		assertEquals(10, t.game.m_chapter);
		t.tap(360, 940);
		t.tap(642, 882);
		assertEquals(GameStates.OPTIONS, t.game.m_gamestate);
	}

	@Test
	public void levelSelectPagesStoryChaptersAndOpensLevels() {
		TestGame t = TestGame.started(true);
		t.tap(226, 372);
		t.frames(20);
		t.tap(186, 330);	// no chapter before 1
		assertEquals(1, t.game.m_chapter);
		// Starting from chapter 1, seven taps reach chapter 8 and the eighth does nothing, so the
		// arrows stop there.
		for (int i = 0; i < 8; i++) t.tap(534, 330);
		assertEquals(8, t.game.m_chapter);
		t.tap(186, 330);
		assertEquals(7, t.game.m_chapter);
		// A drag to the right pages back, from 7 to 6. A release to the left of the press pages
		// forward again without any drag event.
		t.game.touchDown(300, 600, 0, 0);
		t.game.touchDragged(500, 600, 0);
		t.game.touchUp(500, 600, 0, 0);
		assertEquals(6, t.game.m_chapter);
		t.game.touchDown(500, 600, 0, 0);
		t.game.touchUp(300, 600, 0, 0);
		assertEquals(7, t.game.m_chapter);
		// a locked level does nothing
		t.tap(216, 501);
		t.frames(30);
		assertEquals(GameStates.LVLSELECT, t.game.m_gamestate);
		// Six back taps lead from 7 to 1, where level 1 is open.
		for (int i = 0; i < 6; i++) t.tap(186, 330);
		assertEquals(1, t.game.m_chapter);
		t.tap(216, 501);
		t.until(GameStates.PREGAME, 30);
		assertEquals(1, t.game.m_level);
		// Back from pregame returns to level select and sets m_level to 0, and a second Back
		// reaches the map.
		t.tap(360, 940);
		assertEquals(GameStates.LVLSELECT, t.game.m_gamestate);
		assertEquals(0, t.game.m_level);
		t.tap(360, 940);
		assertEquals(GameStates.MAINMENU, t.game.m_gamestate);
	}

	@Test
	public void pregameNeedsTheLowerButtonAloneOrBothButtons() {
		TestGame t = TestGame.started(true);
		// With one player, the upper button at 360,296 alone does not start the round. startRound
		// taps the lower one.
		t.toPregame(226, 372, 1);
		t.tap(360, 296);
		t.frames(30);
		assertEquals(GameStates.PREGAME, t.game.m_gamestate);
		t.startRound();
		assertEquals(1, t.game.pd.m_players);

		// With two players, the lower button alone waits and the round starts only once both are
		// tapped.
		t = TestGame.started(true);
		t.tap(523, 245);
		t.toPregame(226, 372, 1);
		t.tap(360, 784);
		t.frames(30);
		assertEquals(GameStates.PREGAME, t.game.m_gamestate);
		t.tap(360, 296);
		t.until(GameStates.GAMEACTIVE, 30);
		assertEquals(2, t.game.pd.m_players);
	}

	@Test
	public void optionsTakeEffectAndAreKept() {
		TestGame t = TestGame.started(true);
		t.tap(642, 882);
		t.frames(40);
		// The volume switch at y 478 has three positions. 0 gives m_volf 0 and 2 gives 1, while 1
		// gives 0.1, as checked after the restart.
		t.tap(300, 478);
		assertEquals(0, t.game.m_volume);
		assertEquals(0f, t.game.pd.m_volf, 0f);
		t.tap(560, 478);
		assertEquals(2, t.game.m_volume);
		assertEquals(1f, t.game.pd.m_volf, 0f);
		t.tap(440, 478);
		assertEquals(1, t.game.m_volume);
		// 300,658 turns vibration off, both in the game and in GameLogic.
		t.tap(300, 658);
		assertFalse(t.game.m_vibrate);
		assertFalse(t.game.pd.m_vibrate);
		// Credits at 360,830 and the demo at 360,300 each open a popup that a tap at 100,100
		// closes.
		t.tap(360, 830);
		assertTrue(t.game.m_credits);
		t.tap(100, 100);
		assertFalse(t.game.m_credits);
		t.tap(360, 300);
		assertTrue(t.game.m_demo);
		t.tap(100, 100);
		assertFalse(t.game.m_demo);
		t.game.dispose();

		// started(false) keeps the preferences, so the new game comes back with volume 1 and
		// vibration off.
		t = TestGame.started(false);
		assertEquals(1, t.game.m_volume);
		assertEquals(0.1f, t.game.pd.m_volf, 0f);
		assertFalse(t.game.pd.m_vibrate);
		t.tap(642, 882);
		t.frames(40);
		t.tap(560, 658);
		assertTrue(t.game.pd.m_vibrate);
	}

	@Test
	public void scoreAndAchievementPopupsOpenSignedOutAndCloseOnATap() {
		// Progress is written straight into the preferences: a level score of 40, 2 stars and one
		// achievement flag.
		com.badlogic.gdx.Preferences prefs = TestGame.savedProgress();
		prefs.putInteger("scor12", 40);
		prefs.putInteger("star12", 2);
		prefs.putBoolean("achi0", true);
		prefs.flush();
		TestGame t = TestGame.started(false);
		t.tap(314, 882);
		assertTrue(t.game.m_hiscore);
		// m_chapter_score[0] shows the stored 40 once the score popup is open.
		assertEquals(40, t.game.m_chapter_score[0]);
		t.frames(2);
		t.tap(100, 100);
		assertFalse(t.game.m_hiscore);
		t.tap(424, 882);
		assertTrue(t.game.m_achieve);
		assertEquals(3, t.game.m_starcount);
		t.frames(2);
		t.tap(100, 100);
		assertFalse(t.game.m_achieve);
	}

	@Test
	public void upgradePopupCallsUpgradeAndStaysUnpaid() {
		TestGame t = TestGame.started(true);
		// The upgrade button at 510,635 calls upgradeGame once. PlayServicesStandIn buys nothing,
		// so m_premium stays false and the popup stays open until 580,425 closes it.
		t.tap(94, 882);
		assertTrue(t.game.m_upgrade);
		t.frames(2);
		t.tap(510, 635);
		assertEquals(1, t.upgrades);
		assertFalse(t.game.m_premium);
		assertTrue(t.game.m_upgrade);
		t.tap(580, 425);
		assertFalse(t.game.m_upgrade);
	}
}
