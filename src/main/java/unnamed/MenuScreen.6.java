package unnamed;
import javax.microedition.lcdui.Graphics;

// Menu screen: party carousel, character details, menu tabs and the option page.
public final class MenuScreen extends GameBase {
    private int tabIndex;
    private int subState;
    private int focusIndex;
    private int diamondCount;
    private int selectedIndex;
    public boolean confirmed;
    private boolean[] flags = {false, false, false, false, false};
    private final int[] iconIds = {56, 92, 57, 59, 58};
    private int actionTimer;
    private int battleCount;
    private int charmCount;
    public static StringBuffer textBuffer;
    private static final int[][] buttonPositions = {{145, 150}, {105, 115}, {185, 115}};
    public int flashTimer;
    private int dialogTimer;
    private int dialogMode;
    private int maxLevel;
    private int count;
    private String[] labels;
    private int anchorIndex;
    private int cursorY;
    private int scrollOffset;
    private int visibleCount;
    private int savedState;
    private int selectedChoice;
    private int pageIndex;
    private int itemCount;
    private int delayTicks;
    private boolean dirty;
    private boolean dirty2;
    private int animFrame;
    private int mode;
    public boolean animating;
    private boolean confirmed3;
    private int row;
    private int column;
    private int highlight;
    private boolean qiFull;
    private int energy2;
    private int energy3;
    private static int currentSlot;
    public static boolean debugMode;
    public int offsetX;
    public int offsetY;
    public static int[] pixelBuffer;
    public static int lineHeight;
    public static int globalIndex;
    private boolean confirmed2;
    public boolean busy;
    public static boolean debugMode2;
    public static boolean globalFlag;
    private String[][] textRows;

    private void resetTextPosition() {
        GameState2 instance = GameState2.instance();
        // Whenever pendingCount is non-zero, the scrolling text jumps back to its top and waits 30
        // ticks before scrolling again.
        if (instance.pendingCount() != 0) {
            cursorY = 0;
            flashTimer = 0;
            delayTicks = 30;
        }
    }

    private void drawCarousel(Graphics graphics) {
        // With no party members the method returns here, which also keeps the modulo by partySize
        // below from dividing by zero.
        if (PlayerData.player.partySize <= 0) {
            drawTextBlock(graphics, GameBase.menuLabels[39], 120, 110, 180, 16769208, 6106643, 17);
            drawSoftKeys(graphics, -1, 59);
            return;
        }
        int dx = 0;
        int dy = 0;
        for (int i = 0; i < PlayerData.player.partySize; i++) {
            // Adding partySize before the modulo keeps the index non-negative. With 3 members and
            // maxLevel 0, i = 0, 1, 2 gives members 2, 1, 0, so the member at maxLevel is drawn
            // last, on top, in slot 0 of buttonPositions.
            int member = (((maxLevel + PlayerData.player.partySize) - i) - 1) % PlayerData.player.partySize;
            // Only timer values 4, 3 and 2 slide the members, by 13, 26 and 39 pixels. Outside
            // that range dx and dy stay 0, so the carousel rests in its slots.
            if (dialogTimer == 4 || dialogTimer == 3 || dialogTimer == 2) {
                dx = 13 * (5 - dialogTimer);
                dy = 13 * (5 - dialogTimer);
            }
            if (PlayerData.player.partySize == 3) {
                if (i == PlayerData.player.partySize - 1) {
                    dy = -dy;
                } else if (i == 0) {
                    dx = -dx;
                    dy = 0;
                }
            } else if (PlayerData.player.partySize == 2) {
                if (i == PlayerData.player.partySize - 1) {
                    dx = -dx;
                    dy = -dy;
                }
            } else {
                dx = 0;
                dy = 0;
            }
            switch (member) {
                case 0:
                    if (GameData.partyLevel >= 4) {
                        Sprite.icons[64].draw(graphics, (buttonPositions[(PlayerData.player.partySize - 1) - i][0] - 25) + dx, buttonPositions[(PlayerData.player.partySize - 1) - i][1] + 5 + dy, 1, 0, 0);
                        break;
                    } else {
                        Sprite.icons[64].draw(graphics, (buttonPositions[(PlayerData.player.partySize - 1) - i][0] - 25) + dx, buttonPositions[(PlayerData.player.partySize - 1) - i][1] + 5 + dy, 0, 0, 0);
                        break;
                    }
                case 1:
                    Sprite.icons[65].draw(graphics, (buttonPositions[(PlayerData.player.partySize - 1) - i][0] - 25) + dx, buttonPositions[(PlayerData.player.partySize - 1) - i][1] + 4 + dy, 0, 0, 0);
                    break;
                case 2:
                    Sprite.icons[66].draw(graphics, (buttonPositions[(PlayerData.player.partySize - 1) - i][0] - 28) + dx, buttonPositions[(PlayerData.player.partySize - 1) - i][1] + dy, 0, 0, 0);
                    break;
            }
        }
        if (dialogTimer == 2) {
            // The rotation commits once, on the frame the timer reaches 2. Adding partySize keeps
            // the result non-negative when dialogMode is negative: with 3 members, maxLevel 0 and
            // dialogMode -1, the result is (0 + 3 - 1) % 3 = 2.
            maxLevel = ((maxLevel + PlayerData.player.partySize) + dialogMode) % PlayerData.player.partySize;
        }
        // The timer counts down every frame, including frames with no rotation in progress.
        dialogTimer--;
        EnemyType enemyType = GameData.enemyTypes[PlayerData.player.partyRows[maxLevel][0]];
        Drawing.drawText(graphics, enemyType.name, 120, 171, 17, 16766625, 6106643);
        if (!confirmed2) {
            // tickCount % 6 alternates every three ticks, making the arrows bob by a few pixels.
            if (GameState2.instance().tickCount % 6 <= 2) {
                GameData.cursorSprite.draw(graphics, 115, 167, 1073741835, 0);
                GameData.cursorSprite.draw(graphics, 115, (165 + lineHeight) + 9, 11, 0);
            } else {
                GameData.cursorSprite.draw(graphics, 115, 170, 1073741835, 0);
                GameData.cursorSprite.draw(graphics, 115, (165 + lineHeight) + 6, 11, 0);
            }
        } else {
            // The full white fill happens once per dirty2 flag and then clears it.
            if (dirty2) {
                Drawing.fillArea(graphics, 0, 0, 240, 320, 16777215);
                dirty2 = false;
            }
            GameData.cursorSprite.draw(graphics, 115, 170, 1073741835, 0);
            GameData.cursorSprite.draw(graphics, 115, (165 + lineHeight) + 6, 11, 0);
        }
        // The clip limits the text to three lines starting at y 220. flashTimer shifts the text
        // upward as it scrolls, and updateScroll gets the drawn height, the line step and the
        // three visible lines.
        graphics.setClip(0, 220, 240, 3 * (lineHeight + 3));
        StringBuffer buffer = new StringBuffer().append(GameBase.menuLabels[41]);
        EnemyType enemyType2 = enemyType;
        int textHeight = drawTextBlock(graphics, buffer.append(enemyType.label).toString(), 30, 220 + flashTimer, 180, 16769208, 6106643, 20);
        Drawing.drawText(graphics, new StringBuffer().append(GameBase.menuLabels[44]).append(PlayerData.player.summaryText()).toString(), 120, 313, 33, 15942912, 16772536);
        updateScroll(textHeight, lineHeight + 3, 3);
        resetTextPosition();
        // The full clip is restored before the overlay box and soft keys are drawn, or they would
        // be cut to the text strip.
        graphics.setClip(0, 0, 240, 320);
        switch (subState) {
            case 1:
                drawFramedBox(graphics, 25, 152, 190, lineHeight + 16);
                // textBuffer is static and shared, so it is cleared before each use.
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(GameBase.menuLabels[42]);
                textBuffer.append(GameBase.menuLabels[43]);
                drawTextBlock(graphics, textBuffer.toString(), 120, 160, 180, 2374762, 16711125, 17);
                break;
        }
        drawMessage(graphics);
        drawSoftKeys(graphics, 58, 59);
    }

    private void drawDetail(Graphics graphics) {
        // diamondCount doubles as the scrollbar total below, so this early return also keeps that
        // division off zero.
        if (diamondCount <= 0) {
            drawTextBlock(graphics, GameBase.menuLabels[45], 120, 110, 200, 16769208, 6106643, 17);
            drawSoftKeys(graphics, -1, 59);
            return;
        }
        for (int i = 0; i < 7; i++) {
            // The same 200 by 20 strip from pixelBuffer is stamped at seven rows with alpha, so
            // pixelBuffer must hold at least 4000 pixels.
            graphics.drawRGB(pixelBuffer, 0, 200, 20, 50 + (i * 20), 200, 20, true);
        }
        drawDialogBox(graphics, 75, 180, 100, 120, 1383732, false, false);
        int spriteId = PlayerData.player.partyIds[selectedIndex];
        Sprite sprite = Sprite.icons[spriteId];
        int drawX = 70;
        int drawY = 150;
        // Per-sprite adjustments from the base position 70, 150.
        if (spriteId == 28) {
            drawX = 70 + 40;
            drawY = 150 - 20;
        } else if (spriteId == 29) {
            drawY = 150 - 20;
        } else if (spriteId == 22) {
            drawX = 70 - 12;
            drawY = 150 + 10;
        } else if (spriteId == 23) {
            drawX = 70 - 14;
            drawY = 150 + 10;
        } else if (spriteId == 24) {
            drawX = 70 - 12;
            drawY = 150 + 10;
        } else if (spriteId == 20 || spriteId == 21) {
            drawY = 150 + 20;
        }
        if (sprite != null && 0 < sprite.frameCount) {
            // Column 5 of the character row selects the animation. The frame cycles through
            // frameOrder for that animation, whose entry must be non-zero, and animFrame advances
            // once per draw.
            sprite.draw(graphics, drawX, drawY, GameData.charData[battleCount][5], animFrame++ % sprite.frameOrder[GameData.charData[battleCount][5]], audioPlayer.paletteFor(PlayerData.player.partyIds[selectedIndex]));
        }
        if (sprite == null) {
            drawTextBlock(graphics, GameBase.menuLabels[222], 30, 70, 90, 16769208, 6106643, 20);
        }
        Drawing.drawText(graphics, GameData.characterNames[battleCount], 135, 60, 20, 16769208, 6106643);
        Drawing.drawText(graphics, GameBase.menuLabels[46], 135, (50 + lineHeight) + 30, 20, 16769208, 6106643);
        // (lineHeight - 14) / 2 centres a 14-pixel icon on the text line. Columns 3 and 2 of the
        // character row index iconIds, so they must stay within 0 to 4.
        GameData.cursorSprite.draw(graphics, 185, ((50 + lineHeight) + 30) + ((lineHeight - 14) / 2), iconIds[GameData.charData[battleCount][3]], 0);
        Drawing.drawText(graphics, GameBase.menuLabels[47], 135, 80 + (2 * lineHeight), 20, 16769208, 6106643);
        GameData.cursorSprite.draw(graphics, 185, (80 + (2 * lineHeight)) + ((lineHeight - 14) / 2), iconIds[GameData.charData[battleCount][2]], 0);
        drawScrollbar(graphics, 225, 50, 190, 5, 6, selectedIndex, diamondCount, 4082284, 9302256);
        if (GameState2.instance().tickCount % 6 > 2) {
            GameData.cursorSprite.draw(graphics, 115, 48, 1073741835, 0);
            GameData.cursorSprite.draw(graphics, 115, 192, 11, 0);
        } else {
            GameData.cursorSprite.draw(graphics, 115, 46, 1073741835, 0);
            GameData.cursorSprite.draw(graphics, 115, 194, 11, 0);
        }
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(GameBase.menuLabels[48]);
        Skill skill = null;
        // The loop stops one short of the name list length. Each flagged name is followed by a
        // separator, and the trailing one is removed after the loop.
        for (int i = 0; i < GameData.charmNames[1].length - 1; i++) {
            if (flags[i]) {
                textBuffer.append(GameData.charmNames[1][i]);
                textBuffer.append("、");
            }
        }
        textBuffer.delete(textBuffer.length() - 1, textBuffer.length());
        textBuffer.append("\n");
        textBuffer.append(GameBase.menuLabels[49]);
        // Columns 2 and 4 of the equip row switch on the skills whose ids sit in columns 1 and 3.
        // When both are zero, menuLabels[50] is shown instead.
        if (GameData.equipData[charmCount][2] != 0) {
            skill = IntList.lookupSkill(GameData.equipData[charmCount][1]);
            textBuffer.append(skill.description);
        }
        if (GameData.equipData[charmCount][4] != 0) {
            textBuffer.append("、");
            skill = IntList.lookupSkill(GameData.equipData[charmCount][3]);
            textBuffer.append(skill.description);
        }
        if (GameData.equipData[charmCount][2] == 0 && GameData.equipData[charmCount][4] == 0) {
            textBuffer.append(GameBase.menuLabels[50]);
        }
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(GameBase.menuLabels[48]);
        for (int i = 0; i < GameData.charmNames[1].length - 1; i++) {
            if (flags[i]) {
                textBuffer.append(GameData.charmNames[1][i]);
                textBuffer.append("、");
            }
        }
        textBuffer.delete(textBuffer.length() - 1, textBuffer.length());
        textBuffer.append("\n");
        textBuffer.append(GameBase.menuLabels[49]);
        if (GameData.equipData[charmCount][2] != 0) {
            skill = IntList.lookupSkill(GameData.equipData[charmCount][1]);
            textBuffer.append(skill.description);
        }
        if (GameData.equipData[charmCount][4] != 0) {
            textBuffer.append("、");
            skill = IntList.lookupSkill(GameData.equipData[charmCount][3]);
            textBuffer.append(skill.description);
        }
        if (GameData.equipData[charmCount][2] == 0 && GameData.equipData[charmCount][4] == 0) {
            textBuffer.append(GameBase.menuLabels[50]);
        }
        graphics.setClip(0, 220, 240, 3 * (lineHeight + 3));
        updateScroll(drawTextBlock(graphics, textBuffer.toString(), 20, 220 + flashTimer, 200, 16769208, 6106643, 20), lineHeight + 3, 3);
        resetTextPosition();
        graphics.setClip(0, 0, 240, 320);
        drawSoftKeys(graphics, 58, 59);
    }

    private void drawScrollbar(Graphics graphics, int x, int top, int bottom, int thumbWidth, int thumbHeight, int index, int total, int trackColor, int thumbColor) {
        graphics.setColor(trackColor);
        graphics.drawLine(x, top, x, bottom);
        graphics.drawLine(x + 1, top, x + 1, bottom);
        // The thumb offset is scaled by index / total with integer division. For top 50, bottom
        // 190, index 3 and total 6, the offset is 3 * 135 / 6 = 67. The caller must keep total
        // non-zero.
        graphics.drawRect(x - 2, (top + ((index * ((bottom - top) - 5)) / total)) - 1, 5, 6);
        graphics.setColor(thumbColor);
        graphics.fillRect(x - 1, top + ((index * ((bottom - top) - 5)) / total), 4, 5);
    }

    private void resetState() {
        tabIndex = 4;
        subState = 0;
        focusIndex = 0;
        diamondCount = 0;
        // Starting at -1 lets the forward move below land on index 0.
        selectedIndex = -1;
        // Counting stops at the first zero id, so only leading non-zero entries count as members.
        for (int i = 0; i < PlayerData.player.partyIds.length; i++) {
            if (PlayerData.player.partyIds[i] == 0) {
                break;
            }
            diamondCount++;
        }
        if (diamondCount != 0) {
            moveCursor(true);
        }
    }

    private void moveCursor(boolean forward) {
        int step = 1;
        if (!forward) {
            step = -1;
            if (selectedIndex == 0) {
                // Java's % keeps the sign of the left operand, so stepping back from 0 by -1 would
                // give -1. Stepping forward by diamondCount - 1 wraps instead: with 4 members, (0
                // + 3) % 4 = 3.
                step = diamondCount - 1;
            }
        }
        if (diamondCount <= 0) {
            return;
        }
        selectedIndex = (selectedIndex + step) % diamondCount;
        for (int i = 0; i < PlayerData.player.partyIds.length; i++) {
            if (PlayerData.player.partyIds[i] != 0 && i == selectedIndex) {
                // If several charData rows share this id, the last one wins. If none match,
                // battleCount keeps its previous value.
                for (int j = 0; j < GameData.charData.length; j++) {
                    if (PlayerData.player.partyIds[i] == GameData.charData[j][0]) {
                        battleCount = j;
                    }
                }
            }
        }
        // Columns 6 to 10 of the character row fill the five flags. A value of 1 sets a flag, and
        // any other value clears it.
        for (int i = 6; i <= 10; i++) {
            if (GameData.charData[battleCount][i] == 1) {
                flags[i - 6] = true;
            } else {
                flags[i - 6] = false;
            }
        }
        // Picks the equipData row whose key matches column 1 of the character row. The last match
        // wins, and with no match charmCount is left unchanged.
        for (int i = 0; i < GameData.equipData.length; i++) {
            if (GameData.charData[battleCount][1] == GameData.equipData[i][0]) {
                charmCount = i;
            }
        }
    }

    public final void drawTabs(Graphics graphics) {
        int width = GameData.textMetrics.width(2);
        // Six rows of height width are laid out so the last ends 8 pixels above the bottom of the
        // 320-pixel screen. Row 0 shows tips[0], and rows 1 to 5 show menuLabels[51] to [55].
        int top = (320 - (width * 6)) - 8;
        if (actionTimer == 0) {
            drawTitledRow(graphics, GameBase.tips[0], 13, top, 16769183, 16730923, false, true);
        } else {
            drawTitledRow(graphics, GameBase.tips[0], 3, top, 0, 8882055, false, false);
        }
        for (int i = 1; i < 6; i++) {
            if (i == actionTimer) {
                drawTitledRow(graphics, GameBase.menuLabels[(i + 51) - 1], 13, top + (i * width), 16769183, 16730923, false, true);
            } else {
                drawTitledRow(graphics, GameBase.menuLabels[(i + 51) - 1], 3, top + (i * width), 0, 8882055, false, false);
            }
        }
    }

    private void confirmSelection() {
        switch (actionTimer) {
            case 0:
                if (debugMode2) {
                    audioPlayer.show("该功能暂未开启", 10, 16624725, 16624725, false);
                    return;
                } else {
                    level = 9;
                    state = 0;
                    resetCursor();
                    return;
                }
            case 1:
                level = 18;
                audioPlayer.stop();
                return;
            case 2:
                closeDialog();
                return;
            case 3:
                startMode(2);
                return;
            case 4:
                loadStringsFor(20);
                return;
            case 5:
                // Option 5 takes two presses: the first only sets confirmed, and the second resets
                // and closes.
                if (!confirmed) {
                    confirmed = true;
                    return;
                } else {
                    resetAndClose();
                    return;
                }
            default:
                return;
        }
    }

    public final void handleKeys() {
        GameState2 instance = GameState2.instance();
        int pollKeys = instance.pollKeys();
        // Codes 4 and 8 move the cursor through 0 to 5 with wrap-around, and code 16 confirms.
        // While confirmed is set, movement is ignored but confirming still works, so the second
        // press on option 5 goes through.
        switch (pollKeys) {
            case 4:
                if (!confirmed) {
                    if (actionTimer > 0) {
                        actionTimer--;
                        break;
                    } else {
                        actionTimer = 5;
                        break;
                    }
                }
                break;
            case 8:
                if (!confirmed) {
                    if (actionTimer < 5) {
                        actionTimer++;
                        break;
                    } else {
                        actionTimer = 0;
                        break;
                    }
                }
                break;
            case 16:
                confirmSelection();
                break;
        }
        // endFrame runs on every call, whatever key was read.
        instance.endFrame();
    }

    private void closeDialog() {
        busy = false;
        GameData.inputLocked = false;
    }

    public final void drawFooter(Graphics graphics) {
        drawTiledBackground(graphics, 0, 250, 240, 70);
        drawMessageBox(graphics, GameBase.menuLabels[56], 200, 260, 2374762, 16711125, false);
        drawSoftKeys(graphics, 215, 216);
    }

    private void resetAndClose() {
        confirmSelection2();
        busy = false;
        // Clearing confirmed makes the next visit to option 5 ask again.
        confirmed = false;
        GameData.inputLocked = false;
    }

    public final int mapItemToCategory(int index) {
        // anchorIndex and offsetY are side effects of every call. offsetY is -1 except for index
        // 1, where it becomes 1.
        anchorIndex = index;
        offsetY = -1;
        switch (index) {
            case 0:
                return 0;
            case 1:
                offsetY = 1;
                return 11;
            case 2:
                return 12;
            // For index 4 these maps return a category directly. Any other map falls through to
            // the general map table, which gives 10 for maps 13, 28, 44, 53 and 75.
            case 4:
                switch (GameData.mapId) {
                    case 13:
                        return 1;
                    case 28:
                        return 2;
                    case 44:
                        return 4;
                    case 53:
                        return 5;
                    case 75:
                        return 6;
                    case 76:
                        return 8;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Without audioPlayer, indices other than 0, 1 and 2 and the index 4 special maps all map
        // to category 0.
        if (audioPlayer == null) {
            return 0;
        }
        if ((GameData.mapId >= 1 && GameData.mapId <= 2) || ((GameData.mapId >= 5 && GameData.mapId <= 12) || ((GameData.mapId >= 107 && GameData.mapId <= 108) || ((GameData.mapId >= 116 && GameData.mapId <= 118) || GameData.mapId == 125 || GameData.mapId == 4)))) {
            return 1;
        }
        if ((GameData.mapId >= 29 && GameData.mapId <= 43) || ((GameData.mapId >= 91 && GameData.mapId <= 99) || GameData.mapId == 123)) {
            return 4;
        }
        if ((GameData.mapId >= 45 && GameData.mapId <= 52) || ((GameData.mapId >= 54 && GameData.mapId <= 56) || ((GameData.mapId >= 100 && GameData.mapId <= 104) || GameData.mapId == 124))) {
            return 5;
        }
        switch (GameData.mapId) {
            case 0:
            case 3:
            case 76:
            case 80:
                return 8;
            case 13:
            case 14:
            case 28:
            case 44:
            case 53:
            case 75:
                return 10;
            case 15:
            case 16:
            case 17:
            case 18:
            case 24:
            case 25:
            case 27:
            case 127:
                return 2;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 26:
            case 87:
            case 88:
            case 89:
            case 90:
            case 126:
                return 3;
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
                return 6;
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 82:
            case 105:
            case 106:
            case 114:
            case 115:
            case 119:
                return 7;
            case 81:
            case 109:
            case 141:
            case 142:
                return 0;
            default:
                return 0;
        }
    }

    private void startMode(int newMode) {
        level = 14;
        mode = newMode;
        // The energy value starts from pageIndex. The bar lights one of its ten segments per 10
        // units, so 35 lights three.
        energy3 = pageIndex;
        if (mode == 0) {
            // Only mode 0 reads key sequences, so the matcher is restarted only for it.
            KeySequence.restart();
        }
        row = 0;
        column = 0;
        // -1 means no row was just toggled.
        highlight = -1;
        setScrollLimit(30);
    }

    private void enterPendingState() {
        confirmed3 = true;
        openPanel();
    }

    private void drawMode(Graphics graphics, int keyCode) {
        switch (mode) {
            case 0:
                KeySequence.pushKey(keyCode);
                // Match 0 or 1 switches debugMode on and starts a round with that choice. Any
                // other result just redraws the prompt.
                switch (KeySequence.matchSequence()) {
                    case 0:
                        debugMode = true;
                        startRound();
                        selectedChoice = 0;
                        break;
                    case 1:
                        debugMode = true;
                        startRound();
                        selectedChoice = 1;
                        break;
                }
                Drawing.fillArea(graphics, 0, 0, 240, 320, 0);
                drawSoftKeys(graphics, 215, 216);
                drawTextBlock(graphics, GameBase.menuLabels[2], 120, 160, 180, 16724655, 16777215, 33);
                drawTextBlock(graphics, GameBase.menuLabels[57], 30, 215, 180, 4737096, 4737096, 20);
                // Mode 0 returns here, so the option rows below are never drawn for it.
                return;
            case 1:
                drawTiledBackground(graphics, 0, 0, 240, 320);
                drawSoftKeys(graphics, 58, 59);
                break;
            case 2:
                drawTiledBackground(graphics, 0, 0, 240, 320);
                drawSoftKeys(graphics, 58, 59);
                break;
        }
        for (int i = 0; i < 2; i++) {
            drawDialogBox(graphics, 120, 60 + (i * 50), 160, lineHeight + 6, 529699, true, false);
            if (column == 0) {
                // 57 and 107 are the row centres, 50 pixels apart. Subtracting half the box height
                // centres the cursor on the focused row.
                drawCursor(graphics, 38, (57 - ((lineHeight + 6) / 2)) + (row * 50), true, true);
            } else {
                drawCursor(graphics, 38, (57 - ((lineHeight + 6) / 2)) + (row * 50), true, false);
            }
        }
        switch (column) {
            case 0:
                if (animating) {
                    Drawing.drawText(graphics, GameBase.menuLabels[211], 120, 57, 40, pickColor(row, 0, highlight), 16777215);
                    break;
                } else {
                    Drawing.drawText(graphics, GameBase.menuLabels[210], 120, 57, 33, pickColor(row, 0, highlight), 16777215);
                    break;
                }
            case 1:
                Drawing.drawText(graphics, GameBase.menuLabels[211], 120, 57, 40, pickColor(row, 0, highlight), 16777215);
                if (GameState2.instance().tickCount % 6 <= 3) {
                    drawCursor(graphics, 115, 57 - ((lineHeight + 10) / 2), false, false);
                    drawCursor(graphics, 185, 57 - ((lineHeight + 10) / 2), true, false);
                    break;
                } else {
                    drawCursor(graphics, 118, 57 - ((lineHeight + 10) / 2), false, false);
                    drawCursor(graphics, 182, 57 - ((lineHeight + 10) / 2), true, false);
                    break;
                }
        }
        // The bar is shown while it is being adjusted in column 1, or in column 0 once it holds a
        // non-zero value.
        if (column == 1 || (column == 0 && energy3 != 0)) {
            for (int i = 0; i < 10; i++) {
                if (i < energy3 / 10) {
                    graphics.setColor(4587473);
                } else {
                    graphics.setColor(4078127);
                }
                graphics.fillRect(130 + (i << 2), 57 - ((lineHeight + 5) / 2), 2, 5);
            }
        }
        if (confirmed3) {
            Drawing.drawText(graphics, GameBase.menuLabels[212], 120, 107, 33, pickColor(row, 1, highlight), 16777215);
        } else {
            Drawing.drawText(graphics, GameBase.menuLabels[213], 120, 107, 33, pickColor(row, 1, highlight), 16777215);
        }
        if (row == 0) {
            drawTextBlock(graphics, GameBase.menuLabels[217], 30, 215, 180, 16777215, 6971552, 20);
        }
        // Resetting the marker here means a toggled row shows white for only one frame.
        highlight = -1;
    }

    // White for the row just toggled, red for the focused row, blue otherwise.
    private int pickColor(int focusedRow, int rowIndex, int changedRow) {
        return changedRow == rowIndex ? 16777215 : focusedRow == rowIndex ? 16726545 : 1672664;
    }

    private void handleSelect() {
        switch (mode) {
            case 0:
                updateState();
                return;
            case 1:
            case 2:
                switch (column) {
                    case 0:
                        switch (row) {
                            case 0:
                                // Turning the first option off clears its value and applies it.
                                // Turning it on moves focus to column 1 to adjust the value.
                                animating = !animating;
                                if (!animating) {
                                    energy3 = 0;
                                    applyState();
                                } else {
                                    if (energy3 == 0) {
                                        energy3 = 0;
                                    }
                                    column = 1;
                                }
                                highlight = 0;
                                return;
                            case 1:
                                confirmed3 = !confirmed3;
                                highlight = 1;
                                return;
                            default:
                                return;
                        }
                    case 1:
                        // Leaving column 1 applies the adjusted value.
                        column = 0;
                        applyState();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
