/*
 * Shows one item's description above a column of action buttons, and sends the chosen action to a
 * purchase, a trade, a confirmation or a callback. Both constructors call open(), which picks the
 * action codes through setupActions and computes every layout value that paint() and the input
 * handlers read, so it must run before either of them is used. Key input and pointer input share
 * onKeyPressed, because pointer taps are turned into LEFT, RIGHT or FIRE. Actions 1 to 5 open an
 * OptionDialog with this panel as its listener, and onOptionChosen then changes the player's
 * equipment, bound slots or shelf entries.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemPanel extends Widget implements TriggerListener {
    /**
     * The item being shown. setupActions sets it, and paint and every action branch read it.
     */
    public ItemInfo item;

    public int buttonWidth;
    public int buttonHeight;

    public Image digitImage;
    public Image pageArrowImage;
    public int digitWidth;
    public Image itemIconImage;
    public int textPanelHeight;
    public int textY;
    public int pageArrowWidth;
    public int pageArrowHeight;
    public int prevBtnX;
    public int nextBtnX;
    public int pageNumberY;
    public int slotHeight;
    /**
     * Index into actions of the highlighted button. UP and DOWN move it and wrap at both ends.
     */
    public int selectedIndex;
    public Image iconImage;
    public int iconWidth;
    public int iconHeight;
    public int menuY;
    public int firstItemY;
    public int headerHeight;
    public int menuHeight;
    public int clipX;
    public int clipY;
    /**
     * The 1-based page of the description on screen. LEFT and RIGHT keep it within 1 to pageCount.
     */
    public int currentPage;
    public int numberWidth;
    public int arrowY;

    public OptionDialog confirmDialog;
    public TripleIntListener listener;
    /**
     * Action code of the highlighted button, refreshed on each key before FIRE is handled.
     * onOptionChosen reads it to learn which confirmation was answered.
     */
    public int chosenAction;
    public String promptText;
    /**
     * Action codes shown as buttons, each an index into Constants.actionNames. Every list that
     * setupActions builds starts with code 6.
     */
    public int[] actions;
    /**
     * Selection before the latest tap. A tap fires only when it lands on the button that was
     * already highlighted.
     */
    public int prevIndex;

    /**
     * Labels for the confirmation dialog. onOptionChosen treats choice 0 as acceptance and any
     * other choice as cancel.
     */
    public String[] choices = { "是", "否" };
    public TradeDialog tradeDialog;
    public int pageNumberX;
    public int pageCount;
    /**
     * Context code from the caller. It decides the action list and, for action 0, whether a
     * TradeDialog or a purchase MessageDialog opens.
     */
    public int source;
    /**
     * Shelf entry behind the item. The drop, equip, use and bind branches read slot.tabSlot or
     * slot.item, so those actions need a panel built with the ShelfEntry constructor.
     */
    public ShelfEntry slot;
    public int textTop;
    /**
     * Description text, wrapped by TextUtil to the panel width minus 26 pixels.
     */
    public StringBuffer descText;
    public int textX;
    public int textViewHeight;
    public Image slotImage;
    public int lineCount;
    public int totalHeight;

    public ItemPanel() {
    }

    /**
     * Builds the panel straight from an item, so slot stays null.
     */
    public ItemPanel(Widget p, ItemInfo item, int source) {
        super(GameConfig.panelWidth, GameConfig.boxHeight);
        parent = p;
        open(item, source);
    }

    /**
     * Keeps the shelf entry so that actions which edit the shelf can find it, then opens its item.
     */
    public ItemPanel(Widget p, ShelfEntry slot, int source) {
        super(GameConfig.panelWidth, GameConfig.boxHeight);
        parent = p;
        this.slot = slot;
        open(this.slot.item, source);
    }

    /**
     * Can be called again to reuse the panel. Images load only while their fields are null, but
     * the text, paging and button layout are recomputed from the new item each time.
     */
    public final void open(ItemInfo item, int source) {
        // Runs first because the menu height below depends on actions.length.
        setupActions(item, source);

        headerHeight = GameConfig.fontHeight;

        buttonWidth = 83;
        buttonHeight = 18;
        if (iconImage == null) {
            iconImage = ImageLoader.load("ui_ajt", true);
            iconWidth = iconImage.getWidth();
            iconHeight = iconImage.getHeight();
        }
        if (pageArrowImage == null) {
            pageArrowImage = ImageLoader.load("ui_cjt3", true);
            pageArrowWidth = pageArrowImage.getWidth() / 2;
            pageArrowHeight = pageArrowImage.getHeight();
        }

        if (slotImage == null) {
            slotImage = ImageLoader.load("ui_baoguo", true);
            slotImage.getWidth();
            slotHeight = slotImage.getHeight();
            // The header row must fit the slot frame, so headerHeight grows to the slot image
            // height when that is taller than a line of text.
            if (slotHeight > headerHeight)
                headerHeight = slotHeight;
        }

        if (itemIconImage == null) {
            itemIconImage = ImageLoader.load("ui_daoju", true);
            itemIconImage.getWidth();
            itemIconImage.getHeight();
        }

        if (digitImage == null) {
            digitImage = ImageLoader.load("ui_n03", true);
            // The digit strip holds 15 equal frames side by side, and paint draws frame 10 between
            // the two page numbers.
            digitWidth = digitImage.getWidth() / 15;
            digitImage.getHeight();
        }

        // Each button is 18 high, with 3 pixels between buttons and 16 pixels of padding. Two
        // actions give 16 + 36 + 3 = 55, and the centering below then starts the buttons 27 - 19 =
        // 8 pixels below menuY.
        menuHeight = 16 + actions.length * buttonHeight + (actions.length - 1) * 3;
        if (menuHeight < GameConfig.minHeight)
            menuHeight = GameConfig.minHeight;

        // The text area takes whatever is left of boxHeight above the menu.
        textPanelHeight = GameConfig.boxHeight - menuHeight;
        menuY = top + textPanelHeight;

        textX = left + 13;
        textTop = top + 20;
        textY = textTop;

        // vertically center the action buttons inside the menu area
        firstItemY = menuY + menuHeight / 2
                - (actions.length * buttonHeight + (actions.length - 1) * 3) / 2;
        // descText is built by getNameBuffer for the item that setupActions just stored, using the
        // same source code.
        if (this.item != null)
            descText = this.item.getNameBuffer(source);

        // Reopening starts at page 1 with textY back at textTop, so scrolling from earlier paging
        // does not carry over.
        currentPage = 1;
        clipX = textX;
        clipY = textTop;

        // visible text height, rounded down to whole lines
        textViewHeight = top + textPanelHeight - clipY - 3 - pageArrowHeight;
        // For example, 100 pixels with a fontHeight of 16 becomes 96, so each page step of
        // textViewHeight moves a whole number of lines.
        textViewHeight = textViewHeight / GameConfig.fontHeight * GameConfig.fontHeight;

        lineCount = TextUtil.countLines(descText.toString(), GameConfig.panelWidth - 26);
        // The scroll height counts the header row, a 4-pixel gap and every wrapped line.
        totalHeight = headerHeight + 4 + lineCount * GameConfig.fontHeight;

        // A last page is added only when at least one full line spills over. With textViewHeight
        // 96 and fontHeight 16, a height of 200 leaves 8 over and gives 2 pages, while 220 leaves
        // 28 and gives 3. Because headerHeight is at least fontHeight, text shorter than one view
        // still gives 1 page.
        pageCount = totalHeight % textViewHeight < GameConfig.fontHeight ? (totalHeight / textViewHeight)
                : (totalHeight / textViewHeight + 1);

        // Width of the page label built from the page-1 string, plus one digit width for the
        // separator frame. For page 1 of 3 the string is "13", so the label is 3 digit widths
        // wide.
        numberWidth = (new StringBuffer().append(currentPage).append("").append(pageCount).toString().length() + 1) * digitWidth;
        // Centers the label on screen and puts each arrow 4 pixels outside it.
        pageNumberX = GameConfig.screenWidth / 2 - numberWidth / 2;
        prevBtnX = pageNumberX - pageArrowWidth - 4;
        nextBtnX = pageNumberX + numberWidth + 4;
        // The page control sits 3 pixels above the bottom of the text area. pageNumberY moves the
        // digits down by half the difference between the icon height and the font height.
        arrowY = top + textPanelHeight - 3 - iconHeight;
        pageNumberY = arrowY + Math.abs(iconHeight / 2 - GameConfig.fontHeight / 2);
    }

    /**
     * Draws the text panel, then the page control, then the menu, and the toast last so that it
     * lies on top.
     */
    public final void paint(Graphics g) {
        int lineY = textY;
        ArgUtil.drawPanel(g, left, top, width, textPanelHeight);
        // Anything outside this window is hidden, so moving textY by textViewHeight shows one page
        // at a time.
        g.setClip(clipX, clipY, width, textViewHeight);

        g.setColor(0x123328);
        // Frame 0 of the 2-frame slot image, then one icon from a 5-by-4 grid. For example, iconId
        // 7 picks column 2, row 1.
        ImageLoader.drawFrame(g, this.slotImage, textX, lineY, 2, 1, 0, 0);
        ImageLoader.drawFrame(g, itemIconImage, textX, lineY, 5, 4, item.iconId
                % 5, item.iconId / 5);
        g.drawString(item.name, GameConfig.screenWidth / 2
                - GameConfig.smallFont.stringWidth(item.name) / 2, lineY,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        // A 1-pixel divider under the header row. It is narrowed by 26 to match the 13-pixel
        // margin that textX keeps on each side.
        g.fillRect(textX, lineY + headerHeight, width - 26, 1);
        g.setColor(0x123328);

        // The description starts one pixel plus headerHeight below textY, just under the divider.
        lineY++;

        lineY += headerHeight;

        TextUtil.drawWrapped(g, descText.toString(), textX, lineY, GameConfig.panelWidth - 26);

        // The clip is reset before drawing the page control and menu, since both lie outside the
        // text window.
        ArgUtil.resetClip(g);
        // The arrows and numbers appear only when there is more than one page. The two arrows are
        // frames 0 and 1 of the arrow image.
        if (pageCount > 1) {
            ImageLoader.drawFrame(g, pageArrowImage, prevBtnX, arrowY, 2, 1, 0, 0);
            ImageLoader.drawFrame(g, pageArrowImage, nextBtnX, arrowY, 2, 1, 1, 0);
            // drawNumber returns the width it drew. That width places the separator frame 10 and
            // then pageCount one digit width further on.
            int digitsWidth = ArgUtil.drawNumber(g, digitImage, currentPage, pageNumberX, this.pageNumberY,
                    digitWidth, 15, 1);
            ImageLoader.drawFrame(g, digitImage, pageNumberX + digitsWidth, this.pageNumberY, 15, 1, 10, 0);
            ArgUtil.drawNumber(g, digitImage, pageCount, pageNumberX + digitsWidth + digitWidth, this.pageNumberY, digitWidth, 15, 1);
        }

        ArgUtil.drawPanel(g, left, menuY, width, menuHeight);

        if (actions != null && actions.length > 0) {
            for (int i = 0; i < actions.length; i++) {
                // Button i starts 21 pixels per step below firstItemY (18 high plus a 3-pixel
                // gap). onPointerDown uses the same formula for hit testing.
                int y = firstItemY + i * (buttonHeight + 3);

                g.setColor(0x8c6549);
                g.fillRect(GameConfig.screenWidth / 2 - buttonWidth / 2, y, buttonWidth, buttonHeight);
                // The highlighted button is filled darker, with the icon 3 pixels to its left and
                // a mirrored copy 3 pixels to its right.
                if (selectedIndex == i) {
                    g.setColor(0x3a2819);
                    g.fillRect(GameConfig.screenWidth / 2 - buttonWidth / 2, y, buttonWidth, buttonHeight);

                    g.drawImage(iconImage, GameConfig.screenWidth / 2 - buttonWidth / 2
                            - iconWidth - 3, y + buttonHeight / 2 - iconHeight / 2,
                            Graphics.TOP | Graphics.LEFT);

                    g.drawRegion(iconImage, 0, 0, iconWidth, iconHeight,
                            Sprite.TRANS_MIRROR, GameConfig.screenWidth / 2 - buttonWidth / 2
                                    + buttonWidth + 3, y + buttonHeight / 2 - iconHeight
                                    / 2, Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(0xffffff);
                g.drawString(Constants.actionNames[actions[i]], GameConfig.screenWidth / 2
                        - GameConfig.smallFont.stringWidth(Constants.actionNames[actions[i]]) / 2,
                        y + buttonHeight / 2 - GameConfig.fontHeight / 2, Graphics.TOP
                                | Graphics.LEFT);
            }
        }
        Widget.drawToast(g);
    }

    /**
     * onPointerDown also calls this, passing keyCode -1.
     */
    public final void onKeyPressed(int keyCode, int action) {
        // Action 99 only dismisses a toast. Action 98 dismisses a toast, or hides the panel when
        // none is showing.
        if (action == 99) {
            if (toastText != null) {
                toastText = null;
                return;
            }
            return;
        }
        if (action == 98) {
            if (toastText != null) {
                toastText = null;
                return;
            }
            hide();
            return;
        }
        // UP and DOWN wrap, so with 3 actions UP from index 0 goes to 2. LEFT and RIGHT page by
        // shifting textY one view height, and RIGHT moves the text upward.
        switch (action) {
            case Canvas.UP:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = actions.length - 1;
                }
                break;
            case Canvas.LEFT:
                if (currentPage > 1) {
                    currentPage--;
                    textY += textViewHeight;
                }
                break;
            case Canvas.DOWN:
                selectedIndex++;
                if (selectedIndex > actions.length - 1) {
                    selectedIndex = 0;
                }
                break;
            case Canvas.RIGHT:
                if (currentPage < pageCount) {
                    currentPage++;
                    textY -= textViewHeight;
                }
                break;
        }
        // Runs for every key except 98 and 99, so chosenAction always matches the highlighted
        // button before FIRE is checked.
        prevIndex = selectedIndex;
        chosenAction = actions[selectedIndex];
        if (action == Canvas.FIRE) {
            // While a toast shows, FIRE only closes it.
            if (toastText != null) {
                toastText = null;
                return;
            }
            if (chosenAction == 0) {
                // Source 4 opens a TradeDialog on the item in mode 1. Any other source with code
                // 0, such as source 5, closes the panel and shows a purchase MessageDialog priced
                // with the item's moneyPrice.
                if (source == 4) {
                    tradeDialog = new TradeDialog(null, item, 1);
                    tradeDialog.show();
                    return;
                }
                hide();
                Widget dialog = new MessageDialog(null, 13, "", ArgUtil
                        .formatPurchase(new StringBuffer().append("确定购买|c:0xf00909|ds:").append(item.name).append("|ds:?|ds:br").toString(),
                                item.moneyPrice), item);
                dialog.textIndex = 8;
                dialog.setButtons(0, 1);
                dialog.show();
            } else if (chosenAction == 8) {
                // This TradeDialog gets this panel as its parent and the shelf entry rather than
                // the bare item.
                tradeDialog = new TradeDialog(this, slot, 2);
                tradeDialog.show();
            } else if (chosenAction == 6) {
                hide();
            } else if (chosenAction >= 1 && chosenAction <= 5) {
                promptText = "";
                if (chosenAction == 4) {
                    promptText = "确定丢弃";
                } else if (chosenAction == 2) {
                    promptText = "确定装备";
                } else if (chosenAction == 1) {
                    promptText = "确定使用";
                } else if (chosenAction == 5) {
                    promptText = "确定卸载";
                } else if (chosenAction == 3) {
                    promptText = "确定绑定";
                }
                if (promptText != null && !"".equals(promptText)) {
                    this.confirmDialog = new OptionDialog(null,
                            new StringBuffer().append(promptText).append(item.name).append("?").toString(),
                            choices, 120, 18, 2);
                    confirmDialog.listener = this;
                    confirmDialog.show();
                }
            } else if (listener != null) {
                listener.onChange(chosenAction, keyCode, action);
            }
        }
    }

    /**
     * While a toast is showing, a tap only dismisses it.
     */
    public final void onPointerDown(int x, int y) {
        int itemY;
        if (toastText != null) {
            toastText = null;
        } else {
            // When paging is shown, a tap anywhere in the full-width arrow row counts as a page
            // tap: the previous arrow acts as LEFT, the next arrow as RIGHT, and the rest of the
            // row does nothing.
            if (pageCount > 1
                    && ArgUtil.inRect(x, y, left, arrowY, width, pageArrowHeight)) {
                if (ArgUtil.inRect(x, y, prevBtnX, arrowY, pageArrowWidth, pageArrowHeight)) {
                    onKeyPressed(-1, Canvas.LEFT);
                } else if (ArgUtil.inRect(x, y, nextBtnX, arrowY, pageArrowWidth, pageArrowHeight)) {
                    onKeyPressed(-1, Canvas.RIGHT);
                }
            } else {
                // The first tap on a button highlights it, and a tap on the already highlighted
                // button fires it through the FIRE path.
                if (ArgUtil.inRect(x, y, GameConfig.screenWidth / 2 - buttonWidth / 2,
                        menuY, buttonWidth, menuHeight)) {
                    for (int i = 0; i < actions.length; i++) {
                        itemY = firstItemY + i * (buttonHeight + 3);
                        if (ArgUtil.inRect(x, y, GameConfig.screenWidth / 2
                                - buttonWidth / 2, itemY, buttonWidth, buttonHeight)) {
                            prevIndex = selectedIndex;
                            selectedIndex = i;
                            if (selectedIndex == prevIndex) {
                                onKeyPressed(-1, Canvas.FIRE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds actions from source and, for source 1, from the item's classifyType. Code 6 comes
     * first in every list, so a new panel highlights code 6.
     */
    public final void setupActions(ItemInfo item, int source) {
        this.item = item;
        this.source = source;
        if (this.source == 1) {
            int type = ShelfEntry.classifyType(item.itemId);
            // Type 1 gets 6 and 2, then 8 if canSell, then 4 if canDrop.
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
                // Type 2 gets code 1, with 3 inserted after it for item.type 23 or 24, and the
                // same 8 and 4 tail. A sellable, droppable type-23 item gets {6, 1, 3, 8, 4}.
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
                // Type 3 items with subType 1 get code 3, and subType 2 gets only 6, each followed
                // by the same 8 and 4 tail.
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

    /**
     * Callback from confirmDialog, while chosenAction still holds the code that opened it. Choice
     * 0 applies the action, and any other choice closes only the confirmation, leaving the panel
     * open.
     */
    public final void onOptionChosen(int choice, int keyCode, int action) {
        if (chosenAction == 4) {
            if (choice == 0) {
                // Dropping removes the shelf entry at its tabSlot index.
                ShelfEntry.removeAt(slot.tabSlot);
                hide();
                Widget.showToast("丢弃成功!");
            } else {
                confirmDialog.hide();
            }
            return;
        }
        if (chosenAction == 2) {
            if (choice == 0) {
                Equipment old = null;
                // The level check comes before anything changes, so a level that is too low leaves
                // equipment and shelf untouched.
                if (item.useLevel > GameStage.player.level) {
                    hide();
                    Widget.showToast("级别不足!");
                    return;
                }
                // item.type 1 to 4 selects the equipment field to fill, and any piece already
                // there is kept in old.
                if (item.type == 1) {
                    if (GameStage.player.weapon != null)
                        old = GameStage.player.weapon;
                    GameStage.player.weapon = (Equipment) item;
                } else if (item.type == 2) {
                    if (GameStage.player.clothes != null)
                        old = GameStage.player.clothes;
                    GameStage.player.clothes = (Equipment) item;
                } else if (item.type == 3) {
                    if (GameStage.player.shoes != null)
                        old = GameStage.player.shoes;
                    GameStage.player.shoes = (Equipment) item;
                } else if (item.type == 4) {
                    if (GameStage.player.accessory != null)
                        old = GameStage.player.accessory;
                    GameStage.player.accessory = (Equipment) item;
                }
                // Stats are recalculated after the swap. The new piece's shelf entry is then
                // removed, and the displaced piece is wrapped in a new ShelfEntry and added.
                GameStage.player.recalcStats();
                ShelfEntry.removeAt(slot.tabSlot);
                if (old != null) {
                    ShelfEntry.add(new ShelfEntry(old));
                }
                hide();
                Widget.showToast("装备成功!");
            } else {
                confirmDialog.hide();
            }
            return;
        }
        if (chosenAction == 1) {
            if (choice == 0) {
                // Using the item consumes one from the entry's count.
                slot.item.use();
                ShelfEntry.adjustCount(slot, -1);
                hide();
                Widget.showToast("使用成功!");
            } else {
                confirmDialog.hide();
            }
            return;
        }
        if (chosenAction == 5) {
            if (choice == 0) {
                // Types 3 and 2 live in bound slots. addItemAmount with the bound count returns a
                // code: a positive code clears the slot and shows success, -2 shows the bag-space
                // toast, and any other value shows failure and leaves the slot as it was. A type-2
                // item that is neither 23 nor 24 keeps code -1.
                int type = ShelfEntry.classifyType(item.itemId);
                if (type == 3 || type == 2) {
                    int code = -1;
                    if (type == 3) {
                        if ((code = GameStage.player.addItemAmount(
                                item,
                                GameStage.player.spareItem.count, 3)) > 0)
                            GameStage.player.spareItem = null;
                    } else if (type == 2) {
                        if (item.type == 23) {
                            if ((code = GameStage.player.addItemAmount(
                                    item,
                                    GameStage.player.healingPotion.count, 3)) > 0)
                                GameStage.player.healingPotion = null;
                        } else if (item.type == 24) {
                            if ((code = GameStage.player.addItemAmount(
                                    item,
                                    GameStage.player.magicPotion.count, 3)) > 0)
                                GameStage.player.magicPotion = null;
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
                // The equipment path first requires one free bag place. It then clears the field
                // chosen by item.type and puts the piece back as a new ShelfEntry.
                if (GameStage.player.items.size() + 1 > GameStage.player.bagCapacity) {
                    hide();
                    Widget.showToast("包裹栏位不足!");
                    return;
                }
                Equipment old = null;
                if (item.type == 1) {
                    old = GameStage.player.weapon;
                    GameStage.player.weapon = null;
                } else if (item.type == 2) {
                    old = GameStage.player.clothes;
                    GameStage.player.clothes = null;
                } else if (item.type == 3) {
                    old = GameStage.player.shoes;
                    GameStage.player.shoes = null;
                } else if (item.type == 4) {
                    old = GameStage.player.accessory;
                    GameStage.player.accessory = null;
                }
                GameStage.player.recalcStats();
                if (old != null) {
                    ShelfEntry.add(new ShelfEntry(old));
                }
                hide();
                Widget.showToast("卸载成功!");
            } else {
                confirmDialog.hide();
            }
            return;
        }
        if (chosenAction == 3) {
            if (choice == 0) {
                // Binding stores the shelf entry object itself in the player's bound field and
                // takes it off the shelf. Any entry it displaces is added back unchanged.
                ShelfEntry old = null;
                int type = ShelfEntry.classifyType(slot.item.itemId);
                if (type == 3) {
                    if (GameStage.player.spareItem != null)
                        old = GameStage.player.spareItem;
                    GameStage.player.spareItem = slot;
                } else if (type == 2) {
                    if (item.type == 23) {
                        if (GameStage.player.healingPotion != null)
                            old = GameStage.player.healingPotion;
                        GameStage.player.healingPotion = slot;
                    } else if (item.type == 24) {
                        if (GameStage.player.magicPotion != null)
                            old = GameStage.player.magicPotion;
                        GameStage.player.magicPotion = slot;
                    }
                }
                ShelfEntry.removeAt(slot.tabSlot);
                if (old != null) {
                    ShelfEntry.add(old);
                }
                hide();
                Widget.showToast("绑定成功!");
            } else {
                confirmDialog.hide();
            }
        }
    }
}
