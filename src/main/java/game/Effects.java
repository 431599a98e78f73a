package game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effects
{
    public static final boolean fadeScreen(Graphics g, int i, boolean flag)
    {
        boolean flag1;
        flag1 = false;
        g.setColor(0);
        if(flag)
        {
            wipeOffset += 4;
            if(wipeOffset >= i)
            {
                wipeOffset = i;
                flag1 = true;
                fadeLevel = 65536;
            }
        } else
        {
            wipeOffset -= 4;
            if(wipeOffset <= 0)
            {
                wipeOffset = 0;
                flag1 = true;
                fadeLevel = 0x20000;
                  GameStage.instance.showHint = false;
            }
        }
        g.fillRect(0, 0, GameConfig.screenWidth, wipeOffset);
        g.fillRect(0, GameConfig.screenHeight - wipeOffset, GameConfig.screenWidth, wipeOffset);
        if(flag1)
        {
            ParamMap hashtable;
            (hashtable = new ParamMap()).code = fadeLevel;
            EventBus.dispatchEvent(hashtable);
        }
        return flag1;
    }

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

    public static final void resetCenter(boolean flag)
    {
        centerY = GameConfig.screenHeight / 2;
    }

    public static final void setPhase(int i)
    {
        switch(i)
        {
        case 7: // '\007'
            clearTransitions();
            break;

        case 6: // '\006'
            resetCenter(true);
            break;

        case 8: // '\b'
            transitionDone = true;
            centerY = GameConfig.screenHeight / 2;
            return;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
            centerY = 0;
            break;
        }
        transitionDone = false;
    }

    public static final void drawSparkles(Graphics g, int orgX, int orgY, int i, int j, int k, int l)
    {
        short word0 = 0;
        short word1 = 0;
        short word2 = 0;
        short word3 = 0;
        int i1 = i + j;
        g.setColor(0xffffff);

        // инициализация
        if(sparkleImage == null)
        {
            sparkleImage = ImageLoader.load("ui_adian");
            int j1 = sparkleImage.getWidth();
            int k1 = sparkleImage.getHeight();
        }
        if(sparkles == null)
        {
            sparkles = new int[i1][5];
            for(int l1 = 0; l1 < i1; l1++)
            {
                if(l1 < i)
                    sparkles[l1][0] = 0;
                else
                    sparkles[l1][0] = 1;
                sparkles[l1][1] = orgX + Math.abs(random.nextInt() % k);
                sparkles[l1][2] = orgY - Math.abs(random.nextInt() % l);
            }
        }
        for(int i2 = 0; i2 < i1; i2++)
        {
            if(sparkles[i2][0] == 0)
            {
                if(sparkles[i2][3] % 4 == 0)
                {
                    sparkles[i2][4] = Math.abs(random.nextInt() % 2) != 0 ? word0 : 0;
                }
                sparkles[i2][1] += sparkles[i2][4];
                sparkles[i2][2] -= 1;
            } else
            {
                if(sparkles[i2][3] % 8 == 0)
                {
                    sparkles[i2][4] = Math.abs(random.nextInt() % 2) != 0 ? word1 : 0;
                }
                sparkles[i2][1] += sparkles[i2][4];
                sparkles[i2][2] -= 2;
            }
            sparkles[i2][3]++;
            if(sparkles[i2][0] == 0 && sparkles[i2][3] == 8 || sparkles[i2][0] == 1 && sparkles[i2][3] == 16)
                sparkles[i2][3] = word2;
            if(sparkles[i2][1] < orgX || sparkles[i2][1] > orgX + k || sparkles[i2][2] < orgY - l)
            {
                sparkles[i2][1] = orgX + Math.abs(random.nextInt() % k);
                sparkles[i2][2] = orgY;
            }
        }

        // Рисуем
        for(int j2 = 0; j2 < i1; j2++)
        {
            if(sparkles[j2][0] == 0)
                ImageLoader.drawFrame(g, sparkleImage, sparkles[j2][1], sparkles[j2][2], 2, 1, 1, 0);
            else
                ImageLoader.drawFrame(g, sparkleImage, sparkles[j2][1], sparkles[j2][2], 2, 1, 0, 0);
        }

    }

    public final boolean drawTiles(Graphics g, int orgX, int orgY, int areaW, int areaH,
                              int tileW, int tileH, int type, boolean transitionIn)
    {

        initTiles(orgX, orgY, areaW, areaH, tileW, tileH, type, transitionIn);

        // логика обновления
        switch(type)
        {
        case 8: // '\b'
            if(cells[0][5] != 1)
                advanceCells(pendingCells, columns, rows, type, transitionIn);
            if(!transitionIn && cells[0][3] == 0 || transitionIn && cells[0][3] == tileW)
            {
                reset();
                return true;
            }
            break;

        case 7: // '\007'
            if(cells[cellCount - columns][5] != 1)
                advanceCells(pendingCells, columns, rows, type, transitionIn);
            if(!transitionIn && cells[cellCount - columns][3] == 0 || transitionIn && cells[cellCount - columns][3] == tileW)
            {
                reset();
                return true;
            }
            break;

        case 6: // '\006'
            if(cells[columns - 1][5] != 1)
                advanceCells(pendingCells, columns, rows, type, transitionIn);
            if(!transitionIn && cells[columns - 1][3] == 0 || transitionIn && cells[columns - 1][3] == tileW)
            {
                reset();
                return true;
            }
            break;

        case 5: // '\005'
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
        for(int l = 0; l < cellCount; l++)
        {
            g.fillRect(cells[l][1], cells[l][2], cells[l][3], cells[l][4]);
            if(cells[l][5] == 1 && (transitionIn && cells[l][3] < areaW || !transitionIn && cells[l][3] > 0))
            {
                switch(type)
                {
                case 8: // '\b'
                    if(transitionIn)
                    {
                        cells[l][1] -= 2;
                        cells[l][2] -= 2;
                    }
                    break;

                case 6: // '\006'
                    if(!transitionIn)
                        cells[l][1] += 2;
                    else
                        cells[l][2] -= 2;
                    break;

                case 7: // '\007'
                    if(!transitionIn)
                        cells[l][2] += 2;
                    else
                        cells[l][1] -= 2;
                    break;

                case 5: // '\005'
                    if(!transitionIn)
                    {
                        cells[l][1] += 2;
                        cells[l][2] += 2;
                    }
                    break;
                }
                if(transitionIn)
                {
                    cells[l][3] += 2;
                    cells[l][4] += 2;
                } else
                {
                    cells[l][3] -= 2;
                    cells[l][4] -= 2;
                }
                cells[l][6]++;
            }
        }

        return false;
    }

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
            for(int l = 0; l < cellCount; l++)
            {
                cells[l][0] = l;
                cells[l][1] = orgX + (l % columns) * tileW;
                cells[l][2] = orgY + (l / columns) * tileH;
                if(transitionIn)
                {
                    if(type == 6)
                    {
                        cells[l][1] = orgX + (l % columns) * tileW;
                        cells[l][2] = orgY + (l / columns) * tileH + tileH;
                    }
                    if(type == 7)
                    {
                        cells[l][1] = orgX + (l % columns) * tileW + tileW;
                        cells[l][2] = orgY + (l / columns) * tileH;
                    } else
                    if(type == 8)
                    {
                        cells[l][1] = orgX + (l % columns) * tileW + tileW;
                        cells[l][2] = orgY + (l / columns) * tileH + tileH;
                    }
                    cells[l][3] = 0;
                    cells[l][4] = 0;
                } else
                {
                    cells[l][3] = tileW;
                    cells[l][4] = tileH;
                }
                cells[l][5] = 0;
                cells[l][6] = 0;
            }

            switch(type)
            {
            case 5: // '\005'
                cells[0][5] = 1;
                pendingCells = new Vector(1);
                pendingCells.addElement(String.valueOf(0));
                break;

            case 6: // '\006'
                cells[cellCount - columns][5] = 1;
                pendingCells = new Vector(1);
                pendingCells.addElement(String.valueOf(cellCount - columns));
                break;

            case 7: // '\007'
                cells[columns - 1][5] = 1;
                pendingCells = new Vector(1);
                pendingCells.addElement(String.valueOf(columns - 1));
                break;

            case 8: // '\b'
                cells[cellCount - 1][5] = 1;
                pendingCells = new Vector(1);
                pendingCells.addElement(String.valueOf(cellCount - 1));
                break;
            }
        }
        return true;
    }

    public final void queueNeighbors(Vector vector, int i, int j)
    {
        if(vector == null)
            return;
        int k = 0;
        int l = 0;
        int i1 = 0;
        int j1 = 0;
        nextCells = new Vector();
        for(int k1 = 0; k1 < vector.size(); k1++)
        {
            String s;
            int l1 = ArgUtil.parseInt(s = (String)vector.elementAt(k1), -1);
            switch(j)
            {
            case 5: // '\005'
                k = l1 + 1;
                i1 = (l = l1 + i) + 1;
                break;

            case 6: // '\006'
                k = l1 + 1;
                l = l1 - i;
                i1 = k - i;
                break;

            case 7: // '\007'
                k = l1 - 1;
                l = l1 + i;
                i1 = k + i;
                break;

            case 8: // '\b'
                k = l1 - 1;
                i1 = (l = l1 - i) - 1;
                break;
            }
            if(cells[l1][6] > 0)
            {
                if(k < cellCount && k >= 0 && cells[k][5] != 1)
                    nextCells.addElement((new StringBuffer()).append("").append(k).toString());
                if(l < cellCount && l >= 0 && cells[l][5] != 1)
                    nextCells.addElement((new StringBuffer()).append("").append(l).toString());
                if(i1 < cellCount && i1 >= 0 && cells[i1][5] != 1)
                    nextCells.addElement((new StringBuffer()).append("").append(i1).toString());
                if(k >= 0 && k < cellCount)
                    cells[k][5] = 1;
                if(l >= 0 && l < cellCount)
                    cells[l][5] = 1;
                if(i1 >= 0 && i1 < cellCount)
                    cells[i1][5] = 1;
            } else
            {
                nextCells = vector;
            }
        }

        pendingCells = nextCells;
    }

    public final void advanceCells(Vector vector, int i, int j, int k, boolean flag)
    {
        if(!flag)
            queueNeighbors(vector, i, k);
        else
            spreadWave(i, j, k);
    }

    public final void spreadWave(int i, int j, int k)
    {
        if(cells[waveIndex][6] > 0 && waveStep < i)
            waveStep++;
        if(cells[waveIndex][6] > 0 || waveStep == 0)
            for(int l = 0; l < cellCount; l++)
                if(cells[l][5] != 1)
                    switch(k)
                    {
                    case 8: // '\b'
                        if(cells[l][0] / i == (j - 1) - waveStep || cells[l][0] % i == (i - 1) - waveStep)
                        {
                            cells[l][5] = 1;
                            waveIndex = l;
                        }
                        break;

                    case 7: // '\007'
                        if(cells[l][0] / i == waveStep || cells[l][0] % i == (i - 1) - waveStep)
                        {
                            cells[l][5] = 1;
                            waveIndex = l;
                        }
                        break;

                    case 6: // '\006'
                        if(cells[l][0] % i == waveStep || cells[l][0] / i == (j - 1) - waveStep)
                        {
                            cells[l][5] = 1;
                            waveIndex = l;
                        }
                        break;

                    case 5: // '\005'
                        if(cells[l][0] / i == waveStep || cells[l][0] % i == waveStep)
                        {
                            cells[l][5] = 1;
                            waveIndex = l;
                        }
                        break;
                    }
    }

    public static final void clearTransitions()
    {
        leftTop = null;
        rightTop = null;
        leftBottom = null;
        rightBottom = null;
    }

    public final void reset()
    {
        pendingCells = null;
        cells = null;
        nextCells = null;
        waveStep = 0;
        waveIndex = 0;
    }

    public static final boolean drawTransition(Graphics g, int orgX, int orgY, int areaW, int areaH, int tileW, int tileH, boolean transitionIn)
    {
        if(areaW < areaH)
            areaW = areaH;
        else
            areaH = areaW;
        int i1 = GameConfig.screenWidth / 2 - areaW / 2;
        int j1 = GameConfig.screenHeight / 2 - areaH / 2;
        int k1 = areaW / 2;
        int l1 = areaH / 2;
        g.setColor(0);
        if(leftTop == null)
            leftTop = new Effects();
        if(rightTop == null)
            rightTop = new Effects();
        if(leftBottom == null)
            leftBottom = new Effects();
        if(rightBottom == null)
            rightBottom = new Effects();
        boolean flag5;
        boolean flag6;
        boolean flag7;
        boolean flag8;
        if(transitionIn)
        {
            flag5 = rightBottom.drawTiles(g, i1 + k1, j1 + l1, k1, l1, tileW, tileH, 8, transitionIn);
            flag6 = rightTop.drawTiles(g, i1, j1 + l1, k1, l1, tileW, tileH, 6, transitionIn);
            flag7 = leftBottom.drawTiles(g, i1 + k1, j1, k1, l1, tileW, tileH, 7, transitionIn);
            flag8 = leftTop.drawTiles(g, i1, j1, k1, l1, tileW, tileH, 5, transitionIn);
            if(flag5 && flag6 && flag7 && flag8)
                transitionDone = true;
        } else
        {
            flag5 = rightBottom.drawTiles(g, i1, j1, k1, l1, tileW, tileH, 8, transitionIn);
            flag6 = rightTop.drawTiles(g, i1 + k1, j1, k1, l1, tileW, tileH, 6, transitionIn);
            flag7 = leftBottom.drawTiles(g, i1, j1 + l1, k1, l1, tileW, tileH, 7, transitionIn);
            flag8 = leftTop.drawTiles(g, i1 + k1, j1 + l1, k1, l1, tileW, tileH, 5, transitionIn);
            if(flag5 && flag6 && flag7 && flag8)
                transitionDone = false;
        }
        if(flag5 && flag6 && flag7 && flag8)
            return true;
        else
            return false;
    }

    public static Random random;
    public static int sparkles[][];
    public static Image sparkleImage;
    public static boolean transitionDone;
    public static int centerY = 0;
    public static int wipeOffset;
    public static int fadeLevel;
    public static int wipeBounds[][];
    public static Effects leftTop;
    public static Effects rightTop;
    public static Effects leftBottom;
    public static Effects rightBottom;
    public int cells[][];
    public Vector pendingCells;
    public int cellCount;
    public int columns;
    public int rows;
    public static Vector nextCells;
    public int waveStep;
    public int waveIndex;

    static
    {
        random = new Random();
        wipeOffset = 0;
        fadeLevel = 0;
        wipeBounds = (int[][])null;
    }
};
