package unnamed;
import javax.microedition.lcdui.Graphics;

// Menu screen with a five-tab bar; drawScreen paints the tab bar and the page of the selected tab.
public final class MenuScreen extends GameBase {

    public static int cjkCharWidth;
    public static StringBuffer textBuffer;
    private static StringBuffer scratchBuffer;
    public static boolean debugMode2;

    private Sprite menuModel;

    private boolean dirty;

    public int offsetX;
    public int offsetY;

    public static int lineHeight;

    public static int[] pixelBuffer;
    public static int[] colorTable;
    public static int[] iconPixels;

    /**
     * The count shown after label 78 in the quantity dialogs. Totals are this count times the unit
     * price.
     */
    private int gold;

    private int gems;

    private int tabIndex;

    private int highlightIndex;

    /**
     * The row in the current list. In tabs 3 and 4 it spans the equipped items, then the bag.
     */
    private int selectedIndex;

    private int visibleCount;

    private int scrollOffset;

    /**
     * The dialog state of the current tab. 0 shows the list with no dialog.
     */
    private int subState;

    /**
     * The step counter for the progress dialogs. Steps 1 to 10 draw the bar, and the action runs
     * at 11.
     */
    private int currentMode;

    private boolean shopOpen;

    private boolean qiFull;

    private boolean dirty2;

    private String title;

    private String[] labels;

    public static boolean musicOn2;

    private void drawScreen(Graphics g) {
        DrawUtil.fillBackground(g, 0, 0, 240, 320, 0x202C4F);

        for (int i = 0; i < 5; i++) {
            if (i == this.tabIndex) {
                Resources.tabSprite.drawFrame(g, 3 + i * 47, 0, 0, 0);
                // Each tab is two frames 46 px apart on a 47 px pitch. For example, tab 4 is at x
                // = 191 and 237, with its label centered at 214.
                Resources.tabSprite.drawFrame(g, 3 + i * 47 + 46, 0, 0x80000000, 0);
                g.setClip(0, 0, 240, 320);
                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[65 + i], 3 + i * 47 + 23, (29 - lineHeight) / 2, 17, 1194302, 16711125);
            } else {
                // Unselected tabs and their labels sit 4 px lower than the selected tab.
                Resources.tabSprite.drawFrame(g, 3 + i * 47, 4, 1, 0);
                Resources.tabSprite.drawFrame(g, 3 + i * 47 + 46, 4, (int)0x80000001, 0);
                g.setClip(0, 0, 240, 320);
                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[65 + i], 3 + i * 47 + 23, 4 + (29 - lineHeight) / 2, 17, 1194302, 6926261);
            }
        }

        // Fills the area below the 29 px tab bar, from y = 29 down through the 291 remaining px.
        drawTiledBackground(g, 0, 29, 240, 291);

        // A tabIndex outside 0 to 4 paints only the tab bar and the background, with no tab
        // raised.
        switch (this.tabIndex) {
            case 0:
                drawStatsTab(g);
                break;

            case 1:
                drawTriggerTab(g);
                break;

            case 2:
                drawPrayTab(g);
                break;

            case 3:
                drawReplaceTab(g);
                break;

            case 4:
                drawUseTab(g);
                break;
        }
    }

    /** Tab 0: scrolling item list with prices, the selected item's description and a quantity dialog. */
    private void drawStatsTab(Graphics g) {
        this.visibleCount = 7;

        int y = 50;

        // Rows are 21 px high from y = 50. At most 7 are shown, and the bound of 15 keeps the
        // window inside itemOrder, so y ends at 50 + 21 * rows.
        for (int i = this.scrollOffset; i < Math.min(this.scrollOffset + this.visibleCount, 15); i++) {

            ItemData entry = Resources.items[Resources.itemOrder[i]];


            // shopOpen and qiFull are refreshed only while the row for item 3 or 7 is on screen.
            // Otherwise they keep the value from the last draw that showed that row.
            if (Resources.itemOrder[i] == 3) {
                if (PlayerData.player.isShopLocked()) {
                    this.shopOpen = false;
                } else {
                    this.shopOpen = true;
                }
            }

            if (Resources.itemOrder[i] == 7) {
                if (PlayerData.player.isQiLocked()) {
                    this.qiFull = false;
                } else {
                    this.qiFull = true;
                }
            }

            if (this.selectedIndex == i) {
                g.drawRGB(pixelBuffer, 0, 200, 30, y, 170, 21, true);

                if (this.subState == 0) {
                    drawCursor(g, 28, y + 7, true, true);
                } else {
                    drawCursor(g, 28, y + 7, true, false);
                }

                int frontColor = 1186095;
                int backColor = 16776938;
                if (Resources.itemOrder[i] == 3 && !this.shopOpen) {
                    frontColor = 6106643;
                    backColor = 10855845;
                }

                if (Resources.itemOrder[i] == 7 && !this.qiFull) {
                    frontColor = 6106643;
                    backColor = 10855845;
                }

                DrawUtil.drawOutlinedString(g, entry.description, 60, y + (21 - lineHeight) / 2, 20, frontColor, backColor);


                String s = entry.getScaledPrice() + "";
                DrawUtil.drawOutlinedString(g, s, 196, y + (21 - lineHeight) / 2, 24, frontColor, backColor);
            } else {
                int frontColor = 16769208;
                int backColor = 6106643;
                if (Resources.itemOrder[i] == 3 && !this.shopOpen) {
                    frontColor = 6106643;
                    backColor = 10855845;
                }

                if (Resources.itemOrder[i] == 7 && !this.qiFull) {
                    frontColor = 6106643;
                    backColor = 10855845;
                }

                DrawUtil.drawOutlinedString(g, entry.description, 60, y + (21 - lineHeight) / 2, 20, frontColor, backColor);


                String s = entry.getScaledPrice() + "";
                DrawUtil.drawOutlinedString(g, s, 196, y + (21 - lineHeight) / 2, 24, frontColor, backColor);
            }
            g.drawImage(Resources.slotImage, 30, y, 0);

            Sprite sprite = Sprite.table[entry.minLevel];
            sprite.paint(g, 32, y + 21 + 1, entry.maxLevel, 0, 0);
            y += 21;
        }

        // scroll bar beside the list
        g.setColor(2311738);
        g.drawLine(206, 50, 210, 50);
        g.drawLine(206, y, 210, y);
        g.drawLine(208, 50, 208, y);
        g.setColor(5143917);
        // The thumb position scales selectedIndex over the 15 entries, multiplying before dividing
        // so integer division keeps precision. With 7 rows, y is 197 and the span is 140, so index
        // 14 puts the thumb at 52 + 1960/15 = 182.
        g.fillRect(207, 52 + this.selectedIndex * (y - 50 - 7) / 15, 3, 7);

        ItemData itemEntry = Resources.items[Resources.itemOrder[this.selectedIndex]];
        // The bracketed label is drawn below the wrapped description, each line taking lineHeight
        // + 3 px.
        int lines = drawTextBlock(g, itemEntry.describe(0, 0, false, 1), 30, 220, 180, 16769208, 6106643, 20);
        // textBuffer is shared and static, so it is cleared before each use and its content only
        // lasts within one call.
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append("\u3010");
        textBuffer.append(GameBase.menuLabels[77]);
        textBuffer.append("\u3011");
        g.setColor(16715103);
        g.drawString(textBuffer.toString(), 30, 220 + lines * (lineHeight + 3), 20);
        DrawUtil.drawOutlinedString(g, GameBase.menuLabels[44] + PlayerData.player.getMoney(), 120, 313, 33, 15942912, 16772536);

        switch (this.subState) {
            case 1:
                drawFramedBox(g, 30, 152, 180, lineHeight * 3 + 16);

                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[65] + itemEntry.description, 120, 160, 17, 2374762, 16711125);
                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[78] + "\uff1a", 120, 160 + lineHeight, 24, 2374762, 16711125);
                DrawUtil.drawOutlinedString(g, this.gold + "", 150, 160 + lineHeight, 17, 2374762, 16711125);
                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[79] + "\uff1a" + this.gold * itemEntry.getScaledPrice(), 120, 160 + (lineHeight << 1), 17, 2374762, 16711125);

                // The arrows alternate every three ticks between 130/170 and 127/173, moving 3 px
                // outward. Both arrows use frame 51, the right one with the high bit set.
                if (Clock.getInstance().ticks % 6 > 2) {
                    Resources.digitSprite.drawFrame(g, 130, 160 + lineHeight + (lineHeight - 10) / 2, 51, 0);
                    Resources.digitSprite.drawFrame(g, 170, 160 + lineHeight + (lineHeight - 10) / 2, (int)0x80000033, 0);
                } else {
                    Resources.digitSprite.drawFrame(g, 127, 160 + lineHeight + (lineHeight - 10) / 2, 51, 0);
                    Resources.digitSprite.drawFrame(g, 173, 160 + lineHeight + (lineHeight - 10) / 2, (int)0x80000033, 0);
                }
                break;
        }
        drawMessage(g);
        drawSoftKeys(g, 58, 59);
    }

    /** Tab 1: team list with the dialogs and the removal progress for the selected member. */
    private void drawTriggerTab(Graphics g) {
        drawItemList(g, 20, 40);

        // Fetched before any removal, so the message below can still name the member after it
        // leaves the team.
        Hero teamHero = (Hero)PlayerData.player.team.get(this.selectedIndex);

        switch (this.subState) {
            case 3:
                // The removal dialog advances one step per repaint. The bar covers steps 1 to 10,
                // and this case stays open until the counter passes 10.
                if (this.currentMode++ < 10) {
                    drawFramedBox(g, 20, 152, 200, (lineHeight << 1) + 16);
                    DrawUtil.drawOutlinedString(g, "" + teamHero.title + teamHero.name + GameBase.menuLabels[102], 120, 160, 17, 2374762, 16711125);
                    drawProgressBar(g, 160 + lineHeight + 5, 120, 240, this.currentMode, 10, 16727871);
                    break;
                }

                // Reached on the draw after the counter passes 10. The removal runs only when the
                // counter is exactly 11, so it happens once. Any later value just closes the
                // dialog.
                if (this.currentMode == 11) {
                    // Read the active flag before removing, because removing shifts the later
                    // members down one index.
                    boolean flag = PlayerData.player.team.isActive(this.selectedIndex);
                    PlayerData.player.team.remove(this.selectedIndex);
                    if(flag) {
                        PlayerData.player.removeMember(this.selectedIndex);
                        PlayerData.player.refresh(false, true);
                    }
                }

                this.subState = 0;
                showMessage("" + teamHero.title + teamHero.name + GameBase.menuLabels[103], 2374762, 16711125, false);
                break;

            case 1:
                drawFramedBox(g, 20, 152, 200, 28 + (lineHeight << 2));

                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(GameBase.menuLabels[97]);

                // The left margin is computed as if the whole textBuffer text were full-width
                // characters. The first piece starts at that margin and the second ends at the
                // mirror margin, so the pair reads as one centered line.
                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[98], (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 20, 2374762, 16711125);
                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[99], 240 - (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 24, 16715103, 16711125);

                g.drawImage(Resources.slotImage, 90, 160 + lineHeight, 0);

                Sprite sprite = Sprite.table[Resources.items[PlayerData.player.bag.selectedItemId()].minLevel];
                sprite.paint(g, 90, 160 + lineHeight + 21, Resources.items[PlayerData.player.bag.selectedItemId()].maxLevel, 0, 0);

                drawNumber(g, PlayerData.player.bag.selectedCount(), 125, 160 + lineHeight + 6, 40);

                drawNumber(g, -1, 130, 160 + lineHeight + 6, 40);
                drawNumber(g, 1, 137, 160 + lineHeight + 6, 40);

                g.setClip(0, 0, 240, 320);

                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[167] + "\uff1a" + teamHero.cost, 120, 160 + lineHeight + 24, 17, 2374762, 16711125);
                drawTextBlock(g, GameBase.menuLabels[100], 120, 160 + (lineHeight << 1) + 24, 190, 2374762, 16711125, 17);
                break;

            case 2:
                drawFramedBox(g, 20, 152, 200, 18 + (lineHeight << 2));
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(GameBase.menuLabels[98]);
                textBuffer.append(Resources.items[teamHero.itemId].description);

                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[98], (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 20, 2374762, 16711125);
                DrawUtil.drawOutlinedString(g, Resources.items[teamHero.itemId].description, 240 - (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 24, 16715103, 16711125);

                g.drawImage(Resources.slotImage, 90, 160 + lineHeight, 0);
                Sprite.table[Resources.items[teamHero.itemId].minLevel].paint(g, 90, 181 + lineHeight, Resources.items[teamHero.itemId].maxLevel, 0, 0);

                drawNumber(g, PlayerData.player.bag.valueOfItem(4, teamHero.itemId), 127, 164 + lineHeight, 40);

                drawNumber(g, -1, 132, 164 + lineHeight, 40);
                DrawUtil.drawSpriteNumber(g, Resources.digitSprite, 40, 132, 164 + lineHeight, teamHero.amount);

                g.setClip(0, 0, 240, 320);

                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[167] + "\uff1a" + teamHero.cost, 120, 160 + lineHeight + 24, 17, 2374762, 16711125);

                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[101], 120, 160 + (lineHeight << 1) + 24, 17, 2374762, 16711125);
                break;
        }
        drawMessage(g);

        g.setClip(0, 0, 240, 320);

        drawSoftKeys(g, 58, 59);
    }

    /** Tab 2: bag list with its action menu, an info box and the use progress. */
    private void drawPrayTab(Graphics g) {
        // When the list draws nothing to act on, no dialog or message is painted either.
        if (!drawEntryList(g, 30, 50, false, false)) {
            return;
        }
        // The bag index is the list row plus the bag's first index.
        int i = this.selectedIndex + PlayerData.player.bag.firstIndex();

        ItemList bagList = PlayerData.player.bag;
        DrawUtil.drawOutlinedString(g, GameBase.menuLabels[44] + PlayerData.player.getMoney(), 120, 313, 33, 15942912, 16772536);
        switch (this.subState) {
            case 1:
                if (bagList.isSpecial(i))
                    drawPathMenu(g, GameBase.menuLabels[83], 35, 50 + 21 * (1 + this.selectedIndex - this.scrollOffset));
                break;

            case 2:
                drawFramedBox(g, 30, 152, 180, (lineHeight << 1) + 16);

                drawTextBlock(g, GameBase.menuLabels[84], 40, 160, 160, 2374762, 16711125, 20);

                drawTextBlock(g, GameBase.menuLabels[85] + 200, 40, 160 + lineHeight, 160, 2374762, 16711125, 20);
                break;

            case 3:
                // Same ten-step progress as the team removal. This case also resets the counter to
                // 0, so the next use starts over.
                if (this.currentMode++ < 10) {
                    drawFramedBox(g, 30, 152, 180, (lineHeight << 1) + 16);

                    DrawUtil.drawOutlinedString(g, GameBase.menuLabels[86], 120, 160, 17, 2374762, 16711125);

                    drawProgressBar(g, 160 + lineHeight + 5, 120, 240, this.currentMode, 10, 16727871);
                    break;
                }

                if (this.currentMode == 11) {
                    bagList.use(i);
                }

                this.subState = 0;

                ItemData item = (ItemData)bagList.get(i);
                bagList.countAt(i);
                showMessage(item.description + GameBase.menuLabels[87], 2374762, 16711125, false);
                this.currentMode = 0;
                break;
        }
        drawMessage(g);
    }

    /** Tab 3: equipment and bag list; merging one item into another. */
    private void drawReplaceTab(Graphics g) {
        if (!drawEntryList(g, 30, 50, false, true)) {
            return;
        }
        int i = 0;

        // the list shows the equipped items first, then the bag
        ItemList selList = null;
        // Rows below the equipped count index the equipped list, and the rest index the bag after
        // subtracting that count.
        if (this.selectedIndex < PlayerData.player.equipped.entries.size()) {
            i = this.selectedIndex;
            selList = PlayerData.player.equipped;
        } else {
            i = this.selectedIndex - PlayerData.player.equipped.entries.size();
            selList = PlayerData.player.bag;
        }

        DrawUtil.drawOutlinedString(g, GameBase.menuLabels[44] + PlayerData.player.getMoney(), 120, 313, 33, 15942912, 16772536);
        ItemData item = (ItemData)selList.get(i);
        switch (this.subState) {
            case 1:
                drawFramedBox(g, 30, 160 - (lineHeight << 2) + 10, 180, (lineHeight << 2) + 16);
                drawTextBlock(g, GameBase.menuLabels[184] + item.description + "】？", 40, 160 - lineHeight * 3, 160, 2374762, 16711125, 20);

                drawTextBlock(g, GameBase.menuLabels[185], 40, 160 - lineHeight + 6, 180, 2374762, 16711125, 20);
                // The digit frame and the count sit five and seven cjkCharWidth columns in from x
                // = 30.
                Resources.digitSprite.drawFrame(g, 30 + cjkCharWidth * 5, 160 - lineHeight + 6, 122, 0);
                DrawUtil.drawSpriteCount(g, Resources.digitSprite, 15, 30 + cjkCharWidth * 7, 160 - lineHeight + 5 + 6, selList.countAt(i), false);
                break;

            case 4:
                int targetIndex = 0;
                ItemList targetList = null;
                // highlightIndex is the merge target and selectedIndex the source. Both index the
                // combined list of equipped items followed by the bag.
                if (this.highlightIndex < PlayerData.player.equipped.entries.size()) {
                    targetIndex = this.highlightIndex;
                    targetList = PlayerData.player.equipped;
                } else {
                    targetIndex = this.highlightIndex - PlayerData.player.equipped.entries.size();
                    targetList = PlayerData.player.bag;
                }
                ItemData itemEntry = (ItemData)targetList.get(targetIndex);

                drawFramedBox(g, 30, 160 - (lineHeight << 2) + 10, 180, (lineHeight << 2) + 16);

                g.setColor(3468533);
                g.drawLine(102, 160 - (lineHeight << 1) - 12, 128, 160 - (lineHeight << 1) - 12);

                g.drawImage(Resources.slotImage, 73, 160 - lineHeight * 3, 0);
                g.drawImage(Resources.slotImage, 133, 160 - lineHeight * 3, 0);

                // The bar is drawn before the increment, so it shows 0 to 10 while the dialog
                // counts up. The merge itself runs when the counter is 11.
                drawProgressBar(g, 160, 160, 240, this.currentMode, 10, 1179603);
                if (this.currentMode++ < 10) {
                    Sprite.table[itemEntry.minLevel].paint(g, 75, 160 - lineHeight * 3 + 1 + 21, itemEntry.maxLevel, 0, 0);
                    drawNumber(g, targetList.countAt(targetIndex), 95, 160 - lineHeight * 3 + 11, 123);

                    Sprite.table[item.minLevel].paint(g, 135, 160 - lineHeight * 3 + 1 + 21, item.maxLevel, 0, 0);
                    drawNumber(g, selList.countAt(i), 155, 160 - lineHeight * 3 + 11, 123);

                    drawTextBlock(g, GameBase.menuLabels[189], 120, 155, 180, 16715103, 16711125, 33);
                    break;
                }

                if (this.currentMode == 11) {
                    g.setColor(16777215);
                    g.fillRect(73, 160 - lineHeight * 3, 24, 21);

                    int addCount = selList.countAt(i);
                    byte[] data = (byte[])targetList.entries.elementAt(targetIndex);
                    int level = targetList.valueAt(4, targetIndex);
                    int newLevel = 0;
                    // the level is capped at 10
                    if (level + addCount > 10) {
                        newLevel = 10;
                    } else {
                        newLevel = level + addCount;
                    }

                    // Byte 4 of the raw entry holds the level read by valueAt(4, ...). The array
                    // is written back so the list holds the new level.
                    data[4] = (byte)newLevel;

                    targetList.entries.setElementAt(data, targetIndex);

                    PlayerData.player.addPower(targetList.bonusForLevel(newLevel));

                    selList.removeCount(i, 1);

                    // Once the source is consumed, the combined list may be one shorter. Step the
                    // selection back onto the last entry, and scroll up if the selection was the
                    // top visible row.
                    if (this.selectedIndex > PlayerData.player.bag.count() + PlayerData.player.equipped.entries.size() - 1) {
                        if (this.selectedIndex == this.scrollOffset) {
                            this.scrollOffset--;
                        }
                        this.selectedIndex--;
                    }

                    PlayerData.player.bag.compact();

                    this.currentMode = 0;
                    this.highlightIndex = 0;
                    this.subState = 0;

                    PlayerData.player.refresh(false, true);

                    showMessage(itemEntry.description + GameBase.menuLabels[202], 2374762, 16711125, false);
                }
                break;

            case 3:
                if (this.highlightIndex >= PlayerData.player.equipped.entries.size()) {
                    PlayerData.player.equipped.entries.size();
                }

                drawFramedBox(g, 30, 160 - (lineHeight << 2) + 10, 200, (lineHeight << 2) + 16);

                int lines = drawTextBlock(g, GameBase.menuLabels[187] + item.description + GameBase.menuLabels[188], 40, 160 - lineHeight * 3, 180, 2374762, 16711125, 20);

                // Later lines are placed relative to how many lines the prompt wrapped to. The
                // prompt starts at 160 - 3 * lineHeight, so with lines = 2 this row lands at 160 -
                // lineHeight + 6, matching the layout of case 1.
                drawTextBlock(g, GameBase.menuLabels[185], 40, 160 + (lines - 3) * lineHeight + 6, 180, 2374762, 16711125, 20);
                Resources.digitSprite.drawFrame(g, 30 + cjkCharWidth * 5, 160 + (lines - 3) * lineHeight + 6, 122, 0);
                DrawUtil.drawSpriteCount(g, Resources.digitSprite, 15, 30 + cjkCharWidth * 7, 160 + (lines - 3) * lineHeight + 5 + 6, selList.countAt(i), false);

                drawTextBlock(g, GameBase.menuLabels[167] + "\uff1a" + this.gems, 40, 160 + (lines - 2) * lineHeight + 6, 160, 2374762, 16711125, 20);
                break;
        }
        drawMessage(g);
    }

    /** Tab 4: equipment and bag list with a quantity and total price dialog. */
    private void drawUseTab(Graphics g) {
        if (!drawEntryList(g, 30, 50, true, true))
            return;

        int i = 0;

        ItemList selList = null;

        if (this.selectedIndex < PlayerData.player.equipped.entries.size()) {
            i = this.selectedIndex;
            selList = PlayerData.player.equipped;
        } else {
            i = this.selectedIndex - PlayerData.player.equipped.entries.size();
            selList = PlayerData.player.bag;
        }

        DrawUtil.drawOutlinedString(g, GameBase.menuLabels[44] + PlayerData.player.getMoney(), 120, 313, 33, 15942912, 16772536);

        switch (this.subState) {
            case 1:
                ItemData itemEntry = (ItemData)selList.get(i);
                drawFramedBox(g, 30, 152, 180, lineHeight * 3 + 16);

                int unitPrice = 0;
                textBuffer.delete(0, textBuffer.length());
                // The unit price is 10 for special entries, the list's own price for fixed-price
                // entries, and the item's price otherwise. The total is this.gold times that
                // price.
                if (selList.isSpecial(i)) {
                    textBuffer.append(GameBase.menuLabels[105]);

                    textBuffer.append(GameBase.menuLabels[104]);
                    unitPrice = 10;
                } else if (selList.hasFixedPrice(i)) {
                    textBuffer.append(GameBase.menuLabels[105]);

                    textBuffer.append(itemEntry.description);

                    unitPrice = selList.fixedPrice(i);
                } else {
                    textBuffer.append(GameBase.menuLabels[105]);

                    textBuffer.append(itemEntry.description);

                    unitPrice = itemEntry.price;
                }

                // textBuffer is filled only to measure the width of the whole line. scratchBuffer
                // holds the second piece that is actually drawn.
                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[105], (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 20, 2374762, 16711125);

                scratchBuffer.delete(0, scratchBuffer.length());
                if (selList.isSpecial(i)) {
                    scratchBuffer.append(GameBase.menuLabels[104]);
                } else {
                    scratchBuffer.append(itemEntry.description);
                }

                DrawUtil.drawOutlinedString(g, scratchBuffer.toString(), 240 - (240 - textBuffer.toString().length() * g.getFont().charWidth('你')) / 2, 160, 24, 16715103, 16711125);

                DrawUtil.drawOutlinedString(g, GameBase.menuLabels[79] + "\uff1a" + this.gold * unitPrice, 120, 160 + (lineHeight << 1), 17, 2374762, 16711125);

                // Fixed-price entries show the quantity as plain text without arrows. Only the
                // other entries get the blinking adjust arrows.
                if (!selList.hasFixedPrice(i)) {
                    DrawUtil.drawOutlinedString(g, GameBase.menuLabels[78] + "\uff1a", 120, 160 + lineHeight, 24, 2374762, 16711125);
                    DrawUtil.drawOutlinedString(g, this.gold + "", 150, 160 + lineHeight, 17, 2374762, 16711125);
                    if (Clock.getInstance().ticks % 6 > 2) {
                        Resources.digitSprite.drawFrame(g, 130, 160 + lineHeight + (lineHeight - 10) / 2, 51, 0);
                        Resources.digitSprite.drawFrame(g, 170, 160 + lineHeight + (lineHeight - 10) / 2, (int)0x80000033, 0);
                    } else {
                        Resources.digitSprite.drawFrame(g, 127, 160 + lineHeight + (lineHeight - 10) / 2, 51, 0);
                        Resources.digitSprite.drawFrame(g, 173, 160 + lineHeight + (lineHeight - 10) / 2, (int)0x80000033, 0);
                    }
                } else {
                    DrawUtil.drawOutlinedString(g, GameBase.menuLabels[78] + "\uff1a" + this.gold, 120, 160 + lineHeight, 17, 2374762, 16711125);
                }
                break;
        }
        drawMessage(g);
        drawSoftKeys(g, 58, 59);
    }


}
