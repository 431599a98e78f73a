package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemPanel extends Widget implements TriggerListener {
    public ItemInfo item;

    public int iw;
    public int lh;

    public Image pageIcon;
    public Image fpage;
    public int nw;
    public Image daojuIcon;
    public int p0;
    public int p1;
    public int rw;
    public int rh;
    public int prevBtnX;
    public int nextBtnX;
    public int by;
    public int ah;
    public int selectedIndex;
    public Image iconImage;
    public int iconWidth;
    public int iconHeight;
    public int iconY;
    public int firstItemY;
    public int w;
    public int menuHeight;
    public int clipX;
    public int clipY;
    public int currentPage;
    public int numberWidth;
    public int arrowY;

    public OptionDialog confirm;
    public TripleIntListener listener;
    public int action;
    public String br;
    public int[] actions;
    public int prevIndex;

    public String[] choices = { "是", "否" };
    public TradeDialog subScreen;
    public int bw;
    public int bh;
    public int source;
    public ShelfEntry slot;
    public int fy;
    public StringBuffer ds;
    public int gap;
    public int aw2;
    public Image bagIcon;
    public int lineCount;
    public int totalHeight;

    public ItemPanel() {
    }

    public ItemPanel(Widget p, ItemInfo item, int source) {
        super(GameConfig.panelWidth, GameConfig.boxHeight);
        parent = p;
        open(item, source);
    }

    public ItemPanel(Widget p, ShelfEntry slot, int source) {
        super(GameConfig.panelWidth, GameConfig.boxHeight);
        parent = p;
        this.slot = slot;
        open(this.slot.item, source);
    }

    public final void open(ItemInfo item, int source) {
        setupActions(item, source);

        w = GameConfig.fontHeight;

        iw = 83;
        lh = 18;
        if (iconImage == null) {
            iconImage = ImageLoader.load("ui_ajt", true);
            iconWidth = iconImage.getWidth();
            iconHeight = iconImage.getHeight();
        }
        if (fpage == null) {
            fpage = ImageLoader.load("ui_cjt3", true);
            rw = fpage.getWidth() / 2;
            rh = fpage.getHeight();
        }

        if (bagIcon == null) {
            bagIcon = ImageLoader.load("ui_baoguo", true);
            bagIcon.getWidth();
            ah = bagIcon.getHeight();
            if (ah > w)
                w = ah;
        }

        if (daojuIcon == null) {
            daojuIcon = ImageLoader.load("ui_daoju", true);
            daojuIcon.getWidth();
            daojuIcon.getHeight();
        }

        if (pageIcon == null) {
            pageIcon = ImageLoader.load("ui_n03", true);
            nw = pageIcon.getWidth() / 15;
            pageIcon.getHeight();
        }

        menuHeight = 16 + actions.length * lh + (actions.length - 1) * 3;
        if (menuHeight < GameConfig.minHeight)
            menuHeight = GameConfig.minHeight;

        p0 = GameConfig.boxHeight - menuHeight;
        iconY = top + p0;

        gap = left + 13;
        fy = top + 20;
        p1 = fy;

        // vertically center the action buttons inside the menu area
        firstItemY = iconY + menuHeight / 2
                - (actions.length * lh + (actions.length - 1) * 3) / 2;
        if (this.item != null)
            ds = this.item.getNameBuffer(source);

        currentPage = 1;
        clipX = gap;
        clipY = fy;

        // visible text height, rounded down to whole lines
        aw2 = top + p0 - clipY - 3 - rh;
        aw2 = aw2 / GameConfig.fontHeight * GameConfig.fontHeight;

        lineCount = TextUtil.countLines(ds.toString(), GameConfig.panelWidth - 26);
        totalHeight = w + 4 + lineCount * GameConfig.fontHeight;

        bh = totalHeight % aw2 < GameConfig.fontHeight ? (totalHeight / aw2)
                : (totalHeight / aw2 + 1);

        numberWidth = (new StringBuffer().append(currentPage).append("").append(bh).toString().length() + 1) * nw;
        bw = GameConfig.screenWidth / 2 - numberWidth / 2;
        prevBtnX = bw - rw - 4;
        nextBtnX = bw + numberWidth + 4;
        arrowY = top + p0 - 3 - iconHeight;
        by = arrowY + Math.abs(iconHeight / 2 - GameConfig.fontHeight / 2);
    }

    public final void paint(Graphics g) {
        int pt = p1;
        ArgUtil.drawPanel(g, left, top, width, p0);
        g.setClip(clipX, clipY, width, aw2);

        g.setColor(0x123328);
        ImageLoader.drawFrame(g, this.bagIcon, gap, pt, 2, 1, 0, 0);
        ImageLoader.drawFrame(g, daojuIcon, gap, pt, 5, 4, item.iconId
                % 5, item.iconId / 5);
        g.drawString(item.name, GameConfig.screenWidth / 2
                - GameConfig.smallFont.stringWidth(item.name) / 2, pt,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        g.fillRect(gap, pt + w, width - 26, 1);
        g.setColor(0x123328);

        pt++;

        pt += w;

        TextUtil.drawWrapped(g, ds.toString(), gap, pt, GameConfig.panelWidth - 26);

        ArgUtil.resetClip(g);
        if (bh > 1) {
            ImageLoader.drawFrame(g, fpage, prevBtnX, arrowY, 2, 1, 0, 0);
            ImageLoader.drawFrame(g, fpage, nextBtnX, arrowY, 2, 1, 1, 0);
            int dw = ArgUtil.drawNumber(g, pageIcon, currentPage, bw, this.by,
                    nw, 15, 1);
            ImageLoader.drawFrame(g, pageIcon, bw + dw, this.by, 15, 1, 10, 0);
            ArgUtil.drawNumber(g, pageIcon, bh, bw + dw + nw, this.by, nw, 15, 1);
        }

        ArgUtil.drawPanel(g, left, iconY, width, menuHeight);

        if (actions != null && actions.length > 0) {
            for (int i = 0; i < actions.length; i++) {
                int y = firstItemY + i * (lh + 3);

                g.setColor(0x8c6549);
                g.fillRect(GameConfig.screenWidth / 2 - iw / 2, y, iw, lh);
                if (selectedIndex == i) {
                    g.setColor(0x3a2819);
                    g.fillRect(GameConfig.screenWidth / 2 - iw / 2, y, iw, lh);

                    g.drawImage(iconImage, GameConfig.screenWidth / 2 - iw / 2
                            - iconWidth - 3, y + lh / 2 - iconHeight / 2,
                            Graphics.TOP | Graphics.LEFT);

                    g.drawRegion(iconImage, 0, 0, iconWidth, iconHeight,
                            Sprite.TRANS_MIRROR, GameConfig.screenWidth / 2 - iw / 2
                                    + iw + 3, y + lh / 2 - iconHeight
                                    / 2, Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(0xffffff);
                g.drawString(Constants.actionNames[actions[i]], GameConfig.screenWidth / 2
                        - GameConfig.smallFont.stringWidth(Constants.actionNames[actions[i]]) / 2,
                        y + lh / 2 - GameConfig.fontHeight / 2, Graphics.TOP
                                | Graphics.LEFT);
            }
        }
        Widget.drawToast(g);
    }

    public final void onPointerMove(int x, int y) {
        if (y == 99) {
            if (toastText != null) {
                toastText = null;
                return;
            }
            return;
        }
        if (y == 98) {
            if (toastText != null) {
                toastText = null;
                return;
            }
            hide();
            return;
        }
        switch (y) {
            case Canvas.UP:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = actions.length - 1;
                }
                break;
            case Canvas.LEFT:
                if (currentPage > 1) {
                    currentPage--;
                    p1 += aw2;
                }
                break;
            case Canvas.DOWN:
                selectedIndex++;
                if (selectedIndex > actions.length - 1) {
                    selectedIndex = 0;
                }
                break;
            case Canvas.RIGHT:
                if (currentPage < bh) {
                    currentPage++;
                    p1 -= aw2;
                }
                break;
        }
        prevIndex = selectedIndex;
        action = actions[selectedIndex];
        if (y == Canvas.FIRE) {
            if (toastText != null) {
                toastText = null;
                return;
            }
            if (action == 0) {
                if (source == 4) {
                    subScreen = new TradeDialog(null, item, 1);
                    subScreen.show();
                    return;
                }
                hide();
                Widget d = new MessageDialog(null, 13, "", ArgUtil
                        .formatPurchase(new StringBuffer().append("确定购买|c:0xf00909|ds:").append(item.name).append("|ds:?|ds:br").toString(),
                                item.moneyPrice), item);
                d.textIndex = 8;
                d.setButtons(0, 1);
                d.show();
            } else if (action == 8) {
                subScreen = new TradeDialog(this, slot, 2);
                subScreen.show();
            } else if (action == 6) {
                hide();
            } else if (action >= 1 && action <= 5) {
                br = "";
                if (action == 4) {
                    br = "确定丢弃";
                } else if (action == 2) {
                    br = "确定装备";
                } else if (action == 1) {
                    br = "确定使用";
                } else if (action == 5) {
                    br = "确定卸载";
                } else if (action == 3) {
                    br = "确定绑定";
                }
                if (br != null && !"".equals(br)) {
                    this.confirm = new OptionDialog(null,
                            new StringBuffer().append(br).append(item.name).append("?").toString(),
                            choices, 120, 18, 2);
                    confirm.listener = this;
                    confirm.show();
                }
            } else if (listener != null) {
                listener.onChange(action, x, y);
            }
        }
    }

    public final void onPointerDown(int x, int y) {
        int tmp;
        if (toastText != null) {
            toastText = null;
        } else {
            if (bh > 1
                    && ArgUtil.inRect(x, y, left, arrowY, width, rh)) {
                if (ArgUtil.inRect(x, y, prevBtnX, arrowY, rw, rh)) {
                    onPointerMove(-1, Canvas.LEFT);
                } else if (ArgUtil.inRect(x, y, nextBtnX, arrowY, rw, rh)) {
                    onPointerMove(-1, Canvas.RIGHT);
                }
            } else {
                if (ArgUtil.inRect(x, y, GameConfig.screenWidth / 2 - iw / 2,
                        iconY, iw, menuHeight)) {
                    for (int i = 0; i < actions.length; i++) {
                        tmp = firstItemY + i * (lh + 3);
                        if (ArgUtil.inRect(x, y, GameConfig.screenWidth / 2
                                - iw / 2, tmp, iw, lh)) {
                            prevIndex = selectedIndex;
                            selectedIndex = i;
                            if (selectedIndex == prevIndex) {
                                onPointerMove(-1, Canvas.FIRE);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void setupActions(ItemInfo item, int source) {
        this.item = item;
        this.source = source;
        if (this.source == 1) {
            int type = ShelfEntry.classifyType(item.itemId);
            if (type == 1) {
                actions = new int[] { 6, 2 };
                if (item.canSell && item.canDrop) {
                    actions = new int[] { 6, 2, 8, 4 };
                } else if (item.canSell) {
                    actions = new int[] { 6, 2, 8 };
                } else if (item.canDrop) {
                    actions = new int[] { 6, 2, 4 };
                }
            } else if (type == 2) {
                actions = new int[] { 6, 1 };
                if (item.type == 23 || item.type == 24) {
                    actions = new int[] { 6, 1, 3 };
                }
                if (item.canSell && item.canDrop) {
                    actions = new int[] { 6, 1, 8, 4 };
                    if (item.type == 23 || item.type == 24) {
                        actions = new int[] { 6, 1, 3, 8, 4 };
                    }
                } else if (item.canSell) {
                    actions = new int[] { 6, 1, 8 };
                    if (item.type == 23 || item.type == 24) {
                        actions = new int[] { 6, 1, 3, 8 };
                    }
                } else if (item.canDrop) {
                    actions = new int[] { 6, 1, 4 };
                    if (item.type == 23 || item.type == 24) {
                        actions = new int[] { 6, 1, 3, 4 };
                    }
                }
            } else if (type == 3) {
                if (item.subType == 1) {
                    actions = new int[] { 6, 3 };
                    if (item.canSell && item.canDrop) {
                        actions = new int[] { 6, 3, 8, 4 };
                    } else if (item.canSell) {
                        actions = new int[] { 6, 3, 8 };
                    } else if (item.canDrop) {
                        actions = new int[] { 6, 3, 4 };
                    }
                } else if (item.subType == 2) {
                    actions = new int[] { 6 };
                    if (item.canSell && item.canDrop) {
                        actions = new int[] { 6, 8, 4 };
                    } else if (item.canSell) {
                        actions = new int[] { 6, 8 };
                    } else if (item.canDrop) {
                        actions = new int[] { 6, 4 };
                    }
                }
            }
        } else if (this.source == 6) {
            actions = new int[] { 6, 5 };
        } else if (this.source == 4) {
            actions = new int[] { 6, 0 };
        } else if (this.source == 5) {
            actions = new int[] { 6, 0 };
        }
    }

    public final void onTick(int i, int x, int y) {
        if (action == 4) {
            if (i == 0) {
                ShelfEntry.removeAt(slot.tabSlot);
                hide();
                Widget.showToast("丢弃成功!");
            } else {
                confirm.hide();
            }
            return;
        }
        if (action == 2) {
            if (i == 0) {
                Equipment old = null;
                if (item.useLevel > GameStage.world.level) {
                    hide();
                    Widget.showToast("级别不足!");
                    return;
                }
                if (item.type == 1) {
                    if (GameStage.world.equipment1 != null)
                        old = GameStage.world.equipment1;
                    GameStage.world.equipment1 = (Equipment) item;
                } else if (item.type == 2) {
                    if (GameStage.world.equipment2 != null)
                        old = GameStage.world.equipment2;
                    GameStage.world.equipment2 = (Equipment) item;
                } else if (item.type == 3) {
                    if (GameStage.world.equipment3 != null)
                        old = GameStage.world.equipment3;
                    GameStage.world.equipment3 = (Equipment) item;
                } else if (item.type == 4) {
                    if (GameStage.world.equipment4 != null)
                        old = GameStage.world.equipment4;
                    GameStage.world.equipment4 = (Equipment) item;
                }
                GameStage.world.recalcStats();
                ShelfEntry.removeAt(slot.tabSlot);
                if (old != null) {
                    ShelfEntry.add(new ShelfEntry(old));
                }
                hide();
                Widget.showToast("装备成功!");
            } else {
                confirm.hide();
            }
            return;
        }
        if (action == 1) {
            if (i == 0) {
                slot.item.reset();
                ShelfEntry.adjustUsage(slot, -1);
                hide();
                Widget.showToast("使用成功!");
            } else {
                confirm.hide();
            }
            return;
        }
        if (action == 5) {
            if (i == 0) {
                int type = ShelfEntry.classifyType(((ItemInfo) item).itemId);
                if (type == 3 || type == 2) {
                    int code = -1;
                    if (type == 3) {
                        if ((code = GameStage.world.addItemAmount(
                                item,
                                GameStage.world.spareItem.usage, 3)) > 0)
                            GameStage.world.spareItem = null;
                    } else if (type == 2) {
                        if (item.type == 23) {
                            if ((code = GameStage.world.addItemAmount(
                                    item,
                                    GameStage.world.healingPotion.usage, 3)) > 0)
                                GameStage.world.healingPotion = null;
                        } else if (item.type == 24) {
                            if ((code = GameStage.world.addItemAmount(
                                    item,
                                    GameStage.world.magicPotion.usage, 3)) > 0)
                                GameStage.world.magicPotion = null;
                        }
                    }
                    hide();
                    if (code > 0) {
                        Widget.showToast("卸载成功!");
                        return;
                    }
                    if (code == -2) {
                        Widget.showToast("包裹栏位不足!");
                        return;
                    }
                    Widget.showToast("卸载失败!");
                    return;
                }
                if (GameStage.world.items.size() + 1 > GameStage.world.bagCapacity) {
                    hide();
                    Widget.showToast("包裹栏位不足!");
                    return;
                }
                Equipment old = null;
                if (item.type == 1) {
                    old = GameStage.world.equipment1;
                    GameStage.world.equipment1 = null;
                } else if (item.type == 2) {
                    old = GameStage.world.equipment2;
                    GameStage.world.equipment2 = null;
                } else if (item.type == 3) {
                    old = GameStage.world.equipment3;
                    GameStage.world.equipment3 = null;
                } else if (item.type == 4) {
                    old = GameStage.world.equipment4;
                    GameStage.world.equipment4 = null;
                }
                GameStage.world.recalcStats();
                if (old != null) {
                    ShelfEntry.add(new ShelfEntry(old));
                }
                hide();
                Widget.showToast("卸载成功!");
            } else {
                confirm.hide();
            }
            return;
        }
        if (action == 3) {
            if (i == 0) {
                ShelfEntry old = null;
                int type = ShelfEntry.classifyType(((ItemInfo) slot.item).itemId);
                if (type == 3) {
                    if (GameStage.world.spareItem != null)
                        old = GameStage.world.spareItem;
                    GameStage.world.spareItem = slot;
                } else if (type == 2) {
                    if (item.type == 23) {
                        if (GameStage.world.healingPotion != null)
                            old = GameStage.world.healingPotion;
                        GameStage.world.healingPotion = slot;
                    } else if (item.type == 24) {
                        if (GameStage.world.magicPotion != null)
                            old = GameStage.world.magicPotion;
                        GameStage.world.magicPotion = slot;
                    }
                }
                ShelfEntry.removeAt(slot.tabSlot);
                if (old != null) {
                    ShelfEntry.add(old);
                }
                hide();
                Widget.showToast("绑定成功!");
            } else {
                confirm.hide();
            }
        }
    }
}
