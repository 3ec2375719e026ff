package net.weltelix.plasmaduel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.graphics.Texture;

import net.weltelix.plasmaduel.PlasmaDuel.GameStates;

public class EditorTest {
	// surefire runs in target/, so the custom levels land in target/data
	static final File SLOT1 = new File("data/lvlC0.txt"), SLOT2 = new File("data/lvlC1.txt");

	@Before
	public void noCustomLevels() {
		SLOT1.delete();
		SLOT2.delete();
	}

	static void drag(TestGame t, int x1, int y1, int x2, int y2) {
		t.game.touchDown(x1, y1, 0, 0);
		t.game.touchDragged((x1 + x2)/2, (y1 + y2)/2, 0);
		assertEquals((x1 + x2)/2 - 60, t.game.lvlEdit.m_grabbed.xPos);
		t.game.touchUp(x2, y2, 0, 0);
	}

	static TestGame openSlot(int x) {
		TestGame t = TestGame.started(true);
		t.tap(532, 882);
		t.frames(20);
		t.tap(x, 501);
		assertEquals(GameStates.EDITOR, t.game.m_gamestate);
		return t;
	}

	@Test
	public void bricksDraggedInAreSavedAndTheSlotRebuilt() throws Exception {
		TestGame t = openSlot(216);
		LevelEditor ed = t.game.lvlEdit;
		drag(t, 72, 202, 60, 1057);		// blue block to row 0, column 0
		drag(t, 360, 427, 180, 1012);	// exploder to row 1, column 1
		t.tap(260, 454);				// next bonus: expand
		drag(t, 156, 454, 300, 967);	// bonus brick to row 2, column 2
		t.tap(670, 454);				// next opponent
		t.tap(670, 454);
		t.tap(420, 922);				// an empty cell, with no brick held
		assertEquals('b', ed.m_bricks[0][0].colour);
		assertEquals('*', ed.m_bricks[1][1].type);
		assertEquals('y', ed.m_bricks[2][2].colour);
		assertEquals('>', ed.m_bricks[2][2].type);
		Texture before = t.game.levelData[9][0].lvlPreviewTex;
		t.tap(600, 100);				// Save & Close
		assertEquals(GameStates.LVLSELECT, t.game.m_gamestate);
		assertNotSame(before, t.game.levelData[9][0].lvlPreviewTex);
		assertFalse(t.game.levelData[9][0].lvllocked);
		assertEquals("...........2\r\n..........b#\r\n........r*..\r\n......y>....\r\n............\r\n............\r\n",
			new String(Files.readAllBytes(SLOT1.toPath())));
		assertEquals(2, t.game.levelData[9][0].opponent);

		// Discard Changes writes nothing
		t.frames(20);
		t.tap(360, 501);
		drag(t, 72, 202, 60, 1057);
		t.tap(100, 100);
		assertEquals(GameStates.LVLSELECT, t.game.m_gamestate);
		assertFalse(SLOT2.exists());
	}

	@Test
	public void playLevelPlaysItAndReturnsToTheEditor() {
		TestGame t = openSlot(216);
		drag(t, 72, 202, 60, 1057);
		t.tap(360, 100);				// Play Level
		assertEquals(GameStates.GAMEACTIVE, t.game.m_gamestate);
		assertEquals(1, t.game.pd.m_players);
		assertEquals('b', t.game.pd.m_bricks[0][0][5].colour);
		t.clearSet(0, GameStates.EDITOR);
		assertEquals(LevelEditor.EDITING, t.game.lvlEdit.m_state);
		assertEquals('b', t.game.lvlEdit.m_bricks[0][0].colour);

		// "Two Player" plays both paddles by touch
		t.tap(460, 454);				// previous opponent, from 0 round to 8
		assertEquals(8, t.game.lvlEdit.m_opponent);
		t.tap(360, 100);
		assertEquals(2, t.game.pd.m_players);
	}
}
