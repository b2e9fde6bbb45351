package unnamed;
import javax.microedition.lcdui.Graphics;

/** Menu screen — the in-game menu system. */
public final class MenuScreen extends GameBase
{

/** Update menu state for the current tab. */
private void updateMenu()
{
    switch (tabIndex)
    {
        case 0:
            break;
        case 1:
            updateHeroTab();
            break;
        case 2:
            updateItemTab();
            break;
        case 3:
            updateFormationTab();
            break;
    }
}

/** Handle hero tab input: select hero, expel, etc. */
private void updateHeroTab()
{
    switch (subState)
    {
        case 0: // hero list
            int hIdx = selectedIndex;
            Hero hero = (Hero) Game.player.party.get(hIdx);
            // An available hero in a locked slot only gets a message. Every other hero opens the
            // sub-menu with option 0 preselected.
            if (hero.isAvailable() && Game.player.party.isLocked(hIdx))
            {
                showMessage(menuLabels[10], 2374762, 16711125, false);
            }
            else
            {
                subState = 1;
                bonusZ = 0;
            }
            break;

        case 1: // hero sub-menu: detail / expel
            switch (bonusZ)
            {
                case 0:
                    Game.player.party.get(selectedIndex);
                    // A locked hero goes to the detail view with stat 13 loaded. Any other hero is
                    // removed from the party.
                    if (Game.player.party.isLocked(selectedIndex))
                    {
                        itemCount = Game.player.party.statOf(13, selectedIndex);
                        subState = 2;
                    }
                    else
                    {
                        Game.player.removeAt(selectedIndex);
                        Game.player.refresh(false, true);
                        subState = 0;
                        Hero first = Game.player.party.itemAt(Game.player.party.firstIndexOf(true), false);
                        // The message names the hero at firstIndexOf(true), taken after the
                        // removal.
                        showMessage(first.name + menuLabels[12], 2374762, 16711125, false);
                    }
                    break;
                case 1:
                    Game.player.party.get(selectedIndex);
                    Game.player.party.get(selectedIndex);
                    itemCount = Game.player.party.statOf(13, selectedIndex);
                    subState = 2;
                    break;
            }
            break;

        case 2: // hero detail
            subState = 0;
            break;
    }
}

/** Handle item tab input: equip, unequip, discard. */
private void updateItemTab()
{
    switch (subState)
    {
        case 0:
            if (Game.player.reserve.items.size() + Game.player.equipped.items.size() > 0)
            {
                subState = 1;
                bonusZ = 0;
            }
            break;
        case 1:
            // Item list — choose the action for the selected entry
            if (selectedIndex < Game.player.equipped.items.size())
            {
                // Combined index: positions below the equipped count are equipped entries. The
                // rest are reserve entries shifted by that count.
                switch (bonusZ)
                {
                    case 0: // unequip
                        subState = 6;
                        bonusZ = 0;
                        break;
                    case 1: // discard
                        subState = 4;
                        // Discards start at a quantity of 1.
                        count = 1;
                        break;
                }
            }
            else if (Game.player.reserve.isStackable(selectedIndex - Game.player.equipped.items.size()))
            {
                switch (bonusZ)
                {
                    case 0: // equip
                        subState = 2;
                        bonusZ = 0;
                        break;
                    case 1: // discard
                        subState = 4;
                        count = 1;
                        break;
                }
            }
            else
            {
                switch (bonusZ)
                {
                    case 0:
                        subState = 4;
                        count = 1;
                        break;
                }
            }
            break;
        case 2:
            subState = 3;
            break;
        case 3:
            // Equip an item
            Item equipItem = (Item) Game.player.reserve.get(selectedIndex - Game.player.equipped.items.size());
            // When canEquip returns true, the equip is refused with a message and nothing moves.
            if (Game.player.equipped.canEquip(bonusZ, equipItem.requiredLevel))
            {
                showMessage(menuLabels[203], 2374762, 16711125, false);
                subState = 0;
            }
            else
            {
                // Swap with currently equipped item in that slot
                int ri = selectedIndex - Game.player.equipped.items.size();
                // The item already in slot bonusZ is appended to the end of the reserve. Appending
                // keeps ri pointing at the chosen item, which is taken out afterwards.
                if (bonusZ < Game.player.equipped.items.size())
                {
                    Game.player.reserve.insert(
                            Game.player.equipped.at(bonusZ),
                            Game.player.reserve.items.size());
                }
                Game.player.equipped.insert(Game.player.reserve.at(ri), bonusZ);
                Game.player.reserve.reduce(ri, 1);
                showMessage(equipItem.description + menuLabels[12], 2374762, 16711125, false);
                subState = 0;
                // The reserve shrank by one entry, so the selection is clamped.
                removeSelected();
            }
            break;
        case 4:
            // Discard item
            int size = Game.player.equipped.items.size();
            if (selectedIndex < size)
            {
                // The description is read before reduce, while the entry still exists.
                Item discarded = (Item) Game.player.equipped.get(selectedIndex);
                showMessage(discarded.description + menuLabels[13], 2374762, 16711125, false);
                Game.player.equipped.reduce(selectedIndex, count);
                // Only a change to the equipped list triggers a player refresh. Discarding from
                // the reserve does not.
                Game.player.refresh(false, true);
                subState = 0;
            }
            else
            {
                if (Game.player.reserve.isStackable(selectedIndex - size))
                {
                    Item res = (Item) Game.player.reserve.get(selectedIndex - size);
                    showMessage(res.description + count + menuLabels[14], 2374762, 16711125, false);
                }
                else
                {
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(menuLabels[7]);
                    textBuffer.append(count);
                    textBuffer.append(menuLabels[14]);
                    showMessage(textBuffer.toString(), 2374762, 16711125, false);
                }
                Game.player.reserve.reduce(selectedIndex - size, count);
                subState = 0;
            }
            removeSelected();
            break;
        case 6:
            // Unequip item
            Item unequipped = (Item) Game.player.equipped.get(selectedIndex);
            // The item goes to the end of the reserve before it leaves the equipped list.
            Game.player.reserve.insert(Game.player.equipped.at(selectedIndex), Game.player.reserve.items.size());
            Game.player.equipped.reduce(selectedIndex, 1);
            Game.player.refresh(false, true);
            showMessage(unequipped.description + menuLabels[15], 2374762, 16711125, false);
            subState = 0;
            break;
    }
}

/** Handle formation tab: party layout swap. */
private void updateFormationTab()
{
    switch (subState)
    {
        case 0:
            // The confirm step opens only when the chosen layout differs from the current one.
            if (Game.player.currentHero != maxLevel)
            {
                subState = 1;
            }
            break;
        case 1:
            // When the assignment succeeds, the player position is reset (Y to 10, X moved left by
            // 10) and both flags are raised.
            if (Game.player.canAssign(maxLevel))
            {
                Game.player.currentHero = maxLevel;
                subState = 0;
                EnemyType e = GameData.enemyTypes[Game.player.heroLayouts[Game.player.currentHero][0]];
                Game.player.setY(10);
                Game.player.setX(Game.player.getX() - 10);
                confirmed2 = true;
                dirty2 = true;
                showMessage(menuLabels[16], 2374762, 16711125, false);
            }
            else
            {
                subState = 0;
                showMessage(menuLabels[137], 2374762, 16711125, false);
            }
            break;
    }
}

/** Consume the party entry at idx when it is ready, showing the result. */
private void useItem(int idx, String itemName)
{
    boolean canUse;
    Hero h = Game.player.party.itemAt(idx, true);
    // An entry is usable only when it exists, its stat 13 equals its level and its flag is 0.
    if (h == null || Game.player.party.statOf(13, idx) != h.level || h.flag != 0)
    {
        canUse = false;
    }
    else
    {
        canUse = true;
    }
    if (!canUse)
    {
        // An unusable entry shows a message only when it is marked new. Otherwise nothing happens.
        if (Game.player.party.isNew(idx))
        {
            showMessage(menuLabels[11], 2374762, 16711125, false);
        }
        return;
    }
    // Read before clearAt, so the removal below depends on the state before clearing.
    boolean wasLocked = Game.player.party.isLocked(idx);
    Game.player.party.clearAt(idx);
    if (wasLocked)
    {
        Game.player.removeAt(idx);
        Game.player.refresh(false, true);
    }
    subState = 2;
    itemCount = 0;
    showMessage(itemName + menuLabels[18], 2374762, 16711125, false);
}

/** Clamp the selection after the item lists shrank, then compact the reserve. */
private void removeSelected()
{
    // A discard or equip removes at most one entry, so the selection steps back at most one row.
    // If it was the top visible row, the window scrolls up with it. When both lists are empty and
    // the selection was 0, it becomes -1.
    int total = Game.player.reserve.items.size() + Game.player.equipped.items.size();
    if (selectedIndex > total - 1)
    {
        if (selectedIndex == scrollOffset)
        {
            scrollOffset--;
        }
        selectedIndex--;
    }
    // Compaction runs after the clamp, so the clamp uses the list sizes from before compaction.
    Game.player.reserve.compact();
}

// ============================================================
// Drawing methods
// ============================================================

/** Draw the hero/party list (with detail panel). */
private void drawItemList(Graphics gfx, int panelX, int panelY)
{
    ItemList party = Game.player.party;
    int heroCount = party.items.size();

    for (int i = 0; i < heroCount; i++)
    {
        Hero hero = (Hero) Game.player.party.get(i);
        int bgColor = 16769208;
        int textColor = 6106643;

        if (selectedIndex == i)
        {
            // Rows are 24 px apart from y=40. The highlight bar is shifted up by half the gap
            // between the row and the line height.
            gfx.drawRGB(pixelBuffer, 0, 190, panelX,
                    40 + i * 24 - (24 - lineHeight) / 2,
                    190, 24, true);
            if (subState == 0)
            {
                drawCursor(gfx, panelX - 2, 40 + i * 24 + 7, true, true);
            }
            else
            {
                drawCursor(gfx, panelX - 2, 40 + i * 24 + 7, true, false);
            }
            bgColor = 1186095;
            textColor = 16776938;
        }

        // Locked colours replace the selection colours, even on the selected row.
        if (Game.player.party.isLocked(i))
        {
            bgColor = 16776672;
            textColor = 16715103;
        }
        // New entries blink. On one tick in ten both colours are the same, which overrides the
        // selected and locked colours.
        if (Game.player.party.isNew(i) && Clock.current().ticks % 10 < 1)
        {
            bgColor = 16776672;
            textColor = 16776672;
        }

        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(hero.name);
        textBuffer.append(" ");
        // Categories 0 to 4 have labels. Any other category adds nothing.
        textBuffer.append(hero.category == 0 ? menuLabels[118] : (hero.category == 1 ? menuLabels[119] : (hero.category == 2 ? menuLabels[120] : (hero.category == 3 ? menuLabels[121] : (hero.category == 4 ? menuLabels[122] : "")))));
        textBuffer.append(" ");
        textBuffer.append(hero.description);
        textBuffer.append(menuLabels[30]);
        TextRenderer.drawText(gfx, textBuffer.toString(),
                panelX + 30, 40 + (21 - lineHeight) / 2 + i * 24 + 2,
                20, bgColor, textColor);
        gfx.drawImage(GameData.image, panelX, 40 + i * 24, 0);
        Sprite.sprites[69].drawFrame(gfx, panelX + 1, 40 + i * 24 - 1,
                hero.icon, 0, 0);
    }

    drawTitledRow(gfx, null, 61, 168,
            16769208, 6106643, true, true);

    TextRenderer.drawText(gfx,
            menuLabels[31] + "：" + Game.player.gold,
            120, 168 + (23 + lineHeight) / 2,
            33, 16769208, 6106643);

    Hero selected = (Hero) Game.player.party.get(selectedIndex);

    TextRenderer.drawText(gfx,
            menuLabels[32] + selected.getStat(1),
            40, 210,
            20, 16769208, 6106643);
    TextRenderer.drawText(gfx,
            menuLabels[33] + selected.getStat(2),
            40, 230,
            20, 16769208, 6106643);
    TextRenderer.drawText(gfx,
            menuLabels[34],
            40, 250,
            20, 16769208, 6106643);

    if (selected.level != 0)
    {
        int expX = 100;
        int expY = 250 + (lineHeight - 5) / 2;
        int curExp = Game.player.party.statOf(13, selectedIndex);
        int nextExp = selected.level;
        drawOutlinedBox(gfx, expX, expY, 70, 5,
                curExp, nextExp, 16761088, 16761088);
    }
    else
    {
        // A level of 0 draws an empty bar as 0 of 1 rather than passing a zero maximum.
        drawOutlinedBox(gfx, 100, 250 + (lineHeight - 5) / 2,
                70, 5, 0, 1, 16761088, 16761088);
    }
}

/** Draw an item list section. Returns true if the list was drawn. */
private boolean drawEntryList(Graphics gfx, int xOffset, int startY,
                               boolean selectMode, boolean hasTarget)
{
    int entryCount;

    // Selection mode counts both lists. Target mode counts equipped plus the reserve total. Normal
    // mode shows only reserve.freeSlots() entries, read from reserve.offset() onward.
    if (selectMode)
    {
        // Selection mode: equipped + reserve combined
        entryCount = Game.player.equipped.items.size() + Game.player.reserve.items.size();
    }
    else if (hasTarget)
    {
        // Target mode: equipped + all reserve
        entryCount = Game.player.equipped.items.size() + Game.player.reserve.total();
    }
    else
    {
        // Normal mode: reserve only
        entryCount = Game.player.reserve.freeSlots();
    }

    Object targetItem = null;

    // An empty list draws a placeholder, passes -1 for the first soft key and returns false.
    if (entryCount == 0)
    {
        // Empty list
        TextRenderer.drawText(gfx, menuLabels[35],
                120, 100, 17, 16769208, 6106643);
        drawSoftKeys(gfx, -1, 59);
        return false;
    }

    visibleCount = 7;
    int rowY = 50;
    int bgColor = 0;
    int textColor = 0;
    int srcListIndex = 0;
    int actualIndex = 0;

    // At most 7 rows, 21 px apart from y=50, starting at scrollOffset.
    for (int i = scrollOffset; i < Math.min(scrollOffset + visibleCount, entryCount); i++)
    {
        if (selectedIndex == i)
        {
            // Highlighted: draw row background
            gfx.drawRGB(pixelBuffer, 0, 200, 30, rowY, 150, 21, true);
            // The cursor's last flag is true on the top-level list. On screen 22, tab 3, it is
            // also true at sub-state 2.
            if (subState != 0 && (screen != 22 || tabIndex != 3 || subState != 2))
            {
                drawCursor(gfx, 28, rowY + 7, true, false);
            }
            else
            {
                drawCursor(gfx, 28, rowY + 7, true, true);
            }
            bgColor = 1186095;
            textColor = 16776938;
        }
        else
        {
            bgColor = 16769208;
            textColor = 6106643;
        }

        // Mark the row held in highlightIndex
        if (screen == 22 && tabIndex == 3 &&
                subState >= 2 && subState <= 5 && highlightIndex == i)
        {
            bgColor = 16715103;
            textColor = 16711125;
            drawCursor(gfx, 28, rowY + 7, true, false);
        }

        // Item icon background
        gfx.drawImage(GameData.image, 30, rowY, 0);

        // Resolve which item to show and from which list
        srcListIndex = 0;
        actualIndex = 0;
        ItemList sourceList;
        if (selectMode || hasTarget)
        {
            if (i < Game.player.equipped.items.size())
            {
                srcListIndex = i;
                sourceList = Game.player.equipped;
            }
            else
            {
                srcListIndex = i - Game.player.equipped.items.size();
                sourceList = Game.player.reserve;
            }
        }
        else
        {
            srcListIndex = i + Game.player.reserve.offset();
            sourceList = Game.player.reserve;
        }

        Item item = (Item) sourceList.get(srcListIndex);
        int displayValue;
        int displayColor;
        // Consumables show their count. Other items show stat 1.
        if (item.isConsumable())
        {
            displayValue = sourceList.countOf(srcListIndex);
            displayColor = 123;
        }
        else
        {
            displayValue = sourceList.statOf(1, srcListIndex);
            displayColor = 40;
        }

        if (selectMode || hasTarget)
        {
            // Selection mode: show equipped items highlighted, reserve normal
            if (i < Game.player.equipped.items.size())
            {
                Sprite.sprites[item.minLevel].drawFrame(gfx, 32, rowY + 1 + 21,
                        item.maxLevel, 0, 0);
                drawNumber(gfx, displayValue,
                        52, rowY + 11,
                        displayColor);
                // Text is always drawn with the full 240x320 clip.
                gfx.setClip(0, 0, 240, 320);
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append("【");
                textBuffer.append(item.description);
                textBuffer.append("】");
                TextRenderer.drawText(gfx, textBuffer.toString(),
                        60, rowY + (21 - lineHeight) / 2,
                        20, 16776672, 16715103);
            }
            else if (sourceList.isKnown(srcListIndex))
            {
                Sprite.sprites[item.minLevel].drawFrame(gfx, 32, rowY + 1 + 21,
                        item.maxLevel, 0, 0);
                drawNumber(gfx, displayValue,
                        52, rowY + 11,
                        displayColor);
                gfx.setClip(0, 0, 240, 320);
                TextRenderer.drawText(gfx, item.description,
                        60, rowY + (21 - lineHeight) / 2 + 2,
                        20, bgColor, textColor);
            }
            else
            {
                // Entries that are not known show a "？" mark and a placeholder label instead of
                // their name.
                gfx.setClip(0, 0, 240, 320);
                gfx.setColor(16727067);
                gfx.drawString("？", 30 + 6, rowY + (21 - lineHeight) / 2, 20);
                TextRenderer.drawText(gfx, menuLabels[36],
                        60, rowY + (21 - lineHeight) / 2 + 2,
                        20, bgColor, textColor);
            }
        }
        else
        {
            // Normal mode: show known items from reserve
            if (sourceList.isKnown(srcListIndex))
            {
                Sprite.sprites[item.minLevel].drawFrame(gfx, 32, rowY + 1 + 21,
                        item.maxLevel, 0, 0);
                drawNumber(gfx, displayValue,
                        52, rowY + 11,
                        displayColor);
                gfx.setClip(0, 0, 240, 320);
                TextRenderer.drawText(gfx, item.description,
                        60, rowY + (21 - lineHeight) / 2 + 2,
                        20, bgColor, textColor);
            }
            else
            {
                gfx.setClip(0, 0, 240, 320);
                gfx.setColor(16727067);
                gfx.drawString("？", 30 + 6, rowY + (21 - lineHeight) / 2, 20);
                TextRenderer.drawText(gfx, menuLabels[36],
                        60, rowY + (21 - lineHeight) / 2 + 2,
                        20, bgColor, textColor);
            }
        }

        rowY += 21;
    }

    // Draw scroll bar
    drawScrollBar(gfx, 206, 50, rowY, 5, 6,
            selectedIndex, entryCount, 4082284, 9302256);

    // Draw item description area
    int srcIdx = 0;
    ItemList descSource;
    // The description uses the same index mapping as the rows, applied to selectedIndex.
    if (selectMode || hasTarget)
    {
        if (selectedIndex < Game.player.equipped.items.size())
        {
            srcIdx = selectedIndex;
            descSource = Game.player.equipped;
        }
        else
        {
            srcIdx = selectedIndex - Game.player.equipped.items.size();
            descSource = Game.player.reserve;
        }
    }
    else
    {
        srcIdx = selectedIndex + Game.player.reserve.offset();
        descSource = Game.player.reserve;
    }

    if (descSource.isKnown(srcIdx))
    {
        Item item = (Item) descSource.get(srcIdx);
        int lineCount = 0;
        // Clips to three text lines below y=220. flashTimer scrolls the text inside this window.
        gfx.setClip(0, 220, 240, 3 * (lineHeight + 3));

        // For stackable items the first line holds a label and one icon per count, 11 px apart, so
        // the text starts one line lower.
        if (descSource.isStackable(srcIdx))
        {
            // Label followed by one icon per count
            TextRenderer.drawText(gfx, menuLabels[196],
                    30, 220 + flashTimer, 20, 16769208, 6106643);
            for (int s = 0; s < descSource.countOf(srcIdx); s++)
            {
                GameData.iconSprite.drawFrame(gfx, 30 + cjkCharWidth * 3 + s * 11,
                        220 + flashTimer, 122, 0);
            }
            lineCount = drawTextBlock(gfx,
                    menuLabels[37] + item.computeValue(descSource.countOf(srcIdx), descSource.getLevel(srcIdx), true, 1),
                    30, 220 + lineHeight + 3 + flashTimer, 180,
                    16769208, 6106643, 20);
            lineCount++;
        }
        else
        {
            lineCount = drawTextBlock(gfx,
                    menuLabels[37] + item.computeValue(descSource.countOf(srcIdx), descSource.getLevel(srcIdx), true, 1),
                    30, 220 + flashTimer, 180,
                    16769208, 6106643, 20);
        }

        // Equipped entries get one extra tagged line. It is counted so the scroll covers it.
        if ((selectMode || hasTarget) && selectedIndex < Game.player.equipped.items.size())
        {
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append("【");
            textBuffer.append(menuLabels[12]);
            textBuffer.append("】");
            gfx.setColor(16715103);
            gfx.drawString(textBuffer.toString(), 30, 220 + lineCount * (lineHeight + 3) + flashTimer, 20);
            lineCount++;
        }

        updateScroll(lineCount, lineHeight + 3, 3);
        resetTextPosition();
        gfx.setClip(0, 0, 240, 320);
    }

    drawSoftKeys(gfx, 58, 59);
    return true;
}

// ============================================================
// Scroll animation
// ============================================================

public final void updateScroll(int lineCount, int lineStep, int visibleLines)
{
    // Text that fits in the window never moves, and its counters are left untouched.
    if (lineCount <= visibleLines)
        return;   // Don't scroll if total ≤ visible window
    
    // The comparison uses cursorY before the increment, so the counter advances on every call,
    // including the last waiting tick.
    if (cursorY++ < delayTicks && cursorY > 0)
        return;   // Wait initial delay
    
    // After the delay, each tick moves the text up 2 px. The first pass runs lineStep*lineCount/2
    // ticks, which slides the whole block out by its own height. Later passes (delayTicks 0) run
    // lineStep*(lineCount+visibleLines)/2 ticks, which carries the text from below the window to
    // above it. Example: 5 lines, step 15, window 3: first pass 37 ticks (74 px), later passes 60
    // ticks (120 px).
    if (delayTicks > 0 && cursorY < (lineStep * lineCount) / 2 + delayTicks || 
        delayTicks == 0 && cursorY < lineStep * (lineCount + visibleLines) / 2)
    {
        // Slide up by 2 pixels per tick
        flashTimer -= 2;
        return;
    }
    
    cursorY = 0;
    flashTimer = 0;
    // The next pass starts one full window below the top, so the text enters from the bottom.
    flashTimer = visibleLines * lineStep;
    // Clearing the delay switches later passes to the longer travel distance, with no pause
    // between them.
    delayTicks = 0;
}

/**
 * Restarts the description scroll. The text holds still for limit ticks before it starts moving.
 * With 0 it moves at once and takes the longer travel on its first pass.
 */
public final void setScrollLimit(int limit)
{
    cursorY = 0;
    flashTimer = 0;
    delayTicks = limit;
}

private static String errorMessage = null;
private int selectedIndex;
private int subState;
private int bonusZ;
private int energy2;
private int highlightIndex;
private boolean confirmed2;
public boolean animating;
private boolean dirty2;
private static StringBuffer scratchBuffer;
public static StringBuffer textBuffer;
private int maxLevel;
public static boolean musicOn2;
public static int[] pixelBuffer;
public static int[] colorTable;
public static int lineHeight;
public int offsetX;
public int offsetY;
private int itemCount;
private int count;
private int tabIndex;
public static int cjkCharWidth;
public static int[] iconPixels;
private int scrollOffset;
private int visibleCount;
private int delayTicks;
private int cursorY;
public int flashTimer;
/**
 * Three x,y pairs.
 */
private static final int[][] buttonPositions = { {145, 150}, {105, 115}, {185, 115} };
private String[][] itemNames;
private int currentMode;
private boolean dirty;

}
