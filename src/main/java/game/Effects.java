/*
 * Draws screen transition effects one frame per call, keeping progress in static or instance
 * fields between calls and returning true on the call that finishes. fadeScreen moves black bars
 * in from the top and bottom edges, or back out, then dispatches an event through EventBus. wipeIn
 * and wipeOut grow or shrink two colored bands that share the static wipeBounds array.
 * drawTransition squares an area around the screen center and splits it into four quadrants, each
 * an Effects instance whose tile grid (initTiles, advanceCells, drawTiles) shrinks or grows cell
 * by cell as activation spreads from one corner. drawSparkles moves sparkle frames upward inside
 * an area and respawns them when they leave it. transitionDone records how the last wipe or tile
 * transition ended, and setPhase and clearTransitions reset the shared state.
 */
package game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effects
{
    /**
     * Moves wipeOffset 4 pixels per call, toward maxOffset when closing and toward 0 when opening,
     * then paints both bars. On the finishing call it stores fadeLevel (65536 when closed, 0x20000
     * when opened) and dispatches it as the event code. Example: closing from 0 with maxOffset 20
     * passes 4, 8, 12 and 16 and finishes on the fifth call. Because wipeOffset is static, an
     * opening run starts from wherever the last closing run left the bars.
     */
    public static final boolean fadeScreen(Graphics g, int maxOffset, boolean closing)
    {
        boolean done;
        done = false;
        g.setColor(0);
        if(closing)
        {
            wipeOffset += 4;
            if(wipeOffset >= maxOffset)
            {
                wipeOffset = maxOffset;
                done = true;
                fadeLevel = 65536;
            }
        } else
        {
            wipeOffset -= 4;
            if(wipeOffset <= 0)
            {
                wipeOffset = 0;
                done = true;
                fadeLevel = 0x20000;
                  // Opening also ends the stage's letterboxing once the bars are gone.
                  GameStage.instance.letterboxing = false;
            }
        }
        // The top bar covers rows 0 to wipeOffset - 1 and the bottom bar mirrors it against
        // screenHeight. At offset 0 both rectangles have zero height.
        g.fillRect(0, 0, GameConfig.screenWidth, wipeOffset);
        g.fillRect(0, GameConfig.screenHeight - wipeOffset, GameConfig.screenWidth, wipeOffset);
        if(done)
        {
            // The event carries only fadeLevel as its code; no parameters are set.
            ParamMap event;
            (event = new ParamMap()).code = fadeLevel;
            EventBus.dispatchEvent(event);
        }
        return done;
    }

    /**
     * Grows two bands of color by 5 pixels per call. The first grows down from y, and the second
     * grows up from y + 2h, so together they close the gap between y and y + 2h. The geometry is
     * read only while wipeBounds is null, so later calls use their arguments only in the finish
     * test. Example: with h = 20, the heights pass 5, 10, 15 and 20 and reach 25 on the fifth
     * call, which finishes.
     */
    public static final boolean wipeIn(Graphics g, int x, int y, int w, int h, int color)
    {
        g.setColor(color);

        // инициализация
        if(wipeBounds == null)
        {
            wipeBounds = new int[2][4];
            wipeBounds[0][0] = x;
            wipeBounds[0][1] = y;
            wipeBounds[0][2] = w;
            wipeBounds[0][3] = 0;

            wipeBounds[1][0] = x;
            wipeBounds[1][1] = y + 2 * h;
            wipeBounds[1][2] = w;
            wipeBounds[1][3] = 0;

            // transitionDone stays false while the bands grow and becomes true only when they
            // meet.
            transitionDone = false;
        }

        // отрисовка
        for(int i = 0; i < wipeBounds.length; ++i)
            g.fillRect(wipeBounds[i][0], wipeBounds[i][1], wipeBounds[i][2], wipeBounds[i][3]);

        // обновление
        wipeBounds[0][3] += 5;
        wipeBounds[1][3] += 5;
        wipeBounds[1][1] -= 5;

        // завершение
        if(wipeBounds[0][3] > h || wipeBounds[1][1] < y + h)
        {
            wipeBounds[0][3] = h;
            wipeBounds[1][3] = h;
            wipeBounds[1][1] = y + h;

            transitionDone = true;
            wipeBounds = null;

            return true;
        }

        // продолжение
        return false;
    }

    /**
     * Reverse of wipeIn. It starts with two h-high bands at y and y + h and shrinks each by 5
     * pixels per call, moving the second band down by 5 so it retreats toward y + 2h. For positive
     * h it finishes when the first band's height drops below zero: with h = 20 that happens on the
     * fifth call, after a last drawing at height 0.
     */
    public static final boolean wipeOut(Graphics g, int x, int y, int w, int h, int color)
    {
        g.setColor(color);

        // инициализация
        if(wipeBounds == null)
        {
            wipeBounds = new int[2][4];
            wipeBounds[0][0] = x;
            wipeBounds[0][1] = y;
            wipeBounds[0][2] = w;
            wipeBounds[0][3] = h;

            wipeBounds[1][0] = x;
            wipeBounds[1][1] = y + h;
            wipeBounds[1][2] = w;
            wipeBounds[1][3] = h;

            // Unlike wipeIn, a wipeOut sets transitionDone to true when it starts and clears it
            // when it finishes.
            transitionDone = true;
        }

        // отрисовка
        for(int i = 0; i < wipeBounds.length; ++i)
            g.fillRect(wipeBounds[i][0], wipeBounds[i][1], wipeBounds[i][2], wipeBounds[i][3]);

        // обновление
        wipeBounds[0][3] -= 5;
        wipeBounds[1][3] -= 5;
        wipeBounds[1][1] += 5;

        // завершение
        if(wipeBounds[0][3] < 0 || wipeBounds[1][1] > wipeBounds[1][1] + h)
        {
            wipeBounds[0][3] = 0;
            wipeBounds[1][1] = wipeBounds[1][1] + h;

            transitionDone = false;
            wipeBounds = null;

            return true;
        }

        // продолжение
        return false;
    }

    /**
     * Puts centerY at half the screen height; the flag argument is not read.
     */
    public static final void resetCenter(boolean flag)
    {
        centerY = GameConfig.screenHeight / 2;
    }

    /**
     * Phase 7 drops the four quadrant effects, phase 6 recenters, and phases 1 to 3 move centerY
     * to 0. All of these, and any other phase value, then clear transitionDone. Phase 8 instead
     * sets transitionDone, recenters and returns before the clear.
     */
    public static final void setPhase(int phase)
    {
        switch(phase)
        {
        case 7:
            clearTransitions();
            break;

        case 6:
            resetCenter(true);
            break;

        case 8:
            transitionDone = true;
            centerY = GameConfig.screenHeight / 2;
            return;

        case 1:
        case 2:
        case 3:
            centerY = 0;
            break;
        }
        transitionDone = false;
    }

    /**
     * Keeps one static particle table across calls. It is built on the first call with smallCount
     * small sparkles, then largeCount large ones, at random spots up to areaW to the right of orgX
     * and up to areaH above orgY. Each row holds the kind (0 small, 1 large), x, y, a frame
     * counter and the current horizontal drift. Later calls loop to their own total over the same
     * table, so the counts must stay the same. areaW and areaH must be nonzero because they are
     * used as divisors.
     */
    public static final void drawSparkles(Graphics g, int orgX, int orgY, int smallCount, int largeCount, int areaW, int areaH)
    {
        short smallDriftX = 0;
        short largeDriftX = 0;
        short firstFrame = 0;
        int total = smallCount + largeCount;
        g.setColor(0xffffff);

        // инициализация
        if(sparkleImage == null)
        {
            // Loaded once and shared by every later call.
            sparkleImage = ImageLoader.load("ui_adian");
            int imageWidth = sparkleImage.getWidth();
            int imageHeight = sparkleImage.getHeight();
        }
        if(sparkles == null)
        {
            sparkles = new int[total][5];
            for(int i = 0; i < total; i++)
            {
                if(i < smallCount)
                    sparkles[i][0] = 0;
                else
                    sparkles[i][0] = 1;
                // Math.abs of the remainder keeps the offsets in 0 to areaW - 1 and 0 to areaH -
                // 1, so each sparkle starts inside the area.
                sparkles[i][1] = orgX + Math.abs(random.nextInt() % areaW);
                sparkles[i][2] = orgY - Math.abs(random.nextInt() % areaH);
            }
        }
        for(int i = 0; i < total; i++)
        {
            if(sparkles[i][0] == 0)
            {
                // Small sparkles choose a drift every 4 frames and rise 1 pixel per call. Large
                // ones choose every 8 frames and rise 2. Each choice picks, with even odds,
                // between the drift value and no drift.
                if(sparkles[i][3] % 4 == 0)
                {
                    sparkles[i][4] = Math.abs(random.nextInt() % 2) != 0 ? smallDriftX : 0;
                }
                sparkles[i][1] += sparkles[i][4];
                sparkles[i][2] -= 1;
            } else
            {
                if(sparkles[i][3] % 8 == 0)
                {
                    sparkles[i][4] = Math.abs(random.nextInt() % 2) != 0 ? largeDriftX : 0;
                }
                sparkles[i][1] += sparkles[i][4];
                sparkles[i][2] -= 2;
            }
            // The counter wraps to firstFrame after 8 frames for small sparkles and 16 for large
            // ones, which keeps the modulo checks on a fixed cycle.
            sparkles[i][3]++;
            if(sparkles[i][0] == 0 && sparkles[i][3] == 8 || sparkles[i][0] == 1 && sparkles[i][3] == 16)
                sparkles[i][3] = firstFrame;
            // A sparkle that leaves the area sideways or rises above orgY - areaH respawns at a
            // random x on the orgY baseline.
            if(sparkles[i][1] < orgX || sparkles[i][1] > orgX + areaW || sparkles[i][2] < orgY - areaH)
            {
                sparkles[i][1] = orgX + Math.abs(random.nextInt() % areaW);
                sparkles[i][2] = orgY;
            }
        }

        // Рисуем
        for(int i = 0; i < total; i++)
        {
            // Small and large sparkles differ only in the frame argument passed to drawFrame (1
            // versus 0).
            if(sparkles[i][0] == 0)
                ImageLoader.drawFrame(g, sparkleImage, sparkles[i][1], sparkles[i][2], 2, 1, 1, 0);
            else
                ImageLoader.drawFrame(g, sparkleImage, sparkles[i][1], sparkles[i][2], 2, 1, 0, 0);
        }

    }

    /**
     * Runs one step of a quadrant's tile transition. initTiles builds the grid on the first call,
     * and the type chooses the start corner. Each case watches the cell farthest from that corner.
     * While that cell is inactive, advanceCells spreads activation. Once the far cell reaches
     * width 0 (shrinking) or tileW (growing), the grid is reset and true is returned. Otherwise
     * every cell is painted, and each active, unfinished cell changes its width and height by 2
     * pixels. For some types the cell's origin also shifts, so it grows or shrinks toward a fixed
     * corner.
     */
    public final boolean drawTiles(Graphics g, int orgX, int orgY, int areaW, int areaH,
                              int tileW, int tileH, int type, boolean transitionIn)
    {

        initTiles(orgX, orgY, areaW, areaH, tileW, tileH, type, transitionIn);

        // логика обновления
        switch(type)
        {
        case 8:
            // Activation spreads only until the far corner cell has been reached.
            if(cells[0][5] != 1)
                advanceCells(pendingCells, columns, rows, type, transitionIn);
            // The far cell is activated last, so its size marks the end of the whole grid.
            // Example: with tileW 16, growing takes 8 animated frames after activation.
            if(!transitionIn && cells[0][3] == 0 || transitionIn && cells[0][3] == tileW)
            {
                reset();
                return true;
            }
            break;

        case 7:
            if(cells[cellCount - columns][5] != 1)
                advanceCells(pendingCells, columns, rows, type, transitionIn);
            if(!transitionIn && cells[cellCount - columns][3] == 0 || transitionIn && cells[cellCount - columns][3] == tileW)
            {
                reset();
                return true;
            }
            break;

        case 6:
            if(cells[columns - 1][5] != 1)
                advanceCells(pendingCells, columns, rows, type, transitionIn);
            if(!transitionIn && cells[columns - 1][3] == 0 || transitionIn && cells[columns - 1][3] == tileW)
            {
                reset();
                return true;
            }
            break;

        case 5:
            if(cells[cellCount - 1][5] != 1)
                advanceCells(pendingCells, columns, rows, type, transitionIn);
            if(!transitionIn && cells[cellCount - 1][3] == 0 || transitionIn && cells[cellCount - 1][3] == tileW)
            {
                reset();
                return true;
            }
            break;
        }

        // отрисовка
        for(int cell = 0; cell < cellCount; cell++)
        {
            // Every cell is filled on every call, even before it is active, so untouched cells
            // keep their start size: full when shrinking, zero when growing.
            g.fillRect(cells[cell][1], cells[cell][2], cells[cell][3], cells[cell][4]);
            if(cells[cell][5] == 1 && (transitionIn && cells[cell][3] < areaW || !transitionIn && cells[cell][3] > 0))
            {
                switch(type)
                {
                case 8:
                    if(transitionIn)
                    {
                        cells[cell][1] -= 2;
                        cells[cell][2] -= 2;
                    }
                    break;

                case 6:
                    if(!transitionIn)
                        cells[cell][1] += 2;
                    else
                        cells[cell][2] -= 2;
                    break;

                case 7:
                    if(!transitionIn)
                        cells[cell][2] += 2;
                    else
                        cells[cell][1] -= 2;
                    break;

                case 5:
                    if(!transitionIn)
                    {
                        cells[cell][1] += 2;
                        cells[cell][2] += 2;
                    }
                    break;
                }
                if(transitionIn)
                {
                    cells[cell][3] += 2;
                    cells[cell][4] += 2;
                } else
                {
                    cells[cell][3] -= 2;
                    cells[cell][4] -= 2;
                }
                // Column 6 counts animated frames. queueNeighbors and spreadWave spread only from
                // cells whose count is above 0, that is, after they have moved once.
                cells[cell][6]++;
            }
        }

        return false;
    }

    /**
     * Builds the grid only while cells is null, so the arguments of later calls are ignored until
     * reset. Columns and rows round up: areaW 50 with tileW 16 gives 50 / 16 = 3, plus 1 for the
     * remainder, so 4 columns. Each cell row holds the id, x, y, width, height, an active flag (1
     * when active) and a frame counter. When growing, cells start at size 0. When shrinking, they
     * start at full tile size. The return value is always true.
     */
    public final boolean initTiles(int orgX, int orgY, int areaW, int areaH, int tileW,
                              int tileH, int type, boolean transitionIn)
    {
        // инициализация
        if(cells == null)
        {
            columns = areaW % tileW != 0 ? areaW / tileW + 1 : areaW / tileW;
            rows    = areaH % tileH != 0 ? areaH / tileH + 1 : areaH / tileH;
            cellCount = columns * rows;
            cells = new int[cellCount][7];
            for(int cell = 0; cell < cellCount; cell++)
            {
                cells[cell][0] = cell;
                cells[cell][1] = orgX + (cell % columns) * tileW;
                cells[cell][2] = orgY + (cell / columns) * tileH;
                if(transitionIn)
                {
                    // For growing tiles, types 6, 7 and 8 move the origin to the tile's bottom,
                    // right or bottom-right edge. drawTiles then pulls the origin back as the cell
                    // grows.
                    if(type == 6)
                    {
                        cells[cell][1] = orgX + (cell % columns) * tileW;
                        cells[cell][2] = orgY + (cell / columns) * tileH + tileH;
                    }
                    if(type == 7)
                    {
                        cells[cell][1] = orgX + (cell % columns) * tileW + tileW;
                        cells[cell][2] = orgY + (cell / columns) * tileH;
                    } else
                    if(type == 8)
                    {
                        cells[cell][1] = orgX + (cell % columns) * tileW + tileW;
                        cells[cell][2] = orgY + (cell / columns) * tileH + tileH;
                    }
                    cells[cell][3] = 0;
                    cells[cell][4] = 0;
                } else
                {
                    cells[cell][3] = tileW;
                    cells[cell][4] = tileH;
                }
                cells[cell][5] = 0;
                cells[cell][6] = 0;
            }

            // Activates the start corner and seeds pendingCells with its index as a string. Type 5
            // starts at top-left cell 0, type 6 at bottom-left cellCount - columns, type 7 at
            // top-right columns - 1, and type 8 at bottom-right cellCount - 1. Example with 4
            // columns and 3 rows: 0, 8, 3 and 11.
            switch(type)
            {
            case 5:
                cells[0][5] = 1;
                pendingCells = new Vector(1);
                pendingCells.addElement(String.valueOf(0));
                break;

            case 6:
                cells[cellCount - columns][5] = 1;
                pendingCells = new Vector(1);
                pendingCells.addElement(String.valueOf(cellCount - columns));
                break;

            case 7:
                cells[columns - 1][5] = 1;
                pendingCells = new Vector(1);
                pendingCells.addElement(String.valueOf(columns - 1));
                break;

            case 8:
                cells[cellCount - 1][5] = 1;
                pendingCells = new Vector(1);
                pendingCells.addElement(String.valueOf(cellCount - 1));
                break;
            }
        }
        return true;
    }

    /**
     * Spreads activation when shrinking. For each frontier cell, it looks at one neighbour
     * sideways, one vertically and one diagonally, stepping away from the start corner. Neighbours
     * that are not yet active are queued as the next frontier.
     */
    public final void queueNeighbors(Vector frontier, int cols, int type)
    {
        if(frontier == null)
            return;
        int sideCell = 0;
        int verticalCell = 0;
        int diagonalCell = 0;
        nextCells = new Vector();
        for(int n = 0; n < frontier.size(); n++)
        {
            int cell = ArgUtil.parseInt((String)frontier.elementAt(n), -1);
            switch(type)
            {
            case 5:
                sideCell = cell + 1;
                diagonalCell = (verticalCell = cell + cols) + 1;
                break;

            case 6:
                sideCell = cell + 1;
                verticalCell = cell - cols;
                diagonalCell = sideCell - cols;
                break;

            case 7:
                sideCell = cell - 1;
                verticalCell = cell + cols;
                diagonalCell = sideCell + cols;
                break;

            case 8:
                sideCell = cell - 1;
                diagonalCell = (verticalCell = cell - cols) - 1;
                break;
            }
            // A cell is expanded only after it has animated at least one frame.
            if(cells[cell][6] > 0)
            {
                // Each neighbour is queued only if inactive and then marked active. Later frontier
                // cells in the same pass see the mark, so no cell is queued twice.
                if(sideCell < cellCount && sideCell >= 0 && cells[sideCell][5] != 1)
                    nextCells.addElement((new StringBuffer()).append("").append(sideCell).toString());
                if(verticalCell < cellCount && verticalCell >= 0 && cells[verticalCell][5] != 1)
                    nextCells.addElement((new StringBuffer()).append("").append(verticalCell).toString());
                if(diagonalCell < cellCount && diagonalCell >= 0 && cells[diagonalCell][5] != 1)
                    nextCells.addElement((new StringBuffer()).append("").append(diagonalCell).toString());
                if(sideCell >= 0 && sideCell < cellCount)
                    cells[sideCell][5] = 1;
                if(verticalCell >= 0 && verticalCell < cellCount)
                    cells[verticalCell][5] = 1;
                if(diagonalCell >= 0 && diagonalCell < cellCount)
                    cells[diagonalCell][5] = 1;
            } else
            {
                nextCells = frontier;
            }
        }

        // The new frontier replaces pendingCells. nextCells is static, so all four quadrant
        // instances use that one field.
        pendingCells = nextCells;
    }

    /**
     * Shrinking spreads through the neighbour frontier (queueNeighbors), and growing spreads in
     * row and column bands (spreadWave). Only spreadWave needs rowCount.
     */
    public final void advanceCells(Vector frontier, int cols, int rowCount, int type, boolean transitionIn)
    {
        if(!transitionIn)
            queueNeighbors(frontier, cols, type);
        else
            spreadWave(cols, rowCount, type);
    }

    /**
     * Activates whole bands instead of neighbours. On each step, every inactive cell whose row or
     * column lies waveStep away from the start corner becomes active, and waveIndex records the
     * last cell activated. waveStep advances only after that cell has animated, and it stops at
     * cols. Example, type 5 with 4 columns: step 0 activates row 0 and column 0, and step 1
     * activates row 1 and column 1.
     */
    public final void spreadWave(int cols, int rowCount, int type)
    {
        if(cells[waveIndex][6] > 0 && waveStep < cols)
            waveStep++;
        if(cells[waveIndex][6] > 0 || waveStep == 0)
            for(int cell = 0; cell < cellCount; cell++)
                if(cells[cell][5] != 1)
                    switch(type)
                    {
                    case 8:
                        if(cells[cell][0] / cols == (rowCount - 1) - waveStep || cells[cell][0] % cols == (cols - 1) - waveStep)
                        {
                            cells[cell][5] = 1;
                            waveIndex = cell;
                        }
                        break;

                    case 7:
                        if(cells[cell][0] / cols == waveStep || cells[cell][0] % cols == (cols - 1) - waveStep)
                        {
                            cells[cell][5] = 1;
                            waveIndex = cell;
                        }
                        break;

                    case 6:
                        if(cells[cell][0] % cols == waveStep || cells[cell][0] / cols == (rowCount - 1) - waveStep)
                        {
                            cells[cell][5] = 1;
                            waveIndex = cell;
                        }
                        break;

                    case 5:
                        if(cells[cell][0] / cols == waveStep || cells[cell][0] % cols == waveStep)
                        {
                            cells[cell][5] = 1;
                            waveIndex = cell;
                        }
                        break;
                    }
    }

    /**
     * drawTransition recreates these instances with empty grids on its next call.
     */
    public static final void clearTransitions()
    {
        leftTop = null;
        rightTop = null;
        leftBottom = null;
        rightBottom = null;
    }

    /**
     * Clears the grid and frontier so the next drawTiles call rebuilds from scratch. Because
     * nextCells is static, this clears it for every instance.
     */
    public final void reset()
    {
        pendingCells = null;
        cells = null;
        nextCells = null;
        waveStep = 0;
        waveIndex = 0;
    }

    /**
     * Squares the area to its larger side, centers it on the screen and fills four halfW-by-halfH
     * quadrants in black, each with its own lazily created Effects instance and start type.
     * Example: areaW 100 and areaH 80 become 100 by 100, with halves of 50 starting at screenWidth
     * / 2 - 50. A quadrant that finishes resets its grid, so the true result depends on all four
     * finishing on the same call. That result sets transitionDone to true after growing and to
     * false after shrinking.
     */
    public static final boolean drawTransition(Graphics g, int orgX, int orgY, int areaW, int areaH, int tileW, int tileH, boolean transitionIn)
    {
        if(areaW < areaH)
            areaW = areaH;
        else
            areaH = areaW;
        int left = GameConfig.screenWidth / 2 - areaW / 2;
        int top = GameConfig.screenHeight / 2 - areaH / 2;
        int halfW = areaW / 2;
        int halfH = areaH / 2;
        g.setColor(0);
        if(leftTop == null)
            leftTop = new Effects();
        if(rightTop == null)
            rightTop = new Effects();
        if(leftBottom == null)
            leftBottom = new Effects();
        if(rightBottom == null)
            rightBottom = new Effects();
        boolean rightBottomDone;
        boolean rightTopDone;
        boolean leftBottomDone;
        boolean leftTopDone;
        if(transitionIn)
        {
            // When growing, each quadrant's start corner is the square's outer corner, so the
            // tiles close in toward the center.
            rightBottomDone = rightBottom.drawTiles(g, left + halfW, top + halfH, halfW, halfH, tileW, tileH, 8, transitionIn);
            rightTopDone = rightTop.drawTiles(g, left, top + halfH, halfW, halfH, tileW, tileH, 6, transitionIn);
            leftBottomDone = leftBottom.drawTiles(g, left + halfW, top, halfW, halfH, tileW, tileH, 7, transitionIn);
            leftTopDone = leftTop.drawTiles(g, left, top, halfW, halfH, tileW, tileH, 5, transitionIn);
            if(rightBottomDone && rightTopDone && leftBottomDone && leftTopDone)
                transitionDone = true;
        } else
        {
            // When shrinking, the types move to the opposite quadrants, so every start corner sits
            // at the square's center and the opening spreads outward.
            rightBottomDone = rightBottom.drawTiles(g, left, top, halfW, halfH, tileW, tileH, 8, transitionIn);
            rightTopDone = rightTop.drawTiles(g, left + halfW, top, halfW, halfH, tileW, tileH, 6, transitionIn);
            leftBottomDone = leftBottom.drawTiles(g, left, top + halfH, halfW, halfH, tileW, tileH, 7, transitionIn);
            leftTopDone = leftTop.drawTiles(g, left + halfW, top + halfH, halfW, halfH, tileW, tileH, 5, transitionIn);
            if(rightBottomDone && rightTopDone && leftBottomDone && leftTopDone)
                transitionDone = false;
        }
        if(rightBottomDone && rightTopDone && leftBottomDone && leftTopDone)
            return true;
        else
            return false;
    }

    public static Random random;
    public static int sparkles[][];
    public static Image sparkleImage;
    /**
     * True after a wipeIn, a growing tile transition or phase 8 finishes. wipeOut, a shrinking
     * transition and the other phases clear it.
     */
    public static boolean transitionDone;
    public static int centerY = 0;
    /**
     * Current bar height of fadeScreen, kept between calls.
     */
    public static int wipeOffset;
    public static int fadeLevel;
    /**
     * Shared by wipeIn and wipeOut: rows 0 and 1 hold x, y, width and height of the two bands. It
     * is null between wipes, so only one wipe can be in progress at a time.
     */
    public static int wipeBounds[][];
    public static Effects leftTop;
    public static Effects rightTop;
    public static Effects leftBottom;
    public static Effects rightBottom;
    /**
     * Per-instance tile grid, laid out as described in initTiles. It is null before the first
     * drawTiles and after reset.
     */
    public int cells[][];
    /**
     * Current frontier of cell indexes, stored as decimal strings.
     */
    public Vector pendingCells;
    public int cellCount;
    public int columns;
    public int rows;
    public static Vector nextCells;
    /**
     * Band progress for spreadWave: waveStep is the distance from the start corner, and waveIndex
     * is the last cell it activated.
     */
    public int waveStep;
    public int waveIndex;

    static
    {
        random = new Random();
        wipeOffset = 0;
        fadeLevel = 0;
        wipeBounds = null;
    }
};
