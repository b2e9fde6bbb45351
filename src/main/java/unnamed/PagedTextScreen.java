/*
 * Shows a series of pages, each an image above word-wrapped text, and paint both draws and handles
 * input. setContent stores the pages and wraps page 0 into the lines vector; wrapText rebuilds
 * that vector and the visible-line count whenever the page or layout changes. Each paint fills the
 * background, lets the controller draw, renders the image, the lines, a page counter, a scrollbar
 * and soft-key labels, then acts on controller.mapKeyCode(). setContent must run before paint or
 * setLayout, since both read pageTexts and pageImages.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Scrollable, paged text viewer with an image header per page
// Mode 0 shows a back label on the right soft key, any other mode an exit label
public final class PagedTextScreen {

	private int mode = 0;

	private int bottomMargin = 2,
		    scrollbarOffset, imageY, width, height,
		    textMargin, textY, firstLine, visibleLines, lineHeight, pageIndex, pageCount,
		    textColor, backgroundColor, scrollColor;

	private MIDlet midlet;

	private Font font; private String[] pageTexts; private Image[] pageImages;
	private MenuScreen controller;

	private Vector lines = new Vector(30, 1);

	private static String[] BUTTON_LABELS = { "下载", "退出", "返回" };

	public PagedTextScreen(MIDlet midlet, MenuScreen controller, Font font, int width,
		int height) {
		this.midlet = midlet; this.font = font; this.controller = controller;
		this.lineHeight = this.font.getHeight();
		this.scrollbarOffset = this.imageY = 10; this.textMargin = 20;
		// height is still 0 here, so textY starts at 0; setContent later adds the first image
		// height plus 20.
		this.textY = this.height >> 1;
		this.width = 240; this.height = 320;
		this.lineHeight = Font.getDefaultFont().getHeight();
		this.textColor = 15073279;
		this.backgroundColor = 25269;
		this.scrollColor = 16776960;
	}

	// Only the text colour is applied; background and scroll colours are reset to black
	public final void setColors(int background, int textColor, int scroll, int unused) {
		this.textColor = textColor;
		this.backgroundColor = 0;
		this.scrollColor = 0;
	}

	// Set paginated content; mode selects the right soft-key label
	public final void setContent(String[] pages, Image[] images, int mode) {
		this.pageImages = images; this.pageTexts = pages; this.mode = mode;
		if (this.pageImages.length != pages.length) {
			System.out.println("说明文字与图片数量不符！");
		}
		this.pageCount = this.pageImages.length;
		// textY accumulates, so each further setContent call pushes the text down again.
		this.textY += this.pageImages[0].getHeight() + 20;
		this.wrapText(pages[0]);
	}

	public final void paint(Graphics g) {
		g.setColor(this.backgroundColor);
		g.setClip(0, 0, this.width, this.height);
		g.fillRect(0, 0, this.width, this.height);
		this.controller.paintPage(g);
		g.drawImage(this.pageImages[this.pageIndex],
			this.width >> 1, this.imageY, 17);
		g.setClip(0, 0, this.width, this.height);
		g.setColor(this.textColor);
		for (int i = 0; i < this.visibleLines; i++) {
			g.drawString((String) this.lines.elementAt(this.firstLine + i),
				this.textMargin, this.textY + i * this.lineHeight, 20);
		}
		g.drawString((this.pageIndex + 1) + "/" + this.pageCount,
			this.width >> 1, this.height - this.bottomMargin, 33);
		if (this.visibleLines < this.lines.size()) {
			g.setColor(this.scrollColor);
			g.drawLine(this.width - this.scrollbarOffset + 5, this.textY + 3, this.width - this.scrollbarOffset + 5, this.height - this.lineHeight - 15);
			// Thumb y = textY + 3 + firstLine * (height - textY - lineHeight - 20) / (lines -
			// visible); with height 320, textY 120, lineHeight 20, 12 lines and 7 visible, the
			// span is 160 and the divisor 5, so firstLine 5 gives 123 + 160 = 283.
			g.fillRect(this.width - this.scrollbarOffset + 3,
				this.textY + 3 + this.firstLine * (this.height - this.textY - this.lineHeight - 20) / (this.lines.size() - this.visibleLines),
				5, 6);
		}
		g.drawString(BUTTON_LABELS[0], 6, this.height - this.bottomMargin, 36);
		if (this.mode == 0) {
			g.drawString(BUTTON_LABELS[2], this.width - 6, this.height - this.bottomMargin, 40);
		} else {
			g.drawString(BUTTON_LABELS[1], this.width - 6, this.height - this.bottomMargin, 40);
		}
		// Input is read after drawing, so changes show on the next paint: 0 opens the page link
		// and ends the MIDlet, 2 and 3 scroll within 0..lines-visible, 5 and 4 turn pages and
		// rewrap, 1 returns to the controller.
		switch (this.controller.mapKeyCode()) {
			case 0:
				this.openUrl(this.pageIndex);
				this.midlet.notifyDestroyed();
				break;
			case 2:
				if (this.firstLine > 0) {
					this.firstLine--;
				}
				MenuScreen.clearKeys();
				break;
			case 3:
				if (this.firstLine < this.lines.size() - this.visibleLines) {
					this.firstLine++;
				}
				MenuScreen.clearKeys();
				break;
			case 5:
				if (this.pageIndex < this.pageCount - 1) {
					this.pageIndex++;
					this.wrapText(this.pageTexts[this.pageIndex]);
				}
				MenuScreen.clearKeys();
				break;
			case 4:
				if (this.pageIndex > 0) {
					this.pageIndex--;
					this.wrapText(this.pageTexts[this.pageIndex]);
				}
				MenuScreen.clearKeys();
				break;
			case 1:
				this.controller.handleBack();
				break;
		}
		// Keys are cleared on every paint, so unlisted keys are dropped.
		MenuScreen.clearKeys();
	}

	public final void setLayout(int width, int height, int unused) {
		this.imageY = 30;
		this.textY = 120;
		this.bottomMargin = 12;
		this.wrapText(this.pageTexts[this.pageIndex]);
	}

	/**
	 * Greedy wrap: end grows one character at a time, and once text[start, end) is wider than 200
	 * pixels (240 minus two margins), the line closes before the last character, which starts the
	 * next line; with 12-pixel characters the 17th overflows at 204, so each line holds 16.
	 */
	private void wrapText(String text) {
		this.lines.removeAllElements();
		this.firstLine = this.visibleLines = 0;
		this.lineHeight = this.font.getHeight();
		int wrapWidth = this.width -
			(this.textMargin << 1);
		// For example (320 - 120 - 20 - 10) / 20 = 8 lines fit; this count is lowered to the line
		// count at the end so paint stays inside the vector.
		this.visibleLines = (this.height - this.textY - this.lineHeight - 10) / this.lineHeight;
		int length = text.length();
		int end = 1;
		int start = 0;
		for (; end < length; end++) {
			if (this.font.substringWidth(text, start, end - start) > wrapWidth) {
				this.lines.addElement(text.substring(start, end - 1));
				start = end - 1;
			}
		}
		// end starts at 1, so even empty text yields one line.
		if (end > start) {
			this.lines.addElement(text.substring(start));
		}
		if (this.visibleLines > this.lines.size()) {
			this.visibleLines = this.lines.size();
		}
	}

	// Read Tj{n}Url property and launch it as a platform URL
	private void openUrl(int pageIndex) {
		try {
			// Page 0 reads the app property Tj1Url, page 1 Tj2Url, and so on; a
			// ConnectionNotFoundException is ignored and paint then ends the MIDlet anyway.
			String property = "Tj" + (pageIndex + 1) + "Url";
			System.out.print(property);
			property = this.midlet.getAppProperty(property);
			System.out.println(property);
			if (this.midlet.platformRequest(property)) {
				this.midlet.notifyDestroyed();
			}
		} catch (ConnectionNotFoundException connectionNotFoundException) {}
	}
}
