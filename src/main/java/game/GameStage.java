/*
 * Runs the in-game screen as a state machine held in state, which drives painting, input and
 * ticking: one state for loading, one for play, and others for the text panel, message dialog, end
 * screen and help screens. Entering loading picks one of three loaders by loadPhase: new game,
 * restore from save, or change of map. Each loader runs on its own thread and sets loaded, which
 * paintContent polls each frame before it sets up the camera and returns to play. Every state
 * change goes through setState or sendStateEvent, which dispatch an event carrying the old and new
 * values on the EventBus. The static instance, player and camera are shared with other classes;
 * the constructor sets them and destroy clears them.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import m.Main;

public final class GameStage extends WidgetContainer implements TripleIntListener {
   /**
    * Set by the constructor and cleared by destroy; the spawn and refresh methods reach the map
    * through it rather than through this.
    */
   public static GameStage instance;
   /**
    * Map number that startGameInit and startLoadingMap load as resource "m" + stageId;
    * restoreScene overwrites it from the save.
    */
   public int stageId = 1;
   public int mainVar;
   public int leftSoftKey;
   public int rightSoftKey;
   public int scriptValue;
   public boolean scrolledDown;
   /**
    * Set when the bottom bar finishes sliding back into view and cleared only once it has slid
    * fully out; the bar buttons react to taps only while it is true.
    */
   public boolean settled;
   /**
    * How far, in pixels, the bottom HUD bar is pushed down off screen, from 0 up to frameHeight;
    * it is added to every bar drawing and bar hit-test y.
    */
   public int slideOffset;
   public boolean letterboxing;
   public boolean letterboxClosing;
   public int progressBarHeight = 0;
   public int progressBarWidth;
   public int textWidth;
   public int panelWidth = GameConfig.screenWidth - 12 - 8;
   /**
    * Current mode that paintContent, onKeyPressed and the pointer handlers branch on; change it
    * through setState or sendStateEvent so listeners receive the event.
    */
   public int state;
   public SpriteNode panelArrow;
   public int textScroll = 0;
   public int dialogMode;
   public int dialogChoice;
   public Image canButtonImage;
   public Image heroImage;
   /**
    * Page shown in the text panel; pageCount is recomputed on every paint of the panel or dialog,
    * so key handlers see the count from the last frame.
    */
   public int pageIndex = 0;
   public boolean pageFlipped = false;
   public int pageCount;
   public String speakerName;
   public Random random = new Random();
   public MessageDialog dialog;
   public MessageDialog confirmDialog;
   public MessageDialog menuDialog;
   public Graphics currentGraphics;
   public int panelHeight;
   public Image loadingBarImage;
   public Image loadingFillImage;
   public int loadingFillHeight;
   public SelectionMenu menuPanel;
   public SelectionMenu shopPanel;
   public int tipIndex;
   public StringBuffer textBuffer;
   public Font font;
   public int fontHeight;
   /**
    * Floating texts shown above the player one at a time, oldest first; each entry rises for ten
    * frames and is then removed.
    */
   public Vector messageQueue = new Vector();
   public int messageX;
   public int messageY;
   public int messageOffset;
   public String dialogTitle;
   public String dialogText;
   public int dialogPosition;
   public HeartbeatThread heartbeat = HeartbeatThread.getInstance();
   public static Player2 player;
   public GameMap stageMap = new GameMap();
   public TaskProgress taskProgress = new TaskProgress();
   public EventBus eventBus = new EventBus();
   public static Camera camera;
   public boolean autoScroll = true;
   public static int firstLevel = 1;
   /**
    * Percent shown on the loading bar; while waiting it is only an animated value that wraps at
    * 100, not real progress.
    */
   public int progressValue = 0;
   /**
    * Set by a loader thread when its work ends, also after a caught exception, and cleared by
    * paintContent once it finishes loading.
    */
   public boolean loaded;
   public int panelX;
   public int panelY;
   /**
    * Full-screen fill color drawn over the scene when 0 or above; -1 turns it off.
    */
   public int overlayColor = -1;
   public int mapTintColor = -1;
   public boolean showHud = true;
   public TimedAction numberSprite;
   public TimedAction skillSpriteA;
   public SpriteNode acrossSprite;
   public TimedAction skillSpriteB;
   public SpriteNode arrowNode;
   /**
    * When true, keys in the play state are ignored.
    */
   public boolean inputLocked = false;
   public int stageIndex;
   public int startPosX;
   public int startPosY;
   public int spawnDirection;
   /**
    * Prevents a loader thread from starting more than once per loading pass; changeStage and
    * restoreSave reset it.
    */
   public boolean loadStarted = false;
   /**
    * Selects the loader that paintContent starts: 0 new game, 1 restore from save, 2 change of
    * map.
    */
   public int loadPhase = 0;
   public Image backgroundImage;
   public Image buttonBarImage;
   public Image frameImage;
   public Image skillIconImage;
   public int buttonBarHeight;
   public int buttonWidth;
   public int frameHeight;
   public int labelWidth;
   public int lineHeight;
   public int barWidth;
   public int skillIconWidth;
   public int skillIconHeight;
   public int skillRowX;
   public int skillRowY;
   public Image itemsImage;
   public int itemFrameWidth;
   public int itemFrameHeight;
   public Image digitImage;
   public int digitWidth;
   public Image labelImage;
   public Image counterDigitImage;
   public int labelImageWidth;
   public int labelImageHeight;
   public int counterDigitWidth;
   public int counterHeight;
   public int counterTextWidth;
   public int labelImageX;
   /**
    * Indices into Constants.labels for the two bottom button captions, swapped when
    * GameCanvas.keysSwapped is set.
    */
   public int leftLabelIndex;
   public int rightLabelIndex;
   /**
    * Message that drawToast draws for one second after showToast stores it together with the time.
    */
   public static String toastText;
   public static long toastTime;

   /**
    * Creating a stage replaces the static player and camera, loads the HUD images and registers
    * stageMap for events; instance is set only after loadImages returns.
    */
   public GameStage() {
      this.leftSoftKey = 0;
      this.rightSoftKey = 1;
      // Swapping the caption indices keeps the labels in step with onPointerPressed, which swaps
      // the actions of the two buttons under the same flag.
      if (GameCanvas.keysSwapped) {
         this.leftLabelIndex = 3;
         this.rightLabelIndex = 2;
      } else {
         this.leftLabelIndex = 2;
         this.rightLabelIndex = 3;
      }

      player = new Player2();
      camera = new Camera();
      this.loadImages();
      instance = this;
      EventBus.addListener(this.stageMap);
   }

   /**
    * Loads each HUD image only while its field is null, so repeated calls reuse the earlier images
    * and metrics. The block order matters: barWidth needs buttonWidth, and the skill row position
    * needs buttonWidth, barWidth and frameHeight, so those images must load first.
    */
   public final void loadImages() {
      if (this.backgroundImage == null) {
         this.backgroundImage = ImageLoader.load("ui_bgk1");
         this.backgroundImage.getWidth();
         this.backgroundImage.getHeight();
      }

      if (this.buttonBarImage == null) {
         this.buttonBarImage = ImageLoader.load("ui_anniu1");
         this.buttonWidth = this.buttonBarImage.getWidth();
         this.buttonBarHeight = this.buttonBarImage.getHeight();
         this.barWidth = GameConfig.screenWidth - 2 * this.buttonWidth;
      }

      if (this.digitImage == null) {
         this.digitImage = ImageLoader.load("ui_n03", true);
         // The digit image is a strip of 15 equal glyphs, so one glyph is a fifteenth of the
         // width.
         this.digitWidth = this.digitImage.getWidth() / 15;
         this.digitImage.getHeight();
      }

      this.labelWidth = GameConfig.fontWidth * 2;
      this.lineHeight = GameConfig.fontHeight;
      if (this.frameImage == null) {
         this.frameImage = ImageLoader.load("ui_akuang1");
         this.frameImage.getWidth();
         this.frameHeight = this.frameImage.getHeight();
      }

      if (this.skillIconImage == null) {
         this.skillIconImage = ImageLoader.load("ui_jnk1");
         this.skillIconWidth = this.skillIconImage.getWidth();
         this.skillIconHeight = this.skillIconImage.getHeight();
         // Centers five icons with four 4-pixel gaps in the bar between the two buttons. With
         // screenWidth 240, buttonWidth 40 and icon width 24, barWidth is 160, the row is 136
         // wide, and skillRowX is 40 + 80 - 68 = 52.
         this.skillRowX = this.buttonWidth + this.barWidth / 2 - (this.skillIconWidth * 5 + 16) / 2;
         // Centers the icons vertically on the middle of the frame strip, then moves them 6 pixels
         // lower.
         this.skillRowY = GameConfig.screenHeight - this.frameHeight / 2 - this.skillIconHeight / 2 + 6;
      }

      if (this.labelImage == null) {
         this.labelImage = ImageLoader.load("ui_awenzi3", true);
         this.labelImageWidth = this.labelImage.getWidth();
         this.labelImageHeight = this.labelImage.getHeight();
         // Right-aligns the label image with a 4-pixel margin; drawCounter places the combo digits
         // to its left.
         this.labelImageX = GameConfig.screenWidth - this.labelImageWidth - 4;
      }

      if (this.counterDigitImage == null) {
         this.counterDigitImage = ImageLoader.load("ui_n06", true);
         this.counterDigitWidth = this.counterDigitImage.getWidth() / 10;
         this.counterHeight = this.counterDigitImage.getHeight();
      }

      if (this.itemsImage == null) {
         this.itemsImage = ImageLoader.load("ui_items2", true);
         // The items sheet is a 3 by 2 grid of equal frames.
         this.itemFrameWidth = this.itemsImage.getWidth() / 3;
         this.itemFrameHeight = this.itemsImage.getHeight() / 2;
      }

      if (this.heroImage == null) {
         this.heroImage = ImageLoader.load("ui_hero", true);
      }

      if (this.canButtonImage == null) {
         this.canButtonImage = ImageLoader.load("ui_canniu", true);
      }

      this.canButtonImage.getWidth();
      this.canButtonImage.getHeight();
   }

   /**
    * Sets state and dispatches event code 1 with the given old and new values as strings. Unlike
    * setState, the caller chooses the old value, so sendStateEvent(1, 5) reports leaving the
    * dialog state.
    */
   public final void sendStateEvent(int newState, int oldState) {
      this.state = newState;
      ParamMap event = new ParamMap();
      event.code = 1;
      event.setParam("old", "" + oldState);
      event.setParam("new", "" + newState);
      EventBus.dispatchEvent(event);
   }

   /**
    * Records the current state as the old value before switching, then dispatches the same code 1
    * event.
    */
   public final void setState(int newState) {
      int previousState = this.state;
      this.state = newState;
      ParamMap event = new ParamMap();
      event.code = 1;
      event.setParam("old", "" + previousState);
      event.setParam("new", "" + newState);
      EventBus.dispatchEvent(event);
   }

   /**
    * Paints one frame; currentGraphics keeps this Graphics for showMenuDialog, which runs outside
    * painting.
    */
   public final void paintContent(Graphics graphics) {
      this.currentGraphics = graphics;
      // The first paint fixes the font metrics and the text panel geometry. With fontHeight 16,
      // panelHeight is 3 * 16 + 25 = 73, and the panel sits 75 pixels above the bottom of the
      // screen.
      if (this.font == null) {
         this.font = graphics.getFont();
         this.fontHeight = this.font.getHeight();
         this.font.stringWidth("宽");
         this.panelHeight = this.fontHeight * 3 + 11 + 6 + 8;
         this.panelX = GameConfig.screenWidth / 2 - this.panelWidth / 2;
         this.panelY = GameConfig.screenHeight - 75 - this.panelHeight;
      }

      // Loading first waits for the screen transition, then starts the chosen loader once and
      // animates the bar until the loader thread sets loaded.
      if (this.state == 2) {
         if (!Effects.transitionDone) {
            Effects.drawTransition(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 20, 20, true);
         } else {
            if (!this.loadStarted) {
               if (this.loadPhase == 0) {
                  this.startGameInit();
               } else if (this.loadPhase == 1) {
                  this.startLoadingMap();
               } else if (this.loadPhase == 2) {
                  this.startLoadingStage();
               }

               this.loadStarted = true;
            }

            // Loading has ended: a full bar is shown for one frame, the camera is fitted to the
            // new map and centered on the player, the bar is reset, a random tip is picked for the
            // next load, and the state returns to play state 1.
            if (this.loaded) {
               this.loaded = false;
               this.drawLoadingProgress(graphics, 100);
               camera.setLevelSize(this.stageMap);
               camera.focusOn(player);
               this.progressValue = 0;
               this.loadingBarImage = null;
               // nextInt can be negative, so the remainder lies between -(length-1) and length-1,
               // and abs brings it into 0..length-1.
               this.tipIndex = Math.abs(this.random.nextInt() % GameConfig.helpTexts.length);
               this.sendStateEvent(1, 2);
            } else {
               // The bar advances 5 each frame and wraps to 0, so it cycles every 20 frames until
               // loaded is set.
               this.progressValue += 5;
               if (this.progressValue >= 100) {
                  this.progressValue = 0;
               }

               this.drawLoadingProgress(graphics, this.progressValue);
            }
         }
      } else if (this.state == 6) {
         this.drawEndScreen(graphics);
      } else {
         this.stageMap.paint(graphics, GameConfig.screenWidth, GameConfig.screenHeight);
         this.drawCounter(graphics);
         if (this.showHud) {
            this.drawHud(graphics);
         }

         // Only the head of the queue is drawn. messageOffset grows by 2 per frame and lifts the
         // text; at 20, after ten frames, the entry is removed and the next one starts from 0.
         if (this.messageQueue.size() > 0) {
            if (this.messageOffset < 20) {
               this.messageOffset += 2;
               String s = (String)this.messageQueue.elementAt(0);
               int stringWidth = this.font.stringWidth(s);
               // Centers the text on the player's screen position, 56 pixels plus one line above
               // the player's y.
               this.messageX = player.getX() - camera.x - stringWidth / 2;
               this.messageY = player.getY() - camera.y - this.fontHeight - 56 - this.messageOffset;
               // The text is drawn twice, one pixel apart in two colors, to give it an edge.
               graphics.setColor(16726329);
               graphics.drawString(s, this.messageX, this.messageY - 1, 20);
               graphics.setColor(16775225);
               graphics.drawString(s, this.messageX, this.messageY, 20);
               graphics.setColor(0);
            } else {
               this.messageQueue.removeElementAt(0);
               this.messageOffset = 0;
            }
         }

         if (this.state == 5) {
            this.drawDialog(graphics);
         }

         // A confirm dialog with any result other than 9 is consumed here; result 14 also returns
         // to the main menu.
         if (this.confirmDialog != null && this.confirmDialog.resultCode != 9) {
            if (this.confirmDialog.resultCode == 14) {
               this.returnToMenu();
            }

            this.confirmDialog = null;
         }

         if (Effects.transitionDone) {
            Effects.drawTransition(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 20, 20, false);
         }
      }

      // The letterbox, text panel, help, overlay and toast are drawn after every state branch, so
      // they sit on top of loading, the end screen and the map alike.
      if (this.letterboxing) {
         Effects.fadeScreen(graphics, 56, this.letterboxClosing);
      }

      if (this.state == 4) {
         this.drawTextPanel(graphics);
      } else if (this.state == 7) {
         // Joins the first eight help texts with "|", so helpTexts needs at least eight entries.
         String help = GameConfig.helpTexts[0];
         for (int i = 1; i < 8; ++i) {
            help += "|" + GameConfig.helpTexts[i];
         }

         ArgUtil.drawToast(graphics, help);
      }

      if (this.overlayColor >= 0) {
         graphics.setColor(this.overlayColor);
         graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      }

      // The toast is drawn last so nothing covers it.
      drawToast(graphics);
   }

   /**
    * Per-tick update outside loading. It moves the camera, updates the visible map region, and
    * slides the bottom bar down while the player stands in its band and back up otherwise.
    */
   public final void onEmpty() {
      if (this.state != 2) {
         camera.update();
         this.stageMap.update(camera.x, camera.y, GameConfig.screenWidth, GameConfig.screenHeight);
         // The player counts as behind the bar once its screen y reaches half the frame height
         // above the bottom edge.
         if (player.getY() - camera.y >= GameConfig.screenHeight - this.frameHeight / 2) {
            this.scrolledDown = true;
         } else {
            this.scrolledDown = false;
         }

         // Sliding down moves 4 pixels per tick. While the bar is still moving the method returns
         // early with settled unchanged; past frameHeight it clamps and clears settled. Sliding up
         // sets settled only when the offset drops below 0 and is clamped to 0.
         if (this.scrolledDown) {
            this.slideOffset += 4;
            if (this.slideOffset <= this.frameHeight) {
               return;
            }

            this.slideOffset = this.frameHeight;
            this.settled = false;
         } else {
            this.slideOffset -= 4;
            if (this.slideOffset < 0) {
               this.slideOffset = 0;
               this.settled = true;
            }
         }
      }

   }

   /**
    * Routes a key by state. The text panel, dialog and end screen have their own handlers, help
    * screens 3 and 7 close on any key, and the play state passes keys to the player.
    */
   public final void onKeyPressed(int keyCode, int action) {
      if (this.state == 4) {
         this.onTextPanelKey(keyCode, action);
      } else if (this.state == 5) {
         this.onDialogKey(keyCode, action);
      } else if (this.state == 6) {
         this.leaveEndScreen(keyCode, action);
      } else if (this.state == 3 || this.state == 7) {
         // Any key leaves these screens for state 1 and broadcasts 256 on the EventBus.
         this.sendStateEvent(1, this.state);
         EventBus.broadcast(256);
      } else {
         // Play input is ignored while inputLocked is set or while the player is in its state 5.
         if (this.state == 1 && !this.inputLocked && player.getState() != 5) {
            // Action 99 opens the inventory and returns. Action 98 opens the menu but still falls
            // through, so the player also receives it.
            if (action == 99) {
               new InventoryPanel(0).show();
               return;
            }

            if (action == 98) {
               this.openMenu();
            }

            player.handleKey(action, keyCode);
         }

      }
   }

   public final void onKeyReleased(int keyCode, int action) {
      if (this.state == 1) {
         player.onRelease(keyCode, action);
      }

   }

   /**
    * Turns taps into the same calls that keys make. A tap inside the text panel acts as key 48,
    * any tap leaves the end screen, and in play the bottom bar is split into a left button, a
    * right button and the skill row.
    */
   public final void onPointerPressed(int x, int y) {
      if (this.state == 4) {
         if (ArgUtil.inRect(x, y, this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
            this.onTextPanelKey(48, -1);
         }

      } else if (this.state == 6) {
         this.leaveEndScreen(-1, 99);
      } else if (this.state == 1) {
         // The bar buttons react only once the bar is settled in view; their actions swap with
         // GameCanvas.keysSwapped to match the swapped captions.
         if (this.settled && ArgUtil.inRect(x, y, 0, GameConfig.screenHeight - this.buttonBarHeight, this.buttonWidth, this.buttonBarHeight)) {
            if (GameCanvas.keysSwapped) {
               this.onKeyPressed(0, 98);
            } else {
               this.onKeyPressed(0, 99);
            }
         } else if (this.settled && ArgUtil.inRect(x, y, GameConfig.screenWidth - this.buttonWidth, GameConfig.screenHeight - this.buttonBarHeight, this.buttonWidth, this.buttonBarHeight)) {
            if (GameCanvas.keysSwapped) {
               this.onKeyPressed(0, 99);
            } else {
               this.onKeyPressed(0, 98);
            }
         } else if (this.settled && ArgUtil.inRect(x, y, this.buttonWidth, GameConfig.screenHeight - this.buttonBarHeight, GameConfig.screenWidth - 2 * this.buttonWidth, this.buttonBarHeight)) {
            int key = -1;

            // Tests the same icon rectangles that drawHud draws, including slideOffset. The icons
            // map in order to key codes 42, 49, 55, 57 and 35, the MIDP codes for *, 1, 7, 9 and
            // #. A tap inside the bar but between icons does nothing.
            for(int i = 0; i < 5; ++i) {
               if (ArgUtil.inRect(x, y, this.skillRowX + i * (this.skillIconWidth + 4), this.skillRowY + this.slideOffset, this.skillIconWidth, this.skillIconHeight)) {
                  switch(i) {
                  case 0:
                     key = 42;
                     break;
                  case 1:
                     key = 49;
                     break;
                  case 2:
                     key = 55;
                     break;
                  case 3:
                     key = 57;
                     break;
                  case 4:
                     key = 35;
                  }

                  player.handleMenuKey(key);
                  return;
               }
            }

         } else {
            // Other taps go to the player in map coordinates, found by adding the camera offset.
            player.onPointerPressed(x + camera.x, y + camera.y);
         }
      }
   }

   /**
    * In the dialog state, a release either advances scrolling text in mode 1 or closes the menu
    * dialog when its result is 14 or 15. The release then reaches the player in screen coordinates
    * in every state.
    */
   public final void onPointerReleased(int x, int y) {
      if (this.state == 5) {
         if (this.dialogMode == 1) {
            this.onDialogKey(0, 8);
         } else if (this.menuDialog.resultCode == 14 || this.dialogMode == 1) {
            this.dialogChoice = -1;
            this.dialogMode = 0;
            this.sendStateEvent(1, 5);
         } else if (this.menuDialog.resultCode == 15) {
            this.dialogChoice = -1;
            this.dialogMode = 0;
            this.sendStateEvent(1, 5);
         }
      }

      player.onPointerReleased(x, y);
   }

   /**
    * A new game, or a continue with no saved scene, starts loader phase 0; a successful
    * restoreSave has already entered loading with phase 1.
    */
   public final void startGame(boolean newGame) {
      this.cancelPlayerAction();
      if (!newGame && this.restoreSave()) {
         ;
      } else {
         this.progressValue = 0;
         this.loadPhase = 0;
         this.setState(2);
      }
   }

   public final void cancelPlayerAction() {
      if (player != null) {
         player.cancelAction();
      }

   }

   /**
    * Opens SaveStore and checks for the scene record. Without the record the store is closed and
    * false returned; with it the store stays open, and the phase 1 loader thread reads the rest
    * and closes the store when done.
    */
   public final boolean restoreSave() {
      try {
         SaveStore.open();
         if (SaveStore.load("scence") == null) {
            SaveStore.close();
            return false;
         }

         this.progressValue = 0;
         this.loadPhase = 1;
         this.loadStarted = false;
         this.setState(2);
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Writes scene, player, task progress, map data and box data while the store is open, then
    * closes it; player settings are saved after the close. An exception stops the remaining writes
    * and is only printed.
    */
   public final void saveGame() {
      try {
         SaveStore.open();
         this.saveScene();
         player.saveGame();
         this.taskProgress.save();
         this.stageMap.saveData();
         this.stageMap.saveBox();
         SaveStore.close();
         player.saveSettings();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws the HUD: HP and MP bars with the portrait image, the level number, the map name, and
    * the bottom bar with its buttons and five skill slots. Every part of the bar is shifted by
    * slideOffset.
    */
   public final void drawHud(Graphics graphics) {
      graphics.setColor(15730953);
      // The whole block is skipped when hpTotal is not positive, which keeps the HP scaling from
      // dividing by zero.
      if (this.backgroundImage != null && player.hpTotal > 0) {
         graphics.setColor(7168365);
         graphics.fillRect(39, 27, 60, 7);
         graphics.setColor(15730953);
         // HP fills a 60-pixel track in proportion: hp 30 of hpTotal 120 gives 30 * 60 / 120 = 15
         // pixels. MP below uses a 48-pixel track the same way.
         graphics.fillRect(39, 27, player.hp * 60 / player.hpTotal, 7);
         graphics.drawImage(this.backgroundImage, 5, 5, 20);
         graphics.setColor(7168365);
         graphics.fillRect(39, 39, 48, 7);
         graphics.setColor(2167763);
         graphics.fillRect(39, 39, player.mp * 48 / player.mpTotal, 7);
         graphics.drawImage(this.backgroundImage, 5, 5, 20);
         // Width of the level number in glyphs, used to center it on x 25; level 12 with
         // digitWidth 8 gives 16, so drawing starts at x 17.
         int levelWidth = ("" + player.level).length() * this.digitWidth;
         ArgUtil.drawNumber(graphics, this.digitImage, player.level, 25 - levelWidth / 2, 41, this.digitWidth, 15, 1);
      }

      graphics.setColor(65280);
      if (this.stageMap.mapName != null && !"".equals(this.stageMap.mapName)) {
         String levelText = this.stageMap.mapName;
         graphics.drawString(levelText, GameConfig.screenWidth - this.font.stringWidth(levelText), 0, 20);
      }

      graphics.drawImage(this.buttonBarImage, 0, GameConfig.screenHeight - this.buttonBarHeight + this.slideOffset, 20);
      graphics.setColor(16777215);
      graphics.drawString(Constants.labels[this.leftLabelIndex], this.buttonWidth / 2 - this.labelWidth / 2, GameConfig.screenHeight - this.buttonBarHeight / 2 - this.lineHeight / 2 + this.slideOffset, 20);
      // The right button reuses the left button image mirrored, since transform 2 is
      // Sprite.TRANS_MIRROR.
      graphics.drawRegion(this.buttonBarImage, 0, 0, this.buttonWidth, this.buttonBarHeight, 2, GameConfig.screenWidth - this.buttonWidth, GameConfig.screenHeight - this.buttonBarHeight + this.slideOffset, 20);
      graphics.setColor(16777215);
      graphics.drawString(Constants.labels[this.rightLabelIndex], GameConfig.screenWidth - this.buttonWidth / 2 - this.labelWidth / 2, GameConfig.screenHeight - this.buttonBarHeight / 2 - this.lineHeight / 2 + this.slideOffset, 20);
      ArgUtil.drawStretchBar(graphics, this.buttonWidth, GameConfig.screenHeight - this.frameHeight + this.slideOffset, this.barWidth, this.frameImage, -1);

      for(int i = 0; i < 5; ++i) {
         graphics.drawImage(this.skillIconImage, this.skillRowX + i * (this.skillIconWidth + 4), this.skillRowY + this.slideOffset, 20);
         // Centers one frame of the 3 by 2 item sheet in each slot; GameConfig.keyOrder[i] gives
         // the column as value % 3 and the row as value / 3, so value 4 is column 1, row 1.
         ImageLoader.drawFrame(graphics, this.itemsImage, this.skillRowX + i * (this.skillIconWidth + 4) + this.skillIconWidth / 2 - this.itemFrameWidth / 2, this.skillRowY + this.slideOffset + this.skillIconHeight / 2 - this.itemFrameHeight / 2, 3, 2, GameConfig.keyOrder[i] % 3, GameConfig.keyOrder[i] / 3);
         // The key digit overlays are drawn only when GameConfig.isRelease() is true.
         if (GameConfig.isRelease()) {
            ImageLoader.drawFrame(graphics, this.digitImage, this.skillRowX + i * (this.skillIconWidth + 4) + 2, this.skillRowY + this.slideOffset, 15, 1, GameConfig.keyIndices[i], 0);
         }
      }

   }

   /**
    * Paints the paged text panel: the panel box, the speaker name right-aligned near the top, the
    * wrapped text clipped to the viewport and shifted up by whole pages, and finally the arrow
    * sprite.
    */
   public final void drawTextPanel(Graphics graphics) {
      graphics.setColor(1192744);

      try {
         // Nothing is drawn once pageIndex has moved past the last known page.
         if (this.pageCount > 0 && this.pageIndex > this.pageCount - 1) {
            return;
         }

         if (this.font == null) {
            this.font = graphics.getFont();
            this.fontHeight = this.font.getHeight();
         }

         if (this.textWidth == 0) {
            // Leaves 13 pixels on each side, matching the text x of panelX + 13.
            this.textWidth = this.panelWidth - 26;
         }

         int totalLines = TextUtil.countLines(this.textBuffer.toString(), this.textWidth);
         ArgUtil.drawPanel(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
         int drawX = this.panelX + this.panelWidth - 32 - this.font.stringWidth(this.speakerName);
         TextUtil.drawOutline(graphics, this.speakerName, drawX, this.panelY + 11 + 3, 12779520, 16708205, 36);
         // The viewport is the panel height less 11 + 6 + 4 pixels of padding; with panelHeight 73
         // it is 52.
         int viewportHeight = this.panelHeight - 11 - 6;
         viewportHeight -= 4;
         graphics.setClip(this.panelX, this.panelY + 11 + 3, this.panelWidth, viewportHeight);
         // Each page scrolls the text up by one viewport height, so the clip shows page pageIndex.
         int currentLineY = this.panelY + 11 + 3 + 4 - this.pageIndex * (viewportHeight);
         graphics.setColor(1192744);
         TextUtil.drawWrapped(graphics, this.textBuffer.toString(), this.panelX + 13, currentLineY, this.textWidth);
         // pageCount is the ceiling of text height over viewport height. With 7 lines at
         // fontHeight 16, 112 / 52 is 2 with remainder 8, which gives 3 pages.
         this.pageCount = (totalLines *= this.fontHeight) / (viewportHeight);
         if (totalLines % (viewportHeight) != 0) {
            ++this.pageCount;
         }

         ArgUtil.resetClip(graphics);
         if (this.panelArrow != null) {
            this.panelArrow.setX(this.panelX + this.panelWidth - 32);
            this.panelArrow.setY(this.panelY + this.panelHeight - 3);
            this.panelArrow.paint(graphics, 0, 0);
         }

         return;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Builds and shows the MessageDialog for non-scrolling dialogs, sized 61 pixels plus one font
    * line per wrapped line. Choices 1 and 2 add buttons 0 and 1, and mode 1 marks the dialog to
    * close itself. It uses currentGraphics, so a frame must have been painted first.
    */
   public final void showMenuDialog() {
      int dialogHeight = 61 + TextUtil.countLines(this.dialogText, GameConfig.dialogTextWidth) * this.fontHeight;
      this.currentGraphics.setColor(0);
      this.menuDialog = new MessageDialog(null, 16, this.dialogTitle, this.dialogText, 240, dialogHeight);
      if (this.dialogChoice == 1 || this.dialogChoice == 2) {
         this.menuDialog.setButtons(0, 1);
      }

      if (this.dialogMode == 1) {
         this.menuDialog.autoClose = true;
      }

      this.menuDialog.show();
   }

   /**
    * Draws only the scrolling dialog of mode 1; other modes are shown by menuDialog.
    */
   public final void drawDialog(Graphics graphics) {
      if (this.dialogMode != 1) {
         ;
      } else {
         int lineCount = TextUtil.countLines(this.dialogText, GameConfig.dialogTextWidth);
         int dialogHeight = 22 + lineCount * this.fontHeight;
         // The width is the text width plus 12 pixels of padding, capped at
         // GameConfig.dialogTextWidth when the text is wider.
         int viewportWidth = this.font.stringWidth(this.dialogText) + 12;
         if (viewportWidth - 12 > GameConfig.dialogTextWidth) {
            viewportWidth = GameConfig.dialogTextWidth;
         }

         int dialogX = GameConfig.screenWidth / 2 - viewportWidth / 2;
         int dialogY = GameConfig.screenHeight / 2 - dialogHeight / 2;
         // Position 1 places the box panelHeight from the top and position 2 places it panelHeight
         // from the bottom; other positions center it.
         if (this.dialogPosition == 1) {
            dialogY = this.panelHeight;
         } else if (this.dialogPosition == 2) {
            dialogY = GameConfig.screenHeight - this.panelHeight;
         }

         graphics.setColor(5188112);
         ArgUtil.drawBox(graphics, dialogX, dialogY, viewportWidth, dialogHeight);
         graphics.setColor(255, 255, 255);
         int viewportHeight = dialogHeight - 22;
         graphics.setClip(dialogX, dialogY + 11, viewportWidth, viewportHeight);
         // textScroll pages the text by whole viewport heights, as in the text panel.
         int currentLineY = dialogY + 11 - this.textScroll * viewportHeight;
         TextUtil.drawWrapped(graphics, this.dialogText, dialogX + 6, currentLineY, viewportWidth);
         int totalTextHeight = lineCount * this.fontHeight;
         // Same ceiling division as in drawTextPanel; it feeds the last-page test in onDialogKey.
         this.pageCount = totalTextHeight % viewportHeight == 0 ? totalTextHeight / viewportHeight : totalTextHeight / viewportHeight + 1;
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      }
   }

   /**
    * Key 48 or action 99 advances. Before the last page it turns one page only when pageFlipped is
    * set, and otherwise just sets the flag, so a press can be absorbed without turning. On the
    * last page it closes the panel. Action 98 closes at once. Errors are shown in a MessageDialog.
    */
   public final void onTextPanelKey(int key, int action) {
      try {
         if (key == 48 || action == 99) {
            if (this.pageIndex < this.pageCount - 1) {
               if (this.pageFlipped) {
                  this.pageIndex++;
               }

               this.pageFlipped = true;
               return;
            }

            this.closeTextPanel();
         } else if (action == 98) {
            this.closeTextPanel();
         }

      } catch (Exception e) {
         this.dialog = new MessageDialog(null, 12, "messageBug", e.getMessage());
         this.dialog.show();
      }
   }

   /**
    * Returns to play state 1 and resets paging for the next panel.
    */
   public final void closeTextPanel() {
      this.sendStateEvent(1, 4);
      this.pageFlipped = false;
      this.pageIndex = 0;
   }

   /**
    * Any input switches the canvas to a new MainMenuStage; the key values are not used.
    */
   public final void leaveEndScreen(int key, int action) {
      MainMenuStage menuStage = new MainMenuStage(true);
      Main.canvas.setStage(menuStage);
   }

   /**
    * Mode 1 reacts only to action 8: it scrolls one page, and on the last page it returns to state
    * 1 and resets scrolling.
    */
   public final void onDialogKey(int key, int action) {
      if (this.dialogMode == 1) {
         switch(action) {
         case 8:
            if (this.textScroll < this.pageCount - 1) {
               ++this.textScroll;
               return;
            }

            this.sendStateEvent(1, 5);
            this.dialogMode = 0;
            this.textScroll = 0;
            return;
         default:
            return;
         }
      }

      // For other modes this reduces to the menu dialog's result: 14 or 15 clears the choice and
      // returns to state 1, and any other result leaves the dialog open.
      if (this.menuDialog.resultCode != 14 && (this.dialogMode != 1 || action != 8)) {
         if (this.menuDialog.resultCode == 15) {
            this.dialogChoice = -1;
            this.dialogMode = 0;
            this.sendStateEvent(1, 5);
         }

         return;
      }

      this.dialogChoice = -1;
      this.dialogMode = 0;
      this.sendStateEvent(1, 5);
   }

   /**
    * Prepares the text panel and enters state 4. arrowNode must exist, through loadSprites, before
    * the first call, because its animation is copied into panelArrow. The speaker is the matching
    * map object's name unless a non-empty speaker argument overrides it.
    */
   public final void showTextPanel(int npcId, int option, String text, int textMode, String speaker) {
      try {
         if (this.panelArrow == null) {
            this.panelArrow = new SpriteNode();
            this.arrowNode.copyTo(this.panelArrow);
            this.panelArrow.setFrame(0);
         }

         // Replaces the heroName placeholder with the player's name.
         if (text != null && text.indexOf("heroName") >= 0) {
            text = TextUtil.replaceAll(text, "heroName", player.name);
         }

         this.pageFlipped = true;
         MapObject npc;
         if ((npc = (SpriteNode)this.stageMap.getObjectById(npcId)) != null) {
            this.speakerName = npc.name;
         }

         this.textBuffer = new StringBuffer();
         // Text without the ds: markup is wrapped with a prefix and a trailing bar for TextUtil. A
         // null text throws here, so the catch returns and the state does not change.
         if (text.indexOf("ds:") >= 0) {
            this.textBuffer.append(text);
         } else {
            this.textBuffer.append("ds:trtr");
            this.textBuffer.append(text);
            this.textBuffer.append("|");
         }

         if (speaker != null && !"".equals(speaker)) {
            this.speakerName = speaker;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      // dialogText keeps the text without the added markup.
      this.dialogText = text;
      this.setState(4);
   }

   /**
    * Stores the dialog parameters and enters state 5. Mode 1 is drawn by drawDialog each frame;
    * other modes open a MessageDialog at once. Text that contains no "ds" anywhere is wrapped in
    * the markup first.
    */
   public final void showDialog(int position, String title, String text, int mode) {
      this.dialogPosition = position;
      this.dialogTitle = title;
      this.dialogText = text;
      if (this.dialogText.indexOf("ds") < 0) {
         this.dialogText = "ds:" + this.dialogText + "|";
      }

      this.dialogMode = mode;
      this.setState(5);
      if (this.dialogMode != 1) {
         this.showMenuDialog();
      }
   }

   /**
    * Begins a map change. It enters loading with phase 2 and clears loadStarted, so paintContent
    * starts startLoadingStage, and it stores the spawn point that loader applies. The player's
    * side is set to 1 and its pending tasks are cleared.
    */
   public final void changeStage(int stageIndex, int startPosX, int startPosY, int spawnDirection, int option) {
      this.progressValue = 0;
      this.overlayColor = -1;
      Effects.setPhase(7);
      this.setState(2);
      this.stageIndex = stageIndex;
      this.startPosX = startPosX;
      this.startPosY = startPosY;
      this.spawnDirection = spawnDirection;
      this.loadStarted = false;
      this.loadPhase = 2;
      if (player != null) {
         player.side = 1;
         player.resetForStage();
         if (player.pendingTasks != null) {
            player.pendingTasks.removeAllElements();
         }
      }
   }

   /**
    * Loads map "m" + stageIndex on a new thread. The thread places the player at the stored spawn,
    * disposes the old map and loads the new data; loaded is set after a caught loadMap failure
    * too.
    */
   public final void startLoadingStage() {
      // Captured as a final local so the anonymous Runnable can read it.
      final String mapName = "m" + this.stageIndex;
      (new Thread(new Runnable() {
         private final String mapFile;
         private final GameStage stage;

         {
            this.stage = GameStage.this;
            this.mapFile = mapName;
         }

         public final void run() {
            GameStage.player.setX(this.stage.startPosX);
            GameStage.player.setY(this.stage.startPosY);
            GameStage.player.setDirection(this.stage.spawnDirection);
            this.stage.stageMap.dispose();
            System.gc();
            byte[] data = ResourceLoader.getInstance().readBytes(5, this.mapFile);

            try {
               this.stage.stageMap.loadMap(data);
            } catch (Exception e) {
               e.printStackTrace();
            }

            System.gc();
            this.stage.loaded = true;
         }
      })).start();
   }

   /**
    * New-game loader. On its own thread it loads the shared sprites, runs the initGame function of
    * the game script, resets the player and loads map "m" + stageId. The heartbeat thread is
    * started on the calling thread straight away.
    */
   public final void startGameInit() {
      (new Thread(new Runnable() {
         private final GameStage stage;

         {
            this.stage = GameStage.this;
         }

         public final void run() {
            try {
               this.stage.loadSprites();
               ScriptEngine engine;
               if ((engine = ScriptRunner.loadScript("game")) != null) {
                  engine.nextLine();
                  engine.invoke("initGame", new Vector());
               } else {
                  System.out.println("游戏初始化错误");
               }

               GameStage.player.newGame();
               byte[] data = ResourceLoader.getInstance().readBytes(5, "m" + this.stage.stageId);
               this.stage.stageMap.loadMap(data);
            } catch (Exception e) {
               e.printStackTrace();
            }

            System.gc();
            // The bar is set near full before loaded; exceptions above are only printed, so these
            // lines also run after a failure.
            this.stage.progressValue = 99;
            GameStage.player.setDirection(49);
            this.stage.loaded = true;
         }
      })).start();
      this.heartbeat.start();
   }

   /**
    * Restore loader that runs with the SaveStore restoreSave left open. It reads the player,
    * settings, task progress and scene, which sets stageId, then loads box data, map and map data
    * for that stage and closes the store.
    */
   public final void startLoadingMap() {
      (new Thread(new Runnable() {
         private final GameStage stage;

         {
            this.stage = GameStage.this;
         }

         public final void run() {
            this.stage.loadSprites();
            if (GameStage.player == null) {
               GameStage.player = new Player2();
            }

            GameStage.player.loadGame();
            GameStage.player.loadSettings();
            // Restored players start with full HP.
            GameStage.player.hp = GameStage.player.hpTotal;
            if (this.stage.taskProgress == null) {
               this.stage.taskProgress = new TaskProgress();
            }

            this.stage.taskProgress.load();
            this.stage.restoreScene();
            byte[] data;
            // The old map is kept when the map resource is missing or empty.
            if ((data = ResourceLoader.getInstance().readBytes(5, "m" + this.stage.stageId)) != null && data.length > 0) {
               this.stage.stageMap.dispose();

               try {
                  this.stage.stageMap.loadBox();
                  this.stage.stageMap.loadMap(data);
                  this.stage.stageMap.loadData();
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }

            this.stage.loaded = true;
            SaveStore.close();

         }
      })).start();
      this.heartbeat.start();
   }

   /**
    * Enters state 3, which any key leaves; the id and name are not used, and the loaded image is
    * not kept.
    */
   public final void showLoadDialog(int id, String name) {
      this.setState(3);
      ImageLoader.load("ui1023");
   }

   /**
    * Script entry taking string args: object id, data id, file type, script, aid, x and y, then an
    * optional side (8 or more args) and a stop aid (exactly 9 args). File type 51 makes a
    * CommandNode on layer 2 using skillSpriteB's animation at frame 1, so loadSprites must have
    * run; other types go to spawnSingleMonster.
    */
   public final void spawnMonsterFromData(Vector config) {
      String objId = ArgUtil.getArg(config, 0);
      String maId = ArgUtil.getArg(config, 1);
      int fileType = ArgUtil.parseInt(ArgUtil.getArg(config, 2), 0);
      String script = ArgUtil.getArg(config, 3);
      String aid = ArgUtil.getArg(config, 4);
      int objX = ArgUtil.parseInt(ArgUtil.getArg(config, 5), -1);
      int objY = ArgUtil.parseInt(ArgUtil.getArg(config, 6), -1);
      int stopAid = -1;
      int side = 1;
      if (config.size() >= 8) {
         side = ArgUtil.parseInt(ArgUtil.getArg(config, 7), 1);
      }

      if (config.size() == 9) {
         stopAid = ArgUtil.parseInt(ArgUtil.getArg(config, 8), -1);
      }

      if (fileType == 51) {
         SpriteNode oneTime = new CommandNode(objId, fileType, maId, script, aid, objX, objY, stopAid, side);
         instance.skillSpriteB.copyTo(oneTime);
         oneTime.setX(objX);
         oneTime.setY(objY);
         oneTime.setFrame(1);
         instance.stageMap.addObject(2, oneTime);
      } else {
         this.spawnSingleMonster(objId, fileType, maId, script, aid, objX, objY, stopAid, side);
      }

   }

   /**
    * Parses integer args for spawnMonsterGroup: id, file type, type, aid, columns, rows, x and y,
    * then an optional side (9 or more args) and a stop aid (exactly 10). Missing numbers default
    * to 0 and coordinates to -1.
    */
   public final void spawnMonsterFromList(Vector paramsList) {
      int objId = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 0), 0);
      int fileType = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 1), 0);
      int maType = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 2), 0);
      int aid = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 3), 0);
      int cols = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 4), 0);
      int rows = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 5), 0);
      int objX = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 6), -1);
      int objY = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 7), -1);
      int stopAid = -1;
      int side = 1;
      if (paramsList.size() >= 9) {
         side = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 8), 1);
      }

      if (paramsList.size() == 10) {
         stopAid = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 9), -1);
      }

      this.spawnMonsterGroup(objId, fileType, maType, cols, rows, aid, objX, objY, stopAid, side);
   }

   /**
    * Creates one object of kind 1 from the row whose id matches arg 1 in the table for the given
    * file type, and adds it to layer 2 in sorted order. Positions of 0 or below are rejected.
    */
   public final void spawnMonsterByArgs(Vector args) {
      String objId = ArgUtil.getArg(args, 0);
      String npcId = ArgUtil.getArg(args, 1);
      int fileType = ArgUtil.parseInt(ArgUtil.getArg(args, 2), 0);
      String aid = ArgUtil.getArg(args, 3);
      int objX = ArgUtil.parseInt(ArgUtil.getArg(args, 4), -1);
      int objY = ArgUtil.parseInt(ArgUtil.getArg(args, 5), -1);
      if (objX <= 0 || objY <= 0) {
         System.out.println("monsterDistribute  error objX=" + objX + " objY=" + objY);
      } else {
         String[][] conditions = new String[][]{{"id", "1", "=", npcId, "", ""}};
         String filePath = ArgUtil.getFilePath(fileType);
         if ("".equals(filePath)) {
            System.out.println("can't find the fileType:" + fileType + "");
         } else {
            Vector actorRows;
            if ((actorRows = ArgUtil.query(filePath, conditions, 1)) == null) {
               System.out.println("分布怪物失败,指定的id或级别有误!");
            } else {
               SpriteNode sprite = (SpriteNode)MapObject.create(1);
               // query returns the column names at index 0 and the first matching row's values at
               // index 1; each pair is applied as a property.
               String[] keys = (String[])actorRows.elementAt(0);
               String[] values = (String[])actorRows.elementAt(1);

               for(int j = 0; j < values.length; ++j) {
                  sprite.applyProperty(keys[j], values[j]);
               }

               sprite.setX(objX);
               sprite.setY(objY);
               sprite.objMapId = (short)ArgUtil.parseInt(objId, 0);
               sprite.applyProperty("aid", aid);
               if (actorRows != null) {
                  actorRows.removeAllElements();
               }

               System.gc();
               sprite.reset();
               instance.stageMap.addObjectSorted(2, sprite);
            }
         }
      }
   }

   /**
    * Spawns a grid of cols by rows actors from one table row, 60 pixels apart across and 30 down,
    * with consecutive object ids. It rejects type -1, a grid with both counts 0, and positions of
    * 0 or below; types from 201 up also match the level from getMonsterLevel.
    */
   public final void spawnMonsterGroup(int objId, int fileType, int maType, int cols, int rows, int aid, int objX, int objY, int stopAid, int side) {
      if (fileType != -1 && maType != -1 && (cols > 0 || rows > 0)) {
         int x = objX;
         int y = objY;
         if (x > 0 && y > 0) {
            String[][] conditions;
            if (maType < 201) {
               conditions = new String[][]{{"maType", "1", "=", maType + "", "", ""}};
            } else {
               int lv = this.getMonsterLevel(maType);
               conditions = new String[][]{{"maType", "1", "=", maType + "", "", ""}, {"lv", "1", "=", lv + "", "", ""}};
            }

            String filePath = ArgUtil.getFilePath(fileType);
            if ("".equals(filePath)) {
               System.out.println("can't find the tType:" + fileType);
               return;
            }

            Vector actorRows;
            if ((actorRows = ArgUtil.query(filePath, conditions, 1)) == null) {
               System.out.println("分布怪物失败,指定的id或级别有误!");
               return;
            }

            // Columns are the outer loop, so objId 100 with a 2 by 2 grid gives 100 at (x, y), 101
            // at (x, y + 30), 102 at (x + 60, y) and 103 at (x + 60, y + 30). If only one count is
            // 0, the loops add nothing.
            for(int i = 0; i < cols; ++i) {
               for(int j = 0; j < rows; ++j) {
                  MapActor actor = (MapActor)MapObject.create(fileType);
                  String[] keys = (String[])actorRows.elementAt(0);
                  String[] values = (String[])actorRows.elementAt(1);

                  for(int k = 0; k < values.length; ++k) {
                     actor.applyProperty(keys[k], values[k]);
                  }

                  actor.setX(x + i * 60);
                  actor.setY(y + j * 30);
                  actor.objMapId = (short)objId;
                  actor.applyProperty("aid", aid + "");
                  actor.reset();
                  // Facing comes from the parity of actionId after reset: even gives 32 and odd
                  // gives 49.
                  if (actor.actionId % 2 == 0) {
                     actor.setDirection(32);
                  } else {
                     actor.setDirection(49);
                  }

                  actor.side = side;
                  instance.stageMap.addObject(3, actor);
                  // With a stop aid, each actor is registered as a key sprite through ScriptRunner
                  // under its own id.
                  if (stopAid != -1) {
                     Vector args = new Vector();
                     args.addElement(objId + "");
                     args.addElement(Constants.keySpriteAfile + "");
                     args.addElement(stopAid + "");
                     ScriptRunner.setKeySprite(args);
                  }

                  ++objId;
               }
            }

            if (actorRows != null) {
               actorRows.removeAllElements();
            }

            System.gc();
            return;
         }

         System.out.println("monsterDistribute  error objX=" + x + " objY=" + y);
         return;
      }

      System.out.println("monsterDistribute error");
   }

   /**
    * Spawns one actor of the given file type from the row whose id is maId and adds it to layer 3.
    * A script of "0" means none. The object id is parsed with -1 as the default, while the
    * key-sprite registration passes the original string.
    */
   public final void spawnSingleMonster(String objId, int fileType, String maId, String script, String aid, int objX, int objY, int stopAid, int side) {
      int objMapId = ArgUtil.parseInt(objId, -1);
      if (fileType == -1) {
         System.out.println("monsterDistribute error");
      } else {
         if ("0".equals(script)) {
            script = "";
         }

         int x = objX;
         int y = objY;
         if (x <= 0 || y <= 0) {
            System.out.println("monsterDistribute  error objX=" + x + " objY=" + y);
            return;
         }

         String[][] conditions = new String[][]{{"id", "1", "=", maId, "", ""}};
         String filePath = ArgUtil.getFilePath(fileType);
         if ("".equals(filePath)) {
            System.out.println("can't find the fileType:" + fileType);
            return;
         }

         Vector actorRows;
         if ((actorRows = ArgUtil.query(filePath, conditions, 1)) == null) {
            System.out.println("分布怪物失败,指定的id或级别有误!");
            return;
         }

         MapActor sprite = (MapActor)MapObject.create(fileType);
         String[] keys = (String[])actorRows.elementAt(0);
         String[] values = (String[])actorRows.elementAt(1);

         for(int i = 0; i < values.length; ++i) {
            sprite.applyProperty(keys[i], values[i]);
         }

         sprite.setX(x);
         sprite.setY(y);
         sprite.objMapId = (short)objMapId;
         sprite.script = script;
         sprite.applyProperty("aid", aid);
         if (actorRows != null) {
            actorRows.removeAllElements();
         }

         System.gc();
         sprite.reset();
         if (sprite.actionId % 2 == 0) {
            sprite.setDirection(32);
         } else {
            sprite.setDirection(49);
         }

         sprite.side = side;
         instance.stageMap.addObject(3, sprite);
         if (stopAid != -1) {
            Vector args = new Vector();
            args.addElement(objId + "");
            args.addElement(Constants.keySpriteAfile + "");
            args.addElement(stopAid + "");
            ScriptRunner.setKeySprite(args);
         }
      }

   }

   /**
    * Places count actors of type maType from the monster table at random free spots in the
    * rectangle startX..startX+rangeW by startY..startY+rangeH. A negative type does nothing, and
    * actors that find no spot are dropped. All actors are reset and added to layer 3 only after
    * every placement has been tried.
    */
   public final void spawnRandomMonsters(Vector paramsList) {
      int maType = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 0), -1);
      int count = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 1), -1);
      int startX = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 2), -1);
      int startY = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 3), -1);
      int rangeW = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 4), -1);
      int rangeH = ArgUtil.parseInt(ArgUtil.getArg(paramsList, 5), -1);
      if (maType < 0) {
         return;
      } else {
         Vector monsters = new Vector();
         String[][] conditions;
         if (maType < 201) {
            conditions = new String[][]{{"maType", "1", "=", maType + "", "", ""}};
         } else {
            int lv = this.getMonsterLevel(maType);
            conditions = new String[][]{{"maType", "1", "=", maType + "", "", ""}, {"lv", "1", "=", lv + "", "", ""}};
         }

         Vector actorRows;
         if ((actorRows = ArgUtil.query(Constants.monsterTable, conditions, 1)) == null) {
            System.out.println("分布怪物失败,指定的类型有误!");
         } else {
            for(int i = 0; i < count; ++i) {
               SkillEntry actor = (SkillEntry)MapObject.create(2);
               String[] keys = (String[])actorRows.elementAt(0);
               String[] values = (String[])actorRows.elementAt(1);

               for(int j = 0; j < values.length; ++j) {
                  actor.applyProperty(keys[j], values[j]);
               }

               // The padding bounds serve as the candidate footprint and are moved for each try;
               // the actor's center is set to the middle of the accepted rectangle.
               Bounds bounds = actor.getPadding();
               int tries = 0;

               // up to 500 random placements inside the area until a free spot is found
               while(tries < 500) {
                  bounds.x = (short)ArgUtil.randomBetween(startX, startX + rangeW);
                  bounds.y = (short)ArgUtil.randomBetween(startY, startY + rangeH);
                  // A spot is accepted when GameMap.checkRect returns 0 for the rectangle and the
                  // actor reports no occupation at the rectangle origin less its padding offset.
                  if (GameMap.checkRect(bounds) == 0 && !actor.isOccupied(bounds.x - actor.getPadding().x, bounds.y - actor.getPadding().y)) {
                     actor.setX(bounds.x + bounds.width / 2);
                     actor.setY(bounds.y + bounds.height / 2);
                     break;
                  }
                  ++tries;
               }

               if (tries >= 500) {
                  System.out.println("分布失败");
               } else {
                  monsters.addElement(actor);
               }
            }

            if (actorRows != null) {
               actorRows.removeAllElements();
            }

            for(int i = 0; i < monsters.size(); ++i) {
               MapObject sprite;
               (sprite = (MapObject)monsters.elementAt(i)).reset();
               instance.stageMap.addObject(3, sprite);
            }

            monsters.removeAllElements();
         }
      }
   }

   /**
    * Looks up maType in GameConfig.levelRanges and returns {type, min, max} from the first
    * matching row, or all zeros when no row matches.
    */
   public final int[] findLevelRange(int maType) {
      int[] range = new int[3];

      for(int i = 0; i < GameConfig.levelRanges.length; ++i) {
         if (maType == GameConfig.levelRanges[i][0]) {
            range[0] = maType;
            range[1] = GameConfig.levelRanges[i][1];
            range[2] = GameConfig.levelRanges[i][2];
            break;
         }
      }

      return range;
   }

   /**
    * Clamps the player's level into the type's range. For range 10..20, player level 25 gives 20
    * and level 5 gives 10. For a type with no row the range is 0..0, so any positive level gives
    * 0.
    */
   public final int getMonsterLevel(int maType) {
      int heroLevel;
      int level = heroLevel = player.level;
      int[] range = this.findLevelRange(maType);
      if (heroLevel > range[2]) {
         level = range[2];
      } else if (heroLevel < range[1]) {
         level = range[1];
      }

      return level;
   }

   /**
    * Same switch to a new MainMenuStage as leaveEndScreen.
    */
   public final void returnToMenu() {
      MainMenuStage menuStage = new MainMenuStage(true);
      Main.canvas.setStage(menuStage);
   }

   /**
    * Releases the sprites, map and player, and clears the static player, camera and instance, so
    * nothing may use them through GameStage afterwards. All EventBus listeners are removed and the
    * heartbeat's running flag is cleared.
    */
   public final void destroy() {
      if (this.arrowNode != null) {
         this.arrowNode.releaseResources();
         this.arrowNode = null;
      }

      if (this.numberSprite != null) {
         this.numberSprite.releaseResources();
         this.numberSprite = null;
      }

      if (this.skillSpriteA != null) {
         this.skillSpriteA.releaseResources();
         this.skillSpriteA = null;
      }

      this.random = null;
      this.confirmDialog = null;
      this.loadingBarImage = null;
      this.menuPanel = null;
      this.font = null;
      this.eventBus = null;
      EventBus.clearListeners();
      this.heartbeat.running = false;
      if (this.stageMap != null) {
         this.stageMap.dispose();
         this.stageMap = null;
      }

      if (player != null) {
         player.releaseResources();
         player = null;
      }

      camera = null;
      instance = null;
   }

   /**
    * Draws the combo count right-aligned 3 pixels left of the label image, two font lines from the
    * top, with the label centered vertically on the digits. Nothing is drawn while comboHits is 0.
    */
   public final void drawCounter(Graphics graphics) {
      if (this.labelImage != null && this.counterDigitImage != null && player.comboHits > 0) {
         this.counterTextWidth = ("" + player.comboHits).length() * this.counterDigitWidth;
         ArgUtil.drawNumber(graphics, this.counterDigitImage, player.comboHits, this.labelImageX - 3 - this.counterTextWidth, 2 * GameConfig.fontHeight, this.counterDigitWidth, 10, 1);
         graphics.drawImage(this.labelImage, this.labelImageX, 2 * GameConfig.fontHeight + this.counterHeight / 2 - this.labelImageHeight / 2, 20);
      }
   }

   /**
    * Black screen with two centered lines; the widths come from GameConfig.smallFont, so the
    * centering assumes the current Graphics font matches it.
    */
   public final void drawEndScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      graphics.setColor(16777215);
      graphics.drawString("敬请期待:锦衣卫2", GameConfig.screenWidth / 2 - GameConfig.smallFont.stringWidth("敬请期待:锦衣卫2") / 2, GameConfig.screenHeight / 2 - GameConfig.fontHeight / 2, 20);
      graphics.drawString("按任意键退出", GameConfig.screenWidth / 2 - GameConfig.smallFont.stringWidth("按任意键退出") / 2, GameConfig.screenHeight / 2 + 2 * GameConfig.fontHeight, 20);
   }

   /**
    * Draws the loading screen for a percent from 0 to 100 and restores the caller's color at the
    * end. The bar images load once; loadingBarImage is cleared when loading ends, so it reloads
    * next time.
    */
   public final void drawLoadingProgress(Graphics graphics, int progressValue) {
      int oldColor = graphics.getColor();
      if (this.loadingBarImage == null) {
         this.loadingBarImage = ImageLoader.load("ui_ajindu");
         this.loadingBarImage.getWidth();
         this.progressBarHeight = this.loadingBarImage.getHeight();
         // The bar spans four fifths of the screen, for example 192 pixels on a 240 screen,
         // centered and 31 pixels above the bottom.
         this.progressBarWidth = GameConfig.screenWidth * 4 / 5;
      }

      if (this.loadingFillImage == null) {
         this.loadingFillImage = ImageLoader.load("ui_cjindutu");
         this.loadingFillImage.getWidth();
         this.loadingFillHeight = this.loadingFillImage.getHeight();
      }

      int barX = GameConfig.screenWidth / 2 - this.progressBarWidth / 2;
      int barY = GameConfig.screenHeight - 31 - this.progressBarHeight;
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      ArgUtil.drawStretchBar(graphics, barX, barY, this.progressBarWidth, this.loadingBarImage, -1);
      // The marker image travels over the bar's inner width less 28: at 50 percent on a 192 bar it
      // sits 12 + 82 pixels from barX.
      graphics.drawImage(this.loadingFillImage, barX + 12 + (this.progressBarWidth - 28) * progressValue / 100, barY - this.loadingFillHeight, 20);
      graphics.setColor(15073048);
      // The fill covers the inner width less 24 in proportion: 50 percent of 168 is 84 pixels.
      graphics.fillRect(barX + 12, barY + 9, (this.progressBarWidth - 24) * progressValue / 100, 6);
      graphics.setColor(16777215);
      String percentText = progressValue + "%";
      int tipWidth;
      // The tip wraps to the bar width when it is wider, and it is centered vertically by its line
      // count.
      if ((tipWidth = GameConfig.smallFont.stringWidth(GameConfig.helpTexts[this.tipIndex])) > this.progressBarWidth) {
         tipWidth = this.progressBarWidth;
      }

      graphics.drawString(percentText, GameConfig.screenWidth / 2 - GameConfig.smallFont.stringWidth(percentText) / 2, barY + this.progressBarHeight, 20);
      StringBuffer buffer;
      (buffer = new StringBuffer()).append("ds:");
      buffer.append(GameConfig.helpTexts[this.tipIndex]);
      buffer.append("|");
      int lineCount = TextUtil.countLines(buffer.toString(), tipWidth);
      TextUtil.drawWrapped(graphics, buffer.toString(), GameConfig.screenWidth / 2 - tipWidth / 2, GameConfig.screenHeight / 2 - lineCount * GameConfig.fontHeight / 2, tipWidth);
      graphics.setColor(oldColor);
   }

   /**
    * Creates the shared animations that other methods use: arrowNode only once, and the number,
    * skill and across sprites anew on every call. The loader threads call this before any map is
    * loaded.
    */
   public final void loadSprites() {
      if (this.arrowNode == null) {
         this.arrowNode = new SpriteNode();
         this.arrowNode.applyProperty("afile", Constants.arrowAfile);
         this.arrowNode.reset();
      }

      this.numberSprite = new TimedAction();
      this.numberSprite.applyProperty("afile", "ui_num_b");
      this.numberSprite.reset();
      this.skillSpriteA = new TimedAction();
      this.skillSpriteA.mode = 0;
      this.skillSpriteA.applyProperty("afile", "sk_01_b");
      this.skillSpriteA.reset();
      this.acrossSprite = new TimedAction();
      this.acrossSprite.applyProperty("afile", "n_across_b");
      this.acrossSprite.reset();
      this.skillSpriteB = new TimedAction();
      this.skillSpriteB.mode = 0;
      this.skillSpriteB.applyProperty("afile", "sk_02_b");
      this.skillSpriteB.reset();
   }

   /**
    * Pauses the map while any widget is on the stack; remove resumes it once the stack is empty.
    */
   public final void push(Widget widget) {
      super.push(widget);
      if (this.size() > 0) {
         this.stageMap.pause();
      }

   }

   public final void remove(Widget widget) {
      super.remove(widget);
      if (this.size() <= 0) {
         this.stageMap.resume();
      }

   }

   /**
    * On suspend the map pauses. On resume with no widget open, the map is not resumed here;
    * instead a notice dialog with buttons 0 and 1 is shown.
    */
   public final void setSuspended(boolean suspended) {
      super.setSuspended(suspended);
      if (suspended) {
         this.stageMap.pause();
      } else if (this.size() <= 0) {
         Widget pauseNotice;
         (pauseNotice = new MessageDialog(null, 12, "", "ds:游戏处于暂停状态，点击左右按钮或左右软键继续游戏|")).textIndex = 9;
         pauseNotice.setButtons(0, 1);
         pauseNotice.show();
      }

   }

   /**
    * True for points above the top of the bottom bar at its current slide; x is not checked.
    */
   public final boolean isPointInMap(int x, int y) {
      return y < GameConfig.screenHeight - this.buttonBarHeight + this.slideOffset;
   }

   /**
    * Returns false for every type and id.
    */
   public final boolean hasPendingAction(int type, int id) {
      return false;
   }

   /**
    * Drags reach the player only in play state, in screen coordinates.
    */
   public final void onPointerDragged(int x, int y) {
      if (this.state != 1) {
         return;
      }

      player.onPointerDragged(x, y);
   }

   /**
    * Sets state 5 on the state machine of each layer 3 actor whose type is 2; the cast requires
    * layer 3 to hold only MapActor objects.
    */
   public final void refreshMonsters() {
      Vector monsters = instance.stageMap.getLayerNodes(3);

      for(int i = 0; i < monsters.size(); ++i) {
         MapActor monster;
         if ((monster = (MapActor)monsters.elementAt(i)).type == 2) {
            monster.stateMachine.setState(5);
         }
      }

   }

   public final String toString() {
      return "GameStage";
   }

   /**
    * Stores the current map id as one int in the scene record, creating the record when the update
    * fails; restoreScene reads it back into stageId. SaveStore must already be open, as saveGame
    * ensures.
    */
   public final void saveScene() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);

      try {
         dataStream.writeInt(this.stageMap.mapId);
         dataStream.flush();
         if (!SaveStore.update("scence", byteStream.toByteArray())) {
            SaveStore.save("scence", byteStream.toByteArray());
         }

         dataStream.close();
         byteStream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * A missing record leaves stageId unchanged.
    */
   public final void restoreScene() {
      byte[] data;
      if ((data = SaveStore.load("scence")) == null) {
         ;
      } else {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream dataStream = new DataInputStream(byteStream);

         try {
            this.stageId = dataStream.readInt();
            dataStream.close();
            byteStream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Builds the menu once and reuses it; each opening resets the selection to the first item, and
    * choices arrive in onChange.
    */
   public final void openMenu() {
      if (this.menuPanel == null) {
         int[] menuItems = new int[]{2, 3, 4, 5};
         this.menuPanel = new SelectionMenu(null, GameConfig.panelBoxWidth, menuItems, 2, 6, 4);
         this.menuPanel.mode = 0;
         this.menuPanel.setButtons(this.leftSoftKey, this.rightSoftKey);
         this.menuPanel.listener = this;
      }

      this.menuPanel.selectedIndex = 0;
      this.menuPanel.show();
   }

   /**
    * Receives choices from both the menu panel and the shop panel. Cases 0 to 5 open the shop,
    * inventory, save prompt, volume screen, help and exit prompt. Cases 6 to 9 ask to confirm a
    * purchase, each with its own dialog id, unless its limit is already reached.
    */
   public final void onChange(int index, int value, int itemCount) {
      Widget confirmDialog;
      switch(index) {
      case 0:
         int[] shopItems = new int[]{6, 7, 9, 8};
         // A new shop panel is built on every selection, with menuPanel as its parent.
         this.shopPanel = new SelectionMenu(this.menuPanel, GameConfig.panelBoxWidth, shopItems, 2, 8, 6);
         this.shopPanel.mode = 0;
         this.shopPanel.setButtons(this.leftSoftKey, this.rightSoftKey);
         this.shopPanel.listener = this;
         this.shopPanel.show();
         break;
      case 1:
         new InventoryPanel(5).show();
         break;
      case 2:
         String[] items = new String[]{"是", "否"};
         OptionDialog saveDialog;
         (saveDialog = new OptionDialog(null, "确定存储?", items, 120, 2, 2)).show();
         break;
      case 3:
         VolumeScreen settingsScreen;
         (settingsScreen = new VolumeScreen()).show();
         break;
      case 4:
         Widget helpDialog;
         (helpDialog = new MessageDialog(null, 11, "", "[键盘操作]:按2、4、6、8键或手机方向键进行移动,按5键进行攻击,按1键无敌,按3键查看地图,按7键投掷飞镖,按9键施展全屏必杀,按*键补血药,按#键补蓝药,迷路的时候,按3键翻开地图来查看自己的位置,以及目标路线.左软键为菜单键,右软键为系统菜单键.\n[触摸屏]:点击屏幕指定区域进行相关的操作,在道具商店中可以购买到高级的装备,暗器,和补给的药水,将拾取的不同暗器,装备在投掷快捷栏中,可以投掷不同的效果道具.\n游戏中有些建筑是可以击碎的,会触发隐藏关卡.\n在特殊关卡内使用潜行暗杀可以一击杀死毫无防备的敌人.双击屏幕上2次任务会自动跑.\n要时时注意保存进度哦.")).textIndex = 3;
         helpDialog.show();
         break;
      case 5:
         String[] exitItems = new String[]{"是", "否"};
         OptionDialog exitDialog;
         (exitDialog = new OptionDialog(null, "确定退出?", exitItems, 120, 8, 2)).show();
         break;
      case 6:
         // The limits checked before asking are double experience already owned, level 60, and bag
         // capacity 90.
         if (player.doubleExp) {
            Widget.showToast("已经拥有双倍经验道具");
         } else {
            (confirmDialog = new MessageDialog(this.shopPanel, 3, "", ArgUtil.formatPurchase("确定购买双倍经验道具?", 2))).textIndex = 8;
            confirmDialog.setButtons(0, 1);
            confirmDialog.show();
         }
         break;
      case 7:
         if (player.level >= 60) {
            Widget.showToast("已经达到最高级别:60");
         } else {
            (confirmDialog = new MessageDialog(this.shopPanel, 4, "", ArgUtil.formatPurchase("确定购买连升5级?", 2))).textIndex = 8;
            confirmDialog.setButtons(0, 1);
            confirmDialog.show();
         }
         break;
      case 8:
         (confirmDialog = new MessageDialog(this.shopPanel, 5, "", ArgUtil.formatPurchase("确定购买20000游戏币?", 2))).textIndex = 8;
         confirmDialog.setButtons(0, 1);
         confirmDialog.show();
         break;
      case 9:
         if (player.bagCapacity >= 90) {
            Widget.showToast("已经达到包裹上限");
         } else {
            (confirmDialog = new MessageDialog(this.shopPanel, 6, "", ArgUtil.formatPurchase("确定扩充包裹,本次扩充后包裹库存将增加到90?", 2))).textIndex = 8;
            confirmDialog.setButtons(0, 1);
            confirmDialog.show();
         }
      }

   }

   /**
    * Draws the toast for 1000 ms after showToast, then clears it so later frames skip it.
    */
   public static final void drawToast(Graphics graphics) {
      if (toastText != null) {
         if (System.currentTimeMillis() - toastTime < 1000L) {
            ArgUtil.drawToast(graphics, toastText);
         } else if (toastText != null) {
            toastText = null;
         }
      }

   }

   /**
    * Static, so any code can post a message; a new call replaces the current text and restarts the
    * timer.
    */
   public static final void showToast(String text) {
      GameStage.toastText = text;
      GameStage.toastTime = System.currentTimeMillis();
   }

}
