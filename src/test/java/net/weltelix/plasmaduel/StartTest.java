/*
 * Checks startup. The game stays in LOADING for 90 frames and gives every level a preview texture.
 * It then shows the map with chapter 1's first level open and chapter 2's locked, while a
 * computer-against-computer game runs behind it.
 */
package net.weltelix.plasmaduel;

import static org.junit.Assert.*;

import org.junit.Test;

import net.weltelix.plasmaduel.PlasmaDuel.GameStates;

public class StartTest {
	@Test
	public void loadingBuildsThumbnailsThenShowsTheMap() {
		TestGame t = new TestGame(true);
		assertEquals(GameStates.LOADING, t.game.m_gamestate);
		t.frames(89);
		// 89 frames in, the game is still loading, and the 90th frame brings the map.
		assertEquals(GameStates.LOADING, t.game.m_gamestate);
		t.frames(1);
		assertEquals(GameStates.MAINMENU, t.game.m_gamestate);
		for (PlasmaDuel.Level[] chapter : t.game.levelData)
			for (PlasmaDuel.Level level : chapter)
				assertNotNull(level.lvlPreviewTex);
		assertFalse(t.game.levelData[0][0].lvllocked);
		assertTrue(t.game.levelData[1][0].lvllocked);
		// the attract game: AI against AI behind the menu
		assertEquals(0, t.game.pd.m_players);
		assertEquals(0, t.game.pd.m_paddles[0].control);
		assertEquals(0, t.game.pd.m_paddles[1].control);
		float x = t.game.pd.m_balls[0].posy;
		t.frames(200);
		assertNotEquals(x, t.game.pd.m_balls[0].posy, 0.01f);
	}
}
