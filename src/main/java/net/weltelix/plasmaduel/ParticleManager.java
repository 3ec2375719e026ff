package net.weltelix.plasmaduel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Fixed pools of particles and background stars, all allocated up front so spawning never
 * allocates. Particle state 0 means free and 1 means active; star state 2 means placed.
 */
public class ParticleManager {
// Particles
	private static int max_particles = 768;
	private float f_timer = 0f;

	// Brick colours
	Color colRed = new Color(1f, 0f, 0f, 1f);
	Color colPurple = new Color(0.5f, 0f, 1f, 1f);
	Color colGreen = new Color(0f, 1f, 0f, 1f);
	Color colBlue = new Color(0f, 0.5f, 1f, 1f);
	Color colYellow = new Color(1f, 0.8f, 0f, 1f);

	private class ParticleDot {
		int state;
		int type;
		float posx;
		float posy;
		float stepx;
		float stepy;
		int fade;
		Color colour;
	}

	private class BackgroundDot {
		int layer;
		float posx;
		float posy;
		int type;
		int state;
		float lastx;
		float lasty;
	}

	ParticleDot[] m_dots = new ParticleDot[max_particles];
	BackgroundDot[] m_stars = new BackgroundDot[64];

	TextureRegion[] sprite = new TextureRegion[6];
	TextureRegion[] bgsprite = new TextureRegion[13];
	TextureRegion whiteRect;

	public ParticleManager() {
		// Setup particles
		int i;
		for(i = 0; i < max_particles; i++) {
			m_dots[i] = new ParticleDot();
			m_dots[i].state = 0;
		}
		// Setup background stars
		for(i = 0; i < 64; i++) {
			m_stars[i] = new BackgroundDot();
			m_stars[i].state = 0;
		}
	}

	public void loadSprites(TextureRegion[] sprites, TextureRegion[] bgSprites, TextureRegion whiteRegion) {
		// Load graphics from previous loaded texture region
		int i;
		// Copies references only. sprites needs at least 6 entries and bgSprites at least 13, or
		// the copy throws.
		for(i = 0; i < 6; i++)
			sprite[i] = sprites[i];
		for(i = 0; i < 13; i++)
			bgsprite[i] = bgSprites[i];
		whiteRect = whiteRegion;
	}

	public void drawLine(int x1, int y1, int x2, int y2, int thickness, SpriteBatch batch) {
		int xdiff = x2-x1;
		int ydiff = y2-y1;
		float dist = Common.GetDist(xdiff, ydiff);
		float angle = Common.GetDir(ydiff, xdiff);
		// An origin of 0,0 makes the rectangle rotate about its start point, so it runs from
		// (x1,y1) toward (x2,y2).
		batch.draw(whiteRect, x1, y1, 0, 0, dist, thickness, 1f, 1f, angle);
	}

	public void drawLightning(int ox, int oy, SpriteBatch sb) {
		int sx, sy, px, py, xang = 0, yang = 0;
		// Compute base angle for lightning strike
		switch(MathUtils.random(3)) {
			case 0: xang = 0;	yang = -1;	break;
			case 1: xang = 0;	yang = 1;	break;
			case 2: xang = -1;	yang = 0;	break;
			case 3: xang = 1;	yang = 0;	break;
		}
		// Each end moves 128 along the base direction plus a random -128..128. For xang=1 that
		// lands anywhere from ox to ox+256.
		int x2 = ox + (xang*128) + (MathUtils.random(256)-128);
		int y2 = oy + (yang*128) + (MathUtils.random(256)-128);
		// Source Top/Bot
		drawLine(ox-yang, oy+xang, x2-yang, y2+xang, 4, sb);
		// Source Mid
		drawLine(ox, oy, x2, y2, 4, sb);
		// Source Top/Bot 2
		drawLine(ox+yang, oy-xang, x2+yang, y2-xang, 4, sb);
		// Start segment2
		px = x2; py = y2;
		// Draw ver2 (just a copy of source for now)
		x2 = px + (xang*128) + (MathUtils.random(256)-128);
		y2 = py + (yang*128) + (MathUtils.random(256)-128);
		// Source Top/Bot
		drawLine(px-yang, py+xang, x2-yang, y2+xang, 4, sb);
		// Source Mid
		drawLine(px, py, x2, y2, 4, sb);
		// Source Top/Bot 2
		drawLine(px+yang, py-xang, x2+yang, y2-xang, 4, sb);
		// Store branch point
		sx = x2; sy = y2;
		// Start ver3
		px = x2; py = y2;
		// Draw ver2 (just a copy of source for now)
		x2 = px + (xang*128) + (MathUtils.random(256)-128);
		y2 = py + (yang*128) + (MathUtils.random(256)-128);
		// Source Top/Bot
		drawLine(px-yang, py+xang, x2-yang, y2+xang, 4, sb);
		// Source Mid
		drawLine(px, py, x2, y2, 4, sb);
		// Start segment2
		px = x2; py = y2;
		// Draw ver2 (just a copy of source for now)
		x2 = px + (xang*128) + (MathUtils.random(256)-128);
		y2 = py + (yang*128) + (MathUtils.random(256)-128);
		// Source Top/Bot
		drawLine(px-yang, py+xang, x2-yang, y2+xang, 4, sb);
		// Source Mid
		drawLine(px, py, x2, y2, 4, sb);
		// Draw branch ver2 (just a copy of source for now)
		x2 = sx + (xang*128) + (MathUtils.random(256)-128);
		// Subtracting 32 instead of 128 gives -32..224, so this branch leans toward positive y.
		y2 = sy + (yang*128) + (MathUtils.random(256)-32);
		// Source Top/Bot
		drawLine(sx-yang, sy+xang, x2-yang, y2+xang, 4, sb);
		// Source Mid
		drawLine(sx, sy, x2, y2, 4, sb);
		// Store branch point
		sx = x2; sy = y2;
		// Start branch ver2
		px = x2; py = y2;
		// Draw ver2
		x2 = px + (xang*128) + (MathUtils.random(256)-128);
		y2 = py + (yang*128) + (MathUtils.random(256)-128);
		// Source Top/Bot
		drawLine(px-yang, py+xang, x2-yang, y2+xang, 4, sb);
		// Source Mid
		drawLine(px, py, x2, y2, 4, sb);
	}

	public void spawnExplosion(int size, int xpos, int ypos, char brickCol) {
		// Create a particle explosion with variable size
		int q, pcount, particles = 0;
		int pt;

		// Capped at 80. For size 1, pcount is 40: particles 27..39 are white type 4, 21..26
		// yellow, and 0..20 brick-coloured. A size of 0 or less never meets the break below, so
		// every free slot is filled.
		pcount = size * 40;
		if(pcount > 80)
			pcount = 80;
		for(pt = 0; pt < max_particles; pt++)
			if(m_dots[pt].state == 0) {
				// Set initial state
				m_dots[pt].state = 1;

				// Extract variable (particle) type
				if(particles > pcount/1.5) {
					m_dots[pt].type = 4;
					m_dots[pt].colour = Color.WHITE;
				} else if(particles > pcount/2) {
					m_dots[pt].type = 0;
					m_dots[pt].colour = Color.YELLOW;
				} else {
					m_dots[pt].type = particles % 2;
					m_dots[pt].colour = Color.WHITE;
					switch(brickCol) {
						case 'r': m_dots[pt].colour = colRed; break;
						case 'p': m_dots[pt].colour = colPurple; break;
						case 'g': m_dots[pt].colour = colGreen; break;
						case 'b': m_dots[pt].colour = colBlue; break;
						case 'y': m_dots[pt].colour = colYellow; break;
					}
				}
				// Compute x/y pos
				m_dots[pt].posx = (particles % 10) * (size * 3) + xpos;
				m_dots[pt].posy = (particles / 10) * 4 + ypos;

				// Set velocity (random direction)
				q = ((MathUtils.random(41) / 10)-2);
				m_dots[pt].stepx = q * ((m_dots[pt].type + 2) / 4f);
				q = ((MathUtils.random(41) / 10)-2);
				m_dots[pt].stepy = q * ((m_dots[pt].type + 2) / 4f);

				// Set particle initial opacity
				m_dots[pt].fade = 100;
				particles++;
				if(particles == pcount)
					break;
			}
	}

	public void spawnCircleExplosion(int size, int xpos, int ypos) {
		int pt, xs, ys;
		int pangle;
		// Create a particle explosion with variable size
		pangle = MathUtils.random(16/size);
		for(pt = 0; pt < max_particles; pt++)
			if(m_dots[pt].state == 0) {
				// Set initial state
				m_dots[pt].state = 1;
				// Set type and colour
				m_dots[pt].type = 4;
				m_dots[pt].colour = Color.WHITE;
				// Compute x/y pos
				m_dots[pt].posx = xpos;
				m_dots[pt].posy = ypos;
				//Get velocity
				xs =  (int)Common.GetXbyAngle(pangle, size*40);
				ys = (int)Common.GetYbyAngle(pangle, size*40);
				// At size 1 each component is at most 40/20 = 2 per step.
				m_dots[pt].stepx = xs/20f;
				m_dots[pt].stepy = ys/20f;
				// Initial opacity
				m_dots[pt].fade = 128;
				// Update angle
				pangle += (MathUtils.random(16/size)+2);
				if(pangle > 359)
					break;
			}
	}

	public void spawnDot(int xpos, int ypos, int xdir, int ydir) {
		int pt;
		for(pt = 0; pt < max_particles; pt++)
			if(m_dots[pt].state == 0) {
				// Set initial state
				m_dots[pt].state = 1;
				m_dots[pt].type = 0;
				m_dots[pt].colour = Color.YELLOW;
				// Compute x/y pos
				m_dots[pt].posx = xpos;
				m_dots[pt].posy = ypos;
				// Moves against the given direction, with jitter of -1..1 across and 0..2 down.
				m_dots[pt].stepx = 0 - xdir + ((MathUtils.random(20)/10)-1);
				m_dots[pt].stepy = 0 - ydir + (MathUtils.random(20)/10);
				// Set particle initial opacity
				m_dots[pt].fade = 50;
				// Uses only one slot, and does nothing if the pool is full.
				break;
			}
	}

	public boolean render(SpriteBatch sb, float deltaTime) {
		// Render and update all particles
		boolean activ = false;
		for(int i = 0; i < max_particles; i++)
			if (m_dots[i].state == 1) {
				activ = true;
				// Update particle state
				if(m_dots[i].fade > 0) {
					// Fading is per call, not per second. A fade of 100 lasts 34 frames. A freed
					// particle is still drawn once more at alpha 0.
					m_dots[i].fade -= 3;
					if(m_dots[i].fade <= 0) {
						m_dots[i].fade = 0;
						// Free particle
						m_dots[i].state = 0;
					}
				}
				// Update position
				m_dots[i].posy += m_dots[i].stepy * (deltaTime * (100f));
				m_dots[i].posx += m_dots[i].stepx * (deltaTime * (100f));

				// Render particle
				int x = (int) m_dots[i].posx;
				int y = (int) m_dots[i].posy;
				float a = m_dots[i].fade/100f;
				if(a > 1f)
					a = 1f;
				sb.setColor(m_dots[i].colour.r, m_dots[i].colour.g, m_dots[i].colour.b, a);
				sb.draw(sprite[m_dots[i].type], x, y);
			}
		// Resets the tint so later batch draws are not faded.
		sb.setColor(1, 1, 1, 1);
		return activ;
	}

	int m_width = 0, m_height = 0;
	int bgposx, bgposy;	
	int bglastx, bglasty;
	int bgx, bgy;
	float bgx1, bgy1;

	public void setupBackground(int w, int h) {
		int pt;
		m_width = w;
		m_height = h;
		bgposx = m_width / 2;
		bgposy = m_height / 2;
		bglastx = bgposx;
		bglasty = bgposy;
		bgx = MathUtils.random(w);
		bgy = MathUtils.random(h);
		bgx1 = 0f;
		bgy1 = 0f;
		// Randomly distribute stars
		for(pt = 0; pt < 64; pt++)
			if(m_stars[pt].state == 0) {
				// Set initial state
				m_stars[pt].state = 2;
				// Set star depth
				m_stars[pt].layer = MathUtils.random(0,5);
				// Set type
				if(m_stars[pt].layer > 2)
					m_stars[pt].type = 1;
				else
					m_stars[pt].type = 0;
				// Compute x/y pos
				m_stars[pt].posx = MathUtils.random(w);
				m_stars[pt].posy = MathUtils.random(h);
			}
	}

	public void renderBackground(SpriteBatch sb, float accelX, float accelY, int chapter) {
		int co, y, x, m = 24, obs = 64;
		float a, sc;
// Dynamic background motion
		// Update background
		bglastx += (bgposx-m*accelX-bglastx) / 32f;
		bglasty += (bgposy-m*2*accelY-bglasty) / 32f;

// Static background
		x = bglastx;
		y = bglasty;

// Chapter specific background motion/processing
		switch(chapter) {
			case 1:
				break;
			case 2:
				sb.draw(bgsprite[2], x, y, m_width/8, m_height/8);
				break;
			case 3:
				bgx1 += 0.1;
				if(bgx1 >= m_width+196)
					bgx1 = 0f;
				break;
			case 4:
				bgx1 += 0.1;
				if(bgx1 >= m_width+196)
					bgx1 = 0f;
				x -= m_width/8;
				sb.draw(bgsprite[5], x, y, m_width/4, m_height/6);
				obs = 32;
				break;
			case 5:
				bgy1 += 0.1;
				if(bgy1 >= m_height+64)
					bgy1 = 0f;
				break;
			case 6:
				bgy1 += 0.1;
				if(bgy1 >= m_height+64)
					bgy1 = 0f;
				sb.draw(bgsprite[8], bgx, bgy, m_width/4, m_height/16);
				bgx++;
				if(bgx > m_width) {
					bgx = 0 - m_width/4;
					bgy = MathUtils.random(m_height);
				}
				obs = 32;
				break;
			case 8:
				x -= m_width/4;
				sb.draw(bgsprite[12], x, y-(m_height/8), m_width/2, m_height/8);
				break;
		}

		for(int i = 0; i < obs; i++) {
			if(m_stars[i].state == 2) {
				// Process by layer
				m = (6-m_stars[i].layer) * 4;
				a = (m_stars[i].layer+1) / 6f;
				// Update star
				if(m_stars[i].lastx == 0f)
					m_stars[i].lastx = m_stars[i].posx;
				if(m_stars[i].lasty == 0f)
					m_stars[i].lasty = m_stars[i].posy;
				m_stars[i].lastx += (m_stars[i].posx-m*accelX-m_stars[i].lastx) / 32f;
				m_stars[i].lasty += (m_stars[i].posy-(m*2)*accelY-m_stars[i].lasty) / 32f;

				// Render star
				x = (int) m_stars[i].lastx;
				y = (int) m_stars[i].lasty;

				if(chapter > 2 && chapter < 5)
					x = (((int)(bgx1*m_stars[i].layer)+x) % (m_width+196))-196;
				if(chapter > 4 && chapter < 7)
					y = (((int)(bgy1*m_stars[i].layer)+y) % (m_height+64))-64;

				co = 0;
				sc = 1;

				if(chapter > 6)
					co = 9;
				else if(chapter > 4)
					co = 6;
				else if(chapter > 2) {
					co = 3;
					sc = 2;
					a /= 2;
				}

				sb.setColor(1, 1, 1, a);

				// Layer 0 draws at zero size. Layer 4 draws at 1x, or 2x in chapters 3 and 4.
				sc = sc/4*m_stars[i].layer;

				sb.draw(bgsprite[m_stars[i].type+co], x, y, bgsprite[m_stars[i].type+co].getRegionWidth()*sc, bgsprite[m_stars[i].type+co].getRegionHeight()*sc);
			}
		}
		sb.setColor(1, 1, 1, 1);
	}
}
