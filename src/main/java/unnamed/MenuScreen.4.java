package unnamed;
import javax.microedition.lcdui.Graphics;

// The in-game menu screen.
public final class MenuScreen
  extends GameBase
{

  private boolean initialized;
  public int offsetX;
  public int offsetY;
  public static int lineHeight;
  public static int cjkCharWidth;
  private int tabIndex;
  private int subState;
  private int selectedIndex;
  public static int[] pixelBuffer;
  public static int[] iconPixels;
  private int itemCount;
  private int count;
  private int amount;
  public int flashTimer;
  private boolean messageFlag;
  private int scrollOffset;
  private boolean redrawPending;
  public static StringBuffer textBuffer;
  private static StringBuffer auxBuffer;
  private boolean busy;
  public static boolean debugMode2;
  public static boolean musicOn2;
  private String caption;
  private String[] textLines;
  private static boolean loaded;
  private int pageIndex;
  private int pageCount;
  private int pageStep;


	// Paints the tab bar and the contents of the selected tab.
	private void paintMenu(final Graphics g)
	{
		// Clears the whole 240x320 screen before anything else is drawn, so no earlier frame shows
		// through.
		TextRenderer.fillRect(g, 0, 0, 240, 320, 2108495);
		// Draws five tabs, 47 pixels apart from x=3, with labels menuLabels[5..9]. Each label is
		// centred at +23 between a left piece and a right piece at +46.
		for (int i = 0; i < 5; i++)
		{
			// The selected tab sits at y=0. The others are drawn 4 pixels lower and in duller
			// colours.
			if (i == tabIndex)
			{
				GameData.uiFrames.drawFrame(g, 3 + i * 47, 0, 0, 0);
				GameData.uiFrames.drawFrame(g, 3 + i * 47 + 46, 0, 0x80000000, 0);
				// Resets the clip to the full screen before the label text is drawn.
				g.setClip(0, 0, 240, 320);
				// Centres the label in the 29-pixel tab bar. For example, lineHeight 17 gives
				// (29-17)/2 = 6.
				TextRenderer.drawOutlinedString(g, GameBase.menuLabels[i + 5], 3 + i * 47 + 23, (29-lineHeight)/2,
				               17, 0x12192F, 0xFFFEEA);
			}
			else
			{
				GameData.uiFrames.drawFrame(g, 3 + i * 47, 4, 1, 0);
				GameData.uiFrames.drawFrame(g, 3 + i * 47 + 46, 4, 0x80000001, 0);
				g.setClip(0, 0, 240, 320);
				TextRenderer.drawOutlinedString(g, GameBase.menuLabels[i + 5], 3 + i * 47 + 23, 4+(29-lineHeight)/2,
				               17, 0x12393E, 0x69AFB5);
			}
		}
		// Tiles the area below the 29-pixel tab bar, which is 320-29 = 291 pixels high.
		drawTiledBackground(g, 0, 29, 240, 320 - 29);
		switch (tabIndex)
		{
			// Tabs 3 and 4 draw everything themselves and return here, skipping the soft keys
			// drawn by the other tabs.
			case 3:
				drawCarousel(g);
				return;
			case 4:
				drawDetail(g);
				return;
			case 0:
			{
				// Rows start at y=47 and are one frame-2 height apart. The level sits in the
				// fourth row on the left, and the four stat rows are at x=120.
				int rowHeight = GameData.uiFrames.getFrameHeight(2);
				int iconWidth = GameData.uiFrames.getFrameWidth(2);
				Sprite.sprites[60].draw(g, iconWidth + 20 - 11, 47 + rowHeight * 3 + 4, 0, 0, 0);
				drawTitledRow(g, null,
				              14, 47 + rowHeight * 3 + 4,
				              0, 0,
				              false, true);
				GameData.uiFrames.drawFrame(g, 26, 47 + rowHeight * 3 + 8,
				             11, 0);
				TextRenderer.drawNumber(g, GameData.numberSheet,
				                  40, 64, 47 + rowHeight * 3 + 11, ((Player) GameState.player).level);
				for (int i = 0; i < 4; i++)
				{
					drawTitledRow(g, null, 120, 47 + i * rowHeight + 4, 0, 0, false, true);
					GameData.uiFrames.drawFrame(g, 120 + 12, 47 + i * rowHeight + 8, i + 5, 0);
				}
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  120 + 50, 58, ((Player) GameState.player).attack);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  120 + 50, rowHeight + 47 + 11, ((Player) GameState.player).defense);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  120 + 50, 47 + rowHeight * 2 + 11, GameState.player.speed);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  120 + 50, 47 + rowHeight * 3 + 11, GameState.player.luck);

				// The three bars (HP, MP, experience) start just below the four stat rows and are
				// 17 pixels apart. For example, rowHeight 20 gives barY = 47+80+11 = 138.
				int barY = 47 + rowHeight * 4 + 11;
				GameData.uiFrames.drawFrame(g, 32, barY, 3, 0);
				GameData.uiFrames.drawFrame(g, 32, barY + 17, 4, 0);
				GameData.uiFrames.drawFrame(g, 32, barY + (17 << 1), 10, 0);
				g.setClip(0, 0, 240, 320);

				drawOutlinedBox(g, 65, barY + 3,
									130, 8, GameState.player.hitPoints, ((Player) GameState.player).maxHitPoints, 0xFFDA6D, 0xFF2A00);
				drawOutlinedBox(g, 65, barY + 3 + 17,
									130, 8, GameState.player.magicPoints, ((Player) GameState.player).maxMagicPoints, 0x79F3FF, 0x1C86FF);
				drawOutlinedBox(g, 65, barY + 3 + (17 << 1),
									130, 8, ((Player) GameState.player).experience, GameState.player.nextExperience, 0xBDFFB5, 0x2CCC16);

				// drawNumber returns the x just past the digits it drew. That x places separator
				// frame 52 and then the maximum 7 pixels further right.
				int tempInt0 = TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  110, barY - 2, GameState.player.hitPoints);
				GameData.numberSheet.drawFrame(g, tempInt0, barY - 2, 52, 0);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  tempInt0 + 7, barY - 2, ((Player) GameState.player).maxHitPoints);

				tempInt0 = TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  110, barY + 17 - 2, GameState.player.magicPoints);
				GameData.numberSheet.drawFrame(g, tempInt0, barY + 17 - 2, 52, 0);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  tempInt0 + 7, barY + 17 - 2, ((Player) GameState.player).maxMagicPoints);

				tempInt0 = TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  110, barY + (17 << 1) - 2, ((Player) GameState.player).experience);
				GameData.numberSheet.drawFrame(g, tempInt0, barY + (17 << 1) - 2, 52, 0);
				TextRenderer.drawNumber(g, GameData.numberSheet, 40,
				                  tempInt0 + 7, barY + (17 << 1) - 2, GameState.player.nextExperience);
				g.setClip(0, 0, 240, 320);
				Hero tempEi0 =
				        GameState.player.heroes.getHero(GameState.player.heroes.findIndex(true), false);
				// Centres the slot frame vertically on the text line at y=217.
				g.drawImage(GameData.slotFrame, 100, 217 + (lineHeight -
				                     GameData.slotFrame.getHeight()) / 2, 0);
				Sprite.sprites[69].draw(g, 101, 216 + (lineHeight -
				                           GameData.slotFrame.getHeight()) / 2,
				                       tempEi0.frame, 0, 0);
				g.setClip(0, 0, 240, 320);

				TextRenderer.drawOutlinedString(g, GameBase.menuLabels[6] + "：", 100, 217, 24,
				                  0xFFE0B8, 0x5D2E13);
				TextRenderer.drawOutlinedString(g, tempEi0.name, 125, 217, 20,
				                  0xFFE0B8, 0x5D2E13);

				TextRenderer.drawOutlinedString(g, GameBase.menuLabels[19] + "：", 100, 239,
				                  24, 0xFFE0B8, 0x5D2E13);
				// Equipped items are laid out left to right, 25 pixels apart from x=100, with no
				// wrapping.
				for (int i = 0; i < GameState.player.equipped.items.size(); i++)
				{
					Item ei = (Item) GameState.player.equipped.get(i);
					g.drawImage(GameData.slotFrame, 100 + i * 25, 239+(lineHeight-GameData.slotFrame.getHeight())/2, 0);
					Sprite.sprites[ei.spriteId].draw(g, 100 + i * 25 + 2, 239 + (lineHeight
					                           - GameData.slotFrame.getHeight()) / 2 + 22, ei.frame, 0, 0);
					g.setClip(0, 0, 240, 320);
				}
				drawTextBlock(g, GameBase.messages[29], 20, 261, 200, 0xFFE0B8, 0x5D2E13, 20);

				drawSoftKeys(g, -1, 59);
				return;
			}
			case 1:
			{
				drawItemList(g, 30, 40);
				// selectedIndex indexes the hero list on this tab.
				Hero tempEi0 = (Hero) GameState.player.heroes.get(selectedIndex);
				switch (subState)
				{
					case 0:
						break;
					case 1:
						if (tempEi0.isFixed())
							drawPathMenu(g, GameBase.menuLabels[180], 35, 40
							               + (selectedIndex + 1) * 24);
						else if (GameState.player.heroes
						                .isActive(selectedIndex))
							drawPathMenu(g, GameBase.menuLabels[20], 35, 40
							               + (selectedIndex + 1) * 24);
						else
							drawPathMenu(g, GameBase.menuLabels[21], 35, 40
							               + (selectedIndex + 1) * 24);
						break;
					case 2:
					{
						int tempInt0 = 40 + (selectedIndex + 1) *
						               24;
						int tempInt1 = GameState.player.heroes.getValue(13,
						                                            selectedIndex);
						drawFramedBox(g, 30, tempInt0, 180, 120);
						textBuffer.delete
						(0, textBuffer.length());
						textBuffer.append(tempEi0.name).append
						(" ").append(tempEi0.rank).append(GameBase.menuLabels[30]);
						TextRenderer.drawOutlinedString(g, textBuffer.toString(),
						                  120, tempInt0 + 6, 17, 0x243C6A, 0xFEFDD5);
						TextRenderer.drawOutlinedString(g, GameBase.menuLabels[22]
						                  + (tempEi0.maxValue - tempInt1),
						                  120, tempInt0 + 28, 17, 0x243C6A, 0xFEFDD5);
						// The arrows shift by one pixel every 3 ticks, on a 6-tick cycle.
						if (Clock.getInstance().tick % 6 > 2)
						{
							GameData.numberSheet.drawFrame(g, 115, tempInt0 + 63, 0x40000000 + 11, 0);
							GameData.numberSheet.drawFrame(g, 115, tempInt0 + 65 + 11, 11, 0);
						}
						else
						{
							GameData.numberSheet.drawFrame(g, 115, tempInt0 + 62, 0x40000000 + 11, 0);
							GameData.numberSheet.drawFrame(g, 115, tempInt0 + 65 + 12, 11, 0);
						}
						// A full bar flashes white on even ticks.
						if (tempInt1 == tempEi0.maxValue
						        && Clock.getInstance().tick % 2 == 0)
							drawProgressBar(g, tempInt0 + 65, 120, 240, tempInt1,
									tempEi0.maxValue, 0xffffff);
						else
							drawProgressBar(g, tempInt0 + 65, 120, 240, tempInt1,
									tempEi0.maxValue, 0x11FFD3);
						TextRenderer.drawOutlinedString(g, GameBase.menuLabels[23]
						                  + GameState.player.skillPoints, 120, tempInt0 + 85, 17, 0x243C6A, 0xFEFDD5);
						// The left arrow shows only while the value is above count.
						if (tempInt1 > count)
						{
							if (Clock.getInstance().tick % 6 > 2)
								GameData.numberSheet.drawFrame(g, 43, tempInt0 + 65, 0x33, 0);
							else
								GameData.numberSheet.drawFrame(g, 41, tempInt0 + 65, 0x33, 0);
						}
						// The right arrow shows only while the value is below maxValue and skill
						// points remain.
						if (tempInt1 != tempEi0.maxValue
						        && GameState.player.skillPoints > 0)
						{
							if (Clock.getInstance().tick % 6 > 2)
								GameData.numberSheet.drawFrame(g, 197, tempInt0 + 65, 0x80000000 + 0x33, 0);
							else
								GameData.numberSheet.drawFrame(g, 199, tempInt0 + 65, 0x80000000 + 0x33, 0);
						}
						break;
					}
					case 3:
					{
						int tempInt0 = 40 + (selectedIndex + 1) *
						               24;
						int tempInt1 = GameState.player.heroes.getValue(13,
						                                            selectedIndex);
						drawFramedBox(g, 30, tempInt0, 180, 120);
						textBuffer.delete
						(0, textBuffer.length());
						textBuffer.append(tempEi0.name).append
						(" ").append(tempEi0.rank).append(GameBase.menuLabels[30]);
						TextRenderer.drawOutlinedString(g, textBuffer.toString(),
						                  120, tempInt0 + 6, 17, 0x243C6A, 0xFEFDD5);
						TextRenderer.drawOutlinedString(g, GameBase.menuLabels[22]
						                  + (tempEi0.maxValue - tempInt1),
						                  120, tempInt0 + 28, 17, 0x243C6A, 0xFEFDD5);
						if (tempInt1 == tempEi0.maxValue)
						{
							if (Clock.getInstance().tick % 2 == 0)
								drawProgressBar(g, tempInt0 + 65, 120, 240, tempInt1,
										tempEi0.maxValue, 0xffffff);
							else
								drawProgressBar(g, tempInt0 + 65, 120, 240, tempInt1,
										tempEi0.maxValue, 0x11FFD3);
							// messageFlag makes the "full" message appear only once, not on every
							// paint.
							if (messageFlag)
							{
								messageFlag = false;
								showMessage(GameBase.menuLabels[11],
											0x243C6A, 0xFEFDD5, false);
							}
						}
						else
							drawProgressBar(g, tempInt0 + 65, 120, 240, tempInt1,
									tempEi0.maxValue, 0x11FFD3);
						TextRenderer.drawOutlinedString(g, GameBase.menuLabels[23]
						                  + GameState.player.skillPoints, 120, tempInt0 + 85, 17, 0x243C6A, 0xFEFDD5);
						// Re-reads the hero and value so the step starts from the stored value.
						tempEi0 = (Hero) GameState.player.heroes.get(selectedIndex);
						tempInt1 = GameState.player.heroes.getValue(13, selectedIndex);
						// Each paint in this state spends one step. A step is at most maxValue/10,
						// is capped by the skill points left, and is clamped at maxValue, so only
						// the points actually gained are deducted. For example, maxValue 100,
						// value 95 and 30 points gives a step of 10, a new value of 100, and 25
						// points left. The state drops back to 2 once the value is full or the
						// points are gone.
						if (tempInt1 < tempEi0.maxValue
						        && GameState.player.skillPoints > 0)
						{
							int tempInt2 = Math.min
							               (tempEi0.maxValue / 10, GameState.player.skillPoints);
							int tempInt3 = Math.min
							               (tempEi0.maxValue, GameState.player.heroes.getValue(13,
							                  selectedIndex) + tempInt2);
							GameState.player.skillPoints -= tempInt3 - GameState.player.heroes.getValue(13,
							                                                selectedIndex);
							GameState.player.heroes.setValue
							(selectedIndex, tempInt3);
							useItem(selectedIndex, tempEi0.name);
						}
						else
							subState = 2;
						break;
					}
				}
				drawMessage(g);
				drawSoftKeys(g, 58, 59);
				return;
			}
			case 2:
			{
				// The rest of the tab is drawn only when drawEntryList returns true.
				if (drawEntryList(g, 30, 50, true, true))
				{
					int i = 0;
					Item m = null;
					EntryList tempCh0;
					// selectedIndex runs through the equipped items first and then the inventory.
					// For example, with 3 equipped items, selectedIndex 5 is inventory entry 2.
					if (selectedIndex < GameState.player.equipped
					        .items.size())
					{
						i = selectedIndex;
						tempCh0 = GameState.player.equipped;
					}
					else
					{
						i = selectedIndex - GameState.player.equipped.items.size();
						tempCh0 = GameState.player.inventory;
					}
					m = (Item)
					    tempCh0.get(i);
					switch (subState)
					{
						case 0:
							break;
						case 1:
							// Popups open one 21-pixel row below the selected row, measured from
							// scrollOffset. The label depends on whether the entry is equipped,
							// usable or neither.
							if (selectedIndex < GameState.player.equipped
							        .items.size())
								drawPathMenu(g, GameBase.menuLabels[24],
								             35, 50 + (selectedIndex - scrollOffset + 1) * 21);
							else if (tempCh0.isUsable(i))
								drawPathMenu(g, GameBase.menuLabels[25],
								             35, 50 + (selectedIndex - scrollOffset + 1) * 21);
							else
								drawPathMenu(g, GameBase.menuLabels[26],
								             35, 50 + (selectedIndex - scrollOffset + 1) * 21);
							break;
						case 2:
							g.setClip(0, 0, 240, 320);
							drawItemSlots(g, 35, 50 + (selectedIndex - scrollOffset + 1) * 21);
							break;
						case 3:
							drawItemSlots(g, 35, 50 + (selectedIndex - scrollOffset + 1) * 21);
							drawFramedBox(g, 30, 152, 180, (lineHeight << 1) + 16);
							// textBuffer is shared and static, so it is emptied before each reuse.
							textBuffer.delete
							(0, textBuffer.length());
							textBuffer.append
							(GameBase.menuLabels[27]).append(m.name).append
							(GameBase.menuLabels[19]).append("？");
							drawTextBlock(g, textBuffer.toString(), 35, 152 + 8, 170, 0x243C6A, 0xFEFDD5, 20);
							break;
						case 4:
							drawFramedBox(g, 30, 152, 180, (lineHeight << 1) + 16);
							TextRenderer.drawOutlinedString(g, GameBase.menuLabels[28], 120, 152 + 8, 17, 0x243C6A, 0xFEFDD5);
							TextRenderer.drawOutlinedString(g, amount + "", 120, 152 + 8 + lineHeight, 17, 0x243C6A, 0xFEFDD5);
							// Both quantity arrows move 3 pixels outward on alternate halves of
							// the 6-tick cycle.
							if (Clock.getInstance().tick % 6 > 2)
							{
								GameData.numberSheet.drawFrame(g, 100, 152 + 8 + lineHeight + (lineHeight - 10) / 2, 0x33, 0);
								GameData.numberSheet.drawFrame(g, 140, 152 + 8 + lineHeight + (lineHeight - 10) / 2, 0x80000000 + 0x33, 0);
							}
							else
							{
								GameData.numberSheet.drawFrame(g, 97, 152 + 8 + lineHeight + (lineHeight - 10) / 2, 0x33, 0);
								GameData.numberSheet.drawFrame(g, 143, 152 + 8 + lineHeight + (lineHeight - 10) / 2, 0x80000000 + 0x33, 0);
							}
							break;
						case 6:
							drawFramedBox(g, 30, 152, 180, (lineHeight << 1) + 16);
							textBuffer.delete
							(0, textBuffer.length());
							textBuffer.append
							(GameBase.menuLabels[29]).append(m.name).append
							(GameBase.menuLabels[19]).append("？");
							drawTextBlock(g, textBuffer.toString(), 35, 152 + 8, 170, 0x243C6A, 0xFEFDD5, 20);
							break;
					}
					drawMessage(g);
				}
				return;
			}
		}
	}
}
