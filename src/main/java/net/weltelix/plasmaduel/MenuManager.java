/*
 * Drives a touch menu whose framed panels slide in and out, plus a level map screen, keeping them
 * in step through one shared state field and a frame counter. openMenu picks a mode and fills four
 * MenuOption panels. Each render call lets every visible panel move toward its target, then moves
 * the state from OPENING to WAITING, or from CLOSING to CLOSED, once all of them report they have
 * arrived. touched turns a release into a result code built from the map cell or panel hit.
 * loadSprites must run before any draw method, since every draw reads the sprite fields it sets.
 */
package net.weltelix.plasmaduel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class MenuManager {
  /**
   * Animation states: render moves OPENING to WAITING and CLOSING to CLOSED, and isClosed reports
   * only CLOSED.
   */
  static final int WAITING = 0;
  static final int OPENING = 1;
  static final int CLOSING = 2;
  static final int CLOSED = 3;
  
  /**
   * Screen modes: in MAINMENU touches are matched against fixed boxes, while the other modes
   * hit-test the MenuOption panels.
   */
  static final int MAINMENU = 0;
  static final int LVLSELECT = 1;
  static final int PREGAME = 2;
  static final int OPTIONS = 3;
  
  private int m_mode;
  private int m_state;
  private int m_width, m_height;
  /**
   * Selection made on press: 0 is none, 1 to 8 are the map cells renderMap highlights, and 9 to 16
   * are other fixed boxes.
   */
  private int m_selected;
  /**
   * Counts render calls rather than seconds, and only while the state is not WAITING; the opening
   * stagger in MenuOption.render compares against it.
   */
  private float f_timer = 0;
  
  /**
   * Frame pieces by where they are drawn: 0 bottom-left, 1 top-left, 2 bottom-right and 3
   * top-right corner, 4 horizontal edge, 5 vertical edge, 6 panel fill.
   */
  TextureRegion[] t_menuPart = new TextureRegion[7];
  static final int MENU_LEVEL_MAIN = 0;  
  BitmapFont font;
  
  TextureRegion t_logo; 
  TextureRegion t_back;
  TextureRegion t_players;
  TextureRegion t_map;
  TextureRegion t_menu;
  TextureRegion t_black;
  TextureRegion t_hlight;
  TextureRegion t_lock;
    
  MenuOption[] mnuOptions = new MenuOption[4];
  
  public MenuManager(int w, int h) {
    // Width and height must be stored before the panels below are built, because the MenuOption
    // constructor reads them to place each panel.
    m_height = h;
    m_width = w;
    
    font = new BitmapFont(Gdx.files.internal("data/agency64.fnt"), Gdx.files.internal("data/agency64.png"), false);
    
    mnuOptions[0] = new MenuOption(1);
    mnuOptions[1] = new MenuOption(2);    
    mnuOptions[2] = new MenuOption(3);
    mnuOptions[3] = new MenuOption(4);    
  }

  public void loadSprites(TextureRegion[] spr, TextureRegion logo, TextureRegion back, 
      TextureRegion players, TextureRegion map, TextureRegion menu, TextureRegion black, 
      TextureRegion highlight, TextureRegion lock) {
    // spr must hold at least seven regions, in the index order described for t_menuPart.
    for(int i = 0; i < 7; i++) {
        t_menuPart[i] = spr[i]; 
    }   
    t_logo = logo;
    t_back = back;
    t_players = players;
    t_map = map;
    t_menu = menu;
    t_black = black;
    t_hlight = highlight;
    t_lock = lock;
  }
  
  public void openMenu(int mode) {
    // reset puts every panel at half the screen width, where the slide-in starts, and clears its
    // switch, so only the options screen ends up with switches.
    for(int m = 0; m < 4; m++) {
      mnuOptions[m].reset();
    }    
    m_mode = mode;
    // The pregame screen skips the slide-in and starts settled.
    if(mode != PREGAME) {
      m_state = OPENING;
    }
    else {
      m_state = WAITING;
    }
    f_timer = 0;
    
    if(mode == OPTIONS) {
      mnuOptions[0].setText("Demo Mode");
      
      mnuOptions[1].setText("Sound:  Off  Low  High");
      // The switch count sets how many choice areas MenuOption.touched and render split the panel
      // into: 1 gives three areas, 2 gives two.
      mnuOptions[1].setMnuSwitch(1);
      
      mnuOptions[2].setText("Vibrate:  Off  On");
      mnuOptions[2].setMnuSwitch(2);
      
      mnuOptions[3].setText("Credits");
    }
    else {
      mnuOptions[0].setText("One Player");
      mnuOptions[1].setText("Two Players");
      mnuOptions[2].setText("Settings");
      mnuOptions[3].setText("Level Editor");
    }
  }
  
  public void setSwitch(int option, int state) {    
    // option is a zero-based panel index, and state is stored one higher because selected 0 means
    // nothing chosen; setSwitch(1, 2) gives the second panel selected 3, its rightmost choice.
    mnuOptions[option].setMnuSelected(state + 1);  
  }

  public void touchdown(int touchx, int touchy) {
    // Coordinates are fixed pixels, independent of m_width and m_height. The tests are strict, so
    // a press exactly on an edge selects nothing, and a press outside every box clears the
    // selection to 0.
    if (m_mode == MAINMENU) {
      m_selected = 0;
      if(touchx > 164 && touchx < 288 && touchy > 310 && touchy < 434)     m_selected = 1;
      if(touchx > 306 && touchx < 430 && touchy > 370 && touchy < 494)     m_selected = 2;      
      if(touchx > 164 && touchx < 288 && touchy > 482 && touchy < 606)     m_selected = 3;
      if(touchx > 306 && touchx < 430 && touchy > 534 && touchy < 658)     m_selected = 4;
      if(touchx > 164 && touchx < 288 && touchy > 666 && touchy < 790)     m_selected = 5;      
      if(touchx > 448 && touchx < 572 && touchy > 666 && touchy < 790)     m_selected = 6;      
      if(touchx > 448 && touchx < 572 && touchy > 482 && touchy < 606)     m_selected = 7;      
      if(touchx > 448 && touchx < 572 && touchy > 310 && touchy < 434)     m_selected = 8;  
       
      // Two boxes side by side, then a row of six boxes below them.
      if(touchx > 372 && touchx < 462 && touchy > 204 && touchy < 286)     m_selected = 9;  
      if(touchx > 478 && touchx < 568 && touchy > 204 && touchy < 286)     m_selected = 10;  
      
      if(touchx > 40 && touchx < 148 && touchy > 840 && touchy < 924)      m_selected = 11;
      if(touchx > 150 && touchx < 258 && touchy > 840 && touchy < 924)     m_selected = 12;
      if(touchx > 260 && touchx < 368 && touchy > 840 && touchy < 924)     m_selected = 13;      
      if(touchx > 370 && touchx < 478 && touchy > 840 && touchy < 924)     m_selected = 14;      
      if(touchx > 478 && touchx < 586 && touchy > 840 && touchy < 924)     m_selected = 15;      
      if(touchx > 588 && touchx < 696 && touchy > 840 && touchy < 924)     m_selected = 16;      
    }
  }

  public int touched(int touchx, int touchy) {
    // Returns 0 when nothing is chosen. On the map it returns the press selection, keeping cells 1
    // to 8 only if the release is still in the same box; boxes 9 to 16 are returned without that
    // check.
    int mnuOption = 0;
    if (m_mode == MAINMENU) {
      if(m_selected > 0 && m_selected < 9) {
        // These tests use < and >, so a release exactly on an edge still counts as inside.
        if(m_selected == 1 && (touchx < 164 || touchx > 288 || touchy < 310 || touchy > 434))          m_selected = 0;
        if(m_selected == 2 && (touchx < 306 || touchx > 430 || touchy < 370 || touchy > 494))          m_selected = 0;
        if(m_selected == 3 && (touchx < 164 || touchx > 288 || touchy < 482 || touchy > 606))          m_selected = 0;
        if(m_selected == 4 && (touchx < 306 || touchx > 430 || touchy < 534 || touchy > 658))          m_selected = 0;
        if(m_selected == 5 && (touchx < 164 || touchx > 288 || touchy < 666 || touchy > 790))          m_selected = 0;
        if(m_selected == 6 && (touchx < 448 || touchx > 572 || touchy < 666 || touchy > 790))          m_selected = 0;
        if(m_selected == 7 && (touchx < 448 || touchx > 572 || touchy < 482 || touchy > 606))          m_selected = 0;
        if(m_selected == 8 && (touchx < 448 || touchx > 572 || touchy < 310 || touchy > 434))          m_selected = 0;
      }            
      mnuOption = m_selected;
    }
    else {
      for(int m = 0; m < 4; m++) {
        if(mnuOptions[m].touched(touchx, touchy)) {
          // Outside the options screen a hit ends the menu: the state goes to CLOSING and the call
          // returns at once, e.g. 20 for the second panel. touched set that panel's selected to 1,
          // so it stays put while the others slide out.
          if(m_mode < OPTIONS) { 
            mnuOption = (m + 1) * 10;
            m_state = CLOSING;
            f_timer = 0;
            return mnuOption;                 
          }
          else {
            // On the options screen the menu stays open and the code carries the choice: the
            // second panel with choice 3 gives 2 * 10 + 2 = 22. A later hit in the loop overwrites
            // an earlier one.
            mnuOption = (m + 1) * 10 + (mnuOptions[m].selected - 1);
          }
        }
      }       
    }
    return mnuOption;    
  }
  
  public void closeMenu() {
    m_state = CLOSING;
    f_timer = 0;
    
    // Clearing selected makes every panel slide out, since only panels with selected 0 move while
    // CLOSING.
    for(int m = 0; m < 4; m++) {
      mnuOptions[m].selected = 0;
    }
  }
  
  public boolean isClosed() {
    return m_state == CLOSED;
  }
  public void setClosed() {
    // Goes straight to CLOSED, with no slide-out.
    m_state = CLOSED;
  }
    
  void drawBorder(SpriteBatch sb) {  
    // The bottom edge sits one twelfth of the height up, and the sides fill exactly the gap
    // between the corners: height 960 gives btmBorder 80 and sides from 144 running 752 pixels up
    // to 896, where the top corners start.
    int btmBorder = m_height / 12;
    int topBorder = 0;
    
    sb.draw(t_menuPart[1], 0, m_height - 64 - topBorder, 64, 64);
    sb.draw(t_menuPart[3], m_width - 64, m_height - 64 - topBorder, 64, 64);
    sb.draw(t_menuPart[0], 0, btmBorder, 64, 64);
    sb.draw(t_menuPart[2], m_width - 64, btmBorder, 64, 64);
    sb.draw(t_menuPart[4], 64, m_height - 31 - topBorder, m_width - 128, 32);
    sb.draw(t_menuPart[4], 64, btmBorder - 3, m_width - 128, 32);
    sb.draw(t_menuPart[5], -2, btmBorder + 64, 32, m_height - (btmBorder + 128) - topBorder);
    sb.draw(t_menuPart[5], m_width - 29, btmBorder + 64, 32, m_height - (btmBorder + 128) - topBorder);
  }
  public void drawSmallPopupBorder(SpriteBatch sb) {
    // Fixed frame inset 40 pixels; its sides start at 432 and are m_height - 826 tall, ending at
    // m_height - 394, the base of the top corners. With height 960 they are 134 pixels tall.
    sb.draw(t_menuPart[1], 40, m_height - 394, 64, 64);
    sb.draw(t_menuPart[3], m_width - 105, m_height - 394, 64, 64);
    sb.draw(t_menuPart[0], 40, 368, 64, 64);
    sb.draw(t_menuPart[2], m_width - 105, 368, 64, 64);
    sb.draw(t_menuPart[4], 104, m_height - 361, m_width - 208, 32);
    sb.draw(t_menuPart[4], 104, 365, m_width - 208, 32);
    sb.draw(t_menuPart[5], 38, 432, 32, m_height - 826);
    sb.draw(t_menuPart[5], m_width - 70, 432, 32, m_height - 826);  
    sb.draw(t_back, m_width / 2 - 48, m_height / 7 - 40, 96, 64);
  }
  public void drawPopupBorder(SpriteBatch sb) {
    // Like drawBorder but inset 40 on each side; with height 960 the bottom is at 120 and the
    // sides run 672 pixels up to 856, the base of the top corners.
    int btmBorder = m_height / 12 + 40;    
    sb.draw(t_menuPart[1], 40, m_height - 104, 64, 64);
    sb.draw(t_menuPart[3], m_width - 105, m_height - 104, 64, 64);
    sb.draw(t_menuPart[0], 40, btmBorder, 64, 64);
    sb.draw(t_menuPart[2], m_width - 105, btmBorder, 64, 64);
    sb.draw(t_menuPart[4], 104, m_height - 71, m_width - 208, 32);
    sb.draw(t_menuPart[4], 104, btmBorder - 3, m_width - 208, 32);
    sb.draw(t_menuPart[5], 38, btmBorder + 64, 32, m_height - (btmBorder + 168));
    sb.draw(t_menuPart[5], m_width - 70, btmBorder + 64, 32, m_height - (btmBorder + 168));
    sb.draw(t_back, m_width / 2 - 48, m_height / 7 - 40, 96, 64);
  }
  
  public void renderMap(SpriteBatch sb, int focusItem, float deltaTime, boolean[] locked, int numplayers) {
    // Darkens the whole area at 60% alpha before the map art is drawn over it.
    sb.setColor(1,  1,  1,  0.6f);
    sb.draw(t_black, 16, 112, m_width - 32, m_height - 128);
    sb.setColor(1,  1,  1,  1);
    sb.draw(t_players, 135, 812);
    sb.draw(t_map, 112, 234); 
    sb.draw(t_menu, 27, 136);
    // Lock covers and player-count covers use t_black at 80% alpha. locked needs at least eight
    // entries, where locked[i] belongs to map cell i + 1.
    sb.setColor(1,  1,  1,  0.8f);
    for(int i = 0; i < 8; i++) {
      if(locked[i]) {
        switch(i) {
        case 0:
          sb.draw(t_black, 162, 657, 116, 122);
          sb.draw(t_lock, 188, 685);
          break;
        case 1:
          sb.draw(t_black, 302, 596, 116, 122);
          sb.draw(t_lock, 330, 620);
          break;
        case 2:
          sb.draw(t_black, 162, 478, 116, 122);
          sb.draw(t_lock, 188, 502);
          break;
        case 3:
          sb.draw(t_black, 304, 422, 116, 122);
          sb.draw(t_lock, 330, 446);
          break;
        case 4:
          sb.draw(t_black, 161, 281, 116, 122);
          sb.draw(t_lock, 188, 305);
          break;
   
        case 5:
          sb.draw(t_black, 446, 282, 116, 122);
          sb.draw(t_lock, 474, 306);
          break;

        case 6:
          sb.draw(t_black, 446, 474, 116, 122);
          sb.draw(t_lock, 474, 498);
          break;

        case 7:
          sb.draw(t_black, 446, 657, 116, 122);
          sb.draw(t_lock, 474, 685);
          break;
          
        default:
          break;
        }
      }
    }
    // Any numplayers other than 1 takes the second layout; each layout covers a different part of
    // the t_players art.
    if(numplayers == 1) {
      sb.draw(t_black, 479, 820, 78, 68);
      sb.draw(t_black, 147, 820, 200, 30);
    }
    else {
      sb.draw(t_black, 372, 820, 78, 68);
      sb.draw(t_black, 147, 854, 200, 30);
    }
    sb.setColor(1,  1,  1,  1);  
    
    // Each highlight sits six pixels left of and below the matching lock cover, so the two line
    // up.
    switch(m_selected) {
    case 1:
      sb.draw(t_hlight, 156, 651);
      break;
    case 2:
      sb.draw(t_hlight, 296, 590);
      break;
    case 3:
      sb.draw(t_hlight, 156, 472);
      break;
    case 4:
      sb.draw(t_hlight, 298, 416);
      break;
    case 5:
      sb.draw(t_hlight, 155, 275);
      break;
    case 6:
      sb.draw(t_hlight, 440, 276);
      break;
    case 7:
      sb.draw(t_hlight, 440, 468);
      break;
    case 8:
      sb.draw(t_hlight, 440, 651);
      break;
    default:
      break;
    }
    drawBorder(sb);  
    // The logo spans from one sixteenth to fifteen sixteenths of the width, so it is centred:
    // width 640 gives x 40 and width 560.
    sb.draw(t_logo, m_width/16, m_height - m_height / 7, m_width - m_width / 8, m_height / 11);
    
    // The map screen has no slide animation, so each draw leaves the state settled.
    m_state = WAITING;
    f_timer = 0;
  }
    
  public void render(SpriteBatch sb, int focusItem, float deltaTime) {  
    boolean loaded;
    // The timer advances before the panels draw, so while CLOSING it is at least 1 when
    // MenuOption.render checks it.
    if(m_state != WAITING) f_timer += 1;  
    loaded = true;
    for(int i = 0; i < 4; i++) {        
      // only the options screen shows more than the first panel
      if(m_mode != OPTIONS && i > 0) break;
      // loaded stays true only if every drawn panel reports it has reached its target.
      if(!mnuOptions[i].render(sb, m_mode)) {  
        loaded = false;
      }
    } 
    
    if(m_state == OPENING && loaded) {
      m_state = WAITING;
      f_timer = 0;
    }
    if(m_state == CLOSING && loaded) {
      m_state = CLOSED;
      f_timer = 0;
    }
    
    // The pregame screen draws only the panel and the back button, with no frame or logo.
    if(m_mode != PREGAME) {  
      drawBorder(sb);  
      sb.draw(t_logo, m_width/16, m_height - m_height / 7, m_width - m_width / 8, m_height / 11);
    }
    sb.draw(t_back, m_width / 2 - 48, m_height / 7 - 40, 96, 64); 
  }
  
  /**
   * A coloured, framed panel that moves its x from the enclosing menu's m_state and f_timer, draws
   * its label and switch choices, and hit-tests touches.
   */
  private class MenuOption{
    private String mnuLabel;
    private int mnuSwitch = 0;
    private int mnuItem;
    private int x, y;
    /**
     * 0 means none; 1 and up is the chosen switch choice, and 1 also marks a plain panel that was
     * tapped.
     */
    private int selected;
    
    private Color mnuColour;
    
    MenuOption(int item) {
      mnuItem = item;
      
      // Colour by panel number; MenuManager builds items 1 to 4.
      switch(item) {
      case 1:
        mnuColour = Color.CYAN;
        break;
        
      case 2:
        mnuColour = Color.RED;
        break;
        
      case 3:
        mnuColour = Color.GREEN;
        break;
        
      case 4:
        mnuColour = Color.MAGENTA;
        break;
        
      case 5:
        mnuColour = Color.YELLOW;
        break;

      default:
        break;
        
      }
      
      // Panels stack one sixth of the height apart below a border of one twelfth: with height 960,
      // panel 1 gets y 960 - (160 + 80) + 26 = 746 and panel 2 gets 586.
      int mnuHeight = m_height / 6;
      int mnuBorder = m_height / 12;   
      int mnuMargin = (int)(m_width * 0.1);
      
      x = mnuMargin;
      y = m_height - ((item * mnuHeight) + mnuBorder) + 26;
      selected = 0;
    }
    
    void setText(String label) {
      mnuLabel = label;
    }

    void setMnuSwitch(int count) {
      mnuSwitch = count;  
    }
    
    void setMnuSelected(int option) {
      selected = option;
    }
    
    void reset() {
      // Half the width is where the slide-in starts and the slide-out ends.
      x = m_width / 2;
      mnuSwitch = 0;
    }
    
    boolean render(SpriteBatch sb, int mode) {
      int mnuMargin = (int)(m_width * 0.1);
      boolean loaded = false;  
      // Reads the enclosing menu's state, so all panels move in lockstep with MenuManager.render.
      switch(m_state){
      case WAITING:
        x = mnuMargin;
        loaded = true;
        break;
        
      case OPENING:
        if(x > mnuMargin) {        
          // Panel n waits until f_timer passes (n - 1) * 8, so the panels start in turn. With
          // width 640 the margin is 64, and a panel starting at 320 takes eight steps of 32 to
          // arrive.
          if(f_timer > (mnuItem - 1) * 8) {
            x-=32;
          
            // The last step clamps to the margin, so it lands exactly even when the distance is
            // not a multiple of 32.
            if(x <= mnuMargin) {
              x = mnuMargin;
              loaded = true;
            }
          }
        }
        else {
          loaded = true;
        }
        break;
                
      case CLOSING:
        // Only unselected panels slide out; a selected one counts as arrived at once and stays
        // visible.
        if(selected == 0 && x < m_width / 2) {
          if(f_timer > 0) {
            x+= 32;
            
            if(x >= m_width / 2) {
              loaded = true;
            }
          }
        }
        else {
          loaded = true;
        }
        break;
        
      default:
        break;        
      }
                                                         
      int mnuHeight = m_height / 6;
      // Outside the map and options screens, panel 1 grows to two thirds of the height and is
      // tinted magenta instead of its own colour.
      if(mode != MAINMENU && mode != OPTIONS && mnuItem == 1) {
        mnuHeight = m_height - (m_height / 3);
      }
      int mnuwidth = m_width - (mnuMargin * 3 + 128);
      sb.setColor(1,  1,  1,  0.8f);
      sb.draw(t_menuPart[6], x + 20, y - mnuHeight + 80, x + (m_width - (mnuMargin * 3 + 40)), mnuHeight - 34);
      
      if(mode != MAINMENU && mode != OPTIONS && mnuItem == 1) {
        sb.setColor(Color.MAGENTA);
      }
      else {
        sb.setColor(mnuColour);   
      }
         
      sb.draw(t_menuPart[1], x, y, 64, 64);
      sb.draw(t_menuPart[3], x + (m_width - (mnuMargin * 2 + 64)), y, 64, 64);
      sb.draw(t_menuPart[0], x, y - mnuHeight + 64, 64, 64);
      sb.draw(t_menuPart[2], x + (m_width - (mnuMargin * 2 + 64)), y  - mnuHeight + 64, 64, 64);
      sb.draw(t_menuPart[4], x + 64, y + 33, x + mnuwidth, 32);
      sb.draw(t_menuPart[4], x + 64, y - mnuHeight + 61, x + mnuwidth, 32);
      sb.draw(t_menuPart[5], x - 2, y - (mnuHeight - 128), 32, mnuHeight - 128);
      sb.draw(t_menuPart[5], x + (m_width - (mnuMargin * 2 + 29)), y - (mnuHeight - 128), 32, mnuHeight - 128);
      sb.setColor(Color.WHITE);
      if(mode == MAINMENU || mode == OPTIONS) {
        // Labels appear only on the map and options screens, centred and wrapped, starting one
        // margin inside the panel.
        font.draw(sb, mnuLabel, x + mnuMargin, y, x + mnuMargin * 5, 1, true);
      }  
      // Each choice that is not selected gets a translucent fill, leaving only the chosen one
      // bright: three areas for switch 1, two for switch 2.
      if (mnuSwitch == 1) {
        sb.setColor(1,  1,  1,  0.8f);
        if(selected != 1)
          sb.draw(t_menuPart[6], x + (mnuwidth / 2) + 16, y - (mnuHeight - 96), mnuwidth / 4, mnuHeight - 64);
        if(selected != 2)
          sb.draw(t_menuPart[6], x + (mnuwidth - (mnuwidth / 4)) + 16, y - (mnuHeight - 96), mnuwidth / 4, mnuHeight - 64);
        if(selected != 3)
          sb.draw(t_menuPart[6], x + mnuwidth + 16, y - (mnuHeight - 96), mnuwidth / 3, mnuHeight - 64);
        sb.setColor(Color.WHITE);  
      }
      else if (mnuSwitch == 2) {
        sb.setColor(1,  1,  1,  0.8f);
        if(selected != 1)
          sb.draw(t_menuPart[6], x + (mnuwidth - (mnuwidth / 4)) + 16, y - (mnuHeight - 96), mnuwidth / 4, mnuHeight - 64);
        if(selected != 2)
          sb.draw(t_menuPart[6], x + mnuwidth + 16, y - (mnuHeight - 96), mnuwidth / 4, mnuHeight - 64);
        sb.setColor(Color.WHITE);
      }
      
      return loaded;
    }
    
    boolean touched(int touchx, int touchy) {
      boolean touched = false;
      // The hit box is mirrored about the screen centre, and m_height - y flips the drawing y into
      // touch y. With width 640, height 960 and panel 1 settled, the box runs x 64 to 576 and y
      // 214 to 302.
      int left = x;
      int top = m_height - y;
      int right = m_width - x;
      int bottom = (m_height - y) + ((m_height / 6) - 72);
      
      if(touchx > left && touchx < right && touchy > top && touchy < bottom) {
        touched = true;
        
        selected = 1;
        // Choices are measured from the right edge: with switch 1 and right at 576 at width 640, x
        // past 416 gives 3, past 363 gives 2, and anything else 1.
        if(mnuSwitch == 1) {
          if(touchx > right - (m_width / 4)) {
            selected = 3;
          }
          else if(touchx > right - (m_width / 3)) {
            selected = 2;
          }
        }
        else if(mnuSwitch == 2) {
          if(touchx > right - (m_width / 4)) {
            selected = 2;
          }
        }
      }          
      return touched;
    }
  }
}
