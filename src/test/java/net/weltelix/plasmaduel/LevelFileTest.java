/*
 * Round-trips a custom level through LevelEditor's SaveLevel and LoadLevel for chapter 10, level
 * 7, then loads the same file in GameLogic. The editor writes its columns mirrored, with '/' and
 * '\' swapped, and undoes both on load. The game reads set 0 as the file stands and mirrors only
 * the columns for set 1.
 */
package net.weltelix.plasmaduel;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.Gdx;

public class LevelFileTest {
	@Test
	public void saveAndLoadMirrorColumnsAndSwapSlopes() {
		TestGame.backend();
		LevelEditor ed = new LevelEditor(720, 1080, null);
		ed.LoadLevel(10, 7);
		ed.m_bricks[0][0].colour = 'r'; ed.m_bricks[0][0].type = '/'; ed.m_bricks[0][0].destroyed = false;
		ed.m_bricks[1][0].colour = 'g'; ed.m_bricks[1][0].type = '\\'; ed.m_bricks[1][0].destroyed = false;
		ed.m_bricks[5][4].colour = 's'; ed.m_bricks[5][4].type = 'v'; ed.m_bricks[5][4].destroyed = false;
		ed.m_opponent = 5;
		assertTrue(ed.SaveLevel(10, 7));
		String text = Gdx.files.local("data/lvlC6.txt").readString();
		// The header row is eleven dots and the opponent digit. The editor's column 0 lands in
		// file column 5 as 'r\'.
		assertEquals("...........5\r\n........g/r\\\r\n", text.substring(0, 28));
		// Character 70 starts the last row, because five 14-character lines come before it.
		assertEquals("sv..........\r\n", text.substring(70));

		LevelEditor back = new LevelEditor(720, 1080, null);
		back.LoadLevel(10, 7);
		assertEquals(5, back.m_opponent);
		assertEquals('/', back.m_bricks[0][0].type);
		assertEquals('\\', back.m_bricks[1][0].type);
		assertEquals('g', back.m_bricks[1][0].colour);
		assertEquals('v', back.m_bricks[5][4].type);
		assertFalse(back.m_bricks[5][4].destroyed);
		assertTrue(back.m_bricks[2][0].destroyed);

		// the game reads the file as it stands, and mirrors the columns of the other set
		GameLogic pd = new GameLogic(720, 1080);
		pd.resetGame(10, 7);
		assertEquals(5, pd.m_opponent[1].number);
		// The file's column 5 holds 'r\', read unchanged into set 0.
		assertEquals('\\', pd.m_bricks[0][0][5].type);
		assertEquals('r', pd.m_bricks[1][0][0].colour);
		assertEquals('\\', pd.m_bricks[1][0][0].type);
		// The editor's 'sv' at column 5 was written to file column 0, then mirrored back to column
		// 5 of set 1 as silver.
		assertEquals(99, pd.m_bricks[1][4][5].hits);
	}
}
