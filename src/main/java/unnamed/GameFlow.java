/*
 * Runs the purchase dialog and records what has been paid. open stores the product, clears the
 * pack size and the answer, remembers the screen to return to, and switches menu.level to 17 so
 * that paint draws the dialog each frame. OK asks Billing.pay for the table price. On success
 * grant hands out the goods, and either way the answer stays on screen before menu.level is
 * restored. The paid array is shared: loadState fills it from the options store, grant sets
 * entries, paidRecord hands it out, and applyState turns entries 9 and 12 into bag capacity and
 * Billing.enabled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Purchase controller and its screen (state 17), with the price table. Payment goes through
 * Billing.pay, the SMS payment stand-in: unpaid, a purchase grants nothing and the screen returns
 * to the one it came from.
 */
public final class GameFlow {

	// price in yuan per product; items 3-5 also at +10 for the larger pack
	public static int[] variants = { 2, 2, 4, 2, 2, 2, 4, 4, 4, 2, 4, 4, 4, 4, 6, 6 };

	/** Type of the dialog shown; pause leaves the payment steps 103 and 107 alone. */
	public int type;

	/** True while a purchase popup is shown over play. */
	public boolean shouldPlaceFlag;

	private final MenuScreen menu;
	// per product 1 = paid (options store record 1)
	private final byte[] paid = new byte[variants.length];
	private int product, returnState, amount, result;
	private String title;
	// frames the "not paid" answer stays on screen
	private int answerTimer;

	public GameFlow(MenuScreen menu) {
		this.menu = menu;
	}

	/** May product be offered now: any product of the table not bought for good already. */
	public final boolean canBuy(int product, boolean hint) {
		// Only product 12 is withheld, and only while Billing.enabled is set; hint plays no part,
		// so any index inside the price table passes.
		return product >= 0 && product < variants.length && !(product == 12 && Billing.enabled);
	}

	public final boolean showHint(int product, boolean hint) {
		return canBuy(product, hint);
	}

	/** Starts the purchase screen (state 17); returnState -1 = the current screen. */
	public final void open(int product, String title, int returnState) {
		this.product = product;
		this.title = title;
		// A negative returnState captures the screen shown before the switch to 17 below, so this
		// step must come before menu.level is overwritten.
		this.returnState = returnState < 0 ? menu.level : returnState;
		// Clears the pack size and the previous answer, so setAmount has to be called after open
		// for a count to show.
		amount = 0;
		result = 0;
		menu.level = 17;
	}

	public final void showHint(int product, String title, int returnState) {
		open(product, title, returnState);
	}

	/** Pack size chosen on the shop or offer screen (count, gold or soul crystals). */
	public final void setAmount(int amount) {
		this.amount = amount;
	}

	/** Draws the dialog and takes its keys: OK pays, back (or the answer) returns. */
	public final void paint(Graphics g) {
		TextRenderer.fillRect(g, 0, 0, 240, 320, 0x202C4F);
		TextRenderer.fillRect(g, 20, 60, 200, 170, 0x3A4E7A);
		TextRenderer.drawOutlinedString(g, title == null ? "" : title, 120, 80, 17, 0xFFFEEA, 0x12192F);
		TextRenderer.drawOutlinedString(g, "资费：" + variants[product] + "元", 120, 120, 17, 0xFFE0B8, 0x5D2E13);
		if (amount > 0)
			TextRenderer.drawOutlinedString(g, "数量：" + amount, 120, 145, 17, 0xFFE0B8, 0x5D2E13);
		// result 0 still waits for a key, 1 means paid, 2 means unpaid.
		String line = result == 0 ? "确定：付款　返回：取消" : result == 1 ? "付款成功" : "未付款，未获得物品";
		TextRenderer.drawOutlinedString(g, line, 120, 190, 17, 0xFFFEEA, 0x12192F);
		// Once an answer is set, keys are ignored and answerTimer drops by one per paint; it
		// starts at 30, so the answer shows for 30 frames before returning.
		if (result != 0) {
			if (--answerTimer <= 0)
				menu.level = returnState;
			return;
		}
		int key = Engine.getInstance().getPressedKey();
		if (key == 16 || key == 65536) {
			// The table price is what gets charged; for example, product 14 charges 6.
			result = Billing.pay(product, variants[product]) ? 1 : 2;
			if (result == 1)
				grant();
			answerTimer = 30;
		} else if (key == 131072) {
			menu.level = returnState;
		}
	}

	/** A paid product takes effect. */
	private void grant() {
		// The product is marked paid before applyState below reads entries 9 and 12.
		paid[product] = 1;
		Player p = Sprite2.player;
		switch (product) {
		case 0:
		case 1:
			p.inventory.add(product, 5, 0, true);
			break;
		case 3:
		case 13:
			// Products 3 and 13 give item 12, as many as the chosen amount, and at least 1 when no
			// amount was set.
			p.inventory.add(12, Math.max(1, amount), 0, true);
			break;
		case 4:
		case 14:
			// The gold is the chosen amount but never less than 5000: amount 0 gives 5000, and
			// 8000 gives 8000.
			p.addGold(Math.max(5000, amount));
			break;
		}
		applyState();
	}

	/** Reads the paid products of the options store (record 1). */
	public final void loadState() {
		byte[] data = menu.optionsStore.readRecord(1);
		// Copies only as many bytes as both arrays hold; a null record leaves paid as it was.
		for (int i = 0; data != null && i < paid.length && i < data.length; i++)
			paid[i] = data[i];
	}

	/** The lasting effects of the paid products: a larger bag (9), the equipment slots (12). */
	public final void applyState() {
		// With product 9 paid the bag holds 40 entries, otherwise 30, and the player's bag takes
		// the new limit at once.
		Player.defaultCapacity = paid[9] != 0 ? 40 : 30;
		Sprite2.player.inventory.capacity = Player.defaultCapacity;
		Billing.enabled = paid[12] != 0;
	}

	/** Options store record 1: per product 1 = paid. */
	public final byte[] paidRecord() {
		// Returns the live array rather than a copy, so later grants show up in it.
		return paid;
	}

	/** OK on a popup of type 103: it has been read. */
	public final void tick() {
		dismiss();
	}

	public final void dismiss() {
		shouldPlaceFlag = false;
	}
}
