/*
 * Implements a five-tab in-game menu panel: player status, a bag with equipment slots, task text,
 * a scrollable world map and a shop grid. Mode 5 reuses the shop with the tab strip hidden. For
 * each tab, a show method loads its images once and computes pixel positions into fields, and a
 * paint method draws from those fields. refreshLayout picks the show method from mode, and paint
 * dispatches on the same value. Taps are turned into the same action codes as keys and routed
 * through onKeyPressed, so keys and touch share one path. Every change of selection refills the
 * tooltip text through loadTipText.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Widget whose inherited mode selects the content: 0 status, 1 bag, 2 task, 3 map, 4 shop, 5 shop
 * opened straight into its grid. It is also a TripleIntListener, though its onChange callback is
 * empty.
 */
public final class InventoryPanel extends Widget implements TripleIntListener {
    /**
     * Both tab backgrounds are drawn at the size read from tabImage alone; tabWidth and tabHeight
     * are never taken from tabActiveImage.
     */
    public Image tabImage;
    public Image tabActiveImage;
    /**
     * Label strip holding five frames side by side; tabLabelWidth is a fifth of its width, and
     * frame i is centred on tab i.
     */
    public Image tabLabelImage;
    public int tabWidth;
    public int tabHeight;
    public int tabLabelWidth;
    public int tabLabelHeight;
    /**
     * Left edge of the first tab, centred on screen; tabsX holds the same value and is what the
     * arrows, the clip and the arrow hit boxes use.
     */
    public int tabsStartX;
    public int tabY;
    public int tabsX;
    public int tabsWidth;
    /**
     * Tab index 0 to 4 highlighted in the strip. While the strip has focus it is copied into mode,
     * so it also names the content shown.
     */
    public int selectedTab;
    /**
     * True while keys drive the tab strip, false while they drive the tab's content. It also
     * decides the soft-key label and whether cursors and tooltips are drawn.
     */
    public boolean tabFocus;
    /**
     * Set when the equipment cursor moves up out of the top slot row; cleared again when action 6
     * hands focus from the strip back to the content.
     */
    public boolean exitRequested;
    public Player2 player;
    /**
     * Filled from the player by copyTo on every showStatus and then positioned for the portrait;
     * paintStatus draws it at its own coordinates.
     */
    public SpriteNode playerSprite;
    public Image hpIcon;
    public int hpIconWidth;
    /**
     * Height of one of four frames stacked vertically in the hp icon image; status rows are frameH
     * + 11 apart.
     */
    public int hpIconFrameH;
    public int contentX;
    public int contentY;
    public Image levelNumberImage;
    /**
     * Width of one glyph; the level number image holds 12 frames side by side.
     */
    public int levelNumberFrameW;
    public Image smallNumberImage;
    /**
     * Width of one of 15 glyph frames in the small number strip. Frame 10 is drawn between a value
     * and its total in the status bars and the bag capacity line.
     */
    public int smallNumFrameW;
    public int smallNumFrameH;
    /**
     * contentLeft and contentWidth inset the grey panels 8 px from each side of the widget, hence
     * width - 16.
     */
    public int contentLeft;
    public int attrRowY;
    public int statusBoxY;
    public int attrTextY;
    public int contentWidth;
    public int statusBoxH;
    /**
     * Holds the most recent item dialog; each confirm on an item builds and shows a new one.
     */
    public ItemPanel itemActionDialog;
    public Image tabArrowImage;
    public int tabArrowWidth;
    public int tabArrowHeight;
    public Image barImage;
    public int barHeight;
    public Image barFillImage;
    public int barFillHeight;
    public Image boxFrameImage;
    public Image goldImage;
    public int goldImageWidth;
    public int goldImageHeight;
    /**
     * Pixels between the top of a status bar and the value/total digits drawn above it.
     */
    public int numberGap = 2;
    public int taskTextY = 0;
    public int taskTextHeight;
    /**
     * Index 0 is drawn as a centred title line and index 1 as wrapped body text.
     */
    public String[] taskTexts;
    /**
     * Taller of the gold icon and the font height; the bag panel starts this far below the gold
     * row.
     */
    public int goldRowHeight = 0;
    /**
     * Running slot counter during paintBag, equal to row * 6 + col of the cell being drawn.
     */
    public int bagDrawIndex;
    public Image bagImage;
    public Image figureImage;
    public Image itemIconImage;
    /**
     * Half of bagImage's width. The image holds two slot frames: frame 0 for usable slots and
     * frame 1 for slots beyond the bag capacity.
     */
    public int bagSlotW;
    public int bagSlotH;
    public int figureWidth;
    public int figureHeight;
    /**
     * The icon sheet is 5 columns by 4 rows. An iconId selects column iconId % 5 and row iconId /
     * 5, so ids 0 to 19 land on the sheet.
     */
    public int itemIconW;
    public int itemIconH;
    public int centerX;
    public int goldLabelX;
    public int goldRowY;
    public int bagPanelH;
    public int bagGridX;
    public int bagGridY;
    public int bagPanelX;
    public int bagPanelY;
    public SpriteNode cursorSprite;
    /**
     * Selected bag cell, row-major with 6 per row; -1 while an equipment slot holds the focus.
     */
    public int bagIndex;
    /**
     * Focused equipment slot 0 to 6, or -1 while the bag grid has focus. syncSelectedItem reads
     * the slots as weapon, accessory, clothes, shoes, healingPotion, magicPotion and spareItem.
     */
    public int equipFocus = -1;
    /**
     * Description of selectedItem, wrapped for the 90 px tooltip box. tipHeight is its line count
     * times the font height.
     */
    public StringBuffer tipText;
    public int tipHeight;
    /**
     * Bottom centre of the focused equipment slot. paintBag sets it on each draw and places the
     * cursor and the tooltip from it.
     */
    public int tipAnchorX;
    public int tipAnchorY;
    /**
     * Point the tooltip box attaches to. It is recomputed whenever the bag or shop selection
     * moves, and also inside paintShop.
     */
    public int tipX;
    public int tipY;
    public ItemInfo selectedItem;
    /**
     * Selected shop cell, row-major with 6 per row. It can point past the end of shopItems, and
     * then selectedItem is cleared.
     */
    public int shopIndex;
    public int shopDrawIndex;
    /**
     * List shown in the shop grid. Each showShop refills it from buyList in mode 4 or sellList in
     * mode 5.
     */
    public Vector shopItems;
    /**
     * buyList and sellList are built on the first visit to their mode and reused on later visits
     * for the life of the panel.
     */
    public Vector buyList;
    public Vector sellList;
    public int shopPanelH;
    public int shopGridX;
    public int shopGridY;
    /**
     * Bottom centre of the shop cell under the cursor, found while paintShop walks the grid.
     */
    public int cursorX;
    public int cursorY;
    public Image markerImage;
    public Image arrowImage;
    public int markerWidth;
    public int markerHeight;
    public int arrowW;
    public int arrowH;
    /**
     * Full pixel size of the map: 17 columns of cellW by 6 rows of cellH + 10.
     */
    public int mapTotalW;
    public int mapTotalH;
    public int viewW;
    public int viewH;
    public int cellH;
    public int cellW;
    /**
     * Recomputed each frame in map mode. Each flag is true while the map can still scroll in that
     * direction.
     */
    public boolean showLeftArrow;
    public boolean showRightArrow;
    public boolean showUpArrow;
    public boolean showDownArrow;
    public int leftArrowX;
    public int rightArrowX;
    public int hArrowY;
    public int vArrowX;
    public int upArrowY;
    public int downArrowY;
    /**
     * Screen position of the map origin. mapX ranges from contentX down to contentX - (mapTotalW -
     * viewW), and mapY likewise with the heights.
     */
    public int mapX;
    public int mapY;
    /**
     * Marker's top-left corner at the unscrolled map position; only showMap uses it, to decide the
     * initial scroll.
     */
    public int markerX;
    public int markerY;
    public String[] confirmOptions;
    public OptionDialog confirmDialog;
    public ScrollBar bagScrollBar;
    /**
     * Height of three grid rows with two 5 px gaps plus 4 px of margin; the bag grid clip uses
     * this height.
     */
    public int bagViewH;
    public int bagContentH;
    /**
     * Number of grid rows to draw: ceil(bagCapacity / 6), never fewer than 3.
     */
    public int bagRows;
    public ScrollBar shopScrollBar;
    /**
     * max(shopItems.size() / 6, 15); it sets the shop scroll content height.
     */
    public int shopRows;
    public int shopViewH;
    public int shopContentH;
    /**
     * Re-armed by refreshLayout. The cursor already starts on slot 0, so without this guard the
     * first tap on slot 0 would count as a second tap and open the item at once.
     */
    public boolean ignoreFirst;
    public int leftColX;
    public int rightColX;
    /**
     * Last action code, or -1 after key or pointer release. The map tab replays it every frame to
     * scroll while a key is held.
     */
    public int lastKey;
    /**
     * Equipment slot x/y: slots 0-1 on row 0, 2-3 on row 1 spread wider, 4-5 on row 2 and slot 6
     * centred on row 3.
     */
    public int slotX0;
    public int slotRow0Y;
    public int slotX1;
    public int slotX2;
    public int slotX3;
    public int slotRow1Y;
    public int slotX4;
    public int slotX5;
    public int slotRow2Y;
    public int slotX6;
    public int slotRow3Y;
    /**
     * Scratch count of grid cells tested during a tap. At the hit it equals row * 6 + col.
     */
    public int hitCounter;
    /**
     * Selection before the current tap; a tap that lands on that same slot again opens it.
     */
    public int lastHitIndex;

    /**
     * Lays nothing out; the panel only gets images and positions from the int constructor.
     */
    public InventoryPanel() {
    }

    /**
     * Sizes the widget from GameConfig, binds the player, loads the tab images on first use and
     * centres the strip before laying out the starting mode. Five tabs with four 2 px gaps span 5
     * * tabWidth + 8: a 40 px tab gives 208, which starts at 120 - 104 = 16 on a 240 px screen.
     * tabY puts the bottom of the tabs at top + 25, and every content area starts 10 px below that
     * line.
     */
    public InventoryPanel(int mode) {
        super.layout(GameConfig.panelBoxWidth, GameConfig.boxHeight);
        this.mode = mode;
        this.player = GameStage.player;
        this.centerX = GameConfig.screenWidth / 2;
        // -1 means no key held, so onFrame does not replay anything.
        this.lastKey = -1;
        if (this.tabImage == null) {
            this.tabImage = ImageLoader.load("ui_xcaidan2");
            this.tabActiveImage = ImageLoader.load("ui_xcaidan1");
            this.tabWidth = this.tabImage.getWidth();
            this.tabHeight = this.tabImage.getHeight();
        }
        this.tabsWidth = (this.tabWidth * 5) + 8;
        this.tabsStartX = (GameConfig.screenWidth / 2) - (this.tabsWidth / 2);
        this.tabsX = this.tabsStartX;
        this.tabY = (super.top + 25) - this.tabHeight;
        refreshLayout();
    }

    /**
     * Resets the panel for the current mode. The strip takes focus, the first-tap guard is
     * re-armed, shared images load once, the inset bounds are set, and the mode's show method
     * computes its layout. It runs on every tab change, so every show method puts its cursor back
     * on the first cell. A mode outside 0 to 5 gets only this shared setup.
     */
    public final void refreshLayout() {
        setButtons(-1, 7);
        this.tabFocus = true;
        this.ignoreFirst = true;
        if (this.boxFrameImage == null) {
            this.boxFrameImage = ImageLoader.load("ui_kuang3", true);
            this.boxFrameImage.getWidth();
            this.boxFrameImage.getHeight();
        }
        if (this.tabLabelImage == null) {
            this.tabLabelImage = ImageLoader.load("ui_awenzi1");
            // The label strip holds five frames across, one per tab.
            this.tabLabelWidth = this.tabLabelImage.getWidth() / 5;
            this.tabLabelHeight = this.tabLabelImage.getHeight();
        }
        if (this.smallNumberImage == null) {
            this.smallNumberImage = ImageLoader.load("ui_n03", true);
            // The small number strip holds 15 glyph frames across.
            this.smallNumFrameW = this.smallNumberImage.getWidth() / 15;
            this.smallNumFrameH = this.smallNumberImage.getHeight();
        }
        if (this.goldImage == null) {
            this.goldImage = ImageLoader.load("ui_jyt");
            this.goldImageWidth = this.goldImage.getWidth();
            this.goldImageHeight = this.goldImage.getHeight();
            // The gold row is as tall as its taller part, icon or text.
            this.goldRowHeight = this.goldImageHeight;
            if (GameConfig.fontHeight > this.goldRowHeight) {
                this.goldRowHeight = GameConfig.fontHeight;
            }
        }
        if (this.tabArrowImage == null) {
            this.tabArrowImage = ImageLoader.load("ui_cjt4");
            this.tabArrowWidth = this.tabArrowImage.getWidth();
            this.tabArrowHeight = this.tabArrowImage.getHeight();
        }
        // Panels are inset 8 px on each side, so their width is width - 16.
        this.contentLeft = super.left + 8;
        this.contentWidth = width - 16;
        // Modes 4 and 5 both go through showShop, which tells buying from selling by the mode
        // value.
        switch (this.mode) {
            case 0:
                showStatus();
                return;
            case 1:
                showBag();
                return;
            case 2:
                showTask();
                return;
            case 3:
                showMap();
                return;
            case 4:
                showShop();
                return;
            case 5:
                showShop();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the shop grid: 6 columns with 8 rows visible, centred in a panel above the gold row.
     * Mode 4 lists data rows whose canBuy column is 1 and mode 5 rows where it is 2; mode 5 also
     * starts with the grid focused. The three data tables are read only on the first visit to each
     * mode, and later visits copy the cached list back into shopItems. The first cell is selected
     * and its tooltip text loaded before the scroll bar is set up.
     */
    public final void showShop() {
        setButtons(6, 7);
        this.selectedTab = 4;
        this.shopIndex = 0;
        if (this.cursorSprite == null) {
            this.cursorSprite = new SpriteNode();
            this.cursorSprite.fileName = "ui_laaa_b";
            this.cursorSprite.actionId = 50;
            this.cursorSprite.reset();
        }
        if (this.bagImage == null) {
            this.bagImage = ImageLoader.load("ui_baoguo", true);
            this.bagSlotW = this.bagImage.getWidth() / 2;
            this.bagSlotH = this.bagImage.getHeight();
        }
        if (this.itemIconImage == null) {
            this.itemIconImage = ImageLoader.load("ui_daoju", true);
            this.itemIconW = this.itemIconImage.getWidth() / 5;
            this.itemIconH = this.itemIconImage.getHeight() / 4;
        }
        // Centres the gold icon, a 3 px gap and the coin digits as one block. Coin 1250 with 6 px
        // glyphs and a 16 px icon gives (24 + 16 + 3) / 2 = 21, so the block starts at 120 - 21 =
        // 99 on a 240 px screen.
        this.goldLabelX = (GameConfig.screenWidth / 2) - ((((("" + this.player.coin).length() * this.smallNumFrameW) + this.goldImageWidth) + 3) / 2);
        // Centres the gold icon 10 px into the 21 px band above the 3 px bottom margin. With the
        // widget bottom at 300 and a 12 px icon: 300 - 24 + 4 = 280.
        this.goldRowY = (((super.top + this.height) - 3) - 21) + (10 - (this.goldImageHeight / 2));
        this.contentX = super.left + 10;
        this.contentY = super.top + 25 + 10;
        // The panel runs from contentY down to that gold band, less 5 px.
        this.shopPanelH = ((((super.top + this.height) - this.contentY) - 3) - 21) - 5;
        // Six icons with five 10 px gaps make 6 * iconW + 50; half of that is subtracted from the
        // panel centre. With iconW 24 and width 232: 108 - 97 = 11 px past contentX.
        this.shopGridX = this.contentX + ((width - 16) / 2) - (((6 * this.itemIconW) + 50) / 2);
        // Eight rows with seven 5 px gaps make 8 * iconH + 35, centred vertically in the panel.
        this.shopGridY = this.contentY + (this.shopPanelH / 2) - (((8 * this.itemIconH) + 35) / 2);
        // scrollY is the y of the first grid row. Scrolling moves it, and the cells and hit boxes
        // are placed relative to it.
        super.scrollY = this.shopGridY;
        // Filter passed to ArgUtil.query comparing the canBuy column with "=" against 1.
        String[][] filter = {new String[]{"canBuy", "", "=", "1", "", ""}};
        if (this.mode == 5) {
            this.shopIndex = 0;
            filter = new String[][]{new String[]{"canBuy", "", "=", "2", "", ""}};
            // Selling has no tab strip, so the grid gets focus immediately.
            this.tabFocus = false;
            // Records a confirm action as the last key, as if the grid had just been entered.
            this.lastKey = 8;
        }
        // Query only when the cache for this mode is still empty.
        if (this.mode == 4 && this.buyList == null || this.mode == 5 && this.sellList == null) {
            this.shopItems = new Vector();
            // A query result holds the column names in element 0 and one String[] per data row
            // after it. Fewer than two elements therefore means no matching rows.
            Vector allPotions = ArgUtil.query(Constants.PATH_POTION, filter, 1);
            if (allPotions != null && allPotions.size() >= 2) {
                String[] keys = (String[]) allPotions.elementAt(0);
                for (int row = 1; row < allPotions.size(); row++) {
                    Potion potion = new Potion();
                    String[] values = (String[]) allPotions.elementAt(row);
                    for (int col = 0; col < values.length; col++) {
                        // Each cell is applied under its column name; keys and values are matched
                        // by position.
                        potion.applyProperty(keys[col], values[col]);
                    }
                    // Potions go in first, then items, then equipment, and grid order follows that
                    // sequence.
                    this.shopItems.addElement(potion);
                }
            }
            Vector allItems = ArgUtil.query(Constants.PATH_ITEM, filter, 1);
            if (allItems != null && allItems.size() >= 2) {
                String[] keys = (String[]) allItems.elementAt(0);
                for (int row = 1; row < allItems.size(); row++) {
                    Item item = new Item();
                    String[] values = (String[]) allItems.elementAt(row);
                    for (int col = 0; col < values.length; col++) {
                        item.applyProperty(keys[col], values[col]);
                    }
                    this.shopItems.addElement(item);
                }
            }
            Vector allEquipment = ArgUtil.query(Constants.PATH_EQUIPMENT, filter, 1);
            if (allEquipment != null && allEquipment.size() >= 2) {
                String[] keys = (String[]) allEquipment.elementAt(0);
                for (int row = 1; row < allEquipment.size(); row++) {
                    Equipment equipment = new Equipment();
                    String[] values = (String[]) allEquipment.elementAt(row);
                    for (int col = 0; col < values.length; col++) {
                        equipment.applyProperty(keys[col], values[col]);
                    }
                    this.shopItems.addElement(equipment);
                }
            }
            // Caches the freshly built list under the current mode so the next visit skips the
            // queries.
            if (this.mode == 4) {
                this.buyList = new Vector();
                ArgUtil.copyList(this.shopItems, this.buyList);
            } else if (this.mode == 5) {
                this.sellList = new Vector();
                ArgUtil.copyList(this.shopItems, this.sellList);
            }
        }
        // shopItems is refilled from the cache on every visit, whether or not the queries just
        // ran.
        if (this.mode == 4) {
            ArgUtil.copyList(this.buyList, this.shopItems);
        } else if (this.mode == 5) {
            ArgUtil.copyList(this.sellList, this.shopItems);
        }
        // Index 0 is checked against the size so an empty shop leaves selectedItem as it was.
        if (this.shopIndex >= 0 && this.shopIndex < this.shopItems.size()) {
            this.selectedItem = (ItemInfo) this.shopItems.elementAt(this.shopIndex);
            if (this.selectedItem != null) {
                loadTipText(4);
            }
        }
        // Builds the scroll bar only on the first call, since initShopScroll returns early once
        // one exists.
        initShopScroll();
    }

    /**
     * Lays out the bag tab: seven equipment slots around a figure, the gold row beneath them, and
     * below that a 6-wide bag grid in a panel showing three rows at a time. The cursor starts on
     * bag cell 0 with its tooltip loaded. updateBagScroll(false) creates a scroll bar only when
     * none exists yet, or when a full 90-slot bag has outgrown the one built earlier.
     */
    public final void showBag() {
        this.selectedTab = 1;
        setButtons(6, 7);
        this.bagIndex = 0;
        this.contentY = super.top + 25 + 10;
        if (this.bagImage == null) {
            this.bagImage = ImageLoader.load("ui_baoguo", true);
            this.bagSlotW = this.bagImage.getWidth() / 2;
            this.bagSlotH = this.bagImage.getHeight();
        }
        if (this.figureImage == null) {
            this.figureImage = ImageLoader.load("ui_yyr", true);
            this.figureWidth = this.figureImage.getWidth();
            this.figureHeight = this.figureImage.getHeight();
        }
        if (this.itemIconImage == null) {
            this.itemIconImage = ImageLoader.load("ui_daoju", true);
            this.itemIconW = this.itemIconImage.getWidth() / 5;
            this.itemIconH = this.itemIconImage.getHeight() / 4;
        }
        // Rows 0 to 2 sit slotH + 10 apart and row 3 is flush under row 2. With contentY 60 and
        // slotH 30 the rows start at 60, 100, 140 and 170.
        this.slotRow0Y = this.contentY;
        this.slotRow1Y = this.contentY + this.bagSlotH + 10;
        this.slotRow2Y = this.contentY + (2 * (this.bagSlotH + 10));
        this.slotRow3Y = this.contentY + (2 * (this.bagSlotH + 10)) + this.bagSlotH;
        // Offsets are symmetric about centerX. With centerX 120 and slotW 30: slot 0 at 80, slot 1
        // at 130, slot 2 at 65, slot 3 at 145, and slot 6 at 105.
        this.slotX0 = this.centerX - 40;
        this.slotX1 = (this.centerX + 40) - this.bagSlotW;
        this.slotX2 = this.centerX - 55;
        this.slotX3 = (this.centerX + 55) - this.bagSlotW;
        this.slotX4 = this.centerX - 40;
        this.slotX5 = (this.centerX + 40) - this.bagSlotW;
        this.slotX6 = this.centerX - (this.bagSlotW / 2);
        this.goldLabelX = (GameConfig.screenWidth / 2) - ((((("" + this.player.coin).length() * this.smallNumFrameW) + this.goldImageWidth) + 3) / 2);
        // The gold row starts 5 px under the last equipment slot.
        this.goldRowY = this.slotRow3Y + this.bagSlotH + 5;
        // The bag panel takes what is left down to the bottom band, minus a font line and another
        // 5 px.
        this.bagPanelH = ((((super.top + this.height) - this.goldRowY) - 21) - 3) - GameConfig.fontHeight;
        this.bagPanelH -= 5;
        this.bagPanelX = super.left + 8;
        this.bagPanelY = this.goldRowY + this.goldRowHeight;
        // Centred like the shop grid: 6 icons plus five 10 px gaps.
        this.bagGridX = this.bagPanelX + (((width - 16) / 2) - (((6 * this.itemIconW) + 50) / 2));
        // Centred on three rows plus two 5 px gaps.
        this.bagGridY = this.bagPanelY + ((this.bagPanelH / 2) - (((3 * this.itemIconH) + 10) / 2));
        super.scrollY = this.bagGridY;
        if (this.cursorSprite == null) {
            this.cursorSprite = new SpriteNode();
            this.cursorSprite.fileName = "ui_laaa_b";
            this.cursorSprite.actionId = 50;
            this.cursorSprite.reset();
        }
        // Anchor at the centre of the cursor cell's column; for cell 0 that is bagGridX + slotW /
        // 2.
        this.tipX = (this.bagGridX + ((this.bagIndex % 6) * (this.bagSlotW + 10))) + (this.bagSlotW / 2);
        // Row of the cursor times the row pitch slotH + 5, measured from the scrolled grid top.
        this.tipY = super.scrollY + (ArgUtil.rowOf(this.bagIndex, 6) * (this.bagSlotH + 5));
        // Only a cell that holds an entry gives a selection; items are ShelfEntry objects wrapping
        // the item.
        if (this.bagIndex >= 0 && this.bagIndex < GameStage.player.items.size()) {
            this.selectedItem = ((ShelfEntry) GameStage.player.items.elementAt(this.bagIndex)).item;
            loadTipText(1);
        }
        updateBagScroll(false);
    }

    /**
     * Sizes the bag scroll area and creates the scroll bar. Rows are ceil(capacity / 6) with a
     * minimum of 3: capacity 20 gives 4 rows and a content height of 4 * slotH + 15. The block
     * runs when no bar exists, or when capacity is 90 and the bar has fewer than 90/6 - 3 = 12
     * pages. Inside it, a bar is created only if none exists or rebuild is true; onKeyUp passes
     * true.
     */
    public final void updateBagScroll(boolean rebuild) {
        if (this.bagScrollBar == null || this.player.bagCapacity == 90 && this.bagScrollBar != null && this.bagScrollBar.pageCount < (this.player.bagCapacity / 6) - 3) {
            this.bagViewH = (3 * this.bagSlotH) + 10 + 4;
            // Integer ceiling of capacity / 6: 20 gives 3 + 1 = 4, and 18 gives exactly 3.
            int rows = GameStage.player.bagCapacity % 6 == 0 ? GameStage.player.bagCapacity / 6 : (GameStage.player.bagCapacity / 6) + 1;
            this.bagRows = rows > 3 ? rows : 3;
            this.bagContentH = (this.bagRows * this.bagSlotH) + ((this.bagRows - 1) * 5);
            if (this.bagScrollBar == null || rebuild) {
                // Placed 18 px in from the widget's right edge at the grid top, with one row
                // pitch, slotH + 5, passed as the step.
                this.bagScrollBar = new ScrollBar((((super.left + width) - 6) - 8) - 4, this.bagGridY, this.bagContentH, this.bagViewH, this.bagSlotH + 5, this.bagGridY, this);
            }
        }
    }

    /**
     * Creates the shop scroll bar once. Rows are max(items / 6, 15), so there is always at least
     * 15 rows of content, against a view of 8 rows with seven 5 px gaps. With slotH 30, 15 rows
     * give 450 + 70 = 520 px against a 275 px view, so a bar is made. The bar is only created when
     * the content is taller than the view.
     */
    public final void initShopScroll() {
        if (this.shopScrollBar == null) {
            this.shopViewH = (8 * this.bagSlotH) + 35;
            this.shopRows = this.shopItems.size() / 6 > 15 ? this.shopItems.size() / 6 : 15;
            this.shopContentH = (this.shopRows * this.bagSlotH) + ((this.shopRows - 1) * 5);
            if (this.shopScrollBar == null && this.shopContentH > this.shopViewH) {
                this.shopScrollBar = new ScrollBar((((super.left + width) - 6) - 8) - 4, this.shopGridY, this.shopContentH, this.shopViewH, this.bagSlotH + 5, super.scrollY, this);
            }
        }
    }

    /**
     * Positions the task tab: a one-line title strip at contentY and a body area starting a line
     * below taskTextY. The body area is shortened by the 21 + 3 px bottom band, a font line and 5
     * px. The task strings are read once here, so paintTask shows them as they were when the tab
     * was laid out.
     */
    public final void showTask() {
        this.selectedTab = 2;
        this.contentX = super.left + 8;
        this.contentY = super.top + 25 + 10;
        this.taskTextY = this.contentY + 10;
        this.taskTextHeight = (((super.top + this.height) - this.taskTextY) - 21) - 3;
        this.taskTextHeight -= GameConfig.fontHeight;
        this.taskTextHeight -= 5;
        this.taskTexts = GameStage.instance.taskProgress.getTaskText();
    }

    /**
     * Lays out the map tab as 17 columns by 6 rows of node cells inside a clipped view. It finds
     * the node whose map id matches the current stage map and places the marker on it. If that
     * marker falls past the view's right or bottom edge less one cell, the map is shifted toward
     * it and clamped so it never scrolls past its far edge. Arrow images load only on touch
     * devices, but their positions are set either way.
     */
    public final void showMap() {
        this.selectedTab = 3;
        // The map is inset a further fontWidth so the leftmost node boxes, drawn 2 px left of
        // their column, stay inside the view.
        this.contentX = super.left + 8 + GameConfig.fontWidth;
        this.contentY = super.top + 25 + 10;
        this.mapX = this.contentX;
        this.mapY = this.contentY;
        // Column pitch: one font width for the node plus 15 px for the link between nodes.
        this.cellW = GameConfig.fontWidth + 15;
        // Node height; with fontHeight 16 it is 3 * 11 + 3 = 36, and rows are 10 px further apart.
        this.cellH = (3 * (GameConfig.fontHeight - 5)) + 3;
        // With fontWidth 12, cellW is 27 and the map is 17 * 27 = 459 px wide.
        this.mapTotalW = 17 * this.cellW;
        this.mapTotalH = 6 * (this.cellH + 10);
        this.viewW = width - 20;
        this.viewH = (((super.top + this.height) - this.contentY) - 3) - 21;
        this.viewH -= 5;
        if (this.markerImage == null) {
            this.markerImage = ImageLoader.load("ui_ctx", true);
            this.markerWidth = this.markerImage.getWidth();
            this.markerHeight = this.markerImage.getHeight();
        }
        // Node rows hold column, row and map id in elements 0, 1 and 2; the first row matching the
        // stage's map id sets the marker.
        for (int i = 0; i < GameConfig.mapNodes.length; i++) {
            if (GameConfig.mapNodes[i][2] == GameStage.instance.stageMap.mapId) {
                // Centres the marker on the node: horizontally over the fontWidth-wide label,
                // vertically in the middle of the cell.
                this.markerX = this.contentX + (GameConfig.mapNodes[i][0] * this.cellW) + (GameConfig.fontWidth / 2) - (this.markerWidth / 2);
                this.markerY = this.contentY + (GameConfig.mapNodes[i][1] * (this.cellH + 10)) + (this.cellH / 2) - (this.markerHeight / 2);
                break;
            }
        }
        // Scroll so that the current location is visible
        if (this.markerX > (this.contentX + this.viewW) - this.cellW) {
            // Shifts the map by the marker's distance from screen centre. A marker at 300 on a 240
            // px screen moves mapX left by 180, and the next line clamps it at contentX -
            // (mapTotalW - viewW).
            this.mapX -= this.markerX - (GameConfig.screenWidth / 2);
            if (this.mapX < this.contentX - (this.mapTotalW - this.viewW)) {
                this.mapX = this.contentX - (this.mapTotalW - this.viewW);
            }
        }
        if (this.markerY > (this.contentY + this.viewH) - this.cellH) {
            // The same shift and clamp vertically, using the screen height.
            this.mapY -= this.markerY - (GameConfig.screenHeight / 2);
            if (this.mapY < this.contentY - (this.mapTotalH - this.viewH)) {
                this.mapY = this.contentY - (this.mapTotalH - this.viewH);
            }
        }
        // Without touch, arrowImage stays null, arrowW and arrowH stay 0, and paintMapArrows draws
        // nothing.
        if (this.arrowImage == null && GameConfig.hasTouch) {
            this.arrowImage = ImageLoader.load("ui_ajt1", true);
            if (this.arrowImage != null) {
                this.arrowW = this.arrowImage.getWidth();
                this.arrowH = this.arrowImage.getHeight();
            }
        }
        // The left arrow sits at the view's left edge and the right arrow flush with its right
        // edge, both centred on screen height.
        this.leftArrowX = super.left + 10;
        this.rightArrowX = (super.left + 10 + this.viewW) - this.arrowW;
        this.hArrowY = (GameConfig.screenHeight / 2) - (this.arrowH / 2);
        // The up and down arrows are drawn rotated a quarter turn, so arrowH serves as their width
        // and arrowW as their height.
        this.vArrowX = (GameConfig.screenWidth / 2) - (this.arrowH / 2);
        this.upArrowY = this.contentY;
        this.downArrowY = (this.contentY + this.viewH) - this.arrowW;
    }

    /**
     * Lays out the status tab: a portrait on the left, four icon rows beside it (level and name,
     * then hp, mp and exp bars), an attribute box below, and the gold row at the bottom. Rows are
     * frameH + 11 apart, so the fourth row ends at contentY + 4 * frameH + 33, which is where
     * attrRowY is placed. Images load once, but the portrait sprite is rebuilt on each call.
     */
    public final void showStatus() {
        this.selectedTab = 0;
        if (this.hpIcon == null) {
            this.hpIcon = ImageLoader.load("ui_hp");
            this.hpIconWidth = this.hpIcon.getWidth();
            // The hp icon holds four frames stacked vertically, one per status row.
            this.hpIconFrameH = this.hpIcon.getHeight() / 4;
        }
        if (this.levelNumberImage == null) {
            this.levelNumberImage = ImageLoader.load("ui_n02");
            // The level number image holds 12 glyph frames across.
            this.levelNumberFrameW = this.levelNumberImage.getWidth() / 12;
            this.levelNumberImage.getHeight();
        }
        if (this.barImage == null) {
            this.barImage = ImageLoader.load("ui_tt");
            this.barImage.getWidth();
            this.barHeight = this.barImage.getHeight();
        }
        if (this.barFillImage == null) {
            this.barFillImage = ImageLoader.load("ui_xtt");
            this.barFillImage.getWidth();
            this.barFillHeight = this.barFillImage.getHeight();
        }
        this.playerSprite = new SpriteNode();
        this.player.copyTo(this.playerSprite);
        // With a 40 px sprite, baseX is 24 + 20 + 5 = 49 and contentX 73, so the sprite's left
        // edge sits at 53.
        int baseX = 24 + (this.playerSprite.getWidth() / 2) + 5;
        // The sprite's frame offset is added to top + 30.
        int spriteY = (super.top + 30) + this.playerSprite.getFrameOffset();
        this.contentX = baseX + 24;
        this.playerSprite.setX(this.contentX - (this.playerSprite.getWidth() / 2));
        this.playerSprite.setY(spriteY);
        this.contentY = super.top + 40;
        // Just below the fourth icon row.
        this.attrRowY = this.contentY + (this.hpIconFrameH * 4) + 33;
        // The attribute box starts 30 px under that line.
        this.statusBoxY = this.attrRowY + 30;
        // The box runs down to the 21 px gold band, less 3 and 5 px of margin.
        this.statusBoxH = ((super.top + this.height) - 21) - this.statusBoxY;
        this.statusBoxH -= 3;
        this.statusBoxH -= 5;
        // Centres two text lines spaced fontHeight + 6 apart. A 60 px box at 200 with font 16 puts
        // line one at 200 + 30 - 16 - 6 = 208 and line two at 230.
        this.attrTextY = (this.statusBoxY + (this.statusBoxH / 2)) - GameConfig.fontHeight;
        this.attrTextY -= 6;
        this.goldLabelX = (GameConfig.screenWidth / 2) - ((((("" + this.player.coin).length() * this.smallNumFrameW) + this.goldImageWidth) + 3) / 2);
        this.goldRowY = (((super.top + this.height) - 3) - 21) + (10 - (this.goldImageHeight / 2));
        // The left column starts 70 px left of centre and the right column 10 px right of it.
        this.leftColX = (GameConfig.screenWidth / 2) - 10 - 60;
        this.rightColX = (GameConfig.screenWidth / 2) + 10;
    }

    /**
     * Draws the widget frame via super.paint, the tab strip unless in mode 5, then the active
     * tab's content, and a toast on top of everything. Anchor 20 is Graphics.TOP | LEFT
     * throughout.
     */
    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(1192744);
        if (this.mode != 5) {
            // The left arrow uses the image as is; the right one is the same image mirrored
            // (transform 2, Sprite.TRANS_MIRROR), placed after the five tabs and their 8 px of
            // gaps.
            g.drawImage(this.tabArrowImage, this.tabsX - this.tabArrowWidth, (this.tabY + (this.tabHeight / 2)) - (this.tabArrowHeight / 2), 20);
            g.drawRegion(this.tabArrowImage, 0, 0, this.tabArrowWidth, this.tabArrowHeight, 2, (this.tabsX + (5 * this.tabWidth)) + 8, (this.tabY + (this.tabHeight / 2)) - (this.tabArrowHeight / 2), 20);
            // Clips to the strip so the tabs stay inside it; the resetClip below runs in every
            // mode before content is drawn.
            g.setClip(this.tabsX, this.tabY, this.tabsWidth, this.tabHeight);
            for (int i = 0; i < 5; i++) {
                if (this.selectedTab == i) {
                    // Tab i starts at tabsStartX + i * (tabWidth + 2); with 40 px tabs they start
                    // at 0, 42, 84, 126 and 168 px from the strip edge.
                    g.drawImage(this.tabActiveImage, this.tabsStartX + (i * (this.tabWidth + 2)), this.tabY, 20);
                } else {
                    g.drawImage(this.tabImage, this.tabsStartX + (i * (this.tabWidth + 2)), this.tabY, 20);
                }
                // Label frame i of the 5 by 1 strip, centred in tab i.
                ImageLoader.drawFrame(g, this.tabLabelImage, (this.tabsStartX + (i * (this.tabWidth + 2))) + (this.tabWidth / 2) - (this.tabLabelWidth / 2), (this.tabY + (this.tabHeight / 2)) - (this.tabLabelHeight / 2), 5, 1, i, 0);
            }
        }
        ArgUtil.resetClip(g);
        switch (this.mode) {
            case 0:
                paintStatus(g);
                break;
            case 1:
                paintBag(g);
                break;
            case 2:
                paintTask(g);
                break;
            case 3:
                paintMap(g);
                break;
            case 4:
            case 5:
                paintShop(g);
                break;
            default:
                break;
        }
        Widget.drawToast(g);
    }

    /**
     * Reads player values on every paint, so the numbers stay current without a new layout. Row 0
     * holds the level digits and a name plate. Rows 1 to 3 each show a value/total pair above an
     * 80 px bar filled to value * 80 / total; hp 45 of 120 fills 30 px. The box below lists four
     * labelled stats in two columns, and the gold icon and coin count close the tab.
     */
    public final void paintStatus(Graphics g) {
        this.playerSprite.paint(g, 0, 0);
        // drawNumber's return value is used as the width of the level digits, so the name plate
        // starts right after them.
        int levelWidth = ArgUtil.drawNumber(g, this.levelNumberImage, this.player.level, this.contentX + this.hpIconWidth, this.contentY, this.levelNumberFrameW, 12, 1);
        int barX = this.contentX + this.hpIconWidth + levelWidth;
        // The name plate is bottom-aligned with the first icon row.
        int nameY = (this.contentY + this.hpIconFrameH) - GameConfig.fontHeight;
        ArgUtil.drawPanel(g, barX, nameY, 80, GameConfig.fontHeight);
        // The name is centred on the plate's midpoint, barX + 40.
        g.drawString(this.player.name, (barX + 40) - (GameConfig.smallFont.stringWidth(this.player.name) / 2), nameY, 20);
        for (int i = 0; i < 4; i++) {
            // Frame i of the vertical hp icon sheet is drawn at row i.
            ImageLoader.drawFrame(g, this.hpIcon, this.contentX, this.contentY + (i * (this.hpIconFrameH + 11)), 1, 4, 0, i);
        }
        // Centres the value, a separator glyph and the total over the bar. hp 45 and hpTotal 120
        // give "45120", 5 digits + 1 = 6 glyphs; with 6 px glyphs that starts at barX + 40 - 18.
        int hpTextX = (barX + 40) - ((("" + this.player.hp + this.player.hpTotal).length() + 1) * this.smallNumFrameW) / 2;
        // The bar's bottom lines up with the bottom of icon row 1, contentY + 2 * frameH + 11.
        int hpBarY = ((this.contentY + (2 * this.hpIconFrameH)) + 11) - this.barHeight;
        // The digits sit numberGap px above the bar, and the returned width places the separator.
        int hpWidth = ArgUtil.drawNumber(g, this.smallNumberImage, this.player.hp, hpTextX, (hpBarY - this.smallNumFrameH) - this.numberGap, this.smallNumFrameW, 15, 1);
        // Frame 10 is the separator between value and total.
        ImageLoader.drawFrame(g, this.smallNumberImage, hpTextX + hpWidth, (hpBarY - this.smallNumFrameH) - this.numberGap, 15, 1, 10, 0);
        ArgUtil.drawNumber(g, this.smallNumberImage, this.player.hpTotal, hpTextX + hpWidth + this.smallNumFrameW, (hpBarY - this.smallNumFrameH) - this.numberGap, this.smallNumFrameW, 15, 1);
        ArgUtil.drawStretchBar(g, barX, hpBarY, 80, this.barImage, -1);
        // The fill is centred vertically in the bar. The hp, mp and exp fills pass 0, 1 and 2 in
        // the same argument position.
        ArgUtil.drawBarFill(g, barX, hpBarY + (this.barHeight / 2) - (this.barFillHeight / 2), (this.player.hp * 80) / this.player.hpTotal, this.barFillImage, 3, 1, 0, 0);
        int mpTextX = (barX + 40) - ((("" + this.player.mp + this.player.mpTotal).length() + 1) * this.smallNumFrameW) / 2;
        // Bottom of icon row 2, one more frameH + 11 down.
        int mpBarY = ((this.contentY + (3 * this.hpIconFrameH)) + 22) - this.barHeight;
        int mpWidth = ArgUtil.drawNumber(g, this.smallNumberImage, this.player.mp, mpTextX, (mpBarY - this.smallNumFrameH) - this.numberGap, this.smallNumFrameW, 15, 1);
        ImageLoader.drawFrame(g, this.smallNumberImage, mpTextX + mpWidth, (mpBarY - this.smallNumFrameH) - this.numberGap, 15, 1, 10, 0);
        ArgUtil.drawNumber(g, this.smallNumberImage, this.player.mpTotal, mpTextX + mpWidth + this.smallNumFrameW, (mpBarY - this.smallNumFrameH) - this.numberGap, this.smallNumFrameW, 15, 1);
        ArgUtil.drawStretchBar(g, barX, mpBarY, 80, this.barImage, -1);
        ArgUtil.drawBarFill(g, barX, mpBarY + (this.barHeight / 2) - (this.barFillHeight / 2), (this.player.mp * 80) / this.player.mpTotal, this.barFillImage, 3, 1, 1, 0);
        int expTextX = (barX + 40) - ((("" + this.player.exp + this.player.nextExp).length() + 1) * this.smallNumFrameW) / 2;
        // Bottom of icon row 3.
        int expBarY = ((this.contentY + (4 * this.hpIconFrameH)) + 33) - this.barHeight;
        int expWidth = ArgUtil.drawNumber(g, this.smallNumberImage, this.player.exp, expTextX, (expBarY - this.smallNumFrameH) - this.numberGap, this.smallNumFrameW, 15, 1);
        ImageLoader.drawFrame(g, this.smallNumberImage, expTextX + expWidth, (expBarY - this.smallNumFrameH) - this.numberGap, 15, 1, 10, 0);
        ArgUtil.drawNumber(g, this.smallNumberImage, this.player.nextExp, expTextX + expWidth + this.smallNumFrameW, (expBarY - this.smallNumFrameH) - this.numberGap, this.smallNumFrameW, 15, 1);
        ArgUtil.drawStretchBar(g, barX, expBarY, 80, this.barImage, -1);
        ArgUtil.drawBarFill(g, barX, expBarY + (this.barHeight / 2) - (this.barFillHeight / 2), (this.player.exp * 80) / this.player.nextExp, this.barFillImage, 3, 1, 2, 0);
        ArgUtil.drawPanel(g, this.contentLeft, this.statusBoxY, this.contentWidth, this.statusBoxH);
        g.setColor(1192744);
        // Labels go in two columns, the second line fontHeight + 6 below the first; each value is
        // drawn in a second colour right after its label's width.
        g.drawString("攻击:", this.leftColX, this.attrTextY, 20);
        g.drawString("防御:", this.leftColX, this.attrTextY + GameConfig.fontHeight + 6, 20);
        g.drawString("暴击:", this.rightColX, this.attrTextY, 20);
        g.drawString("闪避:", this.rightColX, this.attrTextY + GameConfig.fontHeight + 6, 20);
        g.setColor(2167763);
        g.drawString("" + this.player.ap, this.leftColX + GameConfig.smallFont.stringWidth("攻击:"), this.attrTextY, 20);
        g.drawString("" + this.player.dp, this.leftColX + GameConfig.smallFont.stringWidth("防御:"), this.attrTextY + GameConfig.fontHeight + 6, 20);
        g.drawString("" + this.player.critRate, this.rightColX + GameConfig.smallFont.stringWidth("暴击:"), this.attrTextY, 20);
        g.drawString("" + this.player.dodgeRate, this.rightColX + GameConfig.smallFont.stringWidth("闪避:"), this.attrTextY + GameConfig.fontHeight + 6, 20);
        // Same gold row layout as in showStatus's goldLabelX and goldRowY.
        g.drawImage(this.goldImage, this.goldLabelX, this.goldRowY, 20);
        ArgUtil.drawNumber(g, this.smallNumberImage, this.player.coin, this.goldLabelX + this.goldImageWidth + 3, this.goldRowY + (this.goldImageHeight / 2) - (this.smallNumFrameH / 2), this.smallNumFrameW, 15, 1);
    }

    /**
     * Draws nothing until showTask has fetched the task strings.
     */
    public final void paintTask(Graphics g) {
        if (this.taskTexts == null) {
            return;
        }
        // A one-line strip holds the centred title, index 0.
        ArgUtil.drawPanel(g, this.contentLeft, this.contentY, this.contentWidth, GameConfig.fontHeight);
        g.setColor(165128);
        g.drawString(this.taskTexts[0], (GameConfig.screenWidth / 2) - (GameConfig.smallFont.stringWidth(this.taskTexts[0]) / 2), this.contentY + 1, 20);
        g.setColor(13421973);
        // The body area is filled below the title line and is taskTextHeight tall.
        g.fillRect(this.contentLeft, this.taskTextY + GameConfig.fontHeight, this.contentWidth, this.taskTextHeight);
        g.setColor(1192744);
        g.drawString("任务描述：", this.contentX, this.taskTextY + GameConfig.fontHeight, 20);
        // The body text, index 1, wraps to the panel width, width - 16, starting two lines below
        // taskTextY.
        TextUtil.drawWrapped(g, this.taskTexts[1], this.contentX, this.taskTextY + (2 * GameConfig.fontHeight), width - 16);
    }

    /**
     * Draws the scrolled map inside a clip of the view rectangle. Scrolling only changes mapX and
     * mapY. Links are lines between cell centres: horizontal links hold start column, end column
     * and row; vertical links hold column, start row and end row. Nodes are then boxed and named,
     * and the current location gets the marker.
     */
    public final void paintMap(Graphics g) {
        g.setClip(super.left + 10, this.contentY, this.viewW, this.viewH);
        g.setColor(0);
        for (int i = 0; i < GameConfig.mapHorizontalLinks.length; i++) {
            // Vertical centre of the link's row: rowY + cellH / 2.
            int lineY = this.mapY + (GameConfig.mapHorizontalLinks[i][2] * (this.cellH + 10)) + (this.cellH / 2);
            // The end column is scaled by fontWidth + 15, the same pitch as cellW.
            g.drawLine(this.mapX + (GameConfig.mapHorizontalLinks[i][0] * this.cellW) + (GameConfig.fontWidth / 2), lineY, this.mapX + (GameConfig.mapHorizontalLinks[i][1] * (GameConfig.fontWidth + 15)) + (GameConfig.fontWidth / 2), lineY);
        }
        for (int i = 0; i < GameConfig.mapVerticalLinks.length; i++) {
            int lineX = this.mapX + (GameConfig.mapVerticalLinks[i][0] * this.cellW) + (GameConfig.fontWidth / 2);
            g.drawLine(lineX, this.mapY + (GameConfig.mapVerticalLinks[i][1] * (this.cellH + 10)) + (this.cellH / 2), lineX, this.mapY + (GameConfig.mapVerticalLinks[i][2] * (this.cellH + 10)) + (this.cellH / 2));
        }
        for (int i = 0; i < GameConfig.mapNodes.length; i++) {
            // A node gets a box only when its type, element 3, is not 4 and element 4 is not -1;
            // types 2 and 3 get their own fill colours.
            if (GameConfig.mapNodes[i][3] != 4 && GameConfig.mapNodes[i][4] != -1) {
                g.setColor(13948828);
                if (GameConfig.mapNodes[i][3] == 2) {
                    g.setColor(11130780);
                } else if (GameConfig.mapNodes[i][3] == 3) {
                    g.setColor(15730953);
                }
                g.fillRect((this.mapX + (GameConfig.mapNodes[i][0] * this.cellW)) - 2, this.mapY + (GameConfig.mapNodes[i][1] * (this.cellH + 10)), GameConfig.fontWidth + 4, this.cellH);
                g.setColor(0);
                g.drawRect((this.mapX + (GameConfig.mapNodes[i][0] * this.cellW)) - 2, this.mapY + (GameConfig.mapNodes[i][1] * (this.cellH + 10)), GameConfig.fontWidth + 4, this.cellH);
            }
            g.setColor(1192744);
            // Type 4 nodes are plain text centred on the column in the type-3 colour; the others
            // use drawLabel 1 px in from the column's left.
            if (GameConfig.mapNodes[i][3] == 4) {
                g.setColor(15730953);
                g.drawString(GameConfig.mapNodeNames[i], (this.mapX + (GameConfig.mapNodes[i][0] * (GameConfig.fontWidth + 15))) + (GameConfig.fontWidth / 2) - (GameConfig.smallFont.stringWidth(GameConfig.mapNodeNames[i]) / 2), this.mapY + (GameConfig.mapNodes[i][1] * (this.cellH + 10)), 20);
            } else {
                g.setColor(1192744);
                ArgUtil.drawLabel(g, GameConfig.mapNodeNames[i], this.mapX + (GameConfig.mapNodes[i][0] * (GameConfig.fontWidth + 15)) + 1, this.mapY + (GameConfig.mapNodes[i][1] * (this.cellH + 10)));
            }
            // Recomputes the marker from the scrolled origin, so it moves with the map.
            if (GameConfig.mapNodes[i][2] == GameStage.instance.stageMap.mapId) {
                g.drawImage(this.markerImage, (this.mapX + (GameConfig.mapNodes[i][0] * this.cellW)) + (GameConfig.fontWidth / 2) - (this.markerWidth / 2), this.mapY + (GameConfig.mapNodes[i][1] * (this.cellH + 10)) + (this.cellH / 2) - (this.markerHeight / 2), 20);
            }
        }
        g.setColor(2712596);
        // Frame drawn inside the clip, hence the -1 on width and height.
        g.drawRect(super.left + 10, this.contentY, this.viewW - 1, this.viewH - 1);
        ArgUtil.resetClip(g);
        // Arrows are drawn after the clip is reset so they are not cut by the view.
        paintMapArrows(g);
    }

    /**
     * Draws the arrows whose flags onFrame set; with no image loaded nothing is drawn. The right
     * arrow uses the image as is. The left arrow is its mirror (transform 2), down is rotated 90°
     * (5, Sprite.TRANS_ROT90) and up is mirrored and rotated 90° (7, Sprite.TRANS_MIRROR_ROT90).
     */
    public final void paintMapArrows(Graphics g) {
        if (this.arrowImage == null) {
            return;
        }
        if (this.showLeftArrow) {
            g.drawRegion(this.arrowImage, 0, 0, this.arrowW, this.arrowH, 2, this.leftArrowX, this.hArrowY, 20);
        }
        if (this.showRightArrow) {
            g.drawImage(this.arrowImage, this.rightArrowX, this.hArrowY, 20);
        }
        if (this.showUpArrow) {
            g.drawRegion(this.arrowImage, 0, 0, this.arrowW, this.arrowH, 7, this.vArrowX, this.upArrowY, 20);
        }
        if (this.showDownArrow) {
            g.drawRegion(this.arrowImage, 0, 0, this.arrowW, this.arrowH, 5, this.vArrowX, this.downArrowY, 20);
        }
    }

    /**
     * Draws the equipment slots and their icons, the focused slot's cursor and tooltip, the gold
     * row, the bag grid clipped to three visible rows, and the capacity line. Icons come from the
     * 5 by 4 sheet at column iconId % 5, row iconId / 5; iconId 13 gives column 3, row 2.
     */
    public final void paintBag(Graphics g) {
        // The figure is centred horizontally and between the tops of rows 0 and 3.
        g.drawImage(this.figureImage, (GameConfig.screenWidth / 2) - (this.figureWidth / 2), this.slotRow0Y + ((this.slotRow3Y - this.slotRow0Y) / 2) - (this.figureHeight / 2), 20);
        ImageLoader.drawFrame(g, this.bagImage, this.slotX0, this.slotRow0Y, 2, 1, 0, 0);
        if (this.player.weapon != null) {
            // Each slot draws its empty frame first, and the icon only when that slot is filled.
            ImageLoader.drawFrame(g, this.itemIconImage, this.slotX0, this.slotRow0Y, 5, 4, this.player.weapon.iconId % 5, this.player.weapon.iconId / 5);
        }
        ImageLoader.drawFrame(g, this.bagImage, this.slotX1, this.slotRow0Y, 2, 1, 0, 0);
        if (this.player.accessory != null) {
            ImageLoader.drawFrame(g, this.itemIconImage, this.slotX1, this.slotRow0Y, 5, 4, this.player.accessory.iconId % 5, this.player.accessory.iconId / 5);
        }
        ImageLoader.drawFrame(g, this.bagImage, this.slotX2, this.slotRow1Y, 2, 1, 0, 0);
        if (this.player.clothes != null) {
            ImageLoader.drawFrame(g, this.itemIconImage, this.slotX2, this.slotRow1Y, 5, 4, this.player.clothes.iconId % 5, this.player.clothes.iconId / 5);
        }
        ImageLoader.drawFrame(g, this.bagImage, this.slotX3, this.slotRow1Y, 2, 1, 0, 0);
        if (this.player.shoes != null) {
            ImageLoader.drawFrame(g, this.itemIconImage, this.slotX3, this.slotRow1Y, 5, 4, this.player.shoes.iconId % 5, this.player.shoes.iconId / 5);
        }
        ImageLoader.drawFrame(g, this.bagImage, this.slotX4, this.slotRow2Y, 2, 1, 0, 0);
        // Potion and spare slots hold entries whose item field carries the icon.
        if (this.player.healingPotion != null) {
            ImageLoader.drawFrame(g, this.itemIconImage, this.slotX4, this.slotRow2Y, 5, 4, this.player.healingPotion.item.iconId % 5, this.player.healingPotion.item.iconId / 5);
        }
        if (GameConfig.isRelease()) {
            // In release builds, a glyph frame is drawn over each of these three slots at its
            // bottom-left corner, 2 px out: 13, 14 and 7 for the three slots.
            ImageLoader.drawFrame(g, this.smallNumberImage, this.slotX4 - 2, (this.slotRow2Y + this.bagSlotH) - this.smallNumFrameH, 15, 1, 13, 0);
        }
        ImageLoader.drawFrame(g, this.bagImage, this.slotX5, this.slotRow2Y, 2, 1, 0, 0);
        if (this.player.magicPotion != null) {
            ImageLoader.drawFrame(g, this.itemIconImage, this.slotX5, this.slotRow2Y, 5, 4, this.player.magicPotion.item.iconId % 5, this.player.magicPotion.item.iconId / 5);
        }
        if (GameConfig.isRelease()) {
            ImageLoader.drawFrame(g, this.smallNumberImage, this.slotX5 - 2, (this.slotRow2Y + this.bagSlotH) - this.smallNumFrameH, 15, 1, 14, 0);
        }
        ImageLoader.drawFrame(g, this.bagImage, this.slotX6, this.slotRow3Y, 2, 1, 0, 0);
        if (this.player.spareItem != null) {
            // The spare slot draws sheet frame 0 first, then the item's own icon over it.
            ImageLoader.drawFrame(g, this.itemIconImage, this.slotX6, this.slotRow3Y, 5, 4, 0, 0);
            ImageLoader.drawFrame(g, this.itemIconImage, this.slotX6, this.slotRow3Y, 5, 4, this.player.spareItem.item.iconId % 5, this.player.spareItem.item.iconId / 5);
        }
        if (GameConfig.isRelease()) {
            ImageLoader.drawFrame(g, this.smallNumberImage, this.slotX6 - 2, (this.slotRow3Y + this.bagSlotH) - this.smallNumFrameH, 15, 1, 7, 0);
        }
        // Only while the content has focus and an equipment slot is chosen. syncSelectedItem runs
        // on each paint, so the tooltip follows what the player currently wears.
        if (!this.tabFocus && this.equipFocus >= 0) {
            syncSelectedItem();
            if (this.equipFocus == 0) {
                // Cursor and tooltip anchor at the bottom centre of slot 0; the branches below do
                // the same for each slot.
                this.tipAnchorX = this.slotX0 + (this.bagSlotW / 2);
                this.tipAnchorY = this.slotRow0Y + this.bagSlotH;
                this.cursorSprite.setX(this.tipAnchorX);
                this.cursorSprite.setY(this.tipAnchorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.equipFocus == 1) {
                this.tipAnchorX = this.slotX1 + (this.bagSlotW / 2);
                this.tipAnchorY = this.slotRow0Y + this.bagSlotH;
                this.cursorSprite.setX(this.tipAnchorX);
                this.cursorSprite.setY(this.tipAnchorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.equipFocus == 2) {
                this.tipAnchorX = this.slotX2 + (this.bagSlotW / 2);
                this.tipAnchorY = this.slotRow1Y + this.bagSlotH;
                this.cursorSprite.setX(this.tipAnchorX);
                this.cursorSprite.setY(this.tipAnchorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.equipFocus == 3) {
                this.tipAnchorX = this.slotX3 + (this.bagSlotW / 2);
                this.tipAnchorY = this.slotRow1Y + this.bagSlotH;
                this.cursorSprite.setX(this.tipAnchorX);
                this.cursorSprite.setY(this.tipAnchorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.equipFocus == 4) {
                this.tipAnchorX = this.slotX4 + (this.bagSlotW / 2);
                this.tipAnchorY = this.slotRow2Y + this.bagSlotH;
                this.cursorSprite.setX(this.tipAnchorX);
                this.cursorSprite.setY(this.tipAnchorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.equipFocus == 5) {
                this.tipAnchorX = this.slotX5 + (this.bagSlotW / 2);
                this.tipAnchorY = this.slotRow2Y + this.bagSlotH;
                this.cursorSprite.setX(this.tipAnchorX);
                this.cursorSprite.setY(this.tipAnchorY);
                this.cursorSprite.paint(g, 0, 0);
            } else if (this.equipFocus == 6) {
                this.tipAnchorX = this.slotX6 + (this.bagSlotW / 2);
                this.tipAnchorY = this.slotRow3Y + this.bagSlotH;
                this.cursorSprite.setX(this.tipAnchorX);
                this.cursorSprite.setY(this.tipAnchorY);
                this.cursorSprite.paint(g, 0, 0);
            }
            if (!this.tabFocus && this.selectedItem != null) {
                // The tooltip attaches half a slot above the slot's bottom edge.
                this.tipX = this.tipAnchorX;
                this.tipY = this.tipAnchorY - (this.bagSlotH / 2);
                paintTooltip(g, this.tipText, this.tipX, this.tipY, 90, this.tipHeight);
            }
        }
        g.drawImage(this.goldImage, this.goldLabelX, this.goldRowY, 20);
        ArgUtil.drawNumber(g, this.smallNumberImage, this.player.coin, this.goldLabelX + this.goldImageWidth + 3, this.goldRowY + (this.goldImageHeight / 2) - (this.smallNumFrameH / 2), this.smallNumFrameW, 15, 1);
        // The grey panel is drawn before the clip so it is not cut.
        ArgUtil.drawPanel(g, this.contentLeft, this.bagPanelY, this.contentWidth, this.bagPanelH);
        // Clips to bagViewH from 2 px above the grid top, so rows scrolled out of the view are
        // hidden.
        g.setClip(super.left, this.bagGridY - 2, width, this.bagViewH);
        // The scroll bar is only drawn when it has at least one page to scroll.
        if (this.bagScrollBar != null && this.bagScrollBar.pageCount > 0) {
            this.bagScrollBar.paint(g);
        }
        this.bagDrawIndex = 0;
        for (int row = 0; row < this.bagRows; row++) {
            for (int col = 0; col < 6; col++) {
                // Cells below the capacity use slot frame 0 with any item icon and count; the rest
                // use frame 1.
                if (this.bagDrawIndex < GameStage.player.bagCapacity) {
                    ImageLoader.drawFrame(g, this.bagImage, this.bagGridX + (col * (this.bagSlotW + 10)), super.scrollY + (row * (this.bagSlotH + 5)), 2, 1, 0, 0);
                    // Entries fill the first cells in order; a usable cell past the last entry
                    // stays empty.
                    if (GameStage.player.items != null && this.bagDrawIndex < GameStage.player.items.size()) {
                        ShelfEntry shelfEntry = (ShelfEntry) GameStage.player.items.elementAt(this.bagDrawIndex);
                        if (ShelfEntry.isEquipmentId(ArgUtil.parseInt(shelfEntry.item.itemId, 0))) {
                            ImageLoader.drawFrame(g, this.itemIconImage, this.bagGridX + (col * (this.itemIconW + 10)), super.scrollY + (row * (this.itemIconH + 5)), 5, 4, shelfEntry.item.iconId % 5, shelfEntry.item.iconId / 5);
                        } else {
                            ImageLoader.drawFrame(g, this.itemIconImage, this.bagGridX + (col * (this.itemIconW + 10)), super.scrollY + (row * (this.itemIconH + 5)), 5, 4, shelfEntry.item.iconId % 5, shelfEntry.item.iconId / 5);
                        }
                        // The stack count sits at the icon's bottom-left corner.
                        ArgUtil.drawNumber(g, this.smallNumberImage, shelfEntry.count, this.bagGridX + (col * (this.itemIconW + 10)), super.scrollY + (row * (this.itemIconH + 5)) + this.itemIconH - this.smallNumFrameH, this.smallNumFrameW, 15, 1);
                    }
                } else {
                    ImageLoader.drawFrame(g, this.bagImage, this.bagGridX + (col * (this.bagSlotW + 10)), super.scrollY + (row * (this.bagSlotH + 5)), 2, 1, 1, 0);
                }
                // The cursor is drawn inside the clip, so it scrolls out of sight with its row.
                if (!this.tabFocus && this.bagDrawIndex == this.bagIndex) {
                    this.cursorSprite.setX(this.bagGridX + (col * (this.bagSlotW + 10)) + (this.bagSlotW / 2));
                    int cursorRow = this.bagDrawIndex / 6;
                    // Cursor at the bottom centre of its cell; for cell 8, row 1, y is scrollY +
                    // slotH + 5 + slotH.
                    this.cursorSprite.setY(super.scrollY + (cursorRow * (this.bagSlotH + 5)) + this.bagSlotH);
                    this.cursorSprite.paint(g, 0, 0);
                }
                this.bagDrawIndex++;
            }
        }
        ArgUtil.resetClip(g);
        // "capacity/90" is five glyphs: two digits, the separator and two digits. For capacity 30:
        // "30", frame 10, then "90".
        int countWidth = 5 * this.smallNumFrameW;
        int countY = ((super.top + this.height) - 3) - this.smallNumFrameH - 1;
        ArgUtil.drawNumber(g, this.smallNumberImage, this.player.bagCapacity, (GameConfig.screenWidth / 2) - (countWidth / 2), countY, this.smallNumFrameW, 15, 1);
        ImageLoader.drawFrame(g, this.smallNumberImage, (GameConfig.screenWidth / 2) - (countWidth / 2) + (2 * this.smallNumFrameW), countY, 15, 1, 10, 0);
        ArgUtil.drawNumber(g, this.smallNumberImage, 90L, (GameConfig.screenWidth / 2) - (countWidth / 2) + (3 * this.smallNumFrameW), countY, this.smallNumFrameW, 15, 1);
        // Drawn after resetClip so the box can extend past the grid; only while the cursor is on a
        // filled cell.
        if (!this.tabFocus && this.bagIndex < GameStage.player.items.size()) {
            paintTooltip(g, this.tipText, this.tipX, this.tipY, 90, this.tipHeight);
        }
    }

    /**
     * Draws 15 rows of 6 cells whatever the item count, with icons in the first shopItems.size()
     * cells. The cursor position and tooltip anchor are found inside the loop while drawing, so
     * tipX and tipY follow the cursor only once a paint has run. The tooltip and scroll bar are
     * drawn after the clip is reset.
     */
    public final void paintShop(Graphics g) {
        ArgUtil.drawPanel(g, this.contentLeft, this.contentY, this.contentWidth, this.shopPanelH);
        this.shopDrawIndex = 0;
        // Clips to the 8-row view starting at the grid top.
        g.setClip(super.left, this.shopGridY, width, this.shopViewH);
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 6; col++) {
                ImageLoader.drawFrame(g, this.bagImage, this.shopGridX + (col * (this.bagSlotW + 10)), super.scrollY + (row * (this.bagSlotH + 5)), 2, 1, 0, 0);
                if (this.shopDrawIndex < this.shopItems.size()) {
                    ItemInfo itemInfo = (ItemInfo) this.shopItems.elementAt(this.shopDrawIndex);
                    if (ShelfEntry.isEquipmentId(ArgUtil.parseInt(itemInfo.itemId, 0))) {
                        ImageLoader.drawFrame(g, this.itemIconImage, this.shopGridX + (col * (this.itemIconW + 10)), super.scrollY + (row * (this.itemIconH + 5)), 5, 4, itemInfo.iconId % 5, itemInfo.iconId / 5);
                    } else {
                        ImageLoader.drawFrame(g, this.itemIconImage, this.shopGridX + (col * (this.itemIconW + 10)), super.scrollY + (row * (this.itemIconH + 5)), 5, 4, itemInfo.iconId % 5, itemInfo.iconId / 5);
                    }
                }
                // The cursor is drawn only while the grid has focus.
                if (!this.tabFocus && this.shopDrawIndex == this.shopIndex) {
                    this.cursorX = this.shopGridX + (col * (this.bagSlotW + 10)) + (this.bagSlotW / 2);
                    this.cursorY = super.scrollY + (row * (this.bagSlotH + 5)) + this.bagSlotH;
                    this.cursorSprite.setX(this.cursorX);
                    this.cursorSprite.setY(this.cursorY);
                    this.cursorSprite.paint(g, 0, 0);
                    this.tipX = this.cursorX;
                    // The tooltip anchor is 7 px above the cursor's point.
                    this.tipY = this.cursorY - 7;
                }
                this.shopDrawIndex++;
            }
        }
        ArgUtil.resetClip(g);
        g.drawImage(this.goldImage, this.goldLabelX, this.goldRowY, 20);
        ArgUtil.drawNumber(g, this.smallNumberImage, this.player.coin, this.goldLabelX + this.goldImageWidth + 3, this.goldRowY + (this.goldImageHeight / 2) - (this.smallNumFrameH / 2), this.smallNumFrameW, 15, 1);
        // The tooltip only appears for a cell that holds an item.
        if (!this.tabFocus && this.shopItems != null && this.shopIndex < this.shopItems.size()) {
            paintTooltip(g, this.tipText, this.tipX, this.tipY, 90, this.tipHeight);
        }
        if (this.shopScrollBar != null && this.shopScrollBar.pageCount > 0) {
            this.shopScrollBar.paint(g);
        }
    }

    @Override
    public final void onFrame() {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                // mapX below contentX means the map has been shifted left, so there is more to the
                // left.
                if (this.mapX < this.contentX) {
                    this.showLeftArrow = true;
                } else {
                    this.showLeftArrow = false;
                }
                // Above its lowest value, the map can still move left, so more lies to the right.
                if (this.mapX > this.contentX - (this.mapTotalW - this.viewW)) {
                    this.showRightArrow = true;
                } else {
                    this.showRightArrow = false;
                }
                if (this.mapY < this.contentY) {
                    this.showUpArrow = true;
                } else {
                    this.showUpArrow = false;
                }
                if (this.mapY > this.contentY - (this.mapTotalH - this.viewH)) {
                    this.showDownArrow = true;
                } else {
                    this.showDownArrow = false;
                }
                // Keep scrolling the map while a key is held
                if (this.lastKey >= 0 && !this.tabFocus) {
                    // Re-entering onKeyPressed stores the same action in lastKey again, so the
                    // repeat lasts until onKeyUp clears it; each pass scrolls 15 px.
                    onKeyPressed(-1, this.lastKey);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onKeyPressed(int keyCode, int action) {
        // A toast eats the key that dismisses it, so that key does nothing else.
        if (Widget.toastText != null) {
            Widget.toastText = null;
            return;
        }
        if (action == 8) {
            if (this.mode != 2) {
                this.tabFocus = false;
            }
        } else if (action != 99 && action == 98) {
            // In mode 5 there is no strip to return to, so 98 always hides the panel.
            if (!this.tabFocus && this.mode != 5) {
                if (this.mode != 5) {
                    this.tabFocus = true;
                }
            } else {
                hide();
            }
        }
        if (this.tabFocus) {
            switch (action) {
                // Tabs wrap: left from tab 0 goes to 4, and right from 4 goes to 0.
                case 2:
                    this.selectedTab--;
                    if (this.selectedTab < 0) {
                        this.selectedTab = 4;
                    }
                    break;
                case 5:
                    this.selectedTab++;
                    if (this.selectedTab > 4) {
                        this.selectedTab = 0;
                    }
                    break;
                case 6:
                    // The task and status tabs have nothing to select, so focus stays on the
                    // strip.
                    if (this.mode != 2 && this.mode != 0) {
                        this.tabFocus = false;
                        if (this.exitRequested) {
                            this.exitRequested = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Any action that leaves the strip focused re-lays out selectedTab, even one that did
            // not change it, and refreshLayout moves the cursor back to the first cell.
            if (this.tabFocus) {
                this.mode = this.selectedTab;
                refreshLayout();
            }
        } else {
            switch (this.mode) {
                case 1:
                    moveBagCursor(keyCode, action);
                    break;
                case 3:
                    scrollMap(keyCode, action);
                    break;
                case 4:
                case 5:
                    moveShopCursor(keyCode, action);
                    break;
                default:
                    break;
            }
        }
        // Label 7 while the strip has focus and 1 in the content, on the left or right soft key
        // depending on keysSwapped. Mode 5 content keeps the buttons showShop set.
        if (this.tabFocus) {
            if (GameCanvas.keysSwapped) {
                super.leftButton = 7;
            } else {
                rightButton = 7;
            }
        } else if (this.mode != 5) {
            if (GameCanvas.keysSwapped) {
                super.leftButton = 1;
            } else {
                rightButton = 1;
            }
        }
        // Stored last so onFrame can replay it for held-key map scrolling.
        this.lastKey = action;
    }

    /**
     * Moves focus between the equipment slots and the bag grid and opens the selected item. With
     * an equipment slot focused, actions 1, 2, 5 and 6 step between slots by layout; up from row 0
     * returns to the strip, and down from slot 6 enters the grid at cell 0. With the grid focused,
     * left and right wrap within a row, and up from the first row jumps to slot 6.
     * refreshSelection runs after every action.
     */
    public final void moveBagCursor(int keyCode, int action) {
        if (this.equipFocus >= 0) {
            switch (action) {
                // Traced: 4 → 2, 2 → 0, 5 → 3, 3 → 1 and 6 → 4. From 0 or 1 the strip takes focus,
                // exitRequested is set, and equipFocus is left as it was.
                case 1:
                    if (this.equipFocus != 0 && this.equipFocus != 1) {
                        if (this.equipFocus == 4) {
                            this.equipFocus = 2;
                        } else if (this.equipFocus == 2) {
                            this.equipFocus = 0;
                        }
                    } else {
                        this.tabFocus = true;
                        this.exitRequested = true;
                    }
                    if (this.equipFocus == 5) {
                        this.equipFocus = 3;
                        break;
                    }
                    if (this.equipFocus == 3) {
                        this.equipFocus = 1;
                        break;
                    }
                    if (this.equipFocus == 6) {
                        this.equipFocus = 4;
                    }
                    break;
                case 2:
                    // Traced: 6 → 4, 5 → 4, 1 → 0 and 3 → 2; 0, 2 and 4 stay put.
                    if (this.equipFocus == 6) {
                        this.equipFocus = 4;
                    } else if (this.equipFocus == 5) {
                        this.equipFocus = 4;
                    } else if (this.equipFocus == 1) {
                        this.equipFocus = 0;
                    } else if (this.equipFocus == 3) {
                        this.equipFocus = 2;
                    } else if (this.equipFocus == 5) {
                        this.equipFocus = 4;
                    }
                    break;
                case 5:
                    // Traced: 4 → 5, 6 → 5, 0 → 1 and 2 → 3; 1, 3 and 5 stay put.
                    if (this.equipFocus == 4) {
                        this.equipFocus = 5;
                    } else if (this.equipFocus == 6) {
                        this.equipFocus = 5;
                    } else if (this.equipFocus == 0) {
                        this.equipFocus = 1;
                    } else if (this.equipFocus == 2) {
                        this.equipFocus = 3;
                    } else if (this.equipFocus == 4) {
                        this.equipFocus = 5;
                    }
                    break;
                case 6:
                    // Down walks each column to slot 6: 0 → 2 → 4 → 6 and 1 → 3 → 5 → 6. From 6
                    // focus enters the grid at cell 0.
                    if (this.equipFocus == 0) {
                        this.equipFocus = 2;
                    } else if (this.equipFocus == 2) {
                        this.equipFocus = 4;
                    } else if (this.equipFocus == 4) {
                        this.equipFocus = 6;
                    } else if (this.equipFocus == 1) {
                        this.equipFocus = 3;
                    } else if (this.equipFocus == 3) {
                        this.equipFocus = 5;
                    } else if (this.equipFocus == 5) {
                        this.equipFocus = 6;
                    } else if (this.equipFocus == 6) {
                        this.equipFocus = -1;
                        this.bagIndex = 0;
                    }
                    break;
                case 8:
                case 99:
                    syncSelectedItem();
                    if (this.selectedItem != null) {
                        // Opens the item in the focused equipment slot with dialog mode 6.
                        this.itemActionDialog = new ItemPanel(null, this.selectedItem, 6);
                        this.itemActionDialog.show();
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (action) {
                case 1:
                    // The scroll bar steps back a row when it is not on its first page, and
                    // scrollY follows its offset.
                    if (this.bagScrollBar != null && this.bagScrollBar.currentPage > 0) {
                        this.bagScrollBar.scrollOffset += this.bagScrollBar.stepSize;
                        this.bagScrollBar.setOffset(this.bagScrollBar.scrollOffset);
                        super.scrollY = this.bagScrollBar.scrollOffset;
                    }
                    // Up from the first row, indices 0 to 5, leaves the grid for equipment slot 6.
                    if (this.bagIndex - 6 >= 0) {
                        this.bagIndex -= 6;
                        break;
                    }
                    this.bagIndex = -1;
                    this.equipFocus = 6;
                    break;
                case 2:
                    // Left from a row's first cell wraps to its last: 12 → 17. The 89 cap keeps a
                    // wrap inside the 90 cells.
                    if (this.bagIndex % 6 == 0) {
                        this.bagIndex += 5;
                        if (this.bagIndex > 89) {
                            this.bagIndex = 89;
                        }
                        break;
                    }
                    if (this.bagIndex > 0) {
                        this.bagIndex--;
                    }
                    break;
                case 5:
                    // Right from a row's last cell wraps to its first: 17 → 12.
                    if (this.bagIndex % 6 == 5) {
                        this.bagIndex -= 5;
                        break;
                    }
                    if (this.bagIndex < 90) {
                        this.bagIndex++;
                    }
                    break;
                case 6: {
                    boolean moved = false;
                    // With fewer than 18 slots the cursor can still reach the first three rows,
                    // which paintBag shows with the frame for slots beyond capacity.
                    if (18 > this.player.bagCapacity) {
                        if (this.bagIndex + 6 < 18) {
                            this.bagIndex += 6;
                            moved = true;
                        }
                    } else if (this.bagIndex + 6 < this.player.bagCapacity) {
                        this.bagIndex += 6;
                        moved = true;
                    }
                    // The view scrolls only once the cursor has moved into the fourth row or
                    // below, index 18 and up.
                    if (this.bagIndex >= 18 && moved && this.bagScrollBar != null && this.bagScrollBar.currentPage < this.bagScrollBar.pageCount) {
                        this.bagScrollBar.scrollOffset -= this.bagScrollBar.stepSize;
                        this.bagScrollBar.setOffset(this.bagScrollBar.scrollOffset);
                        super.scrollY = this.bagScrollBar.scrollOffset;
                    }
                    break;
                }
                case 8:
                case 99:
                    // A filled cell opens its entry with dialog mode 1.
                    if (this.selectedItem != null && this.bagIndex < GameStage.player.items.size()) {
                        this.itemActionDialog = new ItemPanel(null, (ShelfEntry) GameStage.player.items.elementAt(this.bagIndex), 1);
                        this.itemActionDialog.show();
                        break;
                    }
                    // An empty slot beyond the filled ones offers to enlarge the bag
                    if (this.bagIndex >= 0 && GameStage.player.bagCapacity < 90 && this.bagIndex >= GameStage.player.items.size()) {
                        this.confirmOptions = new String[]{"是", "否"};
                        this.confirmDialog = new OptionDialog(null, "确定扩充包裹?", this.confirmOptions, 120, 6, 2);
                        this.confirmDialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
        refreshSelection();
    }

    /**
     * Brings the selection and tooltip anchor in line with the current focus. An equipment slot
     * reloads from what the player wears. A grid cell recomputes the anchor from bagIndex and, if
     * it holds an entry, selects that item. An empty cell keeps the previous selectedItem and
     * tipText, but paintBag only draws the tooltip while bagIndex is below the entry count.
     */
    public final void refreshSelection() {
        if (this.equipFocus >= 0) {
            syncSelectedItem();
            return;
        }
        this.tipX = this.bagGridX + ((this.bagIndex % 6) * (this.bagSlotW + 10)) + (this.bagSlotW / 2);
        // Anchor y is the top of the cursor's row in the scrolled grid.
        int row = ArgUtil.rowOf(this.bagIndex, 6);
        this.tipY = super.scrollY + (row * (this.bagSlotH + 5));
        if (this.bagIndex >= 0 && this.bagIndex < GameStage.player.items.size()) {
            this.selectedItem = ((ShelfEntry) GameStage.player.items.elementAt(this.bagIndex)).item;
            loadTipText(1);
        }
    }

    /**
     * Scrolls the map 15 px per action and clamps it to its bounds. Actions 1 and 2 move the
     * origin down and right, toward contentY and contentX, revealing the top or left; 5 and 6 move
     * it the other way. Right and down do nothing when the map already fits the view. With
     * mapTotalW 459 and viewW 220, mapX stays between contentX - 239 and contentX.
     */
    public final void scrollMap(int keyCode, int action) {
        switch (action) {
            case 1:
                this.mapY += 15;
                if (this.mapY > this.contentY) {
                    this.mapY = this.contentY;
                    return;
                }
                break;
            case 2:
                this.mapX += 15;
                if (this.mapX > this.contentX) {
                    this.mapX = this.contentX;
                    return;
                }
                break;
            case 5:
                if (this.mapTotalW <= this.viewW) {
                    return;
                }
                this.mapX -= 15;
                if (this.mapX < this.contentX - (this.mapTotalW - this.viewW)) {
                    this.mapX = this.contentX - (this.mapTotalW - this.viewW);
                    return;
                }
                break;
            case 6:
                if (this.mapTotalH <= this.viewH) {
                    return;
                }
                this.mapY -= 15;
                if (this.mapY < this.contentY - (this.mapTotalH - this.viewH)) {
                    this.mapY = this.contentY - (this.mapTotalH - this.viewH);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the shop cursor through a 6-wide grid and opens the selected item. Afterwards it
     * reselects the item under the cursor, or clears the selection when the cursor is past the
     * list. Left and right wrap within a row: 6 → 11 and 11 → 6. Down stops once index + 6 would
     * reach 89, keeping the cursor in the first 15 rows.
     */
    public final void moveShopCursor(int keyCode, int action) {
        switch (action) {
            case 1:
                // Scrolls back one row only when the grid is scrolled, i.e. scrollY is above its
                // starting row.
                if (this.shopScrollBar != null && this.shopScrollBar.currentPage > 0 && super.scrollY < this.shopGridY) {
                    this.shopScrollBar.scrollOffset += this.shopScrollBar.stepSize;
                    this.shopScrollBar.setOffset(this.shopScrollBar.scrollOffset);
                    super.scrollY = this.shopScrollBar.scrollOffset;
                }
                if (this.shopIndex - 6 >= 0) {
                    this.shopIndex -= 6;
                    break;
                }
                // Up from the top row returns to the tab strip when buying; in mode 5 there is no
                // strip, so nothing happens.
                if (this.mode == 4) {
                    this.tabFocus = true;
                }
                break;
            case 2:
                if (this.shopIndex % 6 == 0) {
                    this.shopIndex += 5;
                    break;
                }
                if (this.shopIndex > 0) {
                    this.shopIndex--;
                }
                break;
            case 5:
                if (this.shopIndex % 6 == 5) {
                    this.shopIndex -= 5;
                    break;
                }
                // Right has no upper bound of its own apart from the in-row wrap.
                this.shopIndex++;
                break;
            case 6:
                // Moving to index 48 or beyond, the ninth row, scrolls the view one step, since
                // only eight rows show.
                if (this.shopIndex + 6 >= 48 && this.shopScrollBar != null && this.shopScrollBar.currentPage < this.shopScrollBar.pageCount) {
                    this.shopScrollBar.scrollOffset -= this.shopScrollBar.stepSize;
                    this.shopScrollBar.setOffset(this.shopScrollBar.scrollOffset);
                    super.scrollY = this.shopScrollBar.scrollOffset;
                }
                if (this.shopIndex + 6 < 89) {
                    this.shopIndex += 6;
                }
                break;
            case 8:
            case 99:
                // A cell past the list has nothing to open.
                if (this.shopIndex >= this.shopItems.size()) {
                    return;
                }
                if (this.selectedItem != null) {
                    // The dialog gets the shop mode, 4 or 5.
                    this.itemActionDialog = new ItemPanel(null, this.selectedItem, this.mode);
                    this.itemActionDialog.show();
                }
                break;
            default:
                break;
        }
        if (this.shopIndex < this.shopItems.size()) {
            this.selectedItem = (ItemInfo) this.shopItems.elementAt(this.shopIndex);
            if (this.selectedItem != null) {
                loadTipText(4);
            }
        } else {
            this.selectedItem = null;
        }
    }

    @Override
    public final void onKeyUp(int keyCode, int action) {
        switch (this.mode) {
            case 1:
                updateBagScroll(true);
                refreshSelection();
                break;
            default:
                break;
        }
        this.lastKey = -1;
    }

    @Override
    public final void onPointerDown(int x, int y) {
        if (Widget.toastText != null) {
            Widget.toastText = null;
            return;
        }
        // The whole row across the widget counts as the tab strip, arrows included.
        if (ArgUtil.inRect(x, y, super.left, this.tabY, width, this.tabHeight)) {
            if (ArgUtil.inRect(x, y, this.tabsX - this.tabArrowWidth, this.tabY + (this.tabHeight / 2) - (this.tabArrowHeight / 2), this.tabArrowWidth, this.tabArrowHeight)) {
                onKeyPressed(-1, 2);
                return;
            }
            if (ArgUtil.inRect(x, y, this.tabsX + (5 * this.tabWidth) + 8, this.tabY + (this.tabHeight / 2) - (this.tabArrowHeight / 2), this.tabArrowWidth, this.tabArrowHeight)) {
                onKeyPressed(-1, 5);
                return;
            }
            // A tapped tab becomes the mode directly, whether or not the strip had focus.
            for (int i = 0; i < 5; i++) {
                if (ArgUtil.inRect(x, y, this.tabsStartX + (i * (this.tabWidth + 2)), this.tabY, this.tabWidth, this.tabHeight)) {
                    this.selectedTab = i;
                    this.mode = this.selectedTab;
                    refreshLayout();
                    return;
                }
            }
            return;
        }
        super.onPointerDown(x, y);
        if (super.state == 1) {
            onKeyPressed(-1, 99);
        } else if (super.state == 2) {
            hide();
            return;
        }
        switch (this.mode) {
            case 1:
                if (this.bagScrollBar != null) {
                    // pressAt results 1 and 2 act like up and down keys.
                    int scrollHit = this.bagScrollBar.pressAt(x, y);
                    if (scrollHit == 1) {
                        onKeyPressed(-1, 1);
                        return;
                    }
                    if (scrollHit == 2) {
                        onKeyPressed(-1, 6);
                        return;
                    }
                }
                this.hitCounter = 0;
                // A tap above the bag panel is in the equipment area.
                if (ArgUtil.inRect(x, y, super.left, super.top, width, this.bagPanelY - super.top)) {
                    // The slot is remembered only when an equipment slot was already focused in
                    // the content; otherwise the first tap just selects.
                    if (this.tabFocus || this.bagIndex != -1) {
                        this.lastHitIndex = -1;
                    } else {
                        this.lastHitIndex = this.equipFocus;
                    }
                    this.tabFocus = false;
                    if (ArgUtil.inRect(x, y, this.slotX0, this.slotRow0Y, this.bagSlotW, this.bagSlotH)) {
                        this.equipFocus = 0;
                        if (this.lastHitIndex == this.equipFocus) {
                            // A second tap on the focused slot confirms it, which moves focus into
                            // the content.
                            onKeyPressed(-1, 8);
                        }
                        this.lastHitIndex = this.equipFocus;
                        this.bagIndex = -1;
                        return;
                    }
                    if (ArgUtil.inRect(x, y, this.slotX1, this.slotRow0Y, this.bagSlotW, this.bagSlotH)) {
                        this.equipFocus = 1;
                        if (this.lastHitIndex == this.equipFocus) {
                            onKeyPressed(-1, 8);
                        }
                        this.lastHitIndex = this.equipFocus;
                        this.bagIndex = -1;
                        return;
                    }
                    if (ArgUtil.inRect(x, y, this.slotX2, this.slotRow1Y, this.bagSlotW, this.bagSlotH)) {
                        this.equipFocus = 2;
                        if (this.lastHitIndex == this.equipFocus) {
                            onKeyPressed(-1, 8);
                        }
                        this.lastHitIndex = this.equipFocus;
                        this.bagIndex = -1;
                        return;
                    }
                    if (ArgUtil.inRect(x, y, this.slotX3, this.slotRow1Y, this.bagSlotW, this.bagSlotH)) {
                        this.equipFocus = 3;
                        if (this.lastHitIndex == this.equipFocus) {
                            onKeyPressed(-1, 8);
                        }
                        this.lastHitIndex = this.equipFocus;
                        this.bagIndex = -1;
                        return;
                    }
                    if (ArgUtil.inRect(x, y, this.slotX4, this.slotRow2Y, this.bagSlotW, this.bagSlotH)) {
                        this.equipFocus = 4;
                        if (this.lastHitIndex == this.equipFocus) {
                            onKeyPressed(-1, 8);
                        }
                        this.lastHitIndex = this.equipFocus;
                        this.bagIndex = -1;
                        return;
                    }
                    if (ArgUtil.inRect(x, y, this.slotX5, this.slotRow2Y, this.bagSlotW, this.bagSlotH)) {
                        this.equipFocus = 5;
                        if (this.lastHitIndex == this.equipFocus) {
                            onKeyPressed(-1, 8);
                        }
                        this.lastHitIndex = this.equipFocus;
                        this.bagIndex = -1;
                        return;
                    }
                    if (ArgUtil.inRect(x, y, this.slotX6, this.slotRow3Y, this.bagSlotW, this.bagSlotH)) {
                        this.equipFocus = 6;
                        if (this.lastHitIndex == this.equipFocus) {
                            onKeyPressed(-1, 8);
                        }
                        this.lastHitIndex = this.equipFocus;
                        this.bagIndex = -1;
                        return;
                    }
                    break;
                }
                if (ArgUtil.inRect(x, y, super.left, this.bagPanelY, width, this.height)) {
                    this.tabFocus = false;
                    for (int row = 0; row < this.bagRows; row++) {
                        int col = 0;
                        while (col < 6) {
                            // Cells are scanned row by row; each miss advances hitCounter.
                            if (!ArgUtil.inRect(x, y, this.bagGridX + (col * (this.bagSlotW + 10)), super.scrollY + (row * (this.bagSlotH + 5)), this.bagSlotW, this.bagSlotH)) {
                                this.hitCounter++;
                                col++;
                                continue;
                            }
                            this.lastHitIndex = this.bagIndex;
                            // hitCounter is row * 6 + col at the hit; row 1, column 2 gives 8.
                            this.bagIndex = this.hitCounter;
                            // A second tap on the same slot opens it
                            if (this.lastHitIndex == this.bagIndex) {
                                // The first repeat on cell 0 after a layout only spends the guard.
                                if (this.lastHitIndex == 0 && this.ignoreFirst) {
                                    this.ignoreFirst = false;
                                } else {
                                    onKeyPressed(-1, 8);
                                }
                            } else {
                                this.bagIndex = this.hitCounter;
                            }
                            this.tabFocus = false;
                            this.equipFocus = -1;
                            this.tipX = this.bagGridX + ((this.bagIndex % 6) * (this.bagSlotW + 10)) + (this.bagSlotW / 2);
                            this.tipY = super.scrollY + (ArgUtil.rowOf(this.bagIndex, 6) * (this.bagSlotH + 5));
                            break;
                        }
                    }
                    // Selects the tapped cell's entry and reloads its tooltip text.
                    if (this.bagIndex >= 0 && this.bagIndex < GameStage.player.items.size()) {
                        this.selectedItem = ((ShelfEntry) GameStage.player.items.elementAt(this.bagIndex)).item;
                        loadTipText(1);
                        return;
                    }
                }
                break;
            case 3:
                // Arrow taps count only while that arrow is shown; each one becomes the matching
                // scroll action.
                if (this.showLeftArrow && ArgUtil.inRect(x, y, this.leftArrowX, this.hArrowY, this.arrowW, this.arrowH)) {
                    this.tabFocus = false;
                    onKeyPressed(-1, 2);
                    return;
                }
                if (this.showRightArrow && ArgUtil.inRect(x, y, this.rightArrowX, this.hArrowY, this.arrowW, this.arrowH)) {
                    this.tabFocus = false;
                    onKeyPressed(-1, 5);
                    return;
                }
                // The up and down arrows are drawn rotated, so their hit boxes are arrowH wide and
                // arrowW tall.
                if (this.showUpArrow && ArgUtil.inRect(x, y, this.vArrowX, this.upArrowY, this.arrowH, this.arrowW)) {
                    this.tabFocus = false;
                    onKeyPressed(-1, 1);
                    return;
                }
                if (this.showDownArrow && ArgUtil.inRect(x, y, this.vArrowX, this.downArrowY, this.arrowH, this.arrowW)) {
                    this.tabFocus = false;
                    onKeyPressed(-1, 6);
                }
                break;
            case 4:
            case 5:
                if (this.shopScrollBar != null) {
                    int scrollHit = this.shopScrollBar.pressAt(x, y);
                    if (scrollHit == 1) {
                        onKeyPressed(-1, 1);
                        return;
                    }
                    if (scrollHit == 2) {
                        onKeyPressed(-1, 6);
                        return;
                    }
                }
                // Same hit scan as the bag grid, over a fixed 15 by 6 cells.
                this.hitCounter = 0;
                for (int row = 0; row < 15; row++) {
                    int col = 0;
                    while (col < 6) {
                        if (!ArgUtil.inRect(x, y, this.shopGridX + (col * (this.bagSlotW + 10)), super.scrollY + (row * (this.bagSlotH + 5)), this.bagSlotW, this.bagSlotH)) {
                            this.hitCounter++;
                            col++;
                            continue;
                        }
                        this.lastHitIndex = this.shopIndex;
                        this.shopIndex = this.hitCounter;
                        if (this.lastHitIndex == this.shopIndex) {
                            if (this.lastHitIndex == 0 && this.ignoreFirst) {
                                this.ignoreFirst = false;
                            } else {
                                onKeyPressed(-1, 8);
                            }
                        } else {
                            this.shopIndex = this.hitCounter;
                        }
                        this.tabFocus = false;
                        // Provisional anchor from the tab size; paintShop overwrites tipX and tipY
                        // from the cursor cell on its next draw.
                        this.tipX = this.shopGridX + ((this.shopIndex % 6) * (this.tabWidth + 10)) + (this.tabWidth / 2);
                        this.tipY = super.scrollY + (ArgUtil.rowOf(this.shopIndex, 6) * (this.tabHeight + 10));
                        break;
                    }
                }
                // Selects the tapped cell's item when it exists.
                if (this.shopIndex >= 0 && this.shopIndex < this.shopItems.size()) {
                    this.selectedItem = (ItemInfo) this.shopItems.elementAt(this.shopIndex);
                    if (this.selectedItem != null) {
                        loadTipText(4);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPointerUp(int x, int y) {
        onKeyUp(-1, this.lastKey);
    }

    /**
     * Draws a tooltip box with a pointer on the side of the anchor that has more room. When the
     * anchor is at or right of the widget centre the box extends left, otherwise right. When the
     * anchor is at or below the vertical centre the box goes 15 px above it, otherwise 15 px
     * below. A null text draws nothing.
     */
    public final void paintTooltip(Graphics g, StringBuffer text, int x, int y, int boxWidth, int boxHeight) {
        if (text == null) {
            return;
        }
        int boxX = x;
        int pointerX = boxX + 3;
        int corner;
        int boxY;
        // Place the box on the side of the anchor with more room
        if (x - super.left >= (super.left + width) - x) {
            // Example: left 0, width 240, x 150. Since 150 >= 90 the box starts at 60 with width
            // 90, and its pointer at 60 + 90 - 13 = 137.
            boxX -= boxWidth;
            pointerX = boxX + boxWidth - 10 - 3;
            if (y - super.top >= (super.top + this.height) - y) {
                // corner 3 is above and to the left, corner 1 below and to the left; in the next
                // branch 2 is above and 0 below, both to the right.
                corner = 3;
                boxY = y - boxHeight - 15;
            } else {
                boxY = y + 15;
                corner = 1;
            }
        } else if (x - super.left < (super.left + width) - x) {
            corner = 0;
            if (y - super.top >= (super.top + this.height) - y) {
                corner = 2;
                boxY = y - boxHeight - 15;
            } else {
                boxY = y + 15;
            }
        } else if (y - super.top >= (super.top + this.height) - y) {
            boxY = y - boxHeight - 15;
            corner = 2;
            if (x - super.left >= (super.left + width) - x) {
                boxX -= boxWidth;
                corner = 3;
            }
        } else {
            boxY = y + 15;
            corner = 0;
            if (x - super.left >= (super.left + width) - x) {
                boxX -= boxWidth;
                corner = 1;
            }
        }
        // drawBox gets the pointer x and the corner code chosen above.
        ArgUtil.drawBox(g, boxX, boxY, boxWidth, boxHeight, pointerX, corner);
        // Text wraps to the same 90 px width loadTipText measured with, starting 2 px in.
        TextUtil.drawWrapped(g, text.toString(), boxX + 2, boxY, boxWidth);
    }

    /**
     * Loads the description of selectedItem for the given kind (1 for bag and equipment, 4 for the
     * shop) and sizes the box. tipHeight is lines at 90 px times the font height: 3 lines with
     * font 16 gives 48. A null description leaves tipHeight as it was, and paintTooltip then skips
     * drawing.
     */
    public final void loadTipText(int kind) {
        if (this.selectedItem == null) {
            this.tipText = null;
            return;
        }
        this.tipText = this.selectedItem.getDescBuffer(kind);
        if (this.tipText == null) {
            return;
        }
        this.tipHeight = GameConfig.fontHeight * TextUtil.countLines(this.tipText.toString(), 90);
    }

    /**
     * Maps equipFocus to what the player has in that slot, then reloads the tooltip text. The
     * potion and spare slots hold entries, so an empty slot yields null. With equipFocus -1
     * selectedItem is left unchanged, but loadTipText still runs.
     */
    public final void syncSelectedItem() {
        if (this.equipFocus == 0) {
            this.selectedItem = GameStage.player.weapon;
        }
        if (this.equipFocus == 1) {
            this.selectedItem = GameStage.player.accessory;
        }
        if (this.equipFocus == 2) {
            this.selectedItem = GameStage.player.clothes;
        }
        if (this.equipFocus == 3) {
            this.selectedItem = GameStage.player.shoes;
        }
        if (this.equipFocus == 4) {
            this.selectedItem = GameStage.player.healingPotion == null ? null : GameStage.player.healingPotion.item;
        }
        if (this.equipFocus == 5) {
            this.selectedItem = GameStage.player.magicPotion == null ? null : GameStage.player.magicPotion.item;
        }
        if (this.equipFocus == 6) {
            this.selectedItem = GameStage.player.spareItem == null ? null : GameStage.player.spareItem.item;
        }
        loadTipText(1);
    }

    @Override
    public final void onChange(int choice, int keyCode, int action) {
    }
}
