package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameBase {   
    private boolean dirty;
    private int lives;
    private int focusIndex;
    private String[] labels;
    public static int lineHeight;
    private int tabIndex;       
    private int scrollOffset;    
    private int subState;
    private int selectedIndex;
    public static int[] pixelBuffer;
    public static int[] colorTable;
    public static int[] iconPixels;
    private int bonusZ; 
    private int health; 
    private int messageX;
    private int messageY;
    private int messageWidth;
    private int messageHeight;  
    private static boolean active;
    private int maxLevel;
    private boolean dirty2;
    private int buttonState;
    private int pageIndex;
    private int energy3;   
    private String messageText;
    private String title;
    private int energy2;
    public boolean animating;
    public static boolean musicOn2;
    public static StringBuffer textBuffer;
    public int offsetX, offsetY;       
    private static StringBuffer scratchBuffer;
    public static int isRunning1;

    private void updateState() {
        switch (this.buttonState) {
            case 0:
               // Only state 0 sets the volume source; other states keep the previous energy3.
               MenuScreen.this.level = 32;
               this.energy3 = 80;
               break;
            case 1:
               MenuScreen.this.resetSelection(false);
               break;
            case 2:
               enterPlaying();
               break;
        }
        this.applyState();
    }
    
    /**
     * energy3 is used as the volume. Zero stops playback and clears animating; any other value
     * stops the current track first, so the track for the state restarts.
     */
    private void applyState() {
        this.pageIndex = this.energy3;
        if (resources != null) {
            resources.setVolume(this.pageIndex);
        }
        if (this.pageIndex == 0) {
            this.animating = false;
            if (resources != null) {
                this.resources.stop();
            }
        } else {
            if (!this.animating) {
                this.animating = true;
            }
            if (resources != null) {
                this.resources.stop();
            switch (this.buttonState) {
                case 0:
					this.resources.play(mapItemToCategory(0), -1);
                    break;
                case 1:
					this.resources.play(mapItemToCategory(0), -1);
                    break;
                case 2:
					this.resources.play(mapItemToCategory(3), -1);
                    break;
                }
            }
        }
    }

    public final void drawSoftKeys(Graphics g, int leftIndex, int rightIndex) {
        // -1 means no label on that side; both labels sit on the bottom edge of the 240x320
        // screen.
        if (leftIndex != -1) {
            TextRenderer.drawColoredText(g, menuLabels[leftIndex], 3, 317, 36, 16724655, 16773566);
        }
        if (rightIndex != -1) {
            TextRenderer.drawColoredText(g, menuLabels[rightIndex], 237, 317, 40, 16724655, 16773566);
        }
    }
    
    public final void drawTiledBackground(Graphics g, int x, int y, int w, int h) {
		TextRenderer.fillPanel(g, 0, y, 240, h, 2108495);
		g.setClip(0, y, 240, h);
		// The count runs in 88-row steps, while each pass draws a mirrored 240x176 block; the clip
		// trims the overdraw.
		for (int i = 0; i < (h - 1) / 88 + 1; i++) {
			g.drawRegion(Assets.tileImage, 0, 0, 120, 88, SpriteSheet.TRANSFORMS[0][2], 0, y + (i * 88 << 1) + 88, 0);
			g.drawRegion(Assets.tileImage, 0, 0, 120, 88, SpriteSheet.TRANSFORMS[0][3], 120, y + (88 * i << 1) + 88, 0);
			g.drawImage(Assets.tileImage, 0, y + (i * 88 << 1), 20);
			g.drawRegion(Assets.tileImage, 0, 0, 120, 88, SpriteSheet.TRANSFORMS[0][1], 120, y + (88 * i << 1), 0);
		}
        
		// The clip is put back to the full 240x320 screen for later drawing.
		g.setClip(0, 0, 240, 320);
    }

    private void drawFramedBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(9040112);
		g.drawRect(x, y, w, h);
		g.setColor(2374762);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(6577539);
		g.fillRect(x + 2, y + 2, w - 3, h - 3);
    }

    /**
     * Text is anchored at its bottom on y 140 and earlier lines stack upward. Empty str still
     * gives one line, because -1 / n truncates to 0.
     */
    public final void drawWrappedText(Graphics g, String str, int border, int textColor, int startY, int maxChars, int fillColor, int outlineColor, boolean useOutline) {
		int charsPerLine = 200 / g.getFont().charWidth('\u4f60');
		int lineCount = (str.length() - 1) / charsPerLine + 1;
		drawDialogBox(g, 120, 140, 200, lineCount * lineHeight + 2, 529699, false, false);
		g.setColor(outlineColor);
		
		for (int line = 0; line < lineCount; line++) {
		if (line != lineCount - 1) {
		if (outlineColor == fillColor) {
		g.drawString(str.substring(charsPerLine * line, charsPerLine * line + charsPerLine), 120, 140 - (lineCount - line - 1) * lineHeight, 33);
		} else {
		TextRenderer.drawColoredText(g, str.substring(charsPerLine * line, charsPerLine * line + charsPerLine), 120, 140 - (lineCount - line - 1) * lineHeight, 33, fillColor, outlineColor);
			}
		} else {
		if (outlineColor == fillColor) {
		g.drawString(str.substring(charsPerLine * line), 120, 140 + (lineCount - line - 1) * lineHeight, 33);
		} else {
		TextRenderer.drawColoredText(g, str.substring(charsPerLine * line), 120, 140 + (lineCount - line - 1) * lineHeight, 33, fillColor, outlineColor);
			}
		}
		}
    }

    /**
     * cy is the bottom edge: the box spans cy - dh to cy, centred on cx, with borders two pixels
     * outside.
     */
    public final void drawDialogBox(Graphics g, int cx, int cy, int dw, int dh, int fillColor, boolean isCustom, boolean useColorTable) {
		if (isCustom) {
		// Custom fill paints strips of dh / stripCount rows upward from the bottom; dh 25 gives 3
		// strips of 8 rows. The chosen pixel array must hold dw times the strip height.
		int stripCount = (dh - 1) / 10 + 1;
		int stripY = cy - dh / stripCount;
		for (int i = 0; i < stripCount; i++) {
		if (useColorTable) {
		g.drawRGB(colorTable, 0, dw, cx - dw / 2, stripY, dw, dh / stripCount, true);
		} else {
		g.drawRGB(pixelBuffer, 0, dw, cx - dw / 2, stripY, dw, dh / stripCount, true);
		}
		stripY -= dh / stripCount;
		}
		} else {
		g.setColor(fillColor);
		g.fillRect(cx - dw / 2, cy - dh, dw, dh);
		}
        
		g.setColor(137, 240, 240);
		g.drawLine(cx - dw / 2 - 2, cy - dh - 2, cx - dw / 2 + dw + 2, cy - dh - 2);
		g.drawLine(cx - dw / 2 - 2, cy - dh - 2 + dh + 3, cx - dw / 2 + dw + 2, cy - dh - 2 + dh + 3);
		g.drawLine(cx - dw / 2 - 2, cy - dh - 2, cx - dw / 2 - 2, cy - dh - 2 + dh + 2);
		g.drawLine(cx - dw / 2 - 2 + dw + 3, cy - dh - 2, cx - dw / 2 - 2 + dw + 3, cy - dh - 2 + dh + 3);
		g.setColor(21, 29, 52);
		g.drawLine(cx - dw / 2 - 1, cy - dh - 1, cx - dw / 2 + dw + 1, cy - dh - 1);
		g.drawLine(cx - dw / 2 - 1, cy - dh - 2 + dh + 2, cx - dw / 2 + dw + 1, cy - dh - 2 + dh + 2);
		g.drawLine(cx - dw / 2 - 1, cy - dh - 1, cx - dw / 2 - 1, cy - dh - 2 + dh + 1);
		g.drawLine(cx - dw / 2 - 2 + dw + 2, cy - dh - 1, cx - dw / 2 - 2 + dw + 2, cy - dh - 2 + dh + 2);
		Assets.digitSheet.drawImageFrame(g, cx - dw / 2 - 3, cy - dh - 3, 91, 0);
		Assets.digitSheet.drawImageFrame(g, cx - dw / 2 + dw + 3, cy - dh - 3, -2147483557, 0);
		Assets.digitSheet.drawImageFrame(g, cx - dw / 2 - 3, cy - dh + dh + 3, 1073741915, 0);
		Assets.digitSheet.drawImageFrame(g, cx - dw / 2 + dw + 3, cy - dh + dh + 3, -268435365, 0);
    }

    public final int drawTextBlock(Graphics g, String str, int baseX, int baseY, int maxWidth, int fillColor, int outlineColor, int useOutline) {
		return drawWrappedLines(g, str, maxWidth, baseX, baseY, lineHeight + 3, useOutline, fillColor, outlineColor, true);
    }
    
    /**
     * Draws str line by line, y rising by startY per line, and returns the count drawn. With a
     * font 12 wide and maxWidth 30, "abcd" draws "ab" and then "cd".
     */
    public static int drawWrappedLines(Graphics g, String str, int maxWidth, int x, int y, int startY, int screenWidth, int fillColor, int outlineColor, boolean useOutline) {
		int lineCount = 0;
		String lineText;
		while (true) {
		Font font = g.getFont();
		int lineWidth = 0;
		int breakIndex = 0;
		// a line ends at '\n' or '@', or before the first character that no longer fits
		for (int i = 0; i < str.length(); i++) {
		char ch;
		if ((ch = str.charAt(i)) == '\n' || ch == '@') {
		breakIndex = i + 1;
		break;
		}
		if ((lineWidth += font.charWidth(ch)) > maxWidth) {
		breakIndex = i;
		break;
		}
		}
		
		// No break was found, so the remainder is the last line. An empty string still draws one
		// empty line, and a first character wider than maxWidth leaves the rest unwrapped.
		if (breakIndex == 0) {
		if (fillColor == outlineColor) {
		g.setColor(outlineColor);
		g.drawString(str, x, y, screenWidth);
		} else {
		TextRenderer.drawColoredText(g, str, x, y, screenWidth, fillColor, outlineColor);
			}
		lineCount++;
		break;
		}
		lineCount++;
		// A '\n' or '@' ends the line but is not drawn; a trailing one yields a final empty line.
		if (str.charAt(breakIndex - 1) == '\n' || str.charAt(breakIndex - 1) == '@') {
		lineText = str.substring(0, breakIndex - 1);
		} else {
		lineText = str.substring(0, breakIndex);
		}
		if (fillColor == outlineColor) {
		g.setColor(outlineColor);
		g.drawString(lineText, x, y, screenWidth);
		} else {
		TextRenderer.drawColoredText(g, lineText, x, y, screenWidth, fillColor, outlineColor);
			}
		str = str.substring(breakIndex, str.length());
		y += startY;
		}
		
		return lineCount;
    }
    
    /**
     * layout is the top y; three 21-pixel rows follow, and the row equal to bonusZ is highlighted.
     */
    private void drawItemSlots(Graphics g, int index, int layout) {
		int iconHeight = Assets.digitSheet.getHeight2(51);
		
        int outlineColor;
		
        g.setClip(0, 0, 240, 320);
		drawFramedBox(g , 35 , layout , 115 + 36 , 83);
		layout += 6;
        
        for (int i = 0; i < 3; i++) {
		int textColor;
		if (bonusZ == i) {
		Assets.digitSheet.drawImageFrame(g, 35 + 15 , layout + (21 - iconHeight >> 1), -2147483597, 0);
		textColor = 1186095;
		
        outlineColor = 16776938;
		g.drawRGB(pixelBuffer, 0, 200, 35 + 15 , layout, 115 + 15 , 21 , true);
		} else {
		textColor = 16769208;
		
        outlineColor = 6106643;
		}
        
		g.setClip(0, 0, 240, 320);
		g.drawImage(Assets.panelImage, 35 + 15 , layout, 0);
		ItemData item;
		if ((item = (ItemData) Sprite2.player.skills.get(i)) != null) {
		Sprite.frames[item.minLevel].drawFrame(g, 35 + 17 , layout + 21 + 1, item.maxLevel, 0, 0);
		TextRenderer.drawColoredText(g, item.description, 80, layout + (21 - lineHeight) / 2, 20, textColor, outlineColor);
		} else if (i != 0 && !RewardState.treasureUnlocked) {
		g.setColor(255, 0, 0);
		g.drawImage(Assets.cursorImage, 35 + 17 + 3 , layout + 1 + 2, 0);
		}
		layout += 21;
		}
    }
    
    private void drawPathMenu(Graphics g, String title, int left, int base) {
		int count = 0;
		String separator = "/";
		String rest = title;
		
        // Each '/' ends one segment; text after the last '/' is ignored, so "A/B/" gives "A" and
        // "B".
        while (rest.indexOf(separator, 0) != -1) {
		count++;
		rest = rest.substring(separator.length() + rest.indexOf(separator, 0), rest.length());
		}
        
		int segmentCount = count;
		// Labels and width are rebuilt only when a different String object is passed; an equal
		// string in a new object also rebuilds.
		if (this.title != title) {
		maxLevel = 0;
		this.title = title;
		labels = new String[segmentCount];
		
        for (int i = 0; i < segmentCount; i++) {
		String segment;
		int start = 0;
		int end = title.indexOf(separator, 0);
		for (int skip = 0; skip < i; skip++) {
		start = title.indexOf(separator, start);
		start++;
		end = title.indexOf(separator, start);
		}
		
		// An empty segment between two separators is stored as null.
		if (start == end) {
		segment = null;
		} else if (end == -1) {
		segment = null;
		} else {
		segment = title.substring(start, end);
		}
        
		labels[i] = segment;
		// The box width is the widest label plus two '你' glyphs' width.
		if (g.getFont().stringWidth(labels[i] + "你好") > maxLevel) {
		maxLevel = g.getFont().stringWidth(labels[i] + "你好");
			}
		}
		}
		
		int boxHeight = segmentCount * (lineHeight + 4) + 10;
		g.setClip(0, 0, 240, 320);
		drawFramedBox(g , left , base , maxLevel + 1, boxHeight + 1);
		base += 6;
		int color = 2374762;
		for (int j = 0; j < segmentCount; j++) {
		int textColor;
		if (bonusZ == j) {
		textColor = 16772536;
		Assets.digitSheet.drawImageFrame(g, left + 15, base + (lineHeight - Assets.digitSheet.getHeight2(51) >> 1), -2147483597, 0);
		g.setClip(0, 0, 240, 320);
		} else {
		textColor = 10658466;
		}
        
		TextRenderer.drawColoredText(g, labels[j], left + 17, base, 20, color, textColor);
		base += lineHeight + 4;
		}
		
    }
    
    public static String replaceTokenWithNumber(String template, String token, int value) {
		if (template == null) {
		return null;
		}
		int index = 0;
		int prev;
		if ((prev = template.indexOf(token, 0)) == -1) {
		return template;
			}
        // textBuffer is a shared static buffer, so this method is not reentrant; the returned
        // String is built by toString().
        textBuffer.delete(0, textBuffer.length());
		while (prev != -1) {
		textBuffer.append(template.substring(index, prev) + value);
		// Only one character is skipped past each match, so the token is treated as one character
		// wide.
		index = prev + 1;
		prev = template.indexOf(token, index);
		}
        
		// The search restarts one character before the end of the last match, so it finds that
		// last match again and the tail copied is the text after it; with a one-character token,
		// "a#b#c" and value 5 give "a5b5c".
		String str2 = template.substring((prev = template.indexOf(token, index - 1)) + 1, template.length());
		textBuffer.append(str2);
		return textBuffer.toString();
    }
    
    /**
     * Direction 4 steps back and 8 steps forward, each wrapping inside 0 .. max - 1; max must be
     * above zero.
     */
    private void moveSelection(int direction, int max) {
		switch (direction) {
		case 4:
		bonusZ--;
		if (bonusZ < 0) {
		bonusZ = max - 1;
		}
		break;
		case 8:
		bonusZ++;
		if (bonusZ >= max) {
		bonusZ = 0;
		}
		}
    }    
    
    private void drawMessage(Graphics g) {
		// The counter drops on each draw, so a message lasts 15 draws, or 30 in colour-table mode.
		if (focusIndex-- > 0) {
		g.setClip(0, 0, 240, 320);
		drawMessageBox(g, messageText, messageWidth, messageHeight, messageX, messageY, true);
			}
    }
       
    /**
     * duration and screenWidth reach drawMessageBox as its two text colours, and messageHeight
     * becomes the box top.
     */
    public final void showMessage(String message, int duration, int screenWidth, boolean useColorTable) {
		focusIndex = 15;
		messageText = message;
		messageX = duration;
		messageY = screenWidth;
		// active is static, so every instance shares the box style of the last message.
		active = useColorTable;
		if (!useColorTable) {
		messageWidth = 200;
		messageHeight = 160;
		} else {
		messageWidth = 175;
		messageHeight = 64;
		focusIndex = 30;
		}
    }
    
    public final void hideMessage() {
		focusIndex = 0;
    }
         
    /**
     * textOffsetX is the box top and text sits 5 below it; textOffsetY and panelHeight are the two
     * text colours.
     */
    private void drawMessageBox(Graphics g, String str, int maxWidth, int textOffsetX, int textOffsetY, int panelHeight, boolean sameAsTextOffsetX) {
		int textY = textOffsetX + 5;
		int textLength = str.length();
		int charsPerLine = maxWidth / g.getFont().charWidth('\u4f60');
		int lineCount = (textLength - 1) / charsPerLine + 1;
		int rowHeight = lineHeight;
		// Text that fits one line is centred; longer text is left-aligned and shows two lines from
		// line health.
		if (textLength <= charsPerLine) {
		if (sameAsTextOffsetX) {
		if (active) {
		drawDialogBox(g, 120, textOffsetX + rowHeight + 5, maxWidth + 20, rowHeight + 5, 529699, false, false);
		} else {
		drawFramedBox(g , (240 - maxWidth) / 2 - 10, textOffsetX , maxWidth + 20, 10 + rowHeight);
			}
		}
        
			TextRenderer.drawColoredText(g, str, 120, textY, 17, textOffsetY, panelHeight);
			} else {
			if (sameAsTextOffsetX) {
			if (active) {
			drawDialogBox(g, 120, textOffsetX + rowHeight + 5, maxWidth + 20, rowHeight + 5, 529699, false, false);
			} else {
			drawFramedBox(g , (240 - maxWidth) / 2 - 10, textOffsetX , maxWidth + 20, (rowHeight << 1) + 10);
				}
				}
				if (health >= lineCount) {
				health = 0;
				}
                
				TextRenderer.drawColoredText(g, str.substring(health * charsPerLine, Math.min((health + 1) * charsPerLine, textLength)), 240 - maxWidth >> 1, textY, 20, textOffsetY, panelHeight);
				if ((health + 1) * charsPerLine < textLength) {
				TextRenderer.drawColoredText(g, str.substring((health + 1) * charsPerLine, Math.min((health + 2) * charsPerLine, textLength)), 240 - maxWidth >> 1, textY + rowHeight, 20, textOffsetY, panelHeight);
					}
					// Text of at most two lines never scrolls, so the frame counter is left alone.
					if (textLength <= charsPerLine << 1) {
					return;
					}
					// every 20 frames scroll to the next two lines; any pending ticks restart from the top
					if (energy2++ % 20 == 19) {
					health += 2;
					if (health >= lineCount) {
					health = 0;
					return;
					}
					} else {
					Clock clock;
					int resetAmount = (clock = Clock.instance()).takeTicks();
					clock.reset();
					if (resetAmount != 0) {
					health = 0;
					energy2 = 0;
					}
        }
        }
    }
    
    private void drawProgressBar(Graphics g, int x, int width, int yOffset, int progress, int maxProgress, int fillColor) {
		// The border colour steps through six values with the clock ticks, rising then falling.
		if (Clock.instance().ticks % 6 == 0) {
		g.setColor(5069396);
		} else if (Clock.instance().ticks % 6 == 1) {
		g.setColor(7437174);
		} else if (Clock.instance().ticks % 6 == 2) {
		g.setColor(9278865);
		} else if (Clock.instance().ticks % 6 == 3) {
		g.setColor(11712436);
		} else if (Clock.instance().ticks % 6 == 4) {
		g.setColor(9278865);
		} else if (Clock.instance().ticks % 6 == 5) {
		g.setColor(7437174);
		}
        
		g.drawRect((240 - width) / 2, x, width - 1, 9);
		g.setColor(2108495);
		g.fillRect((240 - width) / 2 + 1, x + 1, width - 2, 9 - 1);
		// progress is clamped so the fill stays inside the frame; maxProgress must not be zero.
		if (progress > maxProgress) {
		progress = maxProgress;
		}
        
		g.setColor(fillColor);
		g.fillRect((240 - width) / 2 + 3, x + 3, progress * (width - 6) / maxProgress, 9 - 5);
    }
    
    private void drawOutlinedBox(Graphics g, int x, int y, int width, int height, int progress, int maxProgress, int outerColor, int innerColor) {
		g.setColor(5200966);
		g.fillRect(x, y, 2, height);
		g.fillRect(x + width + 3, y, 2, height);
		g.drawRect(x + 2, y, width, height - 1);
		g.setColor(3220014);
		g.fillRect(x + 3, y + 1, width - 1, height - 2);
		g.setColor(outerColor);
		// progress is not clamped here; maxProgress must not be zero.
		g.fillRect(x + 3, y + 1, progress * (width - 1) / maxProgress, 1);
		g.setColor(innerColor);
		g.fillRect(x + 3, y + 2, progress * (width - 1) / maxProgress, height - 3);
    }
    
    private void drawTitledRow(Graphics g, String title, int x, int y, int fillColor, int outlineColor, boolean isCustom, boolean odd) {
		int frameWidth = Assets.scrollSheet.getWidth2(2);
		int frameHeight = Assets.scrollSheet.getHeight2(2);
		Assets.scrollSheet.drawImageFrame(g, x, y, 2, 0);
		if (!isCustom) {
		Assets.scrollSheet.drawImageFrame(g, x + (frameWidth << 1), y, -2147483646, 0);
		} else {
		int middleWidth = Assets.scrollSheet.getHeight2(9);
		Assets.scrollSheet.drawImageFrame(g, x + frameWidth, y, 9, 0);
		Assets.scrollSheet.drawImageFrame(g, x + (frameWidth << 1) + middleWidth, y, -2147483646, 0);
		}
        
		if (title != null) {
		g.setClip(0, 0, 240, 320);
		if (odd) {
		// y is offset by half of frameHeight plus lineHeight so the text sits vertically centred
		// in the frame.
		TextRenderer.drawColoredText(g, title, x + 12, y + (frameHeight + lineHeight) / 2, 36, fillColor, outlineColor);
		} else {
		g.setColor(outlineColor);
		g.drawString(title, x + 12, y + (frameHeight + lineHeight) / 2, 36);
			}
		}
    }    
    
    /**
     * Digits are drawn right-aligned, least significant first, moving left; startIndex is the
     * frame for digit 0. 407 draws 7, 0, then 4.
     */
    private static void drawNumber(Graphics g, int number, int rightX, int y, int startIndex) {
		g.setColor(0);
		switch (number) {
		// -1 draws frame 52 in place of digits.
		case -1:
		rightX -= Assets.digitSheet.getWidth2(52);
		Assets.digitSheet.drawImageFrame(g, rightX, y, 52, 0);
		break;
		default:
		// Zero needs its own case, because the loop below stops before drawing when the number is
		// a single digit.
		if (number == 0) {
		rightX -= Assets.digitSheet.getWidth2(startIndex + number);
		Assets.digitSheet.drawImageFrame(g, rightX, y, startIndex + number, 0);
		} else {
		int digitX;
		for (digitX = rightX; number / 10 != 0; number /= 10) {
		int digit = number % 10;
		digitX -= Assets.digitSheet.getWidth2(startIndex + digit);
		Assets.digitSheet.drawImageFrame(g, digitX, y, startIndex + digit, 0);
			}
			
		rightX = digitX - Assets.digitSheet.getWidth2(startIndex + number);
		Assets.digitSheet.drawImageFrame(g, rightX, y, startIndex + number, 0);
			}
		}
    }
    
    /**
     * Clears all selection and scroll indices and hides any message, so the screen reopens from
     * its first entry.
     */
    public final void resetScreen2() {
		level = 22;
		tabIndex = 0;
		selectedIndex = 0;
		subState = 0;
		scrollOffset = 0;
		setMode(30);
		focusIndex = 0;
		Sprite2.player.inventory.reset();
    }
}
