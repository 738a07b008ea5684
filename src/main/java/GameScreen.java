/*
 * Runs a complete game on a 128x160 full-screen canvas. The canvas's own thread, started by the
 * constructor, repaints about every 100 ms. Each paint latches the keys gathered since the
 * previous frame and calls the one screen method chosen by the static state number; that method
 * both draws and sets the next state. Screens cover the logo, menus, scrolling help and credits,
 * hero selection, a story sequence, level loading, play, a stage report and an ending. Loading a
 * level reads scene.bin, sorts actors into contiguous index regions held in static fields, and
 * stretches the map rows; each play frame rebuilds the active and per-layer lists before updating,
 * drawing and running bullet hits, and progress is kept as a 17-byte record in a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The Runnable part is the frame loop in run; everything else is driven from paint on that loop's
 * repaints, so most state lives in static fields shared by the screen methods.
 */
final class GameScreen extends FullCanvas implements Runnable {
  private static GameDoMidlet midlet;
  private static Graphics graphics;
  /**
   * Cleared by the exit and more-games choices; the run loop then ends and calls
   * GameDoMidlet.exitGame.
   */
  private static boolean running = false;
  static boolean soundOn = true;
  static boolean musicOn = true;
  /**
   * Screen number read by drawState each frame. Numbers with no case, and 6, 7, 20 and 21, leave
   * only the black fill that paint draws first.
   */
  static int state;
  public static int sceneId = 0;
  /**
   * Counts play frames after the intro wipe and outside the stage 0 help overlay; drawHud uses its
   * low bit so the warning border is drawn on every other frame.
   */
  private int frameCounter = 0;
  /**
   * Progress 0 to 12 of the wipe shown at the start of a play state; runGameFrame draws only the
   * wipe until it reaches 12.
   */
  static int introFrame = 0;
  /**
   * heldKeys and pressedKeys are the latched per-frame sets; pressedNow and releasedNow collect
   * flags from the key callbacks between frames and are cleared each time they are latched.
   */
  private static int heldKeys;
  private static int pressedKeys;
  private static int pressedNow;
  private static int releasedNow;
  /**
   * Holds indices into actors. After buildActorIndex, slots below objectStart map to themselves,
   * and slots activeStart to activeEnd hold the list rebuilt each frame by updateActors.
   */
  static int[] actorOrder;
  static Actor[] actors;
  /**
   * Region boundaries in the sorted actors array, in the order nodeStart (0), staticStart,
   * objectStart, effectStart, effectEnd; each region's size is a count from loadScene. activeStart
   * is set equal to objectStart.
   */
  private static int nodeStart;
  static int staticStart;
  private static int objectStart;
  private static int effectStart;
  private static int effectEnd;
  static int activeStart;
  static int activeEnd;
  /**
   * Object-region actors brought in by spawnActor, kept while on screen or not yet seen; the array
   * is sized by the spawn count, which includes chained copies.
   */
  private static int[] pendingActors;
  private static int pendingCount;
  /**
   * Seven layers of up to 70 actor indices each, rebuilt each frame; drawScene walks them from
   * layer 0 upward, so higher layers draw on top.
   */
  static int[][] layerLists;
  static int[] layerCounts;
  static int playerIndex;
  static Actor playerActor;
  static Actor rulesActor;
  /**
   * Both arrays are indexed by class id and sized 33, one slot per entry of levelNames; a level
   * puts each id in its levelAssets row into one of the two.
   */
  static Icon[] iconSprites = new Icon[33];
  static Sprite[] actorSprites = new Sprite[33];
  static Sprite heroBulletSprite;
  static Sprite enemyBulletSprite;
  static Sprite breakSprite;
  static Sprite splashSprite;
  static Sprite hudSprite;
  static Sprite logoSprite;
  static Sprite stageSpriteA;
  static Sprite stageSpriteB;
  static Sprite stageSpriteC;
  static Sprite bossSprite;
  /**
   * Top-left of the view in world pixels; isActorOnScreen tests against a 224x288 window starting
   * here.
   */
  static int cameraX;
  static int cameraY;
  /**
   * -1 means no blink; a non-negative value counts the remaining blink frames.
   */
  static int blinkTicks = -1;
  static int stageNumber = 0;
  static int selectedLevel = 54;
  /**
   * Reset by initLevelRuntime; drawReport clamps each kill count at 99 and weighs the counts into
   * the stage total.
   */
  static int smallKills;
  static int mediumKills;
  static int largeKills;
  static int gems;
  static Random random = new Random();
  /**
   * loadStep selects the next showLoadingLevel step; it is set to -1 at the end so the
   * unconditional increment leaves 0 for the next load.
   */
  private static int loadStep;
  private static int loadSubStep;
  /**
   * One row per stageNumber 0 to 8, listing the class ids whose graphics loadNextAsset loads, one
   * per frame; each id indexes levelNames, levelAssetNames, actorSprites and iconSprites.
   */
  private static final int[][] levelAssets = {
    { 15, 12, 16, 8 }, 
    { 17, 16, 10, 15, 12, 7, 23 }, 
    { 28, 7, 15 }, 
    { 27, 25, 28, 7, 15, 10, 26 }, 
    { 25, 15, 26, 16, 24 }, 
    { 15, 23, 25, 28, 29, 7 }, 
    { 15, 12, 18, 32 }, 
    { 32, 15, 12, 14, 13, 30, 16, 7, 28 }, 
    { 7, 32, 29, 30, 7, 12, 14, 13, 16, 18, 8, 28, 15, 10 } };
  
  /**
   * Indexed by class id; an entry is the resource name passed to Icon when that class does not use
   * a Sprite.
   */
  public static final String[] levelNames = {
    "0", 
    "1", 
    "2", 
    "3", 
    "4", 
    "5", 
    "6", 
    "/alarm", 
    "/bridge", 
    "9", 
    "/glory", 
    "/tank_small", 
    "/barbette_small", 
    "/tank_big", 
    "/barbette_big", 
    "/lit_plane", 
    "/mid_plane", 
    "/big_plane", 
    "/dragon_bone", 
    "19", 
    "20", 
    "/cloud", 
    "/cloud2", 
    "/f14", 
    "/depth_charge", 
    "/SHIP", 
    "/SHIP2", 
    "/flattop", 
    "/big_missile", 
    "/MUTILATOR", 
    "/RULE", 
    "/dene", 
    "/SHRINE" };
  /**
   * Indexed like levelNames; loadNextAsset appends ".bsprite" to build the resource path for a
   * class that uses a Sprite.
   */
  private static final String[] levelAssetNames = { 
    "0", 
    "1", 
    "2", 
    "3", 
    "4", 
    "5", 
    "6", 
    "/alarm", 
    "/BRIDGE", 
    "9", 
    "/GLORY", 
    "/TANK_SMALL", 
    "/BARBETTE_SMALL", 
    "/TANK_BIG", 
    "/BARBETTE_BIG", 
    "/LIT_PLANE", 
    "/MID_PLANE", 
    "/BIG_PLANE", 
    "/DRAGON_BONE", 
    "19", 
    "20", 
    "/cloud", 
    "/cloud2", 
    "/F14", 
    "/DEPTH_CHARGE", 
    "/SHIP", 
    "/SHIP2", 
    "/FLATTOP", 
    "/BIG_MISSILE", 
    "/MUTILATOR", 
    "/RULE", 
    "/dene", 
    "/SHRINE" };
  
  /**
   * Only cleared here, at the last loading step, before the garbage collection call.
   */
  private Image[] stageImages = new Image[2];
  /**
   * Soft-key label icon used by drawSoftKeys; showLogoFade or skipToMenu creates it before any
   * screen that draws soft keys.
   */
  private static Icon keyIcon;
  public static Sprite digitSprite;
  public static final Font smallFont = Font.getFont(0, 0, 8);
  /**
   * One byte per character of the digit string; keyReleased compares these to key codes, and MIDP
   * number keys report the character code of their digit.
   */
  private static final byte[] cheatCode = new byte["228846465".length()];
  
  static {
    Font.getFont(0, 0, 16);
    smallFont.charWidth('日');
    smallFont.getHeight();
    String code = "228846465";
    // Fills cheatCode with the digit characters; the Font calls around it only query metrics.
    for (int i = 0; i < code.length(); i++)
    {
      cheatCode[i] = ((byte)code.charAt(i));
    }
    Font.getDefaultFont().charWidth('国');
    Font.getDefaultFont().getHeight();
  }
  
  /**
   * Number of digits matched so far; on a full match cheatEnabled flips and the count restarts.
   */
  private int cheatIndex = 0;
  static boolean cheatEnabled = false;
  /**
   * Start time of the timed logo state; showLogoFade compares the elapsed time with 1500 ms.
   */
  long stateTimer = System.currentTimeMillis();
  

  /**
   * Holds the result of the previous frame's logo animation, so showIntroWait leaves state 2 one
   * frame after the animation reports done.
   */
  boolean spriteDone = false;
  /**
   * Frame count for the press-any-key prompt; its bits decide on which frames the message is
   * drawn.
   */
  private int blinkTick;
  /**
   * Story text origin; drawStory passes textY as the characters-per-line argument of
   * drawWrappedText, not as a coordinate.
   */
  public static int storyBaseY = 160;
  public static int textX = 10;
  public static int textY;
  /**
   * Story page 0 to 3 in drawStory; the back key on hero selection sets it to 0.
   */
  public static int creditIndex = 0;
  /**
   * Brightness step 0 to 5 of the story text, advanced by elapsed time in drawFlashEffect.
   */
  public static int flashStep = 0;
  static boolean flashDone = false;
  static long flashTimer = System.currentTimeMillis();
  
  static final String[] storyLines = { 
    "他意图征服世界将邪恶之力扩播到这片大陆被感染的生物便为之所控", 
    "世界的某个角落隐居着一个不为人知的部落<式神部落>", 
    "当这片大陆陷入危难他们便挺身而出", 
    "撑住了，让我熊爸来拯救你们" };
  
  /**
   * Two-frame loading pattern: the first frame only draws the loading text and sets this flag, and
   * the work runs on the second frame, so the text is on screen before the slow step.
   */
  private static boolean loadingPending = false;
  /**
   * Position within whichever id array drawMenu is given; it wraps at both ends of that array.
   */
  private static int menuIndex;
  static final String[] menuItems = { "开始游戏", "继续游戏", "更多游戏", "帮助", "关于", "退出游戏" };
  
  /**
   * Menu item ids, used as indexes into menuItems. The list used when there is no save leaves out
   * id 1.
   */
  static final int[] mainMenuIds = { 0, 1, 2, 3, 4, 5 };
  static final int[] noSaveMenuIds = { 0, 2, 3, 4, 5 };
  

  /**
   * Shared scroll position of the help, credits and in-game help screens; each moves it up 2
   * pixels per frame and resets it once the text has passed.
   */
  public static int scrollOffset = 130;
  
  /**
   * Fifteen lines, the last four empty; drawHelpScroll draws all fifteen, while the pause help and
   * the in-game overlay draw the first fourteen.
   */
  static final String[] helpLines = {
  
    "导航键的上下", 
    "左右或数字键", 
    "2,8,4,6,", 
    "1,3,7,9为", 
    "人物移动方向", 
    "0键是开启子弹", 
    "长按５键是", 
    "蓄力攻击", 
    "＃键为切换武器", 
    "左软键为确定,", 
    "右软键为取消.", 
    "", "", "", "" };
  
  public static int lineSpacing = 30;
  
  /**
   * Hero choice 0 to 2; it also selects the player sprite's palette and is stored in byte 14 of
   * the save buffer.
   */
  private int heroChoice;
  private int selectTicks;
  private int confirmTicks;
  private int descriptionScroll;
  /**
   * Countdown after hero confirmation; set to 115 on each entry to hero selection, and the mission
   * screen follows once it falls below 70.
   */
  public static int stageTimer = 0;
  private boolean stageReady = false;
  

  static final String[] unitDescriptions = { 
    "通用型:弹路分散,移动速度适中.", 
    "重装型:注重强大的火力,移动速度较慢.", 
    "格斗型:近身碰撞攻击,移动速度较快." };
  

  static final String[] heroNames = { "人物-1", "人物-2", "人物-3" };
  private int storyTimer;
  /**
   * When true, showLoadingLevel draws its text but performs no step; showNotify clears it.
   */
  private static boolean suppressInput = false;
  /**
   * Visibility of the in-game continue prompt, toggled every 600 ms using lastTickTime.
   */
  private static boolean blinkOn;
  static Image splashImage;
  long lastTickTime = System.currentTimeMillis();
  /**
   * True until the player confirms the in-game help overlay shown at stage 0; the pause key is
   * ignored while the overlay shows.
   */
  private static boolean introPending = true;
  /**
   * Random plus or minus 2 pixel offsets picked each frame while shakeTicks is positive;
   * shakeTicks is the number of shaking frames left.
   */
  private static int shakeDx;
  private static int shakeDy;
  static int shakeTicks;
  /**
   * Pause menu cursor 0 to 2, wrapping at both ends.
   */
  private byte menuCursor = 0;
  /**
   * scoreTarget is the real score; displayScore is the shown value that drawHud moves toward it
   * each frame.
   */
  static int scoreTarget;
  private static int displayScore;
  /**
   * Colour switch for the charge bar: it flips on even warning frames and is set true otherwise,
   * so during a warning the bar alternates between white and red.
   */
  private static boolean flashHighlight;
  /**
   * Outputs of measureText, read by drawBitmapText for alignment.
   */
  public static int textWidth;
  public static int textHeight;
  /**
   * Frames counted during state 18; drawScene flashes white when the count is 1 or 3.
   */
  private static int flashCount;
  

  static final String[] reportLabels = { "当前关：", "小型单位：", "中型单位：", "大型单位：", "宝石：" };
  
  private static Image endImage;
  private static Image endTitleImage;
  /**
   * Ending timeline: first the number of characters revealed, then positions past the full text.
   */
  private int storyPos;
  /**
   * Position in the current stage's levelAssets row, plus one extra step for the shared sprites.
   */
  private int assetIndex = 0;
  
  /**
   * Counts made by loadScene and used by buildActorIndex to size the regions; actorTotal later
   * grows by the chained copies.
   */
  private static int actorTotal;
  private static int nodeCount;
  private static int spawnCount;
  private static int effectCount;
  private static int staticCount;
  private static int extraCount;
  /**
   * While set, the play frame updates only this actor and the hero's scroll instead of every
   * active actor.
   */
  private static Actor bossActor = null;
  
  /**
   * Boss path blocks from scene.bin; only blocks named by a boss entrance in the loaded scene are
   * filled, and the rest stay null.
   */
  static byte[][] bossPaths;
  static Actor heroActor;
  
  /**
   * Maps an actor's index in scene file order to its slot in the sorted array.
   */
  static int[] actorIndexMap;
  /**
   * flyGroups lists, for each group, the global indexes in flyFrames of its frames.
   */
  private static byte[][] flyGroups;
  static byte[][] flyFrames;
  
  /**
   * Start of the current frame in milliseconds, used by run to pad the frame to 100 ms.
   */
  static long frameStartTime;
  
  /**
   * The midlet and running must be set before the thread starts, because run tests running at once
   * and paint uses the shared statics.
   */
  GameScreen(GameDoMidlet gameMidlet) {
    storyTimer = 0;
    stateTimer = System.currentTimeMillis();
    

    paused = false;
    setFullScreenMode(true);
    

    midlet = gameMidlet;
    running = true;
    

    Display.getDisplay(midlet).setCurrent(this);
    

    new Thread(this).start();
    

    state = 0;
  }
  
  /**
   * The canvas Graphics is kept in a static field so every screen helper draws with it. Keys are
   * latched once per paint, before the screen runs, so each isKeyPressed inside a screen sees only
   * presses made since the previous frame.
   */
  protected final void paint(Graphics canvasGraphics) {
    if (graphics != null) {
      graphics.setFont(smallFont);
    }
    graphics = canvasGraphics;
    TileDraw.setGraphics(graphics);
    fillScreen(0);
    updateKeyState();
    drawState();
  }
  
  /**
   * While paused, the continue prompt replaces every screen, so the state stays frozen until a key
   * is pressed.
   */
  private void drawState()
  {
    if (paused) {
      drawContinuePrompt(graphics);
    } else {
      switch (state) {
      case 0: 
        showLogo();
        break;
      case 1: 
        showLogoFade();
        break;
      case 2: 
        showIntroWait();
        break;
      case 3: 
        skipToMenu();
        break;
      case 27: 
        showLoadingScreen();
        break;
      case 28: 
        showPressAnyKey();
        break;
      case 4: 
        showLoadingStart();
        break;
      case 5: 
        if (hasSave) {
          drawMenu(mainMenuIds);
        } else
          drawMenu(noSaveMenuIds);
        break;
      case 6: 
        break;
      case 7: 
        break;
      case 8: 
        showLoadingLevel();
        break;
      case 9: 
        runGameFrame();
        break;
      case 11: 
        drawPauseMenu();
        break;
      case 12: 
        drawRetryPrompt();
        break;
      case 13: 
        drawExitAd();
        break;
      case 14: 
        showLoadingReport();
        break;
      case 15: 
        drawReport();
        break;
      case 16: 
        drawHelpScroll();
        break;
      case 18: 
        drawTransition();
        break;
      case 19: 
        drawEndingCredits();
        break;
      case 20: 
        break;
      case 21: 
        break;
      case 22: 
        startStage();
        break;
      case 23: 
        runStageIntro();
        break;
      case 24: 
        drawCredits();
        break;
      case 26: 
        drawSettings();
        break;
      case 29: 
        drawMission();
        break;
      case 31: 
        drawSoundSettings();
        break;
      case 32: 
        drawPauseHelp();
        break;
      case 33: 
        drawReturnConfirm(graphics);
        break;
      case 35: 
        drawClearedScreen(graphics);
        break;
      case 36: 
        drawClearConfirm(graphics);
        break;
      case 37: 
        drawExitConfirm();
        break;
      case 40: 
        drawStory();
      }
    }
  }
  
  /**
   * Loads the logo sprite once and moves to state 1 on the same frame, drawing nothing else.
   */
  private void showLogo()
  {
    if (logoSprite == null) {
      logoSprite = loadSprite("/gplus.bsprite");
      logoSprite.prepare(0, 0, -1, -1);
      logoSprite.complete();
    }
    state = 1;
  }
  
  private void showLogoFade()
  {
    if (keyIcon == null) {
      keyIcon = new Icon("/key_icon");
    }
    
    
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    logoSprite.playAnimation(graphics, 0, 0, 0, 0, 0, 0, false);
    
    // After 1500 ms the animation plays once more with the last argument true before state 2 takes
    // over, and the timer restarts.
    if (System.currentTimeMillis() - stateTimer > 1500L) {
      logoSprite.playAnimation(graphics, 0, 0, 0, 0, 0, 0, true);
      state = 2;
      stateTimer = System.currentTimeMillis();
    }
  }
  


  final void loadDigitSprite()
  {
    if (digitSprite == null) {
      digitSprite = loadSprite("/num_0.bsprite");
      digitSprite.prepare(0, 0, -1, -1);
      digitSprite.complete();
    }
  }
  
  private void showIntroWait() {
    if (logoSprite != null) {
      if (spriteDone) {
        state = 27;
        logoSprite = null;
        return;
      }
      
      spriteDone = logoSprite.playAnimation(graphics, 3, 0, 0, 0, 0, 0, false);
    }
  }
  
  private void skipToMenu() {
    if (keyIcon == null) {
      keyIcon = new Icon("/key_icon");
    }
    
    state = 27;
  }
  
  /**
   * On the second frame this loads the digit, break and splash sprites, then waits for a key in
   * state 28 with the blink counter reset.
   */
  private void showLoadingScreen()
  {
    drawLoadingScreen();
    
    if (!loadingPending) {
      loadingPending = true;
      return;
    }
    
    loadDigitSprite();
    loadBreakAndSplash();
    
    state = 28;
    blinkTick = 0;
    loadingPending = false;
  }
  
  private void showPressAnyKey()
  {
    splashSprite.paintFrame(graphics, 0, 0, 0, 0, 0, 0);
    String message = "按任意键继续";
    graphics.setColor(0);
    graphics.fillRect(0, 130, 128, 30);
    
    // (blinkTick & 3) >> 1 is 0 for ticks 0 and 1 of each group of four, so the message shows for
    // two frames and hides for two.
    if ((blinkTick & 0x3) >> 1 == 0) {
      graphics.setColor(255, 0, 0);
      graphics.drawString(message, 64, 135, 17);
    }
    
    blinkTick += 1;
    if (anyKeyPressed()) {
      state = 4;
      // The record is read into saveBuffer before loadProgress decodes it; with no record the
      // buffer keeps its earlier contents, all zeros at first, so hasSave stays false.
      accessRecordStore(false);
      loadProgress();
    }
  }
  

  /**
   * Sets the story text colour from the current step, rising from near black to white. Steps 0 to
   * 2 last about 250 ms each and steps 3 and 4 about 200 ms, so white is reached after about 1150
   * ms and step 5 then holds.
   */
  private static void drawFlashEffect()
  {
    graphics.setFont(Font.getFont(0, 0, 8));
    
    switch (flashStep) {
    case 0: 
      graphics.setColor(5, 5, 5);
      if (System.currentTimeMillis() - flashTimer > 250L) {
        flashStep += 1;
        flashTimer = System.currentTimeMillis();
      }
      
      break;
    case 1: 
      graphics.setColor(20, 20, 20);
      if (System.currentTimeMillis() - flashTimer > 250L) {
        flashStep += 1;
        flashTimer = System.currentTimeMillis();
      }
      
      break;
    case 2: 
      graphics.setColor(40, 40, 40);
      if (System.currentTimeMillis() - flashTimer > 250L) {
        flashStep += 1;
        flashTimer = System.currentTimeMillis();
      }
      
      break;
    case 3: 
      graphics.setColor(80, 80, 80);
      if (System.currentTimeMillis() - flashTimer > 200L) {
        flashStep += 1;
        flashTimer = System.currentTimeMillis();
      }
      
      break;
    case 4: 
      graphics.setColor(100, 100, 100);
      if (System.currentTimeMillis() - flashTimer > 200L) {
        flashStep += 1;
        flashTimer = System.currentTimeMillis();
      }
      
      break;
    case 5: 
      graphics.setColor(255, 255, 255);
      if (System.currentTimeMillis() - flashTimer > 200L) {
        flashStep = 5;
        flashTimer = System.currentTimeMillis();
      }
      
      break;
    }
  }
  
  /**
   * Each page plays one sprite animation with its story line wrapped underneath. When the
   * animation reports done, the next frame resets flashStep and moves to the next page; after the
   * last page, or on the skip key, state 22 starts hero selection.
   */
  private static void drawStory()
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    

    graphics.setFont(Font.getFont(0, 0, 8));
    

    graphics.setColor(100, 10, 10);
    graphics.drawString("跳过", 73, 135, 20);
    // textY here is 12, the characters per line; the lines are 20 pixels apart starting at y 160.
    textY = 12;
    

    switch (creditIndex) {
    case 0: 
      if (flashDone) {
        flashStep = 0;
        creditIndex += 1;
        flashDone = false;
      } else {
        flashDone = stageSpriteB.playAnimation(graphics, 0, 0, 5, 0, 0, 0, true);
        drawFlashEffect();
        drawWrappedText(storyLines[0], storyLines[0].length(), textX, storyBaseY, 20, textY);
      }
      
      break;
    case 1: 
      if (flashDone) {
        flashStep = 0;
        creditIndex += 1;
        flashDone = false;
      } else {
        flashDone = stageSpriteA.playAnimation(graphics, 0, 1, 5, 0, 0, 0, true);
        drawFlashEffect();
        drawWrappedText(storyLines[1], storyLines[1].length(), textX, storyBaseY, 20, textY);
      }
      
      break;
    case 2: 
      if (flashDone) {
        flashStep = 0;
        creditIndex += 1;
        flashDone = false;
      } else {
        flashDone = stageSpriteC.playAnimation(graphics, 0, 2, 5, 0, 0, 0, true);
        drawFlashEffect();
        drawWrappedText(storyLines[2], storyLines[2].length(), textX, storyBaseY, 20, textY);
      }
      
      break;
    case 3: 
      if (flashDone) {
        state = 22;
      } else {
        flashDone = bossSprite.playAnimation(graphics, 0, 3, 5, 0, 0, 0, true);
        drawFlashEffect();
        drawWrappedText(storyLines[3], storyLines[3].length(), textX, storyBaseY, 20, textY);
      }
      break;
    }
    
    
    if (isKeyPressed(262144)) {
      state = 22;
    }
  }
  
  /**
   * Same two-frame pattern as showLoadingScreen, ending in the main menu (state 5).
   */
  private void showLoadingStart()
  {
    drawLoadingScreen();
    
    if (!loadingPending) {
      loadingPending = true;
      return;
    }
    loadBreakAndSplash();
    
    state = 5;
    loadingPending = false;
  }
  


  /**
   * Each sprite is loaded only when its field is null, so screens that drop these sprites to free
   * memory can call this to get them back.
   */
  final void loadBreakAndSplash()
  {
    if (breakSprite == null) {
      breakSprite = loadSprite("/break.bsprite");
      breakSprite.prepare(0, 0, -1, -1);
      breakSprite.complete();
    }
    if (splashSprite == null) {
      splashSprite = loadSprite("/splash.bsprite");
      splashSprite.prepare(0, 0, -1, -1);
      splashSprite.complete();
    }
  }
  
  /**
   * Drops the logo, effect data and gun sprite each frame, then draws only the currently selected
   * item over the splash; items maps positions to menuItems ids.
   */
  private void drawMenu(int[] items) {
    logoSprite = null;
    Effects.release();
    Bullet.gunSprite = null;
    
    loadBreakAndSplash();
    splashSprite.paintFrame(graphics, 0, 0, 0, 0, 0, 0);
    
    // Reference comparison works because both sides come from the same array element; it is true
    // only for item id 2, which is drawn red.
    if (menuItems[items[menuIndex]] == menuItems[2]) {
      breakSprite.playAnimation(graphics, 0, 64, 140, 0, 0, 0, true);
      graphics.setColor(16711680);
      graphics.drawString(menuItems[items[menuIndex]], 64, 135, 17);
    } else {
      breakSprite.playAnimation(graphics, 0, 64, 140, 0, 0, 0, true);
      graphics.setColor(16777215);
      graphics.drawString(menuItems[items[menuIndex]], 64, 135, 17);
    }
    
    if (isKeyPressed(516)) {
      menuIndex -= 1;
      if (menuIndex < 0) {
        menuIndex = items.length - 1;
      }
    }
    
    if (isKeyPressed(2056)) {
      menuIndex += 1;
      if (menuIndex >= items.length) {
        menuIndex = 0;
      }
    }
    
    // Acts on the item id, not the position. New game asks first in state 36 when a save exists;
    // without one it resets the saved stage and starts hero selection. Continue goes to the
    // mission screen with the saved hero.
    if (isKeyPressed(132112)) {
      switch (items[menuIndex]) {
      case 0: 
        loadFlyData();
        TileDraw.collectGarbage();
        Effects.init();
        Bullet.initPool();
        
        if (hasSave) {
          state = 36;
          return;
        }
        
        state = 22;
        resetSave();
        return;
      case 1: 
        state = 29;
        Actor.heroType = heroChoice;
        loadFlyData();
        Effects.init();
        Bullet.initPool();
        TileDraw.collectGarbage();
        break;
      case 2: 
        try {
          // A failure to open the request is only printed; running is cleared either way, which
          // ends the loop.
          GameDoMidlet.instance.platformRequest("http://portal.example/more");
        } catch (Exception error) {
          error.printStackTrace();
        }
        
        running = false;
        break;
      case 3: 
        state = 16;
        break;
      case 4: 
        state = 24;
        break;
      case 5: 
        state = 37;
      }
      
    }
  }
  
  /**
   * Sound plays only when both soundOn and musicOn are set, so toggling here cannot turn on sound
   * that musicOn has turned off.
   */
  private void drawSettings()
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("设置", 64, 20, 17);
    graphics.drawString("声音：", 64, 80, 17);
    
    if (soundOn) {
      graphics.drawString("开", 84, 80, 17);
    } else {
      graphics.drawString("关", 84, 80, 17);
    }
    
    if (isKeyPressed(132112)) {
      soundOn = !soundOn;
      SoundPlayer.setEnabled(musicOn && soundOn);
    }
    
    if (isKeyPressed(262144)) {
      state = 5;
    }
    
    drawSoftKeys(1, 3);
  }
  
  /**
   * Text is clipped to y 20 to 140. The reset threshold is 42 - 14 * 30 = -378, so drawn offsets
   * run 128, 126 and so on down to -380; the next frame resets to 130 and draws at 128, about 255
   * frames per cycle.
   */
  private void drawHelpScroll()
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setFont(Font.getFont(0, 0, 8));
    
    int lineIndex = 0;
    
    graphics.setClip(0, 20, 128, 120);
    graphics.setColor(16777215);
    
    if (scrollOffset < 42 - 14 * lineSpacing) {
      scrollOffset = 130;
    }
    
    scrollOffset -= 2;
    
    for (lineIndex = 0; lineIndex < helpLines.length; lineIndex++) {
      int lineY = scrollOffset + lineSpacing * lineIndex;
      drawFontText(graphics, helpLines[lineIndex], 64, lineY, 17);
    }
    
    graphics.setClip(0, 0, 128, 160);
    
    if (isKeyPressed(262144)) {
      state = 5;
      scrollOffset = 130;
    }
    
    drawSoftKeys(0, 3);
  }
  
  /**
   * Same scroll and reset as drawHelpScroll, over a local 14-line array.
   */
  private void drawCredits()
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    
    String[] creditLines = { 
      "业务名称：", 
      "时空穿越之", 
      "猫熊大战", 
      "运营商： ", 
      "示例互动（北京）", 
      "信息服务公司", 
      " 客服电话：", 
      "010-55500000", 
      " 客服邮箱：", 
      "support@publisher.example", 
      " 版本号：", 
      "1.0.0", 
      "", 
      "" };
    

    int lineIndex = 0;
    
    graphics.setClip(0, 20, 128, 120);
    graphics.setColor(16777215);
    
    if (scrollOffset < 42 - 14 * lineSpacing) {
      scrollOffset = 130;
    }
    
    scrollOffset -= 2;
    
    for (lineIndex = 0; lineIndex < creditLines.length; lineIndex++) {
      int lineY = scrollOffset + lineSpacing * lineIndex;
      drawFontText(graphics, creditLines[lineIndex], 64, lineY, 17);
    }
    
    graphics.setClip(0, 0, 128, 160);
    
    if (isKeyPressed(262144)) {
      state = 5;
      scrollOffset = 130;
    }
    
    drawSoftKeys(0, 3);
  }
  
  /**
   * selectTicks and descriptionScroll start at -1 so the first frame of state 23 raises them to 0;
   * confirmTicks stays -1 until confirmation.
   */
  private void startStage()
  {
    drawLoadingScreen();
    
    if (!loadingPending) {
      loadingPending = true;
      return;
    }
    
    heroChoice = 0;
    stageTimer = 115;
    stageReady = false;
    
    selectTicks = -1;
    confirmTicks = -1;
    descriptionScroll = -1;
    
    state = 23;
    loadingPending = false;
  }
  
  /**
   * Lazily loads the player and hero bullet sprites this screen needs; sceneId is set to 23 on
   * every frame here.
   */
  private void runStageIntro()
  {
    sceneId = 23;
    

    if (actorSprites[9] == null) {
      loadPlayerSprite();
    }
    if (heroBulletSprite == null) {
      heroBulletSprite = loadSprite("/HERO_BULLET.bsprite");
      heroBulletSprite.prepare(0, 0, -1, -1);
      heroBulletSprite.complete();
    }
    

    selectTicks += 1;
    descriptionScroll += 1;
    

    // Width of one default-font character, used to measure the description for the wrap below.
    int charWidth = Font.getDefaultFont().charWidth('日');
    
    if (breakSprite == null) {
      breakSprite = loadSprite("/break.bsprite");
      breakSprite.prepare(0, 0, -1, -1);
      breakSprite.complete();
    }
    
    breakSprite.playAnimation(graphics, 0, 60, 25, 0, 0, 0, true);
    graphics.setColor(16711680);
    graphics.drawString(heroNames[heroChoice], 40, 20, 20);
    

    // descriptionScroll wraps once four times its value reaches the description's pixel width plus
    // 180.
    if (descriptionScroll * 4 >= unitDescriptions[heroChoice].length() * charWidth + 180) {
      descriptionScroll = 0;
    }
    
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(16777215);
    
    drawWrappedText(unitDescriptions[heroChoice], unitDescriptions[heroChoice].length(), 5, 60, 20, 7);
    

    // Before confirmation confirmTicks stays -1, and -1 % 2 is -1 in Java, so no flash is drawn
    // until the count starts.
    if (confirmTicks % 2 == 0) {
      if (confirmTicks < 6) {
        fillScreen(16777215);
      }
    }
    

    // Input is read only until confirmation; after that the screen just counts down. Changing hero
    // restarts the description and reloads the player sprite with the new palette.
    if (!stageReady) {
      if (isKeyPressed(516)) {
        heroChoice -= 1;
        if (heroChoice < 0) {
          heroChoice = 2;
        }
        descriptionScroll = 0;
        loadPlayerSprite();
      }
      
      if (isKeyPressed(2056)) {
        heroChoice += 1;
        if (heroChoice == 3) {
          heroChoice = 0;
        }
        descriptionScroll = 0;
        loadPlayerSprite();
      }
      
      if (isKeyPressed(132112)) {
        stageReady = true;
        Actor.heroType = heroChoice;
      }
      
      // Going back drops the bullet sprite and returns to state 4, which shows the loading text
      // and then the menu; the story is reset to its first page.
      if (isKeyPressed(262144)) {
        heroBulletSprite = null;
        state = 4;
        creditIndex = 0;
        flashDone = false;
      }
    } else {
      // After confirming, the screen flashes white at confirmTicks 0, 2 and 4. stageTimer then
      // drops 3 per frame from 115 and reaches the mission screen after 16 frames.
      confirmTicks += 1;
      
      if (confirmTicks >= 6) {
        stageTimer -= 3;
        if (stageTimer < 70) {
          state = 29;
          resetStageState();
        }
      }
    }
    

    drawSoftKeys(1, 3);
  }
  
  /**
   * Resets the score and the Actor stage counters before a stage's mission screen.
   */
  private void resetStageState()
  {
    displayScore = 0;
    scoreTarget = 0;
    Actor.stageCounter = 0;
    Actor.stageTicks = 0;
    Actor.stageEnded = false;
  }
  
  /**
   * Draws the first length characters of text in rows of charsPerLine, lineHeight apart. lineCount
   * is length / charsPerLine + 1, and the last row holds the remainder: length 25 with 10 per line
   * gives rows of 10, 10 and 5 at y, y + 20 and y + 40 for lineHeight 20. A length that is an
   * exact multiple leaves an empty last row. length must not exceed the text length, or
   * drawSubstring throws.
   */
  private static void drawWrappedText(String text, int length, int x, int y, int lineHeight, int charsPerLine)
  {
    int lineCount = length / charsPerLine + 1;
    int remainder = length % charsPerLine;
    
    if (length >= text.length()) {
      for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
        if (lineIndex == lineCount - 1) {
          for (int charIndex = 0; charIndex < remainder; charIndex++) {
            graphics.drawSubstring(text, charsPerLine * (lineCount - 1), remainder, x, y + lineIndex * lineHeight, 20);
          }
        } else {
          graphics.drawSubstring(text, charsPerLine * lineIndex, charsPerLine, x, y + lineIndex * lineHeight, 20);
        }
      }
    } else {
      for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
        if (lineIndex == lineCount - 1) {
          for (int charIndex = 0; charIndex < remainder; charIndex++) {
            graphics.drawSubstring(text, charsPerLine * (lineCount - 1), remainder, x, y + lineHeight * (lineCount - 1), 20);
          }
        } else {
          graphics.drawSubstring(text, charsPerLine * lineIndex, charsPerLine, x, y + lineIndex * lineHeight, 20);
        }
      }
    }
  }
  
  /**
   * Clears the boss bar flags on each loading frame and draws the loading text before doing one
   * step.
   */
  private void showLoadingLevel()
  {
    Actor.bossBarVisible = false;
    Actor.bossAlert = false;
    
    fillScreen(0);
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("加载关卡中...", 108, 150, 40);
    
    if (suppressInput) {
      return;
    }
    
    // Level loading does one step per frame so the loading text keeps repainting between slow
    // steps. The order matters: buildActorIndex needs the counts from loadScene, stretchMap needs
    // the sorted path node region, and initLevelRuntime needs the sorted actors and the remapped start
    // index.
    switch (loadStep) {
    case 0: 
      // Stage 2 is replaced by 3 before the map loads, so stageNumber itself changes here.
      if (stageNumber == 2) {
        stageNumber = 3;
      }
      
      MapRenderer.loadLevel(stageNumber);
      break;
    case 1: 
      MapRenderer.loadMapImage(stageNumber);
      break;
    case 2: 
      // Returning false undoes the increment below, so step 2 repeats and loads one asset per
      // frame; a row of n ids takes n + 2 frames.
      if (!loadNextAsset()) {
        loadStep -= 1;
      }
      break;
    case 3: 
      loadScene(stageNumber);
      break;
    case 4: 
      buildActorIndex();
      break;
    case 5: 
      stretchMap();
      break;
    case 6: 
      initLevelRuntime();
      
      // Health 24 is the full HUD bar of 12 pips; the player also starts with 30 invincible ticks.
      playerActor.health = 24;
      Actor.invincibleTicks = 30;
      break;
    case 7: 
      for (int i = 0; i < stageImages.length; i++) {
        stageImages[i] = null;
      }
      TileDraw.collectGarbage();
      
      // Both counters are set to -1 so the increments at the end of this call leave them at 0 for
      // the next load.
      state = 9;
      
      introFrame = 0;
      loadStep = -1;
      loadSubStep = -1;
      Bullet.fireLocked = false;
      
      if (stageNumber == 6 || stageNumber == 7) {
        selectedLevel = 53;
      }
      break;
    }
    
    TileDraw.collectGarbage();
    loadStep += 1;
    loadSubStep += 1;
  }
  
  /**
   * For the first 12 frames of play, only the lists are rebuilt and the scene drawn without shake
   * under a wipe. The player's phase picks the direction: above -15 gives the opening wipe;
   * otherwise the closing wipe runs and moves to state 14, the report loader, when introFrame
   * reaches 12.
   */
  private void runGameFrame()
  {
    if (introFrame < 12) {
      updateActors();
      drawScene(false);
      drawHud();
      
      if (playerActor.phase > -15) {
        drawWipeOut(graphics, introFrame);
        introFrame += 1;
      } else {
        drawWipeIn(graphics, introFrame);
        introFrame += 1;
        if (introFrame == 12) {
          state = 14;
        }
      }
      
      return;
    }
    
    // 暂停菜单：游戏中按确认键进入
    if (isKeyPressed(131072) && !(introPending && stageNumber == 0)) { menuCursor = 0; state = 11; return; }
    // The active lists are rebuilt first, so the player, effects and bullets see this frame's
    // actors. Targets are registered from the active list before bullets move and check hits, and
    // the scene is drawn last with shake applied.
    updateActors();
    playerActor.updatePlayer();
    Effects.update();
    Effects.postUpdate();
    
    for (int actorIndex = activeStart; actorIndex < activeEnd; actorIndex++) {
      Actor actor = actors[actorOrder[actorIndex]];
      // Classes 7, 21, 22 and 23 are never targets; class 25 goes to the special target list, and
      // class 32 is added only while not hidden.
      switch (actor.classId) {
      case 7: 
      case 21: 
      case 22: 
      case 23: 
        break;
      case 25: 
        Effects.addSpecialTarget(actor);
        break;
      case 32: 
        if (!actor.hidden) {
          Effects.addTarget(actor);
        }
        break;
      default: 
        Effects.addTarget(actor);
      }
    }
    Effects.addSpecialTarget(playerActor);
    Bullet.update();
    Bullet.checkHits(playerActor);
    drawScene(true);
    

    // The stage 0 help overlay covers the scene until confirmed. The player, effects and bullets
    // above still run, but actor updates and frameCounter are skipped, and this overlay's scroll
    // resets to 252 rather than 130.
    if ((introPending) && (stageNumber == 0)) {
      drawHud();
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 160);
      graphics.setFont(Font.getFont(0, 0, 8));
      graphics.setClip(0, 15, 128, 100);
      graphics.setColor(16777215);
      
      if (scrollOffset < 42 - 14 * lineSpacing) {
        scrollOffset = 252;
      }
      
      scrollOffset -= 2;
      
      for (int i = 0; i < 14; i++) {
        int y = scrollOffset + lineSpacing * i;
        drawFontText(graphics, helpLines[i], 64, y, 17);
      }
      
      graphics.setClip(0, 0, 128, 160);
      
      if (blinkOn) {
        String message = "按确认键继续";
        graphics.setColor(16711680);
        graphics.drawString(message, 64, 135, 17);
      }
      
      if (System.currentTimeMillis() - lastTickTime > 600L) {
        blinkOn = !blinkOn;
        lastTickTime = System.currentTimeMillis();
      }
      
      if (isKeyPressed(132112)) {
        introPending = false;
      }
    } else {
      if (bossActor == null) {
        // The range starting at staticStart covers the static block through the identity slots,
        // then the active list from activeStart, since objectStart equals activeStart.
        for (int actorIndex = staticStart; actorIndex < activeEnd; actorIndex++) {
          actors[actorOrder[actorIndex]].update();
        }
      } else {
        // The boss reference is dropped on the same frame it reports finished, so the next frame
        // goes back to normal actor updates.
        bossActor.updateBoss();
        
        if (bossActor.finished)
          bossActor = null;
        heroActor.updateScroll();
      }
      

      frameCounter += 1;
      

      drawHud();
    }
  }
  /**
   * Rebuilds the per-frame active list in actorOrder from activeStart, and the per-layer draw
   * lists in layerLists with their counts in layerCounts. The player is always first on its layer.
   * Effect-region actors in view join the list. One that has been seen and then leaves the view is
   * marked removed and is never considered again.
   */
  private void updateActors() {
    int layer = 0;
    // A fresh counts array each frame empties every layer; the player is added first, on its own
    // layer.
    layerCounts = new int[7];
    layerLists[playerActor.layer][(layerCounts[playerActor.layer]++)] = playerIndex;
    int activeSlot = activeStart;
    
    for (int effectIndex = effectStart; effectIndex < effectEnd; effectIndex++) {
      Actor actor = actors[effectIndex];
      if (!actor.removed)
      {

        if (isActorOnScreen(actor)) {
          switch (actor.classId)
          {
          // Class 2 works as a trigger: on coming into view it is removed for good and spawns up
          // to four actors whose slots are in params, already remapped by buildActorIndex. A slot
          // value of 0 or less spawns nothing.
          case 2: 
            actor.removed = true;
            for (int slot = 0; slot < 4; slot++) {
              if (actor.params[slot] > 0) {
                spawnActor(actor.params[slot]);
              }
            }
            break;
          default: 
            // Other effect actors go into the active list and their layer list and are refreshed.
            actorOrder[activeSlot++] = effectIndex;
            actor.refresh(false);
            layer = actor.layer;
            layerLists[layer][(layerCounts[layer]++)] = effectIndex;
            break; }
        } else if (actor.seen) {
          // An actor that was in view once and has now left is dropped; one never yet seen stays
          // eligible.
          actor.removed = true;
        }
      }
    }
    // Compacts pendingActors in place. Entries on screen or never seen are kept in order and
    // copied into the active list; seen ones now off screen leave the list without being marked
    // removed.
    int pendingWrite = 0;
    for (int pendingIndex = 0; pendingIndex < pendingCount; pendingIndex++) {
      Actor actor = actors[pendingActors[pendingIndex]];
      if (!actor.removed)
      {

        try
        {
          if ((isActorOnScreen(actor)) || (!actor.seen)) {
            pendingActors[(pendingWrite++)] = pendingActors[pendingIndex];
            actorOrder[(activeSlot++)] = pendingActors[pendingIndex];
            // Layer -1 keeps the actor active but leaves it out of the draw lists.
            if ((layer = actor.layer) != -1) {
              layerLists[layer][(layerCounts[layer]++)] = pendingActors[pendingIndex];
            }
          }
        }
        catch (ArrayIndexOutOfBoundsException exception)
        {
          // An overflowing index in these writes is caught; only the class id is printed and the
          // loop moves on.
          System.out.println(actor.classId);
        }
      }
    }
    
    pendingCount = pendingWrite;
    activeEnd = activeSlot;
  }
  
  /**
   * Shake offsets are chosen and shakeTicks counted down even when applyShake is false, but the
   * camera moves only when it is true. The camera is restored right after the map render, and each
   * actor's draw receives applyShake itself.
   */
  private void drawScene(boolean applyShake) {
    int savedCameraX = cameraX;
    int savedCameraY = cameraY;
    
    if (shakeTicks > 0) {
      shakeTicks -= 1;
      byte[] shakeOffsets = { -2, 2 };
      shakeDx = shakeOffsets[(random.nextInt() & 0x1)];
      shakeDy = shakeOffsets[(random.nextInt() & 0x1)];
      
      if (applyShake) {
        cameraX += shakeDx;
        cameraY += shakeDy;
      }
    }
    
    MapRenderer.renderView(cameraX, cameraY);
    cameraX = savedCameraX;
    cameraY = savedCameraY;
    
    // During state 18 the map is covered white at flashCount 1 and 3 and black otherwise, before
    // the actors are drawn on top.
    if (state == 18)
    {
      if ((flashCount == 1) || (flashCount == 3)) {
        fillScreen(16777215);
      } else {
        fillScreen(0);
      }
    }
    
    for (int layer = 0; layer < layerLists.length; layer++) {
      for (int entry = 0; entry < layerCounts[layer]; entry++) {
        // Class 9 actors are skipped in the layer pass; playerActor is drawn on its own after the
        // back effects.
        if (actors[layerLists[layer][entry]].classId != 9) {
          actors[layerLists[layer][entry]].draw(graphics, applyShake);
        }
      }
    }
    
    Effects.drawBack(graphics, applyShake);
    playerActor.draw(graphics, applyShake);
    
    // While blinkTicks is non-negative it counts down once per frame and fills white on even
    // values, which gives a blink that stops at -1.
    if ((blinkTicks >= 0) && 
      (blinkTicks-- % 2 == 0) && (applyShake)) {
      graphics.setColor(16777215);
      TileDraw.setClip(graphics, 0, 0, 128, 304);
      graphics.fillRect(0, 0, 128, 304);
    }
    

    // The clip is reset after the tall blink fill, so bullets and front effects draw over the
    // whole screen.
    graphics.setClip(0, 0, 128, 160);
    Bullet.draw(graphics);
    Effects.drawFront(graphics, applyShake);
  }
  
  /**
   * Releases the splash sprite while paused; the return confirmation reloads it. Choosing resume
   * reapplies the sound setting.
   */
  private void drawPauseMenu()
  {
    splashSprite = null;
    
    String[] menuLabels = { "返回游戏", "主菜单", "帮助" };
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    
    for (int i = 0; i < 3; i++) {
      if (i == menuCursor) {
        graphics.setColor(16711680);
        graphics.drawString(menuLabels[i], 67, 50 + i * 30, 17);
      } else {
        graphics.setColor(16777215);
        graphics.drawString(menuLabels[i], 67, 50 + i * 30, 17);
      }
    }
    
    drawSoftKeys(1, 0);
    
    if (isKeyPressed(129)) {
      menuCursor--;
      if (menuCursor == -1) {
        menuCursor = 2;
      }
    }
    
    if (isKeyPressed(8194)) {
      menuCursor++;
      if (menuCursor == 3) {
        menuCursor = 0;
      }
    }
    
    if (isKeyPressed(132112)) {
      switch (menuCursor) {
      case 0: 
        state = 9;
        SoundPlayer.setEnabled(soundOn && musicOn);
        break;
      case 1: 
        state = 33;
        break;
      case 2: 
        state = 32;
        break;
      case 3: 
        running = false;
      }
      
    }
    
    if (isKeyPressed(262144)) {
      state = 9;
    }
  }
  
  /**
   * Frame 2 of the HUD sprite is the base, and one pip frame is drawn per 2 health starting at
   * frame 5: health 24 draws frames 5 to 16, and health 5 draws frames 5 and 6. Health outside 1
   * to 24 hides the boss bar.
   */
  private void drawHud() {
    hudSprite.paintFrame(graphics, 2, 64, 160, 0, 0, 0);
    
    if ((playerActor.health > 0) && (playerActor.health <= 24)) {
      for (int health = 0; health < playerActor.health >> 1; health++) {
        hudSprite.paintFrame(graphics, 5 + health, 64, 160, 0, 0, 0);
      }
    } else {
      Actor.bossBarVisible = false;
    }
    
    if ((Actor.bossBarVisible) && (Actor.bossHealth > 0) && (Actor.bossHealth <= ActorData.maxHealth[17])) {
      hudSprite.paintFrame(graphics, 0, 118, 70, 0, 0, 0);
      // The clip top rises as boss health grows: with a maximum of 1610 the divisor is 10, so
      // health 805 gives 71 + (161 - 80) = 152.
      graphics.setClip(230, 71 + (161 - Actor.bossHealth / (ActorData.maxHealth[17] / 161)), 5, 161);
      hudSprite.paintFrame(graphics, 1, 118, 70, 0, 0, 0);
      graphics.setClip(0, 0, 128, 160);
    }
    
    if ((Actor.bossBarVisible) && (Actor.bossHealth > 0) && (Actor.bossHealth <= ActorData.maxHealth[27])) {
      hudSprite.paintFrame(graphics, 0, 118, 70, 0, 0, 0);
      graphics.setClip(230, 71 + (161 - Actor.bossHealth / (ActorData.maxHealth[27] / 161)), 5, 161);
      hudSprite.paintFrame(graphics, 1, 118, 70, 0, 0, 0);
      graphics.setClip(0, 0, 128, 160);
    }
    
    if ((Actor.bossBarVisible) && (Actor.bossHealth > 0) && (Actor.bossHealth <= ActorData.maxHealth[29])) {
      hudSprite.paintFrame(graphics, 0, 118, 70, 0, 0, 0);
      graphics.setClip(230, 71 + (161 - Actor.bossHealth / (ActorData.maxHealth[29] / 161)), 5, 161);
      hudSprite.paintFrame(graphics, 1, 118, 70, 0, 0, 0);
      graphics.setClip(0, 0, 128, 160);
    }
    
    if ((Actor.bossBarVisible) && (Actor.bossHealth > 0) && (Actor.bossHealth <= ActorData.maxHealth[32])) {
      hudSprite.paintFrame(graphics, 0, 118, 70, 0, 0, 0);
      graphics.setClip(230, 71 + (161 - Actor.bossHealth / (ActorData.maxHealth[32] / 161)), 5, 161);
      hudSprite.paintFrame(graphics, 1, 118, 70, 0, 0, 0);
      graphics.setClip(0, 0, 128, 160);
    }
    
    if ((Actor.bossBarVisible) && (Actor.bossHealth > 0) && (Actor.bossHealth <= ActorData.maxHealth[30])) {
      hudSprite.paintFrame(graphics, 0, 118, 70, 0, 0, 0);
      graphics.setClip(230, 71 + (161 - Actor.bossHealth / (ActorData.maxHealth[30] / 161)), 5, 161);
      hudSprite.paintFrame(graphics, 1, 118, 70, 0, 0, 0);
      graphics.setClip(0, 0, 128, 160);
    }
    

    if (Actor.chargeLevel > 0) {
      if (flashHighlight) {
        graphics.setColor(16711680);
      } else {
        graphics.setColor(16777215);
      }
      // The visible part of the bar is set by a clip whose left edge moves left as chargeLevel
      // rises.
      graphics.setClip(75 - Actor.chargeLevel, 312, 75, 6);
      graphics.fillRect(13, 312, 60, 6);
      graphics.setClip(0, 0, 128, 160);
      graphics.fillRect(164, 312, Actor.chargeLevel + 15, 6);
    }
    
    // The shown score closes a quarter of the gap per frame while that quarter is over 13;
    // otherwise it steps by 13 and clamps. A gap of 100 adds 25, a gap of 40 adds 13, and a gap of
    // 5 snaps to the target.
    if (displayScore < scoreTarget) {
      if ((scoreTarget - displayScore) / 4 > 13) {
        displayScore += (scoreTarget - displayScore) / 4;
      } else {
        displayScore += 13;
        if (displayScore > scoreTarget) {
          displayScore = scoreTarget;
        }
      }
    }
    
    // Drawn with bitmap font 0 and left-padded to six digits, so 420 shows as 000420.
    drawNumber(graphics, displayScore, 89, 4, 0, 0, 6);
    
    // While Actor reports a warning, the yellow border is drawn on even frames and the charge bar
    // colour flips there; on other frames flashHighlight is set so the bar is red.
    if ((Actor.isWarning()) && ((frameCounter & 0x1) == 0)) {
      flashHighlight = !flashHighlight;
      drawBorder(16776960);
    } else {
      flashHighlight = true;
    }
  }
  
  /**
   * Draws a 3-pixel frame in the given colour around the top 144 rows of the screen.
   */
  private static void drawBorder(int color)
  {
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(color);
    graphics.fillRect(0, 0, 3, 144);
    graphics.fillRect(125, 0, 3, 144);
    graphics.fillRect(0, 0, 128, 3);
    graphics.fillRect(0, 141, 128, 3);
  }
  
  /**
   * Sums, for each character, the width of the first module of its frame plus the spacing in
   * metrics[3]; the height is metrics[2]. The symbols / % + - are all measured with frame 10.
   */
  private static void measureText(String text, int fontType, int[] metrics)
  {
    textWidth = 0;
    textHeight = metrics[2];
    
    int totalWidth = 0;
    
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      int frameCode = ch - '0' + metrics[0];
      
      if ((ch == '/') || (ch == '%') || (ch == '+') || (ch == '-')) {
        frameCode = 10;
      }
      
      int frameIndex = digitSprite.frameModules[(digitSprite.frameModuleStart[frameCode] << 2)] & 0xFF;
      totalWidth += (digitSprite.moduleWidths[frameIndex] & 0xFF) + metrics[3];
    }
    
    if (totalWidth > textWidth) {
      textWidth = totalWidth;
    }
  }
  
  private static void drawNumber(Graphics graphics, int value, int x, int y, int align, int fontType, int minDigits) {
    String valueString = new StringBuffer().append(value).toString();
    drawBitmapText(graphics, valueString, x, y, align, fontType, minDigits);
  }
  
  /**
   * Pads text with leading zeros to minDigits, so 123 with 6 becomes 000123. metrics[0] is the
   * frame of '0', metrics[2] the height and metrics[3] the extra spacing; font 0 maps '0' to frame
   * 14 and '9' to 23. A fontType other than 0, 1 or 2 leaves all metrics at 0.
   */
  public static final void drawBitmapText(Graphics graphics, String text, int x, int y, int align, int fontType, int minDigits)
  {
    while (text.length() < minDigits) {
      text = new StringBuffer().append("0").append(text).toString();
    }
    

    int[] metrics = new int[4];
    
    if (fontType == 0) {
      metrics[0] = 14;
      metrics[1] = 16;
      metrics[2] = 16;
      metrics[3] = 0;
    }
    else if (fontType == 1) {
      metrics[0] = 0;
      metrics[1] = 8;
      metrics[2] = 8;
      metrics[3] = 0;
    }
    else if (fontType == 2) {
      metrics[0] = 0;
      metrics[1] = 8;
      metrics[2] = 8;
      metrics[3] = 0;
    }
    

    // align uses the Graphics anchor bits. RIGHT (8) shifts left by the full width and HCENTER (1)
    // by half; BOTTOM (32) moves up by the height and VCENTER (2) by half. 0x2B is these four bits
    // together.
    if ((align & 0x2B) != 0) {
      measureText(text, fontType, metrics);
      if ((align & 0x8) != 0) {
        x -= textWidth;
      } else if ((align & 0x1) != 0) {
        x -= (textWidth >> 1);
      }
      if ((align & 0x20) != 0) {
        y -= textHeight;
      } else if ((align & 0x2) != 0) {
        y -= (textHeight >> 1);
      }
    }
    int penX = x;
    int penY = y;
    

    for (int ci = 0; ci < text.length(); ci++) {
      char ch = text.charAt(ci);
      // Digits map to metrics[0] plus their value; % + - / : take the frames 10 to 14 past
      // metrics[0], in that order.
      int frameCode = ch - '0' + metrics[0];
      
      if (ch == '/') {
        frameCode = metrics[0] + 13;
      } else if (ch == '+') {
        frameCode = metrics[0] + 11;
      } else if (ch == '-') {
        frameCode = metrics[0] + 12;
      } else if (ch == ':') {
        frameCode = metrics[0] + 14;
      } else if (ch == '%') {
        frameCode = metrics[0] + 10;
      }
      
      // The pen advances by the width of the frame's first module plus spacing, matching
      // measureText.
      int frameIndex = digitSprite.frameModules[(digitSprite.frameModuleStart[frameCode] << 2)] & 0xFF;
      digitSprite.paintFrame(graphics, frameCode, penX, penY, 0, 0, 0);
      penX += (digitSprite.moduleWidths[frameIndex] & 0xFF) + metrics[3];
    }
  }
  
  /**
   * Starts the flash transition; drawTransition then runs for one frame.
   */
  static final void beginTransition()
  {
    state = 18;
    flashCount = 0;
  }
  
  /**
   * Lasts one frame. While Actor.flashActive is set it counts flashCount, and drawScene uses that
   * count to flash white at 1 and 3.
   */
  private void drawTransition()
  {
    drawScene(false);
    
    // Both branches return to play on the next frame; only the flash count differs.
    if (!Actor.flashActive) {
      state = 9;
    } else {
      state = 9;
      flashCount += 1;
      graphics.setClip(0, 0, 128, 160);
    }
  }
  
  /**
   * Shows the scene under a black cover. Both keys clear the level and the stage counter: one
   * reloads the same stage through state 8, and the other returns to hero selection.
   */
  private void drawRetryPrompt() {
    drawScene(false);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("重新挑战本关？", 64, 80, 17);
    drawSoftKeys(1, 2);
    
    if (isKeyPressed(131072)) {
      clearLevelData();
      Actor.stageCounter = 0;
      state = 8;
    }
    
    if (isKeyPressed(262144)) {
      Actor.stageCounter = 0;
      clearLevelData();
      state = 23;
      stageTimer = 115;
      stageReady = false;
    }
  }
  
  /**
   * Level data is cleared here while stageNumber still names the finished stage, since
   * unloadLevelSprites uses that stage's asset row.
   */
  private void showLoadingReport()
  {
    drawLoadingScreen();
    
    if (!loadingPending) {
      loadingPending = true;
      return;
    }
    clearLevelData();
    
    state = 15;
    loadingPending = false;
  }
  
  /**
   * The total weighs small, medium and large kills at 200, 400 and 700 and gems at 100: 10 small,
   * 2 medium, 1 large and 5 gems give 2000 + 800 + 700 + 500 = 4000.
   */
  private void drawReport() {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("战果报告 ", 64, 20, 17);
    for (int i = 0; i < 5; i++) {
      graphics.drawString(reportLabels[i], 42, 43 + i * 21, 17);
    }
    drawSoftKeys(1, 0);
    drawNumber(graphics, stageNumber + 1, 86, 43, 0, 0, 0);
    
    if (smallKills > 99) {
      smallKills = 99;
    }
    
    drawNumber(graphics, smallKills, 86, 63, 0, 0, 0);
    
    if (mediumKills > 99) {
      mediumKills = 99;
    }
    
    drawNumber(graphics, mediumKills, 86, 83, 0, 0, 0);
    
    if (largeKills > 99) {
      largeKills = 99;
    }
    
    drawNumber(graphics, largeKills, 86, 103, 0, 0, 0);
    drawNumber(graphics, gems, 86, 123, 0, 0, 0);
    int total = smallKills * 200 + mediumKills * 400 + largeKills * 700 + gems * 100;
    
    if (isKeyPressed(131072)) {
      // From stage 7 on, confirming leads to the cleared screen and drops the menu sprites without
      // adding the total.
      if (stageNumber >= 7) {
        state = 35;
        splashSprite = null;
        breakSprite = null;
        return;
      }
      

      // Resets the loading counters and marks the finished stage's flag as 2; the next stage's
      // flag becomes 1 below.
      loadStep = 0;
      loadSubStep = 0;
      GameTables.defaultFlags[stageNumber] = 2;
      if (stageNumber == 8) {
        state = 19;
        storyPos = 0;
        endImage = TileDraw.loadImage("end");
      } else {
        stageNumber += 1;
        GameTables.defaultFlags[stageNumber] = 1;
        state = 29;
        loadBreakAndSplash();
        hasSave = true;
        // saveProgress first encodes the new stage and hero into saveBuffer;
        // accessRecordStore(true) then writes that buffer.
        saveProgress();
        accessRecordStore(true);
      }
      // The stage total is added and the shown score snaps to it, skipping the roll-up.
      scoreTarget += total;
      displayScore = scoreTarget;
      TileDraw.collectGarbage();
    }
  }
  
  private void drawEndingCredits()
  {
    drawStoryText();
    
    if (isKeyPressed(131072)) {
      state = 27;
      stageNumber = 0;
    }
  }
  
  /**
   * storyPos runs through three phases. Below the text length it is the number of characters
   * revealed; for the next 10 positions the full text is held while the title image loads; for 22
   * positions after that the title is shown under a closing wipe, and then the screen returns to
   * state 27.
   */
  private void drawStoryText()
  {
    int scrollY = 0;
    String story = "　尽管同盟国军事实力强大，但最后一战的损伤过于严重，从此地球又再次回到往日的和平之中……";
    if (storyPos < story.length()) {

      // The confirm key shows the whole text at once and clears the key state, so
      // drawEndingCredits does not read the same press again.
      if ((isKeyPressed(131072)) && (storyPos < story.length())) {
        storyPos = story.length();
        clearKeyState();
      }
      
      // Scrolls up 100 pixels per 50 characters; at an exact multiple of 50 the previous page is
      // kept, so storyPos 50 uses scroll 0 and 51 uses 100.
      if (storyPos % 50 == 0) {
        scrollY = (storyPos / 50 - 1) * 100;
      } else {
        scrollY = storyPos / 50 * 100;
      }
      
      fillScreen(0);
      graphics.drawImage(endImage, 64, 0, 17);
      graphics.setClip(0, 105, 128, 55);
      graphics.setColor(16777215);
      drawWrappedText(story, storyPos, 8, 105 - scrollY, 20, 10);
    }
    else if (storyPos < story.length() + 10) {
      fillScreen(0);
      graphics.drawImage(endImage, 64, 0, 17);
      graphics.setClip(0, 105, 128, 55);
      graphics.setColor(16777215);
      drawWrappedText(story, story.length(), 8, 105, 20, 10);
      
      if (endTitleImage == null) {
        endTitleImage = TileDraw.loadImage("end_zi");
      }
    } else if (storyPos >= story.length() + 10 + 12 + 10) {
      storyPos = 0;
      endImage = null;
      endTitleImage = null;
      state = 27;
      return;
    } else {
      fillScreen(0);
      graphics.drawImage(endImage, 64, 0, 17);
      graphics.setClip(0, 105, 128, 55);
      graphics.setColor(16777215);
      drawWrappedText(story, story.length(), 8, 105, 20, 10);
      int timeline = storyPos - (story.length() + 10);
      drawWipeIn(graphics, timeline);
      graphics.drawImage(endTitleImage, 64, 80, 3);
    }
    
    if ((storyPos != 0) && (storyPos != story.length()))
    {


      // At each multiple of 10, except 0 and the text length, the position is held for six frames:
      // five frames raise storyTimer and the sixth advances.
      if ((storyPos % 10 == 0) && (storyTimer < 5)) {
        storyTimer += 1;
        return;
      }
    }
    storyPos += 1;
    storyTimer = 0;
  }
  
  /**
   * Drops all references of the current level so they can be collected. The sprite unload uses
   * stageNumber, so this must run before stageNumber moves on.
   */
  private void clearLevelData()
  {
    actorOrder = null;
    actors = null;
    playerIndex = 0;
    nodeStart = 0;
    staticStart = 0;
    objectStart = 0;
    effectStart = 0;
    effectEnd = 0;
    activeStart = 0;
    activeEnd = 0;
    pendingActors = null;
    pendingCount = 0;
    blinkTicks = -1;
    unloadLevelSprites();
    Effects.clear();
    Bullet.deactivateAll();
    MapRenderer.releaseMap();
    layerLists = null;
    playerActor = null;
    actorIndexMap = null;
    bossActor = null;
    bossPaths = null;
    heroActor = null;
  }
  
  /**
   * The returned sprite is loaded but not prepared; callers follow with prepare and complete.
   */
  static final Sprite loadSprite(String path) {
    Sprite sprite = new Sprite();
    sprite.load(readResource(path), 0);
    return sprite;
  }
  
  /**
   * Reads the resource byte by byte into memory; paths start with '/' so they resolve from the
   * root of the resources. Any failure, including a missing resource, is printed and yields null.
   */
  static final byte[] readResource(String path) {
    byte[] data = null;
    try {
      DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      int readByte = 0;
      
      while ((readByte = stream.read()) != -1) {
        buffer.write(readByte);
      }
      
      data = buffer.toByteArray();
      buffer.close();
      stream.close();
    } catch (Exception error) {
      error.printStackTrace();
      data = null;
    }
    

    return data;
  }
  

  /**
   * Reloads the player sprite on every call, passing heroChoice to prepare and setting the palette
   * to it.
   */
  final void loadPlayerSprite()
  {
    actorSprites[9] = null;
    actorSprites[9] = loadSprite("/playerA.bsprite");
    actorSprites[9].prepare(heroChoice, 0, -1, -1);
    actorSprites[9].complete();
    actorSprites[9].palette = heroChoice;
  }
  
  /**
   * Loads one asset per call and returns true only on the call after the last one, when assetIndex
   * is reset to 0. The class id decides between a Sprite in actorSprites and an Icon in
   * iconSprites.
   */
  private boolean loadNextAsset()
  {
    boolean done = false;
    
    if (assetIndex < levelAssets[stageNumber].length) {
      if (Actor.usesSprite(levelAssets[stageNumber][assetIndex])) {
        actorSprites[levelAssets[stageNumber][assetIndex]] = 
          loadSprite(new StringBuffer().append(levelAssetNames[levelAssets[stageNumber][assetIndex]]).append(".bsprite").toString());
        actorSprites[levelAssets[stageNumber][assetIndex]].prepare(0, 0, -1, -1);
        actorSprites[levelAssets[stageNumber][assetIndex]].complete();
      } else {
        iconSprites[levelAssets[stageNumber][assetIndex]] = 
          new Icon(levelNames[levelAssets[stageNumber][assetIndex]]);
      }
      assetIndex += 1;
    } else if (assetIndex < levelAssets[stageNumber].length + 1) {
      // The step after the row loads the player, both bullet sprites and the HUD; the HUD is
      // reloaded for every level.
      loadPlayerSprite();
      
      if (heroBulletSprite == null) {
        heroBulletSprite = loadSprite("/HERO_BULLET.bsprite");
        heroBulletSprite.prepare(0, 0, -1, -1);
        heroBulletSprite.complete();
      }
      
      if (enemyBulletSprite == null) {
        enemyBulletSprite = loadSprite("/ENEMY_BULLET.bsprite");
        enemyBulletSprite.prepare(0, 0, -1, -1);
        enemyBulletSprite.complete();
      }
      
      hudSprite = loadSprite("/ui.bsprite");
      hudSprite.prepare(0, 0, -1, -1);
      hudSprite.complete();
      
      assetIndex += 1;
    } else {
      done = true;
      assetIndex = 0;
    }
    
    return done;
  }
  
  /**
   * Clears only the actorSprites slots of the current stage's row and the player slot; icons stay.
   */
  private void unloadLevelSprites() {
    assetIndex = 0;
    
    while (assetIndex < levelAssets[stageNumber].length) {
      actorSprites[levelAssets[stageNumber][assetIndex]] = null;
      assetIndex += 1;
    }
    
    assetIndex = 0;
    actorSprites[9] = null;
  }
  
  /**
   * Runs after buildActorIndex, since startIndex must already be a sorted slot and next must
   * already be remapped.
   */
  private void initLevelRuntime() {
    layerLists = new int[7][70];
    int heroIndex = Actor.startIndex;
    int partnerIndex = actors[heroIndex].next;
    
    heroActor.posX = actors[heroIndex].posX;
    heroActor.posY = actors[heroIndex].posY;
    // The camera is placed so the hero sits 64 pixels from its left edge and 160 pixels below its
    // top.
    cameraX = (heroActor.posX - 64);
    cameraY = (heroActor.posY - 160);
    
    // scrollStepX follows the slope from the start node to the next one: a node 40 pixels right
    // and 400 up with scrollStepY -10 gives 40 * -10 / -400 = 1. The two nodes must differ in
    // posY, or the division throws.
    Actor.scrollStepY = actors[heroIndex].params[1];
    Actor.scrollStepX = (actors[partnerIndex].posX 
      - actors[heroIndex].posX) * Actor.scrollStepY 
      / (actors[partnerIndex].posY 
      - actors[heroIndex].posY);
    
    playerActor.refresh(false);
    pendingActors = new int[spawnCount];
    pendingCount = 0;
    Actor.resetStage();
    smallKills = 0;
    mediumKills = 0;
    largeKills = 0;
    gems = 0;
  }
  
  /**
   * The test window is 224 by 288 pixels from the camera, wider and taller than the screen; bounds
   * gives the actor's left, top, right and bottom offsets. A true result also marks the actor
   * seen, which updateActors uses to drop it once it leaves.
   */
  private static boolean isActorOnScreen(Actor actor)
  {
    if (cameraX > actor.posX + actor.bounds[2])
      return false;
    if (cameraX + 224 < actor.posX + actor.bounds[0])
      return false;
    if (cameraY > actor.posY + actor.bounds[3])
      return false;
    if (cameraY + 288 < actor.posY + actor.bounds[1])
      return false;
    actor.seen = true;
    return true;
  }
  
  static final void spawnActor(int actorIndex) {
    Actor actor = actors[actorIndex];
    // A class 4 actor of subType 1 becomes the boss instead of joining the pending list.
    if ((actor.classId == 4) && (actor.subType == 1)) {
      bossActor = actor;
      bossActor.activate();
      return;
    }
    
    pendingActors[(pendingCount++)] = actorIndex;
    // Spawned actors are placed relative to the camera, so spawnX and spawnY are screen offsets.
    actor.posX = (cameraX + actor.spawnX);
    actor.posY = (cameraY + actor.spawnY);
    actor.refresh(false);
    
    // A chain is walked through next; each child is appended after its parent in pendingActors and
    // placed from the previous link by the two params after its class's paramOffset.
    if (actor.chained) {
      Actor current = actor;
      while (current.next != -1) {
        Actor child = actors[current.next];
        pendingActors[(pendingCount++)] = current.next;
        child.posX = (current.posX 
          + child.params[(ActorData.paramOffset[child.classId] + 1)]);
        child.posY = (current.posY 
          + child.params[(ActorData.paramOffset[child.classId] + 2)]);
        child.refresh(false);
        current = child;
      }
    }
  }
  

  /**
   * Reads scene.bin in this order: an unsigned short entry count, a table of 2-byte end offsets,
   * the scene blocks, then a boss path table. Scene i runs from entry i-1 (0 for the first) to
   * entry i. For example, end offsets 120 and 300 make scene 1 the 180 bytes starting at 120. Only
   * the requested scene and the boss path blocks flagged by a boss entrance are kept.
   */
  private void loadScene(int sceneIndex)
  {
    try
    {
      DataInputStream stream = 
        new DataInputStream(
        "".getClass().getResourceAsStream("/scene.bin"));
      
      int sceneCount = stream.readUnsignedShort();
      // The stream is left just after the offset table, so skipping start reaches the scene block.
      byte[] offsets = new byte[sceneCount * 2];
      stream.readFully(offsets);
      
      int start = 0;
      int end = 0;
      
      if (sceneIndex > 0) {
        start = TileDraw.readUnsignedShort(offsets, (sceneIndex - 1) * 2);
      }
      
      end = TileDraw.readUnsignedShort(offsets, sceneIndex * 2);
      byte[] sceneBytes = new byte[end - start];
      stream.skip(start);
      stream.readFully(sceneBytes);
      // Skips from the end of this scene to the end offset in entry 8, which is the end of the
      // ninth scene block, where the boss path table starts. The file needs at least nine entries.
      stream.skip(TileDraw.readUnsignedShort(offsets, 16) - TileDraw.readUnsignedShort(offsets, stageNumber * 2));
      
      int pathCount = stream.readShort();
      boolean[] hasData = new boolean[pathCount];
      
      actors = null;
      nodeCount = 0;
      staticCount = 0;
      spawnCount = 0;
      effectCount = 0;
      
      actorTotal = TileDraw.readUnsignedShort(sceneBytes, 0);
      // The 100 spare slots past actorTotal hold the chained copies made below.
      actors = new Actor[actorTotal + 100];
      
      int offset = 2;
      int groupIndex = 0;
      int actorClassId = 0;
      try
      {
        for (int actorIndex = 0; actorIndex < actorTotal; actorIndex++) {
          actors[actorIndex] = new Actor();
          Actor actor = actors[actorIndex];
          actor.load(offset, sceneBytes);
          
          // The counts here must match the region buildActorIndex chooses for each actor. Classes
          // 0 and 3 go to the static block, and class 4 with subType 1 flags the boss path block
          // it needs.
          switch (actorClassId = actor.classId) {
          case 0: 
            heroActor = actor;
            staticCount += 1;
            break;
          case 1: 
            nodeCount += 1;
            break;
          case 2: 
          case 21: 
          case 22: 
          case 23: 
            effectCount += 1;
            break;
          case 3: 
            rulesActor = actor;
            staticCount += 1;
            break;
          case 4: 
            if (actor.subType == 1) {
              // A class 4 actor with subType 1 names in params[3] the boss path block it needs, so
              // only those blocks are read further down.
              hasData[(actor.params[3])] = true;
            }
            
            spawnCount += 1;
            break;
          case 5: 
          case 7: 
            spawnCount += 1;
            break;
          case 8: 
          case 10: 
          case 11: 
          case 13: 
          case 15: 
          case 16: 
          case 17: 
          case 18: 
          case 24: 
          case 25: 
          case 26: 
          case 27: 
          case 28: 
          case 29: 
          case 30: 
          case 31: 
          case 32: 
            extraCount += 1;
            
            // Static actors go to the static block. A chained actor whose count param is positive
            // gets that many copies linked by next after the original, and its region grows by
            // count + 1, chosen by inObjectGroup; a count of 3 adds 4 to the region and makes 3
            // copies.
            if (actors[actorIndex].isStatic) {
              staticCount += 1;
            } else if ((actors[actorIndex].chained) && 
              (actors[actorIndex].params[ActorData.paramOffset[actorClassId]] > 0)) {
              if (actors[actorIndex].inObjectGroup) {
                spawnCount += (actors[actorIndex].params[ActorData.paramOffset[actorClassId]] + 1);
              } else {
                effectCount += (actors[actorIndex].params[ActorData.paramOffset[actorClassId]] + 1);
              }
              Actor chain = actors[actorIndex];
              
              byte count = 
                actors[actorIndex].params[ActorData.paramOffset[actorClassId]];
              try {
                for (int slot = 0; slot < count; slot++) {
                  // Copies take slots actorTotal + groupIndex, so all copies in a scene must fit
                  // in the 100 spare slots; each copy becomes the new tail of the chain.
                  actors[(actorTotal + groupIndex)] = chain.copy();
                  chain.next = (actorTotal + groupIndex);
                  chain = actors[(actorTotal + groupIndex)];
                  groupIndex += 1;
                  extraCount += 1;
                }
                
              }
              catch (Exception exception)
              {
                System.out.println(new StringBuffer().append("actor ID   ").append(actorIndex).toString());
              }
            }
            else if (actors[actorIndex].inObjectGroup) {
              spawnCount += 1;
            } else {
              effectCount += 1;
            }
            break;
          case 9: 
            if (actors[actorIndex].isStatic) {
              staticCount += 1;
            } else if ((actors[actorIndex].chained) && 
              (actors[actorIndex].params[ActorData.paramOffset[actorClassId]] > 0)) {
              if (actors[actorIndex].inObjectGroup) {
                spawnCount += (actors[actorIndex].params[ActorData.paramOffset[actorClassId]] + 1);
              } else {
                effectCount += (actors[actorIndex].params[ActorData.paramOffset[actorClassId]] + 1);
              }
              Actor chain = actors[actorIndex];
              
              // Same chain handling as above for class 9, without the extraCount update.
              for (int slot = 0; slot < actors[actorIndex].params[ActorData.paramOffset[actorClassId]]; slot++) {
                actors[(actorTotal + groupIndex)] = chain.copy();
                chain.next = (actorTotal + groupIndex);
                chain = actors[(actorTotal + groupIndex)];
                groupIndex++;
              }
            }
            else if (actors[actorIndex].inObjectGroup) {
              spawnCount += 1;
            } else {
              effectCount += 1;
            }
            break;
          case 12: 
          case 14: 
            spawnCount += 1;
            extraCount += 1;
          }
          
          // Each record starts with its own length byte, so the next record begins length + 1
          // bytes later.
          offset += sceneBytes[offset];
          offset++;
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        System.out.println(new StringBuffer().append("the error actor`s classID: ").append(actorClassId).toString());
      }
      
      // From here actorTotal includes the chain copies, and actorOrder is sized to match.
      actorTotal += groupIndex;
      
      actorOrder = new int[actorTotal];
      bossPaths = new byte[pathCount][];
      int[] sizes = new int[pathCount];
      
      // Each boss path block is a short size followed by its bytes; unflagged blocks are skipped
      // so only the needed ones take memory.
      for (int index = 0; index < pathCount; index++) {
        sizes[index] = stream.readShort();
        
        if (hasData[index]) {
          bossPaths[index] = new byte[sizes[index]];
          stream.readFully(bossPaths[index], 0, sizes[index]);
        } else {
          stream.skipBytes(sizes[index]);
        }
      }
      
      stream.close();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
  }
  
  /**
   * Sorts actors into fixed regions. Path nodes start at 0, followed by the static block (class 0 at
   * +0, class 3 at +1, the static player at +2), then objects, then effects. The region sizes come
   * from the counts made in loadScene, so this classification must match that counting slot for
   * slot.
   */
  private void buildActorIndex() {
    actorIndexMap = new int[actorTotal];
    Actor[] sorted = new Actor[actorTotal];
    int target = 0;
    int nodeIdx = 0;
    int objIdx = 0;
    int effIdx = 0;
    nodeStart = 0;
    staticStart = (nodeStart + nodeCount);
    objectStart = (staticStart + staticCount);
    effectStart = (objectStart + spawnCount);
    effectEnd = (effectStart + effectCount);
    // The active list starts at objectStart, so the identity slots below it are never overwritten.
    activeStart = objectStart;
    

    for (int actorIndex = 0; actorIndex < actorTotal; actorIndex++) {
      switch (actors[actorIndex].classId) {
      case 0: 
        target = staticStart + 0;
        break;
      case 1: 
        target = nodeStart + nodeIdx++;
        break;
      case 2: 
      case 21: 
      case 22: 
      case 23: 
        target = effectStart + effIdx++;
        break;
      case 3: 
        target = staticStart + 1;
        break;
      case 4: 
      case 5: 
      case 7: 
      case 12: 
      case 14: 
        target = objectStart + objIdx++;
        break;
      case 8: 
      case 10: 
      case 11: 
      case 13: 
      case 15: 
      case 16: 
      case 17: 
      case 18: 
      case 24: 
      case 25: 
      case 26: 
      case 27: 
      case 28: 
      case 29: 
      case 30: 
      case 31: 
      case 32: 
        if (actors[actorIndex].inObjectGroup) {
          target = objectStart + objIdx++;
        } else {
          target = effectStart + effIdx++;
        }
        break;
      case 9: 
        if (actors[actorIndex].isStatic) {
          playerActor = actors[actorIndex];
          target = staticStart + 2;
          playerIndex = target;
        } else if (actors[actorIndex].inObjectGroup) {
          target = objectStart + objIdx++;
        } else {
          target = effectStart + effIdx++;
        }
        break;
      }
      actorIndexMap[actorIndex] = target;
      actors[actorIndex].slot = target;
      sorted[target] = actors[actorIndex];
    }
    
    // The second pass still reads the unsorted array, so next is used in its original numbering
    // for the links below and is remapped only at the end of each iteration.
    for (int actorIndex = 0; actorIndex < actorTotal; actorIndex++) {
      switch (actors[actorIndex].classId) {
      case 0: 
        Actor.startIndex = actorIndexMap[Actor.startIndex];
        break;
      case 2: 
        for (int slot = 0; slot < 4; slot++) {
          if (actors[actorIndex].params[slot] >= 0) {
            // Spawn slots are stored back as bytes.
            actors[actorIndex].params[slot] = ((byte)actorIndexMap[actors[actorIndex].params[slot]]);
          }
        }
        
        break;
      case 8: 
      case 31: 
        for (int slot = 0; slot < 4; slot++) {
          if (actors[actorIndex].params[slot] >= 0) {
            actors[actorIndex].params[slot] = ((byte)actorIndexMap[actors[actorIndex].params[slot]]);
          }
        }
        
        break;
      case 11: 
      case 13: 
        // Classes 11, 13 and 30 give the next actor in their chain a back reference through
        // linked.
        actors[actors[actorIndex].next].linked = actors[actorIndex];
        break;
      case 30: 
        actors[actors[actorIndex].next].linked = actors[actorIndex];
        break;
      }
      if (actors[actorIndex].next != -1) {
        actors[actorIndex].next = actorIndexMap[actors[actorIndex].next];
      }
    }
    
    actors = sorted;
    
    // Identity entries let the play update loop read slots from staticStart onward through
    // actorOrder.
    for (int orderSlot = 0; orderSlot < objectStart; orderSlot++) {
      actorOrder[orderSlot] = orderSlot;
    }
  }
  
  /**
   * For each path node linked to a node on the same or a higher row, with params[3] non-zero and a
   * repeat count in params[5], the map rows from the linked node's row up to this node's row are
   * repeated count more times. Rows are 16 pixels tall and getColumns * 2 bytes wide. Example: rowB
   * 15, rowA 20, count 2 gives gap 5. Rows 15-19 then appear at 15, 20 and 25, the old row 20
   * moves to 30, and the map grows by 10 rows.
   */
  private static void stretchMap()
  {
    // rows accumulates the added rows and is written back at the end.
    int rows = MapRenderer.getRows();
    int[] savedY = new int[nodeCount];
    
    for (int index = 0; index < nodeCount; index++) {
      savedY[index] = actors[(nodeStart + index)].posY;
    }
    
    // The first pass moves nodes below the linked node up by gap*16*count/(count+1) pixels (53
    // for gap 5, count 2). The second pass then computes rows from these shifted positions. All
    // positions are restored from savedY afterwards.
    for (int index = 0; index < nodeCount; index++) {
      Actor node = actors[(nodeStart + index)];
      if ((node.next != -1) && 
      
        (node.params[3] != 0) && (node.params[5] >= 1)) {
        int rowA = node.posY >> 4;
        int rowB = actors[node.next].posY >> 4;
        byte count = node.params[5];
        int baseY = actors[node.next].posY;
        int shift = 0;
        
        // A linked node lower than this one is skipped.
        if (rowB > rowA)
          continue;
        shift = Math.abs(rowA - rowB);
        
        shift = shift * 16 * count / (count + 1);
        
        for (int j = 0; j < nodeCount; j++) {
          Actor other = actors[(nodeStart + j)];
          if (other.posY > baseY) {
            other.posY -= shift;
          }
        }
      }
    }
    
    for (int index = 0; index < nodeCount; index++) {
      Actor node = actors[(nodeStart + index)];
      if ((node.next != -1) && 
      
        (node.params[3] != 0) && (node.params[5] >= 1)) {
        int rowA = node.posY >> 4;
        int rowB = actors[node.next].posY >> 4;
        byte count = node.params[5];
        int gap = Math.abs(rowA - rowB);
        
        if (rowB > rowA)
          continue;
        // Each qualifying node grows the map on its own, so a later node copies from the already
        // grown data, using rows taken from the positions shifted in the first pass.
        byte[] grown = 
          new byte[MapRenderer.levelData.length + gap * count * MapRenderer.getColumns() * 2];
        System.arraycopy(MapRenderer.levelData, 0, grown, 0, rowA * MapRenderer.getColumns() * 2);
        
        for (int rep = 1; rep <= count; rep++) {
          System.arraycopy(MapRenderer.levelData, 
            rowB * MapRenderer.getColumns() * 2, 
            grown, 
            rowB * MapRenderer.getColumns() * 2 + rep * gap * MapRenderer.getColumns() * 2, 
            gap * MapRenderer.getColumns() * 2);
        }
        
        System.arraycopy(MapRenderer.levelData, 
          rowA * MapRenderer.getColumns() * 2, 
          grown, 
          (rowA + gap * count) * MapRenderer.getColumns() * 2, 
          MapRenderer.levelData.length - rowA * MapRenderer.getColumns() * 2);
        
        rows += gap * count;
        MapRenderer.levelData = grown;
      }
    }
    
    // Restores the node positions saved before both passes.
    for (int index = 0; index < nodeCount; index++) {
      actors[(nodeStart + index)].posY = savedY[index];
    }
    
    MapRenderer.setRows(rows);
  }
  
  /**
   * fly.bin holds an entry count, a table of 2-byte group end offsets, and the groups back to
   * back. Each group starts with its frame count and a table of frame end offsets, followed by the
   * frame bytes. Frames are stored in flyFrames in order, at most 200, and
   * flyGroups[group][frame] holds that global index as a byte.
   */
  private void loadFlyData() {
    int frameIndex = 0;
    try
    {
      DataInputStream stream = 
        new DataInputStream(
        "".getClass().getResourceAsStream("/fly.bin"));
      
      // Group offsets are measured from the first byte after the table; the stream is read group
      // by group in order.
      int entryCount = stream.readUnsignedShort();
      byte[] offsets = new byte[entryCount * 2];
      stream.readFully(offsets);
      
      flyGroups = new byte[entryCount][];
      flyFrames = new byte[200][];
      
      for (int group = 0; group < entryCount; group++) {
        int groupStart = 0;
        int groupEnd = 0;
        
        if (group == 0) {
          groupStart = 0;
        } else {
          groupStart = TileDraw.readUnsignedShort(offsets, (group - 1) * 2);
        }
        
        groupEnd = TileDraw.readUnsignedShort(offsets, group * 2);
        byte[] groupBytes = new byte[groupEnd - groupStart];
        stream.readFully(groupBytes);
        
        int frameCount = TileDraw.readUnsignedShort(groupBytes, 0);
        flyGroups[group] = new byte[frameCount];
        
        for (int frame = 0; frame < frameCount; frame++) {
          int frameStart = 0;
          int frameEnd = 0;
          
          if (frame == 0) {
            frameStart = 0;
          } else {
            // Frame-table entry k sits at byte 2 + 2k of the group, so reading at frame * 2 gives
            // the previous frame's end. With 3 frames the data begins at byte 8, and frame 1 is
            // copied from 8 + end0 to 8 + end1.
            frameStart = TileDraw.readUnsignedShort(groupBytes, frame * 2);
          }
          frameEnd = TileDraw.readUnsignedShort(groupBytes, (frame + 1) * 2);
          
          flyFrames[frameIndex] = new byte[frameEnd - frameStart];
          System.arraycopy(groupBytes, 
            frameStart + 2 + frameCount * 2, 
            flyFrames[frameIndex], 
            0, 
            flyFrames[frameIndex].length);
          
          flyGroups[group][frame] = ((byte)frameIndex);
          frameIndex++;
        }
      }
      
      stream.close();
    } catch (Exception error) {
      // A read failure is printed; groups loaded before it stay.
      error.printStackTrace();
    }
    
    TileDraw.collectGarbage();
  }
  
  static final byte[] getFlyGroup(int group) {
    return flyGroups[group];
  }
  
  /**
   * Edges are inclusive: left 0 with width 30 accepts x from 0 to 30.
   */
  static final boolean hitTest(int x, int y, int left, int top, int width, int height)
  {
    if (x < left)
      return false;
    if (x > left + width)
      return false;
    if (y < top)
      return false;
    if (y > top + height)
      return false;
    return true;
  }
  

  /**
   * In the listed states, a tap in the bottom-left 30x30 area acts as key code -6 and one in the
   * bottom-right acts as -7, through the normal key path; the left area is tested first.
   */
  protected final void pointerPressed(int pointerX, int pointerY)
  {
    switch (state)
    {
    case 1: 
    case 5: 
    case 6: 
    case 7: 
    case 8: 
    case 9: 
    case 11: 
    case 12: 
    case 13: 
    case 14: 
    case 15: 
    case 16: 
    case 17: 
    case 18: 
    case 19: 
    case 23: 
    case 24: 
    case 26: 
    case 29: 
    case 31: 
    case 32: 
    case 33: 
    case 35: 
    case 36: 
    case 37: 
      if (hitTest(pointerX, pointerY, 0, 130, 30, 30)) {
        keyPressed(-6);
        return;
      }
      
      if (hitTest(pointerX, pointerY, 98, 130, 30, 30)) {
        keyPressed(-7);
      }
      
      break;
    default: 
      break;
    }
  }
  
  /**
   * Mirrors pointerPressed so an emulated press is also released.
   */
  protected final void pointerReleased(int pointerX, int pointerY) {
    switch (state)
    {
    case 1: 
    case 5: 
    case 6: 
    case 7: 
    case 8: 
    case 9: 
    case 11: 
    case 12: 
    case 13: 
    case 14: 
    case 15: 
    case 16: 
    case 17: 
    case 18: 
    case 19: 
    case 23: 
    case 24: 
    case 26: 
    case 29: 
    case 31: 
    case 32: 
    case 33: 
    case 35: 
    case 36: 
    case 37: 
      if (hitTest(pointerX, pointerY, 0, 130, 30, 30))
      {
        keyReleased(-6);
        return;
      }
      
      if (hitTest(pointerX, pointerY, 98, 130, 30, 30)) {
        keyReleased(-7);
      }
      
      break;
    default: 
      break;
    }
  }
  
  /**
   * Flags accumulate until the next paint latches them, so presses made between frames are not
   * lost.
   */
  protected final void keyPressed(int keyCode) {
    pressedNow |= TileDraw.getKeyFlag(keyCode);
  }
  
  protected final void keyReleased(int keyCode) {
    releasedNow |= TileDraw.getKeyFlag(keyCode);
    

    if (state == 16) {
      // Digits are matched on release and only on the help screen (state 16). A wrong key resets
      // the count to 0 without being tried as a first digit.
      if (cheatCode[cheatIndex] == keyCode) {
        cheatIndex += 1;
      } else {
        cheatIndex = 0;
      }
      
      if (cheatIndex == cheatCode.length) {
        cheatEnabled = !cheatEnabled;
        cheatIndex = 0;
        return;
      }
    }
  }
  
  /**
   * Latches the key events gathered since the last frame. pressedKeys holds only this frame's new
   * presses, so isKeyPressed fires once per press. heldKeys adds the new presses and then clears
   * the releases. A key pressed and released within one frame still counts as pressed for that
   * frame but never shows as held.
   */
  private void updateKeyState() {
    pressedKeys = pressedNow;
    heldKeys |= pressedNow;
    heldKeys &= ~releasedNow;
    pressedNow = 0;
    releasedNow = 0;
  }
  
  /**
   * True when any bit of the mask was newly pressed this frame.
   */
  static final boolean isKeyPressed(int keyMask)
  {
    if ((pressedKeys & keyMask) != 0) {
      return true;
    }
    
    return false;
  }
  
  /**
   * True when any bit of the mask is still held.
   */
  static final boolean isKeyHeld(int keyMask)
  {
    if ((heldKeys & keyMask) != 0) {
      return true;
    }
    
    return false;
  }
  
  private final boolean anyKeyPressed() {
    if (pressedKeys != 0) {
      return true;
    }
    
    return false;
  }
  
  /**
   * Each frame repaints and waits for the paint to finish, then sleeps the rest of 100 ms; after a
   * frame longer than that, the next one runs at once. When running is cleared, the midlet exits.
   */
  public final void run() {
    while (running) {
      frameStartTime = System.currentTimeMillis();
      repaint();
      serviceRepaints();
      long frameTime = System.currentTimeMillis() - frameStartTime;
      if (frameTime < 100L) {
        try {
          Thread.sleep(100L - frameTime);
        }
        catch (Exception localException) {}
      }
    }
    GameDoMidlet.exitGame();
  }
  
  boolean paused = false;
  

  /**
   * Only the continue prompt clears paused; showNotify leaves it set.
   */
  protected final void hideNotify()
  {
    paused = true;
  }
  
  protected final void showNotify() {
    suppressInput = false;
  }
  
  /**
   * Held and pending keys are cleared on every prompt frame, so only a press latched at the start
   * of this frame resumes play. Resuming during state 0 or 1 turns soundOn off, and sound is
   * re-enabled only if soundOn is still set.
   */
  private void drawContinuePrompt(Graphics graphics) {
    graphics.setFont(smallFont);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("按任意键继续", 64, 80, 17);
    
    SoundPlayer.setEnabled(false);
    heldKeys = 0;
    pressedNow = 0;
    releasedNow = 0;
    
    if (anyKeyPressed()) {
      if ((state == 1) || (state == 0)) {
        soundOn = false;
      }
      
      pressedKeys = 0;
      paused = false;
      
      if (soundOn) {
        SoundPlayer.setEnabled(true);
      }
      else
        SoundPlayer.setEnabled(false);
    }
  }
  
  static final void clearKeyState() {
    heldKeys = 0;
    pressedNow = 0;
    releasedNow = 0;
    pressedKeys = 0;
  }
  
  /**
   * Draws the left label frame at the bottom-left corner and the right label frame + 5 at the
   * bottom-right.
   */
  private static final void drawSoftKeys(int leftFrame, int rightFrame) {
    graphics.setClip(0, 0, 128, 160);
    keyIcon.draw(graphics, 0, 160, false, false, leftFrame);
    keyIcon.draw(graphics, 128, 160, false, false, rightFrame + 5);
  }
  
  private static final void fillScreen(int color) {
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(color);
    graphics.fillRect(0, 0, 128, 160);
  }
  
  private static final void drawLoadingScreen() {
    graphics.setClip(0, 0, 128, 160);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("加载中...", 118, 150, 40);
  }
  

  /**
   * Each of 12 columns draws a black bar 2 * progress wide, clipped to its own 16-pixel strip;
   * left-half bars start at column * 14 and grow right, while right-half bars grow left. Progress
   * 3 gives 6-pixel bars.
   */
  private void drawWipeIn(Graphics graphics, int progress)
  {
    graphics.setColor(0);
    
    for (int column = 0; column < 12; column++) {
      if (column < 6) {
        graphics.setClip(column * 16, 0, 16, 160);
        graphics.fillRect(column * 14, 0, progress << 1, 160);
      }
      else {
        graphics.setClip(128 - (12 - column) * 16, 0, 16, 160);
        graphics.fillRect(128 - (12 - column) * 14 - (progress << 1) + 14, 0, progress << 1, 160);
      }
    }
    
    graphics.setClip(0, 0, 128, 160);
  }
  

  private void drawWipeOut(Graphics graphics, int progress)
  {
    graphics.setColor(0);
    // Same bars with width 2 * (12 - progress), so they shrink to nothing at progress 12.
    int inverse = 12 - progress;
    
    for (int column = 0; column < 12; column++) {
      if (column < 6) {
        graphics.setClip(column * 16, 0, 16, 160);
        graphics.fillRect(column * 14, 0, inverse << 1, 160);
      }
      else {
        graphics.setClip(128 - (12 - column) * 16, 0, 16, 160);
        graphics.fillRect(128 - (12 - column) * 14 - (inverse << 1) + 14, 0, inverse << 1, 160);
      }
    }
    
    graphics.setClip(0, 0, 128, 160);
  }
  
  /**
   * Titles and texts hold eight entries, so stageNumber must be 0 to 7 here. Confirm at stage 3
   * goes to the cleared screen; otherwise it starts loading the level.
   */
  private void drawMission() {
    splashSprite = null;
    
    String[] missionTitles = {
    
      "任务：1", 
      "任务：2", 
      "任务：3", 
      "任务：4", 
      "任务：5", 
      "任务：6", 
      "任务：7", 
      "任务：8" };
    

    String[] missionTexts = { 
      "调查迷之森林!", 
      "消灭大块头!", 
      "消灭迷之兔女郎!", 
      "消灭迷之兔女郎!", 
      "护送友军运输船,至少一艘安全到达目的地", 
      "消灭装甲奇兵！", 
      "消灭龙之者！", 
      "护送幼龙到达安全目的地" };
    

    graphics.setColor(16777215);
    drawWrappedText(missionTitles[stageNumber], missionTitles[stageNumber].length(), 34, 35, 18, 10);
    drawWrappedText(missionTexts[stageNumber], missionTexts[stageNumber].length(), 2, 55, 20, 9);
    
    drawSoftKeys(1, 3);
    
    if (isKeyPressed(132112)) {
      if (stageNumber == 3) {
        state = 35;
        splashSprite = null;
        breakSprite = null;
        return;
      }
      state = 8;
      splashSprite = null;
      breakSprite = null;
    }
    
    if (isKeyPressed(262144)) {
      state = 23;
      stageTimer = 115;
      stageReady = false;
    }
  }
  
  /**
   * Same toggle as drawSettings, returning to the pause menu.
   */
  private void drawSoundSettings() {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("设置", 64, 20, 17);
    graphics.drawString("声音：", 64, 80, 17);
    
    if (soundOn) {
      graphics.drawString("开", 84, 80, 17);
    } else {
      graphics.drawString("关", 84, 80, 17);
    }
    
    if (isKeyPressed(132112)) {
      soundOn = !soundOn;
      SoundPlayer.setEnabled(musicOn && soundOn);
    }
    
    if (isKeyPressed(262144)) {
      state = 11;
    }
    
    drawSoftKeys(1, 3);
  }
  
  /**
   * Same scroll as the in-game help overlay, reset to 252; leaving resets it to 130 for the menu
   * screens.
   */
  private void drawPauseHelp()
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setFont(Font.getFont(0, 0, 8));
    graphics.setClip(0, 15, 128, 100);
    graphics.setColor(16777215);
    
    if (scrollOffset < 42 - 14 * lineSpacing) {
      scrollOffset = 252;
    }
    
    scrollOffset -= 2;
    
    for (int i = 0; i < 14; i++) {
      int y = scrollOffset + lineSpacing * i;
      drawFontText(graphics, helpLines[i], 64, y, 17);
    }
    
    graphics.setClip(0, 0, 128, 160);
    drawSoftKeys(0, 3);
    
    if (isKeyPressed(262144)) {
      state = 11;
      scrollOffset = 130;
    }
  }
  
  /**
   * Confirm clears the level and returns to the menu; cancel goes back to the pause menu. Both
   * reload the menu sprites.
   */
  private void drawReturnConfirm(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("返回主菜单？", 54, 70, 17);
    
    drawSoftKeys(1, 3);
    
    if (isKeyPressed(132112)) {
      loadBreakAndSplash();
      state = 5;
      clearLevelData();
    }
    
    if (isKeyPressed(262144)) {
      state = 11;
      loadBreakAndSplash();
    }
  }
  

  /**
   * Loads the logo sprite that state 13 animates next.
   */
  private void drawExitConfirm()
  {
    breakSprite = null;
    
    if (logoSprite == null) {
      logoSprite = loadSprite("/gplus.bsprite");
      logoSprite.prepare(0, 0, -1, -1);
      logoSprite.complete();
    }
    
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("确认退出游戏？", 64, 80, 17);
    graphics.drawString("确认", 25, 130, 17);
    graphics.drawString("返回", 103, 130, 17);
    
    if (isKeyPressed(132112)) {
      state = 13;
    }
    
    if (isKeyPressed(262144)) {
      state = 5;
    }
  }
  
  /**
   * Both keys end the loop; the confirm key first requests the more-games link.
   */
  private void drawExitAd() {
    logoSprite.playAnimation(graphics, 5, 0, 0, 0, 0, 0, false);
    
    if (isKeyPressed(132112)) {
      try {
        GameDoMidlet.instance.platformRequest("http://portal.example/more");
      } catch (Exception error) {
        error.printStackTrace();
      }
      
      running = false;
    }
    
    if (isKeyPressed(262144)) {
      running = false;
    }
  }
  
  /**
   * The save record, 17 bytes.
   */
  static byte[] saveBuffer = new byte[17];
  /**
   * Set when a stage is finished and saved; loadProgress decodes it from byte 1 of the buffer.
   */
  static boolean hasSave = false;
  
  /**
   * Opens or creates the store and uses record 1. With no record, a read returns without touching
   * the buffer and a write adds the record. Any exception is ignored, leaving saveBuffer
   * unchanged.
   */
  public static final void accessRecordStore(boolean write)
  {
    try {
      RecordStore store = RecordStore.openRecordStore("Crazy_Boy", true);
      if (store.getNumRecords() <= 0) {
        if (!write) {
          store.closeRecordStore();
          return;
        }
        
        store.addRecord(saveBuffer, 0, 17);
      } else if (write) {
        store.setRecord(1, saveBuffer, 0, 17);
      } else {
        store.getRecord(1, saveBuffer, 0);
      }
      store.closeRecordStore();
    }
    catch (Exception localException) {}
  }
  
  /**
   * Encodes into saveBuffer only: byte 1 holds the save flag, bytes 4 and 5 the stage, low byte
   * first, and byte 14 the hero. Nothing reaches the store until accessRecordStore(true).
   */
  public final void saveProgress()
  {
    writeByte(saveBuffer, 1, hasSave ? 1 : 0);
    writeShort(saveBuffer, 4, (short)stageNumber);
    writeByte(saveBuffer, 14, heroChoice);
  }
  
  public final void loadProgress() {
    hasSave = readByte(saveBuffer, 1) == 1;
    heroChoice = readByte(saveBuffer, 14);
    stageNumber = readShort(saveBuffer, 4);
  }
  

  /**
   * Returns the index after the written byte, so writes can be chained.
   */
  static final int writeByte(byte[] bytes, int id, int value) {
    bytes[(id++)] = ((byte)value);
    return id;
  }
  
  /**
   * Low byte first: 0x0102 is written as 0x02 then 0x01.
   */
  static final int writeShort(byte[] bytes, int id, short value)
  {
    bytes[(id++)] = ((byte)(value & 0xFF));
    bytes[(id++)] = ((byte)(value >>> 8 & 0xFF));
    return id;
  }
  
  static final byte readByte(byte[] bytes, int id) {
    return bytes[id];
  }
  
  /**
   * Reads the pair back low byte first as a signed short.
   */
  static final short readShort(byte[] data, int offset)
  {
    return (short)(data[(offset++)] & 0xFF | (data[offset] & 0xFF) << 8);
  }
  
  private void drawClearedScreen(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("通关，请重新开始!", 64, 80, 17);
    
    drawSoftKeys(0, 3);
    
    if (isKeyPressed(262144)) {
      state = 5;
      loadBreakAndSplash();
      clearLevelData();
    }
  }
  
  /**
   * Changes only the buffer; the stored record keeps its old contents until the next write.
   */
  private void resetSave() {
    hasSave = false;
    stageNumber = 0;
    saveProgress();
  }
  
  /**
   * Confirm starts hero selection with fresh fly data, effects and bullet pool and a reset save
   * buffer.
   */
  private void drawClearConfirm(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 160);
    graphics.setColor(16777215);
    graphics.drawString("确认清除存档?", 64, 80, 17);
    
    drawSoftKeys(1, 3);
    
    if (isKeyPressed(132112)) {
      state = 22;
      loadFlyData();
      Effects.init();
      Bullet.initPool();
      
      resetSave();
      TileDraw.collectGarbage();
    } else if (isKeyPressed(262144)) {
      state = 5;
    }
  }
  
  /**
   * drawString does not accept the VCENTER anchor in MIDP, so VCENTER is swapped for TOP and y is
   * moved up 80 pixels instead.
   */
  static final void drawFontText(Graphics graphics, String text, int x, int y, int anchor)
  {
    graphics.setFont(Font.getFont(0, 0, 8));
    
    if ((anchor & 0x2) != 0) {
      anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
      y -= 80;
    }
    
    graphics.drawString(text, x, y, anchor);
  }
}
