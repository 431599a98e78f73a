/*
 * One tile layer of the map. setViewport turns a camera position into the range of columns and
 * rows to draw, plus the pixel offset of the first one, and drawTiles draws that range. The layer
 * covers only the sub-rectangle given by the static layer fields, while the static totals bound
 * the whole map. These statics are shared by every TileMap instance. setViewport must run before
 * drawTiles, since drawTiles uses only the stored range and offsets.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
    public int startCol = 0;
    public int endCol = 0;
    public int startRow = 0;
    public int endRow = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public short[][] tileIds;
    public byte[][] tileFlags;
    public static int layerColStart;
    public static int layerRowStart;
    public static int layerCols;
    public static int layerRows;
    public static int totalCols = 0;
    public static int totalRows = 0;

    public final void setViewport(int x, int y, int viewWidth, int viewHeight) {
        // When the camera is clamped on an axis, the whole axis is drawn from index 0, shifted by
        // the negated camera coordinate.
        if (GameStage.camera.clampedX) {
            this.offsetX = -x;
            this.startCol = 0;
            this.endCol = TileMap.totalCols - 1;
        } else {
            this.startCol = x / GameMap.tileWidth;
            // One extra column covers a partly visible edge. With tileWidth 16, x 40 and viewWidth
            // 176, startCol is 2, endCol is 14 and offsetX is 32 − 40 = −8.
            this.endCol = this.startCol + viewWidth / GameMap.tileWidth + 1;
            if (this.endCol > TileMap.totalCols - 1) {
                this.endCol = TileMap.totalCols - 1;
            }
            this.offsetX = this.startCol * GameMap.tileWidth - x;
        }
        if (GameStage.camera.clampedY) {
            this.offsetY = -y;
            this.startRow = 0;
            this.endRow = TileMap.totalRows - 1;
        } else {
            this.startRow = y / GameMap.tileHeight;
            this.endRow = this.startRow + viewHeight / GameMap.tileHeight + 1;
            if (this.endRow > TileMap.totalRows - 1) {
                this.endRow = TileMap.totalRows - 1;
            }
            this.offsetY = this.startRow * GameMap.tileHeight - y;
        }
    }

    public final void drawTiles(Graphics g, int x, int y, int viewWidth, int viewHeight) {
        int drawY = 0;
        int drawX = 0;
        for (int row = this.startRow; row <= this.endRow; ++row) {
            // Rows and columns outside the layer's rectangle are skipped. Inside it, indices are
            // shifted by the layer start to address tileIds and tileFlags.
            if (row < TileMap.layerRowStart || row >= TileMap.layerRowStart + TileMap.layerRows) continue;
            drawY = this.offsetY + (row - this.startRow) * GameMap.tileHeight;
            for (int col = this.startCol; col <= this.endCol; ++col) {
                if (col < TileMap.layerColStart || col >= TileMap.layerColStart + TileMap.layerCols) continue;
                drawX = this.offsetX + (col - this.startCol) * GameMap.tileWidth;
                try {
                    int layerRow = row - TileMap.layerRowStart;
                    int layerCol = col - TileMap.layerColStart;
                    // Negative ids mean no tile. Flag 0 draws the image directly, and any other
                    // flag is passed as the transform to GameCanvas.drawImageRegion.
                    if (this.tileIds[layerRow][layerCol] < 0) continue;
                    if (this.tileFlags[layerRow][layerCol] == 0) {
                        g.drawImage(GameMap.tileImages[this.tileIds[layerRow][layerCol]], drawX, drawY, 20);
                        continue;
                    }
                    GameCanvas.drawImageRegion(g, GameMap.tileImages[this.tileIds[layerRow][layerCol]], 0, 0, GameMap.tileWidth, GameMap.tileHeight, this.tileFlags[layerRow][layerCol], drawX, drawY, 20);
                    continue;
                }
                catch (Exception e) {
                    // An exception for one tile skips only that tile.
                    continue;
                }
            }
        }
    }

    /**
     * Replaces every cell equal to oldTile and reports whether at least one changed. Replacing 5
     * with 9 in a layer that has no 5 returns false and leaves the layer as it was.
     */
    public final boolean replaceTile(int oldTile, short newTile) {
        boolean replaced = false;
        for (int i = 0; i < this.tileIds.length; ++i) {
            for (int j = 0; j < this.tileIds[i].length; ++j) {
                try {
                    if (this.tileIds[i][j] != oldTile) continue;
                    this.tileIds[i][j] = newTile;
                    replaced = true;
                    continue;
                }
                catch (Exception e) {
                }
            }
        }
        return replaced;
    }

    public final void clear() {
        // Drops both arrays. They must be set again before replaceTile runs, because it reads
        // their length.
        this.tileFlags = null;
        this.tileIds = null;
    }

    public final String toString() {
        return "bg";
    }
}
