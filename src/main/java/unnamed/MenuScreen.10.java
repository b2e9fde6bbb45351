package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameBase {

    private Image background;

    private boolean backgroundReady;

    private int activeTab;

    private int hudX;

    private int hudHeight;

    private int cardType;

    private static int actionPhase = 0;

    private int itemCursor;

    private int bonusZ;

    private StringBuffer descBuffer;

    private int[] palette;

    private int gridSize;

    private int animFrame2;

    private int gridCount;

    private int menuState;

    private int baseY;

    private int bounceTick;

    public boolean animating;

    private int moveY;

    private static byte[][] packedTable;

    public int flashTimer;

    public int offsetX;

    public static StringBuffer textBuffer;

    public static boolean debugMode2;

    private int menuCount;

    private static int alpha = 255;

    private static int alphaMin = 0;

    private static int alphaStep = 0;

    private int subState;

    private boolean confirmed3;

    public static int lineHeight;

    private int frame;

    private int countdown;

    public static int cjkCharWidth;

    private int animType;

    private static String errorMessage = null;

    private String[] labels;

    private MenuSprite menuModel;

    private int levelStep = 1;

    private boolean flag1;

    private int buttonRow;

    private String title;

    public static int[] pixelBuffer;

    private boolean messageFlag;

    public int offsetY;

    private int buttonState;

    private int focusIndex;

    private boolean[] flags = { false, false, false, false, false };

    private int focusIndex2;

    private int columns = 2;

    private boolean dirty;

    private String[][] itemNames;

    private int gridStart;

    private int gridEnd;

    private int pageIndex;

    private int hudWidth2;

    private int hudX2;

    /**
     * Runs one frame of the phase screen. frame moves 0 → 1 → 2 → 5, then ends, or goes on to 7
     * when chained. It returns true only when the whole sequence has finished.
     */
    private boolean drawPhaseScreen(Graphics g, int titleIndex, int firstLine, int lineCount, boolean chained)
    {

        g.setColor(0);

        g.fillRect(0, 0, 240, 320);

        // The bottom bar uses the fade colour unless frame 1 ends on this call, which makes the
        // bar white (16777215) for that one frame.
        int barColor = alphaStep;

        switch (frame)
        {
        case 0:
            {
                //标题逐渐显现
                drawTextBlock(g, GameBase.messages[titleIndex + 0], 120, 160 -
                        lineHeight, 220, 16019864, 16019864, 17);

                overlay.paint(g);

                Drawing.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | alphaStep);

                // alpha drops by alphaMin each frame. Once it goes below zero it is clamped to 0
                // so the packed ARGB value stays valid.
                if ((alpha -= alphaMin) < 0)
                {

                    alpha = 0;

                    frame = 1;

                    // The hold below runs 16 frames, because the counter is tested before it is
                    // decremented and so also counts the 0.
                    animFrame2 = 15;
                }

                break;
            }
        case 1:
            {
                drawTextBlock(g, GameBase.messages[titleIndex + 0], 120, 160 -
                        lineHeight, 220, 16019864, 16019864, 17);

                overlay.paint(g);

                if (animFrame2-- == 0)
                {

                    Drawing.fillRect(g, 0, 0, 240, 320, 16777215);

                    barColor = 16777215;

                    frame = 2;

                    // Frame 2 starts from a full black cover and fades it out.
                    startFade(0, true, 30);
                }

                break;
            }
        case 2:
            {
                g.setClip(0, 70, 240, 100);

                // menuCount goes up by one each frame and drives the backdrop slide.
                menuCount++;

                int offset;

                //背景图下移，最多移到 y = 70
                if (baseY + (menuCount * 1536 >> 10) <= 70)
                {

                    offset = menuCount * 1536 >> 10;

                }
                else
                {

                    offset = 70 - baseY;

                }

                g.drawImage(Resources.backdropImage, 0, baseY + offset, 20);

                if (animType == 2 || animType == 3)
                {

                    bounceTick++;

                    // This equals bounceTick / 2 rounded down, so bounceTick 7 gives a rise of 3.
                    // The sprites drift right 2 px and up 0.5 px per frame.
                    int rise = (bounceTick << 10) / 2 >> 10;

                    // All seven sprites share one animation but start at different frames modulo
                    // 12, so they do not move in step.
                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 55, 150 - rise,
                            0, (bounceTick + 4) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 + 20, 140 - rise, 0,
                            bounceTick % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50, 170 - rise, 0,
                            (bounceTick + 2) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 45, 170 - rise,
                            0, (bounceTick + 6) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 110, 180 - rise,
                            0, (bounceTick + 8) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 80, 160 - rise, 0,
                            (bounceTick + 10) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 180, 190 - rise,
                            0, (bounceTick + 6) % 12, 0);
                }

                // The clip is reset to the full screen so the overlay and text are not cut to the
                // backdrop band.
                g.setClip(0, 0, 240, 320);

                overlay.paint(g);

                for (int line = 0; line < lineCount; line++)
                {

                    drawTextBlock(g, GameBase.messages[firstLine + 0 + line], 120, 180 +
                            line * lineHeight, 220, 8167295, 8167295, 17);
                }

                Drawing.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | alphaStep);

                // While the cover is still dark (above 180) it fades at twice the speed, then
                // slows down near the end.
                if (alpha > 180)
                {

                    alpha -= alphaMin << 1;
                }
                else
                {

                    alpha -= alphaMin;
                }

                if (alpha < 0)
                {

                    alpha = 0;

                    frame = 5;

                    // A chained screen fades back to white, otherwise to black. Both go on to
                    // frame 5.
                    if (chained)
                    {

                        startFade(16777215, false, 17);

                        break;
                    }

                    startFade(0, false, 17);
                }

                break;
            }
        case 5:
            {
                g.setClip(0, 70, 240, 100);

                menuCount++;

                int offset;

                // This slide and sprite code is kept the same as in frame 2 so the picture does
                // not jump as the fade turns around.
                if (baseY + (menuCount * 1536 >> 10) <= 70)
                {

                    offset = menuCount * 1536 >> 10;

                }
                else
                {

                    offset = 70 - baseY;

                }

                g.drawImage(Resources.backdropImage, 0, baseY + offset, 20);

                if (animType == 2 || animType == 3)
                {

                    bounceTick++;

                    int rise = (bounceTick << 10) / 2 >> 10;

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 55, 150 - rise,
                            0, (bounceTick + 4) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 + 20, 140 - rise, 0,
                            bounceTick % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50, 170 - rise, 0,
                            (bounceTick + 2) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 45, 170 - rise,
                            0, (bounceTick + 6) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 110, 180 - rise,
                            0, (bounceTick + 8) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 80, 160 - rise, 0,
                            (bounceTick + 10) % 12, 0);

                    menuModel.drawFrame(g, (bounceTick << 1) + 50 - 180, 190 - rise,
                            0, (bounceTick + 6) % 12, 0);
                }

                g.setClip(0, 0, 240, 320);

                overlay.paint(g);

                for (int line = 0; line < lineCount; line++)
                {

                    drawTextBlock(g, GameBase.messages[firstLine + 0 + line], 120, 180 +
                            line * lineHeight, 220, 8167295, 8167295, 17);
                }

                Drawing.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | alphaStep);

                if (alpha > 180)
                {

                    alpha += alphaMin << 1;
                }
                else
                {

                    alpha += alphaMin;
                }

                // The fade-in stops at 200, then snaps to fully opaque.
                if (alpha > 200)
                {

                    alpha = 255;

                    if (chained)
                    {

                        // The reward flag is only raised from 0, and the first entry passing
                        // check(1) is enough. A value that is already set is kept.
                        if (super.rewardState == 0)
                        {

                            for (int k = 0; k < entries.length; k++)
                            {

                                if (entries[k].check(1))
                                {

                                    super.rewardState = 1;

                                    break;
                                }
                            }
                        }

                        frame = 7;

                        startFade(16777215, true, 15);

                        break;
                    }

                    // When not chained, the sequence ends here on a black cover.
                    return true;
                }

                break;
            }
        case 7:
            drawBottomBar(g);

            Drawing.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | alphaStep);

            if ((alpha -= alphaMin) < 0)
            {

                alpha = 0;

                // Frame 4 has no case here, so later calls only draw the bottom bar.
                frame = 4;

                return true;
            }

            break;
        default:
            break;
        }

        //底部提示栏，文字闪烁显示
        if (frame != 7 && (frame != 5 || !chained))
        {

            Drawing.fillRect(g, 0, 280, 240, 40, barColor);

            // The text blinks, shown for 9 of every 15 ticks, and only after the first 10 ticks.
            if (GameState2.getInstance().tick % 15 > 5 && GameState2.getInstance().tick > 10)
            {

                g.setColor(4737096);

                g.drawString(GameBase.menuLabels[114], 120, 314, 33);
            }
        }

        return false;
    }

    public final void open()
    {

        // The level is set before the fade and the transition reset, so the next frame already
        // sees the new screen.
        level = 8;

        startFade(0, false, 20);

        setTransition(0, 0, 7, (Image)null, false);

        Resources.prepare();

        if (animating)
        {

                GameBase.resources.reset();

                GameBase.resources.start(mapItemToCategory(2), -1);
        }
    }

    /**
     * Resets the transition to its starting frame. backgroundReady is cleared so a given image
     * gets prepared again.
     */
    private void setTransition(int coins, int startFrame, int row, Image image, boolean flag)
    {

        super.coinCount = coins;

        buttonRow = row;

        frame = startFrame;

        backgroundReady = false;

        background = image;
    }

    /**
     * 绘制带图标和说明文字的过渡动画。
     *
     * @param g 画笔
     * @param i 说明文字在消息表中的下标
     * @param icon 显示的图标
     * @param unused 未使用
     * @return 该过渡动画是否播放完毕
     */
    private boolean drawTransition(Graphics g, int i, Image icon, boolean unused)
    {

                switch (frame)
                {
                case 0:
                        //用白色清屏
                        Drawing.fillRect(g, 0, 0, 240, 320, 16777215);

                        //用纯色覆盖全屏，逐步加深
                        Drawing.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | alphaStep);

                        // Frames 0 and 4 end the transition when the cover reaches full opacity.
                        // Returning true leaves alpha at 255 for the next screen.
                        if ((alpha += alphaMin) > 255)
                        {

                                alpha = 255;

                                return true;
                        }

        break;
                case 1:
                        //重新设置裁剪区域
                        g.setClip(0, 0, 240, 320);

                        g.drawImage(icon, 37, 70, 20);

                        //逐步消除绘制的覆盖全屏的图像
                        Drawing.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | alphaStep);

                        // The fade-out stops at 30 instead of 0 and then jumps straight to fully
                        // clear.
                        if ((alpha -= alphaMin) < 30)
                        {

                                alpha = 0;

                                frame = 2;

                                startFade(0, true, 10);
                        }

        break;
                case 2:
                        g.drawImage(icon, 37, 70, 20);

                        //重新指定显示区域
                        g.setClip(0, 131, 240, 6 * lineHeight + 15);

                        //绘制说明文字
                        drawTextBlock(g, GameBase.messages[i + 0], 120, 146, 165, 8781807, 8781807, 
                                17);

                        //在文字上叠加逐渐变淡的遮罩
                        Drawing.fillAlpha(g, 0, 131, 240, 8 * lineHeight + 10, alpha << 24 | alphaStep);

                        if ((alpha -= alphaMin) < 0)
                        {

                                alpha = 0;

                                frame = 3;

                                // The hold runs 31 frames, because the counter is tested before it
                                // is decremented.
                                animFrame2 = 30;
                        }

        break;
                case 3:
                        if (animFrame2-- == 0)
                        {

                                frame = 4;

                                startFade(0, false, 15);
                        }

                        break;
                case 4:
                        //重新设置裁剪区域
                        g.setClip(0, 0, 240, 320);

                        g.drawImage(icon, 37, 70, 20);

                        drawTextBlock(g, GameBase.messages[i + 0], 120, 146, 165, 8781807, 8781807, 
                                17);

                        Drawing.fillAlpha(g, 0, 0, 240, 320, alpha << 24 | alphaStep);

                        if ((alpha += alphaMin) > 255)
                        {

                                alpha = 255;

                                return true;
                        }

        break;
                case 5:
                        Drawing.fillRect(g, 0, 0, 240, 320, 0);

                        g.setColor(207, 137, 32);

                        g.setClip(0, 40, 240, 240);

                        // The credits scroll up columns px per frame (2 by default) as killCount
                        // grows. They end once killCount reaches stageNumber.
                        drawWrappedLines(g, description, 180, 30, 280 - columns *
                                super.killCount++, lineHeight, 20, 8781290, 
                                8781290, true);

                        if (super.killCount >= stageNumber)
                        {

                                return true;
                        }

                        break;
                default:
                        break;
                }

        return false;
    }

    public final void initSelection()
    {

        level = 28;

        subState = 0;

        focusIndex2 = 0;
    }

    private void drawRowList(Graphics g)
    {

        drawTiledBackground(g, 0, 0, 240, 320);

        // lastRow is inclusive, so there are lastRow + 1 rows.
        for (int row = 0; row <= Resources.lastRow; row++)
        {

            // moveY holds the text colour, with a separate colour for the focused row.
            if (focusIndex2 == row)
            {

                moveY = 16776938;
            }
            else
            {

                moveY = 12829635;
            }

            drawDialogBox(g, 120, 65 + row * gridSize, 180, 24, 529699, true, false);

            Drawing.drawOutlinedText(g, Resources.rowLabels[0][row], 40, 40 + row * gridSize + 2,
                20, moveY, palette[row]);

            Drawing.drawOutlinedText(g, Resources.rowLabels[1][row], 30 + cjkCharWidth * 3 + 20, 40 +
                row * gridSize + 2, 20, moveY, palette[row]);

            Resources.rowIcons.draw(g, 30 + cjkCharWidth * 6 + gridSize, 42 + row *
                gridSize, row, 0);

            if (focusIndex2 == row)
            {

                drawCursor(g, 28, 40 + row * gridSize + 5, true, true);
            }

        }

        drawSoftKeys(g, 58, 59);
    }

    private void loadRowTexts()
    {

                int row = this.focusIndex2;

                this.level = 31;

                this.subState = 0;

                this.gridEnd = row;

                this.audioPlayer.prepare(row);

                // A null in slot 2 marks a row whose names are not loaded yet. Rows are filled
                // once and then cached.
                if (this.itemNames[row][2] == null)
                {

                        for (int entry = 0; entry < Resources.entryCounts[row]; entry++)
                        {

                                // entryData holds three ints per entry: the id, then two values
                                // that are passed to apply.
                                int id = Resources.entryData[row][entry * 3];

                                String name = null;

                                //按编号查找条目名称
                                for (int k = 0; k < Resources.names.length; k++)
                                {

                                        if (id == Resources.ids[k][0])
                                        {

                                                name = Resources.names[k];

                                                break;
                                        }
                                }

                                this.itemNames[row][entry] = name;
                        }
                }

                this.gridStart = 0;

                this.focusIndex = 0;
    }

    private void drawTabPage(Graphics g)
    {

        drawTiledBackground(g, 0, 0, 240, 320);

        Drawing.drawOutlinedText(g, Resources.rowLabels[1][gridEnd], 30 + (cjkCharWidth << 1), 40,
            20, 16776938, palette[gridEnd]);

        Resources.rowIcons.draw(g, 30 + cjkCharWidth * 5 + 20, 40, gridEnd, 0);

        for (int entry = 0; entry < Resources.entryCounts[gridEnd]; entry++)
        {

            if (gridStart == entry)
            {

                moveY = 16776938;
            }
            else
            {

                moveY = 12829635;
            }

            drawDialogBox(g, 120, 40 + gridCount + 25 + entry * gridSize, 180,
                24, 529699, true, false);

            Drawing.drawOutlinedText(g, itemNames[gridEnd][entry], 120, 40 + gridCount + entry *
                gridSize + 2, 17, moveY, palette[gridEnd]);

            if (gridStart == entry)
            {

                // In subState 1 the cursor's last flag is false and the confirm prompt is drawn
                // below.
                if (subState == 0)
                {

                    drawCursor(g, 28, 40 + gridCount + entry * gridSize + 5,
                        true, true);
                }
                else
                {

                    drawCursor(g, 28, 40 + gridCount + entry * gridSize + 5,
                        true, false);
                }
            }

        }

        drawSoftKeys(g, 58, 59);

        if (subState == 1)
        {

            drawTextBlock(g, GameBase.menuLabels[115], 120, 210, 180, 16769208,
                6106643, 17);
        }

        drawMessage(g);
    }

    private void onRowSelected()
    {

        // subState 1 means a choice is waiting to be confirmed. This call applies the entry's
        // three values and returns to browsing.
        if (subState != 0)
        {

                if (this.countdown == 30)
                {

                        this.countdown = 0;
                }

                this.audioPlayer.apply(Resources.entryData[this.gridEnd][this.gridStart *
                                3], Resources.entryData[this.gridEnd][this.gridStart * 3 +
                                1], Resources.entryData[this.gridEnd][this.gridStart * 3 +
                                2], 0);

                this.subState = 0;

                this.focusIndex = 0;

                return;
        }

        // If the entry is already the selected one, a message is shown and no confirmation is
        // opened.
        if (Resources.entryData[this.gridEnd][this.gridStart * 3] == Resources.selectedId)
        {

                showMessage(GameBase.menuLabels[183], 2374762, 16711125, false);

                return;
        }

        this.focusIndex = 0;

        subState = 1;
    }

    public final void saveIfNeeded()
    {

        if (confirmed3)
        {

                GameState2.getInstance().save();
        }
    }

    private void drawTabBar(Graphics g)
    {

        Drawing.fillRect(g, 0, 0, 240, 320, 2108495);

        for (int i = 0; i < 3; i++)
        {
                // The active tab is drawn at y 0 and the others 4 px lower. Each tab is made of
                // two sprite halves 46 px apart.
                if (i == this.state)
                {
                        Resources.tabSprite.draw(g, 26 + i * 70, 0, 0, 0);

                        Resources.tabSprite.draw(g, 26 + i * 70 + 46, 0, -2147483648, 0);

                        g.setClip(0, 0, 240, 320);

                        Drawing.drawOutlinedText(g, GameBase.tips[i + 1], 26 + i * 70 + 23, (29 -
                                lineHeight) / 2, 17, 1186095, 16776938);

                        continue;
                }
                Resources.tabSprite.draw(g, 26 + i * 70, 4, 1, 0);

                Resources.tabSprite.draw(g, 26 + i * 70 + 46, 4, -2147483647, 0);

                g.setClip(0, 0, 240, 320);

                Drawing.drawOutlinedText(g, GameBase.tips[i + 1], 26 + i * 70 + 23, 4 + (29 -
                                lineHeight) / 2, 17, 1194302, 6926261);

        }

        drawTiledBackground(g, 0, 29, 240, 291);

        drawFooterButtons(g, 41, 42);

        byte tab = this.state;

        int firstItem;

        //每个标签页第一个条目的下标
        switch (tab)
        {

                case 0:
                        firstItem = 0;

                        break;
                case 1:
                        firstItem = 4;

                        break;
                case 2:
                        firstItem = 7;

                        break;
                default:
                        firstItem = 0;

                        break;
        }

        byte count = getItemCount(tab);

        for (int row = 0; row < count; row++)
        {

            int textColor;

            int outlineColor;

            if (itemCursor == row)
            {

                g.drawRGB(pixelBuffer, 0, 190, 18, 45 + row *
                    24 - (24 - lineHeight) / 2, 190, 24, true);

                drawCursor(g, 16, 45 + row * 24 + 7, true, true);

                textColor = 1186095;

                outlineColor = 16776938;
            }
            else
            {
                textColor = 16769208;//字体颜色

                outlineColor = 6106643;
            }

            // An item that mainMenu reports as unavailable is drawn in the dimmed colours, even
            // when it is focused.
            if (!mainMenu.isAvailable(firstItem + row, true))
            {

                textColor = 6106643;

                outlineColor = 10855845;
            }

            if (tab == 2)
            {

                Drawing.drawOutlinedText(g, GameBase.tips[firstItem + 8 + row], 50, 45 +
                    row * 24, 20, textColor, outlineColor);
            }
            else
            {

                Drawing.drawOutlinedText(g, GameBase.tips[firstItem + 8 + row], 55, 45 +
                    row * 24, 20, textColor, outlineColor);
            }

            // Only items that have a frame in itemIcons get an icon.
            if (firstItem + row < Resources.itemIcons.frameCount)
            {

                g.drawImage(Resources.iconFrame, 25, 45 + row * 24, 0);

                Resources.itemIcons.drawFrame(g, 27, 45 + (row + 1) * 24 - 2, firstItem +
                    row, 0, 0);
            }
        }

        int item = firstItem + itemCursor;

        // Description tips start 21 entries after the item, so item 4 uses tips 25. Items 3–5 also
        // add a second option from tips 35, with the price from variants[item + 10].
        int tipIndex = item + 21;

        descBuffer.delete(0, descBuffer.length());

        switch (item)
        {
                case 3:
                case 4:
                case 5:
                        descBuffer.append("\u82b1\u8d39").append(GameFlow.variants[item]).append("\u5143\uff0c").append(GameBase.tips[tipIndex]).append("\u82b1\u8d39").append(GameFlow.variants[item + 10]).append("\u5143\uff0c").append(GameBase.tips[tipIndex + 10]);

            switch (actionPhase)
            {

                case 1:
                    // The path menu label is tips[item + 40], so item 3 uses tips 43.
                    drawPathMenu(g, GameBase.tips[item + 43 -
                        4 + 1], 53, 45 + (itemCursor + 1) * 24 -
                        5);

                    break;
                default:
                    break;

            }

                        break;
                default:
                        descBuffer.append("\u82b1\u8d39").append(GameFlow.variants[item]).append("\u5143\uff0c").append(GameBase.tips[tipIndex]);

                        break;
        }

        // The description window shows clipHeight / (lineHeight + 4) lines. With lineHeight 16,
        // the clip is 88 px high and holds 4 lines.
        int clipHeight = 108 - lineHeight - 4;

        g.setClip(0, 212, 240, clipHeight);

        updateScroll(drawTextBlock(g, descBuffer.toString(), 120, 208 + lineHeight /
            2 + 3 + flashTimer, 204, 16769208, 6106643, 17), lineHeight + 4,
            clipHeight / (lineHeight + 4));

        activeTab = item;
    }

    private byte getItemCount(byte tab)
    {

        // The counts must agree with the first-item starts in drawTabBar. Any other tab has no
        // items.
        switch (tab)
        {

            case 0:
                return 4;

            case 1:
                return 3;

            case 2:
                return 6;

            default:
                return 0;

        }
    }

    private void resetCursor()
    {

        bonusZ = 0;

        itemCursor = 0;

        // actionPhase is static, so resetting it here affects every instance.
        actionPhase = 0;

        activeTab = 0;
    }

    private void drawFooterButtons(Graphics g, int leftLabel, int rightLabel)
    {

        Drawing.drawOutlinedText(g, GameBase.tips[41], 3, 317, 36, 16724655,
            16773566);

        Drawing.drawOutlinedText(g, GameBase.tips[42], 237, 317, 40, 16724655,
            16773566);
    }

    public final void paintPage(Graphics g)
    {

        drawTiledBackground(g, 0, 0, 240, 320);

        drawDialogBox(g, 120, 285, 210, 270, 9612254, true, true);
    }

    public final void handleBack()
    {

        // Level 45 leaves through the launcher. Every other level only resets the selection.
        if (level == 45)
        {

            AppLauncher.getInstance().goBack();
        }
        else
        {

            resetSelection(false);
        }
    }

    public final int mapKeyCode()
    {

        // Only a single pressed key is mapped, because the match is exact. Combined bits or no key
        // give -100000.
        switch (GameState2.getInstance().getKeyState())
        {

            case 1:
                return 4;

            case 2:
                return 5;

            case 4:
                return 2;

            case 8:
                return 3;

            case 65536:
                return 0;

            case 131072:
                return 1;

            default:
                return -100000;

        }
    }

    public final void pauseGame()
    {

        // The game is paused before its resources are released.
        GameState2.getInstance().pause();

        GameState2.getInstance().release();
    }

    private void startPurchase(int type)
    {

        hudX = 0;

        cardType = type;

        // The current level is saved in hudHeight so the purchase screen at level 41 can return to
        // it.
        hudHeight = level;

        level = 41;

        hudWidth2 = 0;

        hudX2 = 0;

        // The type must be at least 17, and it maps to shopTexts row type - 16, so 17 uses row 1.
        // Row 0 supplies the shared prefix.
        errorMessage = shopTexts[0][0] + shopTexts[cardType - 17 + 1][0] + shopTexts[cardType - 17 + 1][1];
    }

}
