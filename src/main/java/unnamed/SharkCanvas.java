/*
 * Runs a whack-a-mole style shark game on one MIDP canvas, with SharkAttack's static fields
 * holding the shared state, images and font. An outside thread calls gameLoop once per frame; it
 * advances the splash, waves, particles, sharks and round timer, then asks for a repaint. paint
 * draws the screen for the current SharkAttack.gameState into an off-screen image and copies that
 * image to the display in one step. keyPressed moves between the sound prompt, menu, player
 * select, help, scores, credits, play and round-over screens, and in play maps keys 1 to 9 onto
 * nine shark slots laid out as a 3x3 grid. A MIDI player is reloaded and started at the beginning
 * of each round.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SharkCanvas extends Canvas
{

  {
    // Instance initializers run before the constructor body, so this object is made before the
    // back buffer exists.
    new Bootstrap(); // instance is not kept
  }

  /**
   * Every draw goes to this image; paint copies it to the real Graphics in a single drawImage, so
   * the display never shows a half-drawn frame.
   */
  public Image backBuffer;
  public Graphics bufferGraphics;
  /**
   * nextFrameTime is set to the current time plus 100 at the end of each gameLoop call, and the
   * next call sleeps for what is left of that interval.
   */
  public long nextFrameTime = 0,currentTime=0;
  /**
   * centerX and centerY anchor all centred text; drawHelp and drawTopScores shift centerY for a
   * moment and put it back.
   */
  public int titleX=0, titleY=0, centerX=0, centerY=0;
  
  // Menu
  public String[] menuItems = {"Start Game", "Help", "Top Scores", "Credits","Sound: Off", "Vibrate: Off", "Exit"};
  /**
   * Starting pixel widths for the highlight box behind each item; sizeMenuItems recomputes them
   * from the label lengths.
   */
  public int[] menuWidths = {80, 32, 80, 56,32, 32, 32};
  /**
   * Left edge of each item's highlight box, read only by drawMenu.
   */
  public int[] menuX = new int[menuWidths.length];
  /**
   * Per-row offsets, 10 pixels apart, added to the menu's base y in drawMenu.
   */
  public int[] menuY = {0, 10, 20, 30,40,50,60};
  public int menuBaseY = 42;
  public String continueLabel = "Continue";
  /**
   * Ranges from 0 to menuItems.length-1, plus -1 for the Continue row above the list, which is
   * reachable only while continueEnabled is true.
   */
  public int menuSelection = 0;
  public boolean continueEnabled = false;
  
  // Game
  public int[] sharkX = new int[9], sharkHeight = new int[9], sharkState = new int[9], sharkHits = new int[9], sharkType = new int[9];
  /**
   * Both values count frames. timeRemaining runs down from 300, and each time it drops below
   * nextSpawnTime one more shark appears.
   */
  public int nextSpawnTime = 0, timeRemaining = 0;
  public int playerCount = 0, currentPlayer = 0;
  /**
   * One score per player, stored at index player number minus 1; currentPlayer and winnerIndex are
   * 1-based.
   */
  public int[] playerScores = new int[4];
  public int winnerIndex=0;
  public int bestScore=0;
  
  /**
   * Counts frames on the round-over screen; Fire is ignored there until it reaches 30.
   */
  public int finishTimer=0;
  
  // Background gradient
  public static int[] gradientColors = new int[364];
  public int gradientRed;
  public int gradientGreen;
  public int gradientBlue;
  
  // Help
  public int helpPage = 0;
  
  
  /**
   * Overlay mode for drawOverlay and the # key: 0 shows none, 1 shows softKey[0] (menu prompt) and
   * 2 shows softKey[1] (back prompt).
   */
  public int screenState=0;
  
  /**
   * Fixed pool of reusable particles; only the first particleCount entries are updated and drawn.
   */
  public Particle[] particles = new Particle[240];
  public int particleCount=0;
  
  /**
   * Raw key codes of the two soft keys, filled in by detectSoftKeys.
   */
  public static int softKeyLeft, softKeyRight;
  
 /**
  * Set to false when loading fails; together with a null player it makes the playback methods do
  * nothing.
  */
 private boolean musicLoaded;
 private Player player;
  
  /**
   * Sizes the back buffer to the canvas at construction time and derives the text anchors from it.
   * On a 176x208 canvas, for example, centerX is 88 and centerY is 104-30 = 74.
   */
  public SharkCanvas()
  {
    backBuffer = Image.createImage(getWidth(), getHeight());
    bufferGraphics = backBuffer.getGraphics();
    bufferGraphics.setColor(0xFFFFFF);
    bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
    
    
    
    // Particle pool
    createParticles();
    
    centerX = (getWidth()>>1);
    centerY = (getHeight()>>1)-30;
    
  }
  
  /**
   * Width is average times character count plus 6. With average 5, "Start Game" (10 characters)
   * gives 56.
   */
  public final void sizeMenuItems(int average)
  {
  
    for (int count = 0; count < menuItems.length; count++)
    {
      menuWidths[count] = (average * menuItems[count].length())+6;
    }
  
  }

  /**
   * When the canvas leaves the screen during play (state 3), the game moves to state 16 and stores
   * 3 in pausedState, so gameLoop stops counting the round down.
   */
  public final void hideNotify() 
  {
    if (SharkAttack.gameState == 3)
    {
      SharkAttack.gameState = 16;
      SharkAttack.pausedState = 3;
    }
  }
  
  /**
   * Only a pause made by hideNotify is resumed; other states are left as they are.
   */
  public final void showNotify()
  {
    if (SharkAttack.gameState == 16)
    {
      //start up again
      SharkAttack.gameState = 3;
    }
  }
  

  /**
   * Starts a round for currentPlayer: removes the overlay, empties all nine slots, sets the
   * 300-frame clock and zeroes the round score. The first shark appears on the next updateSharks
   * call, because all heights are now 0.
   */
  private void initGame()
  {

    
    clearOverlay();
    
    for (int count = 0; count < 9; count++)
    {
      sharkX[count] = 0;
      sharkHeight[count] = 0;
      sharkState[count] = 1;
      sharkHits[count] = 0;
      sharkType[count] = 0;
    }
    

    // At about 100 ms per frame this is the 30 seconds the help text promises; the HUD shows
    // timeRemaining/10, so it starts at 30.
    timeRemaining = 300;
    // The first extra spawn comes when the clock drops below 280, and gameLoop then lowers the
    // threshold by 20, giving one extra shark about every 20 frames.
    nextSpawnTime = timeRemaining-20;

    SharkAttack.savedScore = 0;
    spawnShark();
    
    SharkAttack.gameState = 3;
    //play sound
    restartMusic();

  }

  private void resetPlayerScores()
  {
    playerScores[0] = 0;
    playerScores[1] = 0;
    playerScores[2] = 0;
    playerScores[3] = 0;
  }
  
  /**
   * Clears all nine slots exactly as initGame does, without touching the clock, the score or the
   * state.
   */
  public final void resetSharks()
  {
    for (int count = 0; count < 9; count++)
    {
      sharkX[count] = 0;
      sharkHeight[count] = 0;
      sharkState[count] = 1;
      sharkHits[count] = 0;
      sharkType[count] = 0;
    } 
  }
  
  /**
   * Called by gameLoop when the clock reaches 0. It sends every hittable shark back down, switches
   * to the round-over state 4, stores the score and moves on to the next player.
   */
  private void endRound()
  {
    for (int count = 0; count < 9; count++)
    {
      if (sharkState[count] == 0)
      {
        sharkState[count] = 1;
      }
    }
    SharkAttack.gameState = 4;
    SharkAttack.vibrate(500);
    // currentPlayer is 1-based, so player 1's score goes into index 0.
    if (currentPlayer <= playerCount) playerScores[currentPlayer-1] = SharkAttack.savedScore;
    currentPlayer++;
    // Once every player has had a turn, bestScore starts from player 1 (or from the single
    // player's score) and findWinner compares the other players against it.
    if (currentPlayer > playerCount)
    {
      if (playerCount == 1)
      {
        bestScore = SharkAttack.savedScore;
      }
      else
      {
        bestScore = playerScores[0];
      }
      winnerIndex = 1;
      findWinner();
    }
    
    // Restarts the delay before Fire is accepted on the round-over screen.
    finishTimer=0;
    
  }
  
  /**
   * Checks players 2 to playerCount against bestScore with >=, so a tie goes to the later player.
   * Scores {5, 7, 7} give bestScore 7 and winnerIndex 3.
   */
  private void findWinner()
  {
    if (playerCount > 1)
    {
      for (int count = 1;count<playerCount;count++)
      {
        if (playerScores[count] >= bestScore)
        {
          bestScore=playerScores[count];
          winnerIndex=count+1;
        }
      }
    }
  
  }
  
  /**
   * Does nothing outside play. Slots are tried at random until one is free; a slot qualifies if it
   * is underwater and not yet tried, or if it holds a hit shark, even one still visible. If all
   * nine have been tried without success, no shark spawns.
   */
  private void spawnShark()
  {
    if (SharkAttack.gameState == 3)
    {
      // Find next free shark
      int[] checked = {0, 0, 0, 0, 0, 0, 0, 0, 0};
      int free=0;//bool - true if all sharks checked, or if we found one
      while (free == 0)
      {
        // Masking with 0xFF keeps the random value between 0 and 255, so the modulo never gives a
        // negative index.
        int check = (SharkAttack.random.nextInt() & 0xFF) % 9;
        //if free or dead
        if  (((sharkHeight[check] == 0) && (checked[check] == 0)) || (sharkState[check] == 2) )
        {
          sharkHeight[check] = 0;
          // Horizontal offset inside the slot's 40-pixel column, from 0 to sharkXRange-1.
          sharkX[check] = (SharkAttack.random.nextInt() & 0xFF) % SharkAttack.sharkXRange;
          sharkState[check] = 0;
          sharkHits[check] = 0;
          sharkType[check] = (SharkAttack.random.nextInt() & 0xFF) % 6;
          free = 1;
        }
        // Marked even when a slot is taken, so the all-tried check below can end the loop.
        checked[check] = 1;
        //if all checked
        if (free == 0)
        {
          int count;
          free = 1;
          for (count = 0; count < 9; count++)
          {
            if (checked[count] == 0)
            {
              free = 0;
            }
          }
        }
      }
    }
  }
  
  /**
   * Moves every slot one frame. A hittable shark rises 2 pixels per frame from 0 to 26 (13
   * frames), stays up for 8 frames and then turns to sinking. A sinking or hit shark drops 1 pixel
   * per frame until it reaches 0. This runs in every non-splash state, so menu screens animate
   * too.
   */
  private void updateSharks()
  {
    
    for (int count = 0; count < 9; count++)
    {
    
      if (sharkState[count] == 0)
      {
        // Heights grow by 2 from 0 and stop at the first value of 25 or more, which is 26.
        if (sharkHeight[count] < 25)
        {
          sharkHeight[count] += 2;
        }
        else
        {
          //Go back down
          sharkHits[count]++;
          if (sharkHits[count] >= 8)
          {
            sharkState[count] = 1;
          }
        }
      }
      else
      {
        if (sharkHeight[count] > 0)
        {
          sharkHeight[count]--;

          //Splash!
          if (sharkHeight[count] == 15)
          {
            // The same slot-to-screen layout as drawShark: the column is index%3 times 40, and the
            // row's base is waterLevel plus (row+1) times the row height, plus 15. Without
            // wideLayout, slot 4 at waterLevel 60 sits at 60+30+15 = 105, minus its height.
            int panelwidth = 15;
            int panelx = (count % 3) * 40;
            if (SharkAttack.wideLayout) panelwidth += 15;
            int panely = 0;
            if (count < 3)
            {
              panely = SharkAttack.waterLevel + panelwidth + 15;
            }
            else
            {
              if (count < 6)
                panely = SharkAttack.waterLevel + (panelwidth * 2) + 15;
              else
                panely = SharkAttack.waterLevel + (panelwidth * 3) + 15;
            }
            
            panely -= sharkHeight[count];
            
            // Each splash adds three particles at the shark's centre line in three shades of blue.
            spawnParticle(panelx + sharkX[count] + 20, panely, 0xFF);
            spawnParticle(panelx + sharkX[count] + 20, panely, 0x4488FF);
            spawnParticle(panelx + sharkX[count] + 20, panely, 0x00CCFF);
          }
          
        }
      }
    }
    // Also brings out the first shark of each round, because initGame leaves every height at 0.
    spawnIfAllHidden();
  }

  private void spawnIfAllHidden()
  {
    int count = 0;
    for (int sct = 0; sct < 9; sct++)
    {
      if (sharkHeight[sct] > 0)
      {
        count++;
      }
    }
    if (count == 0)
    {
      spawnShark();//return another shark straight away if all hidden
    }
  
  }
  
  /**
   * Only a hittable shark scores. A hit marks it dead, adds one point, asks for a replacement at
   * once and throws three red particles 5 pixels below the head. A second press on the same shark
   * does nothing.
   */
  private void hitShark(int index)
  {
    if (sharkState[index] == 0)
    {
      sharkState[index] = 2;//dead
      SharkAttack.savedScore++;
      spawnShark();
      
      //Splash
      {
        int panelwidth = 15;
        int panelx = ((index) % 3) * 40;
        if (SharkAttack.wideLayout) panelwidth += 15;
        int panely = 0;
        if (index < 3)
        {
          panely = SharkAttack.waterLevel + panelwidth + 15;
        }
        else
        {
          if (index < 6)
            panely = SharkAttack.waterLevel + (panelwidth * 2) + 15;
          else
            panely = SharkAttack.waterLevel + (panelwidth * 3) + 15;
        }
        
        panely -= sharkHeight[index];
        
        spawnParticle(panelx + sharkX[index] + 20, panely + 5, 0xFF0000);
        spawnParticle(panelx + sharkX[index] + 20, panely + 5, 0xFF0000);
        spawnParticle(panelx + sharkX[index] + 20, panely + 5, 0xFF0000);
      }
      
    }
  }
  

  /**
   * A slot is drawn while it is hittable or still above the water. Hit sharks use the shadow
   * image. Hittable ones also get a button showing the key number, index+1, which is the key that
   * keyPressed maps back to this slot.
   */
  private void drawShark(int index, Graphics g)
  {
    if ((sharkState[index] == 0) || (sharkHeight[index] > 0))
    {

      int panelwidth = 15;
      int panelx = ((index) % 3) * 40;
      if (SharkAttack.wideLayout) panelwidth += 15;
      int panely = 0;
      if (index < 3)
      {
        panely = SharkAttack.waterLevel + panelwidth + 15;
      }
      else
      {
        if (index < 6)
          panely = SharkAttack.waterLevel + (panelwidth * 2) + 15;
        else
          panely = SharkAttack.waterLevel + (panelwidth * 3) + 15;
      }
      // Lifting the image by its height makes the shark rise out of the water row drawn over it.
      panely -= sharkHeight[index];
      if (sharkState[index] == 2)
      {
        //Dead shark
        g.drawImage(SharkAttack.sharkShadow[sharkType[index]], sharkX[index]+panelx, panely, Graphics.TOP | Graphics.LEFT );
      }
      else
      {
        g.drawImage(SharkAttack.shark[sharkType[index]], sharkX[index]+panelx, panely, Graphics.TOP | Graphics.LEFT );
        
        if (sharkState[index] == 0)
        {
          g.drawImage(SharkAttack.button, sharkX[index] + 20 + panelx, panely - 8, Graphics.TOP | Graphics.HCENTER);
          SharkAttack.font.drawString(String.valueOf(index+1), sharkX[index] + 16 + panelx, panely - 7, g);
        }

      }

    }
  }
  
  private void drawScene(Graphics g)
  {
    drawSky(g);
    drawWater(g);
  }
  
  /**
   * Builds 100 colour steps, from step 100 at (120, 200, 255) down to step 1. Each step lowers red
   * by 2, green by 3 and blue by 1, and a channel drops straight to 0 once it is 3 or less. Step
   * 99, for example, is (118, 197, 254).
   */
  public final void initGradient()
  {
    gradientRed = 120;
    gradientGreen = 200;
    gradientBlue = 255;
    for (int count = 100; count > 0; count--)
    {
      gradientColors[count*3] = gradientRed;
      gradientColors[count*3+1] = gradientGreen;
      gradientColors[count*3+2] = gradientBlue;
      if (gradientBlue >3) gradientBlue--;else gradientBlue=0;
      if (gradientGreen >3) gradientGreen-=3;else gradientGreen=0;
      if (gradientRed >3) gradientRed-=2;else gradientRed=0;
      
    }
  }
  
  private void drawSky(Graphics g)
  {
    int count = SharkAttack.waterLevel+20;
    // With waterLevel 60 this gives (80>>2)+1 = 21, and the loop draws 21 bands from y=80 up to
    // y=0, using colour steps 99 down to 59.
    count = (count >> 2) + 1;
    int ct = 99;
    while (--count >= 0)
    {
      gradientRed = gradientColors[ct*3]; 
      gradientGreen = gradientColors[ct*3+1]; 
      gradientBlue = gradientColors[ct*3+2]; 
      g.setColor(gradientRed, gradientGreen, gradientBlue);
      g.fillRect(0, (count << 2), SharkAttack.screenWidth, 8);
      g.drawLine(0, (count << 2) + 10, SharkAttack.screenWidth, (count << 2) + 10);
      
      ct-=2; if (ct<0) ct=0;
    }
  }

  /**
   * Draws four water rows, each tiled every 48 pixels and shifted left by that row's wave offset.
   * With wideLayout every row is drawn twice, one blockSize apart.
   */
  private void drawWater(Graphics g)
  {
    int currx, count, height;
  
    height = SharkAttack.waterLevel;
    
    count = 0;
    
    for (int ser = 0; ser < 4; ser++)  
    {
     
      for (currx = -SharkAttack.waveOffsets[ser]; currx < SharkAttack.screenWidth; currx += 48)
      {
        g.drawImage(SharkAttack.sea, currx, height, Graphics.TOP | Graphics.LEFT );
      }
      height += SharkAttack.blockSize;

      if (SharkAttack.wideLayout)
      {
        for (currx = -SharkAttack.waveOffsets[ser]; currx < SharkAttack.screenWidth; currx += 48)
        {
          g.drawImage(SharkAttack.sea, currx, height, Graphics.TOP | Graphics.LEFT );
        }
        height += SharkAttack.blockSize;
      }
      // The next three sharks are drawn after each of the first three rows and before the row
      // below, so the later row covers the lower part of each shark.
      if (ser < 3)
      {
        for (int x = 0; x < 3; x++)
        {
          drawShark(count, g);
          count++;
        }
      }
    }
  }
  
  

  /**
   * Each row's offset moves 1 pixel per frame between 0 and 48 and turns around at either end;
   * rows keep their own direction.
   */
  private static void updateWaves()
  {
    for (int count = 0; count < 4; count++)
    {
      if (SharkAttack.waveDirections[count] == 1)
      {
        // Right
        if (SharkAttack.waveOffsets[count] < 48) SharkAttack.waveOffsets[count]++;
        else
          SharkAttack.waveDirections[count] = -1;
      }
      else
      {
        if (SharkAttack.waveOffsets[count] > 0) SharkAttack.waveOffsets[count]--;
        else
          SharkAttack.waveDirections[count] = 1;
      }
    }
  }
  
  /**
   * Redraws the whole back buffer for the current gameState, then the soft-key overlay, then
   * copies the buffer to the screen. Each state's block is a separate if, but only one gameState
   * value can match at a time.
   */
  public final void paint(Graphics gc)
  {
    setFullScreenMode(true);

    Graphics g = bufferGraphics;
    g.setClip(0, 0, SharkAttack.screenWidth, SharkAttack.screenHeight);
    

    
    //Prompt
    if (SharkAttack.gameState == 17)
    {
      drawScene(g);
      g.drawImage(SharkAttack.title, titleX, titleY, Graphics.HCENTER | Graphics.TOP );

      SharkAttack.font.centered = true;

      SharkAttack.font.drawString("Use Sound?", centerX, centerY+10, g);
      SharkAttack.font.drawString("* - Yes", centerX, centerY+25, g);
      SharkAttack.font.drawString("# - No", centerX, centerY+35, g);
      SharkAttack.font.centered = false;
      
      g.drawImage(SharkAttack.yes, 1+SharkAttack.aster.getWidth(), SharkAttack.screenHeight-SharkAttack.yes.getHeight()-1, Graphics.TOP | Graphics.LEFT);
      g.drawImage(SharkAttack.aster, 0, SharkAttack.screenHeight-SharkAttack.yes.getHeight()-1, Graphics.TOP | Graphics.LEFT);
      g.drawImage(SharkAttack.no, SharkAttack.screenWidth - SharkAttack.no.getWidth()-1-SharkAttack.hash.getWidth(), SharkAttack.screenHeight-SharkAttack.no.getHeight()-1, Graphics.TOP | Graphics.LEFT);
      g.drawImage(SharkAttack.hash, SharkAttack.screenWidth - SharkAttack.hash.getWidth(), SharkAttack.screenHeight-SharkAttack.no.getHeight()-1, Graphics.TOP | Graphics.LEFT);
    
    
    
    }
    
    // Game
    if (SharkAttack.gameState == 3)
    {
      drawScene(g);
      
      // Particles
      if (particleCount > 0) drawParticles(g);
      
      SharkAttack.font.drawString(String.valueOf(SharkAttack.savedScore), 1, 1, g);
      // The seconds display is right-aligned to the screen edge. At 295 frames left it shows 29.
      SharkAttack.font.rightAligned = true;
      SharkAttack.font.drawString(String.valueOf(timeRemaining / 10), SharkAttack.screenWidth - 1, 1, g);
      SharkAttack.font.rightAligned = false; 
      
    }

    //Called if screen repainted in menu state
    if ((SharkAttack.gameState == 1) || (SharkAttack.gameState == 2))
    {
      drawScene(g);
      g.drawImage(SharkAttack.title, titleX, titleY, Graphics.HCENTER | Graphics.TOP );
      
      // Menu
      if (SharkAttack.gameState == 1) drawMenu(g);
      if (SharkAttack.gameState == 2) drawPlayerSelect(g);
    }

    if (SharkAttack.gameState == 12)
    {
      drawScene(g);
      drawCredits(g);
    }

    if (SharkAttack.gameState == 11)
    {
      drawScene(g);
      drawHelp(g);
    }
    
    if (SharkAttack.gameState == 10)
    {
      drawScene(g);
      drawTopScores(g);
    }

    // Game Over
    if (SharkAttack.gameState == 4)
    {
      drawScene(g);
      g.drawImage(SharkAttack.over, titleX, titleY, Graphics.HCENTER | Graphics.TOP );
      SharkAttack.font.centered = true;
      SharkAttack.font.drawString("Final Score", centerX, centerY+10, g);
      SharkAttack.font.drawString(String.valueOf(SharkAttack.savedScore), centerX, centerY + 20, g);
      // endRound has already moved currentPlayer on, so a value still within playerCount means
      // another player's turn is next.
      if (currentPlayer <= playerCount)
      {
        if (playerCount > 1)SharkAttack.font.drawString("Player " + currentPlayer + " Next", centerX, centerY + 35, g);
      }
      else
      {
        if (playerCount > 1)
        {
          SharkAttack.font.drawString("Player " + winnerIndex + " Wins!", centerX, centerY + 35, g);
        
          //Draw player scores
          for (int count=0;count<playerCount;count++)
          {
              SharkAttack.font.drawString("P" + (count+1) + " : " + playerScores[count], centerX, centerY + 50+(count*10), g);
          }
        }

      }

      SharkAttack.font.centered = false;
    }

    // Uploading
    if (SharkAttack.gameState == 14)
    {
      drawScene(g);
      SharkAttack.font.centered = true;
      SharkAttack.font.drawString("Uploading...", centerX, centerY, g);
      SharkAttack.font.centered = false;
    }
    
    drawOverlay(g);
    
    gc.drawImage(backBuffer, 0,0, Graphics.TOP | Graphics.LEFT );

  }


  /**
   * Opens the help screens at page 0 with the back prompt shown; Fire steps through the pages in
   * keyPressed.
   */
  private void showHelpScreens()
  {
    SharkAttack.gameState = 11;
    helpPage = 0;
    showBackPrompt();
  }
  
  /**
   * Shows one of pages 0 to 5, chosen by helpPage. centerY is lowered by 10 for the page text and
   * restored before the prompt is drawn, because the shared field anchors every other screen.
   */
  private void drawHelp(Graphics g)
  {
    SharkAttack.font.centered = true;
    centerY-=10;
    
        switch (helpPage)
        {
          case 0:
            SharkAttack.font.drawString("You are in", centerX, centerY, g);
            SharkAttack.font.drawString("Shark Infested", centerX, centerY+10, g);
            SharkAttack.font.drawString("water!", centerX, centerY+20, g);
            
            SharkAttack.font.drawString("Fight off the", centerX, centerY+40, g);
            SharkAttack.font.drawString("Sharks!", centerX, centerY+50, g);
            break;
          case 1:
            SharkAttack.font.drawString("Sharks pop out", centerX, centerY, g);
            SharkAttack.font.drawString("of the water.", centerX, centerY+10, g);
            
            SharkAttack.font.drawString("Press the number", centerX, centerY+30, g);
            SharkAttack.font.drawString("above their head", centerX, centerY+40, g);
            SharkAttack.font.drawString("as soon as you", centerX, centerY+50, g);
            SharkAttack.font.drawString("see them!", centerX, centerY+60, g);
            
            break;
          case 2:
            SharkAttack.font.drawString("You need lightening", centerX, centerY, g);
            SharkAttack.font.drawString("reactions to compete", centerX, centerY+10, g);
            SharkAttack.font.drawString("in the online high-", centerX, centerY+20, g);
            SharkAttack.font.drawString("score tables from", centerX, centerY+30, g);
            SharkAttack.font.drawString("www.scoreboard.example", centerX, centerY+45, g);
            
            break;
          case 3:
            SharkAttack.font.drawString("You get 30 seconds", centerX, centerY, g);
            SharkAttack.font.drawString("to kill as many", centerX, centerY+10, g);
            SharkAttack.font.drawString("sharks as you can!", centerX, centerY+20, g);
            SharkAttack.font.drawString("Up to 4 players", centerX, centerY+40, g);
            SharkAttack.font.drawString("can take turns in", centerX, centerY+50, g);
            SharkAttack.font.drawString("a mini competition!", centerX, centerY+60, g);
            
            break;
          case 4:
            SharkAttack.font.drawString("Based on original", centerX, centerY, g);
            SharkAttack.font.drawString("Shark Attack", centerX, centerY+10, g);
            SharkAttack.font.drawString("Java Game.", centerX, centerY+20, g);
            
            SharkAttack.font.drawString("Look out for more", centerX, centerY+40, g);
            SharkAttack.font.drawString("Pocket Treats!", centerX, centerY+50, g);
          
            break;
          case 5:
            SharkAttack.font.drawString("Version 1.0", centerX, centerY, g);
            SharkAttack.font.drawString("MIDP2 Generic build", centerX, centerY + 10, g);
            
            SharkAttack.font.drawString("For help, see", centerX, centerY+35, g);
            SharkAttack.font.drawString("www.studio.example", centerX, centerY+45, g);
            SharkAttack.font.drawString("Copyright 2006", centerX, centerY+55, g);
           
            break;

        }

    centerY+=10;
    SharkAttack.font.drawString("Press Fire", centerX, centerY + 69, g);
    SharkAttack.font.centered = false;
  }

  private void drawPlayerSelect(Graphics g)
  {
    SharkAttack.font.centered = true;
    SharkAttack.font.drawString("Number of Players:", centerX, centerY + 10, g);

    SharkAttack.font.drawString("Press 1, 2, 3 or 4", centerX, centerY + 20, g);
    SharkAttack.font.centered = false;
  }

  /**
   * The rows start at centerY when that is lower on screen than menuBaseY (42), otherwise at 42.
   * With centerY 74, "Help" is drawn at y 84. The selected row gets a dark box 11 pixels tall with
   * a light border.
   */
  private void drawMenu(Graphics g)
  {
    int count,ys;
  
    String[] s=menuItems;
    int[] w=menuWidths;
    int[] x=menuX;
    int[] y=menuY;
  
    ys = menuBaseY;
    
    SharkAttack.font.centered = true;
    if (SharkAttack.gameState == 1)
    {
      if (centerY > menuBaseY) 
        ys=centerY;
      else
        ys = menuBaseY;
    }
    
    if (menuSelection != -1)
    {
    
      g.setColor(0x212121);
      g.fillRect(x[menuSelection] - 2, y[menuSelection]+ys - 2, w[menuSelection] + 4, 11);
      g.setColor(0xC8FFC8);
      g.drawRect(x[menuSelection] - 2, y[menuSelection]+ys - 2, w[menuSelection] + 4, 11);
    }
    
    else
    {
      // Selection -1 is the Continue row, one row above the first item, highlighted with a fixed
      // 68-pixel box around centerX.
      g.setColor(0x212121);
      g.fillRect(centerX -32 - 2, ys- 2-10, 68, 11);
      g.setColor(0xC8FFC8);
      g.drawRect(centerX -32 - 2, ys- 2-10, 68, 11);
    }


    for (count = 0; count < s.length; count++)
    {
      SharkAttack.font.drawString(s[count], centerX, y[count]+ys, g);
    }
    
    if ((continueEnabled) && (SharkAttack.gameState == 1)) SharkAttack.font.drawString(continueLabel, centerX, ys-10, g);

    SharkAttack.font.centered = false;
  }

  /**
   * Opens the scores screen with the back prompt; helpPage is reset here but not used by that
   * screen.
   */
  private void showTopScores()
  {
    helpPage = 0;
    SharkAttack.gameState = 10;
    showBackPrompt();
  
  }
  
  /**
   * Lists the first five names and scores from SharkAttack, shifting centerY up by 5 for the list
   * and restoring it before the prompt.
   */
  private void drawTopScores(Graphics g)
  {

    SharkAttack.font.centered = true;
    centerY-=5;
    SharkAttack.font.drawString("Top Scores", centerX, centerY-5, g);

    for (int count = 0; count < 5; count++)
    {
      SharkAttack.font.drawString(SharkAttack.s_highName[count] + "   " + SharkAttack.s_highScore[count], centerX, centerY+(10 + (count * 10)), g);
    }
    centerY+=5;
    SharkAttack.font.drawString("Press Fire", centerX, centerY + 69, g);

  }
  
  /**
   * Does one frame. It advances the splash or the world, ticks the round clock, marks the
   * round-over delay, repaints and then sleeps to keep roughly 100 ms between frames.
   */
  public final void gameLoop(Thread loop)
  {
    // Splash sequence: splashFrames counts frames down. Each time it reaches 0, the next splash
    // image is shown. Once splashIndex reaches 2, the game moves on to the sound prompt.
    if (SharkAttack.gameState == 9)
    {
      SharkAttack.splashFrames--;
      if (SharkAttack.splashFrames == 0)
      {
        SharkAttack.splashIndex++;
        
        if (SharkAttack.splashIndex == 2)
        {
          SharkAttack.gameState = 17;
        }
        else
        {
          // frames until the next splash
          SharkAttack.splashFrames = 30;
          try
          {
            // A failed load is caught and ignored, and the screen is still cleared and drawn from
            // SharkAttack.splash.
            SharkAttack.splash = Image.createImage(SharkAttack.imagePaths[SharkAttack.splashIndex]);
  
          }
          catch (Exception ex)
          {
            //OutOfMemory/corruption
          }
        
          //Clear the current screen then draw the logo
          bufferGraphics.setColor(0xFFFFFF);
          bufferGraphics.fillRect(0, 0, SharkAttack.screenWidth, SharkAttack.screenHeight);

          bufferGraphics.drawImage(SharkAttack.splash, SharkAttack.screenWidth >> 1, SharkAttack.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER );
          // The splash image is held only while it is drawn into the buffer.
          SharkAttack.splash = null;
        }
      }
    }
    else
    {
      updateWaves();
      
      if (particleCount >0)
      {
        updateParticles();
      }
      updateSharks();
    }

    if (SharkAttack.gameState == 3)
    {
      // The round ends on the frame the clock reaches 0; endRound switches to state 4, so the tick
      // does not repeat.
      if (timeRemaining > 0) timeRemaining--;
      if (timeRemaining == 0)
      {
        // Players next turn
        endRound();
      }
      else
      {
        if (timeRemaining < nextSpawnTime)
        {
          spawnShark();
          nextSpawnTime -= 20;
        }
      }
    }
    if (SharkAttack.gameState == 4)
    {
      finishTimer++;
    }
    repaint();
    
    currentTime = System.currentTimeMillis();
  
    // Sleeps for the time left until nextFrameTime, minus 10 ms, but never for less than 10 ms. If
    // 30 ms of work has passed since the previous frame, about 100-30-10 = 60 ms remain. On the
    // first call nextFrameTime is 0, so the sleep is 10 ms.
    long timeDiff = nextFrameTime - currentTime;
    timeDiff-=10;
    if (timeDiff < 10)
      timeDiff = 10;
    
    try
    {
      Thread.sleep(timeDiff);
    }
    catch (Exception ex)
    {}
    
    nextFrameTime = System.currentTimeMillis() + 100;

    Thread.yield();
    // Blocks until the repaint requested above has been painted, so the next frame's updates never
    // overlap drawing.
    serviceRepaints();
  
  }
  
  /**
   * Draws the fixed credit lines centred around centerY, from 10 pixels above it to 55 below.
   */
  private void drawCredits(Graphics g)
  {
    SharkAttack.font.centered = true;
    SharkAttack.font.drawString("Design, Code, GFX:", centerX, centerY - 10, g);

    SharkAttack.font.drawString("Alex Marlow", centerX, centerY-1, g);
    
    SharkAttack.font.drawString("Concept: Dan", centerX, centerY+10, g);
    SharkAttack.font.drawString("Pocket Treats Logo: Tom", centerX, centerY+21, g);
    SharkAttack.font.drawString("Music: Tidecaller", centerX, centerY+32, g);
    
    SharkAttack.font.drawString("Copyright 2006", centerX, centerY + 45, g);
    SharkAttack.font.drawString("www.studio.example", centerX, centerY + 55, g);

    SharkAttack.font.centered = false;
  }
  

  /**
   * Moves to the screen that asks for the number of players, with the back prompt available.
   */
  private void showPlayerSelect()
  {
    SharkAttack.gameState = 2;
    showBackPrompt();
  }
  
  public final void clearOverlay()
  {
    screenState = 0;
  }
  public final void setOverlayPrompt()
  {
    screenState = 1;
  }
  
  private void showBackPrompt()
  {
    screenState = 2;
  }
  
  /**
   * softKey[screenState-1] is drawn just left of the hash icon in the bottom-right corner. If the
   * hash icon is 10 wide on a 176-wide screen, a 30-wide soft-key image starts at x 176-31-10 =
   * 135.
   */
  private void drawOverlay(Graphics g)
  {

    if (screenState > 0)
    {
      // screenState 1 and 2 choose softKey[0] or [1]. The image is drawn just left of the #
      // icon in the bottom-right corner.
      g.drawImage(SharkAttack.softKey[screenState-1], getWidth() - (SharkAttack.softKey[screenState-1].getWidth()+1) - SharkAttack.hash.getWidth(), getHeight() - (SharkAttack.softKey[screenState-1].getHeight() +1), Graphics.TOP | Graphics.LEFT );
      g.drawImage(SharkAttack.hash, getWidth() - SharkAttack.hash.getWidth(), getHeight() - (SharkAttack.hash.getHeight() +1), Graphics.TOP | Graphics.LEFT );
    }
  
  }
  
  /**
   * The blocks below run one after another on the same key, and each reads gameState as it stands
   * at that point, so a change made by one block is seen by the blocks after it.
   */
  public final void keyPressed(int keyCode)
  {
    // Keys 1 to 9 hit slots 0 to 8, the same numbers drawShark puts above each shark.
    if (SharkAttack.gameState == 3)
    {
      switch (keyCode)
      {
        case KEY_NUM1:
          hitShark(0);
          break;
        case KEY_NUM2:
          hitShark(1);
          break;
        case KEY_NUM3:
          hitShark(2);
          break;
  
        case KEY_NUM4:
          hitShark(3);
          break;
        case KEY_NUM5:
          hitShark(4);
          break;
        case KEY_NUM6:
          hitShark(5);
          break;
  
        case KEY_NUM7:
          hitShark(6);
          break;
        case KEY_NUM8:
          hitShark(7);
          break;
        case KEY_NUM9:
          hitShark(8);
          break;
      }
    }
  
    if (SharkAttack.gameState == 2)
    {
      // Keys 1 to 4 set the player count, start with player 1, clear old scores and begin the
      // first round.
      switch(keyCode)
      {
        case KEY_NUM1:
          playerCount = 1;currentPlayer = 1;
          resetPlayerScores();
          initGame();
          break;
        case KEY_NUM2:
          playerCount = 2;currentPlayer = 1;
          resetPlayerScores();
          initGame();
          break;
        case KEY_NUM3:
          playerCount = 3;currentPlayer = 1;
          resetPlayerScores();
          initGame();
          break;
        case KEY_NUM4:
          playerCount = 4;currentPlayer = 1;
          resetPlayerScores();
          initGame();
          break;
        
      }
    
    
    
    }
  
    // UP controls previous selection
    if (((getGameAction(keyCode) == UP) || (keyCode == KEY_NUM2)) && (SharkAttack.gameState == 1))
    {
      menuSelection--;
      if (!continueEnabled)
      {
        if (menuSelection < 0)
        {
          menuSelection = menuItems.length - 1;
        }
      }
      else
      {
        // With Continue allowed, moving up from 0 goes to -1 and then wraps to the last item. With
        // 7 items the path is 0, -1, 6.
        if (menuSelection < -1)
          menuSelection = menuItems.length - 1;
      }
    }
  
    // DOWN controls next selection
    if (((getGameAction(keyCode) == DOWN) || (keyCode == KEY_NUM8)) && (SharkAttack.gameState == 1))
    {
      menuSelection++;
      // Moving down from the last item goes to -1 when Continue is allowed, otherwise to 0.
      if (menuSelection == menuItems.length)
      {
        if (!continueEnabled)
        {
          menuSelection = 0;
        }
        else
        {
          menuSelection = -1;
        }
    
      }
    }
  
    // Key 5 works as Fire. In credits Fire returns to the menu; in the menu it acts on the
    // selected item.
    if ((keyCode == KEY_NUM5) || (getGameAction(keyCode) == FIRE))
    {
      if (SharkAttack.gameState == 12)
      {
        SharkAttack.gameState = 1;
        setOverlayPrompt();

      }
    
      else
      

        if (SharkAttack.gameState == 1)
        {
          if (menuSelection == 1)
          {
            showHelpScreens();
          }
          
          if (menuSelection == 0)
          {
            showPlayerSelect();
          }
          else
          {
            if (menuSelection == 6)
            {
              SharkAttack.exit = true;
            }
            
            if (menuSelection == 4)
            {
              // Turning sound on only loads the tune; playback begins when a round starts or is
              // continued through restartMusic.
              if (SharkAttack.soundEnabled)
              {
                SharkAttack.soundEnabled = false;
                menuItems[4] = "Sound: Off";
              }
              else
              {
                SharkAttack.soundEnabled = true;
                menuItems[4] = "Sound: On";
                startMusic();
              }
            }
            else
            {
              if (menuSelection == 5)
              {
                if (SharkAttack.vibrationEnabled)
                {
                  SharkAttack.vibrationEnabled = false;
                  menuItems[5] = "Vibrate: Off";
                }
                else
                {
                  SharkAttack.vibrationEnabled = true;
                  menuItems[5] = "Vibrate: On";
                }
              }
              else
              {
                if (menuSelection == 3)
                {
                  SharkAttack.gameState = 12;
                  showBackPrompt();
                }
                else
                {
                  // Continue resumes the round with its clock and sharks as they were, but the
                  // music starts again from the beginning.
                  if (menuSelection == -1)
                  {
                    SharkAttack.gameState = 3;//continue
                    restartMusic();
                  }
                  else
                  {
                    if (menuSelection == 2)
                    {
                      showTopScores();
                    }
                    

                  }
                }
              }
            }
          }
      
        }
        else
        {
          if (SharkAttack.gameState == 4)
          {
            // The 30-frame wait, about 3 seconds, stops a key held from play from skipping the
            // results. If players remain, the next round starts; otherwise the best score is
            // handed on and state 13 follows.
            if (finishTimer >= 30)
            {
              if (currentPlayer <= playerCount)
              {
                initGame();
              }
              else
              {
                SharkAttack.savedScore = bestScore;
                SharkAttack.gameState = 13;
              }
            }
          }
          else
          {
            if (SharkAttack.gameState == 3)
            {
              //do nothing during run
            }
            else
            {
              if (SharkAttack.gameState == 10)
              {
                SharkAttack.gameState = 1;
                helpPage = 0;
                setOverlayPrompt();
              }
              
              else 
              {
                if (SharkAttack.gameState == 11)
                {
                  // Fire steps through help pages 0 to 5 and returns to the menu after the last
                  // one.
                  if (helpPage < 5)
                  {
                    helpPage++;
                  }
                  else
                  {
                    SharkAttack.gameState = 1;
                    helpPage = 0;
                    setOverlayPrompt();
                  }
                }
              }
            }
          }
        }
      
    
    }
  
    // The # key or the right soft key, while an overlay is showing: in the menu it ends the
    // program, and on a screen with the back prompt it returns to the menu. It is not used during
    // the sound prompt.
    if (((keyCode == softKeyRight) || (keyCode==KEY_POUND)) && (screenState != 0) && (SharkAttack.gameState!=17))//if an overlay is being shown
    {
      if (SharkAttack.gameState == 1)
      {
        //exit confirmed
        SharkAttack.exit = true;
      }
      else
      {
        if (screenState == 2)
        {
          SharkAttack.gameState = 1;
          setOverlayPrompt();
        }
      }
    }
    
    //NO TO SOUND PROMPT
    if (((keyCode==softKeyRight) || (keyCode==KEY_POUND)) && (SharkAttack.gameState == 17))
    {
      SharkAttack.soundEnabled = false;
      if (SharkAttack.vibrationEnabled)  menuItems[5] = "Vibrate: On";
      SharkAttack.gameState = 1;
      setOverlayPrompt();
    }
    
    //YES TO SOUND PROMPT
    if (((keyCode==softKeyLeft) || (keyCode==KEY_STAR)) && (SharkAttack.gameState == 17))
    {
      SharkAttack.soundEnabled = true;
      startMusic();
      menuItems[4] = "Sound: On";
      if (SharkAttack.vibrationEnabled) menuItems[5] = "Vibrate: On";
      SharkAttack.gameState = 1;
      setOverlayPrompt();
    }
  
  }
  
  public final void keyRepeated(int keyCode)
  {
  }

  public final void pointerPressed(int x, int y)
  {
  }

  public final void pointerReleased(int x, int y)
  {
  }

  public final void pointerDragged(int x, int y)
  {
  }
  
  //Particles
  private void createParticles()
  {
    for (int count = 0; count < 240; count++)
    {
      particles[count] = new Particle();
    }
    particleCount = 0;
  }

  /**
   * Adds a particle to the end of the active part while there is room. When the pool is full, a
   * random particle (index 0 to 239) is overwritten.
   */
  private void spawnParticle(int x, int y, int col)
  {
    if (particleCount < 240)
    {
      particles[particleCount].spawn(x, y, col);
      particleCount++;
    }
    else
    {
      int index = (SharkAttack.random.nextInt() & 0xFF) % 240;
      particles[index].spawn(x, y, col);
    }
  }
  
  /**
   * Counts the particles whose update returns true. Only when none do is particleCount reset to 0,
   * which frees the whole pool at once.
   */
  private void updateParticles()
  {
    int stillParticles = 0;
    for (int count = 0; count < particleCount; count++)
    {
      if (particles[count].update())
        stillParticles++;
    }
    if (stillParticles == 0)
      particleCount = 0;
  }
  
  private void drawParticles(Graphics g)
  {
    for (int count = 0; count < particleCount; count++)
    {
      particles[count].paint(g);
    }
  }
  
  // Detect soft key codes
  public final void detectSoftKeys()
  {
    softKeyLeft = -6;
    softKeyRight = -7;
    try
    {
      // If this vendor class can be loaded, the soft keys are taken to be -1 and -4.
      Class.forName("com.siemens.mp.game.Light");
      softKeyLeft = -1;
        softKeyRight = -4;
    }
    catch (ClassNotFoundException cnf1)
    {
      try
      {
        Class.forName("com.motorola.phonebook.PhoneBookRecord");
        // For this vendor, negative codes are used if key -21 is named as a soft key; otherwise
        // positive codes 21 and 22 are used.
        if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) 
        {
          softKeyLeft = -21;
          softKeyRight = -22;
        }
        else 
        {
          softKeyLeft = 21;
          softKeyRight = 22;
        }
      }
      catch (ClassNotFoundException cnf2)
      {

        try
        {
          if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) { softKeyLeft = 21; softKeyRight = 22; }
          if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) { softKeyLeft = -6; softKeyRight = -7; }
        }
        catch (Exception e) {}

        // Scans codes -127 to 126. For names containing "SOFT", a "1" sets the left key and a "2"
        // sets the right key, and later matches overwrite earlier ones. A code that getKeyName
        // rejects puts both keys back to -6 and -7, and the scan goes on.
        for (int x = -127; x < 127; x++)
        {
          try
          {
            if (getKeyName(x).toUpperCase().indexOf("SOFT") >= 0)
            {
              if (getKeyName(x).indexOf("1") >= 0) softKeyLeft = x;
              if (getKeyName(x).indexOf("2") >= 0) softKeyRight = x;
            }
          }
          catch (Exception e)
          {
            softKeyLeft = -6;
            softKeyRight = -7;
          }
        }
        
      }
    }
  }
  
  /**
   * Loads the tune and spins until isMusicReady returns true, which also happens straight away
   * when loading failed, so the wait ends either way. It does not start playback.
   */
  private void startMusic()
  {
    if (SharkAttack.soundEnabled)
    {
	    loadMusic("/res/sounds/sharktune");
	    while (!isMusicReady()) {}
    }
  }
    
  /**
   * Stops any playing tune, loads a fresh player, waits for it and plays the tune with a loop
   * count of 1.
   */
  private void restartMusic()
  {
    if (SharkAttack.soundEnabled)
    {  
	    stopMusic();
	    loadMusic("/res/sounds/sharktune");
	    while (!isMusicReady()) {}
      startPlayback(1);
    }    
  }
  
  /**
   * Closes any earlier player before making a new one. realize and prefetch move the player to
   * PREFETCHED, and any exception during loading marks the music as not loaded.
   */
  private void loadMusic(String filename) 
  {
    if (player!=null)
    {
      releasePlayer();
    }//remove reference to unused player
    
    musicLoaded = true;
    
    try 
    {
      player = Manager.createPlayer(getClass().getResourceAsStream(filename+".mid"),"audio/midi");
      player.realize();
      player.prefetch();  
    } 
    catch (Exception ex) 
    {
      musicLoaded = false;//none loaded
    }
    
  }
  
  /**
   * Returns true when there is nothing to wait for (no player or a failed load) or when the player
   * has reached PREFETCHED, so the wait loops in the callers can exit.
   */
  private boolean isMusicReady()
  {
    if ((!musicLoaded) || (player==null))//nothing loaded or error
    {
	    return true; // lets our startPlayback fall through
    }
    else
    {
    	//ready once the player is prefetched
    	if (player.getState()==Player.PREFETCHED) 
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
  }

  /**
   * Any exception from the player is printed and does not stop the game.
   */
  private void startPlayback(int loopCount)
  {
    if ( (musicLoaded) && (player!=null))
    {
      try
      {
        player.setLoopCount(loopCount);
        player.start();
      }
      catch (Exception ex) 
      {
        System.out.println(ex);
      }
    }
  }
  
  /**
   * Stops only a player that is in the STARTED state; any other state is left unchanged.
   */
  public final void stopMusic() 
  {
    if ( (musicLoaded) && (player!=null))
    {
      if (player.getState() == Player.STARTED) 
      {
        try 
        {
          player.stop();
        }
        catch (Exception ex) 
        {
          System.out.println(ex);
        }
      }          
    }
  }
  
  /**
   * Stops the player and waits until it has left STARTED before closing it, then drops the
   * reference so loadMusic can make a new one.
   */
  private void releasePlayer() 
  {
    if (player!=null)
    { 
      stopMusic();
      //can't close until stopped, may have a small lag so loop round
      while (player.getState()==Player.STARTED)
      {
      }
      player.close();
      player = null;      
    }
  } 

}
