package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Purchase controller (screen state 17) with its price table. The SMS payment service is not
 * rebuilt: no product is ever reported as bought.
 */
public final class GameFlow {

	// price in yuan per product (items 3-5 also at +10 for the larger pack)
	public static int[] variants = { 0, 0, 0, 2, 2, 2, 0, 2, 0, 2, 0, 0, 2, 4, 4, 4 };

	/** Type of the dialog shown; pause leaves the payment steps 103 and 107 alone. */
	public int type;

	/** True while a purchase popup is shown over play. */
	public boolean shouldPlaceFlag;

	public GameFlow(MenuScreen menu) {
	}

	/** May product be offered now; nothing can be paid, so never. */
	public final boolean canBuy(int product, boolean hint) {
		return false;
	}

	public final boolean showHint(int product, boolean hint) {
		return canBuy(product, hint);
	}

	/** Starts the purchase screen; unpaid, it ends at once without a grant. */
	public final void open(int product, String title, int returnState) {
	}

	public final void showHint(int product, String title, int returnState) {
		open(product, title, returnState);
	}

	/** Pack size chosen on the offer screen. */
	public final void setAmount(int amount) {
	}

	public final void paint(Graphics g) {
	}

	/** Reads and applies the bought state of the options store: nothing is granted. */
	public final void loadState() {
	}

	public final void applyState() {
	}

	/** OK on a popup of type 103: it has been read. */
	public final void tick() {
		dismiss();
	}

	public final void dismiss() {
		shouldPlaceFlag = false;
	}
}
