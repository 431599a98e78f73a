/*
 * Centered modal list of text items from one of two label tables, with one highlighted row that
 * keys and taps move and confirm. itemIndices maps each row to a label index, and that index is
 * what the listener receives on confirm. loadAssets must run before the constructor's layout math,
 * because that math uses itemHeight and itemCount. paint and the pointer hit-test then share the
 * computed layout fields and the same row formula. A visible toast swallows the next key or tap.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectionMenu
extends Widget {
    /**
     * Each entry is an index into labels, so row i shows labels[itemIndices[i]].
     */
    public int[] itemIndices;
    public int itemCount;
    /**
     * Sets the panel height only. The rows themselves are centered using itemCount, which may
     * differ from this.
     */
    public int visibleCount;
    public int itemWidth;
    public int itemHeight;
    public int selectedIndex;
    public int hoverIndex;
    public Image icon;
    public int iconWidth;
    public int iconHeight;
    public int firstItemY;
    public int panelX;
    public int contentY;
    public int contentHeight;
    public TripleIntListener listener;
    public int labelSet;
    public String[] labels;

    /**
     * Resets the selection and picks labels; a labelSet other than 1 or 2 leaves labels as they
     * are. Fixes each row at 83×18 and loads the icon only once. itemIndices must be non-null,
     * since its length is read here.
     */
    public final void loadAssets() {
        this.selectedIndex = 0;
        if (this.labelSet == 1) {
            this.labels = Constants.primaryLabels;
        } else if (this.labelSet == 2) {
            this.labels = Constants.secondaryLabels;
        }
        this.itemWidth = 83;
        this.itemHeight = 18;
        if (this.icon == null) {
            this.icon = ImageLoader.load("ui_ajt");
            this.iconWidth = this.icon.getWidth();
            this.iconHeight = this.icon.getHeight();
        }
        this.itemCount = this.itemIndices.length;
    }

    public SelectionMenu() {
    }

    public SelectionMenu(Widget owner, int width, int[] itemIndices, int labelSet, int title, int count) {
        this.parent = owner;
        this.labelSet = labelSet;
        this.textIndex = title;
        this.itemIndices = itemIndices;
        this.visibleCount = count;
        this.loadAssets();
        this.width = width;
        this.left = GameConfig.screenWidth / 2 - this.width / 2;
        // Fits visibleCount rows with 3-pixel gaps plus 76 pixels of frame, e.g. 3 rows give 48 +
        // 54 + 6 + 28 = 136.
        this.height = 48 + this.visibleCount * this.itemHeight + (this.visibleCount - 1) * 3 + 28;
        this.top = GameConfig.screenHeight / 2 - this.height / 2;
        this.panelX = this.left + 12;
        this.contentY = this.top + 11 + 3 + 10;
        // The content area starts 24 pixels below the top and is 48 pixels shorter than the panel,
        // e.g. 88 for a 136-pixel panel.
        this.contentHeight = this.height - 6 - 11 - 21 - 10;
        // Centers the itemCount rows in the content area below a 14-pixel offset. With 88 content
        // height and 3 rows of 18 plus two 3-pixel gaps, the first row lands at contentY + 14 + 30
        // − 30 = contentY + 14.
        this.firstItemY = this.contentY + 14 + (this.contentHeight - 28) / 2 - (this.itemCount * this.itemHeight + (this.itemCount - 1) * 3) / 2;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        ArgUtil.drawPanel(g, this.panelX, this.contentY, this.width - 24, this.contentHeight);
        if (this.itemIndices != null) {
            for (int i = 0; i < this.itemCount; ++i) {
                // Row pitch is itemHeight plus a 3-pixel gap. onPointerDown uses the same formula
                // to hit-test rows.
                int itemTop = this.firstItemY + i * (this.itemHeight + 3);
                g.setColor(9200969);
                g.fillRect(GameConfig.screenWidth / 2 - this.itemWidth / 2, itemTop, this.itemWidth, this.itemHeight);
                if (this.selectedIndex == i) {
                    g.setColor(3811353);
                    g.fillRect(GameConfig.screenWidth / 2 - this.itemWidth / 2, itemTop, this.itemWidth, this.itemHeight);
                    // The selected row gets the icon on its left and, via transform 2 (mirror), a
                    // mirrored copy on its right. Anchor 20 is top-left.
                    g.drawImage(this.icon, GameConfig.screenWidth / 2 - this.itemWidth / 2 - this.iconWidth - 3, itemTop + this.itemHeight / 2 - this.iconHeight / 2, 20);
                    g.drawRegion(this.icon, 0, 0, this.iconWidth, this.iconHeight, 2, GameConfig.screenWidth / 2 - this.itemWidth / 2 + this.itemWidth + 3, itemTop + this.itemHeight / 2 - this.iconHeight / 2, 20);
                }
                g.setColor(16777215);
                g.drawString(this.labels[this.itemIndices[i]], GameConfig.screenWidth / 2 - GameConfig.smallFont.stringWidth(this.labels[this.itemIndices[i]]) / 2, itemTop + this.itemHeight / 2 - GameConfig.fontHeight / 2, 20);
            }
        }
        Widget.drawToast(g);
    }

    public final void onKeyPressed(int keyCode, int action) {
        // A showing toast consumes this key and only dismisses itself.
        if (toastText != null) {
            toastText = null;
            return;
        }
        // Action 99 notifies the listener before the switch, but only when leftButton is not -1.
        if (action == 99 && this.leftButton != -1 && this.listener != null) {
            this.listener.onChange(this.itemIndices[this.selectedIndex], keyCode, action);
        }
        switch (action) {
            case 1: {
                // Up and down wrap around, e.g. with 4 items, moving up from row 0 gives row 3.
                --this.selectedIndex;
                if (this.selectedIndex >= 0) break;
                this.selectedIndex = this.itemCount - 1;
                break;
            }
            case 6: {
                ++this.selectedIndex;
                if (this.selectedIndex <= this.itemCount - 1) break;
                this.selectedIndex = 0;
                break;
            }
            case 8: {
                // Action 8 confirms. The listener gets the selected row's label index, not the row
                // position.
                if (this.listener == null) break;
                this.listener.onChange(this.itemIndices[this.selectedIndex], keyCode, action);
            }
        }
        if (action == 98) {
            this.hide();
        }
    }

    public final void onKeyUp(int keyCode, int action) {
    }

    public final void onPointerDown(int x, int y) {
        if (toastText != null) {
            toastText = null;
            return;
        }
        super.onPointerDown(x, y);
        // After super handles the tap, state 1 counts as a confirm sent with keyCode -1, and state
        // 2 closes the menu.
        if (this.state == 1) {
            this.onKeyPressed(-1, 8);
            return;
        }
        if (this.state == 2) {
            this.hide();
            return;
        }
        for (int i = 0; i < this.itemCount; ++i) {
            int itemTop = this.firstItemY + i * (this.itemHeight + 3);
            if (!ArgUtil.inRect(x, y, GameConfig.screenWidth / 2 - this.itemWidth / 2, itemTop, this.itemWidth, this.itemHeight)) continue;
            this.hoverIndex = i;
            // A tap on the already selected row confirms it, while a tap on another row only
            // selects it. The first matching row ends the search.
            if (this.hoverIndex == this.selectedIndex) {
                this.onKeyPressed(-1, 8);
                return;
            }
            this.selectedIndex = i;
            return;
        }
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onUpdate() {
        super.onUpdate();
    }
}
