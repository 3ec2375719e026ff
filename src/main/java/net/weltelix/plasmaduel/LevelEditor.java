/*
 * Implements an on-screen editor for a 6-by-5 brick level. A level file is loaded into the
 * m_bricks grid. The user drags bricks onto the grid from a palette, a bonus picker and a
 * special-brick slot through touchDown, touchMove and touchUp, and SaveLevel writes the grid back
 * unless the menu chose to discard. loadSprites must run before render, which draws the palette,
 * pickers, grid, held brick and three-button menu each frame. Touch handlers take y measured
 * downward, while render draws with y upward, so each hit box is the vertical mirror of where its
 * sprite is drawn.
 */
package net.weltelix.plasmaduel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class LevelEditor 
{
	static final int OPENING = 0;
	static final int EDITING = 1;
	static final int PREVIEW = 2;
	static final int CLOSING = 3;
	static final int CLOSED = 4;
	
	/**
	 * Holds one of the constants above; LoadLevel sets EDITING, and the menu in touchUp sets
	 * PREVIEW or CLOSED, which isPreviewing and isClosed test.
	 */
	public int m_state;
	
	/**
	 * Indexed by m_opponent, 0 to 8; index 8, Two Player, has no portrait and is not written to
	 * the file as 8.
	 */
	private String[] opponentNames = {
		"Bumble", "Clyde", "Kane", "Ziggy", "Baiza", "Dexter", "Ragerty", "Jericho", "Two Player"
	};
	/**
	 * Indexed by m_bonus; the order matches the type symbols chosen in touchDown and decoded in
	 * render.
	 */
	private String[] powerupNames = {
			"Shrink", "Expand", "Multi-ball", "Lasers",
			"Speedup", "Missile", "Powerball", "Stun-bomb"
	};
	private String[] menuOptions = { "Discard Changes", "Play Level", "Save & Close" };
	
	/**
	 * Filled by loadSprites; bricks 0 to 17 are shape-by-colour tiles at typeOffset*6+colOffset,
	 * 18 is the bonus brick and 19 the special brick.
	 */
	TextureRegion[] menuPart = new TextureRegion[7];
	TextureRegion[] bricks = new TextureRegion[20];
	TextureRegion[] bonuses = new TextureRegion[8];
	TextureRegion[] opponents = new TextureRegion[8];
	TextureRegion arrow;
	TextureRegion highlight;
	
	class EditBrick
	{
		char colour;	// b, d, g, p, r, s; y marks a bonus brick
		char type;	// '#', '/', '\\', 'v' brick shapes, '*' special brick, other symbols are bonuses
		/**
		 * True means the cell is empty; it is then drawn as a faint placeholder.
		 */
		boolean destroyed;
	}
	
	/**
	 * The brick held under the finger while active; xPos and yPos are its lower-left corner in
	 * drawing coordinates, offset half a brick so it sits centred on the touch.
	 */
	class SelectedBrick
	{
		char colour;
		char type;
		int xPos, yPos;
		boolean active;
	}
	
	private int m_width;
	private int m_height;
	/**
	 * Bonus picker index 0 to 7, wrapped by the arrows in touchUp.
	 */
	private int m_bonus = 0;
	/**
	 * Opponent read from the file, kept so that saving with Two Player selected writes the loaded
	 * opponent instead of 8.
	 */
	private int m_op = 0;
	int m_opponent = 0;
	/**
	 * Set by Discard Changes; makes SaveLevel write nothing and return false.
	 */
	private boolean m_discard = false;
	
	/**
	 * Indexed [x][y]: six columns, five rows; row 4 is drawn apart from rows 0 to 3 and mirrored
	 * horizontally.
	 */
	EditBrick[][] m_bricks = new EditBrick[6][5];
	
	BitmapFont font;
	
	SelectedBrick m_grabbed;
	
	public LevelEditor(int width, int height, BitmapFont bitmapFont)
	{
		m_height = height;
		m_width = width;
		font = bitmapFont;
		
		// Every cell starts empty, so render shows placeholders until LoadLevel fills the grid.
		for (int x = 0; x<6; x++)
		{
			for (int y = 0; y<5; y++)
			{
				m_bricks[x][y] = new EditBrick();
				m_bricks[x][y].destroyed = true;
			}
		}
		
		m_grabbed = new SelectedBrick();
	}
	
	/**
	 * Fills the grid from data/lvlC<lvl-1>.txt in local storage, or clears it when that file is
	 * absent, then enters EDITING with discard reset. The file has a 14-character header whose
	 * twelfth character is the opponent digit, then five lines of six two-character cells (colour,
	 * type), each ending in CRLF, so line y+1 starts at (y+1)*14.
	 */
	public void LoadLevel(int chp, int lvl)
	{
		String fname = "data/lvlC"+String.valueOf(lvl-1)+".txt";
		if (Gdx.files.local(fname).exists())
		{
			FileHandle lvFile = Gdx.files.local(fname);
			String lvText = lvFile.readString();
			char opponentChar = lvText.charAt(11);
			
			// Subtracting 48 turns an ASCII digit into its value; any other character falls
			// outside 0 to 7 and becomes opponent 0.
			int opponent = opponentChar - 48;
			if (opponent < 0 || opponent > 7) opponent = 0;
			m_opponent = opponent;
			m_op = opponent;
			
			for (int y=0; y<5; y++)
			{
				String lvLine = lvText.substring((y+1)*14, ((y+1)*14)+14);
				for (int x=0; x<6; x++)
				{
					// File columns are mirrored against the grid, so file column x lands in grid
					// column 5-x, and that mirroring is why the two slashes swap below; '/' in
					// file column 0 becomes '\\' in grid column 5.
					m_bricks[5-x][y].colour = lvLine.charAt(x*2);
					m_bricks[5-x][y].type = lvLine.charAt((x*2)+1);
					
					if (m_bricks[5-x][y].type == '\\')
						m_bricks[5-x][y].type = '/';
					else if (m_bricks[5-x][y].type == '/')
						m_bricks[5-x][y].type = '\\';
					
					// A '.' type marks an empty cell.
					if (m_bricks[5-x][y].type != '.')
						m_bricks[5-x][y].destroyed = false;
					else
						m_bricks[5-x][y].destroyed = true;
				}
			}
		}
		else
		{
			for (int y=0; y<5; y++)
			{
				for (int x=0; x<6; x++)
				{
					m_bricks[x][y].colour = 0;
					m_bricks[x][y].type = 0;
					m_bricks[x][y].destroyed = true;
				}
			}
		}
		
		m_state = EDITING;
		m_discard = false;
	}
	
	/**
	 * Writes the grid in the layout LoadLevel reads, mirrored back with slashes swapped back,
	 * overwriting the file; empty cells become "..". Returns true when saved, false after Discard
	 * Changes.
	 */
	public boolean SaveLevel(int chp, int lvl)
	{
		if (m_discard == false)
		{
			String fname = "data/lvlC"+String.valueOf(lvl-1)+".txt";
			FileHandle lvFile = Gdx.files.local(fname);
			
			int opponent = m_opponent;
			// LoadLevel would read an 8 back as opponent 0, so for Two Player the opponent loaded
			// from the file is written instead.
			if (opponent == 8)
				opponent = m_op;
			String lvText = "..........."+String.valueOf(opponent)+"\r\n";
			
			char col;
			char typ;
			for (int y=0; y<5; y++)
			{
				for (int x=0; x<6; x++)
				{
					col=typ= '.';
					if (m_bricks[5-x][y].destroyed == false)
					{
						col = m_bricks[5-x][y].colour;
						typ = m_bricks[5-x][y].type;
						
						if (typ == '\\')
							typ = '/';
						else if (typ == '/')
							typ = '\\';
					}
					lvText = lvText + col + typ;
				}
				lvText = lvText + '\r'+'\n';
			}
			
			lvFile.writeString(lvText, false);
		}
		
		return !m_discard;
	}
	
	/**
	 * Copies the region references render needs: seven menu frame pieces, twenty brick tiles, the
	 * first frame of each bonus and the second frame of each opponent.
	 */
	public void loadSprites(TextureRegion[] menuParts, TextureRegion[] brickRegions, TextureRegion[][] bonusRegions, TextureRegion[][] opponentRegions, TextureRegion arrowRegion, TextureRegion highlightRegion)
	{
		for (int i = 0; i<7; i++)
			menuPart[i] = menuParts[i];
		for (int i = 0; i<20; i++)
			bricks[i] = brickRegions[i];
		for (int i = 0; i<8; i++)
			bonuses[i] = bonusRegions[i][0];
		for (int i = 0; i<8; i++)
			opponents[i] = opponentRegions[i][1];
		arrow = arrowRegion;
		highlight = highlightRegion;
	}
	
	public boolean isClosed()
	{
		return (m_state == CLOSED);
	}
	
	public boolean isPreviewing()
	{
		return (m_state == PREVIEW);
	}
	
	/**
	 * Picks up a brick from whichever source contains the touch: a palette tile, an occupied grid
	 * cell (emptied, so the brick moves), the bonus brick carrying the current bonus symbol, or
	 * the special brick. Where sources overlap, the later check wins.
	 */
	public void touchDown(int touchx, int touchy)
	{
		// With height 800 and width 480: brickHeight 33, brickWidth 80; every layout below scales
		// from these.
		int brickHeight = m_height / 6 / 4;
		int brickWidth = m_width / 6;
		
		// Palette of 4 shape rows by 5 colour columns; column x gives colour b, s, r, p, g and row
		// y gives #, /, \\, v. With the numbers above, row 0 column 1 spans x 8 to 88 and touch y
		// 132 to 165.
		for (int y=0; y<4; y++)
		{
			for (int x=1; x<6; x++)
			{
				int bottom = (int)(brickHeight * 1.2) * y + brickHeight + brickHeight * 3;
				int left = (x-1) * (int)(brickWidth * 1.2) + (int)(brickWidth * 0.1);
				if ((touchx > left && touchx < left+brickWidth) && (touchy > bottom && touchy < bottom+brickHeight))
				{
					switch(x)
					{
					case 1: m_grabbed.colour = 'b'; break;
					case 2: m_grabbed.colour = 's'; break;
					case 3: m_grabbed.colour = 'r'; break;
					case 4: m_grabbed.colour = 'p'; break;
					case 5: m_grabbed.colour = 'g'; break;
					}
					switch(y)
					{
						case 0: m_grabbed.type = '#'; break;
						case 1: m_grabbed.type = '/'; break;
						case 2: m_grabbed.type = '\\'; break;
						case 3: m_grabbed.type = 'v'; break;
					}
					m_grabbed.xPos = touchx - (brickWidth / 2);
					m_grabbed.yPos = m_height-touchy - (brickHeight / 2);
					m_grabbed.active = true;
				}
			}
		}
		
		for (int y=0; y<5; y++)
		{
			for (int x=0; x<6; x++)
			{
				if (m_bricks[x][y].destroyed == false)
				{
					// Same cell layout render uses: rows 0 to 3 stack up from the screen bottom
					// and row 4 sits six rows higher, turned into y-down by m_height - brickHeight
					// - offset.
					int bottom = y*brickHeight;
					int left = x*brickWidth;
					
					if (y == 4) bottom += brickHeight * 6;
					bottom = m_height - brickHeight - bottom;
					
					if ((touchx > left && touchx < left+brickWidth) && (touchy > bottom && touchy < bottom+brickHeight))
					{
						m_grabbed.colour=m_bricks[x][y].colour;
						m_grabbed.type = m_bricks[x][y].type;
						m_grabbed.xPos = touchx - (brickWidth / 2);
						m_grabbed.yPos = m_height-touchy - (brickHeight / 2);
						m_grabbed.active = true;
						m_bricks[x][y].destroyed = true;
					}
				}
			}
		}
		// Bonus slot; with brickHeight 33 its top is (int)(33*1.2*8) = 316 from the screen top.
		int bottom = (int)(brickHeight * 1.2 * 8);
		int left = (int)(brickWidth*0.8);
		if ((touchx > left && touchx < left+brickWidth) && (touchy > bottom && touchy < bottom+brickHeight))
		{
			// Bonus
			m_grabbed.colour = 'y';
			switch(m_bonus)
			{
			case 0: m_grabbed.type = '<'; break;
			case 1: m_grabbed.type = '>'; break;
			case 2: m_grabbed.type = '%'; break;
			case 3: m_grabbed.type = '^'; break;
			case 4: m_grabbed.type = '+'; break;
			case 5: m_grabbed.type = ':'; break;
			case 6: m_grabbed.type = 'o'; break;
			case 7: m_grabbed.type = '@'; break;
			}
			m_grabbed.xPos = touchx - (brickWidth / 2);
			m_grabbed.yPos = m_height-touchy - (brickHeight / 2);
			m_grabbed.active = true;
		}
		bottom = (int)(brickHeight * 1.2 * 7.5);
		left = (int)(brickWidth*2.4)+(int)(brickWidth*0.1);
		if ((touchx > left && touchx < left+brickWidth) && (touchy > bottom && touchy < bottom+brickHeight))
		{
			// Special '*' brick
			m_grabbed.colour = 'r';
			m_grabbed.type = '*';
			m_grabbed.xPos = touchx - (brickWidth / 2);
			m_grabbed.yPos = m_height-touchy - (brickHeight / 2);
			m_grabbed.active = true;
		}
	}

	/**
	 * Drops the held brick into the first empty cell under the touch, then handles the bonus and
	 * opponent arrows and the menu buttons. A held brick released anywhere else is dropped, which
	 * deletes one picked up from the grid.
	 */
	public void touchUp(int touchx, int touchy)
	{
		int brickHeight = m_height / 6 / 4;
		int brickWidth = m_width / 6;
		
		boolean placed = false;
		for (int y=0; y<5; y++)
		{
			for (int x=0; x<6; x++)
			{
				if (m_grabbed.active && m_bricks[x][y].destroyed == true)
				{
					// if a brick is held and touch coords inside this space then place
					int bottom = m_height - brickHeight - y*brickHeight;
					int left = x*brickWidth;
					
					if (y == 4) bottom -= brickHeight * 6;
					
					// The outer columns extend to the screen sides and row 0 accepts touches below
					// its edge, so a drop just past the grid still lands in the nearest edge cell.
					if (((touchx > left || x == 0) && (touchx < left+brickWidth || x == 5)) &&
						(touchy > bottom && (touchy < bottom+brickHeight || y == 0)))
					{
						// Place it
						placed = true;
						m_bricks[x][y].colour = m_grabbed.colour;
						m_bricks[x][y].type = m_grabbed.type;
						// Row 4 is drawn mirrored, so the slash direction is swapped to keep the
						// shape as it looked while held.
						if (y == 4 && m_bricks[x][y].type == '\\')
							m_bricks[x][y].type = '/';
						else if (y == 4 && m_bricks[x][y].type == '/')
							m_bricks[x][y].type = '\\';
						
						m_bricks[x][y].destroyed = false;
						// Clearing active stops later cells in the loop from taking the same
						// brick.
						m_grabbed.active = false;
					}
				}
			}
		}
		
		if (!placed)
			m_grabbed.active = false;
		
		int bottom = (int)(brickHeight * 1.2 * 8);
		int left = (int)(brickWidth*0.8);
		// Left bonus arrow, wrapping 0 to 7; its hit box, 1.5 brick heights wide and 2.5 tall, is
		// larger than the drawn arrow and ends just left of the slot.
		if (touchx > (left-(int)(brickWidth*0.1)-(brickHeight*1.5)) && touchx < (left-(int)(brickWidth*0.1)) && touchy > bottom-brickHeight && touchy < bottom+brickHeight*1.5)
		{
			m_bonus--;
			if (m_bonus < 0)
				m_bonus = 7;
		}
		if (touchx > ((int)(brickWidth*1.1)+left) && touchx < ((int)(brickWidth*1.1)+left+brickHeight*1.5) && touchy > bottom-brickHeight && touchy < bottom+brickHeight*1.5)
		{
			m_bonus++;
			if (m_bonus > 7)
				m_bonus = 0;
		}
		
		left = m_width - (int)(brickWidth*1.8);
		if (touchx > (left-(int)(brickWidth*0.1)-(brickHeight*1.5)) && touchx < (left-(int)(brickWidth*0.1)) && touchy > bottom-brickHeight && touchy < bottom+brickHeight*1.5)
		{
			// Opponent picker cycles 0 to 8, where 8 is Two Player.
			m_opponent--;
			if (m_opponent < 0)
				m_opponent = 8;
		}
		if (touchx > ((int)(brickWidth*1.1)+left) && touchx < ((int)(brickWidth*1.1)+left+brickHeight*1.5) && touchy > bottom-brickHeight && touchy < bottom+brickHeight*1.5)
		{
			m_opponent++;
			if (m_opponent > 8)
				m_opponent = 0;
		}
		
		// Three buttons, each two bricks wide, side by side near the top of the screen, matching
		// the frames render draws.
		int mnuHeight = m_height / 8;
		// Handle menu
		int menuWidth = brickWidth * 2;
		int rectx, recty;
		recty = (int)(brickHeight * 0.8);
		for (int opt=0; opt < 3; opt++)
		{
			rectx = opt * menuWidth;
			if (touchx > rectx && touchx < rectx+menuWidth && touchy > recty && touchy < recty+mnuHeight)
			{
				switch(opt)
				{
				// Discard makes SaveLevel leave the file untouched; Save & Close clears the flag
				// so the next SaveLevel writes.
				case 0: m_discard = true; m_state = CLOSED; break;
				case 1: m_state = PREVIEW; break;
				case 2: m_discard = false; m_state = CLOSED; break;
				}
			}
		}
	}
	
	public void touchMove(int touchx, int touchy)
	{
		if (m_grabbed.active == true)
		{
			int brickHeight = m_height / 6 / 4;
			int brickWidth = m_width / 6;
			
			m_grabbed.xPos = touchx - (brickWidth / 2);
			m_grabbed.yPos = m_height-touchy - (brickHeight / 2);
		}
	}
	
	/**
	 * Draws palette, special and bonus slots, pickers, grid, held brick and menu in that order, so
	 * the held brick covers the grid and the menu covers all.
	 */
	public void render(SpriteBatch sb, float deltaTime)
	{
		int brickHeight = m_height / 6 / 4;
		int brickWidth = m_width / 6;
		int drawx, drawy;
		int colOffset=0, typeOffset=0;
		
		// Atlas colour column: d 0, b 1, s 2, r 3, p 4, g 5; both slashes share shape row 1 and
		// mirroring tells them apart. Grabbed 'p' 'v' gives 2*6+4 = 16.
		switch (m_grabbed.colour)
		{
		case 'b': colOffset = 1; break;
		case 'g': colOffset = 5; break;
		case 'p': colOffset = 4; break;
		case 'r': colOffset = 3; break;
		case 's': colOffset = 2; break;
		case 'd': colOffset = 0; break;
		}
		switch (m_grabbed.type)
		{
			case '/': typeOffset = 1; break;
			case '\\': typeOffset = 1; break;
			case '#': typeOffset = 0; break;
			case 'v': typeOffset = 2; break;
		}
		
		int grabbedIndex;
		if (m_grabbed.colour == 'y')
			grabbedIndex = 18;
		else if (m_grabbed.type == '*')
			grabbedIndex = 19;
		else
			grabbedIndex = (typeOffset * 6) + colOffset;
		for (int y=0; y<4; y++)
		{
			for (int x=1; x<6; x++)
			{
				drawy = (int)(brickHeight * 1.2) * y + brickHeight * 3;
				drawx = (x-1) * (int)(brickWidth * 1.2) + (int)(brickWidth * 0.1);
				
				drawy = m_height - brickHeight*2 - drawy;
				// Palette rows 1 and 2 are the two slashes sharing atlas row 1, so rows 2 and 3
				// step back one; row 2 is drawn with negative width and height to turn the tile
				// round.
				int row = y;
				if (row > 1) row--;
				
				int brickIndex = (row * 6) + x;
				// A slash index matches two palette rows; the highlight goes on row 2 only for
				// '\\'. Grabbed 'r' '\\' is index 9, matching column 3 in rows 1 and 2, and only
				// row 2 lights up.
				if (grabbedIndex == brickIndex)
				{
					if (m_grabbed.type != '\\' && y != 2)
					{
						sb.draw(highlight, drawx, drawy+brickHeight+2, brickWidth+4, 0-(brickHeight+2));
					}
					else if (m_grabbed.type == '\\' && y == 2)
					{
						sb.draw(highlight, drawx, drawy+brickHeight+2, brickWidth+4, 0-(brickHeight+2));
					}
				}
				if (y != 2)
				{
					sb.draw(bricks[brickIndex], drawx, drawy+brickHeight, brickWidth, 0-brickHeight);
				}
				else
				{
					sb.draw(bricks[brickIndex], drawx+brickWidth, drawy+brickHeight, 0-brickWidth, 0-brickHeight);
				}
			}
		}
		
		drawy = m_height - brickHeight - (int)(brickHeight * 1.2 * 7.5);
		drawx = (int)(brickWidth*2.4)+(int)(brickWidth*0.1);
		sb.draw(bricks[19], drawx, drawy, brickWidth, brickHeight);
		if (grabbedIndex == 19)
			sb.draw(highlight, drawx, drawy, brickWidth, brickHeight);
		
		drawy = m_height - brickHeight - (int)(brickHeight * 1.2 * 8);
		drawx = (int)(brickWidth*0.8);
		sb.draw(bricks[18], drawx, drawy, brickWidth, brickHeight);
		if (grabbedIndex == 18)
			sb.draw(highlight, drawx, drawy, brickWidth, brickHeight);
		// Bonus icon is a brick-height square centred on the bonus brick; the arrows sit either
		// side, the left one mirrored by its negative width.
		sb.draw(bonuses[m_bonus], drawx + (brickWidth / 2) - (brickHeight / 2), drawy, brickHeight, brickHeight);
		sb.draw(arrow, drawx + (int)(brickWidth*1.1), drawy, brickHeight, brickHeight);
		sb.draw(arrow, drawx - (int)(brickWidth*0.1), drawy, 0-brickHeight, brickHeight);
		
		// Name centred (halign 1) and wrapped below the slot.
		font.draw(sb, powerupNames[m_bonus], drawx-brickWidth, drawy-brickHeight/2, drawx+(int)(brickWidth*2.2), 1, true);
		
		drawx = m_width - (int)(brickWidth*1.8);
		sb.draw(arrow, drawx + (int)(brickWidth*1.1), drawy, brickHeight, brickHeight);
		sb.draw(arrow, drawx - (int)(brickWidth*0.1), drawy, 0-brickHeight, brickHeight);
		
		// Opponents 0 to 7 get a small portrait beside the picker and a full-size one near the
		// screen centre; Two Player has none, so only its name shows, raised 60 pixels.
		if (m_opponent < 8)
		{
			font.draw(sb, opponentNames[m_opponent], drawx-(int)(brickWidth*1.59), drawy-brickHeight/2, drawx, 1, true);
			drawy = m_height - brickHeight - (int)(brickHeight * 1.2 * 8.5);
			sb.draw(opponents[m_opponent], drawx, drawy, brickWidth, brickWidth);
			
			sb.draw(opponents[m_opponent],m_width/2 - 52, m_height/4-64);
		}
		else
		{
			drawy+=60;
			font.draw(sb, opponentNames[m_opponent], drawx-(int)(brickWidth*1.59), drawy-brickHeight/2, drawx, 1, true);
		}
		
		for (int y=0; y<5; y++)
		{
			for (int x=0; x<6; x++)
			{
				drawy = y*brickHeight;
				drawx = x*brickWidth;
				
				// Net effect: rows 0 to 3 at y*brickHeight from the bottom and row 4 at
				// 10*brickHeight (330 with brickHeight 33); the middle steps mirror the y-down
				// form touchUp uses.
				drawy = m_height - brickHeight - drawy;
				if (y == 4) drawy -= (brickHeight * 6);
				drawy = m_height - brickHeight - drawy;
				
				if (m_bricks[x][y].destroyed == false)
				{
					colOffset=0;
					typeOffset=0;
					int powerUp=0;
					switch (m_bricks[x][y].colour)
					{
					case 'b': colOffset = 1; break;
					case 'g': colOffset = 5; break;
					case 'p': colOffset = 4; break;
					case 'r': colOffset = 3; break;
					case 's': colOffset = 2; break;
					case 'd': colOffset = 0; break;
					}
					switch (m_bricks[x][y].type)
					{
						case '/': typeOffset = 1; break;
						case '\\': typeOffset = 1; break;
						case '#': typeOffset = 0; break;
						case 'v': typeOffset = 2; break;
						case '<': powerUp = 0; break;
						case '>': powerUp = 1; break;
						case '%': powerUp = 2; break;
						case '^': powerUp = 3; break;
						case '+': powerUp = 4; break;
						case ':': powerUp = 5; break;
						case 'o': powerUp = 6; break;
						case '@': powerUp = 7; break;
					}
					int brickIndex;
					if (m_bricks[x][y].colour == 'y')
						brickIndex = 18;
					else if (m_bricks[x][y].type == '*')
						brickIndex = 19;
					else
						brickIndex = (typeOffset * 6) + colOffset;
					
					// The special brick is drawn as is; other shapes flip vertically in rows 0 to
					// 3 and horizontally in row 4, and '\\' adds a horizontal flip, so one tile
					// serves both slashes.
					if (m_bricks[x][y].type == '*')
						sb.draw(bricks[brickIndex], drawx, drawy, brickWidth, brickHeight);
					else if (m_bricks[x][y].type != '\\')
					{
						if (y < 4)
							sb.draw(bricks[brickIndex], drawx, drawy+brickHeight, brickWidth, 0-brickHeight);
						else
							sb.draw(bricks[brickIndex], drawx+brickWidth, drawy, 0-brickWidth, brickHeight);
					}
					else
					{
						if (y < 4)
							sb.draw(bricks[brickIndex], drawx+brickWidth, drawy+brickHeight, 0-brickWidth, 0-brickHeight);
						else
							sb.draw(bricks[brickIndex], drawx, drawy, brickWidth, brickHeight);
					}
					// Bonus bricks carry their power-up icon, two pixels lower.
					if (brickIndex == 18)
					{
						sb.draw(bonuses[powerUp], drawx + (brickWidth / 2) - (brickHeight / 2), drawy-2, brickHeight, brickHeight);
					}
				}
				else
				{
					// Empty cells show tile 2 at 20% alpha; the colour is reset so later draws are
					// opaque.
					sb.setColor(1, 1, 1, 0.2f);
					sb.draw(bricks[2], drawx, drawy, brickWidth, brickHeight);
					sb.setColor(1, 1, 1, 1);
				}
			}
		}
		
		// Held brick is drawn last, over the grid, in the rows 0 to 3 orientation.
		if (m_grabbed.active)
		{
			if (m_grabbed.type == '*')
				sb.draw(bricks[grabbedIndex], m_grabbed.xPos, m_grabbed.yPos, brickWidth, brickHeight);
			else if (m_grabbed.type != '\\')
				sb.draw(bricks[grabbedIndex], m_grabbed.xPos, m_grabbed.yPos+brickHeight, brickWidth, 0-brickHeight);
			else
				sb.draw(bricks[grabbedIndex], m_grabbed.xPos+brickWidth, m_grabbed.yPos+brickHeight, 0-brickWidth, 0-brickHeight);
		}
		
		
		int mnuHeight = m_height / 8;
		// Do the menu
		int menuWidth = brickWidth * 2;
		// Each button is a frame from menuPart with 64-pixel corners, stretched edges and a
		// translucent fill, tinted orange, with its label centred across the button; the tint goes
		// back to white afterwards.
		for (int opt=0; opt < 3; opt++)
		{
			drawy = m_height - brickHeight - (int)(brickHeight * 0.8);
			drawx = opt * menuWidth;
			sb.setColor(1, 1, 1, 0.8f);
			sb.draw(menuPart[6], drawx + 20, drawy - mnuHeight + 72, menuWidth - 40, mnuHeight - 24);
			sb.setColor(Color.ORANGE);
			sb.draw(menuPart[1], drawx, drawy, 64, 64);	// top left
			sb.draw(menuPart[3], drawx + menuWidth - 64, drawy, 64, 64); // top right
			sb.draw(menuPart[0], drawx, drawy - mnuHeight + 64, 64, 64);	// bottom left
			sb.draw(menuPart[2], drawx + menuWidth - 64, drawy - mnuHeight + 64, 64, 64); // bottom right
			sb.draw(menuPart[4], drawx + 64, drawy + 33, menuWidth - 128, 32);
			sb.draw(menuPart[4], drawx + 64, drawy - mnuHeight + 61, menuWidth - 128, 32);
			sb.draw(menuPart[5], drawx - 2, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
			sb.draw(menuPart[5], drawx + menuWidth - 29, drawy - (mnuHeight - 128), 32, mnuHeight - 128);
			sb.setColor(Color.WHITE);
			
			font.draw(sb, menuOptions[opt], drawx, drawy + 8, menuWidth, 1, true);
		}
	}
	
}
