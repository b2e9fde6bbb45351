package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screen: shop purchases, hero refining, item unlocking, merging and selling, save slots,
 * play-time tracking and the intro fade.
 */
public final class MenuScreen extends GameBase {

    private boolean backgroundReady;
    public int offsetY;
    private static int currentSlot;
    public int scrollOffset;
    public static int lineHeight;
    public static int pendingState;
    private int tabIndex;
    private int subState;
    private int focusIndex;
    private int bonusZ;
    public int offsetX;
    private int frame;
    private int buttonSpacing;
    private boolean opened;
    private int rowCount;
    private int columnCount;
    private int pageStart;
    private int pageEnd;
    public static StringBuffer textBuffer;
    private int entryCount;
    private String[] lines;
    private int listTop;
    private int gold;
    private int highlightIndex;
    private int selectedIndex;
    private int currentMode;
    private boolean shopOpen;
    private boolean qiFull;
    private static byte[][] slotInfo;
    private static int animTicks;
    private boolean[] slotUsed;
    private static boolean quickSaveMode;
    private static int alphaStep = 0;
    private static int fadeMode = 0;
    private static boolean fadeFromOpaque;
    private int animX;
    private int animStep;
    private int animY;
    private int animAction;
    private boolean animLoop;
    private MenuSprite menuModel;
    private int introOffset;

    /**
     * Runs one confirm press for the active tab. tabIndex picks the tab (0 buy, 1 refine, 2
     * unlock, 3 merge, 4 sell), and subState is the step within it, so each press moves one step
     * or shows a message and returns.
     */
    private void updatePurchase() {
        switch (tabIndex) {
            case 0: {
                ItemData ticket = Resources.itemData[Resources.itemIds[focusIndex]];
                switch (subState) {
                    case 0:
                        // Price is checked before any state change, so a failed check leaves
                        // subState at 0 and the player can pick again.
                        if (ticket.getScaledPrice() > Game.player.getGold()) {
                            startPurchase(18);
                            showMessage(GameBase.menuLabels[70], 0x243C6A,
                                    0xFEFDD5, false);
                            return;
                        }
                        if (ticket.effectType == 3 && !shopOpen) {
                            showMessage(
                                    "\u4f53\u529b\u5df2\u6ee1\uff0c\u65e0\u9700\u8d2d\u4e70",
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                        if (ticket.effectType == 7 && !qiFull) {
                            showMessage(
                                    "\u771f\u6c14\u5df2\u6ee1\uff0c\u65e0\u9700\u8d2d\u4e70",
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                        // In this tab gold holds the purchase quantity, not money; step 1 charges
                        // gold times the scaled price.
                        subState = 1;
                        gold = 1;
                        return;
                    case 1:
                        int result;
                        // checkAdd returning 0 means the whole quantity fits. Gold is spent only
                        // on that path, so a full bag costs nothing.
                        if ((result = Game.player.bag.checkAdd(Resources.itemIds[focusIndex], gold)) == 0) {
                            Game.player.spendGold(gold * ticket.getScaledPrice());
                            Game.player.bag.add(Resources.itemIds[focusIndex], gold, 1,
                                    false);
                            // record purchases of the tracked item types
                            int boughtId = Resources.itemIds[focusIndex];
                            // Only kinds 1, 2 and 8 with one of the listed requiredLevel values
                            // are recorded in the tracked table.
                            switch (Resources.itemData[boughtId].kind) {
                                case 1:
                                case 2:
                                case 8:
                                    boolean tracked;
                                    switch (Resources.itemData[boughtId].requiredLevel) {
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 41:
                                            tracked = true;
                                            break;
                                        default:
                                            tracked = false;
                                            break;
                                    }
                                    if (tracked) {
                                        // Tracked slots fill front to back, and -1 marks a free
                                        // slot. The scan stops at the first match or the first
                                        // free slot, so ids after a -1 are never compared. When
                                        // the table is full and holds no match, the purchase is
                                        // not recorded.
                                        for (int k = 0; k < Player.trackedIds.length; k++) {
                                            if (Player.trackedIds[k] == boughtId) {
                                                Player.trackedCounts[k] += gold;
                                                break;
                                            }
                                            if (Player.trackedIds[k] == -1) {
                                                Player.trackedIds[k] = boughtId;
                                                Player.trackedCounts[k] = 1;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            showMessage(
                                    new StringBuffer().append(GameBase.menuLabels[71]).append(",")
                                            .append(ticket.describe(0, 0, false, gold))
                                            .toString(), 0x243C6A,
                                    0xFEFDD5, false);
                        } else if (result != 3
                                && mainMenu
                                .tryOpen(9, true)) {
                            mainMenu.show(9,
                                    GameBase.tips[30],
                                    level);
                        } else {
                            showMessage(Game.player.bag
                                            .fullMessage(Resources.itemIds[focusIndex]),
                                    0x243C6A, 0xFEFDD5, false);
                        }
                        // Every outcome of the buy step returns to 0, so the next press starts a
                        // fresh price check.
                        subState = 0;
                        return;
                    default:
                        break;
                }
                break;
            }
            case 1: {
                Hero hero;
                switch (subState) {
                    case 0:
                        if ((hero = Game.player.heroes.getHero(focusIndex, true)).isFull()) {
                            showMessage(GameBase.menuLabels[76],
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                        // check whether this hero can be refined
                        ItemList heroList = Game.player.heroes;
                        Hero candidate;
                        boolean canRefine;
                        // Refining needs attribute 13 to equal the hero's refineLevel and a
                        // nonzero needCount. A missing hero counts as not refinable.
                        if ((candidate = heroList.getHero(focusIndex, true)) != null) {
                            canRefine = heroList.getAttribute(13, focusIndex) == candidate.refineLevel
                                    && candidate.needCount != 0;
                        } else {
                            canRefine = false;
                        }
                        if (!canRefine) {
                            showMessage(GameBase.menuLabels[174],
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                        // A non-empty bag leads to the gold-only step 1. Otherwise step 2 needs
                        // needCount copies of itemId as well as gold.
                        if (Game.player.bag.count() > 0) {
                            subState = 1;
                            return;
                        }
                        subState = 2;
                        return;
                    case 1:
                        hero = Game.player.heroes.getHero(focusIndex, true);
                        if (Game.player.getGold() >= hero.costGold) {
                            currentMode = 0;
                            subState = 3;
                            Game.player.bag.removeAt(Game.player.bag.size(), 1);
                            Game.player.spendGold(hero.costGold);
                            Game.player.bag.refresh();
                            return;
                        }
                        startPurchase(18);
                        subState = 0;
                        showMessage(GameBase.menuLabels[70],
                                0x243C6A, 0xFEFDD5, false);
                        return;
                    case 2:
                        hero = Game.player.heroes.getHero(focusIndex, true);
                        // Both the item count and the gold are checked before anything is removed,
                        // so a shortfall takes nothing.
                        if (Game.player.bag.getCount(4, hero.itemId) >= hero.needCount
                                && Game.player.getGold() >= hero.costGold) {
                            currentMode = 0;
                            subState = 3;
                            Game.player.bag.removeAt(hero.itemId, hero.needCount);
                            Game.player.spendGold(hero.costGold);
                            Game.player.bag.refresh();
                            return;
                        }
                        // Missing items open purchase screen 17. Missing gold opens 18, the same
                        // screen every gold shortfall uses.
                        if (Game.player.bag.getCount(4, hero.itemId) < hero.needCount) {
                            startPurchase(17);
                            subState = 0;
                            showMessage(
                                    new StringBuffer()
                                            .append(Resources.itemData[hero.itemId].description)
                                            .append(GameBase.menuLabels[175]).toString(), 0x243C6A,
                                    0xFEFDD5, false);
                            return;
                        } else {
                            startPurchase(18);
                            subState = 0;
                            showMessage(GameBase.menuLabels[70],
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                    default:
                        break;
                }
                break;
            }
            case 2: {
                // focusIndex is relative to the visible rows; adding the bag offset gives the
                // absolute list index.
                int index = focusIndex + Game.player.bag.offset();
                ItemList list = Game.player.bag;
                switch (subState) {
                    case 0:
                        ItemData ticket2 = (ItemData) list.getAt(index);
                        if (list.isOwned(index)) {
                            if (list.isLocked(index)) {
                                subState = 1;
                                bonusZ = 0;
                                return;
                            }
                            showMessage(
                                    new StringBuffer().append(ticket2.description)
                                            .append(GameBase.menuLabels[87]).toString(),
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                        showMessage(GameBase.menuLabels[73], 0x243C6A,
                                0xFEFDD5, false);
                        return;
                    case 1:
                        switch (bonusZ) {
                            case 0:
                                if (list.isLocked(index)) {
                                    subState = 2;
                                }
                                break;
                        }
                        return;
                    case 2:
                        // Unlocking has a fixed cost of 200 gold.
                        if (Game.player.getGold() >= 200) {
                            Game.player.spendGold(200);
                            subState = 3;
                            currentMode = 0;
                            return;
                        } else {
                            startPurchase(18);
                            showMessage(GameBase.menuLabels[70],
                                    0x243C6A, 0xFEFDD5, false);
                            subState = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 3: {
                ItemData ticket3;
                ItemList bag;
                int pieceIndex;
                // One cursor runs over equipment first and then the bag. With 3 equipped pieces,
                // focusIndex 3 is bag index 0 and focusIndex 5 is bag index 2.
                if (focusIndex < Game.player.equipment.items.size()) {
                    pieceIndex = focusIndex;
                    bag = Game.player.equipment;
                } else {
                    pieceIndex = focusIndex - Game.player.equipment.items.size();
                    bag = Game.player.bag;
                }
                switch (subState) {
                    case 0:
                        bag.getAt(pieceIndex);
                        if (bag.isOwned(pieceIndex)) {
                            if (bag.isLocked(pieceIndex)) {
                                showMessage(GameBase.menuLabels[191],
                                        0x243C6A, 0xFEFDD5, false);
                                return;
                            }
                            if (bag.getKind(pieceIndex) == 10) {
                                showMessage(GameBase.menuLabels[200], 0x243C6A,
                                        0xFEFDD5, false);
                                return;
                            }
                            subState = 1;
                            return;
                        }
                        showMessage(GameBase.menuLabels[72], 0x243C6A,
                                0xFEFDD5, false);
                        return;
                    case 1:
                        ticket3 = (ItemData) bag.getAt(pieceIndex);
                        // The first piece is stored as a combined index in selectedIndex. Step 2
                        // splits it again the same way, because the second piece may come from the
                        // other list.
                        selectedIndex = focusIndex;
                        subState = 2;
                        showMessage(new StringBuffer()
                                        .append(GameBase.menuLabels[192]).append(ticket3.description)
                                        .append(GameBase.menuLabels[193]).toString(), 0x243C6A,
                                0xFEFDD5, false);
                        return;
                    case 2:
                        ticket3 = (ItemData) bag.getAt(pieceIndex);
                        if (bag.isOwned(pieceIndex)) {
                            int pieceIndex2;
                            ItemList bag2;
                            if (selectedIndex < Game.player.equipment.items.size()) {
                                pieceIndex2 = selectedIndex;
                                bag2 = Game.player.equipment;
                            } else {
                                pieceIndex2 = selectedIndex - Game.player.equipment.items.size();
                                bag2 = Game.player.bag;
                            }
                            ItemData ticket4 = (ItemData) bag2.getAt(pieceIndex2);
                            if (bag.isLocked(pieceIndex)) {
                                showMessage(GameBase.menuLabels[191], 0x243C6A,
                                        0xFEFDD5, false);
                                return;
                            }
                            // The same piece cannot be merged with itself, and both pieces must
                            // share requiredLevel.
                            if (selectedIndex == focusIndex) {
                                showMessage(GameBase.menuLabels[194], 0x243C6A,
                                        0xFEFDD5, false);
                                return;
                            }
                            if (ticket3.requiredLevel != ticket4.requiredLevel) {
                                showMessage(GameBase.menuLabels[195], 0x243C6A,
                                        0xFEFDD5, false);
                                return;
                            }
                            if (bag.getKind(pieceIndex) == 10) {
                                showMessage(GameBase.menuLabels[200], 0x243C6A,
                                        0xFEFDD5, false);
                                return;
                            }
                            subState = 3;
                            // highlightIndex holds the merge cost here. Step 3 compares it with
                            // the player's gold.
                            highlightIndex = bag.findFree(bag.getKind(pieceIndex)
                                    + bag2.getKind(pieceIndex2));
                            return;
                        }
                        showMessage(GameBase.menuLabels[72], 0x243C6A,
                                0xFEFDD5, false);
                        return;
                    case 3:
                        if (Game.player.getGold() >= highlightIndex) {
                            currentMode = 0;
                            subState = 4;
                            return;
                        } else {
                            startPurchase(18);
                            showMessage(GameBase.menuLabels[70],
                                    0x243C6A, 0xFEFDD5, false);
                            return;
                        }
                    default:
                        break;
                }
                break;
            }
            case 4: {
                switch (subState) {
                    case 0:
                        // The sell tab opens only when the equipment and bag together hold at
                        // least one piece. gold is reset to a quantity of 1.
                        if (Game.player.bag.items.size() + Game.player.equipment.items.size() > 0) {
                            subState = 1;
                            gold = 1;
                        }
                        return;
                    case 1:
                        int factor;
                        int pieceIndex;
                        ItemList bag;
                        if (focusIndex < Game.player.equipment.items.size()) {
                            pieceIndex = focusIndex;
                            bag = Game.player.equipment;
                        } else {
                            pieceIndex = focusIndex - Game.player.equipment.items.size();
                            bag = Game.player.bag;
                        }
                        // Unit sale price: 10 for a locked piece, the list price for an owned one,
                        // otherwise the item's base price. The player gains quantity times unit
                        // price, for example 3 units at 25 give 75.
                        if (bag.isLocked(pieceIndex)) {
                            factor = 10;
                        } else if (bag.isOwned(pieceIndex)) {
                            factor = bag.getPrice(pieceIndex);
                        } else {
                            ItemData ticket5 = (ItemData) bag.getAt(pieceIndex);
                            factor = ticket5.price;
                        }
                        showMessage(GameBase.menuLabels[223],
                                0x243C6A, 0xFEFDD5, false);
                        Game.player.addGold(gold * factor);
                        bag.consume(pieceIndex, gold);
                        subState = 0;
                        // The sold entry is consumed before removeSelected runs, so the list no
                        // longer shows it.
                        removeSelected();
                        return;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    private int animFrame2;
    private static int hours;
    private static int minutes;
    private static int alpha = 0xFF;
    private static long tabEntryTick;
    private int commandIndex;
    public boolean finished;

    /**
     * Adds the whole minutes since the last call and carries them into hours. For example, 50
     * stored minutes plus 80 elapsed gives 130, which becomes 2 more hours and 10 minutes.
     * Leftover seconds are dropped, because the start tick is reset to now.
     */
    public final void updatePlayTime() {
        int n = (int) ((System.currentTimeMillis() - tabEntryTick) / 60000L);
        tabEntryTick = System.currentTimeMillis();
        minutes += n;
        hours += minutes / 60;
        minutes = Math.max(minutes % 60, 1);
        animTicks = audioPlayer.tickCount;
    }

    public final int getHours() {
        return hours;
    }

    public final int getMinutes() {
        return minutes;
    }

    /**
     * Restores play time from saved values and restarts the minute clock from now, so time before
     * the load is not counted.
     */
    public static void setPlayTime(int n, int n2, int n3) {
        hours = n;
        minutes = n2;
        animTicks = n3;
        tabEntryTick = System.currentTimeMillis();
    }

    /**
     * Re-reads each slot. slotUsed guards slotInfo, which keeps its old contents for an empty
     * slot, so slotInfo must only be read where slotUsed is true.
     */
    private void loadSlotInfo() {
        for (int i = 0; i < saveSlots.length; i++) {
            if (saveSlots[i].hasRecord(1)) {
                slotInfo[i] = saveSlots[i].readRecord(2);
                slotUsed[i] = true;
            } else {
                slotUsed[i] = false;
            }
        }
    }

    private void resetPlayTime() {
        minutes = 0;
        hours = 0;
        tabEntryTick = System.currentTimeMillis();
        animTicks = 0;
    }

    /**
     * Slot data is reloaded on every open so the list matches the record stores.
     */
    public final void openSaveMenu() {
        level = 24;
        subState = 0;
        loadSlotInfo();
        listTop = 0;
    }

    /**
     * A quick save goes to the system store with a fixed two-byte marker in record 1. A slot save
     * writes its header to record 1 and its data to record 2 of the current slot.
     */
    public final void saveGame() {
        if (quickSaveMode) {
            super.systemStore.writeRecord(new byte[]{0, 1}, 1);
            super.systemStore.writeRecord(Game.player.getQuickSaveData(), 2);
            return;
        }
        saveSlots[currentSlot].writeRecord(Game.player.getSlotHeader(), 1);
        saveSlots[currentSlot].writeRecord(Game.player.getSlotData(), 2);
    }

    /**
     * Draws exactly three rows 50 pixels apart from y = 50 (50, 100, 150). The cursor sits 15
     * pixels above each row's centre.
     */
    private void drawSlots(Graphics graphics, int x, int y) {
        for (int slot = 0; slot < 3; slot++) {
            int textColor;
            int outlineColor;
            if (super.selection == slot) {
                if (subState == 0) {
                    drawCursor(graphics, 28, 50 + slot * 50 - 15, true, true);
                } else {
                    drawCursor(graphics, 28, 50 + slot * 50 - 15, true, false);
                }
                textColor = 0xFF3A11;
                outlineColor = 0xFFFEEA;
            } else {
                textColor = 0x12192F;
                outlineColor = 0xC3C3C3;
            }
            drawPanel(graphics, 120, 50 + slot * 50, 180, lineHeight + 6, 0x081523, true, false);
            if (slotUsed[slot]) {
                textBuffer.delete(0, textBuffer.length());
                // slotInfo byte 2 indexes text table 1, and bytes 0 and 1 are printed as numbers
                // between menu labels 110 and 111.
                textBuffer.append(Resources.textTables[1][slotInfo[slot][2]]);
                textBuffer.append(" ");
                textBuffer.append(slotInfo[slot][0]);
                textBuffer.append(GameBase.menuLabels[110]);
                textBuffer.append(slotInfo[slot][1]);
                textBuffer.append(GameBase.menuLabels[111]);
                TextUtil.drawOutlined(graphics, textBuffer.toString(), 120, 50 + slot * 50 - 3, 33,
                        textColor, outlineColor);
            } else {
                TextUtil.drawOutlined(graphics, GameBase.menuLabels[112], 120, 50 + slot * 50 - 3, 33,
                        textColor, outlineColor);
            }
        }
    }

    private void drawCursor(Graphics graphics, int x, int y, boolean flipped, boolean animated) {
        int anchor = 51;
        if (flipped) {
            // This value is 51 with the top bit (0x80000000) also set, so the flipped anchor keeps
            // the same low bits.
            anchor = -2147483597;
        }
        // animated cursor jitters left every few frames
        if (animated && GameCanvas.getInstance().frameCounter % 4 > 2) {
            Resources.cursorSprite.draw(graphics, x - 3, y, anchor, 0);
            return;
        }
        Resources.cursorSprite.draw(graphics, x, y, anchor, 0);
    }

    /**
     * Two presses confirm. The second sets finished and commandIndex 1; later presses do nothing.
     */
    private void handleConfirm() {
        switch (subState) {
            case 0:
                subState = 1;
                return;
            case 1:
                subState = 2;
                finished = true;
                commandIndex = 1;
                break;
            default:
                break;
        }
    }

    private void openLoadMenu() {
        level = 25;
        subState = 0;
        loadSlotInfo();
        listTop = 0;
    }

    private void drawSlotMenu(Graphics graphics) {
        drawBackground(graphics, 0, 0, 240, 320);
        int i;
        // find the first used slot
        for (i = 0; i < slotUsed.length && !slotUsed[i]; i++) {}
        if (i == 3) {
            drawSoftKeys(graphics, -1, 59);
            drawTextBox(graphics, GameBase.menuLabels[112], 120, 110, 180, 0xFFE0B8, 0x5D2E13, 17);
            return;
        }
        drawSlots(graphics, 30, 50);
        switch (subState) {
            case 1:
                // The prompt for step 1 appears only over a used slot.
                if (slotUsed[super.selection]) {
                    drawTextBox(graphics, GameBase.menuLabels[113], 120, 220, 180, 0xFFE0B8, 0x5D2E13, 17);
                }
                break;
            default:
                break;
        }
        drawFooter(graphics);
        drawSoftKeys(graphics, 58, 59);
    }

    private void handleLoadSelect() {
        switch (subState) {
            case 0:
                // Only a slot with record 1 advances to the confirm step. A second press then
                // changes state.
                if (saveSlots[super.selection].hasRecord(1)) {
                    subState = 1;
                    return;
                }
                break;
            case 1:
                changeState(level);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the intro fully opaque, fading over 20 steps, with the content 150 pixels off its
     * rest position. The shared frame counter is reset, which also restarts drawCursor's jitter
     * phase.
     */
    private void startIntro() {
        level = 27;
        startFade(0, true, 20);
        introOffset = -150;
        startAnimation(0, 0, 4, 1, false);
        GameCanvas.getInstance().frameCounter = 0;
    }

    /**
     * Integer division sets the step size: 20 steps give 12 per step, and any steps above 255 give
     * 0. A steps value of 0 throws ArithmeticException.
     */
    private static void startFade(int mode, boolean fromOpaque, int steps) {
        fadeMode = mode;
        fadeFromOpaque = fromOpaque;
        alphaStep = 255 / steps;
        if (fadeFromOpaque) {
            alpha = 255;
            return;
        }
        alpha = 0;
    }

    /**
     * Always uses menu sprite 86 and restarts at step 1, frame 0.
     */
    private void startAnimation(int animX, int animY, int animAction, int count, boolean animLoop) {
        this.animX = animX;
        this.animY = animY;
        this.animAction = animAction;
        animStep = 1;
        animFrame2 = 0;
        this.animLoop = animLoop;
        menuModel = MenuSprite.sprites[86];
    }

}
