/*
 * Loads sprite sheets on demand and draws their frames. getSprite reads a frame table from an
 * entry of /res/spt.bin and PNG bytes from an entry of /res/sptpng{fileId/10}.bin, builds the
 * images and keeps the sheet in a static 90-slot cache indexed by file id, alongside a priority.
 * initCache must run first because getSprite indexes both arrays directly. The three draw methods
 * share one decoding of the packed frame value: the low 12 bits index the frame, bits 12–13 pick a
 * rotation row of TRANSFORMS, bits 31 and 30 shift the anchor left and up, and each XORed with bit
 * 15 or 14 picks the mirror column.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

	private int imageCount;

	private short frameCount;

	// Frame region origins and dimensions (pixels)
	private short[] sourceX, sourceY;
	public short[] widths, heights;

	private static SpriteSheet[] cache;

	private static int[] priorities;

	// Sprite transform per rotation setting (row) and mirror combination (column)
	public static final int[][] TRANSFORMS = {
		{ 0, 2, 1, 3 },
		{ 5, 4, 7, 6 },
		{ 3, 1, 2, 0 },
		{ 6, 7, 4, 5 }
	};

	private Image[] images;

	/**
	 * Both arrays get 90 slots whatever size is passed, so every file id must be below 90.
	 */
	public static void initCache(int size) {
		cache = new SpriteSheet[90];
		priorities = new int[90];
	}

	private SpriteSheet(InputStream in, int fileId, int[] imageIds) throws Exception {
		readFrames(in, fileId, imageIds);
	}

	public final int getFrameWidth(int frame) {
		return this.widths[frame];
	}

	public final int getFrameHeight(int frame) {
		return this.heights[frame];
	}

	/**
	 * A stored 1 is kept: 3 then 0 gives 0, but 1 then 0 stays 1.
	 */
	public static final void setPriority(int fileId, int value) {
		if (priorities[fileId] != 1)
			priorities[fileId] = value;
	}

	// Maps the flip and rotation flags of the frame value to a TRANSFORMS entry; always draws from the first image
	public final void drawFrame(Graphics g, int x, int y, int frame, int width, int height) {
		try {
			int mode = 0;
			// Bit 31 XOR bit 15 gives column 1, bit 30 XOR bit 14 gives 2, both give 3; for frame
			// 0x80001005 bit 31 is set and bit 15 clear, so mode is 1.
			if ((frame >> 31 & 1 ^ frame >> 15 & 1) != 0) {
				mode = 1;
			}
			if ((frame >> 30 & 1 ^ frame >> 14 & 1) != 0) {
				mode = (mode > 0) ? 3 : 2;
			}
			int originalFrame = frame;
			frame = (frame & 4095);
			int spriteWidth = (int) this.widths[frame];
			int spriteHeight = (int) this.heights[frame];
			int transform;
			// Rows 3 and 1 are quarter turns, so on-screen width and height swap; for 0x80001005,
			// bits 12–13 equal 4096, giving TRANSFORMS[3][1] = 7 and frame index 5.
			switch (originalFrame & 12288) {
				default: transform = TRANSFORMS[0][mode]; break;
				case 8192: transform = TRANSFORMS[2][mode]; break;
				case 4096:
					spriteWidth = (int) this.heights[frame];
					spriteHeight = (int) this.widths[frame];
					transform = TRANSFORMS[3][mode]; break;
				case 12288:
					spriteWidth = (int) this.heights[frame];
					spriteHeight = (int) this.widths[frame];
					transform = TRANSFORMS[1][mode]; break;
			}
			if ((originalFrame & Integer.MIN_VALUE) != 0) {
				x -= spriteWidth;
			}
			if ((originalFrame & 1073741824) != 0) {
				y -= spriteHeight;
			}
			// The source rectangle is always the unrotated frame and drawRegion applies the
			// transform at TOP|LEFT; any exception, such as an index past the table, is printed
			// and the frame skipped.
			g.drawRegion(this.images[0],
				(int) this.sourceX[frame],
				(int) this.sourceY[frame],
				(int) this.widths[frame],
				(int) this.heights[frame],
				transform,
				x, y, 20);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	// Same as drawFrame but uses the specified sub-image (imageIndex) for the blit
	public final void drawImageFrame(Graphics g, int x, int y, int frame, int imageIndex) {
		try {
			int mode = 0;
			if ((frame >> 31 & 1 ^ frame >> 15 & 1) != 0) {
				mode = 1;
			}
			if ((frame >> 30 & 1 ^ frame >> 14 & 1) != 0) {
				mode = (mode > 0) ? 3 : 2;
			}
			int originalFrame = frame;
			frame = (frame & 4095);
			int spriteWidth = (int) this.widths[frame];
			int spriteHeight = (int) this.heights[frame];
			int transform;
			switch (originalFrame & 12288) {
				default: transform = TRANSFORMS[0][mode]; break;
				case 8192: transform = TRANSFORMS[2][mode]; break;
				case 4096:
					spriteWidth = (int) this.heights[frame];
					spriteHeight = (int) this.widths[frame];
					transform = TRANSFORMS[3][mode]; break;
				case 12288:
					spriteWidth = (int) this.heights[frame];
					spriteHeight = (int) this.widths[frame];
					transform = TRANSFORMS[1][mode]; break;
			}
			if ((originalFrame & Integer.MIN_VALUE) != 0) {
				x -= spriteWidth;
			}
			if ((originalFrame & 1073741824) != 0) {
				y -= spriteHeight;
			}
			g.drawRegion(this.images[imageIndex],
				(int) this.sourceX[frame],
				(int) this.sourceY[frame],
				(int) this.widths[frame],
				(int) this.heights[frame],
				transform,
				x, y, 20);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Clips by shrinking the source rectangle to the box clipLeft..clipRight, clipTop..clipBottom
	 * rather than setting the Graphics clip.
	 */
	public final void drawFrameClipped(Graphics g, int x, int y, int frame, int imageIndex, int clipLeft, int clipTop, int clipRight, int clipBottom) {
		try {
			int mode = 0;
			if ((frame >> 31 & 1 ^ frame >> 15 & 1) != 0) {
				mode = 1;
			}
			if ((frame >> 30 & 1 ^ frame >> 14 & 1) != 0) {
				mode = (mode > 0) ? 3 : 2;
			}
			int originalFrame = frame;
			frame &= 4095;
			int spriteWidth = this.widths[frame];
			int spriteHeight = this.heights[frame];
			// Swapped means the sprite is rotated 90°/270° so width/height are exchanged
			boolean swapped = false;
			int transform;
			switch (originalFrame & 12288) {
				default: transform = TRANSFORMS[0][mode]; break;
				case 8192: transform = TRANSFORMS[2][mode]; break;
				case 4096:
					spriteWidth = this.heights[frame];
					spriteHeight = this.widths[frame];
					swapped = true;
					transform = TRANSFORMS[3][mode]; break;
				case 12288:
					spriteWidth = this.heights[frame];
					spriteHeight = this.widths[frame];
					swapped = true;
					transform = TRANSFORMS[1][mode]; break;
			}
			if ((originalFrame & Integer.MIN_VALUE) != 0) {
				x -= spriteWidth;
			}
			if ((originalFrame & 1073741824) != 0) {
				y -= spriteHeight;
			}
			int clippedX = x;
			int clippedY = y;
			int srcX = this.sourceX[frame];
			int srcY = this.sourceY[frame];
			int drawW = (int) this.widths[frame];
			int drawH = (int) this.heights[frame];
			// The reject test uses the on-screen width and height.
			if (clippedX + spriteWidth < clipLeft || clippedX > clipRight ||
				clippedY + spriteHeight < clipTop || clippedY > clipBottom)
					return;
			// Quarter-turned frames are only rejected or drawn whole, so one straddling the box
			// can spill past it.
			if (swapped) {
				g.drawRegion(this.images[imageIndex],
					srcX,
					srcY,
					drawW,
					drawH,
					transform,
					clippedX,
					clippedY,
					20);
			} else {
				// Left overhang: x = -5, clipLeft 0, width 20 gives srcX + 5 and drawW 15 drawn at
				// 0; with bit 31 set only the width shrinks, dropping pixels from the other end of
				// the source row.
				if (clippedX < clipLeft) {
					if ((originalFrame & Integer.MIN_VALUE) != 0) {
						drawW -= clipLeft - clippedX;
					} else {
						srcX += clipLeft - clippedX;
						drawW -= clipLeft - clippedX;
					}
					clippedX = clipLeft;
				}
				if (clippedY < clipTop) {
					if ((originalFrame & 1073741824) != 0) {
						drawH -= clipTop - clippedY;
					} else {
						srcY += clipTop - clippedY;
						drawH -= clipTop - clippedY;
					}
					clippedY = clipTop;
				}
				// Right overhang: clippedX 10, drawW 20, clipRight 25 cuts drawW to 15; with bit
				// 31 set srcX advances by the 5 cut pixels instead. Top and bottom follow the same
				// rules with bit 30.
				if (clippedX + drawW > clipRight) {
					if ((originalFrame & Integer.MIN_VALUE) != 0) {
						srcX += clippedX + drawW - clipRight;
						drawW -= clippedX + drawW - clipRight;
					} else {
						drawW = clipRight - clippedX;
					}
				}
				if (clippedY + drawH > clipBottom) {
					if ((originalFrame & 1073741824) != 0) {
						srcY += clippedY + drawH - clipBottom;
						drawH -= clippedY + drawH - clipBottom;
					} else {
						drawH = clipBottom - clippedY;
					}
				}
				g.drawRegion(this.images[imageIndex],
					srcX,
					srcY,
					drawW,
					drawH,
					transform,
					clippedX,
					clippedY,
					20);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Stream layout: an ignored byte, a short frame count, per frame short x, short y and
	 * unsigned-byte width and height, then an unsigned-byte image count and, if above 1, two
	 * shorts for a patch offset and patch length.
	 */
	private void readFrames(InputStream in, int fileId, int[] imageIds) throws Exception {
		int width;
		int height;
		// Leading byte is ignored
		ResourceLoader.readUnsignedByte(in);
		this.frameCount = ResourceLoader.readShort(in);
		this.sourceX = new short[this.frameCount];
		this.sourceY = new short[this.frameCount];
		this.widths = new short[this.frameCount];
		this.heights = new short[this.frameCount];
		for (int i = 0; i < this.frameCount; i++) {
			this.sourceX[i] = ResourceLoader.readShort(in);
			this.sourceY[i] = ResourceLoader.readShort(in);
			width = ResourceLoader.readUnsignedByte(in);
			this.widths[i] = (short) width;
			if (this.widths[i] < 0) {
				this.widths[i] = (short) (this.widths[i] + 256);
			}
			height = ResourceLoader.readUnsignedByte(in);
			this.heights[i] = (short) height;
			if (this.heights[i] < 0) {
				this.heights[i] = (short) (this.heights[i] + 256);
			}
		}
		this.imageCount = ResourceLoader.readUnsignedByte(in);
		width = height = 0;
		byte[] data = null;
		this.images = new Image[this.imageCount];
		if (this.imageCount > 1) {
			width = ResourceLoader.readShort(in);
			height = ResourceLoader.readShort(in);
		}
		// File id 37, for instance, reads entry 7 of /res/sptpng3.bin.
		byte[] imageData = ResourceLoader.loadBytes(new StringBuffer().append("/res/sptpng").append(fileId / 10).append(".bin").toString(),
				fileId % 10);
		int index;
		for (int i = index = 0; i < this.imageCount; i++) {
			// Each later image reads a patch of patch-length bytes and writes it over imageData at
			// the patch offset; imageData is never restored, so patches build on each other, and
			// they are applied even for images that are not created.
			if (i > 0) {
				if (data == null) {
					data = new byte[height];
				}
				in.read(data);
				System.arraycopy(data, 0, imageData, width, height);
			}
			// Image i is built only when imageIds[i] == i, so imageIds needs at least imageCount
			// entries.
			if (imageIds != null) {
				if (imageIds[i] == i) {
					this.images[i] = Image.createImage(imageData, 0, imageData.length);
					index = i;
				}
			} else {
				this.images[i] = Image.createImage(imageData, 0, imageData.length);
				index = i;
			}
		}
		in.close();
		width = this.images[index].getWidth();
		height = this.images[index].getHeight();
	}

	/**
	 * A hit only updates the priority and ignores imageIds; a miss opens entry fileId of
	 * /res/spt.bin, discards one byte and parses the rest, storing the priority directly. On any
	 * exception the trace is printed, null is returned, and the next call retries.
	 */
	public static SpriteSheet getSprite(int fileId, int priority, int[] imageIds) {
		if (cache[fileId] != null) {
			setPriority(fileId, priority);
			return cache[fileId];
		}
		try {
			InputStream stream;
			(stream = ResourceLoader.openStream("/res/spt.bin", fileId)).read();
			cache[fileId] = new SpriteSheet(stream, fileId, imageIds);
			priorities[fileId] = priority;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return cache[fileId];
	}

	/** Same as drawImageFrame (the name the menu code uses). */
	public final void draw(Graphics g, int x, int y, int frame, int imageIndex) {
		drawImageFrame(g, x, y, frame, imageIndex);
	}

	/** Same as drawImageFrame (the name the menu code uses). */
	public final void drawFrame(Graphics g, int x, int y, int frame, int imageIndex) {
		drawImageFrame(g, x, y, frame, imageIndex);
	}
}
